/*
 * Displays one image from a set of images inside a bevelled frame: the selected index while the
 * component is enabled, and always slot 0 while it is disabled. The constructors and setImages
 * copy the images in, measure each one and start loading it with this component as observer.
 * imageUpdate, setImage and shrinking setImageCount only raise the Calibration_required and
 * Arrangement_required flags and repaint. paint, getMinimumSize and getPreferredSize run
 * doCalibration when its flag is set; it re-measures every slot into TotalWidth/TotalHeight and
 * raises the arrangement flag. paint then runs doArrangement to place every slot before drawing.
 * Sizes that are not yet known count as 0, so a box can report a small size until its images load.
 */
package sunda.lite;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.Toolkit;

/**
 * Every per-image array (Bitmap, BitmapWidth, BitmapHeight, BitmapX, BitmapY) has the same length,
 * and only the first BitmapCount slots are measured, placed or returned; TotalWidth and
 * TotalHeight are the largest measured width and height among those slots.
 */
public class ImageBox extends Box {

	// frame relieves
	public static final int NoFrame = 0;
	public static final int RaisedFrame = 1;
	public static final int SunkenFrame = 2;
	public static final int FlatFrame = 3;
	public static final int GrooveFrame = 4;
	public static final int RidgeFrame = 5;

	// constants for alignment
	public static final int Align_Left = 17;
	/**
	 * Only these three values pass the checks in the constructors and setAlignment; any other
	 * value throws IllegalArgumentException. doArrangement uses them to shift the image cell
	 * inside the frame.
	 */
	public static final int Align_Center = 10;
	public static final int Align_Right = 13;

	// field indexes for bitmaps
	public static final int DisabledImage = 0;
	/**
	 * Slot 1 is selected after construction; while the component is disabled, paint draws slot 0
	 * instead, whatever is selected.
	 */
	public static final int EnabledImage = 1;


	// default parameter values
	// ========================
	// - frame thickness (in pixels)
	public static final int DefFrameThickness = 2;
	// - frame relief
	public static final int DefFrameRelief = GrooveFrame;
	// - frame's light border color
	public static final Color DefLightColor = Color.white;
	// - frame's dark border color
	public static final Color DefDarkColor = Color.darkGray;
	// - bitmap alignment
	public static final int DefAlignment = Align_Left;
	// - minimum width (in pixels)
	public static final int DefWidth = 2;
	// - minimum height (in pixels)
	public static final int DefHeight = 2;

	// Bitmap-related fields
	// =====================
	// - bitmap parts
	Image[] Bitmap;
	// - number of parts
	int BitmapCount;
	// - index of currently used part
	int BitmapUsed;
	// - bitmap alignment
	int Alignment;
	// - bitmap part widths (in pixels)
	int BitmapWidth[];
	// - bitmap part heights (in pixels)
	int BitmapHeight[];
	// - bitmap part x-positions (relative to top-left corner)
	int BitmapX[];
	// - bitmap part y-positions (relative to top-left corner)
	int BitmapY[];

	// layout-related fields
	// =====================
	// - largest width of all bitmap parts (in pixels)
	int TotalWidth;
	// - largest height of all bitmap parts (in pixels)
	int TotalHeight;
	// - x-position of bitmap cell (relative to top-left corner)
	int CellX;
	// - y-position of bitmap cell (relative to top-left corner)
	int CellY;
	// - bitmap cell width (in pixels)
	int CellWidth;
	// - bitmap cell height (in pixels)
	int CellHeight;

	public ImageBox() {
		// Both images are null, so nothing is drawn until setImage or setImages supplies one.
		this(null, null, DefWidth, DefHeight, 2, DefAlignment, DefFrameThickness, DefFrameRelief, DefLightColor, DefDarkColor, null);
	}

	public ImageBox(Image Bitmap, int FrameRelief) {
		// The one image fills both the enabled and the disabled slot, so disabling the box does
		// not change what it shows.
		this(Bitmap, Bitmap, DefWidth, DefHeight, 2, DefAlignment, (FrameRelief == GrooveFrame || FrameRelief == RidgeFrame) ? 2 : DefFrameThickness, FrameRelief, DefLightColor, DefDarkColor, null);
	}

	public ImageBox(Image Bitmap, int FrameThickness, int FrameRelief) {
		this(Bitmap, Bitmap, DefWidth, DefHeight, 2, DefAlignment, FrameThickness, FrameRelief, DefLightColor, DefDarkColor, null);
	}

