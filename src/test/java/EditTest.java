/*
 * Exercises the Edit menu (undo, redo, delete, cut, copy, paste, select all, clear, reverse, Copy
 * To and Paste From) together with grouping. Each command is sent as an action command string to
 * TeleCanvas.actionPerformed on the event dispatch thread. The test then checks TCCore's page
 * display list, its item list, the selection and whether the Edit menu entries are enabled. One
 * program is started for the whole class and its core is shared. Before each test a new drawing is
 * made, so every test starts with an empty page and no undo history.
 */
import static org.junit.Assert.*;

import java.awt.EventQueue;
import java.awt.FileDialog;
import java.awt.event.ActionEvent;
import java.awt.event.InputEvent;
import java.awt.event.MouseEvent;
import java.io.File;
import java.io.FileWriter;
import java.util.Arrays;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;

/** The Edit menu, run through TeleCanvas's menu commands on a fresh drawing per test. */
public class EditTest {

    /**
     * Shared by every test and started only once in start, so state left by one test reaches the
     * next unless newDrawing resets it.
     */
    static TeleCanvas program;
    static TCCore core;

    @BeforeClass
    public static void start() throws Exception {
        // The argument is passed like a command-line name=value parameter.
        program = TeleCanvasFixture.start("user=editor");
        core = program.Core;
    }

    @Before
    public void newDrawing() throws Exception {
        // An edited drawing makes FileNew ask about the changes first (FileTest shows New opening
        // the yes/no dialog), so the dirty flag is cleared to let FileNew go straight through. The
        // guard covers the case where no drawing is open.
        if (core.hasDrawing())
            core.Drawing.clearDirty();
        menu("FileNew");
    }

    static void menu(String command) throws Exception {
        // invokeAndWait runs the handler on the event dispatch thread and blocks until it returns,
        // so the assertions after a menu call see its result. The command string alone selects the
        // action.
        EventQueue.invokeAndWait(() -> program.actionPerformed(
            new ActionEvent(program, ActionEvent.ACTION_PERFORMED, command)));
    }

    /** Draws a 41x31 rectangle through the calls the view and the item make. */
    static TCItem rectangle(int x, int y) throws Exception {
        // createItem appends the new item to the page, which makes it the last display entry.
        // addNode then sets the far corner. For rectangle(10,10) the corner is (50,40), and 10..50
        // counted inclusively gives the width of 41 that undo/redo asserts.
        core.createItem(TCCore.RectangleItem, x, y);
        TCItem item = core.Page.DisplayList[core.Page.DisplayCount - 1];
        core.addNode(item, x + 40, y + 30);
        return item;
    }

    /** Stands in for the file dialog the user answers with the given file. */
    static FileDialog choosing(File file) {
        // Overriding show with an empty body keeps a modal window from blocking the test.
        // getDirectory appends a separator so that directory plus file name gives back the full
        // path.
        return new FileDialog(program.getFrame()) {
            // Dialog.show is deprecated, so overriding it would otherwise warn.
            @SuppressWarnings("deprecation")
            public void show() { }
            public String getFile() { return file.getName(); }
            public String getDirectory() { return file.getParent() + File.separator; }
        };
    }

    @Test
    public void undoAndRedoTakeBackACreationAndDoItAgain() throws Exception {
        // A fresh drawing has no history, so Undo starts disabled.
        assertFalse(program.EditMenu_Undo.isEnabled());
        TCItem item = rectangle(10, 10);
        assertTrue(program.EditMenu_Undo.isEnabled());
        assertFalse(program.EditMenu_Redo.isEnabled());

        menu("EditUndo");                 // the creation with the corner that completed it
        assertEquals(0, core.Page.DisplayCount);
        assertFalse(program.EditMenu_Undo.isEnabled());
        assertTrue(program.EditMenu_Redo.isEnabled());

        menu("EditRedo");
        // Redo puts back the very same object, both in the display list and at its id in ItemList,
        // rather than a rebuilt copy.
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
        // Only a is selected, so Delete must take a and leave b alone.
        core.select(a);
        assertTrue(program.EditMenu_Delete.isEnabled());

        menu("EditDelete");
        assertEquals(1, core.Page.DisplayCount);
        assertSame(b, core.Page.DisplayList[0]);
        // Deleting empties the selection, and with nothing selected Delete disables itself.
        assertEquals(0, core.getSelectionCount());
        assertFalse(program.EditMenu_Delete.isEnabled());

        menu("EditUndo");
        // Undo returns a to index 0, its old place in the stacking order, not to the end of the
        // list.
        assertSame(a, core.Page.DisplayList[0]);
        assertSame(a, core.Page.ItemList[a.ItemId]);
        assertEquals(TCCore.RectangleItem, a.ItemType);
    }

