/*
 * Checks session behaviour between two programs in one multicast group on loopback. Ann's program
 * runs in this JVM and is driven through SessionPeer.local; Bob's runs in a child JVM driven
 * through SessionPeer.Remote. createAndJoin runs once before all tests: it gives Ann a page,
 * creates the session and lets Bob join, and the tests rely on that state, so a test that leaves
 * must rejoin before it ends. Effects in the other program arrive asynchronously, so assertions on
 * them go through until or await, which poll for up to five seconds.
 */
import static org.junit.Assert.*;

import java.awt.EventQueue;
import java.awt.event.ActionEvent;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

import rus.net.SocketEvent;

/**
 * Sessions between two programs on loopback: Ann (this JVM) creates, Bob (a SessionPeer JVM)
 * joins, both through the Session menu and its dialogs.
 */
public class SessionTest {

    static final String GROUP = "239.255.0.1", PORT = "5016";
    static TeleCanvas ann;
    static SessionPeer.Remote bob;

    @BeforeClass
    public static void createAndJoin() throws Exception {
        ann = TeleCanvasFixture.start("user=Ann");
        // Points SessionPeer's commands at Ann's program, so that a runs them in this JVM.
        SessionPeer.program = ann;
        bob = new SessionPeer.Remote("Bob");
        // The page is made before the create, so Bob sees AnnPage when he joins, which the first
        // test checks.
        a("page AnnPage");
        assertEquals("true", a("create " + GROUP + " " + PORT));
        assertEquals("true", bob.call("join " + GROUP + " " + PORT));
    }

    @AfterClass
    public static void stop() {
        if (bob != null) bob.close();
    }

    /** The names in a user list answer, sorted. */
    static String names(String list) {
        // split drops trailing empty strings, so Ann;Bob; gives Ann and Bob and then Ann,Bob;
        // sorting makes the comparison independent of list order.
        String[] names = list.split(";");
        java.util.Arrays.sort(names);
        return String.join(",", names);
    }

    /** Ann's user list, sorted. */
    static String annsUsers() {
        return names(a("users"));
    }