	public ImageBox(Image Bitmap, int FrameThickness, int FrameRelief, Color LightColor, Color DarkColor, Color Background) {
		this(Bitmap, Bitmap, DefWidth, DefHeight, 2, DefAlignment, FrameThickness, FrameRelief, LightColor, DarkColor, Background);
	}

	public ImageBox(Image Bitmap, int W, int H, int FrameThickness, int FrameRelief, Color LightColor, Color DarkColor, Color Background) {
		this(Bitmap, Bitmap, 2, W, H, DefAlignment, FrameThickness, FrameRelief, LightColor, DarkColor, Background);
	}

	public ImageBox(Image ActiveBitmap, Image InactiveBitmap, int BitmapCount, int W, int H, int Alignment, int FrameThickness, int FrameRelief, Color LightColor, Color DarkColor, Color Background) {

		super(W, H, FrameThickness, FrameRelief, LightColor, DarkColor, Background);


		// A count below 2 is rejected because slots 0 and 1 are always written; a larger count
		// only enlarges the arrays, while this.BitmapCount stays 2, so the extra slots sit unused
		// until setImages raises the count.
		if (BitmapCount < 2) {
			throw new IllegalArgumentException("illegal \"BitmapCount\" (" + BitmapCount + ")");
		} /*if*/
		Bitmap = new Image[BitmapCount];
		BitmapX = new int[BitmapCount];
		BitmapY = new int[BitmapCount];
		BitmapWidth = new int[BitmapCount];
		BitmapHeight = new int[BitmapCount];
		Bitmap[DisabledImage] = InactiveBitmap;
		Bitmap[EnabledImage] = ActiveBitmap;
		this.BitmapCount = 2;

		if (Alignment == Align_Left || Alignment == Align_Center || Alignment == Align_Right) {
			this.Alignment = Alignment;
		} else {
			throw new IllegalArgumentException("illegal \"Alignment\" (" + Alignment + ")");
		} /*if*/


		BitmapUsed = EnabledImage;

		// calculate current bitmap cell size and optimum width/height
		TotalHeight = TotalWidth = 0;
		for (int count = 0; count < this.BitmapCount; count++) {
			if (Bitmap[count] != null) {
				BitmapWidth[count] = Bitmap[count].getWidth(this);
				// getWidth and getHeight return -1 while the size is not yet known; storing 0
				// keeps the maxima below from counting the image until imageUpdate triggers
				// re-measuring.
				if (BitmapWidth[count] == -1) {
					BitmapWidth[count] = 0;
				} /*if*/
				BitmapHeight[count] = Bitmap[count].getHeight(this);
				if (BitmapHeight[count] == -1) {
					BitmapHeight[count] = 0;
				} /*if*/
				// prepareImage starts loading at the image's own size with this box as observer,
				// so imageUpdate is called as image data arrives.
				Toolkit.getDefaultToolkit().prepareImage(Bitmap[count], -1, -1, this);
			} else {
				BitmapWidth[count] = 0;
				BitmapHeight[count] = 0;
			} /*if*/
			// Totals are maxima over the slots in use: images of 30x20 and 40x10 give TotalWidth
			// 40 and TotalHeight 20.
			TotalWidth = max(TotalWidth, BitmapWidth[count]);
			TotalHeight = max(TotalHeight, BitmapHeight[count]);
		} /*for*/
	} /*ImageBox*/

	public ImageBox(Image[] Bitmap, int FrameRelief) {
		// The array's length becomes the requested count, so every given image is used.
		this(Bitmap, Bitmap.length, DefWidth, DefHeight, DefAlignment, (FrameRelief == GrooveFrame || FrameRelief == RidgeFrame) ? 2 : DefFrameThickness, FrameRelief, DefLightColor, DefDarkColor, null);
	}

	public ImageBox(Image[] Bitmap, int FrameThickness, int FrameRelief) {
		this(Bitmap, Bitmap.length, DefWidth, DefHeight, DefAlignment, FrameThickness, FrameRelief, DefLightColor, DefDarkColor, null);
	}

	public ImageBox(Image[] Bitmap, int FrameThickness, int FrameRelief, Color LightColor, Color DarkColor, Color Background) {
		this(Bitmap, Bitmap.length, DefWidth, DefHeight, DefAlignment, FrameThickness, FrameRelief, LightColor, DarkColor, Background);
	}