    @Test
    public void deletingAGroupTakesItsMembersAndUndoBringsThemBack() throws Exception {
        TCItem a = rectangle(10, 10);
        rectangle(100, 100);
        // EditAll selects both rectangles, and ToolGroup turns them into one group item, which is
        // a third display entry.
        menu("EditAll");
        menu("ToolGroup");
        TCItem group = a.Group;
        menu("EditAll");                  // the group, which takes its members

        menu("EditDelete");
        assertEquals(0, core.Page.DisplayCount);
        menu("EditUndo");
        // Three entries: the two rectangles plus the group item.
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
        // The clipboard keeps the copy after the selection is dropped, so Paste still has
        // something to add.
        core.deselect(a);

        menu("EditPaste");
        menu("EditPaste");
        // One original plus one new object from each of the two pastes.
        assertEquals(3, core.Page.DisplayCount);
        TCItem copy = core.Page.DisplayList[1];
        assertNotSame(a, copy);
        assertNotSame(copy, core.Page.DisplayList[2]);
        assertSame(copy, core.Page.ItemList[copy.ItemId]);
        assertEquals(TCCore.RectangleItem, copy.ItemType);
        // A copy keeps the original's position and size, so each paste lands exactly on top of the
        // original.
        assertEquals(a.X, copy.X);
        assertEquals(a.Width, copy.Width);

        // Undo takes back only the last paste. The selected item goes with it, which leaves the
        // selection empty.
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
        // Cut empties the selection, so Cut is disabled afterwards.
        assertFalse(program.EditMenu_Cut.isEnabled());

        // Identity is not checked here; the pasted item is matched by type and geometry only.
        menu("EditPaste");
        assertEquals(1, core.Page.DisplayCount);
        TCItem moved = core.Page.DisplayList[0];
        assertEquals(TCCore.RectangleItem, moved.ItemType);
        assertEquals(a.Y, moved.Y);
        assertEquals(a.Height, moved.Height);
    }

    /** Groups two rectangles at (10,10) and (100,100) and selects the group alone. */
    static TCItem group() throws Exception {
        TCItem a = rectangle(10, 10);
        TCItem b = rectangle(100, 100);
        // Both rectangles must be selected for ToolGroup to take them. Afterwards the group alone
        // is selected, so the next command acts on the group.
        core.select(a);
        core.select(b);
        menu("ToolGroup");
        core.select(a.Group);
        return a.Group;
    }

    @Test
    public void copyThenPasteOfAGroupAddsACopyWithCopiesOfItsMembers() throws Exception {
        TCItem group = group();
        menu("EditCopy");
        core.deselect(group);

        menu("EditPaste");
        // Six entries: the two members and the group, plus a pasted copy of all three. The copied
        // group comes last, after its copied members.
        assertEquals(6, core.Page.DisplayCount);
        TCItem copy = core.Page.DisplayList[5];
        assertEquals(TCItem.GroupItem, copy.ItemType);
        assertEquals(2, copy.ItemCount);
        for (TCItem member : copy.ItemList) {
            assertSame(copy, member.Group);
            assertSame(member, core.Page.ItemList[member.ItemId]);
            // Indexes above 2 prove the members are new copies placed after the original three,
            // not the original rectangles.
            assertTrue(core.Page.getIndexOf(member) > 2);
        }
        assertSame(copy, core.Page.ItemList[copy.ItemId]);
        // The second member is the copy of the rectangle drawn at x = 100.
        assertEquals(100, copy.ItemList[1].X);

        menu("EditUndo");
        assertEquals(3, core.Page.DisplayCount);
        // Undo removes the pasted three and leaves the original group in its place at index 2.
        assertSame(group, core.Page.DisplayList[2]);
    }

    @Test
    public void cutThenPasteMovesAGroup() throws Exception {
        group();
        menu("EditCut");
        assertEquals(0, core.Page.DisplayCount);

        menu("EditPaste");
        assertEquals(3, core.Page.DisplayCount);
        // The pasted group again comes after its members, so its first member is display entry 0.
        TCItem moved = core.Page.DisplayList[2];
        assertEquals(2, moved.ItemCount);
        assertSame(core.Page.DisplayList[0], moved.ItemList[0]);
        assertEquals(TCCore.RectangleItem, moved.ItemList[1].ItemType);
        assertEquals(100, moved.ItemList[1].Y);
    }

