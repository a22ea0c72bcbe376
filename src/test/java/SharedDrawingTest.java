/*
 * Checks that drawing operations made in one program appear identically in another. Ann's program
 * runs in this JVM and calls its core on the event thread through onEdt; Bob's runs as
 * SharedDrawingPeer in a child JVM driven through Peer.ask. The shared check is awaitSameDrawing,
 * which polls both programs' dump strings until they match, so each test changes one side and then
 * waits for equality. startBoth creates the session and a page before Bob joins, and all tests
 * then share that one session, whose pages and items build up from test to test.
 */
import static org.junit.Assert.*;

import java.awt.Color;
import java.awt.EventQueue;
import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

import rus.net.IPAddress;

/**
 * Two programs in one session on loopback: Ann runs in this JVM, Bob (SharedDrawingPeer) in a
 * second one. Each test does drawing jobs in one program and waits until the other shows the same
 * drawing.
 */
public class SharedDrawingTest {

    static TeleCanvas ann;
    static TCCore core;
    static Peer bob;

    /** A second program, SharedDrawingPeer, in its own JVM. */
    static class Peer {
        final Process process;
        final PrintWriter in;
        /**
         * Answers collected by the reader thread; lines without the PEER prefix, such as merged
         * stderr, are dropped.
         */
        final BlockingQueue<String> answers = new LinkedBlockingQueue<>();

        Peer(String user) throws Exception {
            String java = System.getProperty("java.home") + File.separator + "bin" + File.separator + "java";
            // Uses this JVM's class path, so the peer runs the same compiled classes, and prefers
            // the IPv4 stack for the multicast sockets.
            process = new ProcessBuilder(java, "-Djava.net.preferIPv4Stack=true",
                "-cp", System.getProperty("java.class.path"), "SharedDrawingPeer", "user=" + user)
                .redirectErrorStream(true).start();
            in = new PrintWriter(process.getOutputStream(), true);
            // A daemon reader drains the peer's output all the time, so the peer cannot block on a
            // full pipe, and ask can wait on the queue with a timeout.
            Thread reader = new Thread(() -> {
                try (BufferedReader r = new BufferedReader(new InputStreamReader(process.getInputStream()))) {
                    for (String line; (line = r.readLine()) != null; )
                        if (line.startsWith("PEER "))
                            answers.add(line.substring(5));
                } catch (Exception e) { }
            });
            reader.setDaemon(true);
            reader.start();
        }

        String ask(String command) throws Exception {
            in.println(command);
            // Waits up to 20 seconds for the next answer; answers are paired with commands only by
            // their order.
            String answer = answers.poll(20, TimeUnit.SECONDS);
            assertNotNull("answer to " + command, answer);
            return answer;
        }
    }

    @BeforeClass
    public static void startBoth() throws Exception {
        ann = TeleCanvasFixture.start("user=Ann");
        core = ann.Core;
        // Ann creates the session and her first page before Bob starts, so Bob joins a session
        // that already holds Ann 1.
        onEdt(() -> {
            core.createSession(new TCSession("test", IPAddress.inet_addr(SharedDrawingPeer.Address),
                SharedDrawingPeer.Port, 1, core.getMyself()));
            newPage("Ann 1");
        });
        bob = new Peer("Bob");
        // Bob still has to join and receive the drawing, so startBoth waits until both dumps match
        // and fails after 15 seconds.
        awaitSameDrawing();
    }

    @AfterClass
    public static void stopBob() {
        if (bob != null)
            bob.process.destroyForcibly();
    }

    interface Job { void run() throws Exception; }

    static void onEdt(Job job) throws Exception {
        // invokeAndWait takes only a Runnable, so an exception thrown by the job is stored in this
        // array on the event thread and rethrown on the calling thread.
        Exception[] failure = {null};
        EventQueue.invokeAndWait(() -> {
            try { job.run(); } catch (Exception e) { failure[0] = e; }
        });
        if (failure[0] != null)
            throw failure[0];
    }

    static String bob(String command) throws Exception {
        return bob.ask(command);
    }

    static String annDump() throws Exception {
        String[] dump = {null};
        onEdt(() -> dump[0] = SharedDrawingPeer.dump(core));
        return dump[0];
    }

    static String awaitSameDrawing() throws Exception {
        return awaitSameDrawing(bob);
    }

    /** Waits (at most 15 s) until the peer shows the drawing Ann shows, and returns it. */
    static String awaitSameDrawing(Peer peer) throws Exception {
        String mine = null, his = null;
        // Polls every 200 ms until 15 s have passed; each round dumps Ann on the event thread and
        // then asks the peer, which can itself wait up to 20 s.
        for (long end = System.currentTimeMillis() + 15000; System.currentTimeMillis() < end; Thread.sleep(200)) {
            mine = annDump();
            his = peer.ask("dump");
            if (mine.equals(his))
                return mine;
        }
        fail("Ann shows " + mine + "\nthe other shows " + his);
        // Not reached, since fail throws; the compiler still requires a return.
        return mine;
    }

