package sunda;

import java.applet.Applet;
import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Container;
import java.awt.Font;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.Label;
import java.awt.LayoutManager;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

/**
 * An applet that can also run as an application in a frame of its own. As an application,
 * start() runs init() once and then shows the frame; a status line below the applet shows what
 * showStatus() is given, and the frame's close box calls destroy().
 */
public class Janus extends Applet {

    boolean Application;
    boolean Initialized;
    Frame ProgramFrame;
    Label StatusLine;
    int FrameX, FrameY, FrameW, FrameH;

    public Janus() {
        Application = false;
    }

    public Janus(String title, String[] argv, int x, int y, boolean isApplication) {
        this(title, argv, x, y, 0, 0, isApplication);
    }

    /**
     * A width or height of 0 lets the frame take its preferred size.
     */
    public Janus(String title, String[] argv, int x, int y, int w, int h, boolean isApplication) {
        Application = isApplication;
        if (!Application)
            return;
        FrameX = x;
        FrameY = y;
        FrameW = w;
        FrameH = h;
        ProgramFrame = new Frame(title);
        ProgramFrame.setFont(new Font("Dialog", Font.PLAIN, 12));
        ProgramFrame.setLayout(new BorderLayout());
        StatusLine = new Label(" ");
        ProgramFrame.add(StatusLine, BorderLayout.SOUTH);
        ProgramFrame.addWindowListener(new WindowAdapter() {
            public void windowClosing(WindowEvent e) {
                try {
                    destroy();
                } catch (JanusException keepOpen) {
                }
            }
        });
    }

    public boolean isApplet() {
        return !Application;
    }

    public boolean isApplication() {
        return Application;
    }

    public void start() {
        if (!Application)
            return;
        if (!Initialized) {
            Initialized = true;
            init();
            // added only now: were it laid out inside the still empty frame during init(), its
            // scroll panes would keep a size of 0
            ProgramFrame.add(this, BorderLayout.CENTER);
        }
        if (FrameW > 0 && FrameH > 0)
            ProgramFrame.setBounds(FrameX, FrameY, FrameW, FrameH);
        else {
            ProgramFrame.pack();
            ProgramFrame.setLocation(FrameX, FrameY);
        }
        ProgramFrame.setVisible(true);
    }

    /**
     * The application's own frame, or the frame that holds the applet (a hidden one when the
     * applet has none yet).
     */
    public Frame getFrame() {
        if (ProgramFrame != null)
            return ProgramFrame;
        for (Container parent = getParent(); parent != null; parent = parent.getParent())
            if (parent instanceof Frame)
                return (Frame) parent;
        ProgramFrame = new Frame();
        ProgramFrame.setFont(new Font("Dialog", Font.PLAIN, 12));
        return ProgramFrame;
    }

    public void showStatus(String message) {
        if (Application)
            StatusLine.setText(message == null ? "" : message);
        else
            super.showStatus(message);
    }

    public final void addGridItem(Component item,
                                  int gridx, int gridy,
                                  int gridwidth, int gridheight, int fill,
                                  int ipadx, int ipady,
                                  int top, int left, int bottom, int right,
                                  int anchor, int weightx, int weighty) {
        addGridItem(this, item, gridx, gridy, gridwidth, gridheight, fill, ipadx, ipady,
                    top, left, bottom, right, anchor, weightx, weighty);
    }

    /**
     * Adds the item to the box with its constraints; the box must use a GridBagLayout. Weights
     * are clamped to 0..99 and scaled by 100, as in the program's dialogs.
     */
    public final void addGridItem(Container box, Component item,
                                  int gridx, int gridy,
                                  int gridwidth, int gridheight, int fill,
                                  int ipadx, int ipady,
                                  int top, int left, int bottom, int right,
                                  int anchor, int weightx, int weighty) {
        LayoutManager layoutMgr = box.getLayout();
        if (!(layoutMgr instanceof GridBagLayout))
            throw new IllegalArgumentException("\"Box\" doesn't use a \"GridBagLayout\"");
        GridBagConstraints params = new GridBagConstraints();
        params.gridx = gridx;
        params.gridy = gridy;
        params.gridwidth = gridwidth;
        params.gridheight = gridheight;
        params.fill = fill;
        params.ipadx = ipadx;
        params.ipady = ipady;
        params.insets = new Insets(top, left, bottom, right);
        params.anchor = anchor;
        params.weightx = Math.max(0, Math.min(99, weightx)) * 100.0;
        params.weighty = Math.max(0, Math.min(99, weighty)) * 100.0;
        box.add(item);
        ((GridBagLayout) layoutMgr).setConstraints(item, params);
    }

}
