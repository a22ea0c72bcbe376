/*
 * Draws a bevelled rectangular frame with an optional interior fill, either as an AWT Canvas or
 * through static draw calls onto any Graphics. All paths reach draw_BevelRect, which fills the
 * inset interior first and then paints edges whose colours depend on a relief code from 0 to 5.
 * The Canvas keeps its fill colour as the component background and raises the thickness to a
 * per-relief minimum in the constructor and setFrameThickness. setSize and setBounds cache a
 * clamped size in Width and Height for paint to read, and update calls paint without a clear, so
 * the background fill stands in for it.
 */
package sunda.lite;

public
class BevelRect extends java.awt.Canvas
{
    /**
     * Relief codes; the constructor, draw and setFrameRelief reject any value outside 0 to 5.
     */
    public	static final int				NoFrame         = 0;
    public	static final int				RaisedFrame     = 1;
    public	static final int				SunkenFrame     = 2;
    public	static final int				FlatFrame       = 3;
    public	static final int				GrooveFrame     = 4;
    public	static final int				RidgeFrame      = 5;
  	public	static final int				DefWidth		= 2;
  	public	static final int				DefHeight		= 2;
    /**
     * The convenience constructors use this plus one for GrooveFrame and RidgeFrame, which need
     * two bands of at least one pixel.
     */
    public	static final int				DefFrameThickness = 1;
    public	static final int				DefFrameRelief	= GrooveFrame;
    public	static final java.awt.Color		DefLightColor   =   java.awt.Color.white;
    public	static final java.awt.Color		DefDarkColor    =   java.awt.Color.darkGray;

  	/**
  	 * Smallest accepted sizes, each at least 2; setSize and setBounds also keep each side at least
  	 * twice the thickness.
  	 */
  	int										MinWidth;
  	int										MinHeight;
  	/**
  	 * Frame width per side: 0 or more for NoFrame, 1 or more for RaisedFrame, SunkenFrame and
  	 * FlatFrame, 2 or more for GrooveFrame and RidgeFrame.
  	 */
  	int										FrameThickness;
    int                                     FrameRelief;
    java.awt.Color                          LightColor;
    java.awt.Color                          DarkColor;
  	/**
  	 * Size cached by setSize and setBounds for paint and getSize; both are 0 until one of those
  	 * runs.
  	 */
  	int										Width;
  	int										Height;

	//-----------------------------------------------------------------------
	// BevelRect public constructors
	//
    public
    BevelRect ()
    {
      this( DefWidth, DefHeight,
            DefFrameThickness, DefFrameRelief, DefLightColor, DefDarkColor );
    }

    public
    BevelRect ( int FrameRelief )
    {
      // Thickness 2 for grooves and ridges and 1 otherwise, so each half of a groove is one pixel.
      this( DefWidth, DefHeight,
        	(FrameRelief == RidgeFrame || FrameRelief == GrooveFrame) ? DefFrameThickness+1 : DefFrameThickness,
            FrameRelief, DefLightColor, DefDarkColor );
    }

    public
    BevelRect ( int	MinWidth,
                int MinHeight,
                int FrameRelief )
    {
      this( MinWidth, MinHeight,
            (FrameRelief == RidgeFrame || FrameRelief == GrooveFrame) ? DefFrameThickness+1 : DefFrameThickness,
            FrameRelief, DefLightColor, DefDarkColor );
    }

    public
    BevelRect ( int MinWidth,
                int MinHeight,
                int FrameThickness,
                int FrameRelief )
    {
      this( MinWidth, MinHeight,
            FrameThickness, FrameRelief, DefLightColor, DefDarkColor );
    }

    public
    BevelRect ( int	MinWidth,
                int MinHeight,
                int FrameThickness,
                int FrameRelief,
                java.awt.Color FillColor )
    {
      // Only the fill is given; both frame colours take the defaults.
      this( MinWidth, MinHeight,
            FrameThickness, FrameRelief, DefLightColor, DefDarkColor, FillColor );
    }

    public
    BevelRect ( int	MinWidth,
                int MinHeight,
                int FrameThickness,
                int FrameRelief,
                java.awt.Color LightColor,
                java.awt.Color DarkColor )
    {
        // A null fill leaves the background as it is.
        this( MinWidth, MinHeight,
              FrameThickness, FrameRelief, LightColor, DarkColor,
			  null // No color.
			);
    }

