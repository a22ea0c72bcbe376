/*
 * Draws a PushButton that carries a filled triangle pointing in one of eight directions, or a
 * square for Arrow_C, placed by one of nine alignments. Drawing state is computed lazily in two
 * stages, gated by the inherited Calibration_required and Arrangement_required flags.
 * doCalibration turns Direction and BaseLength into an outline at the origin, and doArrangement
 * moves that outline into the padded cell. Setters record the value, mark the affected stage stale
 * and repaint. paint, getMinimumSize and getPreferredSize bring the stages up to date before they
 * read the computed fields.
 */
package sunda.lite;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Insets;
import java.awt.event.ActionListener;

public class ArrowPushButton extends PushButton {

// arrow orientations values --------------------------------------------------

  public static final int Arrow_C  = 10 ;
  public static final int Arrow_N  = 11 ;
  public static final int Arrow_NE = 12 ;
  public static final int Arrow_E  = 13 ;
  public static final int Arrow_SE = 14 ;
  public static final int Arrow_S  = 15 ;
  public static final int Arrow_SW = 16 ;
  public static final int Arrow_W  = 17 ;
  /**
   * The constructor and setDirection reject anything outside Arrow_C (10) to Arrow_NW (18), so
   * added directions must fit in that range and get a case in doCalibration.
   */
  public static final int Arrow_NW = 18 ;

// border modes values --------------------------------------------------------

  static public final int NoBorder      = 0 ;
  static public final int AngularBorder = 1 ;
  /**
   * These border modes are not interpreted in this class; the constructor only forwards them to
   * the superclass.
   */
  static public final int RoundBorder   = 2 ;

// alignment option values ----------------------------------------------------

  static public final int Align_C  = 10 ;
  static public final int Align_N  = 11 ;
  static public final int Align_NE = 12 ;
  static public final int Align_E  = 13 ;
  static public final int Align_SE = 14 ;
  static public final int Align_S  = 15 ;
  static public final int Align_SW = 16 ;
  static public final int Align_W  = 17 ;
  /**
   * Valid alignments are 10 to 18, plus 0, which the constructor and setAlignment map to Align_C;
   * each value has its own case in doArrangement.
   */
  static public final int Align_NW = 18 ;

// default values

  public static final int   DefBorderThickness = 1 ;
  public static final int   DefBorderMode      = RoundBorder ;
  public static final Color DefBorderColor     = Color.black ;
     
  public static final int   DefFrameThickness  = 1 ;
  public static final Color DefLightColor      = Color.white ;
  public static final Color DefDarkColor       = Color.darkGray ;

  /**
   * With Thickness 1, no pads and an 8-pixel square, the computed preferred size is 8 + 2 + 5 =
   * 15, equal to these defaults.
   */
  public static final int   DefWidth           = 15 ;
  public static final int   DefHeight          = 15 ;
  public static final int   DefAlignment       = Align_C ;
  public static final Color DefUpColor         = Color.lightGray ;
  public static final Color DefDownColor       = Color.gray ;

  public static final int   DefDirection       = Arrow_C ;
  public static final Color DefArrowColor      = Color.black ;

// instance variables ---------------------------------------------------------

  int ArrowWidth, ArrowHeight ;

  /**
   * BaseLength is kept at 4 or more by the constructor and setBaseLength.
   */
  int Direction, BaseLength ;

  int       Alignment ;
  Color     ArrowColor ;

  /**
   * Padding in pixels around the arrow cell, set only through setInsets.
   */
  int IPadL, IPadR, IPadT, IPadB ;

  /**
   * Shape outline with its top-left at the origin, as written by make_Arrow: the corners, then a
   * repeat of the first corner.
   */
  int[] ArrowX  = new int[5]; 
  int[] ArrowY  = new int[5]; 

  /**
   * ArrowN is the number of points filled (3 or 4); ArrowDX and ArrowDY are the alignment offset
   * inside the cell.
   */
  int ArrowN, ArrowDX, ArrowDY ;