	public ImageBox(Image[] Bitmap, int W, int H, int FrameThickness, int FrameRelief, Color LightColor, Color DarkColor, Color Background) {
		this(Bitmap, Bitmap.length, W, H, DefAlignment, FrameThickness, FrameRelief, LightColor, DarkColor, Background);
	}

	public ImageBox(Image[] Bitmap, int BitmapCount, int W, int H, int Alignment, int FrameThickness, int FrameRelief, Color LightColor, Color DarkColor, Color Background) {

		super(W, H, FrameThickness, FrameRelief, LightColor, DarkColor, Background);


		if (Bitmap == null) {
			throw new IllegalArgumentException("no \"Bitmap\"s given");
		} /*if*/

		if (BitmapCount < 2) {
			throw new IllegalArgumentException("illegal \"BitmapCount\" (" + BitmapCount + ")");
		} /*if*/
		this.Bitmap = new Image[BitmapCount];
		// The count in use is the smaller of the requested count and the array length: count 4
		// with three images allocates four slots but uses three, leaving slot 3 null.
		this.BitmapCount = min(BitmapCount, Bitmap.length);
		BitmapX = new int[BitmapCount];
		BitmapY = new int[BitmapCount];
		BitmapWidth = new int[BitmapCount];
		BitmapHeight = new int[BitmapCount];
		// Only the array is copied, so later changes to the caller's array do not affect the box;
		// the Image objects themselves are shared.
		System.arraycopy(Bitmap, 0, this.Bitmap, 0, this.BitmapCount);

		if (Alignment == Align_Left || Alignment == Align_Center || Alignment == Align_Right) {
			this.Alignment = Alignment;
		} else {
			throw new IllegalArgumentException("illegal \"Alignment\" (" + Alignment + ")");
		} /*if*/


		BitmapUsed = EnabledImage;

		// calculate current bitmap cell size and minimum width/height
		TotalHeight = TotalWidth = 0;
		for (int count = 0; count < this.BitmapCount; count++) {
			if (Bitmap[count] != null) {
				BitmapWidth[count] = Bitmap[count].getWidth(this);
				if (BitmapWidth[count] == -1) {
					BitmapWidth[count] = 0;
				} /*if*/
				BitmapHeight[count] = Bitmap[count].getHeight(this);
				if (BitmapHeight[count] == -1) {
					BitmapHeight[count] = 0;
				} /*if*/
				Toolkit.getDefaultToolkit().prepareImage(Bitmap[count], -1, -1, this);
			} else {
				BitmapWidth[count] = 0;
				BitmapHeight[count] = 0;
			} /*if*/
			TotalWidth = max(TotalWidth, BitmapWidth[count]);
			TotalHeight = max(TotalHeight, BitmapHeight[count]);
		} /*for*/
	} /*ImageBox*/

	// calculate positions of all bitmap parts
	void doArrangement() {

		// Calibration runs first because the cell offsets below depend on TotalWidth.
		if (Calibration_required) {
			doCalibration();
		} /*if*/


		// The cell starts 2*FrameThickness+2 in from the left, and CellWidth subtracts that margin
		// from both sides: with Width 100 and FrameThickness 2, CellX is 6 and CellWidth 88. CellY
		// has no such margin, so images are centred vertically from the frame's inner edge.
		CellX = 2 * FrameThickness + 2;
		CellWidth = Width - 4 * FrameThickness - 4;
		CellY = FrameThickness;

		// Alignment moves the widest image's slot inside the cell: with CellWidth 88 and
		// TotalWidth 40, Center adds 24 (CellX 30) and Right adds 48 (CellX 54). A cell narrower
		// than TotalWidth gives a negative shift, which the clamp in the loop catches: Width 40
		// gives CellWidth 28, Right gives CellX 6-12 = -6, and the widest image is pulled back to
		// x = FrameThickness.
		switch (Alignment) {
			case Align_Left:
				break;
			case Align_Center:
				CellX += (CellWidth - TotalWidth) / 2;
				break;
			case Align_Right:
				CellX += CellWidth - TotalWidth;
				break;
		} /*switch*/

		for (int count = 0; count < BitmapCount; count++) {
			// Centres each image in the widest image's width from CellX: with TotalWidth 40, a
			// 30-pixel image at CellX 6 lands at 6 + 5 = 11. The clamp keeps it from starting
			// left of FrameThickness.
			BitmapX[count] = CellX + (TotalWidth - BitmapWidth[count]) / 2;
			// Centres vertically against the tallest image, measured from CellY; the
			// tallest image gets CellY.
			BitmapY[count] = CellY + (TotalHeight - BitmapHeight[count]) / 2;
			if (BitmapX[count] < FrameThickness) {
				BitmapX[count] = FrameThickness;
			} /*if*/
		} /*for*/

		// Cleared here so paint skips this work until a size, alignment or image change raises the
		// flag again.
		Arrangement_required = false;
	} /*doArrangement*/


