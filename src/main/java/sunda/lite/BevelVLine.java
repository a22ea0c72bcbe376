/*
 * Paints a vertical bevelled line on a Canvas in one of six relief styles. Static draw methods
 * paint the same line onto any Graphics without a component. Every constructor passes its
 * arguments to the five-argument one, which checks the relief and raises the thickness to the
 * smallest value that relief can draw. The setters keep the same rules. setSize and setBounds grow
 * the requested size to fit the frame and store it in Width and Height, which getSize reports and
 * paint uses as the line's height. All painting, static or through the component, ends in
 * draw_BevelVLine.
 */
package sunda.lite;

import java.awt.Canvas;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Rectangle;

//									Tab Size = 8

//*********************************************************//
//*******************  Class BevelVLine  ******************//
//*********************************************************//

public final class BevelVLine extends java.awt.Canvas
{
/*------------------------------------------------------------------------*\
|									   |
|				     Constants				           |
|									   |
\*------------------------------------------------------------------------*/

public static final int	NoFrame     = 0;	// nothing drawn
public static final int RaisedFrame = 1;	// left half = Light, right half = Dark
public static final int SunkenFrame = 2;	// left half = Dark, right half = Light
public static final int FlatFrame   = 3;	// all light color
public static final int GrooveFrame = 4;	// top & left = Dark, bottom & right = Light
public static final int RidgeFrame  = 5;	// top & left = Light, bottom & right = Dark


/**
 * Smallest height any line gets: the constructor, the static draw and both size methods raise
 * smaller heights to this value.
 */
public static final int		DefHeight		= 2;
public static final int		DefFrameThickness	= 2;
/**
 * Groove is the default relief and needs a thickness of at least 2, which DefFrameThickness
 * supplies.
 */
public static final int		DefFrameRelief		= GrooveFrame;
public static final Color	DefLightColor		= Color.white;
public static final Color	DefDarkColor		= Color.darkGray;


/*------------------------------------------------------------------------*\
|									   |
|				      Datas				           |
|									   |
\*------------------------------------------------------------------------*/

int	MinHeight;

/**
 * Thickness in pixels, also the minimum and preferred width. It is kept at least 0 for NoFrame, 1
 * for FlatFrame and 2 for the four split reliefs.
 */
int		FrameThickness;
int		FrameRelief;
Color		LightColor;
Color		DarkColor;

/**
 * Size last applied through setSize or setBounds, already clamped; both start at 0 until one of
 * those methods runs.
 */
int		Width;
int		Height;


/*------------------------------------------------------------------------*\
|									   |
|				    Constructors			           |
|									   |
\*------------------------------------------------------------------------*/

public BevelVLine()
{
  // Default line: height 2, thickness 2, Groove relief, white light colour and dark gray dark
  // colour.
  this(	DefHeight,
	DefFrameThickness,
	DefFrameRelief,
	DefLightColor,
	DefDarkColor);
}

public BevelVLine(int frame_relief)
{
  this(	DefHeight,
	DefFrameThickness,
	frame_relief,
	DefLightColor,
	DefDarkColor);
}

public BevelVLine(int min_height, int frame_relief)
{
  this(	min_height,
	DefFrameThickness,
	frame_relief,
	DefLightColor,
	DefDarkColor);
}

public BevelVLine(int min_height, int frame_thickness, int frame_relief)
{
  this(	min_height,
	frame_thickness,
	frame_relief,
	DefLightColor,
	DefDarkColor);
}

public BevelVLine(int min_height, int frame_thickness, int frame_relief,
		  Color light_color, Color dark_color)
{
  super();

  // Heights under 2 are raised to 2, so MinHeight is never below DefHeight.
  MinHeight = max(DefHeight, min_height);

  // Only the relief constants 0 to 5 are accepted; anything else throws before the relief,
  // thickness and colours are stored.
  if (frame_relief < NoFrame || frame_relief > RidgeFrame)
    throw new IllegalArgumentException("illegal \"FrameRelief\" (" + frame_relief + ")");

  FrameRelief = frame_relief;
  // Raises the thickness to the least the relief can draw: 0 for NoFrame, 1 for FlatFrame, and 2
  // for the reliefs that give each colour a half. A Sunken line asked for thickness 1 gets 2.
  if (frame_relief == NoFrame)
    FrameThickness = frame_thickness < 0 ? 0 : frame_thickness;
  else if (frame_relief == FlatFrame)
    FrameThickness = frame_thickness < 1 ? 1 : frame_thickness;
  else
    FrameThickness = frame_thickness < 2 ? 2 : frame_thickness;

  // A null colour falls back to the default, and the setters do the same, so both colour fields
  // are never null.
  LightColor = light_color == null ? DefLightColor : light_color;
  DarkColor  = dark_color  == null ? DefDarkColor  : dark_color;
}


/*------------------------------------------------------------------------*\
|									   |
|			   Static General Drawing Methods		           |
|	
|									   |
\*------------------------------------------------------------------------*/

private static void draw_BevelVLine(Graphics graphics,
				   int x, int y, int height, int thickness,
				   int frame_relief, Color light_color, Color dark_color)
{
  // Paints a line of the given thickness and height at (x, y). Callers have already checked the
  // relief and clamped the thickness. half_thickness is the width each colour gets.
  int half_thickness = thickness / 2;
  int dtick = half_thickness * 2;	// thickness rounded down to an even value

  switch (frame_relief) {
    case NoFrame:
	break;

    case RaisedFrame:			// light 1st half, dark 2nd half
    case SunkenFrame:			// dark 1st half, light 2nd half
	graphics.setColor(frame_relief == RaisedFrame ? light_color : dark_color);
	// Raised and Sunken fill two solid bands side by side, each half_thickness wide. With
	// thickness 5, half is 2 and the bands cover x to x+3.
	graphics.fillRect(x, y, half_thickness, height);

	graphics.setColor(frame_relief == RaisedFrame ? dark_color : light_color);
	graphics.fillRect(x + half_thickness, y, half_thickness, height);
	break;

    case FlatFrame:			// all light color
	graphics.setColor(light_color);
	graphics.fillRect(x, y, thickness, height);
	break;

    case GrooveFrame:			// dark 1st half, light 2nd half
    case RidgeFrame:			// light 1st half, dark 2nd half
	{
	// Groove and Ridge draw nested outlines half_thickness deep inside a box dtick wide. Thickness
	// 4 gives right = x+3, so columns x and x+1 take the first colour and x+2 and x+3 the second.
	int right     = x + dtick - 1;
	int bottom    = y + height - 1;

	int k, l, r, t, b;

	graphics.setColor(frame_relief == RidgeFrame ? light_color : dark_color);
	// The first colour's left edges stop one row short, so the bottom row of each ring is left to
	// the second colour. Each pass moves one pixel inwards on every side.
	for (k = 0, l = x, r = right, t = y, b = bottom - 1  ; k < half_thickness ;
	     k++, l++, r--, t++, b--) {
	  graphics.drawLine(l, t, r, t);				// first half top
	  graphics.drawLine(l, t, l, b);				// first half left
	}

	graphics.setColor(frame_relief == RidgeFrame ? dark_color : light_color);
	// This loop runs after the first colour, so where a right edge meets a top row, the second
	// colour covers that pixel.
	for (k = 0, l = x, r = right, t = y, b = bottom   ; k < half_thickness ;
	     k++, l++, r--, t++, b--) {
	  graphics.drawLine(l, b, r, b);				// 2nd half bottom
	  graphics.drawLine(r, t, r, b);				// 2nd half right
	}
	}
	break;
  }
}


/*------------------------------------------------------------------------*\
|									   |
|		     Static BevelVLine Drawing Methods			   |
|									   |
\*------------------------------------------------------------------------*/

public static void draw(Graphics graphics,
			int x, int y, int height, int frame_thickness)
{
  // Uses the Groove relief and the default colours.
  draw(graphics,
       x, y,
       height,
       frame_thickness,
       DefFrameRelief,
       DefLightColor,
       DefDarkColor);
}


public static void draw(Graphics graphics,
			int x, int y, int height, int frame_thickness, int frame_relief)
{
  // Uses the given relief with the default colours.
  draw(graphics,
       x, y,
       height,
       frame_thickness, frame_relief,
       DefLightColor,
       DefDarkColor);
}


public static void draw(Graphics graphics,
			int x, int y, int height, int frame_thickness, int frame_relief,
			Color light_color, Color dark_color)
{
  if (graphics == null)
    throw new IllegalArgumentException("no \"Graphics\" object given");

  if (frame_relief < NoFrame || frame_relief > RidgeFrame)
    throw new IllegalArgumentException("illegal \"FrameRelief\" (" + frame_relief + ")");

  // A zero height or thickness draws nothing. Otherwise the thickness is clamped as in the
  // constructor, the height is raised to at least twice the thickness, and null colours become the
  // defaults. Groove with thickness 3 and height 4 paints with thickness 3 and height 6.
  if (height != 0 && frame_thickness != 0) {
    int thickness = frame_relief == NoFrame?     max(0, frame_thickness) :
		    frame_relief == FlatFrame? max(1, frame_thickness) :
					       max(2, frame_thickness);
    draw_BevelVLine(graphics,
		   x, y,
		   max(DefHeight, 2 * thickness, height),
		   thickness,
		   frame_relief,
		   light_color == null ? DefLightColor : light_color,
		   dark_color  == null ? DefDarkColor  : dark_color);
  }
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


public final int getFrameRelief()
{
  return FrameRelief;
}


public final int getFrameThickness()
{
  return FrameThickness;
}


public final Color getLightColor()
{
  return LightColor;
}


public Dimension getMinimumSize()
{
  // Width is the thickness. Height is the largest of 2, twice the thickness and MinHeight, so
  // thickness 3 with MinHeight 2 gives 3 x 6.
  return new Dimension(FrameThickness, max(DefHeight, 2 * FrameThickness, MinHeight));
}


public Dimension getPreferredSize()
{
  // Reports the same size as getMinimumSize.
  return new Dimension(FrameThickness, max(DefHeight, 2 * FrameThickness, MinHeight));
}


public Dimension getSize()
{
  // Reports the cached size from setSize or setBounds, not the inherited bounds.
  return new Dimension(Width, Height);
}


/*------------------------------------------------------------------------*\
|									   |
|			    Drawing Methods (public API)		   |
|									   |
\*------------------------------------------------------------------------*/

public void paint(Graphics graphics)
{
  // Draws from the origin using the cached Height. The painted width comes from FrameThickness,
  // not Width, so any extra width shows only the background.
  draw_BevelVLine(graphics,
		 0, 0,
		 Height,
		 FrameThickness,
		 FrameRelief,
		 LightColor,
		 DarkColor);
}

/*------------------------------------------------------------------------*\
|									   |
|			    Set-Methods (public API)		   	   |
|									   |
\*------------------------------------------------------------------------*/

public void setBounds(int x, int y, int width, int height)
{
  // Width is raised to the thickness, and height to twice the thickness or MinHeight. Asking for 0
  // x 0 with thickness 2 and MinHeight 2 gives 2 x 4.
  int f_width  = max(width,                        FrameThickness);
  int f_height = max(height, 2 * FrameThickness,   MinHeight);

  // The clamped bounds always reach the superclass, so a change of position alone is still
  // applied.
  super.setBounds(x, y, f_width, f_height);
  
  if (Width != f_width || Height != f_height) {
    Width = f_width;
    Height = f_height;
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


public void setFrameRelief(int frame_relief)
{
  if (frame_relief < NoFrame || frame_relief > RidgeFrame)
    throw new IllegalArgumentException("illegal \"FrameRelief\" (" + frame_relief + ")");

  FrameRelief = frame_relief;
  // Reapplies the current thickness so it is raised to the new relief's minimum: FlatFrame at 1
  // switched to RidgeFrame becomes 2. That call also repaints.
  setFrameThickness(FrameThickness);
}


public void setFrameThickness(int frame_thickness)
{
  // Negative values throw. NoFrame keeps any non-negative value, FlatFrame raises it to 1, and the
  // other reliefs raise it to 2.
  if (frame_thickness >= 0) {
    if (FrameRelief == FlatFrame)
      FrameThickness = frame_thickness < 1? 1 : frame_thickness;
    else if (FrameRelief != NoFrame)
      FrameThickness = frame_thickness < 2? 2 : frame_thickness;
    else
      FrameThickness = frame_thickness;
    repaint();
  }
  else throw new IllegalArgumentException("illegal \"FrameThickness\" (" + frame_thickness + ")");
}


public void setLightColor(Color light_color)
{
  LightColor = light_color == null ? DefLightColor: light_color;
  repaint();
}


public void setSize(int width, int height)
{
  // Same clamping as setBounds, but the superclass is told only when the clamped size differs from
  // the cached one. Both cached values start at 0 and the clamped height is at least 2, so the
  // first call always gets through.
  int f_width  = max(width,                        FrameThickness);
  int f_height = max(height, 2 * FrameThickness,   MinHeight);

  if (Width != f_width || Height != f_height) {
    super.setSize(f_width, f_height);

    Width = f_width;
    Height = f_height;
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
|	   Update-Methode (no background clear if line fills width)	   |
|									   |
\*------------------------------------------------------------------------*/

public void update(Graphics graphics)
{
  // When the component is exactly as wide as a drawn frame, paint is called directly without the
  // background clear of the inherited update. Otherwise the inherited update clears the background
  // first.
  if (Width == FrameThickness && FrameRelief != NoFrame)
    paint(graphics);
  else
    super.update(graphics);
}


/*------------------------------------------------------------------------*\
|									   |
|		 Debugging-/String-Methode (public API)	                   |
|									   |
\*------------------------------------------------------------------------*/

protected String paramString()
{
  // The MinSize shown pairs the thickness with MinHeight, not the clamped minimum height. Colours
  // print as hex ARGB, so white shows as ffffffff.
  return super.paramString() +
	 "," +
	 "MinSize=" + FrameThickness + "x" + MinHeight +
	 "," +
	 "FrameThickness=" + FrameThickness +
	 "," +
	 "FrameRelief=" + FrameRelief +
	 "," +
	 "LightColor=#" + Integer.toHexString(LightColor.getRGB()) +
	 "," +
	 "DarkColor=#" + Integer.toHexString(DarkColor.getRGB());
}

/*------------------------------------------------------------------------*\
|									   |
|			      Internal Helper Methods	                   |
|									   |
\*------------------------------------------------------------------------*/

private static final int max(int a, int b)
{
  return a > b? a : b;
}

private static final int max(int a, int b, int c)
{
  return a > b? (a > c? a : c) : (b > c? b : c);
}


} // End of Class BevelVLine
