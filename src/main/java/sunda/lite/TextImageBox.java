/*
 * Shows one line of text beside one image picked from a set of image slots, inside a frame that
 * Box draws, and keeps the text in the disabled colours and a separate image when the component is
 * disabled. Constructors and setters store text, font, images, gap, side and alignment, then set
 * Calibration_required or Arrangement_required and ask for a repaint. paint, getMinimumSize and
 * getPreferredSize clear those flags in a fixed order: doCalibration measures the text and images,
 * and doArrangement turns the measurements into drawing positions. Images load in the background,
 * and imageUpdate sets both flags again once an image's size is known. An optional Pattern string
 * is measured but never drawn, so it reserves width for the text column.
 */
package sunda.lite;

import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.Toolkit;

/**
 * Layout state is kept in plain fields and rebuilt lazily, so every setter that changes a measured
 * or positioned value must set the matching inherited flag.
 */
public class 	TextImageBox
extends 	Box
{
	//
	// TextImageBox component
	//
	public static final int		NoFrame		= 0;
	public static final int		RaisedFrame	= 1;
	public static final int		SunkenFrame	= 2;
	public static final int		FlatFrame	= 3;
	public static final int		GrooveFrame	= 4;
	public static final int		RidgeFrame	= 5;
	/**
	 * Only these three alignment values are accepted; the constructors and setAlignment throw
	 * IllegalArgumentException for any other value.
	 */
	public
    static	final int
     		Align_Left	= 17,
    		Align_Center	= 10,
    		Align_Right	= 13;
/**
 * Two names for each LineUp value, so callers can name either the image side or the text side.
 */
public static final	boolean	ImageLeftOfText=true,  TextRightOfImage=true;
public static final	boolean	TextLeftOfImage=false, ImageRightOfText=false;
	//
	// image indices and default values
	//
public static	final	int			DisabledImage=0;
public static	final	int			EnabledImage=1;
public static	final	int			DefFrameThickness	= 0;
public static	final	int			DefFrameRelief		= 0;
public static	final	Color		DefLightColor		= Color.white;
public static	final	Color		DefDarkColor		= Color.darkGray;
/**
 * The single-image and two-image constructors pass this value, 2, in the image-count position, so
 * they always create exactly two slots.
 */
public static	final	int			DefWidth			= 2;
public static	final	int			DefHeight			= 2;
public static	final	int			DefAlignment		= Align_Left;
public static	final	boolean		DefLineUp			= ImageLeftOfText;
public static	final	int			DefGap				= 4;
	//
	// members
	//
			String		Text;
			Font		TextFont;
			/**
			 * The array can be longer than BitmapCount, for example after setImageCount grows it;
			 * only indexes below BitmapCount are read, drawn or range-checked.
			 */
			Image		Bitmap[];
			/**
			 * Number of slots in use; the size arrays and the position arrays are indexed up to
			 * this value.
			 */
			int			BitmapCount;
			/**
			 * Slot drawn while enabled, chosen with useImage; it is reset to EnabledImage when a
			 * shrink leaves it out of range.
			 */
			int			BitmapUsed;
			int			Alignment;
			/**
			 * Secondary text that is never drawn; doArrangement uses the wider of it and Text, so
			 * the image column stays in place while Text changes within that width.
			 */
			String		Pattern;
			int			Gap;
			/**
			 * Compared against ImageLeftOfText in doArrangement and paramString; true puts the
			 * images left of the text.
			 */
			boolean		LineUp;

			/**
			 * Fallback font created by getFont when neither TextFont nor a parent font is
			 * available; Calibration_wanted compares it with the parent's font.
			 */
			Font		act_Font;
			/**
			 * Font ascent, added to TextY so that drawString, which takes a baseline, lands the
			 * glyphs inside the vertically centred box.
			 */
			int			TextBase;
			int			TextWidth, TextHeight;
			/**
			 * Per-slot sizes from doCalibration and per-slot positions from doArrangement; all
			 * four arrays have the same length as Bitmap.
			 */
			int			BitmapWidth[], BitmapHeight[];
			int			BitmapX[], BitmapY[];
			/**
			 * Width of the widest image and height of the tallest, not sums, because every slot is
			 * drawn at the same place and only one at a time.
			 */
			int			TotalWidth, TotalHeight;
			/**
			 * The cell is the inner area left between the frame and a 2-pixel margin; the content
			 * is text plus gap plus image, placed inside it by Alignment.
			 */
			int			CellX, CellY, CellWidth, CellHeight;
			/**
			 * ContentX is absolute and clamped to at least FrameThickness; ContentY is never
			 * assigned in this class.
			 */
			int			ContentX, ContentY, ContentWidth, ContentHeight;
			int			TextX, TextY;
			int			PatternWidth, PatternHeight;
//	~TextImageBox	/////////////////////////////////////////////////////////////////
//			constructor: TextImageBox with no Bitmap
public					/////////////////////////////////////////////////////////////////
			TextImageBox()
		{
		// The two nulls select the two-image constructor, so both slots start empty; the trailing
		// arguments fill that constructor's BgColor, LightColor, DarkColor, TextFont and TextColor
		// in that order.
		this("", null,null, DefWidth, DefGap, DefLineUp,
		     DefFrameThickness, DefFrameRelief, DefAlignment,
		     0, 0, DefLightColor, DefDarkColor, null,
		     null, null);
		}
//	~TextImageBox	/////////////////////////////////////////////////////////////////
//			constructor: TextImageBox with one Bitmap
public					///////////////////////////////////////////////
			TextImageBox(String Text, Image Bitmap)
		{
		// The same image goes into both the enabled and the disabled slot, so the box looks the
		// same in both states apart from the greyed text.
		this(Text, Bitmap,Bitmap, DefWidth, DefGap, DefLineUp,
		     DefFrameThickness, DefFrameRelief, DefAlignment,
		     0, 0, DefLightColor, DefDarkColor, null,
		     null, null);
		}
//	~TextImageBox	/////////////////////////////////////////////////
//			constructor: TextImageBox with one Bitmap
public					///////////////////////////////////////////////////////////
			TextImageBox(String Text, Image Bitmap,
				  int Alignment)
		{
		this(Text, Bitmap,Bitmap, DefWidth, DefGap, DefLineUp,
		     DefFrameThickness, DefFrameRelief, Alignment,
		     0, 0, DefLightColor, DefDarkColor, null,
		     null, null);
		}
//	~TextImageBox	/////////////////////////////////////////////////
//			constructor: TextImageBox with one Bitmap
public					///////////////////////////////////////////////////////////
			TextImageBox(String Text, Image Bitmap,
				  int Alignment, int Gap)
		{
		this(Text, Bitmap,Bitmap, DefWidth, Gap, DefLineUp,
		     DefFrameThickness, DefFrameRelief, Alignment,
		     0, 0, DefLightColor, DefDarkColor, null,
		     null, null);
		}
//	~TextImageBox	/////////////////////////////////////////////////////////////////////
//			constructor: TextImageBox with one Bitmap (disabled and enabled)
public					///////////////////////////////////////////////////////////
			TextImageBox(String Text, Image Bitmap,
     				  int Alignment, Font TextFont)
		{
		this(Text, Bitmap,Bitmap, DefWidth, DefGap, DefLineUp,
		     DefFrameThickness, DefFrameRelief, Alignment,
		     0, 0, DefLightColor, DefDarkColor, null,
		     TextFont, null);
		}
//	~TextImageBox	//////////////////////////////////////////////////////////////////////
//			constructor: TextImageBox with one Bitmap (disabled and enabled)
public					///////////////////////////////////////////////////////////
			TextImageBox(String Text, Image Bitmap,
     				  int Alignment, Font TextFont, Color TextColor)
		{
		this(Text, Bitmap,Bitmap, DefWidth, DefGap, DefLineUp,
		     DefFrameThickness, DefFrameRelief, Alignment,
		     0, 0, DefLightColor, DefDarkColor, null,
		     TextFont, TextColor);
		}
//	~TextImageBox	/////////////////////////////////////////////////////////////////
//			constructor: TextImageBox with one Bitmap
public					//////////////////////////////////////////////////////
			TextImageBox(String Text, Image Bitmap,
			      int BitmapCount, boolean LineUp,
			      int Gap, int FrameThickness, int Alignment,
			      int FrameRelief, int Padding, Color BgColor,
			      Color LightColor, Color DarkColor, Font TextFont, Color TextColor)
		{
		// DefWidth, which is 2, is passed as the count, so this overload always creates two slots
		// whatever BitmapCount says, and its single Padding is used for both the left and the top
		// padding.
		this(Text, Bitmap,Bitmap, DefWidth, Gap, LineUp,
		     FrameThickness, FrameRelief, Alignment,
		     Padding, Padding, BgColor, LightColor, DarkColor,
		     TextFont, TextColor);
		}
//	~TextImageBox	////////////////////////////////////////////////
//			constructor: TextImageBox with an enabled and a disabled Bitmap
public					/////////////////////////////////////////////////////////////////////////
			TextImageBox(String Text, Image BitmapEna, Image BitmapDis,
			      int BitmapCount, int Gap, boolean LineUp,
			      int FrameThickness, int FrameRelief,
			      int Alignment, int PaddingL,int PaddingT,
			      Color BgColor, Color LightColor, Color DarkColor,
			      Font TextFont, Color TextColor)
		{
		// Box receives the frame, padding and colours; Box's own constructor runs before any field
		// here is set.
		super(FrameThickness,FrameRelief, PaddingL,PaddingT, BgColor,LightColor,DarkColor);

		// Normalised here so that setText, paramString and doCalibration can call String methods
		// on Text without a null check.
		this.Text                   = (Text==null) ? "" : Text;
		// The count is checked only after super has run, so a bad value throws with Box already
		// built but with no image array.
		if(BitmapCount<2)
		  throw new IllegalArgumentException("illegal \"BitmapCount\" "+BitmapCount);
		this.Bitmap            = new Image[BitmapCount];
		// Only the two given slots are counted, even if the arrays were made larger; extra slots
		// stay null and outside the range of getImage and useImage.
		this.BitmapCount       = 2;
		this.BitmapWidth       = new int[BitmapCount];
		this.BitmapX           = new int[BitmapCount];
		this.BitmapHeight      = new int[BitmapCount];
		this.BitmapY           = new int[BitmapCount];
		this.Bitmap[DisabledImage] = BitmapDis;
		this.Bitmap[EnabledImage]  = BitmapEna;

		if(Gap<0)
		  throw new IllegalArgumentException("illegal \"Gap\" ("+Gap+")");
		this.Gap               = Gap;
		this.LineUp            = LineUp;

		if(Alignment!=Align_Left &&
		   Alignment!=Align_Center &&
		   Alignment!=Align_Right)
		  throw new IllegalArgumentException("illegal \"Alignment\" ("+Alignment+")");

		this.Alignment         = Alignment;
		this.TextFont          = TextFont;

		// With null the foreground stays whatever Component provides, normally the parent's
		// colour.
		if(TextColor!=null)
		  setForeground(TextColor);

		Pattern                = null;
		PatternWidth           = PatternHeight = 0;
		// Starts on the enabled slot.
		BitmapUsed             = 0+EnabledImage;

		// Sizes are measured once here so that getPreferredSize gives a sensible answer before the
		// first doCalibration.
		TotalWidth = TotalHeight = 0;
		for(int i=0; i<this.BitmapCount; ++i) {
		    int		w,h;
			if(Bitmap[i]!=null){
			// Image.getWidth returns -1 while the size is unknown and registers this component as
			// the observer; -1 is stored as 0 so that max and paint treat the slot as empty until
			// imageUpdate reports the size.
			w                    = BitmapWidth[i]  = Bitmap[i].getWidth (this);
			if(w==-1) w          = BitmapWidth[i]  = 0;
			h                    = BitmapHeight[i] = Bitmap[i].getHeight(this);
			if(h==-1) h          = BitmapHeight[i] = 0;
			// Image prefetch
			Toolkit.getDefaultToolkit().prepareImage(Bitmap[i],-1,-1,this);
			} else {
			BitmapWidth [i]      = 0;
			BitmapHeight[i]      = 0;
			}
			// Example: slot widths 16 and 24 give TotalWidth 24.
			TotalWidth           = max(TotalWidth, BitmapWidth[i]);
			TotalHeight          = max(TotalHeight,BitmapHeight[i]);
		}
		}
//	~TextImageBox	/////////////////////////////////////////////////////////////////
//			constructor: TextImageBox with an array of Bitmaps
public					////////////////////////////////////////////////
			TextImageBox(String Text, Image Bitmap[])
		{
		// Bitmap.length is evaluated before delegation, so a null array throws
		// NullPointerException here instead of the IllegalArgumentException the target constructor
		// would raise.
		this(Text, Bitmap,Bitmap.length, DefGap, DefLineUp,
		     DefFrameThickness, DefFrameRelief, DefAlignment,
		     0, 0, DefLightColor, DefDarkColor, null,
		     null, null);
		}
//	~TextImageBox	/////////////////////////////////////////////////
//			constructor: TextImageBox with an array of Bitmaps
public					///////////////////////////////////////////////////////////
			TextImageBox(String Text, Image Bitmap[],
				  int Alignment)
		{
		this(Text, Bitmap,Bitmap.length, DefGap, DefLineUp,
		     DefFrameThickness, DefFrameRelief, Alignment,
		     0, 0, DefLightColor, DefDarkColor, null,
		     null, null);
		}
//	~TextImageBox	/////////////////////////////////////////////////
//			constructor: TextImageBox with an array of Bitmaps
public					///////////////////////////////////////////////////////////
			TextImageBox(String Text, Image Bitmap[],
				  int Alignment, int Gap)
		{
		this(Text, Bitmap,Bitmap.length, Gap, DefLineUp,
		     DefFrameThickness, DefFrameRelief, Alignment,
		     0, 0, DefLightColor, DefDarkColor, null,
		     null, null);
		}
//	~TextImageBox	/////////////////////////////////////////////////////////////////////
//			constructor: TextImageBox with an array of Bitmaps
public					///////////////////////////////////////////////////////////
			TextImageBox(String Text, Image Bitmap[],
     				  int Alignment, Font TextFont)
		{
		this(Text, Bitmap,Bitmap.length, DefGap, DefLineUp,
		     DefFrameThickness, DefFrameRelief, Alignment,
		     0, 0, DefLightColor, DefDarkColor, null,
		     TextFont, null);
		}
//	~TextImageBox	//////////////////////////////////////////////////////////////////////
//			constructor: TextImageBox with an array of Bitmaps
public					///////////////////////////////////////////////////////////
			TextImageBox(String Text, Image Bitmap[],
     				  int Alignment, Font TextFont, Color TextColor)
		{
		this(Text, Bitmap,Bitmap.length, DefGap, DefLineUp,
		     DefFrameThickness, DefFrameRelief, Alignment,
		     0, 0, DefLightColor, DefDarkColor, null,
		     TextFont, TextColor);
		}
//	~TextImageBox	/////////////////////////////////////////////////////////////////
//			constructor: TextImageBox with an array of Bitmaps
public					//////////////////////////////////////////////////////
			TextImageBox(String Text, Image Bitmap[],
			      int BitmapCount, boolean LineUp,
			      int Gap, int FrameThickness, int Alignment,
			      int FrameRelief, int Padding, Color BgColor,
			      Color LightColor, Color DarkColor, Font TextFont, Color TextColor)
		{
		// The single Padding is used for both the left and the top padding.
		this(Text, Bitmap,BitmapCount, Gap, LineUp,
		     FrameThickness, FrameRelief, Alignment,
		     Padding, Padding, BgColor, LightColor, DarkColor,
		     TextFont, TextColor);
		}
//	~TextImageBox	////////////////////////////////////////////////
//			constructor: TextImageBox with an array of Bitmaps
public					////////////////////////////////////////////////////////
			TextImageBox(String Text, Image Bitmap[],
			      int BitmapCount, int Gap, boolean LineUp,
			      int FrameThickness, int FrameRelief,
			      int Alignment, int PaddingL,int PaddingT,
			      Color BgColor, Color LightColor, Color DarkColor,
			      Font TextFont, Color TextColor)
		{
		// Same sequence as the two-image constructor, except that the images come from an array
		// and the count can be less than requested.
		super(FrameThickness,FrameRelief, PaddingL,PaddingT, BgColor,LightColor,DarkColor);

		this.Text                   = (Text==null) ? "" : Text;
		if(Bitmap==null)
		  throw new IllegalArgumentException("no \"Bitmap\"s given");
		if(BitmapCount<2)
		  throw new IllegalArgumentException("illegal \"BitmapCount\" ("+BitmapCount+")");
		// The arrays get the requested length even if the given array is shorter.
		this.Bitmap            = new Image[BitmapCount];
		// Example: BitmapCount 4 with a 3-element array gives arrays of length 4 but a count of 3,
		// and slot 3 stays null.
		this.BitmapCount       = min(BitmapCount,Bitmap.length);
		this.BitmapWidth       = new int[BitmapCount];
		this.BitmapX           = new int[BitmapCount];
		this.BitmapHeight      = new int[BitmapCount];
		this.BitmapY           = new int[BitmapCount];
		// Only the array references are copied into a new array, so later changes to the caller's
		// array do not reach the component.
		System.arraycopy(Bitmap,0, this.Bitmap,0, this.BitmapCount);

		if(Gap<0)
		  throw new IllegalArgumentException("illegal \"Gap\" ("+Gap+")");
		this.Gap               = Gap;
		this.LineUp            = LineUp;

		if(Alignment!=Align_Left &&
		   Alignment!=Align_Center &&
		   Alignment!=Align_Right)
		  throw new IllegalArgumentException("illegal \"Alignment\" ("+Alignment+")");

		this.Alignment         = Alignment;
		this.TextFont          = TextFont;

		if(TextColor!=null)
		  setForeground(TextColor);

		Pattern                = null;
		PatternWidth           = PatternHeight = 0;
		BitmapUsed             = 0+EnabledImage;

		TotalWidth = TotalHeight = 0;
		for(int i=0; i<this.BitmapCount; ++i) {
		    int		w,h;
			// Reads the caller's array; its first BitmapCount entries are the same references that
			// were just copied.
			if(Bitmap[i]!=null){
			w                    = BitmapWidth[i]  = Bitmap[i].getWidth (this);
			if(w==-1) w          = BitmapWidth[i]  = 0;
			h                    = BitmapHeight[i] = Bitmap[i].getHeight(this);
			if(h==-1) h          = BitmapHeight[i] = 0;
			// Image prefetch
			Toolkit.getDefaultToolkit().prepareImage(Bitmap[i],-1,-1,this);
			} else {
			BitmapWidth [i]      = 0;
			BitmapHeight[i]      = 0;
			}
			TotalWidth           = max(TotalWidth, BitmapWidth[i]);
			TotalHeight          = max(TotalHeight,BitmapHeight[i]);
		}
		}
//	~imageUpdate	//////////////////////////////////////////////////
//			image update callback
//	IN		InfoFlags = ImageObserver flags
//			ERROR (64) or ABORT (128): stop updates
//			ALLBITS (32): image is complete, recalculate sizes
//			other flags: wait for further updates
///////////////////////////////////////////////////////////////////////////////////
public	boolean			imageUpdate
///////////////////////////////////////////////////////////////////////////////////
		(Image Bitmap, int InfoFlags,
		 int X,int Y, int Width,int Height)
		{
		if((InfoFlags&0xC0)!=0) return false;				// check on errors

		// Only a call carrying ALLBITS or FRAMEBITS re-measures. Returning true keeps the
		// notifications coming.
		if((InfoFlags&(ALLBITS|FRAMEBITS))==0) return true;		// image not complete yet

		// Both flags are set because a new image size changes both TotalWidth and TotalHeight and
		// the positions derived from them; the work happens on the next paint or size query.
		Calibration_required	= true;
		Arrangement_required	= true;
		// Component.imageUpdate schedules a repaint, and its return value tells the image producer
		// whether more notifications are wanted.
		return super.imageUpdate(Bitmap, InfoFlags,
				   X,Y, Width,Height);
		}
//	~Calibration_wanted	///////////////////////////////////////////////
//			tells whether the font in use may have changed
///////////////////////////////////////////////////////////////////////////////////
		boolean			Calibration_wanted
///////////////////////////////////////////////////////////////////////////////////
		()
		{
		// A pending request always wins, so a changed image or text is re-measured whatever the
		// font state is.
		if(Calibration_required)	return true;
		// With an explicit TextFont the font cannot change behind the component's back, so the
		// method falls through to false.
		if(TextFont==null) {
		Component
		       p  = getParent();
		Font
		       f=null;

		// With no parent the answer depends only on whether the fallback font has been created
		// yet: once it exists, the measurements already used it.
		if(p==null){
		if(act_Font!=null)
		  return	false;
		return	true;
		}
		f  = p.getFont();
		if(f==null){
		if(act_Font!=null)
		  return	false;
		return	true;
		}

		// Reference comparison: a parent font is treated as unchanged only if it is the same
		// object as act_Font.
		if(act_Font==f)		return false;
		return			true;
		}
		return false;
		}
//	~doArrangement		/////////////////////////////////////////////////
//			recalculate positions without paint
///////////////////////////////////////////////////////////////////////////////////
		void			doArrangement
///////////////////////////////////////////////////////////////////////////////////
		()
		{
		// Calibration runs first because every position below is derived from the measured sizes.
		if(Calibration_required)
		  doCalibration();

		/* BoundsRecalculation and calculate rectangles */
		CellX                  = 2*FrameThickness+2;
		// Example: Width 120 with FrameThickness 2 gives CellX 6 and CellWidth 120-8-4 = 108.
		CellWidth              = Width-4*FrameThickness-4;
		// Example: TextWidth 50, PatternWidth 70, Gap 4 and TotalWidth 16 give ContentWidth 90.
		ContentWidth           = max(TextWidth,PatternWidth) + Gap + TotalWidth;
		ContentHeight          = max(TextHeight,TotalHeight);

	  // With CellWidth 108 and ContentWidth 90, Center gives 9 and Right gives 18, before CellX is
	  // added.
	  switch(Alignment) {
	    case Align_Center:ContentX = (CellWidth-ContentWidth)/2; break; // center
	    case Align_Right :ContentX = CellWidth-ContentWidth    ; break; // right
	    case Align_Left  :     		 ContentX = 0	   ; break; // left
	  }
		ContentX              += CellX;
		// When the content is wider than the cell, Center and Right produce a negative offset; the
		// clamp keeps the content from starting inside the frame, and it then overflows to the
		// right instead.
		if(ContentX<FrameThickness) {
		ContentX               = FrameThickness;
		}
		// Text and each image are centred separately in the content height, so images shorter than
		// the text sit in the middle of the line.
		TextY                  = (ContentHeight-TextHeight)/2;
		for(int i=0; i<BitmapCount; ++i)
		  BitmapY[i]           = (ContentHeight-BitmapHeight[i])/2;

		// Images left: every slot starts at ContentX, and the text starts after the widest image
		// plus Gap.
		if(LineUp==ImageLeftOfText) { /* Bitmap left of Text */
		TextX                  = ContentX + TotalWidth + Gap;
		for(int i=0; i<BitmapCount; ++i)
		  BitmapX[i]           = ContentX;
		} else {
		// Images right: they start after the wider of Text and Pattern plus Gap, so a shorter Text
		// does not pull them left.
		TextX                  = ContentX;
		for(int i=0; i<BitmapCount; ++i)
		  BitmapX[i]           = TextX + max(TextWidth,PatternWidth) + Gap;
		}
		// TextY becomes the baseline; the Y values are measured from the component's top and
		// include no padding offset.
		TextY                 += TextBase;

		// Positions are computed for every slot, not only BitmapUsed, which is why useImage needs
		// only a repaint.
		Arrangement_required   = false;
		}
//	~doCalibration		//////////////////////////////////////////////////////
//			recalculate of component sizes without any repaint
//			recalculation of text width and height
//			recalculation of Bitmap width and height
///////////////////////////////////////////////////////////////////////////////////
		void			doCalibration
///////////////////////////////////////////////////////////////////////////////////
		()
		{
		/* Recalculation   Text           size */
    FontMetrics
		TextFontMetrics = getFontMetrics( getFont() );
		// getFont applies the TextFont, parent font and fallback order, so the measurements match
		// the font paint will set.
		TextBase        = TextFontMetrics.getAscent();
		// Leading is added to getHeight for the text box height.
		TextHeight      = TextFontMetrics.getHeight() +
				  TextFontMetrics.getLeading();
		TextWidth       = TextFontMetrics.stringWidth(Text);
		// An absent pattern reserves no width.
		PatternWidth    = (Pattern==null)
				  ? 0
				  : TextFontMetrics.stringWidth(Pattern);
		PatternHeight   = TextHeight;

		/* Recalculation   Bitmap         size */
		TotalWidth = TotalHeight = 0;
		// Same measurement as in the constructors, but without a prefetch, because the images were
		// already handed to prepareImage when they were set.
		for(int i=0; i<BitmapCount; ++i) {
		    int		w,h;
			if(Bitmap[i]!=null){
			w                    = BitmapWidth[i]  = Bitmap[i].getWidth (this);
			if(w==-1) w          = BitmapWidth[i]  = 0;
			h                    = BitmapHeight[i] = Bitmap[i].getHeight(this);
			if(h==-1) h          = BitmapHeight[i] = 0;
			} else {
			BitmapWidth [i]      = 0;
			BitmapHeight[i]      = 0;
			}
			TotalWidth           = max(TotalWidth, BitmapWidth[i]);
			TotalHeight          = max(TotalHeight,BitmapHeight[i]);
		}
		// Clearing this flag before doArrangement runs is safe, because the arrangement flag is
		// raised here and paint checks it afterwards.
		Calibration_required	= false;
		Arrangement_required	= true;
		}
//	~getAlignment		///////////////////////////////////////
//			get horizontal alignment
//	OUT	Align_Left	left-aligned
//		Align_Center	center-aligned
//		Align_Right	right-aligned
///////////////////////////////////////////////////////////////////////////////////
public	int			getAlignment
///////////////////////////////////////////////////////////////////////////////////
		()
		{
		return	Alignment;
		}
//	~getFont		/////////////////////////////
//			get font for text
///////////////////////////////////////////////////////////////////////////////////
public	Font			getFont
///////////////////////////////////////////////////////////////////////////////////
		()
		{
		// An explicit font always wins; otherwise the font follows the parent, so a parent font
		// change shows up on the next calibration.
		if(TextFont!=null) return TextFont;
		Component	p = getParent();
		Font		f;
		if(p!=null)
		  f	  = p.getFont();
		else f	  = null;
		// The fallback is created once and cached, so repeated calls return the same object, which
		// Calibration_wanted relies on.
		if(f   ==null) {
		if(act_Font==null)
		  act_Font = new Font("Helvetica",Font.BOLD,12);
		  return  act_Font;
		}
		return f;
		}
//	~getGap			/////////////////////////////
//			get gap between Bitmap and Text
//	OUT	Gap			gap in pixel
///////////////////////////////////////////////////////////////////////////////////
public	int			getGap
///////////////////////////////////////////////////////////////////////////////////
		()
		{
		return	Gap;
		}
//	~getImage		/////////////////////////////////////
//			get Image
//	OUT	Image		Bitmap
///////////////////////////////////////////////////////////////////////////////////
public	Image			getImage
///////////////////////////////////////////////////////////////////////////////////
		()
		{
		// Returns the slot drawn while enabled, which may be null.
		return	Bitmap[BitmapUsed];
		}
//	~getImage		/////////////////////////////////////////////////////////////////
//			get Image
//	IN	ImageId	Bitmap index (has to less the ImageCount)
//	OUT	Image	Bitmap
///////////////////////////////////////////////////////////////////////////////////
public	Image			getImage
///////////////////////////////////////////////////////////////////////////////////
		(int ImageId)
		{
		// The range is BitmapCount, not the array length, so slots that exist only because
		// setImageCount grew the arrays cannot be read here.
		if(ImageId>=0 && ImageId<BitmapCount)
		  return Bitmap[ImageId];
		else
		  throw new IllegalArgumentException("illegal \"ImageId\" ("+ImageId+")");
		}
//	~getImageCount		/////////////////////
//			get image count
//	OUT	int	count of Bitmaps
///////////////////////////////////////////////////////////////////////////////////
public	int			getImageCount
///////////////////////////////////////////////////////////////////////////////////
		()
		{
		return	BitmapCount;
		}
//	~getImages		/////////////////////////
//			get image array
//	OUT	Image[]	Bitmaps
///////////////////////////////////////////////////////////////////////////////////
public	Image[]			getImages
///////////////////////////////////////////////////////////////////////////////////
		()
		{
    Image
		copyArray[] = new Image[BitmapCount];

		// The caller gets a new array of exactly BitmapCount entries; changing it does not change
		// the component.
		System.arraycopy(Bitmap,0, copyArray,0, BitmapCount);
		return	copyArray;
		}
//	~getLineUp		///////////////////////////////////////
//			get kind of displaying
//	OUT	ImageLeftOfText=   TextRightOfImage =true	<=> image are left of text
///////////////////////////////////////////////////////////////////////////////////
public	boolean			getLineUp
///////////////////////////////////////////////////////////////////////////////////
		()
		{
		return	LineUp;
		}
//	~getMinimumSize		//////////////////////////////////////////////////////////
//			get component minimum size
//	OUT	Dimension	minimum size of component
///////////////////////////////////////////////////////////////////////////////////
public	Dimension		getMinimumSize
///////////////////////////////////////////////////////////////////////////////////
		()
		{
		// Only calibration runs here, not arrangement, because the sizes need ContentWidth and
		// ContentHeight but no positions.
		if(!	isValid())
			validate();
		if(Calibration_required)
			doCalibration();
		Dimension	d = super.getMinimumSize();
		// Width is the content plus the frame twice, the 4-pixel margin and the padding. Example:
		// ContentWidth 90, FrameThickness 2, a zero base width and no padding give max(0, 98) + 4
		// = 102, and doArrangement then gets CellWidth 102-8-4 = 90, which fits the content
		// exactly.
		d.width		  = max(MinWidth, max(d.width,
						   ContentWidth+2*FrameThickness+4) + 2*FrameThickness + IPadL+IPadR);
		// Unlike the width, the base height is added to, not compared with, the content height and
		// frame.
		d.height	  = max(MinHeight,	 d.height + ContentHeight   + 2*FrameThickness + IPadT+IPadB);
		return	d;
		}
//	~getPattern		///////////////////////////////////////
//			return the actual secondary text
//	OUT	Pattern		secondary text
///////////////////////////////////////////////////////////////////////////////////
public	String			getPattern
///////////////////////////////////////////////////////////////////////////////////
		()
		{
		return	Pattern;
		}
//	~getPreferredSize	/////////////////////////////////////////////////////////////
//			get component preferred size
//	OUT	Dimension	preferred size of component
///////////////////////////////////////////////////////////////////////////////////
public	Dimension		getPreferredSize
///////////////////////////////////////////////////////////////////////////////////
		()
		{
		// Same formula as getMinimumSize, built on Box's preferred size instead of its minimum
		// size.
		if(!	isValid())
			validate();
		if(Calibration_required)
			doCalibration();
		Dimension	d = super.getPreferredSize();
		d.width		  = max(MinWidth, max(d.width,
						   ContentWidth+2*FrameThickness+4) + 2*FrameThickness + IPadL+IPadR);
		d.height	  = max(MinHeight,	 d.height + ContentHeight   + 2*FrameThickness + IPadT+IPadB);
		return	d;
		}
//	~getText		/////////////////////////
//			get text
//	OUT	Text	text
///////////////////////////////////////////////////////////////////////////////////
public	String			getText
///////////////////////////////////////////////////////////////////////////////////
		()
		{
		return	Text;
		}
//	~paint		///////////////////////////////////////////////////
//			graphic expose and paint
//	IN	g	graphic context identification
///////////////////////////////////////////////////////////////////////////////////
public	void			paint
///////////////////////////////////////////////////////////////////////////////////
		(Graphics g)
		{
		// The order matters: validation first, then measuring, then positioning, because each step
		// uses the previous step's results.
		if(!	isValid())
			validate();						// and adjust
		if(Calibration_required)
			doCalibration();					// calculate sizes
		if(Arrangement_required)
			doArrangement();					// recalculate positions

		// The whole component area is framed, using the same FrameThickness that doArrangement
		// subtracts when it sizes the cell.
		BevelRect.draw(g, 0,0,Width,Height, FrameThickness,FrameRelief, LightColor,DarkColor, getBackground());
		g.setColor(getBackground());

		                // Clears the content strip: ContentWidth plus 4 pixels starting at CellX,
		                // ContentHeight pixels from the top.
		                g.fillRect(CellX,0    ,ContentWidth+4   ,ContentHeight  );

		g.setFont (getFont());
		// Enabled state draws the selected slot in the foreground colour; disabled state draws
		// slot 0 and greyed text.
		if(isEnabled()) {
		// Normal
		g.setColor(getForeground());

		g.drawString(Text, TextX,TextY);

		// Images whose size is still unknown are skipped; passing this as the observer leads to
		// imageUpdate and a repaint once more of the image has loaded.
		if(Bitmap[BitmapUsed]!=null && BitmapWidth[BitmapUsed]>0 && BitmapHeight[BitmapUsed]>0)
		g.drawImage(Bitmap[BitmapUsed], BitmapX[BitmapUsed],BitmapY[BitmapUsed], this);
		} else {
		// Disable
		g.setColor(Color.white);
		// White text one pixel down and right under gray text gives the engraved disabled look.
		g.drawString(Text, TextX+1,TextY+1);
		g.setColor(Color.gray);
		g.drawString(Text, TextX,TextY);

		// The disabled state always uses slot 0, whichever slot BitmapUsed selects.
		if(Bitmap[DisabledImage]!=null && BitmapWidth[DisabledImage]>0 && BitmapHeight[DisabledImage]>0)
		g.drawImage(Bitmap[DisabledImage], BitmapX[DisabledImage],BitmapY[DisabledImage], this);
		}
		}
//	~setAlignment			/////////////////////////////////////////////////
//			set horizontal alignment
//	IN	Alignment	Align_Left	left-aligned
//					Align_Center	center-aligned
//					Align_Right	right-aligned
///////////////////////////////////////////////////////////////////////////////////
public	void			setAlignment
///////////////////////////////////////////////////////////////////////////////////
		(int Alignment)
		{
		if(Alignment!=Align_Left &&
		   Alignment!=Align_Center &&
		   Alignment!=Align_Right)
		  throw new IllegalArgumentException("illegal \"Alignment\" ("+Alignment+")");
		// Alignment does not change any measured size, so only the arrangement is redone.
		if(this.Alignment!=Alignment) {
		this.Alignment		 = Alignment;
		Arrangement_required	 = true;
		repaint();
	    }
		}
//	~setFont		/////////////////////////////////////////////
//			set font for text
//	IN	f		font of text
///////////////////////////////////////////////////////////////////////////////////
public	void			setFont
///////////////////////////////////////////////////////////////////////////////////
		(Font f)
		{
		// Reference comparison, so an equal but different Font object still triggers a re-measure;
		// null returns the component to the parent font or the fallback font.
		if(TextFont!=f) {
		TextFont	= f;
		Calibration_required= true;
		repaint();
		}
		}
//	~setGap			///////////////////////////////////////////////
//			set gap between Image and Text
//	IN	Gap		gap in pixel
///////////////////////////////////////////////////////////////////////////////////
public	void			setGap
///////////////////////////////////////////////////////////////////////////////////
		(int Gap)
		{
		if(Gap<0)
		  throw new IllegalArgumentException("illegal \"Gap\" ("+Gap+")");
		// Gap enters only doArrangement's sums, so no re-measure is needed.
		if(this.Gap!=Gap) {
		this.Gap		= Gap;
		Arrangement_required	= true;
		repaint();
	    }
		}
//	~setImage		///////////////////////////////////////////////////
//			set image
//	IN	Bitmap		Bitmap
///////////////////////////////////////////////////////////////////////////////////
public	void			setImage
///////////////////////////////////////////////////////////////////////////////////
		(Image Bitmap)
		{
		// Replaces whichever slot is currently shown while enabled.
		setImage(BitmapUsed, Bitmap);
		}
//	~setImage		///////////////////////////////////////////////////
//			set image
//	IN	ImageId		Bitmap index (has to less the ImageCount)
//		Bitmap		Bitmap
///////////////////////////////////////////////////////////////////////////////////
public	void			setImage
///////////////////////////////////////////////////////////////////////////////////
		(int ImageId, Image Bitmap)
		{
		if(ImageId>=0 && ImageId<BitmapCount) {
		// Reference comparison; setting the same object again does nothing and does not repaint.
		if(this.Bitmap[ImageId]!=Bitmap) {
		this.Bitmap[ImageId]	= Bitmap;
		// Loading starts now, so the size may already be known by the time doCalibration runs.
		if(Bitmap!=null)	// Image prefetch
			Toolkit.getDefaultToolkit().prepareImage(Bitmap,-1,-1,this);
		// Both flags are set because the new image may change TotalWidth or TotalHeight.
		Calibration_required	= true;
		Arrangement_required	= true;
		repaint();
		}
		} else {
		  throw new IllegalArgumentException("illegal \"ImageId\" ("+ImageId+")");
		}
		}
//	~setImageCount		/////////////////////////////////////
//			set image count
//	IN	BitmapCount	number of Bitmap (minimal is 2)
//	OUT	Bitmaps were copied to a new dimesion
///////////////////////////////////////////////////////////////////////////////////
public	void			setImageCount
///////////////////////////////////////////////////////////////////////////////////
		(int		BitmapCount)
		{
		// At least two slots are kept so that DisabledImage and EnabledImage stay valid indexes.
		if(BitmapCount<2)
		  throw new IllegalArgumentException("illegal \"ImageCount\" ("+BitmapCount+")");

		/* copy old arrays to new arrays of the new size */
	Image	Image[]				= new Image[BitmapCount];
		// Each copy uses the old array's length, which can be larger than BitmapCount, so slots
		// beyond the old count keep their contents across a resize.
		System.arraycopy(	  Bitmap,0,
				   Image, 0,
				   min(Bitmap			.length,BitmapCount));
		  Bitmap				= Image;

		int	iArray[]			= new int[BitmapCount];
		System.arraycopy(	  BitmapWidth,0,
				   iArray  , 0,
				   min(BitmapWidth		.length,BitmapCount));
		  BitmapWidth				= iArray;

		iArray					= new int[BitmapCount];
		System.arraycopy(	  BitmapHeight,0,
				   iArray  , 0,
				   min(BitmapHeight		.length,BitmapCount));
		  BitmapHeight				= iArray;

		iArray					= new int[BitmapCount];
		System.arraycopy(	  BitmapX,0,
				   iArray, 0,
				   min(BitmapX			.length,BitmapCount));
		  BitmapX				= iArray;

		iArray					= new int[BitmapCount];
		System.arraycopy(	  BitmapY,0,
				   iArray, 0,
				   min(BitmapY			.length,BitmapCount));
		  BitmapY				= iArray;

		// Growing leaves BitmapCount unchanged, so the new slots stay uncounted until setImages
		// fills them; for example, a count of 2 resized to 4 still reports 2.
		if(this.BitmapCount>BitmapCount) {
		  this.BitmapCount			= BitmapCount;
		// Example: shrinking from 4 to 2 while slot 3 is shown moves the display back to slot 1.
		if(this.BitmapUsed>=BitmapCount)
		  this.BitmapUsed			= EnabledImage;
		Calibration_required			= true;
		Arrangement_required			= true;
		repaint();
		}
		}
//	~setImages		/////////////////////////////////////////////
//			set image array
//	IN	Bitmap		array of images
//		BitmapCount	number of Bitmaps (minimal is 2)
///////////////////////////////////////////////////////////////////////////////////
public	void			setImages
///////////////////////////////////////////////////////////////////////////////////
		(Image	Bitmap[],
		 int	BitmapCount)
		{
		if(Bitmap==null)
		  throw new IllegalArgumentException("no \"Bitmap\"s given");
		if(BitmapCount<2)
		  throw new IllegalArgumentException("illegal \"BitmapCount\" ("+BitmapCount+")");
		// The arrays are resized first so that the copy below fits the new count.
		if(this.BitmapCount!=BitmapCount)
		setImageCount(BitmapCount);

		// As in the array constructor, a short array lowers the count below the requested value.
		this.BitmapCount       = min(BitmapCount,Bitmap.length);
		System.arraycopy(Bitmap,0,
				   this.Bitmap, 0, this.BitmapCount);
		// Keeps the current selection only if it is still counted; otherwise it falls back to the
		// enabled slot.
		BitmapUsed	= (BitmapUsed<this.BitmapCount) ? BitmapUsed : EnabledImage;
		TotalWidth = TotalHeight = 0;
		// Sizes are measured here directly, so only the arrangement flag is set below.
		for(int i=0; i<this.BitmapCount; ++i) {
		    int		w,h;
			if(Bitmap[i]!=null){
			w                    = BitmapWidth[i]  = Bitmap[i].getWidth (this);
			if(w==-1) w          = BitmapWidth[i]  = 0;
			h                    = BitmapHeight[i] = Bitmap[i].getHeight(this);
			if(h==-1) h          = BitmapHeight[i] = 0;
			// Image prefetch
			Toolkit.getDefaultToolkit().prepareImage(Bitmap[i],-1,-1,this);
			} else {
			BitmapWidth [i]      = 0;
			BitmapHeight[i]      = 0;
			}
			TotalWidth           = max(TotalWidth, BitmapWidth[i]);
			TotalHeight          = max(TotalHeight,BitmapHeight[i]);
		}
		// A new TotalWidth moves the text or the images, so the positions must be recomputed.
		Arrangement_required	= true;
		repaint();
		}
//	~setLineUp		/////////////////////////////////////////////////
//			set kind of displaying
//	IN	LineUp		ImageLeftOfText or TextLeftOfImage
///////////////////////////////////////////////////////////////////////////////////
public	void			setLineUp
///////////////////////////////////////////////////////////////////////////////////
		(boolean LineUp)
		{
		// The side change only swaps positions; the measurements stay valid.
		if(this.LineUp!=LineUp) {
		this.LineUp		= LineUp;
		Arrangement_required	= true;
		repaint();
		}
		}
//	~setPattern		/////////////////////////////////////////////////
//			set the secondary text
//	IN	Pattern		secondary text
///////////////////////////////////////////////////////////////////////////////////
public	void			setPattern
///////////////////////////////////////////////////////////////////////////////////
		(String Pattern)
		{
		// Null-safe equality: two nulls or two equal strings return early without a repaint.
		if(Pattern==null) {
		if(this.Pattern==null) 				return;
		} else
		if(this.Pattern!=null && this.Pattern.equals(Pattern))	return;
		this.Pattern	= Pattern;
		// If a re-measuring is wanted, it is requested and the pattern is measured then.
		// Otherwise it is measured here at once.
		if(Calibration_wanted()) {
		Calibration_required	= true;
		repaint();
		return;
		}
	// Measuring here with the current font is valid only because Calibration_wanted just reported
	// that the font is unchanged.
	FontMetrics
		t = getFontMetrics(getFont());
		PatternWidth	= (Pattern==null)? 0: t.stringWidth(Pattern);
		// Computed the same way as TextHeight in doCalibration.
		PatternHeight	= t.getHeight() + t.getLeading();
		Arrangement_required	= true;
		repaint();
		}
//	~setText		/////////////////////////////////////////////////
//			set text
//	IN	Text		text in this box
///////////////////////////////////////////////////////////////////////////////////
public	void			setText
///////////////////////////////////////////////////////////////////////////////////
		(String Text)
		{
		// Null is normalised before the comparison, so setText(null) on an empty box does nothing.
		if(Text==null) Text= "";
		// Text width can change, so a full re-measure is requested, which in turn sets the
		// arrangement flag.
		if(!this.Text.equals(Text)) {
		this.Text		= Text;
		Calibration_required	= true;
		repaint();
		}
		}
//	~useImage		/////////////////////////////////////////////////
//			use image
//	IN	ImageId		Bitmap index (has to less the ImageCount)
///////////////////////////////////////////////////////////////////////////////////
public	void			useImage
///////////////////////////////////////////////////////////////////////////////////
		(int	ImageId)
		{
		// Checked against BitmapCount, so uncounted slots cannot be selected.
		if(ImageId>=0 && ImageId<BitmapCount) {
		// No recalculation is needed because doArrangement has already positioned every slot.
		BitmapUsed	= ImageId;
		repaint();
		} else {
		  throw new IllegalArgumentException("illegal \"ImageId\" ("+ImageId+")");
		}
		}
/**
 * Adds this component's fields to Box's parameter string, which toString shows.
 */
protected
//	~paramString	/////////////////////////////////////////////////////
//			assemble a string with the parameters of this object
//			use by toString()
//	OUT	string			string with parameters of this object
///////////////////////////////////////////////////////////////////////////////////
		String		paramString()
		{
		// Text longer than 20 characters is cut to 17 plus "...", so a 25-character text appears
		// as exactly 20 characters; the colour is the ARGB value in hex, so black shows as
		// ff000000.
		return	super.paramString() + ","
				+ "Text="+"\""
				+		  (Text.length()>20
				?		   Text.substring(0,20-3) + "..."
				:		   Text) +"\","
				+ "ImageCount="
				+		  BitmapCount 		 + ","
				+ "ImageUsed="
				+		  BitmapUsed		 + ","
				+ "ImageSize="
				+		  TotalWidth + "x"
				+		  TotalHeight		 + ","
				+ "Gap="
				+		  Gap			 + ","
				+ "LineUp="
				+		  (LineUp==ImageLeftOfText
				?		   "ImageLeftOfText"
				:		   "TextLeftOfImage") + ","
				+ "Alignment="
				+		  Alignment		 + ","
				+ "TextFont="
				+		  getFont() 		 + ","
				+ "TextColor=#"
				+		  Integer.toHexString(getForeground().getRGB())
							 + "";
		}
/**
 * Returns the largest of three values by two nested comparisons.
 */
final private
//	~max		///////////////////////////////////////////////////
//			returns the biggest argument
//	IN	a,b,c	values
//	OUT		highest value
///////////////////////////////////////////////////////////////////////////////////
		 int		max(int a, int b, int c)
		{
		// On a tie between a and b the b branch is taken, which gives the same value.
		if(a>b) {
		if(a>c) return a; else return c;
		} else
		if(b>c) return b; else return c;
		}
/**
 * On a tie b is returned, which is the same value.
 */
final private
//	~max		///////////////////////////////////////////////////
///////////////////////////////////////////////////////////////////////////////////
		 int		max(int a, int b)
		{
		if(a>b) return a;
		else return b;
		}
/**
 * Used for array copy lengths and slot counts, so its result never exceeds either bound.
 */
final private
//	~min		///////////////////////////////////////////////////
///////////////////////////////////////////////////////////////////////////////////
		 int		min(int a, int b)
		{
		if(a<b) return a;
		else return b;
		}
}