	// calculate size of current bitmap cell and minimum width/height
	void doCalibration() {

		// Unlike the constructors and setImages, this pass does not call prepareImage; it only
		// re-reads the sizes the images now report.
		TotalHeight = TotalWidth = 0;
		for (int count = 0; count < BitmapCount; count++) {

			if (Bitmap[count] != null) {
				BitmapWidth[count] = Bitmap[count].getWidth(this);
				if (BitmapWidth[count] == -1) {
					BitmapWidth[count] = 0;
				} /*if*/
				BitmapHeight[count] = Bitmap[count].getHeight(this);
				if (BitmapHeight[count] == -1) {
					BitmapHeight[count] = 0;
				} /*if*/
			} else {
				BitmapWidth[count] = 0;
				BitmapHeight[count] = 0;
			} /*if*/
			TotalWidth = max(TotalWidth, BitmapWidth[count]);
			TotalHeight = max(TotalHeight, BitmapHeight[count]);
		} /*for*/

		Calibration_required = false;
		// Raising the arrangement flag makes the next paint recompute positions from the new
		// maxima.
		Arrangement_required = true;
	} /*doCalibration*/


	public int getAlignment() {
		return Alignment;
	} /*getAlignment*/


	public Image getImage() {
		// Returns the selected slot, which is not the one painted while the component is disabled.
		return Bitmap[BitmapUsed];
	} /*getImage*/


	public Image getImage(int ImageId) {
		// Valid ids are 0 to BitmapCount-1; higher ids throw even when the array holds more slots.
		if (ImageId < 0 || ImageId >= BitmapCount) {
			throw new IllegalArgumentException("illegal \"ImageId\" (" + ImageId + ")");
		} /*if*/
		return Bitmap[ImageId];
	} /*getImage*/


	public Image[] getImages() {

		// A new array of exactly BitmapCount entries, so changes to the returned array do not
		// reach this box.
		Image[] Bitmap = new Image[BitmapCount];


		System.arraycopy(this.Bitmap, 0, Bitmap, 0, BitmapCount);

		return Bitmap;
	} /*getImages*/


	public int getImageCount() {
		return BitmapCount;
	} /*getImageCount*/


	public Dimension getMinimumSize() {

		// validate() first, then calibration, so TotalWidth and TotalHeight reflect the current
		// images before they are added in.
		if (isValid() == false) {
			validate();
		} /*if*/
		if (Calibration_required) {
			doCalibration();
		} /*if*/

		Dimension Minimum = super.getMinimumSize();
		// Width is the larger of the superclass width and the cell's need (TotalWidth +
		// 2*FrameThickness + 4), plus another 2*FrameThickness and the horizontal padding, floored
		// at MinWidth. With superclass width 10, TotalWidth 40, FrameThickness 2, no padding and
		// MinWidth 0: max(10, 48) + 4 = 52, and doArrangement then gets CellWidth 52-8-4 = 40,
		// exactly TotalWidth.
		Minimum.width = max(MinWidth, max(Minimum.width, TotalWidth + 2 * FrameThickness + 4) + 2 * FrameThickness + IPadL + IPadR);
		// Height adds the superclass height rather than taking the larger of the two, then the
		// tallest image, the frame on both sides and the vertical padding.
		Minimum.height = max(MinHeight, Minimum.height + TotalHeight + 2 * FrameThickness + IPadT + IPadB);

		return Minimum;
	} /*getMinimumSize*/


	public Dimension getPreferredSize() {

		if (isValid() == false) {
			validate();
		} /*if*/
		if (Calibration_required) {
			doCalibration();
		} /*if*/

		Dimension Preferred = super.getPreferredSize();
		// Same formula as getMinimumSize, starting from the superclass preferred size.
		Preferred.width = max(MinWidth, max(Preferred.width, TotalWidth + 2 * FrameThickness + 4) + 2 * FrameThickness + IPadL + IPadR);
		Preferred.height = max(MinHeight, Preferred.height + TotalHeight + 2 * FrameThickness + IPadT + IPadB);

		return Preferred;
	} /*getPreferredSize*/


