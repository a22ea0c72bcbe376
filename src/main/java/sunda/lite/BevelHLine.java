/*
 * Draws a horizontal bevelled band, either as an AWT Canvas that sizes itself or through static
 * draw calls onto any Graphics. Both routes end in draw_BevelHLine, which splits the band height
 * into two halves and colours them by a relief code from 0 to 5. The constructor and
 * setFrameThickness raise the thickness to a minimum that depends on the relief. setSize and
 * setBounds widen requested sizes to fit MinWidth and that thickness, then cache the result in
 * Width and Height, which paint reads; the cached size is zero until one of them runs.
 */
package sunda.lite;

//===========================================================================
// class: sunda.lite.BevelHLine
//
/**
*   A horizontal bevel line
**/
public final
class BevelHLine extends java.awt.Canvas
{
    /**
     * Relief codes; the constructor, draw and setFrameRelief all reject values outside 0 to 5, so
     * these six are the whole range.
     */
    public  static final int                NoFrame         = 0;
    public  static final int                RaisedFrame     = 1;
    public  static final int                SunkenFrame     = 2;
    public  static final int                FlatFrame       = 3;
    public  static final int                GrooveFrame     = 4;
    public  static final int                RidgeFrame      = 5;
	/**
	 * Seeds MinWidth in the shorter constructors; the full constructor raises any minimum below 2
	 * to 2.
	 */
	public	static final int				DefWidth		= 2;
    public  static final int                DefFrameThickness= 2;
    public  static final int                DefFrameRelief  = GrooveFrame;
    public  static final java.awt.Color     DefLightColor   =   java.awt.Color.white;
    public  static final java.awt.Color     DefDarkColor    =   java.awt.Color.darkGray;

	/**
	 * Smallest accepted width, at least 2; setSize and setBounds also never go below twice the
	 * thickness.
	 */
	int										MinWidth;
	/**
	 * Band height in pixels: 0 or more for NoFrame, 1 or more for FlatFrame, 2 or more for the
	 * other reliefs, so each half drawn by draw_BevelHLine is at least one row.
	 */
	int										FrameThickness;
    int                                     FrameRelief;
    java.awt.Color                          LightColor;
    java.awt.Color                          DarkColor;
	/**
	 * Size cached by setSize and setBounds and read by paint and getSize; both stay 0 until one of
	 * those methods runs.
	 */
	int										Width;
	int										Height;

    //-----------------------------------------------------------------------
    // sunda.lite.BevelHLine public constructors
    //
	public BevelHLine ()
	{
		this( DefWidth, DefFrameThickness, DefFrameRelief, DefLightColor,
			    DefDarkColor );
	}

	/**
	 * Width and thickness take the defaults and are still clamped by the full constructor.
	 */
	public BevelHLine ( int frame_relief )
	{
		this( DefWidth, DefFrameThickness, frame_relief, DefLightColor,
			    DefDarkColor );
	}

	public BevelHLine ( int min_width, int frame_relief )
	{
		this( min_width, DefFrameThickness, frame_relief, DefLightColor,
			    DefDarkColor );
	}

	public BevelHLine ( int min_width, int frame_thickness, int frame_relief )
	{
		this( min_width, frame_thickness, frame_relief, DefLightColor,
			    DefDarkColor );
	}

	public
	BevelHLine (
	  int		MinWidth,
	  int		FrameThickness,
	  int		FrameRelief,
	  java.awt.Color
      			LightColor,
	  java.awt.Color
      			DarkColor
	)
	{
		this.MinWidth = max( 2, MinWidth );
		if ( FrameRelief < 0 || FrameRelief > 5 )
		{
			throw new IllegalArgumentException(
			  new StringBuffer()
		        .append( "illegal " ).append( "\"FrameRelief\"" )
		        .append( " (" )      .append( FrameRelief )
		        .append( ")" )		 .toString()
			);
		}
		this.FrameRelief = FrameRelief;
        // A thickness below the relief's minimum is raised rather than rejected, e.g. RaisedFrame
        // with thickness 1 becomes 2, and a negative NoFrame thickness becomes 0.
        if ( FrameRelief == NoFrame )
        {
            this.FrameThickness = FrameThickness < 0 ? 0 : FrameThickness;
        }
        else
        if ( FrameRelief == FlatFrame )
        {
            this.FrameThickness = FrameThickness < 1 ? 1 : FrameThickness;
        }
        else
        {
            this.FrameThickness = FrameThickness < 2 ? 2 : FrameThickness;
        }
		// Null colours fall back to the defaults here and in the setters, so paint and paramString
		// always get a colour.
		this.LightColor = LightColor == null ? DefLightColor : LightColor;
		this.DarkColor  = DarkColor  == null ? DefDarkColor  : DarkColor;
	}

