/*
 * Runs a second TeleCanvas program that joins a fixed multicast session on the event thread before
 * it reads any input. It then runs each stdin line as a command on the event thread and prints one
 * answer line per command. Commands call the core and the program directly, or send synthetic
 * mouse events to the view the way a user's drag would. dump renders the whole drawing as one
 * line, so two programs can be compared by string equality, and SharedDrawingTest uses dump,
 * mouse, last, Address and Port for its own program as well.
 */
import java.awt.EventQueue;
import java.awt.event.ActionEvent;
import java.awt.event.InputEvent;
import java.awt.event.MouseEvent;
import java.io.BufferedReader;
import java.io.InputStreamReader;

import rus.net.IPAddress;

/**
 * The second program of SharedDrawingTest, run in its own JVM (the classes keep their core in
 * statics): starts TeleCanvas, joins the test session and then acts on one command per stdin line,
 * answering each with a line that starts with "PEER ".
 */
public class SharedDrawingPeer {

    static final String Address = "239.255.0.17";
    static final int Port = 5017;

    public static void main(String[] args) throws Exception {
        TeleCanvas program = TeleCanvasFixture.start(args);
        TCCore core = program.Core;
        // Joining before the loop means the first command already runs inside the session; a join
        // failure is rethrown out of main.
        EventQueue.invokeAndWait(() -> {
            try {
                join(core);
            } catch (TCFailureException e) {
                throw new RuntimeException(e);
            }
        });
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in));
        for (String line; (line = in.readLine()) != null; ) {
            // Split on single spaces; the first word picks the command, and an unknown word
            // answers ok without doing anything.
            String[] w = line.split(" ");
            String[] answer = {"ok"};
            EventQueue.invokeAndWait(() -> {
                try {
                    switch (w[0]) {
                    case "dump": answer[0] = dump(core); break;
                    case "page": core.gotoPage(Integer.parseInt(w[1])); break;
                    case "drag":                // a graphics mode, then the mouse as a user drags it
                        // The fifth word, e.g. GrafEllipse, names the graphics mode's action; the
                        // drag goes from w[1],w[2] to w[3],w[4].
                        program.actionPerformed(new ActionEvent(program, ActionEvent.ACTION_PERFORMED, w[5]));
                        int x = Integer.parseInt(w[1]), y = Integer.parseInt(w[2]);
                        mouse(core.View, MouseEvent.MOUSE_ENTERED, x, y, 0);
                        mouse(core.View, MouseEvent.MOUSE_PRESSED, x, y, InputEvent.BUTTON1_DOWN_MASK);
                        x = Integer.parseInt(w[3]);
                        y = Integer.parseInt(w[4]);
                        mouse(core.View, MouseEvent.MOUSE_DRAGGED, x, y, InputEvent.BUTTON1_DOWN_MASK);
                        mouse(core.View, MouseEvent.MOUSE_RELEASED, x, y, 0);
                        break;
                    case "undo": program.handleEditUndo(); break;
                    // Makes a page with the given title and the same size and background as the
                    // test's newPage, then goes to it.
                    case "newpage": core.gotoPage(core.Drawing.getIndexOf(core.createPage(w[1], 640, 480, true, 0, java.awt.Color.white, null))); break;
                    case "leave": core.leaveSession(); break;
                    // Goes to the first page in this user's own page list and deletes it as the
                    // current page.
                    case "delpage": core.gotoPage(core.Drawing.getIndexOf(core.getMyself().PageList[0])); core.deletePage(); break;
                    case "join": join(core); break;
                    case "chain": program.handleSessionChain(); break;
                    case "prev": program.handlePagePrev(); break;
                    // Answers the index of the current page, which the test compares with expected
                    // page positions.
                    case "current": answer[0] = "" + core.getIndexOf(core.Page); break;
                    }
                } catch (Exception e) {
                    // An exception becomes an error answer instead of breaking the loop, so the
                    // test's answers stay one per command.
                    answer[0] = "error " + e;
                }
            });
            System.out.println("PEER " + answer[0]);
            System.out.flush();
        }
        System.exit(0);
    }

    static void join(TCCore core) throws TCFailureException {
        core.joinSession(new TCSession("test", IPAddress.inet_addr(Address), Port, 1, core.getMyself()));
    }

    static void mouse(TCView view, int id, int x, int y, int modifiers) {
        // Every event has click count 1 and BUTTON1, and the caller supplies the modifiers.
        view.dispatchEvent(new MouseEvent(view, id, System.currentTimeMillis(), modifiers, x, y, 1, false, MouseEvent.BUTTON1));
    }

    static TCItem last(TCPage page) {
        // The newest item, because items are appended at DisplayCount - 1; on an empty page the
        // index is -1 and the access throws.
        return page.DisplayList[page.DisplayCount - 1];
    }

    /** The drawing as the users see it: each shown page with its attributes and items in order. */
    static String dump(TCCore core) {
        StringBuilder s = new StringBuilder();
        TCDrawing d = core.Drawing;
        for (int i = 0; i < d.DisplayCount; i++) {
            TCPage p = d.DisplayList[i];
            // Each page starts with [creator/id 'title' WxH bgMode:rgb], and a missing background
            // colour is written as 0.
            s.append("[" + p.Creator.Name + "/" + p.PageId + " '" + p.Title + "' " + p.Width + "x" + p.Height
                + " bg" + p.BackgroundMode + ":" + (p.BackgroundColor == null ? 0 : p.BackgroundColor.getRGB()));
            for (int j = 0; j < p.DisplayCount; j++) {
                TCItem t = p.DisplayList[j];
                // Each item adds type@x,y,w,h; a text item then adds its quoted text with font
                // name and size, a group adds g and its item count, and any other item adds its
                // pen colour in hex with an optional /fill, e.g. 4@207,29,41,31:ff808000/ff800080.
                s.append(" " + t.ItemType + "@" + t.X + "," + t.Y + "," + t.Width + "," + t.Height
                    + (t.ItemType == TCItem.TextItem ? "'" + t.Text + "'" + t.TextFont.getName() + t.TextFont.getSize() : "")
                    + (t.ItemType == TCItem.GroupItem ? "g" + t.ItemCount
                        : ":" + Integer.toHexString(t.PenColor.getRGB())
                        + (t.FillColor == null ? "" : "/" + Integer.toHexString(t.FillColor.getRGB()))));
            }
            s.append("]");
        }
        return s.toString();
    }
}
