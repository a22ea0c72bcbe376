/*
 * Drives the File menu handlers (New, Open, Save, Save As, Close, Revert and Exit), printing, and
 * the saving and restoring of configuration. Calls go through TeleCanvas's handle methods and
 * TCCore, each run on the event dispatch thread by onEdt. One program is shared by all tests, and
 * its files go to a temp directory. File choices are preset FileDialogs whose show does nothing.
 * Yes/no/cancel prompts are answered by sending the dialog an action event from one of its
 * buttons. A drawing is compared before saving and after opening through its describe text.
 */
import static org.junit.Assert.*;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.EventQueue;
import java.awt.FileDialog;
import java.awt.Graphics;
import java.awt.PrintJob;
import java.awt.event.ActionEvent;
import java.awt.image.BufferedImage;
import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;

import javax.imageio.ImageIO;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;

import rus.net.IPAddress;
import sunda.lite.TextPushButton;

/** File menu, print, configuration: through TeleCanvas's handlers and TCCore. */
public class FileTest {

    static TeleCanvas program;
    static TCCore core;
    /**
     * Temp directory that holds every file the tests save, open or corrupt.
     */
    static File dir;

    @BeforeClass
    public static void start() throws Exception {
        program = TeleCanvasFixture.start();
        core = program.Core;
        dir = Files.createTempDirectory("filetest").toFile();
    }

    @Before
    public void freshDrawing() throws Exception {
        // Closing through the core first, then New, gives each test a fresh drawing with one page.
        // printGivesOneSheetPerPage relies on this when it adds two pages and expects three
        // sheets.
        onEdt(() -> { core.closeDrawing(); program.handleFileNew(); });
    }

    // ---------------------------------------------------------------- jobs

    @Test
    public void saveAsThenOpenShowsTheSamePagesAndItems() throws Exception {
        File file = new File(dir, "every.tc");
        onEdt(() -> {
            // Page one receives one item of each kind. A second page then gets three shapes. Its
            // first display entry is reordered with popItems, and its first two entries are
            // grouped, so stacking order and groups also go through the file.
            drawEveryKind();
            core.createPage("Second", 400, 300, true, 0, Color.yellow, null);
            core.createItem(TCDrawing.LineItem, 1, 1);
            core.addNode(last(), 9, 9);
            core.createItem(TCDrawing.RectangleItem, 10, 10);
            core.addNode(last(), 50, 40);
            core.createItem(TCDrawing.EllipseItem, 60, 60);
            core.addNode(last(), 90, 80);
            TCPage page = core.getCurrentPage();
            core.popItems(page, core.myself, 0, new TCItem[] {page.DisplayList[0]}, 1);
            core.groupItems(page, core.myself, 0, new TCItem[] {page.DisplayList[0], page.DisplayList[1]}, 2);
        });
        // The text is taken before saving so it can be compared with the reopened drawing.
        String before = describe(core.getDrawing());
        onEdt(() -> { program.FileSaveDialog = chosen(file); program.handleFileSaveAs("FileSaveAs"); });
        assertFalse(core.hasDirtyDrawing());
        onEdt(() -> { program.FileLoadDialog = chosen(file); program.handleFileOpen(); });
        assertFalse(program.OkDialog.isVisible());
        assertEquals(before, describe(core.getDrawing()));
        // Opening a file clears the changed state, even though loading created every item.
        assertFalse("an opened file starts clean", core.hasDirtyDrawing());
        TCDrawing drawing = core.getDrawing();
        TCItem bitmap = find(drawing.DisplayList[0], TCDrawing.BitmapItem);
        // The reopened bitmap must have its image built again, not just its record.
        assertNotNull("bitmap image built", bitmap.Bitmap.Bitmap);
        TCItem group = find(drawing.DisplayList[1], TCDrawing.GroupItem);
        // Every member must point back to the group that lists it.
        for (int i = 0; i < group.ItemCount; i++)
            assertSame(group, group.ItemList[i].Group);
    }