  /**
   * Outline in component coordinates, as read by fillPolygon in paint.
   */
  int[] PaintX = new int[5]; 
  int[] PaintY = new int[5]; 

// instance variables calculated in doArrangement() ---------------------------

  int CellX, CellY, CellWidth, CellHeight ;

// Class Constructors --------------------------------------------------------

  public ArrowPushButton( int     direction,
                          int     baseLength,
                          ActionListener al,
                          String  ciTip,
                          String  qiTip )
    {
      // Defaults fill in everything except direction, base length, listener and tips, and the
      // QuickInfoManager is null.
      this( direction, baseLength, al, ciTip,
            DefWidth, DefHeight,
            DefAlignment,
            DefBorderThickness, DefBorderMode, DefBorderColor,
            DefFrameThickness, DefLightColor,  DefDarkColor,
            DefUpColor, DefDownColor,
            DefArrowColor, qiTip, null ) ;
    }

  public ArrowPushButton( int     direction,
                          int     baseLength,
                          ActionListener al,
                          String  ciTip,
                          Color   arrowControlColor,
                          String  qiTip )
    {
      // A null arrowControlColor is accepted and ends up as DefArrowColor.
      this( direction, baseLength, al, ciTip,
            DefWidth, DefHeight,
            DefAlignment,
            DefBorderThickness, DefBorderMode, DefBorderColor,
            DefFrameThickness, DefLightColor,  DefDarkColor,
            DefUpColor, DefDownColor,
            arrowControlColor, qiTip, null ) ;
    }

  public ArrowPushButton( int     direction,
                          int     baseLength,
                          ActionListener al,
                          String  ciTip,

                          int   width,
                          int   height,
                          int   alignment,

                          int   borderThickness, 
                          int   borderMode, 
                          Color borderColor,

                          int   frameThickness, 
                          Color lightColor,
                          Color darkColor,

                          Color upColor,
                          Color downColor,

                          Color arrowControlColor,

                          String qiTip,
                          QuickInfoManager qim )
  {  
    // The superclass constructor runs before any checks here, so the exceptions below arrive after
    // it has completed.
    super( al, ciTip,
           width, height,
           borderThickness, borderMode, borderColor,
           frameThickness, lightColor, darkColor,
           upColor, downColor, qiTip, qim ) ;

// check direction ------------------------------------------------------------

    if ((direction < Arrow_C) || (direction > Arrow_NW)) 
        
        throw new IllegalArgumentException( "illegal arrow "
                +"\"Direction\" (" + direction + ")" ) ;

    // Only directions 10 to 18 reach this point. The base length that follows is clamped to at
    // least 4, so 1 becomes 4 and 12 stays 12.
    Direction = direction ;

// check baseLength -----------------------------------------------------------

    BaseLength = max( 4, baseLength ) ;

// check alignment ------------------------------------------------------------

    if( alignment == 0 ) alignment = Align_C ;

    else if( (alignment < Align_C) || (alignment > Align_NW) )

       throw new IllegalArgumentException( "illegal \"Alignment\" ("
          + alignment + ")" ) ; 

    // 0 was mapped to Align_C above; any other value outside 10 to 18 threw.
    Alignment = alignment ;

// initialise arrow colour

    ArrowColor = (arrowControlColor == null) ? DefArrowColor
                                             : arrowControlColor ;

// initialise iPads - pads values to be intially 0 on each side ---------------

    IPadT = IPadB = IPadL = IPadR = 0 ; 
  }

