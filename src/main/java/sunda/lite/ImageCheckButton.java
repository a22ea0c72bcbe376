/*
 * A check button that paints one image out of an indexed set of slots: slot 0 while the component
 * is disabled, and the slot picked by useImage (slot 1 at first) while enabled. Image sizes are
 * measured when images are supplied, and again lazily whenever Calibration_required is raised, for
 * example by imageUpdate once loading finishes; the largest width and height set the minimum and
 * preferred size. Drawing positions are recomputed lazily by doArrangement when
 * Arrangement_required is raised. paint runs calibration, then arrangement, then drawing, and each
 * setter only changes state, raises the matching flag and repaints.
 */
package sunda.lite;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.Insets;
import java.awt.Toolkit;
import java.awt.event.ActionListener;

public class ImageCheckButton extends CheckButton {

    /**
     * Border modes are only handed on to the superclass constructor.
     */
    public static final int NoBorder = 0;
    public static final int AngularBorder = 1;
    public static final int RoundBorder = 2;

    /**
     * The nine alignments must stay contiguous from Align_C to Align_NW, because every alignment
     * check here is a range test on these two bounds.
     */
    public static final int Align_C = 10;
    public static final int Align_N = 11;
    public static final int Align_NE = 12;
    public static final int Align_E = 13;
    public static final int Align_SE = 14;
    public static final int Align_S = 15;
    public static final int Align_SW = 16;
    public static final int Align_W = 17;
    public static final int Align_NW = 18;

    /**
     * Slot indices: slot 0 is drawn whenever the button is disabled, and slot 1 is the slot drawn
     * at start while enabled.
     */
    public static final int DisabledImage = 0;
    public static final int EnabledImage = 1;

    public static final int DefBorderThickness = 1;
    public static final int DefBorderMode = RoundBorder;
    public static final Color DefBorderColor = Color.black;
    public static final int DefFrameThickness = 1;
    public static final Color DefLightColor = Color.white;
    public static final Color DefDarkColor = Color.darkGray;
    public static final int DefAlignment = Align_C;
    public static final int DefWidth = 2;
    public static final int DefHeight = 2;
    public static final Color DefUpColor = Color.lightGray;
    public static final Color DefDownColor = Color.gray;

    /**
     * Inner padding in pixels on each side, added around the image cell in sizing and placement
     * and reported by getInsets.
     */
    int IPadL, IPadR, IPadT, IPadB;
    /**
     * The array may be longer than BitmapCount; only the first BitmapCount slots are measured,
     * placed or drawn.
     */
    Image Bitmap[];
    /**
     * BitmapUsed is the slot drawn while enabled, kept below BitmapCount by useImage,
     * setImageCount and setImages.
     */
    int BitmapCount, BitmapUsed;
    int Alignment;
    /**
     * Measured sizes per slot; an unknown size (-1) or an empty slot is stored as 0, so paint
     * skips it.
     */
    int BitmapWidth[], BitmapHeight[];
    int BitmapX[], BitmapY[];
    /**
     * Largest width and height over the slots in use, which feed getMinimumSize and
     * getPreferredSize.
     */
    int TotalWidth, TotalHeight;
    /**
     * Free area inside the border and insets, used by doArrangement for alignment.
     */
    int CellWidth, CellHeight;

    /**
     * No images and two empty slots, so nothing is drawn until images are set.
     */
    public ImageCheckButton() {
        this(null, null, 2, null, null, (CheckButtonGroup) null,
            0, 0, Align_C, DefBorderThickness, DefBorderMode, DefBorderColor,
            DefFrameThickness, DefLightColor, DefDarkColor, DefUpColor, DefDownColor,
            null, null);
    }

    /**
     * The same image fills both slots, so the button shows it whether enabled or disabled.
     */
    public ImageCheckButton(Image checkedImage, ActionListener listener, String command,
            CheckButtonGroup group, String quickinfo) {
        this(checkedImage, checkedImage, 2, listener, command, group,
            0, 0, Align_C, DefBorderThickness, DefBorderMode, DefBorderColor,
            DefFrameThickness, DefLightColor, DefDarkColor, DefUpColor, DefDownColor,
            quickinfo, null);
    }

