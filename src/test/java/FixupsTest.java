/*
 * Checks that the yes/no/cancel dialog's question label gets its full preferred width when the
 * File > Revert question follows a cancelled File > Close question. All program calls go through
 * the shared program's menu handlers on the AWT event thread.
 */
import static org.junit.Assert.*;

import java.awt.EventQueue;
import java.awt.event.ActionEvent;
import java.io.File;

import org.junit.BeforeClass;
import org.junit.Test;

import sunda.lite.NoteLabel;

/** Faults left between the areas, through TeleCanvas's handlers on a fresh program. */
public class FixupsTest {

    /**
     * Started once for the class and shared by every test in it.
     */
    static TeleCanvas program;

    @BeforeClass
    public static void start() throws Exception {
        program = TeleCanvasFixture.start();
    }

    interface Step { void run() throws Exception; }

    /**
     * Runs the step on the event thread and waits for it. The lambda cannot throw checked
     * exceptions, so any failure is stored in a one-element array and rethrown here, on the test
     * thread, so the test fails with the original exception.
     */
    static void edt(Step step) throws Exception {
        Exception[] failure = {null};
        EventQueue.invokeAndWait(() -> { try { step.run(); } catch (Exception e) { failure[0] = e; } });
        if (failure[0] != null) throw failure[0];
    }

    /**
     * Acts as a button click: the event's source is the button and its command is empty, so the
     * dialog must tell the answers apart by source.
     */
    static void answer(Object button) {
        program.YNCDialog.actionPerformed(new ActionEvent(button, ActionEvent.ACTION_PERFORMED, ""));
    }

    @Test
    public void theRevertQuestionShowsWholeAfterTheShorterCloseQuestion() throws Exception {
        // A real file gives the drawing a name and folder to save into; it is removed when the JVM
        // exits.
        File file = File.createTempFile("fixups", ".tc");
        file.deleteOnExit();
        edt(() -> {
            program.handleFileNew();
            program.Core.saveFile(file, file.getName(), file.getParent() + File.separator);
            // Adding an item after the save makes the drawing differ from the saved file before
            // Close and Revert are asked for.
            program.Core.createItem(TCItem.RectangleItem, 5, 5);
            program.handleFileClose("FileClose");
            // Cancelling keeps the drawing open, so the same dialog and label are used again for
            // the revert question.
            answer(program.YNCDialog.CancelButton);
            program.handleFileRevert();
        });
        TeleCanvasFixture.settle();
        NoteLabel question = program.YNCDialog.DialogLabel;
        // The label may be laid out after the event thread returns, so this polls up to 100 times,
        // 20 ms apart (about two seconds), before asserting.
        for (int i = 0; i < 100 && question.getWidth() < question.getPreferredSize().width; i++) Thread.sleep(20);
        assertTrue(question.getWidth() >= question.getPreferredSize().width);
        // Answers the revert question so the dialog is not left showing.
        edt(() -> answer(program.YNCDialog.NoButton));
    }
}