    //-----------------------------------------------------------------------
    // sunda.lite.BevelHLine static methods
    //
    private static
    void draw_BevelHLine (
      java.awt.Graphics Graphics,
      int       x,
      int       y,
      int       Width,
      int       Height,
      int       FrameRelief,
      java.awt.Color
                LightColor,
      java.awt.Color
                DarkColor
    )
    {
        // Paints the band at x, y with Height as its thickness, split into two halves of Height /
        // 2 rows; it checks nothing, so callers validate the relief and replace null colours
        // first.
        int     i, x1, x2, y1, y2;
        int     HalfThickness = Height / 2;

        switch ( FrameRelief )
        {
          case NoFrame:
            return ;

          case RaisedFrame:
          case SunkenFrame:
            // Raised puts LightColor on the upper half and DarkColor on the lower half; Sunken
            // swaps them.
            Graphics.setColor( FrameRelief == RaisedFrame ? LightColor : DarkColor );
            Graphics.fillRect( x, y, Width, HalfThickness );

            Graphics.setColor( FrameRelief == RaisedFrame ? DarkColor : LightColor );
            Graphics.fillRect( x, y + HalfThickness, Width, HalfThickness );
          break;

          case FlatFrame:
            // Flat fills the whole rectangle in LightColor; DarkColor is not used.
            Graphics.setColor( LightColor );
            Graphics.fillRect( x, y, Width, Height );
            break;

          case RidgeFrame:
          case GrooveFrame:
            Graphics.setColor( FrameRelief == RidgeFrame ? LightColor : DarkColor );

            // Each pass draws the top and left edges of an outline one pixel inside the last, in
            // the first colour; for a GrooveFrame 10 by 2 at 0,0 the single pass draws row 0 from
            // x 0 to 8 and column 0 over rows 0 and 1 in DarkColor.
            for ( i = 0, x1 = x, x2 = x + Width - 2, y1 = y, y2 = y + 2*HalfThickness - 1;
                  i < HalfThickness;
                  i += 1, x1 += 1, x2 -= 1, y1 += 1, y2 -= 1
                )
            {
                Graphics.drawLine( x1, y1, x2, y1 );
                Graphics.drawLine( x1, y1, x1, y2 );
            }

            Graphics.setColor( FrameRelief == RidgeFrame ? DarkColor : LightColor );

            // The second colour draws the bottom and right edges, starting one pixel further right
            // so the corners split between colours; in the same example row 1 from x 1 to 9 and
            // column 9 over rows 0 and 1 go in LightColor, covering the 10 by 2 band.
            for ( i = 0, x1 = x+1, x2 = x + Width - 1, y1 = y, y2 = y + 2*HalfThickness - 1;
                  i < HalfThickness;
                  i += 1, x1 += 1, x2 -= 1, y1 += 1, y2 -= 1
                )
            {
                Graphics.drawLine( x1, y2, x2, y2 );
                Graphics.drawLine( x2, y1, x2, y2 );
            }
            break;
        }
    }

    /**
     * Height is the thickness; the full overload raises it to at least 2 for the groove.
     */
    public static
    void draw (
      java.awt.Graphics	 /* borrowed */Graphics,
      int		x,
      int		y,
      int		Width,
      int		Height
    )
    {
        draw( Graphics, x, y, Width, Height, GrooveFrame, DefLightColor, DefDarkColor);
    }

    public static
    void draw (
      java.awt.Graphics	 /* borrowed */Graphics,
      int		x,
      int		y,
      int		Width,
      int		Height,
      int		FrameRelief
    )
    {
		draw( Graphics, x, y, Width, Height, FrameRelief, DefLightColor, DefDarkColor );
    }

