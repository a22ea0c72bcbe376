/*
 * Implements a lightweight AWT label that paints a text string next to one image chosen from a
 * small array of image slots, inside a bevelled frame drawn by BevelRect. Constructors and setters
 * store content and set the inherited Calibration_required or Arrangement_required flags.
 * getPreferredSize, getMinimumSize and paint then run doCalibration, which measures the font,
 * text, pattern and images, and doArrangement, which turns those sizes into cell, text and image
 * coordinates. Image loading runs asynchronously: sizes read as 0 until imageUpdate reports a
 * complete image and forces both steps again. Slot 1 is drawn while the label is enabled (or
 * whichever slot useImage picked), and slot 0 while it is disabled.
 */
package sunda.lite;

import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.Insets;
import java.awt.Toolkit;

/**
 * Label component whose layout state is computed lazily: every mutator only records the change and
 * requests a repaint, and the measured fields below are valid only after doCalibration and
 * doArrangement have run on the current content.
 */
public final class TextImageLabel
extends Control
{
  // --------------------------------------------------------------------------
  public static final int	NoFrame           = 0;
  /**
   * Relief codes for the borderRelief constructor argument; the value is passed unchanged to the
   * Control constructor and later used as FrameRelief when the frame is painted.
   */
  public static final int	RaisedFrame       = 1;
  public static final int	SunkenFrame       = 2;
  public static final int	FlatFrame         = 3;
  public static final int	GrooveFrame       = 4;
  public static final int	RidgeFrame        = 5;
  // --------------------------------------------------------------------------
  // for Alignment
  public static final int	Align_Left        = 17;
  /**
   * Align_Center and Align_Right share values with Align_C and Align_E, just as Align_Left equals
   * Align_W, so the named aliases and compass codes behave identically; valid codes are 10 to 18,
   * and 0 is accepted as Align_Left.
   */
  public static final int	Align_Center      = 10;
  public static final int	Align_Right       = 13;
  public static final int	Align_C           = 10;
  public static final int	Align_N           = 11;
  public static final int	Align_NE          = 12;
  public static final int	Align_E           = 13;
  public static final int	Align_SE          = 14;
  public static final int	Align_S           = 15;
  public static final int	Align_SW          = 16;
  public static final int	Align_W           = 17;
  public static final int	Align_NW          = 18;
  // for LineUp
  public static final boolean	ImageLeftOfText   = true;
  /**
   * LineUp true puts the image column at ContentX with the text after it; false puts the text
   * first and the images after the text column.
   */
  public static final boolean	TextRightOfImage  = true;
  public static final boolean	TextLeftOfImage   = false;
  public static final boolean	ImageRightOfText  = false;
  // --------------------------------------------------------------------------
  public  static final int	DisabledImage   =  0;
  /**
   * Index of the image drawn while enabled; together with DisabledImage (0) it fixes the minimum
   * slot count at EnabledImage+1, which is 2.
   */
  public  static final int	EnabledImage    =  1;
  public  static final int	DefFrameThickness = 0;
  public  static final int	DefFrameRelief    = 0;
  public  static final Color	DefLightColor     = Color.white;
  public  static final Color	DefDarkColor      = Color.darkGray;
  public  static final int	DefWidth          = 2;
  public  static final int	DefHeight         = 2;
  public  static final int	DefAlignment      = Align_Left;
  public  static final boolean	DefLineUp         = ImageLeftOfText;
  public  static final int	DefGap            = 4;
  // --------------------------------------------------------------------------
  int			IPadL;
  int			IPadR;
  int			IPadT;
  int			IPadB;
  
  /**
   * Never null: constructors and setText replace null with "".
   */
  String		Text;
  Font			TextFont;
  /**
   * Image slots; the array length is the storage capacity, while BitmapCount is how many leading
   * slots are addressable by getImage, setImage and useImage.
   */
  Image			Bitmap[];
  int			BitmapCount;
  /**
   * Slot drawn in the enabled state; useImage changes it, and it starts at EnabledImage.
   */
  int			BitmapUsed;
  int			Alignment;
  /**
   * Optional sample string whose measured width is used as a minimum width for the text column, so
   * the text column is never narrower than this sample, whatever the text.
   */
  String		Pattern;
  int			Gap;
  boolean		LineUp;
  
  /**
   * Fallback font created once by getFont when neither TextFont nor a parent font is available;
   * Calibration_wanted compares it by identity with the parent's font.
   */
  Font			act_Font;
  /**
   * Font ascent, added to TextY at the end of doArrangement because drawString positions text by
   * its baseline, not its top edge.
   */
  int			TextBase;
  int			TextWidth;
  int			TextHeight;
  int			BitmapWidth[];
  int			BitmapHeight[];
  int			BitmapX[];
  int			BitmapY[];
  /**
   * Largest width and height over all addressable images, so every image slot reserves the same
   * column regardless of which slot is shown.
   */
  int			TotalWidth;
  int			TotalHeight;
  /**
   * Area inside frame and padding in which content is aligned; may become negative if the
   * component is smaller than frame plus padding.
   */
  int			CellX;
  int			CellY;
  int			CellWidth;
  int			CellHeight;
  /**
   * Left edge of the combined text-and-image block after alignment.
   */
  int			ContentX;
  int			ContentY;
  int			ContentWidth;
  int			ContentHeight;
  int			TextX;
  int			TextY;
  int			PatternWidth;
  int			PatternHeight;
  // --------------------------------------------------------------------------
  // Constructors
  public TextImageLabel()
  // --------------------------------------------------------------------------
  {
    // Empty label with two null image slots and default gap, line-up, frame and alignment.
    this("", null, null, EnabledImage+1, DefGap, DefLineUp,
	DefFrameThickness, DefFrameRelief, DefAlignment,
	   0,                0,
		   DefLightColor, DefDarkColor, null,
		   null,	       null);
  }

  public TextImageLabel(String text, Image image)
  // --------------------------------------------------------------------------
  {
    // Stores the same image in both the enabled and disabled slot, so the picture does not change
    // when the label is disabled; only the text is drawn greyed.
    this(text, image, image, EnabledImage+1, DefGap, DefLineUp,
		         DefFrameThickness, DefFrameRelief, DefAlignment,
			    0,                0,
				    DefLightColor, DefDarkColor, null,
				    null,	           null);
  }

  public TextImageLabel(String text, Image image, int align)
  // --------------------------------------------------------------------------
  {
    this(text, image, image, EnabledImage+1, DefGap, DefLineUp,
		         DefFrameThickness, DefFrameRelief, align,
			    0,                0,
				    DefLightColor, DefDarkColor, null,
				    null,	           null);
  }

  public TextImageLabel(String text, Image image, int align, int height)
  // --------------------------------------------------------------------------
  {
    this(text, image, image, EnabledImage+1, DefGap, DefLineUp,
		         DefFrameThickness, DefFrameRelief, align,
			    0,                height,
				    DefLightColor, DefDarkColor, null,
				    null,	           null);
  }

  public TextImageLabel(String text, Image image, int align, Font font)
  // --------------------------------------------------------------------------
  {
    this(text, image, image, EnabledImage+1, DefGap, DefLineUp,
		         DefFrameThickness, DefFrameRelief, align,
			    0,                0,
				    DefLightColor, DefDarkColor, null,
				    font,                  null);
  }

  public TextImageLabel(String text, Image image, int align,
			  Font  font, Color  color)
  // --------------------------------------------------------------------------
  {
    this(text, image, image, EnabledImage+1, DefGap, DefLineUp,
		         DefFrameThickness, DefFrameRelief, align,
			    0,                0,
				    DefLightColor, DefDarkColor, null,
				    font,                  color);
  }

  public TextImageLabel(String text, Image image,     int  nBitmap,
			                    boolean imageLeft,
		         int   borderThickness, int   borderRelief,
		         int   align,
		         int   width,           int   height,
		         Color lightColor,      Color darkColor,
			 Color background,
			 Font  font,            Color color)
  // --------------------------------------------------------------------------
  {
    this(text, image, image, nBitmap, DefGap, imageLeft,
		         borderThickness, borderRelief, align,
			    width,            height,
				    lightColor, darkColor, background,
				    font,                  color);
  }

  /**
   * Master two-image constructor: image1 fills the enabled slot, image2 the disabled slot, and
   * nBitmap only sets the array capacity.
   */
  public TextImageLabel(String text, 
		 Image image1, Image image2, int nBitmap,      int  sep,
		 boolean imageLeft,          int borderThickness,
		 int   borderRelief,         int align,
		 int   width,                int height,
		 Color lightColor,           Color darkColor,
		 Color background,
		 Font  font,                 Color color)
  // --------------------------------------------------------------------------
  {
    // Frame, size and colours are handed to Control before any validation below, so super is
    // initialised even if an argument is rejected.
    super(borderThickness, borderRelief, width, height,
	  lightColor,        darkColor,      background);
    Text            = text  == null ? "" : text;
    // At least two slots are required because indices 0 and 1 are written unconditionally just
    // below.
    if (nBitmap < EnabledImage+1) {
      throw new IllegalArgumentException("illegal \"BitmapCount\" "+nBitmap);
    }
    Bitmap          = new Image[nBitmap];
    BitmapWidth     = new int  [nBitmap];
    BitmapX         = new int  [nBitmap];
    BitmapHeight    = new int  [nBitmap];
    BitmapY         = new int  [nBitmap];
    Bitmap[DisabledImage] = image2;
    Bitmap[EnabledImage]  = image1;
    // The addressable count is 2 whatever nBitmap is; larger arrays only add storage that
    // setImageCount or setImages can later use.
    BitmapCount           = DisabledImage + 2;
    if (sep < 0) {
      throw new IllegalArgumentException("illegal \"Gap\" ("+sep+")");
    }
    Gap          = sep;
    LineUp       = imageLeft;
    // Zero selects Align_Left; any value outside 10 to 18 is rejected.
    if (align == 0)
      Alignment  = Align_Left;
    else if ((align<Align_C) || (align>Align_NW)) {
      throw new IllegalArgumentException("illegal \"Alignment\" ("+align+")");
    } else Alignment  = align;
    // A null font means getFont falls back to the parent's font or the built-in Helvetica at paint
    // time.
    TextFont        = font;
    if (color != null)
      setForeground(color);
    Pattern         = null;
    PatternHeight   = 0;
    PatternWidth    = 0;
    IPadB = IPadT = IPadR = IPadL = 0;
    // Start with the enabled slot so that paint in the enabled state shows image1.
    BitmapUsed      = EnabledImage;
    // compute other dimensions
    TotalWidth      = TotalHeight  = 0;
    // compute dimension of Image content
    for (int iBitmap=0; iBitmap<BitmapCount; iBitmap++) {
      if (Bitmap[iBitmap]!= null) {
	// getWidth and getHeight with this as observer return -1 while the size is not yet known; -1
	// is stored as 0 so that the max sums below stay valid.
	BitmapWidth[iBitmap]  = Bitmap[iBitmap].getWidth(this);
	if (BitmapWidth[iBitmap] == -1) BitmapWidth[iBitmap] = 0;
	BitmapHeight[iBitmap] = Bitmap[iBitmap].getHeight(this);
	if (BitmapHeight[iBitmap] == -1) BitmapHeight[iBitmap] = 0;
	// Starts loading at natural size with this label as observer, so imageUpdate is called as data
	// arrives and can trigger re-measuring.
	Toolkit.getDefaultToolkit().prepareImage(Bitmap[iBitmap], -1, -1, this);
      } else {
	BitmapWidth[iBitmap]  = BitmapHeight[iBitmap] = 0;
      }
      TotalWidth  = max(TotalWidth,  BitmapWidth[iBitmap]);
      TotalHeight = max(TotalHeight, BitmapHeight[iBitmap]);
    }
  }

  public TextImageLabel(String text, Image image[])
  // --------------------------------------------------------------------------
  {
    // image must be non-null because its length is read here to size the slots; every entry
    // becomes addressable.
    this(text, image, image.length, DefGap, DefLineUp,
	DefFrameThickness, DefFrameRelief, DefAlignment,
	   0,                0,
		   DefLightColor, DefDarkColor, null,
		   null,	       null);
  }

  public TextImageLabel(String text, Image image[], int align)
  // --------------------------------------------------------------------------
  {
    this(text, image, image.length, DefGap, DefLineUp,
	       DefFrameThickness, DefFrameRelief, align,
			  0,                0,
				  DefLightColor, DefDarkColor, null,
				  null,	             null);
  }

  public TextImageLabel(String text, Image image[], int align, int height)
  // --------------------------------------------------------------------------
  {
    this(text, image, image.length, DefGap, DefLineUp,
	DefFrameThickness, DefFrameRelief, align,
		   0,                height,
	           DefLightColor, DefDarkColor, null,
		   null,	       null);
  }

  public TextImageLabel(String text, Image image[], int align, Font font)
  // --------------------------------------------------------------------------
  {
    this(text, image, image.length, DefGap, DefLineUp,
	DefFrameThickness, DefFrameRelief, align,
			  0,                0,
				  DefLightColor, DefDarkColor, null,
				  font,                  null);
  }

  public TextImageLabel(String text, Image image[], int align,
		  Font  font, Color  color)
  // --------------------------------------------------------------------------
  {
    this(text, image, image.length, DefGap, DefLineUp,
	DefFrameThickness, DefFrameRelief, align,
			  0,                0,
				  DefLightColor, DefDarkColor, null,
				  font,                  color);
  }

  public TextImageLabel(String text, Image image[], int   nBitmap,
		           boolean imageLeft,
		 int   borderThickness, int   borderRelief,
		 int   align,
		 int   width,           int   height,
		 Color lightColor,      Color darkColor,
		 Color background,
		 Font  font,            Color color)
  // --------------------------------------------------------------------------
  {
    this(text, image, nBitmap, DefGap, imageLeft,
	borderThickness, borderRelief, align,
			  width,            height,
				  lightColor, darkColor, background,
				  font,                  color);
  }

  /**
   * Array-based master constructor: the first min(nBitmap, image.length) entries are copied into
   * nBitmap slots; for example, 3 images with nBitmap 5 give capacity 5 and BitmapCount 3.
   */
  public TextImageLabel(String text, Image image[], int nBitmap,      int  sep,
		 boolean imageLeft,          int borderThickness,
		 int   borderRelief,         int align,
		 int   width,                int height,
		 Color lightColor,           Color darkColor,
		 Color background,
		 Font  font,                 Color color)
  // --------------------------------------------------------------------------
  {
    super(borderThickness, borderRelief, width, height,
	  lightColor,        darkColor,      background);
    Text            = text   == null ? "" : text;
    if (image == null) {
      throw new IllegalArgumentException("no \"Bitmap\"s given");
    } else if (nBitmap < EnabledImage+1) {
      throw new IllegalArgumentException("illegal \"BitmapCount\" ("+nBitmap+")");
    }
    Bitmap          = new Image[nBitmap];
    // Fewer images than nBitmap leave the remaining slots null and unaddressable; more images than
    // nBitmap are silently cut off.
    BitmapCount     = min( nBitmap, image.length );
    BitmapWidth     = new int  [nBitmap];
    BitmapX         = new int  [nBitmap];
    BitmapHeight    = new int  [nBitmap];
    BitmapY         = new int  [nBitmap];
    
    System.arraycopy( image, 0, Bitmap, 0, BitmapCount );
    if (sep < 0) {
      throw new IllegalArgumentException("illegal \"Gap\" ("+sep+")");
    }
    Gap              = sep;
    LineUp           = imageLeft;
    if (align == 0)
      Alignment      = Align_Left;
    else if ((align<Align_C) || (align>Align_NW)) {
      throw new IllegalArgumentException("illegal \"Alignment\" ("+align+")");
    } else Alignment = align;
    TextFont         = font;
    if (color != null)
      setForeground(color);
    Pattern          = null;
    PatternHeight    = 0;
    PatternWidth     = 0;
    IPadB = IPadT = IPadR = IPadL = 0;
    // If the array holds fewer than two images, BitmapCount is below 2 and this index refers to a
    // null slot, which paint then skips.
    BitmapUsed       = EnabledImage;
    // compute other dimensions
    TotalWidth       = TotalHeight  =  0;
    // compute dimension of Image content
    for (int iBitmap=0; iBitmap<BitmapCount; iBitmap++) {
      // The caller's array is read here; the same objects were copied into Bitmap above, so the
      // sizes match the stored slots.
      if (image[iBitmap] != null) {
	BitmapWidth[iBitmap]   = image[iBitmap].getWidth(this);
	if (BitmapWidth[iBitmap]   == -1) BitmapWidth[iBitmap]  = 0;
	BitmapHeight[iBitmap]  = image[iBitmap].getHeight(this);
	if (BitmapHeight[iBitmap]  == -1) BitmapHeight[iBitmap] = 0;
	Toolkit.getDefaultToolkit().prepareImage(image[iBitmap], -1, -1, this);
      } else {
	BitmapWidth[iBitmap]  = BitmapHeight[iBitmap] = 0;
      }
      TotalWidth  = max(TotalWidth,  BitmapWidth[iBitmap]);
      TotalHeight = max(TotalHeight, BitmapHeight[iBitmap]);
    }
  }

  /**
   * Decides whether measurements must be redone: an explicit request, or, when no own font is set,
   * a change in the font getFont would return. Parent fonts are compared by reference, so an equal
   * but distinct Font instance also counts as a change.
   */
  boolean Calibration_wanted()
  // --------------------------------------------------------------------------
  {
    // Set by setText, setFont, setImage, setImageCount and imageUpdate.
    if (Calibration_required) return true;
    // With an explicit TextFont, only the flag matters, because the effective font cannot change
    // behind the label's back.
    if (TextFont == null) {
      Component parent  =  getParent();
      if (parent == null) {
	// No parent: only the first call, before getFont has created the fallback, needs measuring.
	if (act_Font == null)
	  return true;
      } else {
	Font parentFont =  parent.getFont();
	if (parentFont == null) {
	  if (act_Font == null)
	    return true;
	} else {
	  // Any parent font that is not the very instance stored in act_Font triggers calibration.
	  if (act_Font != parentFont)
	    return true;
	}
      }
    }
    return false;
  }

  /**
   * Converts the measured sizes into positions: it computes the cell inside frame and padding,
   * places the content block horizontally and the text vertically according to Alignment, places
   * each image vertically on its own, then orders text and images by LineUp. Example:
   * FrameThickness 2, no padding, Width 104, TextWidth 60, no pattern, Gap 4, TotalWidth 16,
   * Align_C gives CellWidth 100, ContentWidth 80, ContentX 12; with LineUp true the images sit at
   * x 12 and the text at x 32.
   */
  void doArrangement()
  // --------------------------------------------------------------------------
  {
    // do calibration if it is wanted
    if (Calibration_required)  doCalibration();
    
    // compute dimension of internal cell
    CellX      =   FrameThickness + IPadL;
    // Cell origin skips the frame and the top/left padding; width and height subtract the frame on
    // both sides plus both paddings.
    CellY      =   FrameThickness + IPadT;
    CellWidth  =   Width  - 2*FrameThickness - IPadL - IPadR;
    CellHeight =   Height - 2*FrameThickness - IPadT - IPadB;
    
    // compute dimension of content
    ContentWidth  = max(TextWidth, PatternWidth) + Gap + TotalWidth;
    // Text and images share a row, so content height is the taller of the two.
    ContentHeight = max(TextHeight,               TotalHeight);
    
    // align the content
    switch (Alignment) {
      case Align_N:
	// Integer division centres with the remainder on the right; a negative slack (content wider
	// than cell) moves ContentX left, which the clamp below limits.
	ContentX      = (CellWidth - ContentWidth)  / 2;
	TextY         =  0;
	break;
      case Align_NE:
	ContentX      =  CellWidth  - ContentWidth;
	TextY         =  0;
	break;
      case Align_E:
	ContentX      =  CellWidth  - ContentWidth;
	// TextY here is the top of the text box within the cell; the baseline offset is added after
	// the image placement.
	TextY         = (CellHeight - TextHeight)   / 2;
	break;
      case Align_SE:
	ContentX      =  CellWidth  - ContentWidth;
	TextY         =  CellHeight - TextHeight;
	break;
      case Align_S:
	ContentX      = (CellWidth  - ContentWidth) / 2;
	TextY         =  CellHeight - TextHeight;
	break;
      case Align_SW:
	ContentX      =  0;
	TextY         =  CellHeight - TextHeight;
	break;
      case Align_W:
	ContentX      =  0;
	TextY         = (CellHeight - TextHeight)   / 2;
	break;
      case Align_NW:
	ContentX      =  0;
	TextY         =  0;
	break;
      case Align_C:
	ContentX      = (CellWidth  - ContentWidth) / 2;
	TextY         = (CellHeight - TextHeight)   / 2;
	break;
      // No other values reach this switch, because constructors and setAlignment accept only 10 to
      // 18.
      default:
    }
    ContentX       += CellX;
    // Offsets are converted to component coordinates and clamped so that oversized content starts
    // at the inner edge of the frame instead of overlapping it.
    if (ContentX   <  FrameThickness) ContentX  = FrameThickness;
    TextY          += CellY;
    if (TextY      <  FrameThickness) TextY     = FrameThickness;
    // alignment of bitmap...
    //  ...decoupled from text alignment
    //  ...aligned to upper border for align_n/ne/nw
    //  ...aligned to lower border for align_s/se/sw
    //  ...middle aligned, otherwise
    for (int iBitmap=0; iBitmap<BitmapCount; iBitmap++) {
      // Each image is centred or edge-aligned vertically by its own height, so images of different
      // heights share a top, bottom or centre line rather than the text's line.
      switch (Alignment) {
	case Align_NE:
	  BitmapY[iBitmap] =  0;
	  break;
	case Align_SE:
	  BitmapY[iBitmap] =  CellHeight - BitmapHeight[iBitmap];
	  break;
	case Align_SW:
	  BitmapY[iBitmap] =  CellHeight - BitmapHeight[iBitmap];
	  break;
	case Align_NW:
	  BitmapY[iBitmap] =  0;
	  break;
	case Align_N:
	  BitmapY[iBitmap] =  0;
	  break;
	case Align_S:
	  BitmapY[iBitmap] =  CellHeight - BitmapHeight[iBitmap];
	  break;
	case Align_W:
	  BitmapY[iBitmap] = (CellHeight - BitmapHeight[iBitmap]) / 2;
	  break;
	case Align_E:
	  BitmapY[iBitmap] = (CellHeight - BitmapHeight[iBitmap]) / 2;
	  break;
	case Align_C:
	  BitmapY[iBitmap] = (CellHeight - BitmapHeight[iBitmap]) / 2;
	  break;
	default:
      }
      BitmapY[iBitmap] += CellY;
      // Same clamp as for the text: a tall image that would start above the frame is pushed down
      // to the frame edge.
      if (BitmapY[iBitmap] < FrameThickness) BitmapY[iBitmap] = FrameThickness;
    }
    // combined alignment of image and text
    if (!LineUp) {
      // compute x coordinates for text
      TextX           =  ContentX;
      // compute x coordinates for images
      for (int iBitmap=0; iBitmap<BitmapCount; iBitmap++) {
	// Images follow the text column, whose width is the larger of text and pattern, so the images
	// stay put when shorter text is set.
	BitmapX[iBitmap] =  TextX + max(TextWidth, PatternWidth) + Gap;
      }
    } else {
      // compute x coordinates for text and images
      TextX           =  ContentX + TotalWidth + Gap;
      for (int iBitmap=0; iBitmap<BitmapCount; iBitmap++) {
	BitmapX[iBitmap] =  ContentX;
      }
    }
    // compute offset to base line for text
    TextY   += TextBase;
    // Cleared only here; doCalibration and the setters set it again.
    Arrangement_required = false;
  }

  /**
   * Measures the effective font, the text, the pattern and all addressable images, then requests a
   * fresh arrangement; it does not redo the loading request that the constructors make.
   */
  void doCalibration()
  // --------------------------------------------------------------------------
  {
    FontMetrics  fm =  this.getFontMetrics(getFont());
    TextBase        =  fm.getAscent();
    // Text height includes leading on top of getHeight's ascent+descent+leading, so the leading is
    // counted twice.
    TextHeight      =  fm.getHeight() + fm.getLeading();
    TextWidth       =  fm.stringWidth(Text);
    PatternWidth    =  Pattern == null ?
	0 : fm.stringWidth(Pattern);
    // The pattern shares the text font, so its height is always the text height.
    PatternHeight   =  TextHeight;
    // compute other dimensions
    TotalWidth      =  TotalHeight  =  0;
    // compute dimension of Image content
    for (int iBitmap=0; iBitmap<BitmapCount; iBitmap++) {
      if (Bitmap[iBitmap]!= null) {
	// Images that have finished loading now report real sizes; those still loading stay at 0 until
	// imageUpdate fires.
	BitmapWidth[iBitmap]  = Bitmap[iBitmap].getWidth(this);
	if (BitmapWidth[iBitmap] == -1) BitmapWidth[iBitmap] = 0;
	BitmapHeight[iBitmap] = Bitmap[iBitmap].getHeight(this);
	if (BitmapHeight[iBitmap] == -1) BitmapHeight[iBitmap] = 0;
      } else {
	BitmapWidth[iBitmap]  = BitmapHeight[iBitmap] = 0;
      }
      // compute max extensions of images
      TotalWidth  = max(TotalWidth,  BitmapWidth[iBitmap]);
      TotalHeight = max(TotalHeight, BitmapHeight[iBitmap]);
    }
    Calibration_required = false;
    Arrangement_required = true;
  }

  public int getAlignment()
  // --------------------------------------------------------------------------
  {
    return Alignment;
  }

  /**
   * Resolution order: the label's own font, then the parent's font, then a lazily created bold
   * 12-point Helvetica cached in act_Font.
   */
  public Font getFont()
  // --------------------------------------------------------------------------
  {
    if (TextFont != null) return TextFont;
    Component parent = getParent();
    Font      font =  parent != null ? parent.getFont() : null;
    if (font == null) {
      if (act_Font == null) act_Font = new Font("Helvetica", Font.BOLD, 12);
      return act_Font;
    }
    return font;
  }

  public int getGap()
  // --------------------------------------------------------------------------
  {
    return Gap;
  }

  /**
   * Returns the slot currently selected by useImage, not necessarily the enabled image.
   */
  public Image getImage()
  // --------------------------------------------------------------------------
  {
    return Bitmap[BitmapUsed];
  }

  public Image getImage(int iBitmap)
    // --------------------------------------------------------------------------
  {
    // Only indices below BitmapCount are valid, even though the array may be larger after
    // setImageCount.
    if ((iBitmap < 0) || (iBitmap >= BitmapCount))
      throw new IllegalArgumentException("illegal \"ImageId\" ("+iBitmap+")");
    return Bitmap[iBitmap];
  }

  public int getImageCount()
  // --------------------------------------------------------------------------
  {
    return BitmapCount;
  }

  /**
   * Returns a new array holding the first BitmapCount slots, so replacing entries in it does not
   * change the label.
   */
  public Image[] getImages()
  // --------------------------------------------------------------------------
  {
    Image images[] = new Image[BitmapCount];
    System.arraycopy(Bitmap, 0, images, 0, BitmapCount);
    return images;
  }

  /**
   * Reports the inner padding only; the frame thickness is not included.
   */
  public Insets getInsets()
  // --------------------------------------------------------------------------
  {
    return new Insets(IPadT, IPadL, IPadB, IPadR);
  }

  public boolean getLineUp()
  // --------------------------------------------------------------------------
  {
    return LineUp;
  }

  /**
   * Both size queries compute the same value: content plus frame on both sides plus padding, but
   * never less than the inherited MinWidth and MinHeight.
   */
  public Dimension getMinimumSize()
  // --------------------------------------------------------------------------
  {
    // Layout is brought up to date before sizes are read, because ContentWidth and ContentHeight
    // are only valid after calibration and arrangement.
    if (Calibration_wanted()) {
			    // do calibration
			    doCalibration();
    }
    if (Arrangement_required) doArrangement();
    return new Dimension(max(MinWidth,  ContentWidth  + 2*FrameThickness + IPadL + IPadR),
			 max(MinHeight, ContentHeight + 2*FrameThickness + IPadT + IPadB));
  }

  public String getPattern()
  // --------------------------------------------------------------------------
  {
    return Pattern;
  }

  public Dimension getPreferredSize()
  // --------------------------------------------------------------------------
  {
    if (Calibration_wanted()) {
			    // do calibration
			    doCalibration();
    }
    if (Arrangement_required) doArrangement();
    return new Dimension(max(MinWidth,  ContentWidth  + 2*FrameThickness + IPadL + IPadR),
			 max(MinHeight, ContentHeight + 2*FrameThickness + IPadT + IPadB));
  }

  public String getText()
  // --------------------------------------------------------------------------
  {
    return Text;
  }

  /**
   * Returning false stops further updates for an image that failed to load. Updates without
   * ALLBITS or FRAMEBITS keep loading without a repaint. Only a completed image triggers remeasuring,
   * since its size was read as 0 before.
   */
  public boolean imageUpdate(Image image, int state,
			     int x, int y, int width, int height)
  // --------------------------------------------------------------------------
  {
    // ABORT and ERROR stop further notifications for that image.
    if ((state & (ABORT | ERROR)) != 0)
      return false;
    if ((state & (ALLBITS | FRAMEBITS)) == 0)
      return true;
    // The completed image now has a real size, so both measuring and placement are redone on the
    // next paint; the inherited update then schedules the repaint.
    Calibration_required = true;
    Arrangement_required = true;
    return super.imageUpdate(image,  state,
	    x,      y,
	    width,  height);
  }

  /**
   * Paint order: bring layout up to date, draw the bevelled frame over the full component area,
   * then draw text and image on top.
   */
  public void paint(Graphics graphics)
  // --------------------------------------------------------------------------
  {
    if (Calibration_wanted()) {
			    // do calibration
			    doCalibration();
    }
    if (Arrangement_required) {
			    // do arrangement
			  doArrangement();
    }
    // paint border
    BevelRect.draw(graphics,
				      0,   0,     Width, Height, FrameThickness,
				      FrameRelief,
				      LightColor,
				      DarkColor,
				      getBackground()
				      );
    // paint string after frame
    graphics.setFont(getFont());
    // Enabled: text in the foreground colour plus the selected slot, but only if it has a known
    // non-zero size, so images still loading are not drawn.
    if (this.isEnabled()) {
			    graphics.setColor(getForeground());
			    graphics.drawString(Text, TextX, TextY);
			    if ((Bitmap[BitmapUsed]!=null)
				&& (BitmapWidth[BitmapUsed]>0) && (BitmapHeight[BitmapUsed]>0)) {
			      graphics.drawImage(Bitmap[BitmapUsed], BitmapX[BitmapUsed], BitmapY[BitmapUsed], this);
			    }
		  } else {
				  // Disabled: the text is drawn white one pixel down and right, then gray at the
				  // normal position, giving an engraved look; slot 0 is shown whatever useImage
				  // selected.
				  int iTextX = TextX + 1;
				  int iTextY = TextY + 1;
				  graphics.setColor(Color.white);
				  graphics.drawString(Text, iTextX, iTextY);
				  graphics.setColor(Color.gray);
				  graphics.drawString(Text, TextX, TextY);
				  if ((Bitmap[DisabledImage]!=null)
				    && (BitmapWidth[DisabledImage]>0) && (BitmapHeight[DisabledImage]>0)) {
				graphics.drawImage(Bitmap[DisabledImage], BitmapX[DisabledImage], BitmapY[DisabledImage], this);
			    }
		  }
  }

  /**
   * Same rules as the constructors: 0 becomes Align_Left, values outside 10 to 18 are rejected,
   * and only placement (not measurement) is redone.
   */
  public void setAlignment(int align)
  // --------------------------------------------------------------------------
  {
    if (align == 0)
      align  = Align_Left;
    else if ((align < 10) || (align > 18)) {
      throw new IllegalArgumentException("illegal \"Alignment\" ("+align+")");
    }
    if (Alignment != align) {
      Alignment = align;
      Arrangement_required = true;
      repaint();
    }
  }

  /**
   * Passing null returns to the parent or fallback font; the reference compare means a different
   * but equal Font instance still forces re-measuring.
   */
  public void setFont(Font font)
  // --------------------------------------------------------------------------
  {
    if (TextFont != font) {
      TextFont = font;
      Calibration_required = true;
      repaint();
    }
  }

  /**
   * Negative gaps are rejected; a change only shifts positions, so no calibration is needed.
   */
  public void setGap(int sep)
  // --------------------------------------------------------------------------
  {
    if (sep < 0) {
      throw new IllegalArgumentException("illegal \"Gap\" ("+sep+")");
    }
    if (Gap != sep) {
      Gap = sep;
      Arrangement_required = true;
      repaint();
    }
  }

  /**
   * Replaces the image in the currently selected slot, not necessarily the enabled one.
   */
  public void setImage(Image image)
  // --------------------------------------------------------------------------
  {
    setImage(BitmapUsed, image);
  }

  public void setImage(int iBitmap, Image image)
  // --------------------------------------------------------------------------
  {
    if ((iBitmap < 0) || (iBitmap >= BitmapCount))
      throw new IllegalArgumentException("illegal \"ImageId\" ("+iBitmap+")");
    // Skips work when the same instance is set again; otherwise loading starts and both measuring
    // and placement are redone.
    if (Bitmap[iBitmap] != image) {
      Bitmap[iBitmap] = image;
      if (image != null)
	Toolkit.getDefaultToolkit().prepareImage(image, -1, -1, this);
      Calibration_required = true;
      Arrangement_required = true;
      repaint();
    }
  }

  /**
   * Reallocates every per-slot array to exactly count entries, keeping entries up to the smaller
   * length. Growing only adds storage: BitmapCount stays the same, so new slots become addressable
   * only through setImages. Shrinking lowers BitmapCount and moves the selection back to the
   * enabled slot if it now falls outside.
   */
  public void setImageCount(int count)
  // --------------------------------------------------------------------------
  {
    if (count < EnabledImage+1)  {
      throw new IllegalArgumentException("illegal \"ImageCount\" ("+count+")");
    }
    Image newImages[] = new Image[count];
    System.arraycopy(Bitmap, 0, newImages, 0, min(Bitmap.length, count));
    Bitmap = newImages;
    
    int newWidths[] = new int[count];
    System.arraycopy(BitmapWidth, 0, newWidths, 0, min(BitmapWidth.length, count));
    BitmapWidth = newWidths;
    
    int newHeights[] = new int[count];
    System.arraycopy(BitmapHeight, 0, newHeights, 0, min(BitmapHeight.length, count));
    BitmapHeight = newHeights;
    
    int newXs[] = new int[count];
    System.arraycopy(BitmapX, 0, newXs, 0, min(BitmapX.length, count));
    BitmapX = newXs;
    
    int newYs[] = new int[count];
    System.arraycopy(BitmapY, 0, newYs, 0, min(BitmapY.length, count));
    BitmapY = newYs;
    // Growing leaves the layout unchanged, so only a shrink needs re-measuring and a repaint.
    if (BitmapCount > count) {
      BitmapCount = count;
      if (BitmapUsed >= count)
	BitmapUsed = EnabledImage;
      Calibration_required = true;
      Arrangement_required = true;
      repaint();
    }
  }

  /**
   * Replaces all slots from the given array. Example: current count 2, setImages of 3 images with
   * nBitmap 5 resizes storage to 5 and makes 3 slots addressable. Images are measured here
   * directly, so only arrangement is requested.
   */
  public void setImages(Image[] image, int nBitmap)
  // --------------------------------------------------------------------------
  {
    if (image == null) {
      throw new IllegalArgumentException("no \"Bitmap\"s given");
    } else if (nBitmap < EnabledImage+1) {
      throw new IllegalArgumentException("illegal \"BitmapCount\" ("+nBitmap+")");
    }
    // Resizing is keyed on BitmapCount, so storage is reallocated whenever the requested count
    // differs from the addressable count.
    if (BitmapCount != nBitmap) 	setImageCount(nBitmap);
    BitmapCount = min( nBitmap, image.length );
    System.arraycopy(image, 0, Bitmap, 0, BitmapCount);
    
    // make entry in item "BitmapUsed" consistent with enlarged/shrinked array...
    // ...set pointer to last element upon shrink
    BitmapUsed = min( BitmapUsed, BitmapCount > 0 ? BitmapCount - 1 : 0 );

    // compute other dimensions
    TotalWidth = TotalHeight = 0;
    // compute dimension of Image content
    for (int iBitmap=0; iBitmap<BitmapCount; iBitmap++) {
      // Image sizes follow the same -1-to-0 rule as the constructors, and loading is started so
      // imageUpdate can correct them later.
      if (image[iBitmap] != null) {
			      BitmapWidth[iBitmap]  = image[iBitmap].getWidth(this);
			      if (BitmapWidth[iBitmap] == -1) BitmapWidth[iBitmap] = 0;
			      BitmapHeight[iBitmap] = image[iBitmap].getHeight(this);
			      if (BitmapHeight[iBitmap] == -1) BitmapHeight[iBitmap] = 0;
			      Toolkit.getDefaultToolkit().prepareImage(image[iBitmap], -1, -1, this);
      } else {
				BitmapWidth[iBitmap]  = BitmapHeight[iBitmap] = 0;
      }
      TotalWidth  = max(TotalWidth,  BitmapWidth[iBitmap]);
      TotalHeight = max(TotalHeight, BitmapHeight[iBitmap]);
    }
    Arrangement_required = true;
    repaint();
  }

  public void setInsets(Insets insets)
  // --------------------------------------------------------------------------
  {
    // null clears all padding.
    if (insets == null) { setInsets( 0, 0, 0, 0 ); return; }
    setInsets(insets.top, insets.left, insets.bottom, insets.right);
  }

  public void setInsets(int paddingt, int paddingl, int paddingb, int paddingr)
  // --------------------------------------------------------------------------
  {
    // Only a real change requests a new arrangement; padding alters the cell, not the measured
    // sizes.
    if ((paddingl != IPadL) || (paddingr != IPadR) || (paddingt != IPadT) || (paddingb != IPadB)) {
      IPadL = paddingl;
      IPadR = paddingr;
      IPadT = paddingt;
      IPadB = paddingb;
      Arrangement_required = true;
      repaint();
    }
  }

  public void setLineUp(boolean imageLeft)
  // --------------------------------------------------------------------------
  {
    if (LineUp != imageLeft) {
      LineUp = imageLeft;
      Arrangement_required = true;
      repaint();
    }
  }

  /**
   * Stores a sample string whose width is reserved for the text column; null removes the
   * reservation. Equal strings are ignored.
   */
  public void setPattern(String pattern)
  // --------------------------------------------------------------------------
  {
    if (pattern == null) {
			    if (Pattern == null) return;
		  } else {
				  if (Pattern != null)
				    if (Pattern.equals(pattern)) return;
		  }
    Pattern       = pattern;
    // If a calibration is pending anyway, doCalibration will measure the new pattern, so the
    // measuring and repaint here are skipped.
    if (Calibration_wanted()) return;
    FontMetrics fm    = this.getFontMetrics(getFont());
    PatternWidth  = pattern == null ? 0 : fm.stringWidth(pattern);
    // Uses the same height formula as doCalibration so PatternHeight matches TextHeight.
    PatternHeight = fm.getHeight()  +    fm.getLeading();
    Arrangement_required = true;
    repaint();
  }

  public void setText(String text)
  // --------------------------------------------------------------------------
  {
    if (text == null)    text = "";
    // Text is non-null by invariant, so equals is called on it directly; a change only requests
    // calibration, which in turn requests arrangement.
    if (!Text.equals(text)) {
      Text = text;
      Calibration_required = true;
      repaint();
    }
  }

  /**
   * Selects which slot paint shows while enabled; sizes are unchanged because every slot already
   * reserves the maximal image size.
   */
  public void useImage(int iBitmap)
  // --------------------------------------------------------------------------
  {
    if ((iBitmap < 0) || (iBitmap >= BitmapCount))
      throw new IllegalArgumentException("illegal \"ImageId\" ("+iBitmap+")");
    BitmapUsed = iBitmap;
    repaint();
  }

  protected String paramString()
  // --------------------------------------------------------------------------
  {
    // Long text is cut to its first 17 characters plus "...", so the shown text never exceeds 20
    // characters.
    return super.paramString()
	+  ","+ "Text=\""+   (Text.length()<=20 ? Text : Text.substring(0, 17)+"...")+ "\""
	+  ","+ "ImageCount="+ BitmapCount
	+  ","+ "ImageUsed="+  BitmapUsed
	+  ","+ "TotalSize="+  TotalWidth +"x"+ TotalHeight
	+  ","+ "Gap="+        Gap
	+  ","+ "LineUp="+     (LineUp ? "ImageLeftOfText" : "TextLeftOfImage")
	+  ","+ "Alignment="+  Alignment
	+  ","+ "Insets(TLBR)="+ IPadT +":"+ IPadL +":"+ IPadB +":"+ IPadR
	+  ","+ "TextFont="+   getFont()
	+  ","+ "TextColor=#"+ Integer.toHexString(getForeground().getRGB());
  }

  private final int max( int a, int b )
  // --------------------------------------------------------------------------
  {
    return a > b ? a : b;
  }

  private final int max( int a, int b, int c )
  // --------------------------------------------------------------------------
  {
    // Nested conditionals pick the largest of three, e.g. (3, 7, 5): a > b fails, then b > c gives
    // 7.
    return a > b ? a > c ? a : c : b > c ? b : c;
  }

  private final int min( int a, int b )
  // --------------------------------------------------------------------------
  {
    return a < b ? a : b;
  }
}
