/*
 * Draws a sunken swatch for the selected color beside a two-row grid of smaller palette swatches
 * and reports mouse presses as action events. Pressing a palette swatch selects that index,
 * repaints and sends Prefix followed by the index. Pressing the large swatch sends Prefix followed
 * by the current index, which is -1 while nothing is selected. ColorIndex is the only state that
 * changes and is shared by painting, the getters and the setters.
 */
import java.awt.AWTEvent;
import java.awt.Canvas;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.SystemColor;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseEvent;

//-----------------------------------------------------------------------------
// class TCPalette: a button displaying a color palette
//-----------------------------------------------------------------------------
public class TCPalette extends Canvas {
	/**
	 * With no listener, mouse presses are ignored entirely, including selection.
	 */
	ActionListener Listener;
	String         Prefix;
	Color []       Palette;
	boolean        withNone;

	int            ColorIndex;
	int            Cols;
	int            Width,Height;
//-------------------------------------------------------------------------
	public TCPalette(ActionListener l,String prefix,Color [] palette,boolean wNone) {
		Listener   = l;
		Prefix     = prefix;
		Palette    = palette;
		withNone   = wNone;
		ColorIndex = -1;
		// Uses half the colors per row, rounded up, giving two rows; e.g. 16 colors give 8 columns
		// and a width of 22+96+2 = 120, while 7 colors give 4 columns with 3 in the second row.
		Cols       = (palette.length+1)>>1;
		Width      = 22+Cols*12+2;
		// Two rows of 10-pixel swatches at a 12-pixel pitch end at y 21, matching the 22-pixel
		// current swatch.
		Height     = 22;
		// Lets processMouseEvent receive presses without a registered MouseListener.
		enableEvents(AWTEvent.MOUSE_EVENT_MASK);
	}
//-------------------------------------------------------------------------
	public Color getColor() {
		// An index of -1 means no color is chosen and yields null.
		if(ColorIndex == -1)
			return null;
		else
			return Palette[ColorIndex];
	}
//-------------------------------------------------------------------------
	public int getColorId() {
		return ColorIndex;
	}
//-------------------------------------------------------------------------
	public Dimension getMinimumSize() {
		return new Dimension(Width,Height);
	}
//-------------------------------------------------------------------------
	public Dimension getPreferredSize() {
		return new Dimension(Width,Height);
	}
//-------------------------------------------------------------------------
	public void paint(Graphics g) {
		int x,y;
		if(isEnabled()) { // draw enabled:
			// current color:
			g.setColor(Color.darkGray);
			// Dark top and left edges with white bottom and right edges give a sunken look, and
			// the inside shows the control background while nothing is selected.
			g.drawLine(0,0,21,0);
			g.drawLine(0,0,0,21);
			g.setColor(Color.white);
			g.drawLine(21,0,21,21);
			g.drawLine(0,21,21,21);
			g.setColor((ColorIndex<0)? SystemColor.control : Palette[ColorIndex]);
			g.fillRect(1,1,20,20);
			// palette:
			for(int i=0 ; i<Palette.length ; i++) {
				// Swatch i sits in column i%Cols and row i/Cols, 24 pixels from the left;
				// processMouseEvent uses the same formula for hit testing.
				x = 24+(i%Cols)*12;
				y = i/Cols*12;
				g.setColor(Color.darkGray);
				g.drawLine(x,y,x+9,y);
				g.drawLine(x,y,x,y+9);
				g.setColor(Color.white);
				g.drawLine(x+9,y,x+9,y+9);
				g.drawLine(x,y+9,x+9,y+9);
				g.setColor(Palette[i]);
				g.fillRect(x+1,y+1,8,8);
			}
		} else { // draw disabled:
			// current color:
			g.setColor(Color.white);
			// Disabled drawing uses flat white outlines instead of the bevel.
			g.drawRect(0,0,21,21);
			g.setColor((ColorIndex<0)? SystemColor.control : Palette[ColorIndex]);
			g.fillRect(1,1,20,20);
			// palette:
			for(int i=0 ; i<Palette.length ; i++) {
				x = 24+(i%Cols)*12;
				y = i/Cols*12;
				g.setColor(Color.white);
				g.drawRect(x,y,9,9);
				g.setColor(Palette[i]);
				g.fillRect(x+1,y+1,8,8);
			}
		}
	}
//-------------------------------------------------------------------------
	protected void processMouseEvent(MouseEvent evt) {
		if(Listener==null)
			return;
		if(evt.getID() == MouseEvent.MOUSE_PRESSED) {
			int x = evt.getX();
			int y = evt.getY();
			// check current color:
			if(x>=0 && x<=21 && y>=0 && y<=21) {
				Listener.actionPerformed(new ActionEvent(this,
					ActionEvent.ACTION_PERFORMED,Prefix+ColorIndex));
				return;
			}
			// check palette:
			for(int i=0 ; i<Palette.length ; i++) {
				int xp = 24+(i%Cols)*12;
				int yp = (i/Cols)*12;
				// Each swatch is hit over 10 pixels, and the 2-pixel gaps between swatches match
				// nothing.
				if(x>=xp && x<=xp+9 && y>=yp && y<=yp+9) {
					ColorIndex = i;
					repaint();
					Listener.actionPerformed(new ActionEvent(this,
						ActionEvent.ACTION_PERFORMED,Prefix+i));
					return;
				}
			}
		}
	}
//-------------------------------------------------------------------------
	public void setColor(Color col) {
		// get index of color:
		int rgb = col.getRGB();
		// Colors are matched by their packed ARGB value, so alpha must match too; if nothing
		// matches, the selection stays as it was, and no listener is notified either way. col must
		// not be null.
		for(int i=0 ; i<Palette.length ; i++) {
			if(Palette[i].getRGB() == rgb) {
				ColorIndex = i;
				repaint();
				return;
			}
		}
	}
//-------------------------------------------------------------------------
	public void setColorId(int idx) {
		// Accepts -1 for no selection, and paint and getColor use any other value as an index into
		// Palette; the listener is not notified.
		ColorIndex = idx;
		repaint();
	}
//-------------------------------------------------------------------------

}
/*****************************************************************************/