    public
    BevelRect ( int	MinWidth,
                int MinHeight,
                int FrameThickness,
                int FrameRelief,
                java.awt.Color LightColor,
                java.awt.Color DarkColor,
                java.awt.Color FillColor )
    {
        this.MinWidth = max( 2, MinWidth );
        this.MinHeight = max( 2, MinHeight );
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
        // Raised, Sunken and Flat draw the full thickness on each edge, so 1 is enough, while
        // grooves split it into two halves and need 2; e.g. GrooveFrame with thickness 1 becomes
        // 2.
        if ( FrameRelief == NoFrame )
        {
            this.FrameThickness = FrameThickness < 0 ? 0 : FrameThickness;
        }
        else
        if ( FrameRelief <= FlatFrame )
        {
            this.FrameThickness = FrameThickness < 1 ? 1 : FrameThickness;
        }
        else
        {
            this.FrameThickness = FrameThickness < 2 ? 2 : FrameThickness;
        }
		this.LightColor = LightColor == null ? DefLightColor : LightColor;
		this.DarkColor  = DarkColor == null ? DefDarkColor : DarkColor;
		// The fill is stored as the component background, which getFillColor and paint read back;
		// a null fill sets nothing.
		if ( FillColor != null )
		{
			setBackground( FillColor );
		}
    }

