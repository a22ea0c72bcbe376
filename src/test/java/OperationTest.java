import static org.junit.Assert.*;

import java.awt.EventQueue;
import java.awt.event.ActionEvent;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;

/** Operations > Group, Ungroup, To Front, To Back, Align, Distribute, Flip through TeleCanvas's handlers. */
public class OperationTest {

    static TeleCanvas program;
    static TCCore core;
    TCPage page;

    @BeforeClass
    public static void startProgram() throws Exception {
        program = TeleCanvasFixture.start();
        core = program.Core;
        EventQueue.invokeAndWait(program::handleFileNew);
    }

    /** Each test draws on a page of its own, made by Page > New. */
    @Before
    public void newPage() throws Exception {
        EventQueue.invokeAndWait(() -> {
            program.handlePageNew("");
            program.PageNewDialog.actionPerformed(new ActionEvent(program, 1001, "Ok"));
        });
        page = core.getCurrentPage();
        assertEquals(0, page.DisplayCount);
    }

    static TCItem item(int type, int x, int y, int x2, int y2) {
        TCItem item = core.getCurrentPage().createItem(core.getMyself(), 0, type, x, y);
        item.addNode(x2, y2);
        return item;
    }

    static void select(TCItem... items) throws Exception {
        core.deselectAll();
        for (TCItem item : items)
            core.select(item);
    }

    static void run(Runnable job) throws Exception {
        EventQueue.invokeAndWait(job);
    }

    @Test
    public void groupJoinsTheSelectionAndUngroupBreaksItUp() throws Exception {
        TCItem a = item(TCItem.RectangleItem, 20, 20, 60, 50);
        TCItem b = item(TCItem.EllipseItem, 100, 80, 160, 120);
        select(a, b);
        run(program::handleToolGroup);
        TCItem group = page.DisplayList[page.DisplayCount - 1];
        assertEquals(TCItem.GroupItem, group.ItemType);
        assertSame(group, a.Group);
        assertSame(group, b.Group);
        assertEquals(20, group.X);
        assertEquals(141, group.Width);
        assertEquals(TCItem.Pointing, group.getExpectationFor(30, 30, TCItem.PointerMode)); // a click picks the group
        select(group);
        run(program::handleToolUngroup);
        assertEquals(-1, page.getIndexOf(group));
        assertNull(a.Group);
        assertNull(b.Group);
        assertEquals(2, page.DisplayCount);
    }

    @Test
    public void toFrontAndToBackRestackTheSelection() throws Exception {
        TCItem a = item(TCItem.RectangleItem, 20, 20, 60, 50);
        TCItem b = item(TCItem.RectangleItem, 30, 30, 70, 60);
        TCItem c = item(TCItem.RectangleItem, 40, 40, 80, 70);
        select(a);
        run(program::handleToolToFront);
        assertArrayEquals(new TCItem[] {b, c, a}, java.util.Arrays.copyOf(page.DisplayList, 3));
        select(c);
        run(program::handleToolToBack);
        assertArrayEquals(new TCItem[] {c, b, a}, java.util.Arrays.copyOf(page.DisplayList, 3));
    }

    @Test
    public void alignMovesTheItemsOntoTheLastSelectedAndCancelChangesNothing() throws Exception {
        TCItem a = item(TCItem.RectangleItem, 20, 20, 60, 50);
        TCItem b = item(TCItem.RectangleItem, 100, 80, 160, 120);
        select(a, b);
        run(() -> {
            program.handleToolAlign("");
            program.ToolAlignDialog.HAlignRCheck.setState(true);
            program.ToolAlignDialog.actionPerformed(new ActionEvent(program, 1001, "Cancel"));
        });
        assertEquals(20, a.X);
        run(() -> {
            program.handleToolAlign("");
            program.ToolAlignDialog.HAlignLCheck.setState(true);
            program.ToolAlignDialog.VAlignBCheck.setState(true);
            program.ToolAlignDialog.actionPerformed(new ActionEvent(program, 1001, "Ok"));
        });
        assertEquals(100, a.X);
        assertEquals(b.Y + b.Height, a.Y + a.Height);
        assertEquals(100, b.X);
        assertEquals(80, b.Y);
    }

    @Test
    public void distributeSpacesTheItemsEvenly() throws Exception {
        TCItem a = item(TCItem.RectangleItem, 20, 20, 40, 40);
        TCItem c = item(TCItem.RectangleItem, 200, 20, 240, 40);
        TCItem b = item(TCItem.RectangleItem, 60, 20, 70, 40);
        select(a, c, b);
        run(() -> {
            program.handleToolDistribute("");
            program.ToolDistributeDialog.HDistributeECheck.setState(true);
            program.ToolDistributeDialog.actionPerformed(new ActionEvent(program, 1001, "Ok"));
        });
        assertEquals(20, a.X);
        assertEquals(200, c.X);
        assertEquals(b.X - (a.X + a.Width), c.X - (b.X + b.Width));
        assertEquals(20, b.Y);
    }

    @Test
    public void flipMirrorsTheSelectedItemsInTheirBounds() throws Exception {
        TCItem line = item(TCItem.LineItem, 20, 20, 60, 50);
        select(line);
        run(program::handleToolFlipLR);
        assertArrayEquals(new int[] {60, 20}, java.util.Arrays.copyOf(line.NodeX, 2));
        assertArrayEquals(new int[] {20, 50}, java.util.Arrays.copyOf(line.NodeY, 2));
        run(program::handleToolFlipUD);
        assertArrayEquals(new int[] {50, 20}, java.util.Arrays.copyOf(line.NodeY, 2));
        assertEquals(20, line.X);
        assertEquals(20, line.Y);
    }
}