    @Test
    public void selectAllAndAFrameTakeAGroupWithoutItsMembersSoAMoveMovesThemOnce() throws Exception {
        TCItem group = group();
        TCItem a = group.ItemList[0];
        menu("EditAll");
        // The selection holds the group alone and none of its members. The move therefore shifts
        // each rectangle once: a goes from 10 to 15. The group's X follows to 15, because a is its
        // top-left member.
        assertArrayEquals(new TCItem[] {group}, Arrays.copyOf(core.getSelectionList(), core.getSelectionCount()));
        core.moveItems(5, 5);
        assertEquals(15, a.X);
        assertEquals(15, group.X);

        menu("EditClear");
        // Reversing an empty selection selects the same single group that select all does.
        menu("EditReverse");
        assertArrayEquals(new TCItem[] {group}, Arrays.copyOf(core.getSelectionList(), core.getSelectionCount()));
        menu("EditClear");
        // Each row gives the event id, one coordinate used for both x and y, and the modifiers.
        // The drag runs from (1,1) to (300,300), which encloses both rectangles (10..50 and
        // 100..140).
        int[][] frame = {{MouseEvent.MOUSE_ENTERED, 1, 0}, {MouseEvent.MOUSE_PRESSED, 1, InputEvent.BUTTON1_DOWN_MASK},
            {MouseEvent.MOUSE_DRAGGED, 150, InputEvent.BUTTON1_DOWN_MASK}, {MouseEvent.MOUSE_DRAGGED, 300, InputEvent.BUTTON1_DOWN_MASK},
            {MouseEvent.MOUSE_RELEASED, 300, 0}};
        // Every event goes through the view's dispatchEvent on the event dispatch thread with
        // button 1 and a click count of 1, as a real frame drag would.
        for (int[] e : frame)
            EventQueue.invokeAndWait(() -> core.View.dispatchEvent(
                new MouseEvent(core.View, e[0], 0, e[2], e[1], e[1], 1, false, MouseEvent.BUTTON1)));
        assertArrayEquals(new TCItem[] {group}, Arrays.copyOf(core.getSelectionList(), core.getSelectionCount()));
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
        // Reverse swaps selected and unselected items: a selected becomes b selected.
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
        // Undoing the grouping removes the group item, leaving the two rectangles ungrouped.
        assertNull(a.Group);
        assertEquals(2, core.Page.DisplayCount);
        menu("EditRedo");
        TCItem group = a.Group;
        assertSame(group, b.Group);

        core.select(group);
        // Ungroup acts on the selected group. Its undo then brings back the same group object with
        // both members, at its id in ItemList.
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
        // Emptying the clipboard gives Paste nothing to add. No undo step is recorded, so the page
        // stays empty and Undo stays disabled.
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
        // Marked for deletion when the JVM exits so that repeated runs leave no temp files behind.
        File file = File.createTempFile("edit", ".tcd");
        file.deleteOnExit();
        core.select(a);
        // The program reads its dialog from this field, so the field must be set before the
        // command runs.
        program.EditCopyToDialog = choosing(file);
        menu("EditCopyTo");
        // a new page shows with nothing selected: Paste From deletes the selection first
        core.gotoPage(core.Drawing.getIndexOf(core.createPage("Two", 640, 480, true, 0, java.awt.Color.white, null)));
        assertEquals(0, core.getSelectionCount());

        program.EditPasteFromDialog = choosing(file);
        menu("EditPasteFrom");
        // Three pages: the first, page "Two", and the new page that Paste From adds. That new page
        // holds only a, because Copy To wrote just the selection.
        assertEquals(3, core.getPageCount());
        TCPage pasted = core.Drawing.DisplayList[2];
        assertEquals(1, pasted.DisplayCount);
        assertEquals(TCCore.RectangleItem, pasted.DisplayList[0].ItemType);
        assertEquals(a.Width, pasted.DisplayList[0].Width);
    }

    @Test
    public void copyToOfAGroupWritesItsMembersThatPasteFromReadsBack() throws Exception {
        rectangle(200, 200);              // before the group: its members lie further up the page
        TCItem group = group();
        File file = File.createTempFile("edit", ".tcd");
        file.deleteOnExit();
        program.EditCopyToDialog = choosing(file);
        menu("EditCopyTo");

        program.EditPasteFromDialog = choosing(file);
        menu("EditPasteFrom");
        // Copy To writes the group together with its members but not the rectangle at (200,200).
        // The pasted page therefore holds the two members followed by the group.
        assertEquals(2, core.getPageCount());
        TCPage pasted = core.Drawing.DisplayList[1];
        assertEquals(3, pasted.DisplayCount);
        TCItem copy = pasted.DisplayList[2];
        assertEquals(TCItem.GroupItem, copy.ItemType);
        assertSame(pasted.DisplayList[0], copy.ItemList[0]);
        assertSame(copy, pasted.DisplayList[1].Group);
        // The second member keeps its x position through the write and the read back.
        assertEquals(group.ItemList[1].X, copy.ItemList[1].X);
    }

    @Test
    public void pasteFromAFileThatIsNotADrawingShowsAnError() throws Exception {
        File text = File.createTempFile("edit", ".txt");
        text.deleteOnExit();
        // try-with-resources closes the writer, so the text is on disk before Paste From reads the
        // file.
        try (FileWriter out = new FileWriter(text)) { out.write("no drawing here"); }
        program.EditPasteFromDialog = choosing(text);

        menu("EditPasteFrom");
        // The failed import shows the OK dialog and adds no page, so the page count stays at 1.
        assertTrue(program.OkDialog.isVisible());
        assertTrue(program.OkDialog.DialogLabel.getText().startsWith("could not import"));
        assertEquals(1, core.getPageCount());
        // OkDialog is shared, so it is hidden here to keep it from looking visible to a later
        // test.
        EventQueue.invokeAndWait(() -> program.OkDialog.setVisible(false));
    }
}
