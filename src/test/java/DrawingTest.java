/*
 * Drives TCView through synthetic mouse and key events, which it dispatches to itself on the AWT
 * event thread. It covers each drawing mode, detail editing, bitmaps, selection, moving, grouping
 * and undo and redo. Each test draws on a new 640x480 page in pointer mode. Results are checked
 * against the item lists and against the pixels the view paints into an image.
 */
import static org.junit.Assert.*;

import java.awt.AWTEvent;
import java.awt.Color;
import java.awt.Component;
import java.awt.EventQueue;
import java.awt.Graphics2D;
import java.awt.MenuComponent;
import java.awt.event.ActionEvent;
import java.awt.event.InputEvent;
import java.awt.event.ItemEvent;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;

import javax.imageio.ImageIO;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;

/** Drawing modes, selecting and moving through TCView's own mouse and key handling. */
public class DrawingTest {

    /**
     * Shared across the tests; the fresh page each test gets keeps earlier drawings from
     * interfering.
     */
    static TeleCanvas program;
    TCView view;

    @BeforeClass
    public static void start() throws Exception {
        program = TeleCanvasFixture.start();
        // Opens a drawing once; each test then adds a page of its own to it.
        program.actionPerformed(new ActionEvent(program, ActionEvent.ACTION_PERFORMED, "FileNew"));
    }

    /** Every test draws on a fresh page in pointer mode, as Page > New leaves it. */
    @Before
    public void freshPage() throws Exception {
        view = program.View;
        edt(() -> {
            try {
                // A white, editable 640x480 page; going to its index makes it the page the view
                // shows.
                TCPage page = program.Core.createPage("t", 640, 480, true, 0, Color.white, null);
                program.Core.gotoPage(program.Core.Drawing.getIndexOf(page));
            } catch (TCFailureException e) { throw new RuntimeException(e); }
            command("GrafPointer");
        });
    }

    /**
     * Lets the lambdas passed to edt throw checked exceptions.
     */
    interface Job { void run() throws Exception; }

    /**
     * Runs the job on the event thread and waits for it. A failure is caught there and then thrown
     * again on the test thread, so the test fails with it.
     */
    static void edt(Job job) throws Exception {
        Exception[] failure = new Exception[1];
        EventQueue.invokeAndWait(() -> { try { job.run(); } catch (Exception e) { failure[0] = e; } });
        if (failure[0] != null) throw failure[0];
    }

    /**
     * Does not switch threads itself; callers wrap it in edt where the handler must run on the
     * event thread.
     */
    static void command(String name) {
        program.actionPerformed(new ActionEvent(program, ActionEvent.ACTION_PERFORMED, name));
    }

    void mouse(int id, int x, int y, int modifiers) throws Exception {
        // Each event is a single-click left-button event at x,y, dispatched straight to the view.
        edt(() -> view.dispatchEvent(new MouseEvent(view, id, System.currentTimeMillis(), modifiers, x, y, 1, false, MouseEvent.BUTTON1)));
    }

    /**
     * Takes x,y pairs: it presses at the first pair, drags through any middle pairs and releases
     * at the last. click uses one pair, which gives enter, press and release at the same point.
     */
    void drag(int... xy) throws Exception {
        mouse(MouseEvent.MOUSE_ENTERED, xy[0], xy[1], 0);
        mouse(MouseEvent.MOUSE_PRESSED, xy[0], xy[1], InputEvent.BUTTON1_DOWN_MASK);
        for (int i = 2; i < xy.length; i += 2)
            mouse(MouseEvent.MOUSE_DRAGGED, xy[i], xy[i + 1], InputEvent.BUTTON1_DOWN_MASK);
        mouse(MouseEvent.MOUSE_RELEASED, xy[xy.length - 2], xy[xy.length - 1], 0);
    }

    void click(int x, int y) throws Exception { drag(x, y); }

    /**
     * Sends only KEY_PRESSED, with no KEY_TYPED, so the view must act on the press alone.
     */
    void key(int code, char c) throws Exception {
        edt(() -> view.dispatchEvent(new KeyEvent(view, KeyEvent.KEY_PRESSED, System.currentTimeMillis(), 0, code, c)));
    }