	//-----------------------------------------------------------------------
	// BevelRect static methods
	//	
    private static
    final	void
    draw_BevelRect ( java.awt.Graphics Graphics, int x, int y, int Width, int Height,
                          int Thickness, int FrameRelief,
                          java.awt.Color LightColor, java.awt.Color DarkColor,
						  java.awt.Color FillColor
    			  )
    {
        int     i, x1, x2, y1, y2;
        // Width of each band of a groove or ridge and the unit of the fill inset; thickness 3
        // gives 1.
        int     HalfThickness = (Thickness / 2);

        // The interior is filled before the frame so the edges drawn after it cover any overlap;
        // the inset is 2*HalfThickness per side, so thickness 4 at 0,0 in a 20 by 12 area fills
        // from 4,4 a 12 by 4 block, and thickness 1 fills the whole area.
        if ( FillColor != null )
        {
            Graphics.setColor( FillColor );
            Graphics.fillRect( x + 2*HalfThickness,
                               y + 2*HalfThickness,
                               Width - 4*HalfThickness,
                               Height - 4*HalfThickness
            );
        }
        switch ( FrameRelief )
        {
          case NoFrame:
            break;

          case RaisedFrame:
          case SunkenFrame:
            // Raised puts LightColor on the top and left edges and DarkColor on the right and
            // bottom; Sunken swaps them.
            Graphics.setColor( FrameRelief == RaisedFrame ? LightColor : DarkColor );
            // Each pass draws one top row, ending one pixel earlier than the last, which mitres
            // the top-right corner.
            for ( i = 0, x1 = x, x2 = x + Width - 2, y1 = y;
                  i < Thickness;
                  i += 1, x2 -= 1, y1 += 1
                )
            {
                Graphics.drawLine( x1, y1, x2, y1 );
            }
            // Left columns start below the top rows at y + Thickness and end one pixel higher each
            // pass.
            for ( i = 0, x1 = x,y1 = y + Thickness, y2 = y + Height - 1;
                  i < Thickness;
                  i += 1, x1 += 1, y2 -= 1
                )
            {
                Graphics.drawLine( x1, y1, x1, y2 );
            }
            Graphics.setColor( FrameRelief == RaisedFrame ? DarkColor : LightColor );
            // Right columns start one row lower each pass and stop above the bottom rows.
            for ( i = 0, x1 = x + Width - 1, y1 = y, y2 = y + Height - Thickness - 1;
                  i < Thickness;
                  i += 1, x1 -= 1, y1 += 1
                )
            {
                Graphics.drawLine( x1, y1, x1, y2 );
            }
            // Bottom rows run to the right edge, each starting one pixel further in; at 0,0 with
            // Width 10, Height 6, Thickness 1 the four loops draw row 0 from x 0 to 8, column 0
            // rows 1 to 5, column 9 rows 0 to 4 and row 5 from x 1 to 9, touching each border
            // pixel once.
            for ( i = 0, x1 = x + 1, y1 = y + Height - 1, x2 = x + Width - 1;
                  i < Thickness;
                  i += 1, x1 += 1, y1 -= 1
                )
            {
                Graphics.drawLine( x1, y1, x2, y1 );
            }
            break;

          case FlatFrame:
            // Four bands of Thickness in LightColor; the corners are filled twice and DarkColor is
            // not used.
            Graphics.setColor( LightColor );
            Graphics.fillRect( x, y, Width, Thickness );
            Graphics.fillRect( x, y, Thickness, Height );
            Graphics.fillRect( x + Width - Thickness, y, Thickness, Height );
            Graphics.fillRect( x, y + Height - Thickness, Width, Thickness );
            break;

          case GrooveFrame:
          case RidgeFrame:
            // Grooves and ridges draw two nested frames of HalfThickness each; the outer frame's
            // top and left take this first colour.
            Graphics.setColor( FrameRelief == RidgeFrame ? LightColor : DarkColor );

            for ( i = 0, x1 = x, x2 = x + Width - 2, y1 = y;
                  i < HalfThickness;
                  i += 1, x2 -= 1, y1 += 1
                )
            {
                Graphics.drawLine( x1, y1, x2, y1 );
            }
            for ( i = 0, x1 = x,y1 = y + HalfThickness, y2 = y + Height - 1;
                  i < HalfThickness;
                  i += 1, x1 += 1, y2 -= 1
                )
            {
                Graphics.drawLine( x1, y1, x1, y2 );
            }
            // The outer frame's right and bottom take the second colour.
            Graphics.setColor( FrameRelief == RidgeFrame ? DarkColor : LightColor );

            for ( i = 0, x1 = x + Width - 1, y1 = y, y2 = y + Height - HalfThickness - 1;
                  i < HalfThickness;
                  i += 1, x1 -= 1, y1 += 1
                )
            {
                Graphics.drawLine( x1, y1, x1, y2 );
            }
            for ( i = 0, x1 = x + 1, y1 = y + Height - 1, x2 = x + Width - 1;
                  i < HalfThickness;
                  i += 1, x1 += 1, y1 -= 1
                )
            {
                Graphics.drawLine( x1, y1, x2, y1 );
            }

            // The inner frame sits HalfThickness inside and keeps the second colour for its top
            // and left; a GrooveFrame of thickness 2 thus has a dark outer top-left line, a light
            // outer bottom-right line, a light inner top-left line and a dark inner bottom-right
            // line.
            for ( i = 0, x1 = x+HalfThickness, x2 = x+Width - HalfThickness - 2,
                  y1 = y+HalfThickness;
                  i < HalfThickness;
                  i += 1, x2 -= 1, y1 += 1
                )
            {
                Graphics.drawLine( x1, y1, x2, y1 );
            }
            for ( i = 0, x1 = x+HalfThickness, y1 = y+HalfThickness,
                                        y2 = y + Height - HalfThickness - 1;
                  i < HalfThickness;
                  i += 1, x1 += 1, y2 -= 1
                )
            {
                Graphics.drawLine( x1, y1, x1, y2 );
            }
            // The inner right and bottom return to the first colour, completing the reversed inner
            // bevel.
            Graphics.setColor( FrameRelief == RidgeFrame ? LightColor : DarkColor );

            for ( i = 0, x1 = x + Width - HalfThickness - 1,
                  y1 = y+HalfThickness, y2 = y + Height - HalfThickness - 1;
                  i < HalfThickness;
                  i += 1, x1 -= 1, y1 += 1
                )
            {
                Graphics.drawLine( x1, y1, x1, y2 );
            }
            for ( i = 0, x1 = x+HalfThickness + 1, y1 = y + Height - HalfThickness - 1,
                  x2 = x + Width - HalfThickness - 1;
                  i < HalfThickness;
                  i += 1, x1 += 1, y1 -= 1
                )
            {
                Graphics.drawLine( x1, y1, x2, y1 );
            }
            break;

          default:
            break;
        }
	}