    public static
    void draw (
      java.awt.Graphics	 /* borrowed */Graphics,
      int		x,
      int		y,
      int		Width,
      int		Height,
      int		FrameRelief,
      java.awt.Color	 /* borrowed */ LightColor,
      java.awt.Color	 /* borrowed */ DarkColor
    )
    {
		// The full overload behind the other two; it rejects a null Graphics and a bad relief
		// before drawing anything.
		if ( Graphics == null )
		{
			throw new IllegalArgumentException( "no \"Graphics\" object given" );
		}
		if ( FrameRelief < 0 || FrameRelief > 5 )
		{
			throw new IllegalArgumentException(
			  new StringBuffer()
		        .append( "illegal " ).append( "\"FrameRelief\"" )
		        .append( " (" )      .append( FrameRelief )
		        .append( ")" )		 .toString()
			);
		}
		// Same per-relief minimums as the constructor: NoFrame keeps Height with a negative value
		// becoming 0, FlatFrame gets at least 1, every other relief at least 2.
		int	Thickness;

    	if ( FrameRelief == NoFrame )
    	{
        	Thickness = max( 0, Height );
    	}
    	else
    	if ( FrameRelief == FlatFrame )
    	{
        	Thickness = max( 1, Height );
    	}
    	else
    	{
        	Thickness = max( 2, Height );
    	}
		// Nothing is drawn for a zero Width or a zero NoFrame thickness; otherwise the width is
		// widened to at least 2 and twice the thickness, e.g. Width 5 with a groove of Height 4 is
		// drawn 8 wide.
		if ( Width != 0 && Thickness != 0 )
		{
            Width  = max( 2, 2*Thickness, Width );
            draw_BevelHLine( Graphics, x, y, Width, Thickness,
            				 FrameRelief,
                           	 LightColor == null ? DefLightColor : LightColor,
							 DarkColor  == null ? DefDarkColor  : DarkColor
			);
		}
    }

    //-----------------------------------------------------------------------
    // sunda.lite.BevelHLine public methods
    //
    public final
    java.awt.Color getDarkColor()
    {
        return DarkColor;
    }

    public final
    int getFrameRelief()
    {
        return FrameRelief;
    }

    public final
    int getFrameThickness()
    {
        // The clamped value, which can be larger than the one passed in.
        return FrameThickness;
    }

    public final
	java.awt.Color getLightColor()
    {
        return LightColor;
    }

	public java.awt.Dimension
	getMinimumSize()
	{
		// Minimum and preferred sizes are equal: width at least MinWidth and twice the thickness,
		// height exactly the thickness; MinWidth 2 with thickness 3 gives 6 by 3.
		return new java.awt.Dimension( max( MinWidth, 2*FrameThickness ),
										FrameThickness );
	}

	public java.awt.Dimension getPreferredSize()
	{
		return new java.awt.Dimension( max( MinWidth, 2*FrameThickness ),
										FrameThickness );
	}

    public
    java.awt.Dimension getSize()
    {
        // Returns the cached size from setSize or setBounds, which is 0 by 0 until one of them
        // runs.
        return new java.awt.Dimension( Width, Height );
    }

    public void paint( java.awt.Graphics /* borrowed */ Graphics )
    {
		// Only the top FrameThickness rows of the cached width are painted; any extra height is
		// left to the background clear in update.
		draw_BevelHLine( Graphics, 0, 0, Width, FrameThickness,
						 FrameRelief,LightColor, DarkColor );
    }

    public void setBounds (int x, int y, int Width, int Height)
    {
        // The requested size is only ever enlarged to the minimums; 1 by 1 with thickness 2 and
        // MinWidth 2 becomes 4 by 2.
        Width   = max( Width, MinWidth, 2*FrameThickness );
        Height  = max( Height, FrameThickness );
        super.setBounds( x, y, Width, Height );
        // The cache is refreshed after super.setBounds so paint and getSize see the clamped
        // values.
        if ( this.Width != Width || this.Height != Height )
        {
            this.Width  = Width;
            this.Height = Height;
        }
    }

    public
    void setBounds ( java.awt.Rectangle Bounds )
    {
		if ( Bounds != null )
		{
			// Delegates so the same clamping applies; a null rectangle is rejected.
			setBounds( Bounds.x, Bounds.y, Bounds.width, Bounds.height );
		}
		else
		{
			throw new IllegalArgumentException( "no \"Bounds\" given" );
		}
    }