  /**
   * Does the arrangement of the various parts of the component.
   */
  void doArrangement()
  {
    // Calibration runs first because the offsets below are computed from ArrowWidth and
    // ArrowHeight.
    if( Calibration_required ) doCalibration() ;

    // The frame allowance and the pads are subtracted from the component size. For Height 15,
    // Thickness 1 and a top pad of 2: CellY = 1 + 2 + 2 = 5 and CellHeight = 15 - 2 - 5 - 2 = 6.
    CellX      = Thickness + 2 + IPadL ;
    CellY      = Thickness + 2 + IPadT ;
    CellWidth  = Width  - 2*Thickness - 5 - IPadL - IPadR ;
    CellHeight = Height - 2*Thickness - 5 - IPadT - IPadB ;

    // No default branch exists here. A shape larger than the cell gives negative offsets and pokes
    // out of the cell.
    switch( Alignment ) {

      // Integer halving leaves any odd pixel on the right or bottom. For a cell 6 high and a shape
      // 3 high, ArrowDY = 3 / 2 = 1, which leaves 1 pixel above and 2 below.
      case Align_C : ArrowDX = (CellWidth  - ArrowWidth )/2 ;
                     ArrowDY = (CellHeight - ArrowHeight)/2 ;
                     break ;

      case Align_N : ArrowDX = (CellWidth - ArrowWidth )/2 ;
                     ArrowDY = 0 ;
                     break ;

      case Align_NE: ArrowDX = CellWidth - ArrowWidth ;
                     ArrowDY = 0 ;
                     break ;

      case Align_E : ArrowDX = CellWidth - ArrowWidth ;
                     ArrowDY = (CellHeight - ArrowHeight)/2 ;
                     break ;

      case Align_SE: ArrowDX = CellWidth - ArrowWidth ;
                     ArrowDY = CellHeight - ArrowHeight ;
                     break ;

      case Align_S : ArrowDX = (CellWidth - ArrowWidth)/2 ;
                     ArrowDY = CellHeight - ArrowHeight ;
                     break ;

      case Align_SW: ArrowDX = 0 ;
                     ArrowDY = CellHeight - ArrowHeight ;
                     break ;

      case Align_W : ArrowDX = 0 ;
                     ArrowDY = (CellHeight - ArrowHeight)/2 ;
                     break ;

      case Align_NW: ArrowDX = 0 ;
                     ArrowDY = 0 ;
                     break ;

    }

    // The outline is converted to component coordinates once here, not on every paint.
    shift_Arrow( CellX + ArrowDX, CellY + ArrowDY ) ;

    // Cleared only after PaintX and PaintY are filled, so paint reuses them until a setter marks
    // the arrangement stale.
    Arrangement_required = false ;            
  }

