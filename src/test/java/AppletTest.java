/*
 * Runs TeleCanvas as an applet in a plain Frame. A stub supplies the page parameters, and init
 * runs on the AWT event thread. The test checks that given values reach the session and the user,
 * trimmed, and that values left out keep their defaults.
 */
import static org.junit.Assert.*;

import java.applet.AppletContext;
import java.applet.AppletStub;
import java.awt.EventQueue;
import java.awt.Frame;
import java.net.URL;
import java.util.HashMap;
import java.util.Map;

import org.junit.Test;

import rus.net.IPAddress;

public class AppletTest {

    @Test
    public void initTakesTheGivenParametersAndKeepsDefaultsForTheOthers() throws Exception {
        Map<String, String> params = new HashMap<>();
        params.put("Session", "Board");
        params.put("Address", "239.255.0.1");
        params.put("Port", "5004");
        params.put("User", "Ann");
        // The spaces around the address are trimmed away.
        params.put("EMail", " ann@mail.example ");
        // A value of only blanks becomes an empty site.
        params.put("Site", "  ");
        TeleCanvas program = new TeleCanvas();
        program.setStub(new AppletStub() {
            public boolean isActive() { return true; }
            public URL getDocumentBase() { return null; }
            public URL getCodeBase() { return null; }
            public String getParameter(String name) { return params.get(name); }
            public AppletContext getAppletContext() { return null; }
            public void appletResize(int width, int height) { }
        });
        Frame host = new Frame();
        host.add(program);
        // Creates the frame's native resources without showing it, so init works in a frame that
        // can be displayed.
        host.addNotify();
        // invokeAndWait runs init on the event thread and returns only after it has finished.
        EventQueue.invokeAndWait(program::init);

        // getFrame finds the host by walking up the applet's parents.
        assertSame(host, program.getFrame());
        assertEquals("File", host.getMenuBar().getMenu(0).getLabel());
        TCSession session = program.Core.getSession();
        assertEquals("Board", session.Title);
        assertEquals("239.255.0.1", IPAddress.toString(session.Address));
        assertEquals(5004, session.Port);
        // No TTL parameter is given, so the default of 1 stays.
        assertEquals(1, session.TTL);
        TCUser me = program.Core.getMyself();
        assertEquals("Ann", me.Name);
        assertEquals("ann@mail.example", me.EMail);
        assertEquals("", me.Site);
        assertEquals("", me.Phone);
        assertNull(program.Core.getFileName());
    }
}