    public ImageCheckButton(Image checkedImage, ActionListener listener, String command,
            CheckButtonGroup group, int borderThickness, int borderMode, int frameThickness,
            String quickinfo) {
        this(checkedImage, checkedImage, 2, listener, command, group,
            0, 0, Align_C, borderThickness, borderMode, DefBorderColor,
            frameThickness, DefLightColor, DefDarkColor, DefUpColor, DefDownColor,
            quickinfo, null);
    }

    /**
     * Slot 0 receives the unchecked image and slot 1 the checked one, so the unchecked image is
     * also the one shown while disabled. Only two slots are filled even when imageCount is larger.
     */
    public ImageCheckButton(Image checkedImage, Image uncheckedImage, int imageCount,
            ActionListener listener, String command, CheckButtonGroup group, int width, int height,
            int align, int borderThickness, int borderMode, Color borderColor, int frameThickness,
            Color lightColor, Color darkColor, Color upColor, Color downColor,
            String quickinfo, QuickInfoManager manager) {
        super(listener, command, group, width, height, borderThickness, borderMode,
            borderColor, frameThickness, lightColor, darkColor, upColor, downColor,
            quickinfo, manager);
			if (imageCount < 2)
				throw new IllegalArgumentException("illegal \"BitmapCount\" (" + imageCount + ")");
        Bitmap = new Image[imageCount];
        BitmapWidth = new int[imageCount];
        BitmapX = new int[imageCount];
        BitmapHeight = new int[imageCount];
        BitmapY = new int[imageCount];
        Bitmap[DisabledImage] = uncheckedImage;
        Bitmap[EnabledImage] = checkedImage;
        BitmapCount = 2;
			if ((align < Align_C) || (align > Align_NW))
				throw new IllegalArgumentException("illegal \"Alignment\" (" + align + ")");
        Alignment = align;
        IPadL = IPadR = IPadT = IPadB = 0;
        BitmapUsed = EnabledImage;
        TotalWidth = TotalHeight = 0;
        for (int i = 0; i < BitmapCount; i++) {
            if (Bitmap[i] != null) {
                // getWidth returns -1 while the size is still unknown; storing 0 keeps the totals
                // from going negative until imageUpdate triggers a recalibration.
                BitmapWidth[i] = Bitmap[i].getWidth(this);
                if (BitmapWidth[i] == -1)
                    BitmapWidth[i] = 0;
                BitmapHeight[i] = Bitmap[i].getHeight(this);
                if (BitmapHeight[i] == -1)
                    BitmapHeight[i] = 0;
				// prepareImage starts loading with this component as observer, so imageUpdate is
				// called as the data arrives.
				Toolkit.getDefaultToolkit().prepareImage(Bitmap[i], -1, -1, this);

            } else {
                BitmapWidth[i] = BitmapHeight[i] = 0;
            }
            TotalWidth = max(TotalWidth, BitmapWidth[i]);
            TotalHeight = max(TotalHeight, BitmapHeight[i]);
        }
    }

    /**
     * The array length becomes the slot count, so every image passed is kept.
     */
    public ImageCheckButton(Image checkedImages[], ActionListener listener, String command,
            CheckButtonGroup group, String quickinfo) {
        this(checkedImages, checkedImages.length, listener, command, group,
            0, 0, Align_C, DefBorderThickness, DefBorderMode, DefBorderColor,
            DefFrameThickness, DefLightColor, DefDarkColor, DefUpColor, DefDownColor,
            quickinfo, null);
    }

    public ImageCheckButton(Image checkedImages[], ActionListener listener, String command,
            CheckButtonGroup group, int borderThickness, int borderMode, int frameThickness,
            String quickinfo) {
        this(checkedImages, checkedImages.length, listener, command, group,
            0, 0, Align_C, borderThickness, borderMode, DefBorderColor,
            frameThickness, DefLightColor, DefDarkColor, DefUpColor, DefDownColor,
            quickinfo, null);
    }