    /** A command to Ann's program. */
    static String a(String command) {
        // Checked exceptions are wrapped here because the BooleanSupplier lambdas passed to await
        // cannot throw them.
        try {
            return SessionPeer.local(command);
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    /**
     * The same wrapping for a Remote, for use inside await lambdas.
     */
    static String call(SessionPeer.Remote peer, String command) {
        try {
            return peer.call(command);
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    @Test
    public void joiningShowsTheDrawingAndEachInTheOthersUserList() throws Exception {
        assertEquals("AnnPage/Ann;", bob.until("pages", "AnnPage/Ann;"));
        assertTrue(SessionPeer.await(() -> names(call(bob, "users")).equals("Ann,Bob")));
        assertTrue(SessionPeer.await(() -> annsUsers().equals("Ann,Bob")));
    }

    @Test
    public void modifyingTitleAndEditabilityReachesTheOther() throws Exception {
        // protect makes the session not editable, which Bob's answer shows as false; the plain
        // title command makes it editable again.
        a("title Renamed protect");
        assertEquals("Renamed|Ann|false", bob.until("session", "Renamed|Ann|false"));
        a("title Renamed");
        assertEquals("Renamed|Ann|true", bob.until("session", "Renamed|Ann|true"));
    }

    @Test
    public void everyIdentityChangeReachesTheOthersUserList() throws Exception {
        bob.call("name Bobby");
        assertTrue(SessionPeer.await(() -> annsUsers().equals("Ann,Bobby")));
        bob.call("name Bob");
        assertTrue(SessionPeer.await(() -> annsUsers().equals("Ann,Bob")));
    }

    @Test
    public void leavingDropsTheUserAndJoiningAgainWorks() throws Exception {
        assertTrue(SessionPeer.await(() -> annsUsers().equals("Ann,Bob")));
        // Leave answers false because the session is no longer running; Ann's list drops Bob only
        // once the leave reaches her.
        assertEquals("false", bob.call("leave"));
        assertTrue(SessionPeer.await(() -> annsUsers().equals("Ann")));
        assertEquals("true", bob.call("join " + GROUP + " " + PORT));
        assertTrue(SessionPeer.await(() -> annsUsers().equals("Ann,Bob")));
        a("title Again");
        assertEquals("Again|Ann|true", bob.until("session", "Again|Ann|true"));
    }

    @Test
    public void exitInASessionLeavesItFirst() throws Exception {
        // Exit writes this config file in the working directory, so the test records whether one
        // was already there and removes only a file it created.
        java.io.File config = new java.io.File("TeleCanvas.cfg");
        boolean hadConfig = config.exists();
        SessionPeer.Remote cid = new SessionPeer.Remote("Cid");
        try {
            cid.call("join " + GROUP + " " + PORT);
            assertTrue(SessionPeer.await(() -> a("users").contains("Cid")));
            // Sent without call, because the peer may exit before it answers, and call would then
            // throw at the end of the stream.
            cid.in.println("exit");
            assertTrue(SessionPeer.await(() -> !a("users").contains("Cid")));
            // Ann dropping Cid from her list shows the leave went out before the process ended.
            assertTrue(SessionPeer.await(() -> !cid.process.isAlive()));
        } finally {
            cid.close();
            if (!hadConfig) config.delete();	// written by the exit
        }
    }

    @Test
    public void badAddressPortOrTTLGivesTheDialogsErrorAndCreatesNothing() throws Exception {
        TCSession running = ann.Core.Session;
        // Each row holds address, port, TTL and the start of the expected error text, with one
        // field wrong per row.
        String[][] entries = {{"", "5016", "1", "No IP address given!"},
                              {"239.255.16.999", "5016", "1", "Illegal IP address given!"},
                              {GROUP, "99", "1", "Illegal port number given!"},
                              {GROUP, "50x", "1", "Non-Numeric port number given!"},
                              {GROUP, "5016", "0", "Illegal TTL value given!"}};
        for (String[] entry : entries) {
            EventQueue.invokeAndWait(() -> {
                TCSessionDialog d = ann.SessionDialog;
                d.AddressEntry.setText(entry[0]);
                d.PortEntry.setText(entry[1]);
                d.TTLEntry.setText(entry[2]);
                // Presses Join directly on the dialog without opening it from the menu; the
                // entries must be rejected before any session is made.
                d.actionPerformed(new ActionEvent(d, ActionEvent.ACTION_PERFORMED, "Join"));
            });
            assertTrue(ann.SessionDialog.OkDialog.isVisible());
            assertTrue(ann.SessionDialog.OkDialog.DialogLabel.getText().startsWith(entry[3]));
            // assertSame shows that the running session object was not replaced by the failed
            // attempt.
            assertSame(running, ann.Core.Session);
        }
        EventQueue.invokeAndWait(() -> ann.SessionDialog.actionPerformed(
            new ActionEvent(ann, ActionEvent.ACTION_PERFORMED, "Cancel")));
        assertEquals(PORT, ann.SessionDialog.PortEntry.getText());
    }

    @Test
    public void aRefusedCreateLeavesAFreshProgramDrawingAsBefore() throws Exception {
        SessionPeer.Remote cid = new SessionPeer.Remote("Cid");
        try {
            assertEquals("false", cid.call("create 127.0.0.1 " + PORT));	// a socket sending to itself
            cid.call("page CidPage");
            cid.call("rect 10 10");
            cid.call("move 60 60");
            cid.call("release 60 60");
            // A press at 10,10 and a release at 60,60 make one item, and there is no output thread
            // because the create was refused.
            assertEquals("1 items, sending false", cid.call("drawn"));
            assertEquals("true", cid.call("create 239.255.0.2 5019 nopointer"));	// the dialog's choices
            // The nopointer choice made at create leaves both the marker button and the menu entry
            // disabled.
            assertEquals("false,false", cid.call("markable"));
        } finally {
            cid.close();
        }
    }

    @Test
    public void pageProtectionChangedWithTheTitleReachesTheOther() throws Exception {
        // Bob goes to Ann's page so that his editable answer reports that page.
        assertEquals("AnnPage", bob.until("goto AnnPage", "AnnPage"));
        // Protecting also renames the page to Locked; turning protection off restores the title
        // AnnPage, and the last step checks that Bob shows that title too.
        assertEquals("false", a("protect Locked on"));
        assertEquals("false", bob.until("editable", "false"));
        assertEquals("true", a("protect AnnPage off"));
        assertEquals("true", bob.until("editable", "true"));
        assertEquals("AnnPage/Ann;", bob.until("pages", "AnnPage/Ann;"));
    }

    @Test
    public void aPacketArrivingAfterLeavingIsIgnored() throws Exception {
        bob.call("leave");
        // The socket is kept before leaving so that a packet event from it can be handed to the
        // gate after leaving has cleared the gate's socket and output thread, as if the packet
        // were still in flight.
        TCGate gate = ann.Core.Gate;
        rus.net.RTPSocket socket = gate.IOSocket;
        a("leave");
        assertNull(gate.IOSocket);
        assertNull(gate.OutputThread);
        gate.dataReceived(new SocketEvent(socket, 5, 0, null, null, 0, 0, null));
        // Creating again and Bob rejoining show that the late packet left the program able to
        // start a new session.
        assertEquals("true", a("create " + GROUP + " " + PORT));
        assertEquals("true", bob.call("join " + GROUP + " " + PORT));
        assertTrue(SessionPeer.await(() -> annsUsers().equals("Ann,Bob")));
    }
}
