/*
 * Sets pen and fill colours and the font name, size and style through TeleCanvas's command, menu
 * and choice handlers. Each test then checks the selected items, the next item created, the
 * matching menu ticks and choices, and undo and redo. One program and one drawing are shared by
 * all the tests, and each test starts with nothing selected.
 */
import static org.junit.Assert.*;

import java.awt.CheckboxMenuItem;
import java.awt.EventQueue;
import java.awt.Font;
import java.awt.event.ActionEvent;
import java.awt.event.ItemEvent;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;

/** Pen and fill colours, font name, size and style through TeleCanvas's handlers. */
public class AttributeTest {

    /**
     * Shared by every test, so picks made in one test remain in place for the tests after it.
     */
    static TeleCanvas program;
    static TCCore core;

    @BeforeClass
    public static void startProgram() throws Exception {
        program = TeleCanvasFixture.start();
        core = program.Core;
        // Gives the tests a new drawing to work on.
        EventQueue.invokeAndWait(program::handleFileNew);
    }

    @Before
    public void nothingSelected() throws Exception {
        // Walks from the end, so that a deselect which shortens the list leaves the places still
        // to visit unchanged.
        TCItem[] list = core.View.SelectionList;
        for (int i = core.View.SelectionCount - 1; i >= 0; i--)
            core.deselect(list[i]);
    }

    /** A new item of the given type on the current page, selected. */
    static TCItem selected(int type) throws Exception {
        // The item starts at 20,20, and the node added at 60,50 gives it a size.
        TCItem item = core.getCurrentPage().createItem(core.getMyself(), 0, type, 20, 20);
        item.addNode(60, 50);
        core.select(item);
        return item;
    }

    static void command(String name) throws Exception {
        // 1001 is ActionEvent.ACTION_PERFORMED; the handler runs on the event thread, as a menu or
        // button command would.
        EventQueue.invokeAndWait(() -> program.actionPerformed(new ActionEvent(program, 1001, name)));
    }

    /** Picks the menu item at the given position, as AWT reports a click on it. */
    static void pick(java.awt.Menu menu, int position) throws Exception {
        // The font menus hold checkbox items and listen to their own items, so the menu's own
        // handler gets the click.
        CheckboxMenuItem item = (CheckboxMenuItem) menu.getItem(position);
        EventQueue.invokeAndWait(() -> ((java.awt.event.ItemListener) menu).itemStateChanged(
            new ItemEvent(item, ItemEvent.ITEM_STATE_CHANGED, item, ItemEvent.SELECTED)));
    }

    @Test
    public void penColourRecoloursTheSelectionAndTheNextItemAndUndoRestoresIt() throws Exception {
        TCItem item = selected(TCItem.RectangleItem);
        command("Fill2");
        // Kept so that undo can be checked against it.
        java.awt.Color before = item.PenColor;
        command("Pen4");
        assertEquals(core.getPalette()[4], item.PenColor);
        // The pen colour chosen also becomes the default, so the next item created takes it.
        assertEquals(core.getPalette()[4], selected(TCItem.LineItem).PenColor);
        core.undo();
        assertEquals(before, item.PenColor);
    }

    @Test
    public void fillColourRecoloursTheSelectionAndTheNextItem() throws Exception {
        TCItem item = selected(TCItem.RectangleItem);
        command("Fill9");
        assertEquals(core.getPalette()[9], item.FillColor);
        assertEquals(core.getPalette()[9], selected(TCItem.EllipseItem).FillColor);
    }

    @Test
    public void fontNameFromTheMenuAndFromTheChoice() throws Exception {
        TCItem shape = selected(TCItem.RectangleItem);
        TCItem text = selected(TCItem.TextItem);
        // Adds the shape to the selection, so the font pick meets both a text and a shape.
        core.select(shape); // a shape in the selection takes no font
        String before = text.TextFont.getName();
        pick(program.StyleMenu_FontName, TCFontNameMenu.FontCourier);
        assertEquals("Courier", text.TextFont.getName());
        assertNull(shape.TextFont);
        core.undo();
        assertEquals(before, text.TextFont.getName());
        // Undo leaves the shape, which took no font, in the valid state.
        assertEquals(TCItem.valid, shape.ValidationState);
        core.redo();
        // The choice shows the font that the menu pick set.
        assertEquals(TCFontNameMenu.FontCourier, program.FontChoice.getFontNameId());
        EventQueue.invokeAndWait(() -> {
            program.FontChoice.select(TCFontNameMenu.FontTimes);
            // Called directly, since select() on a Choice raises no ItemEvent of its own.
            program.itemStateChanged(new ItemEvent(program.FontChoice, ItemEvent.ITEM_STATE_CHANGED,
                "Times", ItemEvent.SELECTED));
        });
        assertEquals("Times", text.TextFont.getName());
        assertEquals(TCFontNameMenu.FontTimes, program.StyleMenu_FontName.getFontNameId());
    }

    @Test
    public void fontSizeFromTheMenuAndFromTheChoice() throws Exception {
        TCItem text = selected(TCItem.TextItem);
        pick(program.StyleMenu_FontSize, 7); // 18
        assertEquals(18, text.TextFont.getSize());
        // The size choice shows the size that the menu set.
        assertEquals(18, program.SizeChoice.getFontSize());
        EventQueue.invokeAndWait(() -> {
            program.SizeChoice.select(13); // 36
            program.itemStateChanged(new ItemEvent(program.SizeChoice, ItemEvent.ITEM_STATE_CHANGED,
                "36", ItemEvent.SELECTED));
        });
        assertEquals(36, text.TextFont.getSize());
        assertEquals(36, program.StyleMenu_FontSize.getFontSize());
    }

