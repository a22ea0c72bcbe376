/*
 * Drives a TeleCanvas program by text commands: main reads stdin line by line, and local hands
 * each line to run on the AWT event thread and waits for its answer. run maps the first word to
 * menu actions, dialog fields and button presses, then reads state back from the program's core.
 * The static program field is shared: main sets it in a child JVM, while SessionTest sets it to
 * its own program and calls local directly. Remote starts a child JVM on this class and pairs each
 * command written to its stdin with the next stdout line that starts with "= ".
 */
import java.awt.EventQueue;
import java.awt.event.ActionEvent;
import java.awt.event.MouseEvent;
import java.io.BufferedReader;
import java.io.InputStreamReader;

/**
 * A second TeleCanvas for the session tests: main starts the program, then runs one command per
 * line of stdin on the event thread, through the program's own menus and dialogs, and answers
 * each with one line "= result" on stdout.
 */
public class SessionPeer {

    /**
     * The program that every command acts on; it must be set before local is called, because run
     * dereferences it for every command.
     */
    static TeleCanvas program;

    /** The test's handle on a SessionPeer running in its own JVM. */
    static class Remote {
        /**
         * The child JVM; redirectErrorStream merges its stderr into out, so error output is read
         * and skipped by call along with other non-answer lines.
         */
        final Process process;
        final BufferedReader out;
        final java.io.PrintWriter in;

        /**
         * Starts the peer with the user name as its only argument and the IPv4 stack preferred,
         * using class paths relative to the working directory. It then blocks on a users command,
         * so the constructor returns only once the peer's program is up and answering.
         */
        Remote(String user) throws Exception {
            process = new ProcessBuilder(System.getProperty("java.home") + "/bin/java",
                "-Djava.net.preferIPv4Stack=true", "-cp", "target/classes:target/test-classes",
                "SessionPeer", "user=" + user).redirectErrorStream(true).start();
            // The writer is opened with autoflush, so each println reaches the peer at once;
            // without it, call would wait on an answer to a command still held in the buffer.
            out = new BufferedReader(new InputStreamReader(process.getInputStream()));
            in = new java.io.PrintWriter(process.getOutputStream(), true);
            call("users");
        }

        /** Runs one command in the peer and returns its answer. */
        String call(String command) throws Exception {
            in.println(command);
            String line;
            // Reads lines until one begins with "= " and drops any others, such as logs or stack
            // traces; end of stream means the peer has exited and ends in an
            // IllegalStateException.
            while ((line = out.readLine()) != null)
                if (line.startsWith("= ")) return line.substring(2);
            throw new IllegalStateException("peer ended");
        }

        /** Repeats the command until it answers the expected text, for at most five seconds. */
        String until(String command, String expected) throws Exception {
            String answer = call(command);
            // Retries up to 50 times, 100 ms apart, after the first call. If the text never
            // matches, the last answer is returned instead of failing, and the caller's assertion
            // reports it.
            for (int i = 0; (i < 50) && !answer.equals(expected); i++) {
                Thread.sleep(100);
                answer = call(command);
            }
            return answer;
        }

        void close() {
            // Process.destroy asks the process to end and does not wait for it to do so.
            process.destroy();
        }
    }

    /** Waits up to five seconds, on the test's side, until the condition holds. */
    static boolean await(java.util.function.BooleanSupplier condition) throws Exception {
        for (int i = 0; (i < 50) && !condition.getAsBoolean(); i++) Thread.sleep(100);
        // Checks once more after the loop, so a condition that turns true during the last sleep
        // still counts: at most 50 checks in the loop plus this one.
        return condition.getAsBoolean();
    }