    public static
    final	void
    draw ( java.awt.Graphics /* borrowed */ Graphics, int x, int y, int Width, int Height )
    {
        // Thickness 1 with GrooveFrame is raised to 2 by the full overload.
        draw( Graphics, x, y, Width, Height, DefFrameThickness, GrooveFrame,
              DefLightColor, DefDarkColor, null
        );
    }

    public static
    final	void
    draw ( java.awt.Graphics /* borrowed */ Graphics, int x, int y, int Width, int Height,
           int	FrameRelief )
    {
        draw( Graphics, x, y, Width, Height, DefFrameThickness, FrameRelief,
              DefLightColor, DefDarkColor, null
        );
    }

    public static
    final	void
    draw ( java.awt.Graphics /* borrowed */ Graphics, int x, int y, int Width, int Height,
           int	FrameThickness,
           int	FrameRelief
    )
    {
        draw( Graphics, x, y, Width, Height, FrameThickness, FrameRelief,
              DefLightColor, DefDarkColor, null
        );
    }

    public static
    final	void
    draw ( java.awt.Graphics /* borrowed */ Graphics, int x, int y, int Width, int Height,
           int	FrameThickness,
           int	FrameRelief,
           java.awt.Color	 /* borrowed */ FillColor
    )
    {
        // Null colours are replaced by the defaults in the full overload.
        draw( Graphics, x, y, Width, Height, FrameThickness, FrameRelief,
              null, null, FillColor // copy DefColors
        );
    }

    public static
    final	void
    draw ( java.awt.Graphics /* borrowed */ Graphics,
           int	x,
           int	y,
           int	Width,
           int	Height,
           int	FrameThickness,
           int	FrameRelief,
           java.awt.Color	 /* borrowed */ LightColor,
           java.awt.Color	 /* borrowed */ DarkColor
    )
    {
        draw( Graphics, x, y, Width, Height, FrameThickness, FrameRelief,
              LightColor, DarkColor,
			  null // no color to fill
		);
    }

    public static
    final	void
    draw ( java.awt.Graphics /* borrowed */ Graphics,
           int	x,
           int	y,
           int	Width,
           int	Height,
           int	FrameThickness,
           int	FrameRelief,
           java.awt.Color	 /* borrowed */ LightColor,
           java.awt.Color	 /* borrowed */ DarkColor,
           java.awt.Color	 /* borrowed */ FillColor
    )
    {
        int     Thickness;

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
		// Only exact zero sizes stop here; any other size is widened below.
		if ( Width == 0 || Height == 0 )
		{
			// Zero size.  Nothing to do
			return ;
		}
		// A frame with no thickness or no relief still goes on when a fill is given, so only the
		// fill is drawn.
		if ( FrameThickness == 0 || FrameRelief == NoFrame )
		{
			if ( FillColor == null )
			{
				// Zero sized frame and no color to fill.
				//  Nothing to do.
				return ;
			}
		}
        // Same minimums as the constructor; with NoFrame the thickness still sets the fill inset,
        // e.g. 3 gives HalfThickness 1 and a 2 pixel inset.
        if ( FrameRelief == NoFrame )
        {
            Thickness = max( 0, FrameThickness );
        }
        else
        if ( FrameRelief <= FlatFrame )
        {
            Thickness = max( 1, FrameThickness );
        }
        else
        {
            Thickness = max( 2, FrameThickness );
        }
        // Each side is widened to at least 2 and twice the thickness, so a 3 by 3 request with
        // thickness 2 draws 4 by 4.
        Width       = max( 2, 2*Thickness, Width );
        Height      = max( 2, 2*Thickness, Height );
        draw_BevelRect( Graphics, x, y, Width, Height, Thickness, FrameRelief,
                        LightColor == null ? DefLightColor : LightColor,
                        DarkColor == null ? DefDarkColor : DarkColor,
						FillColor
        );
    }

    //-----------------------------------------------------------------------
    // sunda.lite.BevelRect public methods
    //
    public final
    java.awt.Color getDarkColor()
    {
        return DarkColor;
    }

    public final
	java.awt.Color getFillColor()
    {
        // The fill is the background, which AWT inherits from the parent when none was set on this
        // canvas.
        return getBackground();
    }