	/**
	 * Returning false on ABORT or ERROR stops further notifications. Partial progress returns true
	 * to keep them coming. Only when the flags include ALLBITS or FRAMEBITS are the sizes marked stale,
	 * and the superclass handles the repaint.
	 */
	public boolean imageUpdate(Image img, int infoflags, int x, int y, int w, int h) {
		if ((infoflags & (ABORT | ERROR)) != 0) {
			return false;
		} else if ((infoflags & (ALLBITS | FRAMEBITS)) == 0) {
			return true;
		} /*if*/

		// Both flags are raised instead of measuring here; the work happens on the next paint or
		// size query.
		Calibration_required = true;
		Arrangement_required = true;
		return super.imageUpdate(img, infoflags, x, y, w, h);
	} /*imageUpdate*/


	public void paint(Graphics g) {

		if (isValid() == false) {
			validate();
		} /*if*/
		if (Calibration_required) {
			doCalibration();
		} /*if*/
		if (Arrangement_required) {
			doArrangement();
		} /*if*/

		// The frame is drawn over the whole component first; the fill below then clears the image
		// cell to the background, so pixels drawn there before are covered.
		BevelRect.draw(g, 0, 0, Width, Height, FrameThickness, FrameRelief, LightColor, DarkColor, getBackground());

		g.setColor(getBackground());
		g.fillRect(CellX, CellY, TotalWidth + 4, TotalHeight);

		// Enabled boxes draw the selected slot, and disabled ones always draw slot 0. A slot is
		// skipped if it is null or measured 0 in either dimension at the last calibration.
		if (isEnabled()) {
			if (Bitmap[BitmapUsed] != null && BitmapWidth[BitmapUsed] > 0 && BitmapHeight[BitmapUsed] > 0) {
				g.drawImage(Bitmap[BitmapUsed], BitmapX[BitmapUsed], BitmapY[BitmapUsed], this);
			} /*if*/
		} else {
			if (Bitmap[DisabledImage] != null && BitmapWidth[DisabledImage] > 0 && BitmapHeight[DisabledImage] > 0) {
				g.drawImage(Bitmap[DisabledImage], BitmapX[DisabledImage], BitmapY[DisabledImage], this);
			} /*if*/
		} /*if*/
	} /*paint*/


	public void setAlignment(int Alignment) {

		// The empty branch accepts the three alignment constants; anything else throws.
		if (Alignment == Align_Left || Alignment == Align_Center || Alignment == Align_Right) {
		} else {
			throw new IllegalArgumentException("illegal \"Alignment\" (" + Alignment + ")");
		} /*if*/
		// Only a real change triggers work, and only the arrangement flag is raised because
		// alignment does not alter image sizes.
		if (this.Alignment != Alignment) {
			this.Alignment = Alignment;
			Arrangement_required = true;
			repaint();
		} /*if*/
	} /*setAlignment*/


	public void setImage(Image Bitmap) {
		// Replaces the image in the currently selected slot.
		setImage(BitmapUsed, Bitmap);
	} /*setImage*/


	public void setImage(int ImageId, Image Bitmap) {

		if (ImageId < 0 || ImageId >= BitmapCount) {
			throw new IllegalArgumentException("illegal \"ImageId\" (" + ImageId + ")");
		} /*if*/

		// Compared by identity, so passing the same Image again does nothing. A new image starts
		// loading, and both flags are raised so its size is measured on the next paint.
		if (this.Bitmap[ImageId] != Bitmap) {

			this.Bitmap[ImageId] = Bitmap;
			if (Bitmap != null) {
				Toolkit.getDefaultToolkit().prepareImage(Bitmap, -1, -1, this);
			} /*if*/

			Calibration_required = true;
			Arrangement_required = true;
			repaint();
		} /*if*/
	} /*setImage*/