    @Test
    public void aGroupPushedToBackOpensAgainAsSaved() throws Exception {
        File file = new File(dir, "back.tc");
        onEdt(() -> {
            core.createItem(TCDrawing.RectangleItem, 5, 5);
            core.addNode(last(), 30, 40);
            core.createItem(TCDrawing.EllipseItem, 50, 50);
            core.addNode(last(), 90, 80);
            TCPage page = core.getCurrentPage();
            core.groupItems(page, core.myself, 0, new TCItem[] {page.DisplayList[0], page.DisplayList[1]}, 2);
            // After grouping, the group is the last display entry. Pushing it puts it at index 0,
            // in front of its own members, which is what the reopened page is checked for.
            core.pushItems(page, core.myself, 0, new TCItem[] {last()}, 1);
        });
        String before = describe(core.getDrawing());
        onEdt(() -> { program.FileSaveDialog = chosen(file); program.handleFileSaveAs("FileSaveAs"); });
        onEdt(() -> { program.FileLoadDialog = chosen(file); program.handleFileOpen(); });
        assertFalse(program.OkDialog.isVisible());
        assertEquals(before, describe(core.getDrawing()));
        TCItem group = core.getCurrentPage().DisplayList[0];
        assertSame(group, group.ItemList[1].Group);
    }

    @Test
    public void saveAfterAnEditWritesTheChange() throws Exception {
        File file = new File(dir, "edit.tc");
        // Save As first gives the drawing a file name, so the later plain Save writes to it
        // without a dialog.
        onEdt(() -> { program.FileSaveDialog = chosen(file); program.handleFileSaveAs("FileSaveAs"); });
        onEdt(() -> { core.createItem(TCDrawing.LineItem, 5, 5); core.addNode(last(), 30, 40); });
        assertTrue("an edit marks the drawing", core.hasDirtyDrawing());
        onEdt(() -> program.handleFileSave("FileSave"));
        assertFalse(core.hasDirtyDrawing());
        onEdt(() -> { program.FileLoadDialog = chosen(file); program.handleFileOpen(); });
        assertEquals(1, core.getCurrentPage().DisplayCount);
        // Two nodes: the point from createItem plus the one from addNode.
        assertEquals(2, core.getCurrentPage().DisplayList[0].NodeCount);
    }

    @Test
    public void changedDrawingAsksBeforeNewOpenAndCloseAndEachAnswerDoesWhatItSays() throws Exception {
        File file = new File(dir, "asked.tc");
        onEdt(() -> { program.FileSaveDialog = chosen(file); program.handleFileSaveAs("FileSaveAs"); });
        edit();
        // With unsaved changes, Close shows the yes/no/cancel prompt instead of closing.
        onEdt(() -> program.handleFileClose("FileClose"));
        assertTrue(program.YNCDialog.isVisible());
        answer(program.YNCDialog.CancelButton);
        assertTrue("Cancel keeps the drawing", core.hasDirtyDrawing());

        onEdt(() -> program.handleFileNew());
        answer(program.YNCDialog.NoButton);
        assertEquals("No discards and makes the new drawing", 0, core.getCurrentPage().DisplayCount);

        // The saved file is still empty, because the save happened before edit. Yes then saves the
        // new rectangle first, so the reopened file has one item.
        onEdt(() -> { program.FileLoadDialog = chosen(file); program.handleFileOpen(); });
        edit();
        onEdt(() -> program.handleFileOpen());
        answer(program.YNCDialog.YesButton);
        assertEquals("Yes saves, then opens", 1, core.getCurrentPage().DisplayCount);

        edit();
        onEdt(() -> program.handleFileClose("FileClose"));
        answer(program.YNCDialog.NoButton);
        // No on Close discards the drawing entirely: no drawing, and no page in either the view or
        // the core.
        assertFalse(core.hasDrawing());
        assertNull("Close leaves no page shown", program.View.Page);
        assertNull(core.getCurrentPage());
    }

    @Test
    public void closeLetsGoOfThePagesAndTheFileName() throws Exception {
        File file = new File(dir, "closed.tc");
        onEdt(() -> { program.FileSaveDialog = chosen(file); program.handleFileSaveAs("FileSaveAs"); });
        onEdt(() -> program.handleFileClose("FileClose"));
        // Close also forgets the file name, so a later Save would not reuse it.
        assertEquals(0, core.myself.PageCount);
        assertEquals("", core.getFileName());
    }