    public final
    int getFrameRelief()
    {
        return FrameRelief;
    }

    public final
    int getFrameThickness()
    {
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
		// Minimum and preferred sizes are equal; MinWidth 2, MinHeight 2 and thickness 3 give 6 by
		// 6.
		return new java.awt.Dimension( max( MinWidth, 2*FrameThickness ),
									   max( MinHeight, 2*FrameThickness )
		);
	}

	public java.awt.Dimension getPreferredSize()
	{
		return new java.awt.Dimension( max( MinWidth, 2*FrameThickness ),
										max( MinHeight, 2*FrameThickness )
		);
	}

    public final
    java.awt.Dimension getSize()
    {
        // Returns the cached size from setSize or setBounds, 0 by 0 until one of them runs.
        return new java.awt.Dimension( Width, Height );
    }

    public void paint( java.awt.Graphics /* borrowed */ Graphics )
    {
		// The background is passed as the fill, so paint covers the inside itself; update relies
		// on this instead of clearing.
		draw_BevelRect( Graphics, 0, 0, Width, Height, FrameThickness, FrameRelief,
					    LightColor, DarkColor, getBackground()
		);
    }

    public void setBounds (int x, int y, int Width, int Height)
    {
        // Sizes are only ever enlarged; 1 by 1 with thickness 2 and minimums of 2 becomes 4 by 4.
        Width   = max( Width, MinWidth, 2*FrameThickness );
        Height  = max( Height, MinHeight, 2*FrameThickness );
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

    public final
    void setDarkColor( java.awt.Color DarkColor )
    {
        this.DarkColor  = DarkColor  == null ? DefDarkColor  : DarkColor;
        // Each setter repaints so the change shows at once.
        repaint();
    }

    public final
    void setFillColor ( java.awt.Color FillColor )
    {
        // A null fill keeps the current background, so only the repaint happens.
        if ( FillColor != null )
		{
			setBackground( FillColor );
		}
        repaint();
    }

    public final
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
        // Re-applies the minimums for the new relief, e.g. RaisedFrame with thickness 1 switched
        // to GrooveFrame becomes 2; a raised thickness stays when moving back to NoFrame.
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
        // Codes above FlatFrame are GrooveFrame and RidgeFrame, which need 2; RaisedFrame,
        // SunkenFrame and FlatFrame need 1 and NoFrame keeps the value.
        if ( FrameRelief > FlatFrame )
        {
            this.FrameThickness = FrameThickness < 2 ? 2 : FrameThickness;
        }
        else
        if ( FrameRelief != NoFrame )
        {
            this.FrameThickness = FrameThickness < 1 ? 1 : FrameThickness;
        }
        else
        {
            this.FrameThickness = FrameThickness;
        }
        repaint();
    }

    public final
    void setLightColor ( java.awt.Color LightColor )
    {
        this.LightColor = LightColor == null ? DefLightColor : LightColor;
        repaint();
    }

    public
    void setSize ( int Width, int Height )
    {
        // Same clamp as setBounds.
        Width   = max( Width, MinWidth, 2*FrameThickness );
        Height  = max( Height, MinHeight, 2*FrameThickness );
        // super.setSize runs only when the clamped size differs from the cache, so repeating a
        // size does nothing.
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

    public final void update( java.awt.Graphics	 /* borrowed */ Graphics )
    {
        // Paint is called without the inherited background clear; the background fill drawn by
        // paint takes its place.
        paint( Graphics );
    }

	protected
	String paramString()
	{
		// getRGB is called on both colours and on the background when one is set.
		return super.paramString() + ","
			   + "MinSize=" + MinWidth + "x" + MinHeight + ","
			   + "FrameThickness=" + FrameThickness + ","
			   + "FrameRelief=" + FrameRelief + ","
               + "LightColor=#" + Integer.toHexString( LightColor.getRGB() ) + ","
               + "DarkColor=#"  + Integer.toHexString( DarkColor.getRGB() ) + ","
               + "FillColor="   + ( getBackground() == null ? "null"
                                    : "#" + Integer.toHexString( getBackground().getRGB() ) );
	}

    //-----------------------------------------------------------------------
    // sunda.lite.BevelRect private utility methods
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

} // end of class|interface: BevelRect
