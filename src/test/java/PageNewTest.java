/*
 * Checks Page > New with a new program for every test. Each test first runs File > New and Page >
 * New through the menu commands, then fills in the dialog's title, width and height and presses
 * Ok. A valid entry adds an editable current page, while an empty title or a width of 100 shows
 * the dialog's OkDialog and adds no page.
 */
import static org.junit.Assert.*;

import java.awt.event.ActionEvent;

import org.junit.Before;
import org.junit.Test;

public class PageNewTest {

    TeleCanvas program;

    @Before
    public void openDrawing() throws Exception {
        program = TeleCanvasFixture.start();
        program.actionPerformed(new ActionEvent(program, ActionEvent.ACTION_PERFORMED, "FileNew"));
        program.actionPerformed(new ActionEvent(program, ActionEvent.ACTION_PERFORMED, "PageNew"));
    }

    /**
     * Presses Ok with the Ok button as the event source and then waits for the program to settle.
     */
    void enter(String title, String width, String height) throws Exception {
        TCPageNewDialog dialog = program.PageNewDialog;
        assertTrue(dialog.isVisible());
        dialog.TitleEntry.setText(title);
        dialog.WidthEntry.setText(width);
        dialog.HeightEntry.setText(height);
        dialog.actionPerformed(new ActionEvent(dialog.OkButton, ActionEvent.ACTION_PERFORMED, "Ok"));
        TeleCanvasFixture.settle();
    }

    @Test
    public void okAddsAndShowsThePageEntered() throws Exception {
        int pages = program.Core.Drawing.DisplayCount;
        // The dialog suggests "Page n" as the title, where n is one more than the current page
        // count.
        assertEquals("Page " + (pages + 1), program.PageNewDialog.TitleEntry.getText());
        enter("Notes", "800", "600");
        assertEquals(pages + 1, program.Core.Drawing.DisplayCount);
        TCPage page = program.Core.getCurrentPage();
        assertEquals("Notes", page.Title);
        assertEquals(800, page.Width);
        assertEquals(600, page.Height);
        assertTrue(page.isEditable);
        assertFalse(program.PageNewDialog.isVisible());
    }

    @Test
    public void anEmptyTitleOrImpossibleSizeIsRefused() throws Exception {
        int pages = program.Core.Drawing.DisplayCount;
        enter("", "800", "600");
        assertTrue(program.PageNewDialog.OkDialog.isVisible());
        // A width of 100 is refused where 800 was accepted, and the dialog stays open for another
        // try.
        enter("Notes", "100", "600");
        assertTrue(program.PageNewDialog.OkDialog.isVisible());
        assertTrue(program.PageNewDialog.isVisible());
        assertEquals(pages, program.Core.Drawing.DisplayCount);
    }
}