	public void setImageCount(int ImageCount) {

		if (ImageCount < 2) {
			throw new IllegalArgumentException("illegal \"ImageCount\" (" + ImageCount + ")");
		} /*if*/

		// All five arrays are reallocated to ImageCount, keeping the overlapping entries. Growing
		// leaves BitmapCount unchanged, so the new slots stay unused and nothing repaints until
		// setImages raises the count.
		Image[] NewBitmap = new Image[ImageCount];
		System.arraycopy(Bitmap, 0, NewBitmap, 0, min(Bitmap.length, ImageCount));
		Bitmap = NewBitmap;
		int[] NewBitmapWidth = new int[ImageCount];
		System.arraycopy(BitmapWidth, 0, NewBitmapWidth, 0, min(BitmapWidth.length, ImageCount));
		BitmapWidth = NewBitmapWidth;
		int[] NewBitmapHeight = new int[ImageCount];
		System.arraycopy(BitmapHeight, 0, NewBitmapHeight, 0, min(BitmapHeight.length, ImageCount));
		BitmapHeight = NewBitmapHeight;
		int[] NewBitmapX = new int[ImageCount];
		System.arraycopy(BitmapX, 0, NewBitmapX, 0, min(BitmapX.length, ImageCount));
		BitmapX = NewBitmapX;
		int[] NewBitmapY = new int[ImageCount];
		System.arraycopy(BitmapY, 0, NewBitmapY, 0, min(BitmapY.length, ImageCount));
		BitmapY = NewBitmapY;

		// Shrinking below the count in use truncates it, and a selection outside the new range
		// falls back to slot 1: count 5 with slot 4 selected, then setImageCount(3), selects slot
		// 1.
		if (BitmapCount > ImageCount) {
			BitmapCount = ImageCount;
			if (BitmapUsed >= ImageCount) {
				BitmapUsed = EnabledImage;
			} /*if*/
			Calibration_required = true;
			Arrangement_required = true;
			repaint();
		} /*if*/
	} /*setImageCount*/


	public void setImages(Image[] Bitmap, int BitmapCount) {

		if (Bitmap == null) {
			throw new IllegalArgumentException("no \"Bitmap\"s given");
		} /*if*/

		if (BitmapCount < 2) {
			throw new IllegalArgumentException("illegal \"BitmapCount\" (" + BitmapCount + ")");
		} /*if*/
		// Arrays are resized only when the requested count differs from the count in use.
		if (this.BitmapCount != BitmapCount) {
			setImageCount(BitmapCount);
		} /*if*/
		this.BitmapCount = min(BitmapCount, Bitmap.length);
		System.arraycopy(Bitmap, 0, this.Bitmap, 0, this.BitmapCount);
		// The selection is clamped into the new range: with slot 3 selected and two images given,
		// it becomes slot 1.
		BitmapUsed = max(0, min(BitmapUsed, this.BitmapCount - 1));

		// calculate current bitmap cell size and minimum width/height
		TotalHeight = TotalWidth = 0;
		// Sizes are measured here directly, so only the arrangement flag is raised afterwards.
		for (int count = 0; count < this.BitmapCount; count++) {
			if (Bitmap[count] != null) {
				BitmapWidth[count] = Bitmap[count].getWidth(this);
				if (BitmapWidth[count] == -1) {
					BitmapWidth[count] = 0;
				} /*if*/
				BitmapHeight[count] = Bitmap[count].getHeight(this);
				if (BitmapHeight[count] == -1) {
					BitmapHeight[count] = 0;
				} /*if*/
				Toolkit.getDefaultToolkit().prepareImage(Bitmap[count], -1, -1, this);
			} else {
				BitmapWidth[count] = 0;
				BitmapHeight[count] = 0;
			} /*if*/
			TotalWidth = max(TotalWidth, BitmapWidth[count]);
			TotalHeight = max(TotalHeight, BitmapHeight[count]);
		} /*for*/

		Arrangement_required = true;
		repaint();
	} /*setImages*/


	public void useImage(int ImageId) {

		if (ImageId < 0 || ImageId >= BitmapCount) {
			throw new IllegalArgumentException("illegal \"ImageId\" (" + ImageId + ")");
		} /*if*/

		// Only a repaint is needed, because doArrangement has already placed every slot, not just
		// the selected one.
		BitmapUsed = ImageId;
		repaint();
	} /*useImage*/


	protected String paramString() {
		// Adds the count, the selected slot, the largest image size and the alignment to the
		// superclass's description.
		return super.paramString() + "," +
				"ImageCount=" + BitmapCount + "," +
				"ImageUsed=" + BitmapUsed + "," +
				"ImageSize=" + TotalWidth + "x" + TotalHeight + "," +
				"Alignment=" + Alignment;
	} /*paramString*/


	/**
	 * Local integer helpers used by the size and count calculations.
	 */
	private final int max(int p, int q) {
		return (p > q) ? p : q;
	}

	private final int max(int p, int q, int r) {
		return (p > q) ? ((p > r) ? p : r) : ((q > r) ? q : r);
	}

	private final int min(int p, int q) {
		return (p < q) ? p : q;
	}
} /*ImageBox*/