    public ImageCheckButton(Image checkedImages[], int imageCount, ActionListener listener,
            String command, CheckButtonGroup group, int width, int height, int align,
            int borderThickness, int borderMode, Color borderColor,
            int frameThickness, Color lightColor, Color darkColor, Color upColor, Color downColor,
            String quickinfo, QuickInfoManager manager) {
        super(listener, command, group, width, height, borderThickness, borderMode,
            borderColor, frameThickness, lightColor, darkColor, upColor, downColor,
            quickinfo, manager);
        if (checkedImages == null)
            throw new IllegalArgumentException("no \"Bitmap\"s given");
			if (imageCount < 2)
				throw new IllegalArgumentException("illegal \"BitmapCount\" (" + imageCount + ")");
        Bitmap = new Image[imageCount];
        // Slots in use are the smaller of imageCount and the array length; for example imageCount
        // 4 with three images gives BitmapCount 3, leaving the fourth slot allocated but unused.
        BitmapCount = min(imageCount, checkedImages.length);
        BitmapWidth = new int[imageCount];
        BitmapX = new int[imageCount];
        BitmapHeight = new int[imageCount];
        BitmapY = new int[imageCount];
        System.arraycopy(checkedImages, 0, Bitmap, 0, BitmapCount);
			if ((align < Align_C) || (align > Align_NW))
				throw new IllegalArgumentException("illegal \"Alignment\" (" + align + ")");
        Alignment = align;
        IPadL = IPadR = IPadT = IPadB = 0;
        BitmapUsed = EnabledImage;
        TotalWidth = TotalHeight = 0;
        for (int i = 0; i < BitmapCount; i++) {
            if (checkedImages[i] != null) {
                BitmapWidth[i] = checkedImages[i].getWidth(this);
                if (BitmapWidth[i] == -1)
                    BitmapWidth[i] = 0;
                BitmapHeight[i] = checkedImages[i].getHeight(this);
                if (BitmapHeight[i] == -1)
                    BitmapHeight[i] = 0;
				Toolkit.getDefaultToolkit().prepareImage(checkedImages[i], -1, -1, this);

            } else {
                BitmapWidth[i] = BitmapHeight[i] = 0;
            }
            TotalWidth = max(TotalWidth, BitmapWidth[i]);
            TotalHeight = max(TotalHeight, BitmapHeight[i]);
        }
    }

    /**
     * Computes each slot's top-left corner inside the cell. With Width 40, Thickness 1 and no
     * insets, CellWidth is 40 - 2 - 5 = 33; a 16-pixel image centered gets X = 3 + (33 - 16) / 2 =
     * 11.
     */
    void doArrangement() {
        // Positions depend on measured sizes, so stale sizes are refreshed first.
        if (Calibration_required)
            doCalibration();
        CellWidth = Width - 2 * Thickness - 5 - IPadL - IPadR;
        CellHeight = Height - 2 * Thickness - 5 - IPadT - IPadB;
			for (int i = 0; i < BitmapCount; i++) {
            // The cell origin sits 2 pixels inside the border, and the 5 subtracted above leaves 3
            // pixels on the far side.
            BitmapX[i] = Thickness + 2 + IPadL;
            BitmapY[i] = Thickness + 2 + IPadT;
				// An image larger than the cell gets a negative offset and starts before the cell
				// origin; Align_NW keeps the origin unchanged.
				switch (Alignment) {
					case Align_C:
						BitmapX[i] += (CellWidth - BitmapWidth[i]) / 2;
						BitmapY[i] += (CellHeight - BitmapHeight[i]) / 2;
						break;
					case Align_E:
						BitmapX[i] += (CellWidth - BitmapWidth[i]);
						BitmapY[i] += (CellHeight - BitmapHeight[i]) / 2;
						break;
					case Align_N:
						BitmapX[i] += (CellWidth - BitmapWidth[i]) / 2;
						break;
					case Align_NE:
						BitmapX[i] += (CellWidth - BitmapWidth[i]);
						break;
					case Align_NW:
						break;
					case Align_S:
						BitmapX[i] += (CellWidth - BitmapWidth[i]) / 2;
						BitmapY[i] += (CellHeight - BitmapHeight[i]);
						break;
					case Align_SE:
						BitmapX[i] += (CellWidth - BitmapWidth[i]);
						BitmapY[i] += (CellHeight - BitmapHeight[i]);
						break;
					case Align_SW:
						BitmapY[i] += (CellHeight - BitmapHeight[i]);
						break;
					case Align_W:
						BitmapY[i] += (CellHeight - BitmapHeight[i]) / 2;
						break;
				}
			}
        Arrangement_required = false;
	}