  /**
   * Performs the direction dependent calculations.
   */
  void doCalibration()
  {
    // bl025 is BaseLength halved, bl050 is BaseLength rounded down to even, and bl070 is bl050
    // times 0.7071, rounded, which makes the diagonal triangles' legs. For BaseLength 5: bl025 =
    // 2, bl050 = 4, bl070 = (int)(2.83 + 0.5) = 3.
    int bl025 = BaseLength/2, bl050 = 2*bl025,
        bl070 = (int) (0.7071*bl050 + 0.5) ;

//                N Pts, Point1:X,Y, Point2:X,Y, Point3:X,Y,
//                                              Point4:X,Y,
//                                              Width,Height

    switch( Direction ) {

      // A square of side bl050, drawn with four points.
      case Arrow_C: make_Arrow(4, 0  , 0    , bl050, 0    , bl050, bl050,
                                  0  , bl050, bl050, bl050 ) ;
                    break ;

      // An upward triangle: the apex at (bl025,0) and the base on y = bl025, giving a bl050 by
      // bl025 box.
      case Arrow_N : make_Arrow( 3, bl025, 0    , bl050, bl025, 0   , bl025 ,
                                    0    , 0    , bl050, bl025 ) ;
                    break ;

      // The diagonal shapes are right triangles with legs of bl070; here the right angle is at the
      // top right.
      case Arrow_NE: make_Arrow( 3, 0    , 0    , bl070, 0    , bl070, bl070,
                                    0    , 0    , bl070, bl070 ) ;
                    break ;

      // A rightward triangle: the base on x = 0 and the apex at (bl025,bl025), giving a box bl025
      // wide and bl050 tall.
      case Arrow_E : make_Arrow( 3, 0    , 0    , bl025,  bl025, 0   , bl050 ,
                                    0    , 0    , bl025, bl050 ) ;
                    break ;

      // The right angle is at the bottom right, at (bl070,bl070).
      case Arrow_SE: make_Arrow( 3, bl070, 0    , bl070, bl070, 0    , bl070, 
                                    0    , 0    , bl070, bl070 ) ;
                    break ;

      // A downward triangle: the base on y = 0 and the apex at (bl025,bl025).
      case Arrow_S : make_Arrow( 3, 0    , 0    , bl050, 0 , bl025 , bl025,
                                                               0    , 0     , bl050, bl025 ) ;
                    break ;

      // The right angle is at the bottom left, at (0,bl070).
      case Arrow_SW: make_Arrow( 3, 0    , 0    , bl070, bl070, 0    , bl070, 
                                    0    , 0    , bl070, bl070 ) ;
                    break ;

      // A leftward triangle: the base on x = bl025 and the apex at (0,bl025).
      case Arrow_W : make_Arrow( 3, bl025, 0    , bl025, bl050 , 0    , bl025 , 
                                    0    , 0    , bl025, bl050 ) ;
                    break ;

      // The right angle is at the top left, at the origin.
      case Arrow_NW: make_Arrow( 3, 0    , 0    , bl070, 0    , 0    , bl070, 
                                    0    , 0    , bl070, bl070 ) ;
                    break ;

    }

    // The shape's size may have changed, so the offsets computed by doArrangement must be redone.
    Calibration_required = false ;            
    Arrangement_required = true ;
  }

  private final void make_Arrow( int n, int px1, int py1,
                                        int px2, int py2,
                                        int px3, int py3,
                                        int px4,int py4,
                                        int w, int h)
  {
    ArrowN    = n ;
    ArrowX[0] = px1 ; ArrowY[0] = py1 ;
    ArrowX[1] = px2 ; ArrowY[1] = py2 ;
    ArrowX[2] = px3 ; ArrowY[2] = py3 ;

    // A triangle repeats its first point in slot 3 and leaves slot 4 as it was; the square fills
    // slots 3 and 4. fillPolygon uses only ArrowN points and closes the outline itself.
    if( n == 3 ) { ArrowX[3] =  px1 ; ArrowY[3] =  py1 ; }

           else { ArrowX[3] =  px4 ; ArrowY[3] =  py4 ;
                  ArrowX[4] =  px1 ; ArrowY[4] =  py1 ;
                } 
    // The bounding box is stored apart from the points and is read by doArrangement and the size
    // methods.
    ArrowWidth  = w ;
    ArrowHeight = h ;
  }
    
  private final void shift_Arrow( int dx, int dy)
  {
    // Every slot is copied with the offset, including slots beyond ArrowN, which paint does not
    // read.
    PaintX[0] = ArrowX[0] + dx ; PaintY[0] = ArrowY[0] + dy ;
    PaintX[1] = ArrowX[1] + dx ; PaintY[1] = ArrowY[1] + dy ;
    PaintX[2] = ArrowX[2] + dx ; PaintY[2] = ArrowY[2] + dy ;
    PaintX[3] = ArrowX[3] + dx ; PaintY[3] = ArrowY[3] + dy ;
    PaintX[4] = ArrowX[4] + dx ; PaintY[4] = ArrowY[4] + dy ;
  }



  /**
   * Gets the Alignment attribute of the ArrowPushButton object
   *
   * @return   The Alignment value
   */
  public int getAlignment()
  {
    return Alignment ;
  }