    static TCPage newPage(String title) throws Exception {
        // The same size and background arguments as the peer's newpage command.
        TCPage page = core.createPage(title, 640, 480, true, 0, Color.white, null);
        core.gotoPage(core.Drawing.getIndexOf(page));
        return page;
    }

    static TCItem rectangle(int x, int y) throws Exception {
        // createItem appends the new item to the page, where last finds it; addNode at +40,+30
        // then gives the width 41 and height 31 seen in the dumps.
        core.createItem(TCItem.RectangleItem, x, y);
        TCItem item = SharedDrawingPeer.last(core.Page);
        core.addNode(item, x + 40, y + 30);
        return item;
    }

    static TCItem[] select(TCItem... items) throws Exception {
        // Clears the old selection first, so only the given items are selected.
        core.deselectAll();
        core.select(items, items.length);
        return items;
    }

    @Test
    public void itemsMadeAndDeletedOnOwnPageReachTheOther() throws Exception {
        onEdt(() -> { rectangle(10, 10); rectangle(100, 100); });
        // Type 4 is the rectangle type in the dumps: the rectangle at 100,100 must appear on both
        // sides, then disappear from both after the last item is deleted.
        assertTrue(awaitSameDrawing().contains("4@100,100,"));
        onEdt(() -> { select(SharedDrawingPeer.last(core.Page)); core.deleteItems(); });
        assertFalse(awaitSameDrawing().contains("4@100,100,"));
    }

    @Test
    public void aHundredItemsArriveWhole() throws Exception {
        onEdt(() -> {
            newPage("Hundred");
            for (int i = 0; i < 100; i++)
                rectangle(i * 5, i * 4);
        });
        // The last of the 100 rectangles lies at 99*5,99*4 = 495,396, and matching dumps show that
        // none of them was lost.
        assertTrue(awaitSameDrawing().contains("4@495,396,"));
    }

    @Test
    public void itemAttributesAndMovesReachTheOther() throws Exception {
        onEdt(() -> {
            // The two new rectangles stay selected, so the colour ids and the move apply to them.
            TCItem[] items = select(rectangle(200, 20), rectangle(260, 60));
            core.setPenColorId(3);
            core.setFillColorId(5);
            core.moveItems(7, 9);
            assertEquals(0, core.groupItems(core.Page, core.getMyself(), 0, items, 2));
            core.deselectAll();
            rectangle(330, 30);             // made in the current colours
        });
        String drawing = awaitSameDrawing();
        // The first rectangle, moved from 200,20 by 7,9, reads 207,29 with the colours that ids 3
        // and 5 set. The rectangle made after grouping has the same colours, because the chosen
        // ids stay current.
        assertTrue(drawing, drawing.contains("4@207,29,41,31:ff808000/ff800080") && drawing.contains("g2")
            && drawing.contains("4@330,30,41,31:ff808000/ff800080"));
    }

    @Test
    public void pagesMadeModifiedAndDeletedReachTheOther() throws Exception {
        onEdt(() -> {
            newPage("Ann 2");
            core.setPageTitle("Renamed");
            core.setPageSize(500, 400);
            core.setPageBackground(0, Color.yellow, null);
        });
        // A page's header in the dump carries its title, size and background, so one contains
        // check covers all three changes.
        assertTrue(awaitSameDrawing().contains("'Renamed' 500x400 bg0:" + Color.yellow.getRGB()));
        onEdt(() -> core.deletePage());
        assertFalse(awaitSameDrawing().contains("Renamed"));
    }

    /** Picks a graphics mode in Ann's program and drags her mouse from the first point to the second. */
    static void drag(String mode, int... xy) {
        ann.actionPerformed(new ActionEvent(ann, ActionEvent.ACTION_PERFORMED, mode));
        int[] ids = {MouseEvent.MOUSE_ENTERED, MouseEvent.MOUSE_PRESSED, MouseEvent.MOUSE_DRAGGED, MouseEvent.MOUSE_RELEASED};
        // i / 2 * 2 maps events 0 and 1 to the first point and events 2 and 3 to the second: enter
        // and press at x1,y1, drag and release at x2,y2, all with no modifiers.
        for (int i = 0; i < 4; i++)
            SharedDrawingPeer.mouse(core.View, ids[i], xy[i / 2 * 2], xy[i / 2 * 2 + 1], 0);
    }