	/**
	 * Remeasures every slot in use without starting any loads, then raises Arrangement_required
	 * because the positions depend on these sizes.
	 */
	void doCalibration() {
		TotalWidth = TotalHeight = 0;
        for (int i = 0; i < BitmapCount; i++) {
            if (Bitmap[i] != null) {
                BitmapWidth[i] = Bitmap[i].getWidth(this);
				if (BitmapWidth[i] == -1)
                    BitmapWidth[i] = 0;
                BitmapHeight[i] = Bitmap[i].getHeight(this);
				if (BitmapHeight[i] == -1)
                    BitmapHeight[i] = 0;
            } else {
                BitmapWidth[i] = BitmapHeight[i] = 0;
			}
            TotalWidth = max(TotalWidth, BitmapWidth[i]);
            TotalHeight = max(TotalHeight, BitmapHeight[i]);
        }
        Calibration_required = false;
        Arrangement_required = true;
	}

	public int getAlignment() {
		return Alignment;
	}

	/**
	 * Returns the enabled-state slot even while disabled, when paint draws slot 0 instead.
	 */
	public Image getImage() {
        return Bitmap[BitmapUsed];
    }

	public Image getImage(int id) {
        if ((id < 0) || (id >= BitmapCount))
			throw new IllegalArgumentException("illegal \"ImageId\" (" + id + ")");
		return Bitmap[id];
	}

	/**
	 * A new array of the BitmapCount slots in use is returned, so changing it does not alter the
	 * button's slots.
	 */
	public Image[] getImages() {
        Image result[] = new Image[BitmapCount];
        System.arraycopy(Bitmap, 0, result, 0, BitmapCount);
        return result;
	}

	public int getImageCount() {
        return BitmapCount;
    }

	/**
	 * Only the inner padding is reported, in the Insets order top, left, bottom, right.
	 */
	public Insets getInsets() {
		return new Insets(IPadT, IPadL, IPadB, IPadR);
	}

	/**
	 * Largest image plus border, padding and the 5-pixel margin, but not below MinWidth or
	 * MinHeight; 16x16 images with Thickness 1 and no insets give 23x23.
	 */
	public Dimension getMinimumSize() {
        if (Calibration_required)
            doCalibration();
        return new Dimension(max(MinWidth, TotalWidth + 2 * Thickness + 5 + IPadL + IPadR),
            max(MinHeight, TotalHeight + 2 * Thickness + 5 + IPadT + IPadB));
    }

	public Dimension getPreferredSize() {
        if (Calibration_required)
            doCalibration();
        return new Dimension(max(MinWidth, TotalWidth + 2 * Thickness + 5 + IPadL + IPadR),
            max(MinHeight, TotalHeight + 2 * Thickness + 5 + IPadT + IPadB));
    }

