/*
 * Starts the whole program through the fixture and checks what the user first sees: the window is
 * showing, the menu bar holds the expected menus in order plus a separate help menu, and 25 image
 * buttons sit somewhere under the TeleCanvas component.
 */
import static org.junit.Assert.*;

import java.awt.Component;
import java.awt.Container;
import java.awt.Frame;
import java.awt.MenuBar;

import org.junit.Test;

import sunda.lite.ImageCheckButton;
import sunda.lite.ImageCommandButton;

public class StartTest {

    @Test
    public void mainOpensTheWindowWithItsMenusAndToolbar() throws Exception {
        TeleCanvas program = TeleCanvasFixture.start();
        Frame frame = program.getFrame();
        assertTrue(frame.isShowing());
        MenuBar bar = frame.getMenuBar();
        String[] names = {"File", "Edit", "Page", "Graphics", "Attributes", "Operations", "Session"};
        for (int i = 0; i < names.length; i++)
            assertEquals(names[i], bar.getMenu(i).getLabel());
        assertEquals("Help", bar.getHelpMenu().getLabel());
        assertEquals(25, countButtons(program));
    }

    /**
     * Walks the tree depth-first: a command or check button is counted and not searched further,
     * and any other container is searched recursively, so buttons nested in panels or toolbars are
     * included.
     */
    static int countButtons(Container box) {
        int count = 0;
        for (Component c : box.getComponents()) {
            if (c instanceof ImageCommandButton || c instanceof ImageCheckButton)
                count++;
            else if (c instanceof Container)
                count += countButtons((Container) c);
        }
        return count;
    }
}
