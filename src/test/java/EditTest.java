import static org.junit.Assert.*;

import java.awt.EventQueue;
import java.awt.FileDialog;
import java.awt.event.ActionEvent;
import java.io.File;
import java.io.FileWriter;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;

/** The Edit menu, run through TeleCanvas's menu commands on a fresh drawing per test. */
public class EditTest {

    static TeleCanvas program;
    static TCCore core;

    @BeforeClass
    public static void start() throws Exception {
        program = TeleCanvasFixture.start("user=editor");
        core = program.Core;
    }

    @Before
    public void newDrawing() throws Exception {
        if (core.hasDrawing())
            core.Drawing.clearDirty();
        menu("FileNew");
    }

    static void menu(String command) throws Exception {
        EventQueue.invokeAndWait(() -> program.actionPerformed(
            new ActionEvent(program, ActionEvent.ACTION_PERFORMED, command)));
    }

    /** Draws a 41x31 rectangle through the calls the view and the item make. */
    static TCItem rectangle(int x, int y) throws Exception {
        core.createItem(TCCore.RectangleItem, x, y);
        TCItem item = core.Page.DisplayList[core.Page.DisplayCount - 1];
        core.addNode(item, x + 40, y + 30);
        return item;
    }

    /** Stands in for the file dialog the user answers with the given file. */
    static FileDialog choosing(File file) {
        return new FileDialog(program.getFrame()) {
            @SuppressWarnings("deprecation")
            public void show() { }
            public String getFile() { return file.getName(); }
            public String getDirectory() { return file.getParent() + File.separator; }
        };
    }

    @Test
    public void undoAndRedoTakeBackACreationAndDoItAgain() throws Exception {
        assertFalse(program.EditMenu_Undo.isEnabled());
        TCItem item = rectangle(10, 10);
        assertTrue(program.EditMenu_Undo.isEnabled());
        assertFalse(program.EditMenu_Redo.isEnabled());

        menu("EditUndo");                 // the creation with the corner that completed it
        assertEquals(0, core.Page.DisplayCount);
        assertFalse(program.EditMenu_Undo.isEnabled());
        assertTrue(program.EditMenu_Redo.isEnabled());

        menu("EditRedo");
        assertSame(item, core.Page.DisplayList[0]);
        assertSame(item, core.Page.ItemList[item.ItemId]);
        assertEquals(TCCore.RectangleItem, item.ItemType);
        assertEquals(41, item.Width);
        assertFalse(program.EditMenu_Redo.isEnabled());

        menu("EditUndo");
        rectangle(100, 100);              // a new edit drops what could be redone
        assertFalse(program.EditMenu_Redo.isEnabled());
    }

    @Test
    public void deleteRemovesTheSelectionAndUndoBringsItBack() throws Exception {
        TCItem a = rectangle(10, 10);
        TCItem b = rectangle(100, 100);
        core.select(a);
        assertTrue(program.EditMenu_Delete.isEnabled());

        menu("EditDelete");
        assertEquals(1, core.Page.DisplayCount);
        assertSame(b, core.Page.DisplayList[0]);
        assertEquals(0, core.getSelectionCount());
        assertFalse(program.EditMenu_Delete.isEnabled());

        menu("EditUndo");
        assertSame(a, core.Page.DisplayList[0]);
        assertSame(a, core.Page.ItemList[a.ItemId]);
        assertEquals(TCCore.RectangleItem, a.ItemType);
    }

    @Test
    public void deletingAGroupTakesItsMembersAndUndoBringsThemBack() throws Exception {
        TCItem a = rectangle(10, 10);
        rectangle(100, 100);
        menu("EditAll");
        menu("ToolGroup");
        TCItem group = a.Group;
        menu("EditAll");                  // the group and its members

        menu("EditDelete");
        assertEquals(0, core.Page.DisplayCount);
        menu("EditUndo");
        assertEquals(3, core.Page.DisplayCount);
        assertSame(a, core.Page.ItemList[a.ItemId]);
        assertEquals(TCCore.RectangleItem, a.ItemType);
        assertSame(group, a.Group);
    }