    /**
     * Returning false on ERROR or ABORT tells the image producer to stop sending updates. An
     * update carrying ALLBITS or FRAMEBITS counts as a finished image or frame; other updates are
     * treated as partial and ignored.
     */
    public boolean imageUpdate(Image image, int flags, int x, int y, int w, int h) {
        if ((flags & (ERROR | ABORT)) != 0)
            return false;
        if ((flags & (ALLBITS | FRAMEBITS)) == 0)
            return true;
        // Both flags are raised so the next paint measures the now-complete image and places it
        // again.
        Calibration_required = true;
        Arrangement_required = true;
        return super.imageUpdate(image, flags, x, y, w, h);
    }

    /**
     * Calibration must run before arrangement, and both before drawing, or the image is drawn at
     * positions derived from old sizes.
     */
    public void paint(Graphics g) {
        if (Calibration_required)
            doCalibration();
        if (Arrangement_required)
            doArrangement();
        super.paint(g);
        // Images still measured at zero size are skipped, so nothing is drawn before the size is
        // known.
        if (isEnabled()) {
            if ((Bitmap[BitmapUsed] != null)
                 && (BitmapWidth[BitmapUsed] > 0)
                 && (BitmapHeight[BitmapUsed] > 0))
                g.drawImage(Bitmap[BitmapUsed], BitmapX[BitmapUsed], BitmapY[BitmapUsed], this);
        } else {
            if ((Bitmap[DisabledImage] != null)
                 && (BitmapWidth[DisabledImage] > 0)
                 && (BitmapHeight[DisabledImage] > 0))
                g.drawImage(Bitmap[DisabledImage], BitmapX[DisabledImage], BitmapY[DisabledImage], this);
        }
    }

	public void setAlignment(int alignment) {
		if ((alignment < Align_C) || (alignment > Align_NW))
			throw new IllegalArgumentException("illegal \"Alignment\" (" + alignment + ")");
		// Sizes do not depend on alignment, so only placement is redone, and an unchanged value
		// does nothing.
		if (Alignment != alignment) {
			Alignment = alignment; 
			Arrangement_required = true;
			repaint();
		}
	}

	public void setImage(Image image) {
        // Replaces the slot currently chosen for the enabled state.
        setImage(BitmapUsed, image);
    }

	public void setImage(int id, Image image) {
		if ((id < 0) || (id >= BitmapCount))
			throw new IllegalArgumentException("illegal \"ImageId\" (" + id + ")");
		// Passing the same reference does nothing; null is accepted and empties the slot, which
		// then measures as 0 by 0.
		if (Bitmap[id] != image) {
			Bitmap[id] = image;
			if (image != null)
				Toolkit.getDefaultToolkit().prepareImage(image, -1, -1, this);
				Calibration_required = true;
				Arrangement_required = true;
				repaint();
			}
	}