    @Test
    public void aTypedTextAndAMovedNodeReachTheOther() throws Exception {
        onEdt(() -> {
            newPage("Typed");
            // Pressing and releasing on one spot in text mode places a text item, which the typed
            // characters then fill.
            drag("GrafText", 40, 300, 40, 300);
            for (char c : "Ann live\n".toCharArray())
                core.View.dispatchEvent(new KeyEvent(core.View, KeyEvent.KEY_PRESSED, 0, 0, KeyEvent.getExtendedKeyCodeForChar(c), c));
            drag("GrafLine", 100, 50, 160, 90);
            drag("GrafDetail", 160, 90, 180, 130);      // takes the line's end node
            ann.actionPerformed(new ActionEvent(ann, ActionEvent.ACTION_PERFORMED, "GrafPointer"));
        });
        String drawing = awaitSameDrawing();
        // The line from 100,50, with its end node moved from 160,90 to 180,130, reads 81 by 81:
        // one more than the 80 difference, as a 40-wide rectangle reads 41.
        assertTrue(drawing, drawing.contains("'Ann live'") && drawing.contains("2@100,50,81,81"));
    }

    @Test
    public void drawingOnAnotherUsersPageReachesItsCreatorOnce() throws Exception {
        bob("page 0");
        bob("drag 300 300 350 340 GrafEllipse");
        assertTrue(awaitSameDrawing().contains("6@300,300,51,41"));
        bob("drag 320 320 330 340 GrafPointer");    // selects and moves it
        assertTrue(awaitSameDrawing().contains("6@310,320,51,41"));
        // Records the socket's sequence number once the drawings match, to count the packets sent
        // while the programs are idle.
        int sent = core.Gate.IOSocket.getSequenceNumber();
        Thread.sleep(5000);         // no request is repeated and executed again, no selection goes to and fro
        assertEquals(annDump(), bob("dump"));
        // Fewer than 5 new sequence numbers during the 5 second wait shows that the exchange has
        // settled.
        assertTrue(core.Gate.IOSocket.getSequenceNumber() - sent < 5);
    }

    @Test
    public void undoAndRedoInEitherReachTheOther() throws Exception {
        // The move by 10,10 takes the rectangle from 111,222 to 121,232, the two positions the
        // undo and redo checks look for.
        onEdt(() -> { newPage("Undo"); select(rectangle(111, 222)); core.moveItems(10, 10); core.deselectAll(); });
        assertTrue(awaitSameDrawing().contains("4@121,232,"));
        onEdt(() -> ann.handleEditUndo());
        assertTrue(awaitSameDrawing().contains("4@111,222,"));
        onEdt(() -> ann.handleEditRedo());
        assertTrue(awaitSameDrawing().contains("4@121,232,"));
        int[] page = {0};
        onEdt(() -> page[0] = core.getIndexOf(core.Page));
        // Bob goes to the same page index and undoes there; matching dumps show that his undo
        // reached Ann.
        bob("page " + page[0]);
        bob("undo");
        assertTrue(awaitSameDrawing().contains("4@111,222,"));
    }

    @Test
    public void chainMakesTheOtherFollowPageSwitches() throws Exception {
        onEdt(() -> { newPage("Chain 1"); newPage("Chain 2"); });
        awaitSameDrawing();
        String[] pages = new String[2];
        onEdt(() -> {
            // The two newest pages have the last two indexes.
            pages[0] = "" + (core.getPageCount() - 2);
            pages[1] = "" + (core.getPageCount() - 1);
        });
        // The first chain makes Bob follow Ann's page switches. The second chain stops that, so
        // Ann's next switch leaves Bob on pages[0] after 3 seconds.
        bob("chain");
        onEdt(() -> core.gotoPage(Integer.parseInt(pages[0])));
        assertEquals(pages[0], awaitBob("current", pages[0]));
        bob("chain");
        onEdt(() -> core.gotoPage(Integer.parseInt(pages[1])));
        Thread.sleep(3000);
        assertEquals(pages[0], bob("current"));
    }

    @Test
    public void previousOnTheParticipantReachesAPageThatArrivedAheadOfHis() throws Exception {
        bob("newpage Bobs");
        awaitSameDrawing();
        onEdt(() -> newPage("Ahead"));      // its page change arrives first, its insertion then moves it before Bob's
        awaitSameDrawing();
        int bobs = Integer.parseInt(bob("current"));
        // After newpage, Bob is on his page Bobs; prev must take him to the index just before it,
        // even though Ahead was inserted ahead of his page.
        bob("prev");
        assertEquals("" + (bobs - 1), bob("current"));
        assertEquals("ok", bob("delpage"));  // the other tests take Ann's pages for the last ones
        // Polls Ann for up to 10 s until Bobs is gone, then confirms that both programs show the
        // same drawing without it.
        for (long end = System.currentTimeMillis() + 10000; annDump().contains("'Bobs'") && System.currentTimeMillis() < end; )
            Thread.sleep(200);
        assertFalse(awaitSameDrawing().contains("'Bobs'"));
    }