    TCItem lastItem() {
        TCPage page = program.Core.getCurrentPage();
        // The newest item on the page is at the end of the display list.
        return page.DisplayList[page.DisplayCount - 1];
    }

    /** Paints the page as the view does and tells whether anything but background lies in the box. */
    boolean inked(int x, int y, int w, int h) throws Exception {
        // The image matches the page's 640x480 size. Only the RGB bits are tested against white,
        // so the box must lie within the image.
        BufferedImage image = new BufferedImage(640, 480, BufferedImage.TYPE_INT_RGB);
        edt(() -> { Graphics2D g = image.createGraphics(); view.paint(g); g.dispose(); });
        for (int i = x; i < x + w; i++)
            for (int j = y; j < y + h; j++)
                if ((image.getRGB(i, j) & 0xffffff) != 0xffffff) return true;
        return false;
    }

    TCItem drawn(String mode, int type, int x, int y) throws Exception {
        TCItem item = lastItem();
        assertEquals(type, item.ItemType);
        assertEquals(x, item.X);
        assertEquals(y, item.Y);
        assertEquals(3, item.ValidationState);
        assertTrue(mode + " is drawn", inked(item.X, item.Y, item.Width, item.Height));
        return item;
    }

    @Test
    public void freeHandDrawsTheDraggedPath() throws Exception {
        command("GrafFreeHand");
        drag(50, 50, 60, 70, 80, 60, 90, 80);
        // Four x,y pairs give four nodes, and a finished freehand line returns the view to pointer
        // mode.
        assertEquals(4, drawn("freehand", TCItem.FreeHandItem, 50, 50).NodeCount);
        assertEquals(TCView.PointerMode, view.getUserMode());
    }

    @Test
    public void lineRunsFromPressToRelease() throws Exception {
        command("GrafLine");
        drag(100, 50, 130, 70, 160, 90);
        TCItem line = drawn("line", TCItem.LineItem, 100, 50);
        // The end node lies at the release point; the middle drag point is not kept.
        assertEquals(160, line.NodeX[1]);
        assertEquals(90, line.NodeY[1]);
    }

    @Test
    public void polyLineTakesClicksUntilTheLastPointIsClickedAgain() throws Exception {
        command("GrafPolyLine");
        click(200, 50);
        click(240, 90);
        click(280, 50);
        click(280, 50);
        assertEquals(3, drawn("polyline", TCItem.PolyLineItem, 200, 50).NodeCount);
        assertEquals(TCView.PointerMode, view.getUserMode());
    }

    @Test
    public void rectangleSpansTheDrag() throws Exception {
        command("GrafRectangle");
        drag(300, 50, 330, 80, 360, 100);
        TCItem box = drawn("rectangle", TCItem.RectangleItem, 300, 50);
        // 61 = 360 - 300 + 1, and 51 = 100 - 50 + 1: the size counts both edge pixels.
        assertEquals(61, box.Width);
        assertEquals(51, box.Height);
    }

    @Test
    public void undoTakesBackADrawnShapeWholeAndRedoPutsItBack() throws Exception {
        command("GrafRectangle");
        // Dragging backwards still gives the top left corner 300,50 and the same 61x51 size.
        drag(360, 100, 330, 80, 300, 50);              // drawn up and to the left
        edt(() -> command("EditUndo"));
        // The page was fresh, so undoing the rectangle leaves it empty.
        assertEquals(0, program.Core.getCurrentPage().DisplayCount);
        edt(() -> command("EditRedo"));
        TCItem box = drawn("rectangle", TCItem.RectangleItem, 300, 50);
        assertEquals(61, box.Width);
        assertEquals(51, box.Height);
        command("GrafPolyLine");
        click(200, 50);
        click(240, 90);
        click(280, 50);
        // Clicking the last point again ends the line, so four clicks make three nodes.
        click(280, 50);
        edt(() -> command("EditUndo"));
        // Undo here removes the last click, not the whole polyline.
        assertEquals("a polyline's clicks are undone one by one", 2, lastItem().NodeCount);
    }

