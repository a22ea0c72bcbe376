/*
 * Checks the Page menu handlers on one shared program. Before each test, every page is deleted,
 * three new pages are made with Page > New and the first is shown; one, two and three keep those
 * pages so tests can compare by identity. All program calls run on the event thread through run,
 * and dialog buttons are pressed by sending their command strings to actionPerformed.
 */
import static org.junit.Assert.*;

import java.awt.EventQueue;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;

/** Page > Modify, Delete, Next, Previous, Go To and Rearrange through TeleCanvas's handlers. */
public class PageTest {

    static TeleCanvas program;
    static TCCore core;
    /**
     * These are refreshed by threePages before every test, so a test that deletes or reorders
     * pages does not affect the next one.
     */
    static TCPage one, two, three;

    @BeforeClass
    public static void startProgram() throws Exception {
        program = TeleCanvasFixture.start();
        core = program.Core;
        EventQueue.invokeAndWait(program::handleFileNew);
    }

    /** A drawing with three pages made by Page > New, the first one shown. */
    @Before
    public void threePages() throws Exception {
        EventQueue.invokeAndWait(() -> {
            // Deleting index 0 until none are left clears pages kept, reordered or added by an
            // earlier test.
            while (core.getPageCount() > 0)
                core.deletePage(core.getMyself(), 0, core.getDrawing().DisplayList[0]);
            for (int i = 0; i < 3; i++) {
                program.handlePageNew("");
                press(program.PageNewDialog, "Ok");
            }
            // A PageGoto_ command with an index shows that page directly, while an empty argument
            // opens the dialog, as goToShowsThePickedPage does.
            program.handlePageGoto("PageGoto_0");
        });
        TCDrawing drawing = core.getDrawing();
        assertEquals(3, drawing.DisplayCount);
        one = drawing.DisplayList[0];
        two = drawing.DisplayList[1];
        three = drawing.DisplayList[2];
    }

    /**
     * The dialog itself is the event source, so only the command string picks the action.
     */
    static void press(ActionListener dialog, String command) {
        dialog.actionPerformed(new ActionEvent(dialog, ActionEvent.ACTION_PERFORMED, command));
    }

    static void run(Runnable job) throws Exception {
        EventQueue.invokeAndWait(job);
    }

    @Test
    public void modifyAppliesTheDialogToItsOwnPage() throws Exception {
        run(() -> {
            // The dialog is opened on page one and then Next shows page two. Apply must still
            // change one and leave two with its default title and width of 640.
            program.handlePageModify("");
            program.handlePageNext();
            TCPageEditDialog dialog = program.PageEditDialog;
            dialog.TitleEntry.setText("Renamed");
            dialog.WidthEntry.setText("800");
            dialog.ProtectionChoice.select(0); // write protected
            dialog.BackgroundPalette.setColorId(5); // as a click on the sixth colour does
            // After the colour id is set, the palette is sent a Color5 event as its source.
            dialog.actionPerformed(new ActionEvent(dialog.BackgroundPalette, 1001, "Color5"));
            press(dialog, "Apply");
        });
        assertEquals("Renamed", one.Title);
        assertEquals(800, one.Width);
        assertFalse(one.isEditable);
        assertEquals(core.getPalette()[5], one.BackgroundColor);
        assertEquals("Page 2", two.Title);
        assertEquals(640, two.Width);
        assertFalse(program.OkDialog.isVisible());
    }

    @Test
    public void protectionLeftAsItIsIsNoRefusalForOthers() throws Exception {
        TCUser other = new TCUser("other", "", "", "", "", "");
        // For a user who did not create the page, keeping the current protection returns 1 and
        // changing it returns 3.
        assertEquals(1, one.changePageProtection(other, 0, one.isEditable));
        assertEquals(3, one.changePageProtection(other, 0, !one.isEditable));
    }

    @Test
    public void modifyRefusesASizeOutOfRange() throws Exception {
        run(() -> {
            program.handlePageModify("");
            // 100 is outside the accepted width range, so an error shows, the edit dialog stays
            // open and the width is unchanged. Cancel then closes the dialog for later tests.
            program.PageEditDialog.WidthEntry.setText("100");
            press(program.PageEditDialog, "Ok");
        });
        assertTrue(program.PageEditDialog.OkDialog.isVisible());
        assertTrue(program.PageEditDialog.isVisible());
        assertEquals(640, one.Width);
        run(() -> press(program.PageEditDialog, "Cancel"));
    }

    @Test
    public void theModifyDialogLetsGoOfADeletedPage() throws Exception {
        run(() -> {
            program.handlePageModify("");
            // Deleting the page being edited closes the edit dialog and points it at page two,
            // which follows.
            program.handlePageDelete("");
        });
        assertFalse(program.PageEditDialog.isVisible());
        assertSame(two, program.PageEditDialog.Page);
    }