  /**
   * Gets the ArrowColor attribute of the ArrowPushButton object
   *
   * @return   The ArrowColor value
   */
  public Color getArrowColor()
  {
    return ArrowColor ;
  }


  /**
   * Gets the BaseLength attribute of the ArrowPushButton object
   *
   * @return   The BaseLength value
   */
  public int getBaseLength()
  {
    return BaseLength ;
  }


  /**
   * Gets the Direction attribute of the ArrowPushButton object
   *
   * @return   The Direction value
   */
  public int getDirection()
  {
    return Direction ;
  }


  /**
   * Gets the current internal pad values.
   *
   * @return   The Insets value
   */
  public Insets getInsets()
  {
    // The returned Insets is newly built from the pad fields.
    return new Insets( IPadT, IPadL, IPadB, IPadR ) ;
  }


  /**
   * Gets the minimum size of the button.
   *
   * @return   The MinimumSize value
   */
  public Dimension getMinimumSize()
  {
    // The width is ArrowWidth + 2*Thickness + 5 + IPadL + IPadR, but at least MinWidth. A 4-pixel
    // square with Thickness 1 and pads of 1 on each side gives 4 + 2 + 5 + 2 = 13 before the
    // MinWidth floor.
    if( Calibration_required ) doCalibration() ;

    return new Dimension( max(MinWidth,  ArrowWidth  + 2*Thickness + 5
                                                   + IPadL + IPadR),
                          max(MinHeight, ArrowHeight + 2*Thickness + 5
                                                   + IPadT + IPadB) ) ;
  }


  /**
   * Returns the preffered size of the button.
   *
   * @return   The PreferredSize value
   */
  public Dimension getPreferredSize()
  {
    // Computed exactly as getMinimumSize.
    if( Calibration_required ) doCalibration() ;

    return new Dimension( max(MinWidth,  ArrowWidth  + 2*Thickness + 5
                                                    + IPadL + IPadR),
                          max(MinHeight, ArrowHeight + 2*Thickness + 5
                                                   + IPadT + IPadB) ) ;
  }


  /**
   * Paints the ArrowButton.
   *
   * @param   g           the graphics context
   */
  public void paint( Graphics g )
  {
    // The order matters, because doArrangement depends on the shape size that doCalibration
    // produces.
    if( Calibration_required ) doCalibration() ;
    if( Arrangement_required ) doArrangement() ;

    // The button face is drawn first, then the arrow over it.
    super.paint( g ) ;          

    if( isEnabled() ) { g.setColor( ArrowColor ) ;
                        g.fillPolygon( PaintX, PaintY, ArrowN ) ;
                      }

                 else {
                        // When disabled, a white fill offset by one pixel right and down sits
                        // under a gray fill at the arranged spot, which gives an engraved look.
                        g.setColor( Color.white ) ; 
                        shift_Arrow( CellX + ArrowDX + 1, CellY + ArrowDY + 1 ) ;
                        g.fillPolygon( PaintX, PaintY, ArrowN ) ;

                        g.setColor( Color.gray ) ; 
                        // Shifting back restores PaintX and PaintY, which an enabled paint reuses
                        // without calling doArrangement.
                        shift_Arrow( CellX + ArrowDX, CellY + ArrowDY ) ;
                        g.fillPolygon( PaintX, PaintY, ArrowN ) ;
                      } 
  }


  /**
   * Sets the Alignment attribute of the ArrowPushButton object
   *
   * @param arg_Alignment  The new Alignment value
   */
  public void setAlignment( int arg_Alignment )
  {
    // 0 is read as Align_C, as in the constructor.
    int al = (arg_Alignment == 0) ? Align_C : arg_Alignment ;

    if( (al < Align_C) || (al > Align_NW) ) 
        
        throw new IllegalArgumentException( "illegal "
                                           +"\"Alignment\" (" + al + ")" ) ;

    // Only placement changes, so calibration is not needed. Setting the same alignment again does
    // nothing.
    if( al != Alignment )
    {
      Alignment = al ;

      Arrangement_required = true ;

      repaint() ;
    }
  }


