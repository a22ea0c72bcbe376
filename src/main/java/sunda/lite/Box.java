/*
 * A Panel, with no layout manager at first, that paints a bevelled frame over its whole area
 * through BevelRect.draw, passing its background colour as the fill. Frame thickness plus the
 * padding set by setInsets is reported as the insets. The constructor sets two flags,
 * Calibration_required and Arrangement_required, and changes to size, thickness or padding set the
 * arrangement flag again. doLayout, paint and the size queries settle the flags through
 * doCalibration and doArrangement, which in this class only update the flags. addGridItem installs
 * a GridBagLayout on first use and turns its arguments into GridBagConstraints.
 */
package sunda.lite;

import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.LayoutManager;
import java.awt.Panel;
import java.awt.Rectangle;

//									Tab Size = 8

//*********************************************************//
//*********************  Class Box  ***********************//
//*********************************************************//

public class Box extends Panel 
{
/*------------------------------------------------------------------------*\
|									   |
|				     Constants				           |
|									   |
\*------------------------------------------------------------------------*/

public static final int	NoFrame     = 0;
public static final int RaisedFrame = 1;
public static final int SunkenFrame = 2;
public static final int FlatFrame   = 3;
public static final int GrooveFrame = 4;
public static final int RidgeFrame  = 5;


/**
 * A thickness of 1 is enough for the default Sunken relief; Groove and Ridge are raised to 2.
 */
public static final int		DefFrameThickness	= 1;
public static final int		DefFrameRelief		= SunkenFrame;
public static final Color	DefLightColor		= Color.white;
public static final Color	DefDarkColor		= Color.darkGray;

                         
/**
 * Smallest width and height a box takes; the constructor raises MinWidth and MinHeight to at least
 * these values.
 */
public static final int 	DefWidth		= 2;
public static final int 	DefHeight		= 2;


/*------------------------------------------------------------------------*\
|									   |
|				     Datas				           |
|									   |
\*------------------------------------------------------------------------*/

int		FrameThickness;
int		FrameRelief;
Color		LightColor;
Color		DarkColor;

/**
 * Inner padding on each side, added to the frame thickness in getInsets. Zero at construction and
 * changed afterwards only through setInsets.
 */
int		IPadL;
int		IPadR;
int		IPadT;
int		IPadB;

int		MinWidth;
int		MinHeight;

/**
 * Set when the calibration step must run before the next layout, paint or size query.
 * doCalibration clears it and sets Arrangement_required in turn.
 */
boolean		Calibration_required;
/**
 * Set by changes to size, thickness or padding, and by calibration; doArrangement clears it.
 */
boolean		Arrangement_required;

/**
 * Size last applied by setSize or setBounds, already raised to the minimum. getSize and paint use
 * these values rather than the inherited bounds.
 */
int		Width;
int		Height;


/*------------------------------------------------------------------------*\
|									   |
|				    Constructors			           |
|									   |
\*------------------------------------------------------------------------*/

public Box()
{
  // Default box: minimum 2 x 2, thickness 1, Sunken relief, white and dark gray, background left
  // as inherited.
  this(	DefWidth,
	DefHeight,
	DefFrameThickness,
	DefFrameRelief,
	DefLightColor,
	DefDarkColor,
	null);
}

public Box(int frame_relief)
{
  // Groove and Ridge get thickness 2, the least they accept; the other reliefs get 1.
  this(	DefWidth,
	DefHeight,
	(frame_relief == GrooveFrame || frame_relief == RidgeFrame) ? 2 : DefFrameThickness,
	frame_relief,
	DefLightColor,
	DefDarkColor,
	null);
}

public Box(int frame_thickness, int frame_relief)
{
  this(	DefWidth,
	DefHeight,
	frame_thickness,
	frame_relief,
	DefLightColor,
	DefDarkColor,
	null);
}

public Box(int frame_thickness, int frame_relief, Color light_color, Color dark_color, Color fill_color)
{
  this(	DefWidth,
	DefHeight,
	frame_thickness,
	frame_relief,
	light_color,
	dark_color,
	fill_color);
}

public Box(int min_width, int min_height, int frame_thickness, int frame_relief, Color light_color, Color dark_color, Color fill_color)
{
  super();

  // With no layout manager, children must be positioned explicitly until addGridItem installs a
  // GridBagLayout.
  setLayout(null);

  // Requests below 2 are raised to 2.
  MinWidth = max(DefWidth, min_width);
  MinHeight = max(DefHeight, min_height);

  if (frame_relief < NoFrame || frame_relief > RidgeFrame)
    throw new IllegalArgumentException("illegal \"FrameRelief\" (" + frame_relief + ")");

  FrameRelief = frame_relief;
  // Thickness floors are 0 for NoFrame, 1 for Raised, Sunken and Flat (every relief up to
  // FlatFrame), and 2 for Groove and Ridge. A Groove box asked for 1 gets 2.
  if (frame_relief == NoFrame)
    FrameThickness = frame_thickness < 0 ? 0 : frame_thickness;
  else if (frame_relief <= FlatFrame)
    FrameThickness = frame_thickness < 1 ? 1 : frame_thickness;
  else
    FrameThickness = frame_thickness < 2 ? 2 : frame_thickness;

  LightColor = light_color == null ? DefLightColor : light_color;
  DarkColor  = dark_color  == null ? DefDarkColor  : dark_color;

  // A null fill leaves the background as the panel would otherwise have it.
  if (fill_color != null)
    setBackground(fill_color);

  IPadB = IPadT = IPadR = IPadL = 0;

  // Both flags start set, so the first layout, paint or size query runs the calibration step, and
  // the first layout or paint also runs the arrangement step.
  Calibration_required = true;
  Arrangement_required = true;
}


/*------------------------------------------------------------------------*\
|									   |
|				     Layout				           |
|									   |
\*------------------------------------------------------------------------*/

void doArrangement()
{
  // Calibration must come first because it sets the arrangement flag again; running it after the
  // flag is cleared would leave arrangement pending.
  if (Calibration_required)
    doCalibration();

  Arrangement_required = false;
}

   	
void doCalibration()
{
  // Clearing calibration always requests arrangement, so any calibration is followed by an
  // arrangement pass at the next layout or paint.
  Calibration_required = false;
  Arrangement_required = true;
}


public void doLayout()
{
  // Settles both flags, in order, before the inherited layout positions any children.
  if (Calibration_required)
    doCalibration();

  if (Arrangement_required)
    doArrangement();

  super.doLayout();
}


/*------------------------------------------------------------------------*\
|									   |
|			    Get-Methode (public API)	                   |
|									   |
\*------------------------------------------------------------------------*/

public final Color getDarkColor()
{
  return DarkColor;
}


public final Color getFillColor()
{
  // The fill colour is the component background, which may be one inherited from the parent.
  return getBackground();
}


public final int getFrameRelief()
{
  return FrameRelief;
}


public final int getFrameThickness()
{
  return FrameThickness;
}


public Insets getInsets()
{
  // The frame thickness plus the inner padding is reported as insets, so a layout manager keeps
  // children off the frame.
  return new Insets(FrameThickness + IPadT, FrameThickness + IPadL, FrameThickness + IPadB, FrameThickness + IPadR);
}

public final Color getLightColor()
{
  return LightColor;
}


public Dimension getMinimumSize()
{
  // Validates first so any layout manager measures the current children, then settles calibration.
  // Arrangement is left for doLayout or paint.
  if (!isValid())      validate();
  if (Calibration_required)     doCalibration();

  Dimension preferred = super.getMinimumSize();
  // A layout manager's answer already includes the insets (frame and padding).
  Insets frame = getLayout() == null ? getInsets() : new Insets(0, 0, 0, 0);

  // Without a layout manager, adds the frame on both sides plus the padding, but never goes below
  // the minimum. A width of 50 with thickness 1 and padding 2 + 3 gives max(2, 50 + 2 + 5) = 57.
  preferred.width  = max(MinWidth,  preferred.width  + frame.left + frame.right);
  preferred.height = max(MinHeight, preferred.height + frame.top + frame.bottom);

  return preferred;
}


public Dimension getPreferredSize()
{
  // Works like getMinimumSize but starts from the inherited preferred size. With no layout
  // manager, the frame and padding are added, and the result never drops below MinWidth x
  // MinHeight.
  if (!isValid())      validate();
  if (Calibration_required)     doCalibration();

  Dimension preferred = super.getPreferredSize();
  Insets frame = getLayout() == null ? getInsets() : new Insets(0, 0, 0, 0);

  preferred.width  = max(MinWidth,  preferred.width  + frame.left + frame.right);
  preferred.height = max(MinHeight, preferred.height + frame.top + frame.bottom);

  return preferred;
}


public Dimension getSize()
{
  // Returns the cached, clamped size rather than the inherited bounds.
  return new Dimension(Width, Height);
}


/*------------------------------------------------------------------------*\
|									   |
|			    Drawing Methods (public API)		   |
|									   |
\*------------------------------------------------------------------------*/

public void paint(Graphics graphics)
{
  // Brings the layout state up to date before drawing, in the same order as doLayout.
  if (!isValid())              validate();
  if (Calibration_required)    doCalibration();
  if (Arrangement_required)    doArrangement();

  // Draws the frame over the whole cached Width x Height, passing the current background as the
  // fill colour.
  BevelRect.draw(graphics,
		 0, 0,
		 Width, Height,
		 FrameThickness,
		 FrameRelief,
		 LightColor,
		 DarkColor,
		 getBackground());
}

/*------------------------------------------------------------------------*\
|									   |
|			    Set-Methods (public API)		   	   |
|									   |
\*------------------------------------------------------------------------*/

public void setBounds(int x, int y, int width, int height)
{
  // Sizes below the minimum are raised. The bounds always reach the superclass, but arrangement is
  // requested only when the cached size changes.
  if (width  < MinWidth )     width  = MinWidth;
  if (height < MinHeight)     height = MinHeight;

  super.setBounds(x, y, width, height);

  if (Width != width || Height != height) {
    Width = width;
    Height = height;

    Arrangement_required = true;
  }
}


public void setBounds(Rectangle bounds)
{
  if (bounds != null) {
    setBounds(bounds.x, bounds.y, bounds.width, bounds.height);
    return;
  }
  throw new IllegalArgumentException("no \"Bounds\" given");
}


public void setDarkColor(Color dark_color)
{
  DarkColor = dark_color == null ? DefDarkColor: dark_color;
  repaint();
}


public void setFillColor(Color fill_color)
{
  // A null colour leaves the background unchanged but still repaints.
  if (fill_color != null)
    setBackground(fill_color);
  repaint();
}


public void setFrameRelief(int frame_relief)
{
  if (frame_relief < NoFrame || frame_relief > RidgeFrame)
    throw new IllegalArgumentException("illegal \"FrameRelief\" (" + frame_relief + ")");

  FrameRelief = frame_relief;
  // Reapplies the current thickness so it meets the new relief's floor: Sunken at 1 switched to
  // Ridge becomes 2, which also requests arrangement.
  setFrameThickness(FrameThickness);
  repaint();
}


public void setFrameThickness(int frame_thickness)
{
  if (frame_thickness >= 0) {
    // Reliefs above FlatFrame need 2, Raised, Sunken and Flat need 1, and NoFrame keeps any
    // non-negative value. A negative value throws.
    if (FrameRelief > FlatFrame)
      frame_thickness = frame_thickness < 2? 2 : frame_thickness;
    else
    if (FrameRelief != NoFrame)
      frame_thickness = frame_thickness < 1? 1 : frame_thickness;

    // Only a real change requests arrangement and a repaint; the insets grow with the thickness.
    if (FrameThickness != frame_thickness) {
      FrameThickness = frame_thickness;
      Arrangement_required = true;
      repaint();
    }
  }
  else throw new IllegalArgumentException("illegal \"FrameThickness\" (" + frame_thickness + ")");
}


public void setInsets(Insets insets)
{
  // A null Insets resets the padding to zero.
  if (insets == null) {
    setInsets(0, 0, 0, 0);
    return;
  }
  // Passes the Insets fields in the order top, left, bottom, right, which the four-argument
  // overload expects.
  setInsets(insets.top, insets.left, insets.bottom, insets.right);
}


public void setInsets(int top, int left, int bottom, int right)
{
  // Padding is stored as given, negative values included. Only a change requests arrangement and a
  // repaint.
  if (left   != IPadL ||
      right  != IPadR ||
      top    != IPadT ||
      bottom != IPadB) {
    IPadL = left;
    IPadR = right;
    IPadT = top;
    IPadB = bottom;

    Arrangement_required = true;
    repaint();
  }
}


public void setLightColor(Color light_color)
{
  LightColor = light_color == null ? DefLightColor: light_color;
  repaint();
}


public void setSize(int width, int height)
{
  if (width  < MinWidth )     width  = MinWidth;
  if (height < MinHeight)     height = MinHeight;

  if (Width != width || Height != height) {
    // The superclass is told only when the clamped size differs from the cached one. Both cached
    // values start at 0 and the minimum is at least 2, so the first call always gets through.
    super.setSize(width, height);

    Width = width;
    Height = height;

    Arrangement_required = true;
  }
}


public void setSize(Dimension size)
{
  if (size != null) {
    setSize(size.width, size.height);
    return;
  }
  throw new IllegalArgumentException("no \"Size\" given");
}


/*------------------------------------------------------------------------*\
|									   |
|			Update-Methode (no background clear)	           |
|									   |
\*------------------------------------------------------------------------*/

public void update(Graphics graphics)
{
  // Calls paint directly, skipping the background clear of the inherited update.
  paint(graphics);
}


/*------------------------------------------------------------------------*\
|									   |
|		 Debugging-/String-Methode (public API)	                   |
|									   |
\*------------------------------------------------------------------------*/

protected String paramString()
{
  // Insets(TLBR) lists only the padding, without the frame thickness. FillColor prints none when
  // no background is set or inherited.
  return super.paramString() +
	 "," +
	 "MinSize=" + MinWidth + "x" + MinHeight +
	 "," +
	 "Insets(TLBR)=" + IPadT + ":" + IPadL + ":" + IPadB + ":" + IPadR +
	 "," +
	 "FrameThickness=" + FrameThickness +
	 "," +
	 "FrameRelief=" + FrameRelief +
	 "," +
	 "LightColor=#" + Integer.toHexString(LightColor.getRGB()) +
	 "," +
	 "DarkColor=#" + Integer.toHexString(DarkColor.getRGB()) +
	 "," +
	 "FillColor=" + (getBackground() == null ? "none" : "#" + Integer.toHexString(getBackground().getRGB()));
}


/*------------------------------------------------------------------------*\
|									   |
|			      Grid Layout Helpers	                   	   |
|									   |
\*------------------------------------------------------------------------*/

public final void addGridItem(Component item,
			      int gridx, int gridy,
			      int gridwidth, int gridheight,
			      int fill,
			      int ipadx, int ipady,
			      int insetTop, int insetLeft, int insetBottom, int insetRight,
			      int anchor,
			      int weightxPercent,
			      int weightyPercent)
{
  // Adds the item to this box itself.
  addGridItem(this,
	      item,
	      gridx, gridy,
	      gridwidth, gridheight,
	      fill,
	      ipadx, ipady,
	      insetTop, insetLeft, insetBottom, insetRight,
	      anchor,
	      weightxPercent,
	      weightyPercent);
}


public final void addGridItem(Container box, Component item,
			      int gridx, int gridy,
			      int gridwidth, int gridheight,
			      int fill,
			      int ipadx, int ipady,
			      int insetTop, int insetLeft, int insetBottom, int insetRight,
			      int anchor,
			      int weightxPercent,
			      int weightyPercent)
{
  // A null box or item throws NullPointerException, while the setters use
  // IllegalArgumentException.
  if (box == null)
    throw new NullPointerException("no \"Box\" given");

  if (item == null)
    throw new NullPointerException("no \"Item\" given");

  // A container with no layout gets a new GridBagLayout, which is how a Box leaves its initial
  // null layout. A container using any other layout manager is refused.
  LayoutManager layout_manager = box.getLayout();

  if (layout_manager == null) {
    layout_manager = new GridBagLayout();
    box.setLayout(layout_manager);
  }
  else
  if (!(layout_manager instanceof GridBagLayout))
    throw new IllegalArgumentException("\"Box\" doesn't use a \"GridBagLayout\"");

  GridBagConstraints constraints = new GridBagConstraints();

  constraints.gridx = gridx;
  constraints.gridy = gridy;

  constraints.gridwidth = gridwidth;
  constraints.gridheight = gridheight;

  constraints.fill = fill;

  constraints.ipadx = ipadx;
  constraints.ipady = ipady;

  constraints.insets = new Insets(insetTop, insetLeft, insetBottom, insetRight);

  constraints.anchor = anchor;

  // Percentages are clamped to 0..99 and multiplied by 100: 50 gives 5000.0, 150 gives 9900.0 and
  // -5 gives 0.0.
  constraints.weightx = max(0, min(99, weightxPercent)) * 100.0;
  constraints.weighty = max(0, min(99, weightyPercent)) * 100.0;

  // The item is added first, then its constraints are registered with the layout for that
  // component.
  box.add(item);
  ((GridBagLayout )layout_manager).setConstraints(item, constraints);
}

/*------------------------------------------------------------------------*\
|									   |
|			      Internal Helper Methods	                   |
|									   |
\*------------------------------------------------------------------------*/

private final int max(int a, int b)
{
  return a > b? a : b;
}

private final int max(int a, int b, int c)
{
  return a > b? (a > c? a : c) : (b > c? b : c);
}

private final int min(int a, int b)
{
  return a < b? a : b;
}


/*------------------------------------------------------------------------*\
|									   |
|				      Constants	                   	   |
|									   |
\*------------------------------------------------------------------------*/

//
// Alignments:
//

public static final int
  Align_C  = GridBagConstraints.CENTER,
  Align_N  = GridBagConstraints.NORTH,
  Align_NE = GridBagConstraints.NORTHEAST,
  Align_E  = GridBagConstraints.EAST,
  Align_SE = GridBagConstraints.SOUTHEAST,
  Align_S  = GridBagConstraints.SOUTH,
  Align_SW = GridBagConstraints.SOUTHWEST,
  Align_W  = GridBagConstraints.WEST,
  Align_NW = GridBagConstraints.NORTHWEST;

//
// Fill-Modes:
//

public static final int
  Fill_None = GridBagConstraints.NONE,
  Fill_X    = GridBagConstraints.HORIZONTAL,
  Fill_Y    = GridBagConstraints.VERTICAL,
  Fill_Both = GridBagConstraints.BOTH;


} // End of Class Box
