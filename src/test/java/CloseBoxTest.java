/*
 * Marks a new drawing as changed and sends a window-closing event to its frame through the system
 * event queue. The test then checks that the window stays shown and that the yes/no/cancel dialog
 * asks about the unsaved changes.
 */
import static org.junit.Assert.*;

import java.awt.Frame;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.WindowEvent;

import org.junit.Test;

public class CloseBoxTest {

    @Test
    public void closeBoxWithUnsavedChangesKeepsTheWindowAndAsks() throws Exception {
        TeleCanvas program = TeleCanvasFixture.start();
        // Called on the test thread, before the frame's close is posted.
        program.actionPerformed(new ActionEvent(program, ActionEvent.ACTION_PERFORMED, "FileNew"));
        program.Core.Drawing.setDirty();
        Frame frame = program.getFrame();
        Toolkit.getDefaultToolkit().getSystemEventQueue().postEvent(
            new WindowEvent(frame, WindowEvent.WINDOW_CLOSING));
        // Waits until the posted close has been handled, before the checks below.
        TeleCanvasFixture.settle();
        assertTrue(frame.isShowing());
        assertTrue(program.YNCDialog.isVisible());
    }
}
