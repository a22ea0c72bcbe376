import java.awt.Component;
import java.awt.EventQueue;
import java.awt.Frame;

/**
 * Starts the program as main does (on the X display the tests run under) and finds its window.
 */
public class TeleCanvasFixture {

    /** Runs TeleCanvas.main with the given arguments and returns the program it started. */
    static TeleCanvas start(String... args) throws Exception {
        TeleCanvas.main(args);
        settle();
        for (Frame frame : Frame.getFrames())
            for (Component c : frame.getComponents())
                if (c instanceof TeleCanvas && frame.isVisible())
                    return (TeleCanvas) c;
        throw new IllegalStateException("no TeleCanvas window");
    }

    /** Waits until the AWT event queue has handled what is pending. */
    static void settle() throws Exception {
        EventQueue.invokeAndWait(() -> { });
        EventQueue.invokeAndWait(() -> { });
    }
}