  /**
   * Sets the ArrowColor attribute of the ArrowPushButton object
   *
   * @param arg_ArrowColor  The new ArrowColor value
   */
  public void setArrowColor( Color arg_ArrowColor )
  {
    // null falls back to DefArrowColor. Layout is not affected, and a repaint is requested every
    // time.
    ArrowColor = (arg_ArrowColor == null) ? DefArrowColor
                                          : arg_ArrowColor ; 
    repaint() ;
  }


  /**
   * Sets the BaseLength attribute of the ArrowPushButton object
   *
   * @param arg_BaseLength  The new BaseLength value
   */
  public void setBaseLength( int arg_BaseLength )
  {
    // Clamped to a minimum of 4, so setBaseLength(-5) stores 4.
    int bl = max( 4, arg_BaseLength ) ;

    if( bl != BaseLength )
    {
      BaseLength = bl ;

      // A new base length means a new outline; calibration then also marks the arrangement stale.
      Calibration_required = true ;

      repaint() ;
    }
  }

  /**
   * Sets the Direction attribute of the ArrowPushButton object
   *
   * @param arg_Direction  The new Direction value
   */
  public void setDirection( int arg_Direction )
  {
    // Unlike setAlignment, this check does not accept 0.
    if( (arg_Direction < Arrow_C) || (arg_Direction > Arrow_NW) ) 
        
        throw new IllegalArgumentException( "illegal arrow "
                         +"\"Direction\" (" + arg_Direction + ")" ) ;

    if( arg_Direction != Direction )
    {
      Direction = arg_Direction ;

      // The outline is rebuilt on the next paint or size query.
      Calibration_required = true ;
      repaint() ;
    }
  }


  /**
   * Sets the four pad values of the button.
   *
   * @param insets  The new Insets value
   */
  public void setInsets( Insets insets )
  {
    // null means no padding; otherwise the fields are passed in the top, left, bottom, right order
    // of the four-argument overload.
    if( insets == null ) setInsets( 0, 0, 0, 0 ) ;

                    else setInsets( insets.top, insets.left,
                                    insets.bottom, insets.right ) ; 

  }


  /**
   * Sets the padding amounts of the button.
   *
   * @param t     top
   * @param l     left
   * @param b     bottom
   * @param r     right
   */
  public void setInsets( int t, int l, int b, int r )
  {
    // Values are stored without checks, and a negative pad widens the cell. Passing the current
    // four values causes no repaint.
    if( (l != IPadL) || (r != IPadR) || (t != IPadT) || (b != IPadB) )
    {
      IPadL = l ;
      IPadR = r ;
      IPadT = t ;
      IPadB = b ;

      // Pads shift the cell only, so the outline stays and only the offsets are redone.
      Arrangement_required = true ;

      repaint() ;
    }
  }



  protected String paramString()
  {
    // The colour appears as the hex form of getRGB, alpha byte included, so opaque black prints as
    // #ff000000.
    return super.paramString() 
           + "," + "Direction="  + Direction
           + "," + "BaseLength=" + BaseLength
           + "," + "Alignment="  + Alignment
           + "," + "ArrowColor=#"+ Integer.toHexString(ArrowColor.getRGB())
           + "," + "Insets(TLBR)=" + IPadT + ":" + IPadL + ":"
                                   + IPadB + ":" + IPadR ;
  }

  // Auxiliary macro-functions

  private final static int max ( int a, int b ) 
       {
         // When a equals b, b is returned.
         return (a > b) ? a : b ; 
       }


  private final static int max (int a, int b, int c)
       {
         // Compares a and b first and then the winner against c: max(9, 2, 4) gives max(9, 4) = 9.
         if( a > b ) return max( a, c ) ;
                     return max( b, c ) ;
       }
}