    @Test
    public void polygonTakesClicksUntilTheLastPointIsClickedAgain() throws Exception {
        command("GrafPolygon");
        click(400, 50);
        click(460, 60);
        click(430, 110);
        click(430, 110);
        assertEquals(3, drawn("polygon", TCItem.PolygonItem, 400, 50).NodeCount);
    }

    @Test
    public void ellipseFillsTheDraggedBox() throws Exception {
        command("GrafEllipse");
        drag(500, 50, 540, 80, 580, 100);
        // 81 = 580 - 500 + 1.
        assertEquals(81, drawn("ellipse", TCItem.EllipseItem, 500, 50).Width);
    }

    @Test
    public void textTakesTheKeysTypedAfterItsClickEnterEndsItUndoablyAndAResizeKeepsItsFont() throws Exception {
        // Set before text mode starts, so the new text takes Times; the check at the end shows
        // that a resize keeps it.
        edt(() -> program.Core.setFontNameId(TCItem.FontTimes));
        command("GrafText");
        click(50, 200);
        // A key with no character adds nothing to the text.
        key(KeyEvent.VK_SHIFT, KeyEvent.CHAR_UNDEFINED);
        key(KeyEvent.VK_H, 'H');
        key(KeyEvent.VK_I, 'i');
        assertEquals("the caret stands at the text", 200 + lastItem().TextBase, TCItem.CaretY);
        key(KeyEvent.VK_ENTER, '\n');
        TCItem text = drawn("text", TCItem.TextItem, 50, 200);
        assertEquals("Hi", text.Text);
        assertEquals(TCView.PointerMode, view.getUserMode());
        edt(() -> command("EditUndo"));
        assertEquals("", text.Text);
        edt(() -> command("EditRedo"));
        click(52, 205);                                 // selects it, then its lower right corner is dragged
        // Presses just outside the bottom right corner and drags it to twice the size, which makes
        // the font grow past 12.
        drag(text.X + text.Width + 2, text.Y + text.Height + 2, text.X + 2 * text.Width, text.Y + 2 * text.Height);
        assertEquals("Times", text.TextFont.getName());
        assertTrue(text.TextFont.getSize() > 12);
    }

    @Test
    public void tabUndoAndCloseEndATextStillBeingTypedAsEnterDoes() throws Exception {
        command("GrafText");
        click(50, 300);
        key(KeyEvent.VK_A, 'A');
        key(KeyEvent.VK_TAB, '\t');
        TCItem text = lastItem();
        assertEquals("A", text.Text);
        // Like Enter, Tab ends the text and returns to the pointer.
        assertEquals("Tab ends the text", TCView.PointerMode, view.getUserMode());
        edt(() -> command("GrafDetail"));
        // In detail mode, a click on the text reopens it for typing.
        click(52, 305);
        key(KeyEvent.VK_B, 'B');
        edt(() -> command("EditUndo"));
        assertEquals("the first Undo takes back the typing", "A", text.Text);
        // Clears the changed flag, so that only the typing of C can make close ask.
        edt(() -> { command("GrafDetail"); program.Core.Drawing.clearDirty(); });
        click(52, 305);
        key(KeyEvent.VK_C, 'C');
        edt(() -> command("FileClose"));
        assertTrue("the typing counts as a change", program.YNCDialog.isVisible());
        // Cancel keeps the drawing open, and the text keeps the C that was typed.
        edt(() -> program.YNCDialog.actionPerformed(new ActionEvent(program.YNCDialog.CancelButton, ActionEvent.ACTION_PERFORMED, "")));
        assertEquals("AC", text.Text);
    }