    @Test
    public void deleteRemovesTheCurrentPageAndShowsTheNextOne() throws Exception {
        run(() -> {
            program.handlePageNext();
            program.handlePageDelete("");
        });
        assertEquals(2, core.getPageCount());
        assertEquals(-1, core.getIndexOf(two));
        assertSame(three, core.getCurrentPage());
        // The frame title ends with the shown page's title in quotes followed by an asterisk.
        assertTrue(program.getFrame().getTitle().endsWith("\"Page 3\"*"));
        // Next is disabled on the last page and Previous is enabled.
        assertFalse(program.PageMenu_Next.isEnabled());
        assertTrue(program.PageMenu_Prev.isEnabled());
    }

    @Test
    public void nextAndPreviousStepThroughThePages() throws Exception {
        run(program::handlePageNext);
        assertSame(two, core.getCurrentPage());
        run(program::handlePageNext);
        assertSame(three, core.getCurrentPage());
        assertFalse(program.PageMenu_Next.isEnabled());
        run(program::handlePagePrev);
        assertSame(two, core.getCurrentPage());
        assertTrue(program.PageMenu_Next.isEnabled());
    }

    @Test
    public void goToShowsThePickedPage() throws Exception {
        run(() -> {
            // An empty argument opens the dialog, and row 2 is the third page.
            program.handlePageGoto("");
            program.PageGotoDialog.PageList.select(2);
            press(program.PageGotoDialog, "Goto");
        });
        assertSame(three, core.getCurrentPage());
        assertFalse(program.PageGotoDialog.isVisible());
    }

    @Test
    public void goToCannotPickAPageThatIsGone() throws Exception {
        run(() -> {
            program.handlePageGoto("");
            program.PageGotoDialog.PageList.select(2);
            // Deleting the selected page while the dialog is open shrinks the list to two rows and
            // disables OK, since the chosen row is gone.
            core.deletePage(core.getMyself(), 0, three);
        });
        assertEquals(2, program.PageGotoDialog.PageList.getItemCount());
        assertFalse(program.PageGotoDialog.OkButton.isEnabled());
        run(() -> press(program.PageGotoDialog, "Cancel"));
    }

    @Test
    public void rearrangeMovesThePagesAndCancelChangesNothing() throws Exception {
        run(() -> {
            program.handlePageRearrange("");
            // A move followed by Cancel must leave the drawing unchanged, and reopening the dialog
            // rebuilds the list from the drawing.
            press(program.PageSortDialog, "MoveDown");
            press(program.PageSortDialog, "Cancel");
            program.handlePageRearrange("");
        });
        assertSame(one, core.getDrawing().DisplayList[0]);
        assertEquals("Page 1", program.PageSortDialog.PageList.getItem(0));
        run(() -> {
            // The move takes page one from row 0 to row 1. The current position follows it to
            // index 1.
            press(program.PageSortDialog, "MoveDown");
            press(program.PageSortDialog, "Ok");
        });
        TCPage[] order = core.getDrawing().DisplayList;
        assertSame(two, order[0]);
        assertSame(one, order[1]);
        assertSame(three, order[2]);
        assertEquals(1, core.getCurrentPosition());
    }

    @Test
    public void rearrangeDialogDropsTheRightRowWhenAPageGoes() throws Exception {
        run(() -> {
            program.handlePageRearrange("");
            // After MoveUp, the dialog shows one, three, two, while in the drawing two is still at
            // index 1. Deleting two must remove the dialog's third row, not its second.
            program.PageSortDialog.PageList.select(2);
            press(program.PageSortDialog, "MoveUp"); // Page 1, Page 3, Page 2
            core.deletePage(core.getMyself(), 0, two);
        });
        assertEquals("Page 1", program.PageSortDialog.PageList.getItem(0));
        assertEquals("Page 3", program.PageSortDialog.PageList.getItem(1));
        run(() -> press(program.PageSortDialog, "Cancel"));
    }

    @Test
    public void aNewPageWithAPatternIsAClientOfItsBitmap() throws Exception {
        // The bitmap is added to the drawing before the dialog opens. BackgroundChoice 1 picks a
        // pattern and list row 0 picks this bitmap, which then counts the page as its only client.
        TCBitmap bitmap = core.getMyself().createBitmap();
        run(() -> {
            core.getDrawing().addBitmap(bitmap);
            program.handlePageNew("");
            program.PageNewDialog.BackgroundChoice.select(1);
            program.PageNewDialog.BackgroundList.select(0);
            press(program.PageNewDialog, "Ok");
        });
        TCPage page = core.getCurrentPage();
        assertSame(bitmap, page.BackgroundPattern);
        assertEquals(1, bitmap.ClientCount);
        assertSame(page, bitmap.ClientList[0]);
    }
}
