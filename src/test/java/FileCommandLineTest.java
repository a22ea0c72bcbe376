/*
 * Checks command-line handling in two ways. Legal arguments are passed in-process through
 * TeleCanvasFixture.start and read back from the session dialog's entry fields and from the local
 * user. Each illegal argument is run in a separate JVM whose exit code and printed message are
 * checked.
 */
import static org.junit.Assert.*;

import java.awt.EventQueue;
import java.io.File;
import java.nio.charset.StandardCharsets;

import org.junit.Test;

/** The command line: flags, name=value parameters and the exit codes of illegal ones. */
public class FileCommandLineTest {

    @Test
    public void valuesFromTheCommandLineShowInTheSessionDialog() throws Exception {
        // "-t" is a flag whose value follows as the next argument. "site=" gives an empty value.
        TeleCanvas program = TeleCanvasFixture.start(
            "address=239.1.2.3", "port=5000", "-t", "2", "user=Ann", "site=");
        // handleSessionCreate fills the session dialog from the parsed values and shows it, so it
        // runs on the event dispatch thread.
        EventQueue.invokeAndWait(() -> program.handleSessionCreate(""));
        TCSessionDialog dialog = program.SessionDialog;
        assertEquals("239.1.2.3", dialog.AddressEntry.getText());
        assertEquals("5000", dialog.PortEntry.getText());
        assertEquals("2", dialog.TTLEntry.getText());
        EventQueue.invokeAndWait(() -> dialog.setVisible(false));
        assertEquals("Ann", program.Core.getMyself().Name);
        assertEquals("an empty value is stored as empty", "", program.Core.getMyself().Site);
    }

    @Test
    public void illegalArgumentsEndWithTheProgramsMessageAndExitCode() throws Exception {
        // Each kind of bad argument has its own exit code, from 1 to 6.
        assertExit(1, "illegal flag", "-x");
        assertExit(2, "missing parameter name", "=5");
        assertExit(3, "unknown parameter name", "colour=red");
        assertExit(4, "illegal IP address", "address=1.2.3");
        assertExit(5, "illegal port number", "port=70000");
        assertExit(6, "illegal ttl value", "-t", "300");
    }

    static void assertExit(int code, String message, String... args) throws Exception {
        // The location of TeleCanvas's code source serves as the child's classpath, so the child
        // runs the same compiled classes.
        File classes = new File(TeleCanvas.class.getProtectionDomain().getCodeSource().getLocation().toURI());
        String[] command = new String[4 + args.length];
        // The launcher is taken from the running JVM's java.home, so the child uses the same
        // runtime.
        command[0] = System.getProperty("java.home") + File.separator + "bin" + File.separator + "java";
        command[1] = "-cp";
        command[2] = classes.getPath();
        command[3] = "TeleCanvas";
        System.arraycopy(args, 0, command, 4, args.length);
        // Merging stderr into stdout lets the message be found on either stream. Reading all
        // output before waitFor keeps a full pipe from stalling the child.
        Process process = new ProcessBuilder(command).redirectErrorStream(true).start();
        String output = new String(process.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
        // The child's output is the assertion message, so a failure shows what the program
        // printed.
        assertEquals(output, code, process.waitFor());
        assertTrue(output, output.contains(message));
    }
}