    @Test
    public void bitmapChosenInTheDialogIsPlacedAtFullSize() throws Exception {
        BufferedImage red = new BufferedImage(80, 60, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = red.createGraphics();
        g.setColor(Color.red);
        g.fillRect(0, 0, 80, 60);
        File file = File.createTempFile("drawing", ".gif");
        file.deleteOnExit();
        ImageIO.write(red, "gif", file);
        File unused = File.createTempFile("unused", ".gif");
        unused.deleteOnExit();
        ImageIO.write(new BufferedImage(8, 8, BufferedImage.TYPE_INT_RGB), "gif", unused);
        edt(() -> {
            command("GrafBitmap");
            // Loading the unused bitmap first puts the wanted one at index 1 of the bitmap list.
            program.Core.loadBitmap(unused, unused.getPath());   // what the dialog's Load does
            program.Core.loadBitmap(file, file.getPath());
        });
        TCBitmapDialog dialog = program.GrafBitmapDialog;
        // Waits for the bitmap to be read, polling at most 100 times 50 ms.
        for (int i = 0; i < 100 && program.Core.Drawing.BitmapList[1].ValidationState != 3; i++) Thread.sleep(50);
        edt(() -> {
            dialog.BitmapList.select(0);                      // Remove of the unused one
            // Removes the unused bitmap, then places the last entry with Ok; the new item lands at
            // 0,0.
            dialog.actionPerformed(new ActionEvent(dialog, ActionEvent.ACTION_PERFORMED, "Remove"));
            dialog.BitmapList.select(dialog.BitmapList.getItemCount() - 1);
            dialog.actionPerformed(new ActionEvent(dialog, ActionEvent.ACTION_PERFORMED, "Ok"));
        });
        // the item becomes valid when its image reports complete, on the image fetcher's thread
        for (int i = 0; i < 100 && lastItem().ValidationState != 3; i++) Thread.sleep(50);
        TCItem item = drawn("bitmap", TCItem.BitmapItem, 0, 0);
        assertEquals(80, item.Width);
        assertEquals(60, item.Height);
        // The area repainted spans at least the bitmap's 80x60 size.
        assertTrue("the repaint covers the bitmap", view.RefreshR - view.RefreshL >= 80 && view.RefreshB - view.RefreshT >= 60);
        assertFalse(dialog.isVisible());
    }

    @Test
    public void bitmapPlacedBeforeItsImageIsReadTakesItsSizeAndAFileImportsTwice() throws Exception {
        BufferedImage noise = new BufferedImage(1600, 1200, BufferedImage.TYPE_INT_RGB);
        for (int x = 0; x < 1600; x++)
            for (int y = 0; y < 1200; y++) noise.setRGB(x, y, x * 7919 + y * 104729);
        File file = File.createTempFile("late", ".jpg");
        file.deleteOnExit();
        ImageIO.write(noise, "jpg", file);
        // Each round loads the file again and places the newest bitmap; both rounds must reach the
        // full 1600x1200 size.
        for (int k = 0; k < 2; k++) {                   // the second import reads the same file
            edt(() -> {
                program.Core.loadBitmap(file, file.getPath());
                program.Core.createBitmapItem(program.Core.Drawing.BitmapCount - 1);
            });
            TCItem item = lastItem();
            // Polls at most 250 times 20 ms for the item to become ready.
            for (int i = 0; i < 250 && item.ValidationState != 3; i++) Thread.sleep(20);
            assertEquals(3, item.ValidationState);
            assertEquals(1600, item.Width);
            assertEquals(1200, item.Height);
        }
    }

    @Test
    public void aJpegWithAnExifHeaderLoadsAsAJpeg() throws Exception {
        ByteArrayOutputStream jfif = new ByteArrayOutputStream();
        ImageIO.write(new BufferedImage(8, 8, BufferedImage.TYPE_INT_RGB), "jpg", jfif);
        byte[] b = jfif.toByteArray();               // FFD8, then the JFIF segment FFE0 with its length
        // The big-endian length at bytes 4 and 5 counts itself, so 4 plus it is the offset just
        // past the JFIF segment; a length of 16 gives offset 20.
        int rest = 4 + ((b[4] & 0xff) << 8 | (b[5] & 0xff));
        // The length of 8 covers its own 2 bytes plus the 6 bytes of Exif and two zeros.
        byte[] exif = {(byte) 0xff, (byte) 0xd8, (byte) 0xff, (byte) 0xe1, 0, 8, 'E', 'x', 'i', 'f', 0, 0};
        File file = File.createTempFile("camera", ".jpg");
        file.deleteOnExit();
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(exif);
            // The file now starts with the Exif segment in place of the JFIF one and goes on with
            // the rest of the encoded image.
            out.write(b, rest, b.length - rest);
        }
        edt(() -> program.Core.loadBitmap(file, file.getPath()));
        TCDrawing drawing = program.Core.Drawing;
        assertEquals("JPEG", drawing.BitmapList[drawing.BitmapCount - 1].getEncoding());
    }