    @Test
    public void closeInASessionTakesEveryPageOfItsCreator() throws Exception {
        onEdt(() -> {
            // A session is created with the local user as its creator. The three pages added
            // afterwards are then that user's pages, which Close must take with it.
            core.createSession(new TCSession("close", IPAddress.inet_addr("239.255.0.19"), 5019, 1, core.getMyself()));
            for (String title : new String[] {"One", "Two", "Three"})
                core.createPage(title, 100, 100, true, 0, Color.white, null);
            program.handleFileClose("FileClose");
        });
        try {
            answer(program.YNCDialog.NoButton);
            assertEquals(0, core.getDrawing().DisplayCount);
        } finally {
            // Leaving in finally keeps later tests out of the session even if an assertion fails.
            onEdt(() -> core.leaveSession());
        }
    }

    @Test
    public void revertReloadsTheSavedFile() throws Exception {
        File file = new File(dir, "revert.tc");
        onEdt(() -> { program.FileSaveDialog = chosen(file); program.handleFileSaveAs("FileSaveAs"); });
        edit();
        // Revert asks before reloading. No keeps the unsaved rectangle, and Yes reloads the empty
        // saved file.
        onEdt(() -> program.handleFileRevert());
        answer(program.YNCDialog.NoButton);
        assertEquals("No keeps the changes", 1, core.getCurrentPage().DisplayCount);
        onEdt(() -> program.handleFileRevert());
        answer(program.YNCDialog.YesButton);
        assertEquals("Yes withdraws them", 0, core.getCurrentPage().DisplayCount);
        assertFalse(core.hasDirtyDrawing());
    }

    @Test
    public void printGivesOneSheetPerPage() throws Exception {
        onEdt(() -> {
            core.createPage("Two", 640, 480, true, 0, Color.white, null);
            core.createPage("Three", 640, 480, true, 0, Color.white, null);
        });
        SheetJob job = new SheetJob();
        onEdt(() -> core.printDrawing(job, new Properties()));
        // Three pages give three sheets, because each call to getGraphics records one sheet.
        assertEquals(3, job.sheets.size());
        SheetJob one = new SheetJob();
        onEdt(() -> core.printPage(one, new Properties()));
        assertEquals(1, one.sheets.size());
        assertEquals("the page's lower part is printed", Color.white.getRGB(), one.sheets.get(0).getRGB(320, 156 + 470));
    }

    @Test
    public void configurationRoundTrip() throws Exception {
        File file = new File(dir, "config.tc");
        onEdt(() -> { program.FileSaveDialog = chosen(file); program.handleFileSaveAs("FileSaveAs"); });
        // Moving the frame gives the saved configuration known coordinates to check after
        // restoring.
        program.getFrame().setLocation(30, 40);
        // The configuration file is written beside TeleCanvas.class, but restoreConfiguration is
        // given only its name.
        File cfg = new File(TeleCanvas.class.getResource("TeleCanvas.class").toURI().resolve("FileTest.cfg"));
        program.preserveConfiguration(cfg.getPath());
        // Clearing the static fields means the assertions can only pass if restoreConfiguration
        // sets them again.
        TeleCanvas.FileName = "";
        TeleCanvas.FileDirectory = "";
        TeleCanvas.restoreConfiguration("FileTest.cfg");
        // Deleting before the asserts means a failed assertion leaves no file behind.
        cfg.delete();
        assertEquals("config.tc", TeleCanvas.FileName);
        assertEquals(dir.getPath() + File.separator, TeleCanvas.FileDirectory);
        assertEquals(30, TeleCanvas.FrameX);
        assertEquals(40, TeleCanvas.FrameY);
    }

