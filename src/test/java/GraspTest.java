/*
 * Runs two programs in one session over a multicast group on loopback and checks the grasp dialog,
 * page, session and user grasps, and the telepointer marker. Ann is driven in this JVM through
 * SessionPeer.local and Bob through SessionPeer.Remote. Tests share both programs and run in name
 * order, so dialogRefusesOkWithoutAChosenUser runs before Bob has joined. Changes made on the
 * other side arrive asynchronously, so most checks poll with SessionPeer.await or bob.until
 * instead of asserting at once.
 */
import static org.junit.Assert.*;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/**
 * Telepointer and Session > Grasp between two programs on loopback: Ann (this JVM) creates the
 * session, Bob (a SessionPeer JVM) joins after the first test.
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class GraspTest {

    /**
     * Group address and port are used both by Ann's create and by Bob's join.
     */
    static final String GROUP = "239.255.0.1", PORT = "5016";
    static TeleCanvas ann;
    static SessionPeer.Remote bob;

    @BeforeClass
    public static void create() throws Exception {
        ann = TeleCanvasFixture.start("user=Ann");
        // Local commands act on whatever program is set here, so it must be set before the first
        // SessionPeer.local call.
        SessionPeer.program = ann;
        bob = new SessionPeer.Remote("Bob");
        SessionPeer.local("page AnnPage");
        ann.actionPerformed(new java.awt.event.ActionEvent(ann, 0, "SessionGrasp"));
        // The create command answers the string "true" on success.
        assertEquals("true", SessionPeer.local("create " + GROUP + " " + PORT));
    }

    @AfterClass
    public static void stop() {
        // bob is null if the remote peer could not be started.
        if (bob != null) bob.close();
    }

    /**
     * Both a and b wrap checked exceptions in RuntimeException so they can be called inside the
     * await conditions.
     */
    static String a(String command) {
        try {
            return SessionPeer.local(command);
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    static String b(String command) {
        try {
            return bob.call(command);
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    /** Bob joins once Ann's dialog has been tried alone; both then see each other named. */
    static void joined() throws Exception {
        // Bob joins only while Ann has no participants, so tests after the first one reuse the
        // existing session. The wait then requires that each side lists the other and that Bob's
        // session view names Ann between bars.
        if (!ann.Core.hasParticipants()) b("join " + GROUP + " " + PORT);
        assertTrue(SessionPeer.await(() -> a("users").contains("Bob") && b("users").contains("Ann")
            && b("session").contains("|Ann|")));
    }

    @Test
    public void dialogRefusesOkWithoutAChosenUser() throws Exception {
        // Without a user name, the grasp opens the dialog, which lists Ann first. Pressing nothing
        // still shows the refusal, and the gate finds no matching transaction.
        assertEquals("true", a("grasp user"));
        assertEquals("Ann", ann.GraspDialog.UserList.getItem(0));
        assertTrue(ann.GraspDialog.OkDialog.isVisible());
        assertTrue(ann.GraspDialog.OkDialog.DialogLabel.getText().startsWith("No User selected"));
        assertEquals(-1, ann.Core.Gate.findTransaction(34, null, 0, 0, 0));
    }

    @Test
    public void pageGraspMakesTheCurrentPageMine() throws Exception {
        joined();
        b("page BobPage");
        assertTrue(SessionPeer.await(() -> a("pages").contains("BobPage/Bob")));
        a("goto BobPage");
        // Before the grasp the shown page belongs to Bob, which Bob confirms with mine.
        assertNotSame(ann.Core.myself, ann.Core.Page.Creator);
        assertEquals("true", b("mine"));
        a("grasp page");
        // Both sides must show the new owner before Bob's mine turns false.
        assertTrue(SessionPeer.await(() -> a("pages").contains("BobPage/Ann")));
        assertTrue(SessionPeer.await(() -> b("pages").contains("BobPage/Ann")));
        assertEquals("false", b("mine"));
        assertSame(ann.Core.myself, ann.Core.Page.Creator);
    }

    @Test
    public void sessionGraspWithoutAndWithPages() throws Exception {
        joined();
        b("page SessionPage");
        assertTrue(SessionPeer.await(() -> a("pages").contains("SessionPage/Bob")));
        // Grasping the session alone moves it to Bob and leaves page ownership unchanged. With the
        // pages option, Ann takes the session and every page of Bob's, so no entry in either list
        // ends in /Bob;.
        b("grasp session");
        assertTrue(SessionPeer.await(() -> a("session").contains("|Bob|")));
        assertTrue(SessionPeer.await(() -> b("session").contains("|Bob|")));
        assertTrue(a("pages").contains("SessionPage/Bob"));
        a("grasp session pages");
        assertTrue(SessionPeer.await(() -> b("session").contains("|Ann|")));
        assertTrue(SessionPeer.await(() -> ann.Core.hasOwnSession() && !a("pages").contains("/Bob;")));
        assertTrue(SessionPeer.await(() -> !b("pages").contains("/Bob;")));
    }

    @Test
    public void telepointerFollowsThePressedMouseAndGoesOnRelease() throws Exception {
        joined();
        a("goto AnnPage");
        b("goto AnnPage");
        TCPage page = ann.Core.Page;
        b("marker 100 120");
        // Bob's marker appears on Ann's page with Bob's name while his mouse is pressed, follows
        // the move, and is removed on release.
        assertTrue(SessionPeer.await(() -> page.MarkerCount == 1 && page.MarkerList[0].MarkerY == 120));
        assertEquals("Bob", page.MarkerList[0].Name);
        b("move 150 160");
        assertTrue(SessionPeer.await(() -> page.MarkerCount == 1 && page.MarkerList[0].MarkerX == 150));
        b("release");
        assertTrue(SessionPeer.await(() -> page.MarkerCount == 0));
    }

    @Test
    public void telepointerNoDisablesTheMarkerEverywhereAndSendsNothing() throws Exception {
        joined();
        a("goto AnnPage");
        b("goto AnnPage");
        // The nopointer option in the title turns marking off on both sides. bob.until polls Bob
        // until his answer matches.
        a("title Pointless nopointer");
        assertEquals("false,false", a("markable"));
        assertEquals("false,false", bob.until("markable", "false,false"));
        b("marker 100 120");
        // An absent marker cannot be awaited, so the test waits a fixed second and then checks
        // that none arrived.
        Thread.sleep(1000);
        assertEquals(0, ann.Core.Page.MarkerCount);
        b("release");
        // Retitling without nopointer turns marking back on, so later tests can use the marker.
        a("title Pointed");
        assertEquals("true,true", bob.until("markable", "true,true"));
    }

    @Test
    public void userGraspTakesAllPagesOfTheChosenUser() throws Exception {
        joined();
        b("page UserPage1");
        b("page UserPage2");
        assertTrue(SessionPeer.await(() -> a("pages").contains("UserPage2/Bob")));
        // Naming the user skips the dialog, and both of Bob's pages move to Ann.
        a("grasp user Bob");
        assertFalse(ann.GraspDialog.isVisible());
        assertTrue(SessionPeer.await(() -> b("pages").contains("UserPage1/Ann;")
            && b("pages").contains("UserPage2/Ann;")));
        assertTrue(SessionPeer.await(() -> !a("pages").contains("/Bob;")));
    }
}