    @Test
    public void detailModeEditsTheTextClickedOn() throws Exception {
        // Reuses that test to get the text Hi at 50,200.
        textTakesTheKeysTypedAfterItsClickEnterEndsItUndoablyAndAResizeKeepsItsFont();
        edt(() -> command("GrafDetail"));
        click(52, 205);
        key(KeyEvent.VK_X, 'X');
        // The click at 52,205 puts the caret between H and i, so X is inserted there.
        assertEquals("HXi", lastItem().Text);
    }

    @Test
    public void detailModeDragsANodeOfALineUndoably() throws Exception {
        command("GrafLine");
        drag(100, 50, 160, 90);
        TCItem line = lastItem();
        edt(() -> command("GrafDetail"));
        click(130, 70);                                 // shows its nodes
        // Pressing at 161,91 grabs the end node at 160,90. The node moves by the drag distance of
        // 20,40, not to the pointer, which gives 180,130.
        drag(161, 91, 171, 111, 181, 131);              // the end node, taken off its centre
        assertEquals(180, line.NodeX[1]);
        assertEquals(130, line.NodeY[1]);
        // 81 = 130 - 50 + 1; after undo the height is 41 = 90 - 50 + 1.
        assertEquals(81, line.Height);
        assertTrue(inked(178, 128, 4, 4));
        edt(() -> command("EditUndo"));
        assertEquals(90, line.NodeY[1]);
        assertEquals(41, line.Height);
    }

    TCItem box(int x, int y) throws Exception {
        command("GrafRectangle");
        // Each box is 41x31 with its corner at x,y.
        drag(x, y, x + 40, y + 30);
        return lastItem();
    }

    @Test
    public void aClickSelectsTheItemAndEnablesTheEditMenu() throws Exception {
        TCItem first = box(100, 100);
        TCItem second = box(200, 100);
        click(110, 110);
        assertEquals(1, view.SelectionCount);
        assertSame(first, view.SelectionList[0]);
        // A selected item has the local user as its owner, and the owner is cleared again when it
        // is deselected.
        assertSame(program.Core.myself, first.Owner);
        assertTrue(program.EditMenu_Cut.isEnabled());
        click(210, 110);
        assertEquals(1, view.SelectionCount);
        assertSame(second, view.SelectionList[0]);
        assertNull(first.Owner);
    }

    @Test
    public void aClickHitsALargeEllipseInsideAndAnUnfilledOneOnItsOutline() throws Exception {
        command("GrafEllipse");
        drag(20, 20, 320, 220);
        TCItem filled = lastItem();
        command("GrafEllipse");
        drag(330, 20, 630, 220);
        TCItem unfilled = lastItem();
        // Cleared directly, so this ellipse can be hit only on its outline.
        unfilled.FillColor = null;
        click(170, 120);
        assertSame(filled, view.SelectionList[0]);
        // 331 lies on the left edge of the ellipse that starts at 330.
        click(331, 120);
        assertSame(unfilled, view.SelectionList[0]);
    }

    @Test
    public void aClickStillHitsAfterAnItemWasDeleted() throws Exception {
        box(100, 100);
        TCItem second = box(200, 100);
        click(110, 110);
        key(KeyEvent.VK_DELETE, KeyEvent.CHAR_UNDEFINED);
        // A move between the delete and the click, before hit testing again.
        mouse(MouseEvent.MOUSE_MOVED, 300, 300, 0);
        click(210, 110);
        assertSame(second, view.SelectionList[view.SelectionCount - 1]);
    }

    @Test
    public void aFrameSelectsTheItemsInside() throws Exception {
        TCItem first = box(100, 100);
        TCItem second = box(200, 100);
        box(400, 300);
        // The frame spans from the press to the release, 90..260 by 90..140. It holds the first
        // two boxes and leaves out the one at 400,300; the middle point does not count.
        drag(90, 90, 200, 200, 260, 140);
        assertEquals(2, view.SelectionCount);
        assertSame(first, view.SelectionList[0]);
        assertSame(second, view.SelectionList[1]);
    }