    @Test
    public void aLostPacketIsAskedForAgainAndRepeated() throws Exception {
        onEdt(() -> newPage("Before loss"));
        awaitSameDrawing();
        onEdt(() -> {
            TCGate gate = core.Gate;
            // The steps below run under the gate's lock, so they act on the pending list as one
            // unit.
            synchronized (gate) {
                // the title change is encoded and numbered as for sending, but never arrives
                core.setPageTitle("After loss");
                // The title change is the newest pending transaction, and its operation code is
                // checked to make sure the right one is taken.
                TCTransaction lost = gate.PendingList[gate.PendingCount - 1];
                assertEquals(0x80 | 28, lost.OperationCode);
                gate.OutPacket.reset();
                // The transaction is encoded into the cleared output packet, given a fresh
                // sequence number and retired from the pending list without being sent, which
                // leaves a gap in the numbers Bob receives.
                assertEquals(0, gate.encodePacket(lost));
                lost.SequenceNumber = gate.IOSocket.newSequenceNumber();
                gate.retire(gate.PendingCount - 1);
            }
            // The rectangle's packet follows the gap, and the test then expects the other program
            // to ask for the missing packet and show the new title.
            rectangle(30, 300);
        });
        String drawing = awaitSameDrawing();
        assertTrue(drawing, drawing.contains("'After loss'"));
    }

    @Test
    public void aLateJoinerSeesTheDrawingWholeTextKeepsItsFontAndARejoinerHisPagesOnce() throws Exception {
        onEdt(() -> {
            newPage("Late");
            core.setPenColorId(2);
            core.setFillColorId(4);
            TCItem[] pair = select(rectangle(20, 20), rectangle(80, 60));
            // One pair is grouped through the call that takes page, user and items; the other pair
            // through the no-argument call on the selection, and that second group is ungrouped
            // again below.
            core.groupItems(core.Page, core.getMyself(), 0, pair, 2);
            select(rectangle(400, 300), rectangle(450, 350));
            core.groupItems();
            TCItem broken = SharedDrawingPeer.last(core.Page);
            core.deselectAll();
            core.createItem(TCItem.EllipseItem, 200, 200);
            core.addNode(SharedDrawingPeer.last(core.Page), 260, 240);
            core.setFontNameId(1);
            core.setFontSize(24);
            core.createItem(TCItem.TextItem, 300, 50);
            core.setText(SharedDrawingPeer.last(core.Page), "late");
            core.setFontNameId(2);          // the others take the font the text was made in
            select(broken);
            core.ungroupItems();            // its item id is free: the ids have a gap below the text's
        });
        String drawing = awaitSameDrawing();
        // The text made with font id 1 and size 24 reads Times24 in the dump, although font id 2
        // was chosen afterwards.
        assertTrue(drawing, drawing.contains("'late'Times24") && drawing.contains("g2") && drawing.contains("6@200,200,61,41"));
        Peer cid = new Peer("Cid");         // joins now: gets the pages with their items by item info
        try {
            assertEquals(drawing, awaitSameDrawing(cid));
            cid.ask("newpage Cids");
            // Cid's first page appears with page id 0 in its dump header.
            assertTrue(awaitSameDrawing(cid).contains("[Cid/0 'Cids'"));
            cid.ask("leave");               // Ann keeps the page of the user who left
            cid.ask("join");                // and shows it once when he is back
            // split with limit -1 keeps trailing pieces, so the number of pieces minus one counts
            // the occurrences of 'Cids', which must be exactly one after the rejoin.
            assertEquals(1, awaitSameDrawing(cid).split("'Cids'", -1).length - 1);
            assertEquals("ok", cid.ask("delpage"));
            for (long end = System.currentTimeMillis() + 10000; annDump().contains("'Cids'") && System.currentTimeMillis() < end; )
                Thread.sleep(200);
            assertFalse(awaitSameDrawing().contains("'Cids'"));
        } finally {
            // destroyForcibly also ends the process when a failed assertion leaves Cid in the
            // middle of a command.
            cid.process.destroyForcibly();
        }
    }

    /** Asks Bob until he answers as expected (at most 10 s). */
    static String awaitBob(String command, String expected) throws Exception {
        String answer = null;
        // Polls every 200 ms for up to 10 s and returns the last answer even when it never
        // matched, so the caller's assertEquals reports it.
        for (long end = System.currentTimeMillis() + 10000; System.currentTimeMillis() < end; Thread.sleep(200))
            if (expected.equals(answer = bob(command)))
                break;
        return answer;
    }
}