    @Test
    public void copyThenPasteAddsCopies() throws Exception {
        TCItem a = rectangle(10, 10);
        core.select(a);
        menu("EditCopy");
        assertTrue(program.EditMenu_Paste.isEnabled());
        core.deselect(a);

        menu("EditPaste");
        menu("EditPaste");
        assertEquals(3, core.Page.DisplayCount);
        TCItem copy = core.Page.DisplayList[1];
        assertNotSame(a, copy);
        assertNotSame(copy, core.Page.DisplayList[2]);
        assertSame(copy, core.Page.ItemList[copy.ItemId]);
        assertEquals(TCCore.RectangleItem, copy.ItemType);
        assertEquals(a.X, copy.X);
        assertEquals(a.Width, copy.Width);

        core.select(core.Page.DisplayList[2]);
        menu("EditUndo");
        assertEquals(2, core.Page.DisplayCount);
        assertEquals(0, core.getSelectionCount());
    }

    @Test
    public void cutThenPasteMovesItems() throws Exception {
        TCItem a = rectangle(10, 10);
        core.select(a);
        menu("EditCut");
        assertEquals(0, core.Page.DisplayCount);
        assertEquals(0, core.getSelectionCount());
        assertFalse(program.EditMenu_Cut.isEnabled());

        menu("EditPaste");
        assertEquals(1, core.Page.DisplayCount);
        TCItem moved = core.Page.DisplayList[0];
        assertEquals(TCCore.RectangleItem, moved.ItemType);
        assertEquals(a.Y, moved.Y);
        assertEquals(a.Height, moved.Height);
    }

    @Test
    public void selectAllClearAndReverseChangeTheSelection() throws Exception {
        TCItem a = rectangle(10, 10);
        TCItem b = rectangle(100, 100);
        menu("EditAll");
        assertEquals(2, core.getSelectionCount());
        assertTrue(program.EditMenu_Clear.isEnabled());

        menu("EditClear");
        assertEquals(0, core.getSelectionCount());
        assertFalse(program.EditMenu_Clear.isEnabled());

        core.select(a);
        menu("EditReverse");
        assertEquals(1, core.getSelectionCount());
        assertSame(b, core.getSelectionList()[0]);
    }

    @Test
    public void groupingAndUngroupingAreUndoneAndRedone() throws Exception {
        TCItem a = rectangle(10, 10);
        TCItem b = rectangle(100, 100);
        menu("EditAll");
        menu("ToolGroup");
        assertNotNull(a.Group);
        menu("EditUndo");
        assertNull(a.Group);
        assertEquals(2, core.Page.DisplayCount);
        menu("EditRedo");
        TCItem group = a.Group;
        assertSame(group, b.Group);

        core.select(group);
        menu("ToolUngroup");
        assertNull(a.Group);
        menu("EditUndo");
        assertSame(group, a.Group);
        assertEquals(2, group.ItemCount);
        assertSame(group, core.Page.ItemList[group.ItemId]);
        assertEquals(3, core.Page.DisplayCount);
    }

    @Test
    public void pasteAndUndoWithNothingToDoChangeNothing() throws Exception {
        core.Clipboard.unload();
        menu("EditPaste");
        menu("EditUndo");
        assertEquals(0, core.Page.DisplayCount);
        assertFalse(program.EditMenu_Undo.isEnabled());
    }

    @Test
    public void copyToWritesTheSelectionThatPasteFromReadsBack() throws Exception {
        TCItem a = rectangle(10, 10);
        rectangle(100, 100);
        File file = File.createTempFile("edit", ".tcd");
        file.deleteOnExit();
        core.select(a);
        program.EditCopyToDialog = choosing(file);
        menu("EditCopyTo");
        core.deselect(a);

        program.EditPasteFromDialog = choosing(file);
        menu("EditPasteFrom");
        assertEquals(2, core.getPageCount());
        TCPage pasted = core.Drawing.DisplayList[1];
        assertEquals(1, pasted.DisplayCount);
        assertEquals(TCCore.RectangleItem, pasted.DisplayList[0].ItemType);
        assertEquals(a.Width, pasted.DisplayList[0].Width);
    }

    @Test
    public void pasteFromAFileThatIsNotADrawingShowsAnError() throws Exception {
        File text = File.createTempFile("edit", ".txt");
        text.deleteOnExit();
        try (FileWriter out = new FileWriter(text)) { out.write("no drawing here"); }
        program.EditPasteFromDialog = choosing(text);

        menu("EditPasteFrom");
        assertTrue(program.OkDialog.isVisible());
        assertTrue(program.OkDialog.DialogLabel.getText().startsWith("could not import"));
        assertEquals(1, core.getPageCount());
        EventQueue.invokeAndWait(() -> program.OkDialog.setVisible(false));
    }
}