    @Test
    public void exitAsksForChangesThenWritesTheConfigurationAndExits() throws Exception {
        File cfg = new File("TeleCanvas.cfg");
        // Any TeleCanvas.cfg already in the working directory is kept so it can be put back
        // afterwards.
        byte[] kept = cfg.exists() ? Files.readAllBytes(cfg.toPath()) : null;
        int[] status = {-1};
        // The security manager allows everything except exit. It records the exit code and throws,
        // so the JVM survives. A status of -1 means exit has not been called yet.
        System.setSecurityManager(new SecurityManager() {
            public void checkPermission(java.security.Permission p) { }
            public void checkExit(int code) { status[0] = code; throw new SecurityException(); }
        });
        try {
            edit();
            onEdt(() -> program.handleFileExit());
            assertTrue(program.YNCDialog.isVisible());
            assertEquals(-1, status[0]);
            // The blocked exit throws inside the handler, and onEdt rethrows that exception here,
            // so it is expected and ignored.
            try { answer(program.YNCDialog.NoButton); } catch (Exception expected) { }
            assertEquals(0, status[0]);
            assertTrue(cfg.exists());
        } finally {
            System.setSecurityManager(null);
            // The old configuration is restored, or, if there was none, the file written by Exit
            // is removed.
            if (kept != null) Files.write(cfg.toPath(), kept); else cfg.delete();
        }
    }

    // ---------------------------------------------------------------- error paths

    @Test
    public void openReportsMissingFileAndKeepsTheDrawing() throws Exception {
        edit();
        // With the dirty flag cleared, Open does not prompt and goes straight to the missing file.
        onEdt(() -> core.getDrawing().clearDirty());
        onEdt(() -> { program.FileLoadDialog = chosen(new File(dir, "missing.tc")); program.handleFileOpen(); });
        assertTrue(program.OkDialog.isVisible());
        program.OkDialog.setVisible(false);
        // A failed open keeps the current drawing and its one rectangle.
        assertEquals(1, core.getCurrentPage().DisplayCount);
    }

    @Test
    public void openRejectsAFileThatIsNotADrawingOrCannotBeRead() throws Exception {
        File bad = new File(dir, "bad.tc");
        Files.write(bad.toPath(), "not a drawing".getBytes());
        assertFalse("a new drawing starts unmodified", core.hasDirtyDrawing());
        // Two inputs that cannot be opened: a text file with no drawing in it, and a directory.
        // After either one, no drawing remains open.
        for (File f : new File[] {bad, Files.createTempDirectory(dir.toPath(), "d").toFile()}) {
            // The dialog is hidden before each attempt, so its visibility afterwards comes from
            // that attempt alone.
            program.OkDialog.setVisible(false);
            onEdt(() -> { program.FileLoadDialog = chosen(f); program.handleFileOpen(); });
            assertTrue(f.getName(), program.OkDialog.isVisible());
            assertFalse(core.hasDrawing());
        }
        program.OkDialog.setVisible(false);
    }

    // ---------------------------------------------------------------- helpers

    interface Step { void run() throws Exception; }

    /**
     * A Runnable cannot throw checked exceptions, so the step's failure is held in an array. The
     * fixture settles, and then the failure is rethrown on the test thread.
     */
    static void onEdt(Step step) throws Exception {
        Exception[] failure = {null};
        EventQueue.invokeAndWait(() -> {
            try { step.run(); } catch (Exception e) { failure[0] = e; }
        });
        TeleCanvasFixture.settle();
        if (failure[0] != null) throw failure[0];
    }

    static void answer(TextPushButton button) throws Exception {
        // The action command is empty, so the button that answers is named only by the event's
        // source.
        onEdt(() -> program.YNCDialog.actionPerformed(new ActionEvent(button, ActionEvent.ACTION_PERFORMED, "")));
    }

    static void edit() throws Exception {
        // Adds one rectangle, which marks the drawing as changed.
        onEdt(() -> { core.createItem(TCDrawing.RectangleItem, 5, 5); core.addNode(last(), 30, 40); });
    }

    static FileDialog chosen(File file) {
        // An empty show keeps the dialog from opening. The directory gets a trailing separator so
        // that directory plus file name rebuilds the path.
        FileDialog d = new FileDialog(program.getFrame()) {
            public void show() { }
        };
        d.setDirectory(file.getParent() + File.separator);
        d.setFile(file.getName());
        return d;
    }

    static TCItem last() {
        // The newest item is the last display entry. On an empty page the index becomes -1 and the
        // lookup throws.
        TCPage page = core.getCurrentPage();
        return page.DisplayList[page.DisplayCount - 1];
    }

    /**
     * Returns the first display entry of the given type. If there is none, it fails with an
     * AssertionError that names the type.
     */
    static TCItem find(TCPage page, int type) {
        for (int i = 0; i < page.DisplayCount; i++)
            if (page.DisplayList[i].ItemType == type) return page.DisplayList[i];
        throw new AssertionError("no item of type " + type);
    }