    @Test
    public void fontStyleMenuGivesExactlyThePickedStyle() throws Exception {
        TCItem text = selected(TCItem.TextItem);
        // Plain clears any style left over from earlier tests, so Bold then gives exactly Bold.
        pick(program.StyleMenu_FontStyle, 1); // Plain
        pick(program.StyleMenu_FontStyle, 2); // Bold
        assertEquals(Font.BOLD, text.TextFont.getStyle());
        pick(program.StyleMenu_FontStyle, 1); // Plain
        assertEquals(Font.PLAIN, text.TextFont.getStyle());
        pick(program.StyleMenu_FontStyle, 3); // Italic
        assertEquals(Font.ITALIC, text.TextFont.getStyle());
        assertEquals("Italic", program.StyleChoice.getSelectedItem());
        // Picking Italic after Plain clears the Plain tick.
        assertFalse(((CheckboxMenuItem) program.StyleMenu_FontStyle.getItem(1)).getState());
        assertTrue(((CheckboxMenuItem) program.StyleMenu_FontStyle.getItem(3)).getState());
    }

    @Test
    public void fontStyleChoiceSetsTheMenuAndTheItem() throws Exception {
        TCItem text = selected(TCItem.TextItem);
        EventQueue.invokeAndWait(() -> {
            program.StyleChoice.select("Bold Italic");
            program.itemStateChanged(new ItemEvent(program.StyleChoice, ItemEvent.ITEM_STATE_CHANGED,
                "Bold Italic", ItemEvent.SELECTED));
        });
        // Both style bits are set, which is BOLD | ITALIC = 3.
        assertEquals(Font.BOLD | Font.ITALIC, text.TextFont.getStyle());
        // The menu ticks Bold and Italic both, as its two style items.
        assertTrue(((CheckboxMenuItem) program.StyleMenu_FontStyle.getItem(2)).getState());
        assertTrue(((CheckboxMenuItem) program.StyleMenu_FontStyle.getItem(3)).getState());
    }

    @Test
    public void asIsLeavesTheTextUnchanged() throws Exception {
        TCItem text = selected(TCItem.TextItem);
        pick(program.StyleMenu_FontStyle, 1); // Plain
        pick(program.StyleMenu_FontStyle, 2); // Bold
        pick(program.StyleMenu_FontStyle, 0); // As Is
        // The Bold set before is kept; As Is changes nothing.
        assertEquals(Font.BOLD, text.TextFont.getStyle());
        assertEquals("As Is", program.StyleChoice.getSelectedItem());
        assertTrue(((CheckboxMenuItem) program.StyleMenu_FontStyle.getItem(0)).getState());
        // Only As Is stays ticked.
        assertFalse(((CheckboxMenuItem) program.StyleMenu_FontStyle.getItem(2)).getState());
    }

    @Test
    public void theNextTextItemTakesThePickedFont() throws Exception {
        pick(program.StyleMenu_FontName, TCFontNameMenu.FontCourier);
        pick(program.StyleMenu_FontSize, 7); // 18
        pick(program.StyleMenu_FontStyle, 1); // Plain
        pick(program.StyleMenu_FontStyle, 3); // Italic
        // Font equality compares name, style and size together, so all three picks must reach the
        // new item.
        assertEquals(new Font("Courier", Font.ITALIC, 18), selected(TCItem.TextItem).TextFont);
    }

    @Test
    public void fileNewShowsTheAttributesNewItemsGet() throws Exception {
        command("Pen11");
        pick(program.StyleMenu_FontSize, 7); // 18
        pick(program.StyleMenu_FontStyle, 3); // Italic
        // With nothing left to save, File > New goes ahead without asking first.
        core.Drawing.clearDirty();
        EventQueue.invokeAndWait(program::handleFileNew);
        // Whatever the pen palette shows after File > New is what the next line gets.
        assertEquals(core.getPalette()[program.PenPalette.getColorId()], selected(TCItem.LineItem).PenColor);
        Font font = selected(TCItem.TextItem).TextFont;
        assertEquals(font.getName(), program.FontChoice.getSelectedItem());
        assertEquals(font.getSize(), program.SizeChoice.getFontSize());
        assertEquals("Bold", program.StyleChoice.getSelectedItem());
        // File > New brings back Helvetica bold 12, even though size 18 and Italic were picked
        // before.
        assertEquals(new Font("Helvetica", Font.BOLD, 12), font);
    }

    @Test
    public void coloursOfAGroupReachItsShapesAndUndoGivesEachItsOwnBack() throws Exception {
        command("Pen4");
        TCItem a = selected(TCItem.RectangleItem);
        // Deselecting a means Pen2 sets only the default for b, and a keeps pen 4.
        core.deselect(a);
        command("Pen2");
        TCItem b = selected(TCItem.EllipseItem);
        core.select(a);
        // Groups a and b; the new group is then selected in their place.
        EventQueue.invokeAndWait(program::handleToolGroup);
        core.select(a.Group);
        command("Pen11");
        command("Fill9");
        assertEquals(core.getPalette()[11], a.PenColor);
        assertEquals(core.getPalette()[9], b.FillColor);
        // Two undos take back Fill9 and Pen11, and each shape gets back its own earlier pen
        // colour.
        core.undo();
        core.undo();
        assertEquals(core.getPalette()[4], a.PenColor);
        assertEquals(core.getPalette()[2], b.PenColor);
    }
}