    @Test
    public void draggingASelectedItemMovesIt() throws Exception {
        TCItem item = box(100, 100);
        click(110, 110);
        drag(110, 110, 130, 120, 150, 140);
        assertEquals(140, item.X);
        assertEquals(130, item.Y);
        // Moved by 40,30: the new spot is painted and the old one is left blank.
        assertTrue(inked(140, 130, 41, 31));
        assertFalse(inked(100, 100, 40, 30));
    }

    @Test
    public void clickingEmptySpaceClearsTheSelection() throws Exception {
        TCItem first = box(100, 100);
        TCItem second = box(200, 100);
        drag(90, 90, 260, 140);
        click(400, 400);
        assertEquals(0, view.SelectionCount);
        assertNull(first.Owner);
        assertNull(second.Owner);
        // With nothing selected, Copy is disabled.
        assertFalse(program.EditMenu_Copy.isEnabled());
    }

    void choose(MenuComponent item) throws Exception {
        // The menu item handles the event itself, as a pick by the user would.
        edt(() -> item.dispatchEvent(new ItemEvent((java.awt.ItemSelectable) item, ItemEvent.ITEM_STATE_CHANGED, item, ItemEvent.SELECTED)));
    }

    void press(Component button) throws Exception {
        // Only the press carries the button-down mask, like a real click on the button.
        for (int id : new int[] {MouseEvent.MOUSE_ENTERED, MouseEvent.MOUSE_PRESSED, MouseEvent.MOUSE_RELEASED})
            edt(() -> button.dispatchEvent(new MouseEvent(button, id, 0, id == MouseEvent.MOUSE_PRESSED ? InputEvent.BUTTON1_DOWN_MASK : 0, 5, 5, 1, false, MouseEvent.BUTTON1)));
    }

    @Test
    public void buttonsAndMenuTicksFollowTheMode() throws Exception {
        choose(program.GrafMenu_Line);
        assertEquals(TCView.CreationMode, view.getUserMode());
        assertEquals(TCView.LineItem, view.getUserType());
        assertTrue(program.GrafLineButton.getState());
        assertTrue(program.GrafMenu_Line.getState());
        press(program.GrafEllipseButton);
        assertEquals(TCView.EllipseItem, view.getUserType());
        assertTrue(program.GrafMenu_Ellipse.getState());
        assertFalse(program.GrafMenu_Line.getState());
        assertFalse(program.GrafLineButton.getState());
        drag(100, 100, 150, 150);                     // a finished shape returns to the pointer
        assertTrue(program.GrafPointerButton.getState());
        assertTrue(program.GrafMenu_Pointer.getState());
        assertFalse(program.GrafMenu_Ellipse.getState());
        press(program.GrafLineButton);
        // The bitmap button opens its dialog but leaves the line mode and its ticks as they were.
        press(program.GrafBitmapButton);              // the dialog does not change the mode
        assertTrue(program.GrafLineButton.getState());
        assertTrue(program.GrafMenu_Line.getState());
        assertFalse(program.GrafBitmapButton.getState());
        // Hides the dialog so that it does not carry over into later tests.
        edt(() -> program.GrafBitmapDialog.setVisible(false));
    }

    @Test
    public void aPageLargerThanTheWindowScrolls() throws Exception {
        java.awt.ScrollPane pane = (java.awt.ScrollPane) view.getParent();
        // The 480-high page sets the scroll range, and the window shows less than that.
        assertEquals(480, pane.getVAdjustable().getMaximum());
        assertTrue(pane.getViewportSize().height < 480);
    }

    @Test
    public void aClickPicksAGroupPushedToTheBack() throws Exception {
        box(100, 100);
        box(200, 100);
        drag(90, 90, 260, 140);
        edt(() -> command("ToolGroup"));
        TCItem group = lastItem();
        click(110, 110);
        // After the group is sent to the back, the click below must still find it at index 0 of
        // the display list.
        edt(() -> command("ToolToBack"));
        assertSame(group, program.Core.getCurrentPage().DisplayList[0]);
        // Clears the selection, so the next click has to pick the group anew.
        click(400, 400);
        click(110, 110);
        assertEquals(1, view.SelectionCount);
        assertSame(group, view.SelectionList[0]);
    }
}