    public static void main(String[] args) throws Exception {
        // Starts the program from the same arguments that Remote passes, e.g. user=Bob.
        program = TeleCanvasFixture.start(args);
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in));
        String line;
        // One answer per input line keeps replies in step with Remote.call. End of stdin leaves
        // the loop, and System.exit then ends the JVM even though the program's AWT threads are
        // still running.
        while ((line = in.readLine()) != null) {
            String answer;
            try {
                answer = local(line);
            } catch (Exception e) {
                // invokeAndWait wraps an exception thrown in run in an InvocationTargetException,
                // so getCause gives the real one; an answer is still printed, so the caller never
                // waits forever.
                answer = "error " + e.getCause();
            }
            System.out.println("= " + answer);
            System.out.flush();
        }
        System.exit(0);
    }

    /** Runs one command in this JVM's program on the event thread. */
    static String local(String line) throws Exception {
        // A one-element array lets the lambda running on the event thread hand its result back to
        // this thread.
        final String[] out = {""};
        // The line is trimmed and split on single spaces, so w[0] is the command and any further
        // words are its arguments.
        EventQueue.invokeAndWait(() -> out[0] = run(line.trim().split(" ")));
        return out[0];
    }

    /**
     * Fires the named action as if it had been chosen from a menu, through the program's own
     * actionPerformed.
     */
    static void command(Object source, String name) {
        program.actionPerformed(new ActionEvent(source, ActionEvent.ACTION_PERFORMED, name));
    }

    /** Opens the session dialog, fills in address and port and presses the given button. */
    static void sessionDialog(String button, String address, String port, String pointer) {
        // The button name also forms the menu action, e.g. Create gives SessionCreate, which opens
        // the dialog that the next lines fill in.
        command(program, "Session" + button);
        TCSessionDialog d = program.SessionDialog;
        d.AddressEntry.setText(address);
        d.PortEntry.setText(port);
        // Index 1 is picked only for the word nopointer; anything else, including the empty string
        // that run passes when there is no fourth word, picks index 0.
        d.MarkerChoice.select(pointer.equals("nopointer") ? 1 : 0);
        d.actionPerformed(new ActionEvent(d, ActionEvent.ACTION_PERFORMED, button));
    }

    /**
     * Commands that need arguments read w[1] and later words directly. A missing word throws,
     * which main turns into an "error" answer and SessionTest.a into a RuntimeException.
     */
    static String run(String[] w) {
        TCCore core = program.Core;
        switch (w[0]) {
        case "create": case "join":
            // The answer is whether the session is running after the button press, so a refused
            // create or join answers false.
            sessionDialog(w[0].equals("create") ? "Create" : "Join", w[1], w[2], w.length > 3 ? w[3] : "");
            return String.valueOf(core.Session.isRunning);
        case "leave":
            command(program, "SessionLeave");
            return String.valueOf(core.Session.isRunning);
        case "title":
            command(program, "SessionModify");
            program.SessionDialog.TitleEntry.setText(w[1]);
            // Only a second word protect selects index 1 of the editability choice; with no second
            // word, index 0 is selected, which SessionTest reads back as an editable session.
            program.SessionDialog.EditabilityChoice.select(w.length > 2 && w[2].equals("protect") ? 1 : 0);
            program.SessionDialog.MarkerChoice.select(w.length > 2 && w[2].equals("nopointer") ? 1 : 0);
            program.SessionDialog.actionPerformed(new ActionEvent(program, 0, "Ok"));
            return core.Session.Title;
        case "name":
            command(program, "SessionIdentity");
            program.IdentityDialog.NameEntry.setText(w[1]);
            program.IdentityDialog.actionPerformed(new ActionEvent(program, 0, "Ok"));
            return core.myself.Name;
        case "page":
            command(program, "PageNew");
            program.PageNewDialog.TitleEntry.setText(w[1]);
            program.PageNewDialog.actionPerformed(new ActionEvent(program, 0, "Ok"));
            return core.Page.Title;
        case "users": {
            command(program, "SessionUsers");
            java.awt.List list = program.UserListDialog.UserList;
            StringBuilder s = new StringBuilder();
            synchronized (list) {	// the network thread renames a row by replaceItem (remove, then add)
                // Each name is followed by ';', so two users answer e.g. Ann;Bob; and the test
                // splits on ';'.
                for (int i = 0; i < list.getItemCount(); i++) s.append(list.getItem(i)).append(';');
            }
            return s.toString();
        }
        case "pages": {
            StringBuilder s = new StringBuilder();
            // Lists the drawing's shown pages as title/creator;, e.g. AnnPage/Ann; for a single
            // page made by Ann.
            for (int i = 0; i < core.Drawing.DisplayCount; i++) {
                TCPage p = core.Drawing.DisplayList[i];
                s.append(p.Title).append('/').append(p.Creator.Name).append(';');
            }
            return s.toString();
        }
        case "session":
            // Answers title|creator|editable, e.g. Renamed|Ann|false, with none when the session
            // has no creator.
            return core.Session.Title + "|" + (core.Session.Creator == null ? "none" : core.Session.Creator.Name)
                + "|" + core.Session.isEditable;
        case "protect":	// Page > Modify of the current page: title, write protection on or off
            command(program, "PageModify");
            program.PageEditDialog.TitleEntry.setText(w[1]);
            // The word on selects index 0 and any other word index 1; the answer is the current
            // page's editability after Ok, which is false when the page is protected.
            program.PageEditDialog.ProtectionChoice.select(w[2].equals("on") ? 0 : 1);
            program.PageEditDialog.actionPerformed(new ActionEvent(program, 0, "Ok"));
            return String.valueOf(core.Page.isEditable);
        case "editable":
            return String.valueOf(core.Page.isEditable);
        case "markable":
            return program.GrafMarkerButton.isEnabled() + "," + program.GrafMenu_Marker.isEnabled();
        case "drawn":
            // Counts the items on the current page and tells whether the gate has an output
            // thread, e.g. "1 items, sending false" for a program that is drawing without a
            // session.
            return core.Page.DisplayCount + " items, sending " + (core.Gate.OutputThread != null);
        case "mine":
            return String.valueOf(core.hasModifyablePage());
        case "exit":
            command(program, "FileExit");
            // This answer is written only if FileExit returns; SessionTest detects the exit by the
            // process ending, not by this reply.
            return "still running";
        case "goto":
            for (int i = 0; i < core.Drawing.DisplayCount; i++)
                if (core.Drawing.DisplayList[i].Title.equals(w[1])) core.gotoPage(i);
            return core.Page.Title;
        // marker and rect first pick their graphics mode and send MOUSE_ENTERED to the view; move
        // and release only continue that gesture. A coordinate that is left out is 0.
        case "marker": case "rect": case "move": case "release": {
            int id = w[0].equals("move") ? MouseEvent.MOUSE_DRAGGED
                : w[0].equals("release") ? MouseEvent.MOUSE_RELEASED : MouseEvent.MOUSE_PRESSED;
            if (id == MouseEvent.MOUSE_PRESSED) {
                command(program, w[0].equals("marker") ? "GrafMarker" : "GrafRectangle");
                core.View.dispatchEvent(new MouseEvent(core.View, MouseEvent.MOUSE_ENTERED, 0, 0, 0, 0, 0, false));
            }
            int x = w.length > 1 ? Integer.parseInt(w[1]) : 0, y = w.length > 2 ? Integer.parseInt(w[2]) : 0;
            // Only the drag carries BUTTON1_DOWN_MASK; the press and the release carry no
            // modifiers.
            core.View.dispatchEvent(new MouseEvent(core.View, id, System.currentTimeMillis(),
                id == MouseEvent.MOUSE_DRAGGED ? MouseEvent.BUTTON1_DOWN_MASK : 0, x, y, 1, false, MouseEvent.BUTTON1));
            // Answers this user's own marker position as x,y, or none when the user has no marker
            // page.
            return core.myself.MarkerPage == null ? "none" : core.myself.MarkerX + "," + core.myself.MarkerY;
        }
        case "markers": {
            StringBuilder s = new StringBuilder();
            // Lists each marker on the current page as name@x,y;.
            for (int i = 0; i < core.Page.MarkerCount; i++) {
                TCUser u = core.Page.MarkerList[i];
                s.append(u.Name).append('@').append(u.MarkerX).append(',').append(u.MarkerY).append(';');
            }
            return s.toString();
        }
        case "grasp": {
            command(program, "SessionGrasp");
            TCGraspDialog d = program.GraspDialog;
            // session and page pick their own checkboxes and any other word picks the user
            // checkbox. A third word pages turns on session content, and any third word is also
            // looked up in the user list and selected wherever it matches.
            java.awt.Checkbox c = w[1].equals("session") ? d.SessionCheck
                : w[1].equals("page") ? d.PageCheck : d.UserCheck;
            d.GraspGroup.setSelectedCheckbox(c);
            d.SessionContentCheck.setState(w.length > 2 && w[2].equals("pages"));
            if (w.length > 2) for (int i = 0; i < d.UserList.getItemCount(); i++)
                if (d.UserList.getItem(i).equals(w[2])) d.UserList.select(i);
            d.actionPerformed(new ActionEvent(d, 0, "Ok"));
            // Answers whether the grasp dialog is still visible after Ok.
            return String.valueOf(d.isVisible());
        }
        default:
            // An unknown command answers instead of throwing.
            return "unknown " + w[0];
        }
    }
}