    public
    void setDarkColor( java.awt.Color DarkColor )
    {
        this.DarkColor  = DarkColor  == null ? DefDarkColor  : DarkColor;
        // Each setter repaints so the change shows at once.
        repaint();
    }

    public
    void setFrameRelief ( int FrameRelief )
    {
		if ( FrameRelief < 0 || FrameRelief > 5 )
        {
			throw new IllegalArgumentException(
			  new StringBuffer()
		        .append( "illegal " ).append( "\"FrameRelief\"" )
		        .append( " (" )      .append( FrameRelief )
		        .append( ")" )		 .toString()
			);
        }
        this.FrameRelief = FrameRelief;
        // Re-applies the thickness minimums for the new relief, e.g. going from NoFrame with
        // thickness 0 to RaisedFrame raises it to 2; a raised thickness is kept when moving back
        // to NoFrame.
        setFrameThickness( FrameThickness ); // correct FrameThickness to FrameRelief
    }

    public void setFrameThickness ( int FrameThickness )
    {
		// A negative thickness is rejected here, while the constructor clamps it to 0.
		if ( FrameThickness < 0 )
        {
			throw new IllegalArgumentException(
			  new StringBuffer()
		        .append( "illegal " ).append( "\"FrameThickness\"" )
		        .append( " (" )      .append( FrameThickness )
		        .append( ")" )		 .toString()
			);
        }
		// Same minimums as the constructor: FlatFrame 1, NoFrame unchanged, all other reliefs 2.
		if ( FrameRelief == FlatFrame )
		{
			this.FrameThickness = FrameThickness < 1 ? 1 : FrameThickness;
		}
		else
		if ( FrameRelief != NoFrame )
		{
			this.FrameThickness = FrameThickness < 2 ? 2 : FrameThickness;
		}
		else
		{
			this.FrameThickness = FrameThickness;
		}
        repaint();
    }

    public
    void setLightColor ( java.awt.Color LightColor )
    {
        this.LightColor = LightColor == null ? DefLightColor : LightColor;
        repaint();
    }

    public
    void setSize ( int Width, int Height )
    {
        // Same clamp as setBounds; super.setSize runs only when the clamped size differs from the
        // cache, so repeating a size does nothing.
        Width = max( Width, MinWidth, 2*FrameThickness );
        Height   = max( Height, FrameThickness );

        if ( this.Width != Width || this.Height != Height )
        {
            super.setSize( Width, Height );
            this.Width  = Width;
            this.Height = Height;
        }
    }

    public
    void setSize ( java.awt.Dimension Size )
    {
		if ( Size != null )
		{
			setSize( Size.width, Size.height );
		}
		else
		{
			throw new IllegalArgumentException( "no \"Size\" given" );
		}
    }

    public void update( java.awt.Graphics Graphics )
    {
        // When the component is exactly one band tall and a frame is drawn, paint is called
        // directly, skipping the background clear that the inherited update does; otherwise that
        // clear covers the rows paint leaves alone.
        if ( Height == FrameThickness && FrameRelief != NoFrame )
        {
            paint( Graphics );
        }
        else
        {
            super.update( Graphics );
        }
    }

	protected
	String paramString()
	{
		// The minimum height of a line is its thickness, so MinSize is reported as MinWidth by
		// FrameThickness.
		return super.paramString() + ","
			   + "MinSize=" + MinWidth + "x" + FrameThickness + ","
			   + "FrameThickness=" + FrameThickness + ","
			   + "FrameRelief=" + FrameRelief + ","
               + "LightColor=#" + Integer.toHexString( LightColor.getRGB() ) + ","
               + "DarkColor=#"  + Integer.toHexString( DarkColor.getRGB() );
	}

    //-----------------------------------------------------------------------
    // sunda.lite.BevelHLine private utility methods
    //
    private static final
    int max ( int first, int second )
    {
        return first > second ? first : second;
    }

    private static final
    int max ( int first, int second, int third )
    {
        // Three-way maximum used by the size clamps.
        if ( first > second )
        {
            return first > third ? first : third;
        }
        return second > third ? second : third;
    }

} // end of class|interface: BevelHLine