    static void drawEveryKind() throws Exception {
        core.createItem(TCDrawing.FreeHandItem, 10, 10);
        core.addNode(last(), 20, 30);
        core.addNode(last(), 40, 35);
        core.createItem(TCDrawing.LineItem, 50, 50);
        core.addNode(last(), 90, 70);
        core.createItem(TCDrawing.PolyLineItem, 100, 10);
        core.addNode(last(), 120, 40);
        core.addNode(last(), 150, 20);
        core.createItem(TCDrawing.RectangleItem, 10, 100);
        core.addNode(last(), 60, 150);
        core.createItem(TCDrawing.PolygonItem, 100, 100);
        core.addNode(last(), 140, 100);
        core.addNode(last(), 120, 140);
        core.createItem(TCDrawing.EllipseItem, 200, 100);
        core.addNode(last(), 260, 140);
        core.createItem(TCDrawing.TextItem, 200, 10);
        core.setText(last(), "Hello");
        File gif = new File(dir, "dot.gif");
        // A 6x4 image with one red pixel, written as a GIF for the drawing to load.
        BufferedImage image = new BufferedImage(6, 4, BufferedImage.TYPE_INT_RGB);
        image.setRGB(1, 1, 0xff0000);
        ImageIO.write(image, "gif", gif);
        core.loadBitmap(gif, gif.getPath());
        TCDrawing drawing = core.getDrawing();
        TCBitmap bitmap = drawing.BitmapList[drawing.BitmapCount - 1];
        // Polls every 10 ms, up to 500 times (about 5 seconds), for the bitmap to become valid
        // before an item is made from it.
        for (int i = 0; i < 500 && bitmap.ValidationState != TCBitmap.valid; i++) Thread.sleep(10);
        core.createBitmapItem(drawing.BitmapCount - 1);
    }

    /** Pages and items as text, to compare a drawing before saving and after opening. */
    static String describe(TCDrawing drawing) {
        // Text compares the drawing by value, since the reopened drawing is made of new objects.
        // Group members are written as their display indexes, so the grouping is compared without
        // object identity.
        StringBuilder s = new StringBuilder();
        for (int p = 0; p < drawing.DisplayCount; p++) {
            TCPage page = drawing.DisplayList[p];
            s.append(page.Title).append(' ').append(page.Width).append('x').append(page.Height)
             .append(' ').append(page.BackgroundColor.getRGB()).append('\n');
            for (int i = 0; i < page.DisplayCount; i++) {
                TCItem it = page.DisplayList[i];
                s.append(' ').append(it.ItemType).append(' ').append(it.X).append(',').append(it.Y)
                 .append(' ').append(it.Width).append('x').append(it.Height).append(" nodes");
                if (it.NodeX != null)
                    for (int n = 0; n < it.NodeCount; n++) s.append(' ').append(it.NodeX[n]).append(',').append(it.NodeY[n]);
                if (it.ItemType == TCDrawing.TextItem) s.append(' ').append(it.Text);
                if (it.ItemType == TCDrawing.BitmapItem) s.append(" bitmap ").append(it.Bitmap.Size);
                if (it.ItemType == TCDrawing.GroupItem)
                    for (int g = 0; g < it.ItemCount; g++) s.append(" member ").append(page.getIndexOf(it.ItemList[g]));
                s.append('\n');
            }
        }
        return s.toString();
    }

    /** A print job that draws each sheet into an image. */
    static class SheetJob extends PrintJob {
        /**
         * Each call to getGraphics adds a 612x792 image. getPageDimension and the 72 dpi
         * resolution describe the same sheet.
         */
        final List<BufferedImage> sheets = new ArrayList<>();
        public Graphics getGraphics() {
            BufferedImage sheet = new BufferedImage(612, 792, BufferedImage.TYPE_INT_RGB);
            sheets.add(sheet);
            return sheet.createGraphics();
        }
        public Dimension getPageDimension() { return new Dimension(612, 792); }
        public int getPageResolution() { return 72; }
        public boolean lastPageFirst() { return false; }
        public void end() { }
    }
}