	/**
	 * All per-slot arrays are resized to count, keeping the first entries. BitmapCount changes
	 * only when shrinking: with BitmapCount 4 and count 3 it becomes 3, and a BitmapUsed of 3
	 * falls back to slot 1. When growing, BitmapCount stays put and the new slots stay null.
	 */
	public void setImageCount(int count) {
		if (count < 2)
			throw new IllegalArgumentException("illegal \"ImageCount\" (" + count + ")");
        Image tmp_Bitmap[] = new Image[count];
        System.arraycopy(Bitmap, 0, tmp_Bitmap, 0, min(Bitmap.length, count));
        Bitmap = tmp_Bitmap;
        int tmp_BitmapWidth[] = new int[count];
        System.arraycopy(BitmapWidth, 0, tmp_BitmapWidth, 0, min(BitmapWidth.length, count));
        BitmapWidth = tmp_BitmapWidth;
        int tmp_BitmapHeight[] = new int[count];
        System.arraycopy(BitmapHeight, 0, tmp_BitmapHeight, 0, min(BitmapHeight.length, count));
        BitmapHeight = tmp_BitmapHeight;
        int tmp_BitmapX[] = new int[count];
        System.arraycopy(BitmapX, 0, tmp_BitmapX, 0, min(BitmapX.length, count));
        BitmapX = tmp_BitmapX;
        int tmp_BitmapY[] = new int[count];
        System.arraycopy(BitmapY, 0, tmp_BitmapY, 0, min(BitmapY.length, count));
        BitmapY = tmp_BitmapY;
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
	 * Resizes first if the count differs, then copies up to imageCount images and measures them
	 * directly, so only placement is flagged afterwards.
	 */
	public void setImages(Image checkedImages[], int imageCount) {
        if (checkedImages == null)
            throw new IllegalArgumentException("no \"Bitmap\"s given");
		if (imageCount < 2)
			throw new IllegalArgumentException("illegal \"BitmapCount\" (" + imageCount + ")");
		if (BitmapCount != imageCount)
            setImageCount(imageCount);
        // The array may hold fewer images than imageCount; then only the images given become slots
        // in use.
        BitmapCount = min(imageCount, checkedImages.length);
        System.arraycopy(checkedImages, 0, Bitmap, 0, BitmapCount);
        // Clamps the enabled slot into range; BitmapUsed 2 with only two slots becomes 1.
        BitmapUsed = max(0, min(BitmapUsed, BitmapCount - 1));
        TotalWidth = TotalHeight = 0;
        for (int i = 0; i < BitmapCount; i++) {
            if (checkedImages[i] != null) {
                BitmapWidth[i] = checkedImages[i].getWidth(this);
                if (BitmapWidth[i] == -1)
                    BitmapWidth[i] = 0;
                BitmapHeight[i] = checkedImages[i].getHeight(this);
                if (BitmapHeight[i] == -1)
                    BitmapHeight[i] = 0;
				Toolkit.getDefaultToolkit().prepareImage(checkedImages[i], -1, -1, this);

            } else {
                BitmapWidth[i] = BitmapHeight[i] = 0;
            }
            TotalWidth = max(TotalWidth, BitmapWidth[i]);
            TotalHeight = max(TotalHeight, BitmapHeight[i]);
        }
        Arrangement_required = true;
        repaint();
    }

	/**
	 * A null argument resets all padding to zero.
	 */
	public void setInsets(Insets insets) {
		if (insets == null)
			setInsets(0, 0, 0, 0);
		else setInsets(insets.top, insets.left, insets.bottom, insets.right);
	}

	/**
	 * Argument order follows Insets: top, left, bottom, right. Padding does not change image
	 * sizes, so only placement is flagged.
	 */
	public void setInsets(int top, int left, int bottom, int right) {
		if ((left != IPadL) || (right != IPadR) || (top != IPadT) || (bottom != IPadB)) {
			IPadL = left;
			IPadR = right;
			IPadT = top;
			IPadB = bottom;
			Arrangement_required = true;
			repaint();
		}
	}

	/**
	 * Positions for every slot are already computed, so switching slots only needs a repaint.
	 */
	public void useImage(int id) {
		if ((id < 0) || (id >= BitmapCount))
			throw new IllegalArgumentException("illegal \"ImageId\" (" + id + ")");
        BitmapUsed = id;
        repaint();
    }

	/**
	 * Insets are listed as top, left, bottom, right, matching getInsets.
	 */
	protected String paramString() {
        return super.paramString()
            + "," + "ImageCount=" + BitmapCount
            + "," + "ImageUsed=" + BitmapUsed
            + "," + "TotalSize=" + TotalWidth + "x" + TotalHeight
            + "," + "Alignment=" + Alignment
            + "," + "Insets(TLBR)=" + IPadT + ":" + IPadL + ":" + IPadB + ":" + IPadR;
    }

	/**
	 * Small integer helpers used for the size and slot-count arithmetic above.
	 */
	private final int max(int op1, int op2) {
		return (op1 > op2 ? op1 : op2);
	}

	private final int max(int op1, int op2, int op3) {
		return (op1 > op2 ? (op1 > op3 ? op1 : op3) : (op2 > op3 ? op2 : op3));
    }

	private final int min(int op1, int op2) {
		return (op1 < op2 ? op1 : op2);
    }
}
