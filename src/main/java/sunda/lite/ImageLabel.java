/*
 * Shows one image out of a set of image slots inside a bevelled frame. Slot 0 is drawn while the
 * component is disabled, and a chosen slot is drawn while it is enabled. Constructors and setters
 * fill the slots, start loading through the default Toolkit and record each slot's size. The
 * Control flags Calibration_required and Arrangement_required put off work until it is needed:
 * calibration rereads slot sizes and the largest of them, then asks for arrangement, which places
 * every slot inside the padded cell by alignment. paint, getMinimumSize and getPreferredSize
 * calibrate first when flagged, and paint then arranges, so positions are always computed from
 * current sizes.
 */
package sunda.lite;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.Insets;
import java.awt.Toolkit;

public final class ImageLabel extends Control
{
  /**
   * Frame relief codes, alignment codes 10 to 18 (checked as one contiguous range by every
   * alignment test) and the two fixed slot indices. NoFrame equals 0, and the class also uses it
   * as a plain zero for loop starts, array offsets and empty sizes.
   */
  public static final int NoFrame = 0,  RaisedFrame = 1,  SunkenFrame = 2,  FlatFrame = 3,  GrooveFrame = 4,  RidgeFrame = 5,  Align_C = 10,  Align_N = 11,  Align_NE = 12,  Align_E = 13,  Align_SE = 14,  Align_S = 15,  Align_SW = 16,  Align_W = 17,  Align_NW = 18,  DisabledImage = 0,  EnabledImage = 1,  DefFrameThickness = NoFrame,  DefFrameRelief = NoFrame;
  public static final Color DefLightColor = Color.white,  DefDarkColor = Color.darkGray;
  public static final int DefAlignment = Align_C,  DefWidth = 2,  DefHeight = 2;

  /**
   * Inner padding between the frame and the image cell, one value per side; it is counted in the
   * reported sizes and in image placement.
   */
  int IPadL, IPadR, IPadT, IPadB;
  /**
   * Image slots: index DisabledImage (0) is shown when disabled and the others can be chosen with
   * useImage; the array may be longer than BitmapCount.
   */
  Image [] Bitmap;
  /**
   * BitmapCount is the number of live slots and BitmapUsed the slot drawn when enabled; the
   * per-slot width, height and X/Y arrays match Bitmap in length. Total* is the largest slot size,
   * and Cell* is the room left inside the frame and padding.
   */
  int BitmapCount,
    BitmapUsed,
    Alignment,
    BitmapWidth [], BitmapHeight [],
    BitmapX [], BitmapY [],
    TotalWidth, TotalHeight,
    CellWidth, CellHeight;

  public ImageLabel ()
  {
    // With no image both slots stay null, so paint draws only the frame.
    this (null, null, 2, DefWidth, DefHeight, DefAlignment, DefFrameThickness, DefFrameRelief, DefLightColor, DefDarkColor, null);
  }

  public ImageLabel (Image p_Bitmap)
  {
    // The same image fills both the disabled and the enabled slot, so disabling the label does not
    // change what is drawn.
    this (p_Bitmap, p_Bitmap, 2, DefWidth, DefHeight, DefAlignment, DefFrameThickness, DefFrameRelief, DefLightColor, DefDarkColor, null);
  }

  public ImageLabel (Image p_Bitmap, int p_FrameRelief)
  {
    this (p_Bitmap, p_Bitmap, 2, DefWidth, DefHeight, DefAlignment, p_FrameRelief != SunkenFrame && p_FrameRelief != RaisedFrame ? NoFrame : DefFrameThickness, p_FrameRelief, DefLightColor, DefDarkColor, null);
  }

  public ImageLabel (Image p_Bitmap, int p_Width, int p_Height, int p_Alignment, int p_FrameRelief)
  {
    this (p_Bitmap, p_Bitmap, 2, p_Width, p_Height, p_Alignment, p_FrameRelief != SunkenFrame && p_FrameRelief != RaisedFrame ? NoFrame : DefFrameThickness, p_FrameRelief, DefLightColor, DefDarkColor, null);
  }

  public ImageLabel (Image p_Bitmap, int p_Width, int p_Height, int p_Alignment, int p_FrameThickness, int p_FrameRelief)
  {
    this (p_Bitmap, p_Bitmap, 2, p_Width, p_Height, p_Alignment, p_FrameThickness, p_FrameRelief, DefLightColor, DefDarkColor, null);
  }

  public ImageLabel (Image p_Bitmap, int p_Width, int p_Height, int p_Alignment, int p_FrameThickness, int p_FrameRelief, Color p_BackColor)
  {
    this (p_Bitmap, p_Bitmap, 2, p_Width, p_Height, p_Alignment, p_FrameThickness, p_FrameRelief, DefLightColor, DefDarkColor, p_BackColor);
  }

  public ImageLabel (Image p_Bitmap, int p_Width, int p_Height, int p_Alignment, int p_FrameThickness, int p_FrameRelief, Color p_LColor, Color p_DColor)
  {
    this (p_Bitmap, p_Bitmap, 2, p_Width, p_Height, p_Alignment, p_FrameThickness, p_FrameRelief, p_LColor, p_DColor, null);
  }

  public ImageLabel (Image p_Bitmap, int p_Width, int p_Height, int p_Alignment, int p_FrameThickness, int p_FrameRelief, Color p_LColor, Color p_DColor, Color p_BackColor)
  {
    this (p_Bitmap, p_Bitmap, 2, p_Width, p_Height, p_Alignment, p_FrameThickness, p_FrameRelief, p_LColor, p_DColor, p_BackColor);
  }

  /**
   * Arrays are sized to p_BitmapCount, but only the two given images become live slots
   * (BitmapCount 2); any extra slots stay empty until setImageCount or setImages uses them.
   */
  public ImageLabel (Image p_Bitmap, Image p_DisabledBitmap, int p_BitmapCount, int p_Width, int p_Height, int p_Alignment, int p_FrameThickness, int p_FrameRelief, Color p_LColor, Color p_DColor, Color p_BackColor)
  {
    super (p_Width, p_Height, p_FrameThickness, p_FrameRelief, p_LColor, p_DColor, p_BackColor);

    if (p_BitmapCount < 2)
      throw new IllegalArgumentException ("illegal \"BitmapCount\" ("+ p_BitmapCount +")");

    Bitmap = new Image [p_BitmapCount];
    BitmapWidth = new int [p_BitmapCount];
    BitmapX = new int [p_BitmapCount];
    BitmapHeight = new int [p_BitmapCount];
    BitmapY = new int [p_BitmapCount];

    Bitmap [DisabledImage] = p_DisabledBitmap;
    Bitmap [EnabledImage] = p_Bitmap;
    BitmapCount = 2;

    // The alignment is checked only after super has run and the arrays are built, so a bad value
    // still throws, but only after that work is done.
    if (p_Alignment < Align_C || p_Alignment > Align_NW)
      throw new IllegalArgumentException ("illegal \"Alignment\" ("+ p_Alignment +")");

    Alignment = p_Alignment;
    IPadL = IPadR = IPadT = IPadB = NoFrame;
    BitmapUsed = EnabledImage;

    TotalWidth = TotalHeight = NoFrame;
    // getWidth and getHeight return -1 while the image is still loading; those sizes are stored as
    // 0 and corrected later when imageUpdate flags calibration.
    for (int b=NoFrame; b < BitmapCount; b++)
    {
      if (Bitmap [b] != null)
      {
        BitmapWidth [b] = Bitmap [b].getWidth (this);
        if (BitmapWidth [b] == -1) BitmapWidth [b]= NoFrame;
        BitmapHeight [b] = Bitmap [b].getHeight (this);
        if (BitmapHeight [b] == -1) BitmapHeight [b]= NoFrame;
        // prepareImage starts loading now with this label as observer, so progress reports arrive
        // in imageUpdate even before the first paint.
        Toolkit.getDefaultToolkit ().prepareImage (Bitmap [b], -1, -1, this);
      }
      else
      {
        BitmapWidth [b] = NoFrame;
        BitmapHeight [b] = NoFrame;
      }
      TotalWidth = max (TotalWidth, BitmapWidth [b]);
      TotalHeight = max (TotalHeight, BitmapHeight [b]);
    }
  }

  public ImageLabel (Image [] p_Bitmaps)
  {
    this (p_Bitmaps, p_Bitmaps.length, DefWidth, DefHeight, DefAlignment, DefFrameThickness, DefFrameRelief, DefLightColor, DefDarkColor, null);
  }

  public ImageLabel (Image [] p_Bitmaps, int p_FrameRelief)
  {
    this (p_Bitmaps, p_Bitmaps.length, DefWidth, DefHeight, DefAlignment, p_FrameRelief != SunkenFrame && p_FrameRelief != RaisedFrame ? NoFrame : DefFrameThickness, p_FrameRelief, DefLightColor, DefDarkColor, null);
  }

  public ImageLabel (Image [] p_Bitmaps, int p_Width, int p_Height, int p_Alignment, int p_FrameRelief)
  {
    this (p_Bitmaps, p_Bitmaps.length, p_Width, p_Height, p_Alignment, p_FrameRelief != SunkenFrame && p_FrameRelief != RaisedFrame ? NoFrame : DefFrameThickness, p_FrameRelief, DefLightColor, DefDarkColor, null);
  }

  public ImageLabel (Image [] p_Bitmaps, int p_Width, int p_Height, int p_Alignment, int p_FrameThickness, int p_FrameRelief)
  {
    this (p_Bitmaps, p_Bitmaps.length, p_Width, p_Height, p_Alignment, p_FrameThickness, p_FrameRelief, DefLightColor, DefDarkColor, null);
  }

  public ImageLabel (Image [] p_Bitmaps, int p_Width, int p_Height, int p_Alignment, int p_FrameThickness, int p_FrameRelief, Color p_BackColor)
  {
    this (p_Bitmaps, p_Bitmaps.length, p_Width, p_Height, p_Alignment, p_FrameThickness, p_FrameRelief, DefLightColor, DefDarkColor, p_BackColor);
  }

  public ImageLabel (Image [] p_Bitmaps, int p_Width, int p_Height, int p_Alignment, int p_FrameThickness, int p_FrameRelief, Color p_LColor, Color p_DColor)
  {
    this (p_Bitmaps, p_Bitmaps.length, p_Width, p_Height, p_Alignment, p_FrameThickness, p_FrameRelief, p_LColor, p_DColor, null);
  }

  public ImageLabel (Image [] p_Bitmaps, int p_Width, int p_Height, int p_Alignment, int p_FrameThickness, int p_FrameRelief, Color p_LColor, Color p_DColor, Color p_BackColor)
  {
    this (p_Bitmaps, p_Bitmaps.length, p_Width, p_Height, p_Alignment, p_FrameThickness, p_FrameRelief, p_LColor, p_DColor, p_BackColor);
  }

  /**
   * Live slots are the smaller of p_BitmapCount and the array length, e.g. count 4 with a
   * 3-element array gives 3 live slots and one empty spare. A null array throws, and null entries
   * become 0-by-0 slots.
   */
  public ImageLabel (Image [] p_Bitmaps, int p_BitmapCount, int p_Width, int p_Height, int p_Alignment, int p_FrameThickness, int p_FrameRelief, Color p_LColor, Color p_DColor, Color p_BackColor)
  {
    super (p_Width, p_Height, p_FrameThickness, p_FrameRelief, p_LColor, p_DColor, p_BackColor);

    if (p_Bitmaps == null)
      throw new IllegalArgumentException ("no \"Bitmap\"s given");
    if (p_BitmapCount < 2)
      throw new IllegalArgumentException ("illegal \"BitmapCount\" ("+ p_BitmapCount +")");

    Bitmap = new Image [p_BitmapCount];
    BitmapCount = min (p_BitmapCount, p_Bitmaps.length);
    BitmapWidth = new int [p_BitmapCount];
    BitmapX = new int [p_BitmapCount];
    BitmapHeight = new int [p_BitmapCount];
    BitmapY = new int [p_BitmapCount];

    // Only references are copied, so later changes to the caller's array do not affect the label.
    System.arraycopy (p_Bitmaps, 0, Bitmap, 0, BitmapCount);

    if (p_Alignment < Align_C || p_Alignment > Align_NW)
      throw new IllegalArgumentException ("illegal \"Alignment\" ("+ p_Alignment +")");
    Alignment = p_Alignment;

    IPadL = IPadR = IPadT = IPadB = NoFrame;
    BitmapUsed = EnabledImage;

    TotalWidth = TotalHeight = NoFrame;
    for (int b=NoFrame; b < BitmapCount; b++)
    {
      if (p_Bitmaps [b] != null)
      {
        BitmapWidth [b] = p_Bitmaps [b].getWidth (this);
        if (BitmapWidth [b] == -1) BitmapWidth [b]= NoFrame;
        BitmapHeight [b] = p_Bitmaps [b].getHeight (this);
        if (BitmapHeight [b] == -1) BitmapHeight [b]= NoFrame;
        Toolkit.getDefaultToolkit ().prepareImage (p_Bitmaps [b], -1, -1, this);
      }
      else
      {
        BitmapWidth [b] = NoFrame;
        BitmapHeight [b] = NoFrame;
      }
      TotalWidth = max (TotalWidth, BitmapWidth [b]);
      TotalHeight = max (TotalHeight, BitmapHeight [b]);
    }
  }

  /**
   * Positions each live slot inside the cell. Example: Width 40, FrameThickness 2 and no padding
   * give CellWidth 36; a 20-pixel image centred gets X = 2 + (36 - 20) / 2 = 10. An image larger
   * than the cell gets a negative offset and is clipped by the frame.
   */
  void doArrangement ()
  {
    // Positions depend on slot sizes, so stale sizes are refreshed first.
    if (Calibration_required) doCalibration ();

    CellWidth = Width - 2 * FrameThickness - IPadL - IPadR;
    CellHeight = Height - 2 * FrameThickness - IPadT - IPadB;
    for (int b=NoFrame; b < BitmapCount; b++)
    {
      BitmapX [b] = FrameThickness + IPadL;
      BitmapY [b] = FrameThickness + IPadT;

      // Align_NW has no case and falls to default, so both offsets stay at the cell's top-left
      // corner.
      switch (Alignment)
      {
        case Align_N:  BitmapX [b] += (CellWidth - BitmapWidth [b])/2; break;
        case Align_NE: BitmapX [b] += CellWidth - BitmapWidth [b]; break;
        case Align_E:  BitmapX [b] += CellWidth - BitmapWidth [b];
                       BitmapY [b] += (CellHeight - BitmapHeight [b])/2; break;
        case Align_SE: BitmapX [b] += CellWidth - BitmapWidth [b];
                       BitmapY [b] += CellHeight - BitmapHeight [b]; break;
        case Align_S:  BitmapX [b] += (CellWidth - BitmapWidth [b])/2;
                       BitmapY [b] += CellHeight - BitmapHeight [b]; break;
        case Align_SW: BitmapY [b] += CellHeight - BitmapHeight [b]; break;
        case Align_W:  BitmapY [b] += (CellHeight - BitmapHeight [b])/2; break;
        case Align_C:  BitmapX [b] += (CellWidth - BitmapWidth [b])/2;
                       BitmapY [b] += (CellHeight - BitmapHeight [b])/2; break;
        default:
      }
    }
    Arrangement_required = false;
  }

  /**
   * Rereads every live slot's size from its image, because loading may have finished since the
   * last reading. Sizes feed placement, so arrangement is requested afterwards.
   */
  void doCalibration ()
  {
    TotalWidth = TotalHeight = NoFrame;
    for (int b=NoFrame; b < BitmapCount; b++)
    {
      if (Bitmap [b] != null)
      {
        BitmapWidth [b] = Bitmap [b].getWidth (this);
        if (BitmapWidth [b] == -1) BitmapWidth [b]= NoFrame;
        BitmapHeight [b] = Bitmap [b].getHeight (this);
        if (BitmapHeight [b] == -1) BitmapHeight [b]= NoFrame;
      }
      else
      {
        BitmapWidth [b] = NoFrame;
        BitmapHeight [b] = NoFrame;
      }
      TotalWidth = max (TotalWidth, BitmapWidth [b]);
      TotalHeight = max (TotalHeight, BitmapHeight [b]);
    }
    Calibration_required = false;
    Arrangement_required = true;
  }

  public int getAlignment ()
  {
    return (Alignment);
  }

  public Image getImage ()
  {
    return (Bitmap [BitmapUsed]);
  }

  public Image getImage (int p_ImageId)
  {
    if (p_ImageId < NoFrame || p_ImageId >= BitmapCount)
      throw new IllegalArgumentException ("illegal \"ImageId\" ("+ p_ImageId +")");

    return (Bitmap [p_ImageId]);
  }

  /**
   * Returns a fresh array holding only the live slots, so changing it does not touch the label.
   */
  public Image [] getImages ()
  {
    Image [] result = new Image [BitmapCount];

    System.arraycopy (Bitmap, NoFrame, result, NoFrame, BitmapCount);

    return (result);
  }

  public int getImageCount ()
  {
    return (BitmapCount);
  }

  public Insets getInsets ()
  {
    return (new Insets (IPadT, IPadL, IPadB, IPadR));
  }

  /**
   * Largest image plus both frame sides plus padding, but never below MinWidth/MinHeight. Example:
   * TotalWidth 20, FrameThickness 2, IPadL and IPadR 1 give 26.
   */
  public Dimension getMinimumSize ()
  {
    if (Calibration_required) doCalibration ();

    return (new Dimension (max (MinWidth, TotalWidth + 2*FrameThickness + IPadL + IPadR),
                           max (MinHeight, TotalHeight + 2*FrameThickness + IPadT + IPadB)));
  }

  /**
   * Computed exactly as getMinimumSize, so the label asks for no more room than its largest image
   * needs.
   */
  public Dimension getPreferredSize ()
  {
    if (Calibration_required) doCalibration ();

    return (new Dimension (max (MinWidth, TotalWidth + 2*FrameThickness + IPadL + IPadR),
                           max (MinHeight, TotalHeight + 2*FrameThickness + IPadT + IPadB)));
  }

  /**
   * Receives loading progress for every slot image, since each was prepared or drawn with this
   * label as observer.
   */
  public boolean imageUpdate (Image p_Image, int p_Flags, int p_X, int p_Y, int p_Width, int p_Height)
  {
    // Returning false on abort or error tells AWT to stop sending updates for that image; its slot
    // keeps whatever size was last read.
    if ((p_Flags & (ABORT|ERROR)) != NoFrame)
    {
      return (false);
    }
    // Only a flag set carrying ALLBITS or FRAMEBITS marks the sizes stale and is passed on to the
    // superclass; any other report just asks for more updates.
    if ((p_Flags & (ALLBITS | FRAMEBITS)) != NoFrame)
    {
      Calibration_required = Arrangement_required = true;

      return (super.imageUpdate (p_Image, p_Flags, p_X, p_Y, p_Width, p_Height));
    }
    return (true);
  }

  public void paint (Graphics p_G)
  {
    // Calibration runs before arrangement because it sets Arrangement_required and arrangement
    // uses the sizes it refreshes.
    if (Calibration_required) doCalibration ();
    if (Arrangement_required) doArrangement ();

    BevelRect.draw (p_G, NoFrame, NoFrame, Width, Height, FrameThickness, FrameRelief, LightColor, DarkColor, getBackground ());

    // A null slot, or one whose size is still unknown (0), is skipped, so only the frame and
    // background appear until loading reports sizes.
    if (isEnabled ())
    {
      if (Bitmap [BitmapUsed] != null && BitmapWidth [BitmapUsed] > NoFrame && BitmapHeight [BitmapUsed] > NoFrame)
        p_G.drawImage (Bitmap [BitmapUsed], BitmapX [BitmapUsed], BitmapY [BitmapUsed], this);
    }
    else if (Bitmap [DisabledImage] != null && BitmapWidth [DisabledImage] > NoFrame && BitmapHeight [DisabledImage] > NoFrame)
    {
      p_G.drawImage (Bitmap [DisabledImage], BitmapX [DisabledImage], BitmapY [DisabledImage], this);
    }
  }

  public void setAlignment (int p_Alignment)
  {
    if (p_Alignment < Align_C || p_Alignment > Align_NW)
      throw new IllegalArgumentException ("illegal \"Alignment\" ("+ p_Alignment +")");

    // Setting the same alignment again causes no repaint.
    if (Alignment != p_Alignment)
    {
      Alignment = p_Alignment;
      Arrangement_required = true;
      repaint ();
    }
  }

  /**
   * Replaces whichever slot is currently shown, not always EnabledImage.
   */
  public void setImage (Image p_Bitmap)
  {
    setImage (BitmapUsed, p_Bitmap);
  }

  public void setImage (int p_ImageId, Image p_Bitmap)
  {
    if (p_ImageId < NoFrame || p_ImageId >= BitmapCount)
      throw new IllegalArgumentException ("illegal \"ImageId\" ("+ p_ImageId +")");

    // Comparison is by reference, so passing the same Image object again does nothing, even if its
    // pixels changed.
    if (Bitmap [p_ImageId] != p_Bitmap)
    {
      Bitmap [p_ImageId] = p_Bitmap;
      if (p_Bitmap != null)
        Toolkit.getDefaultToolkit ().prepareImage (p_Bitmap, -1, -1, this);
      // Sizes are not read here; the next paint or size query rereads them through calibration.
      Calibration_required = Arrangement_required = true;
      repaint ();
    }
  }

  /**
   * Resizes every slot array, keeping the leading entries. Shrinking drops trailing slots and, if
   * the shown slot is gone, falls back to EnabledImage; for example count 4 showing slot 3, then
   * setImageCount(2), leaves count 2 showing slot 1. Growing only adds empty spare capacity and
   * leaves BitmapCount unchanged.
   */
  public void setImageCount (int p_ImageCount)
  {
    if (p_ImageCount < 2)
      throw new IllegalArgumentException ("illegal \"ImageCount\" ("+ p_ImageCount + ")");

    Image [] bi = new Image [p_ImageCount];
    System.arraycopy (Bitmap, NoFrame, bi, NoFrame, min (Bitmap.length, p_ImageCount));
    Bitmap = bi;

    int xi[] = new int [p_ImageCount];
    System.arraycopy (BitmapWidth, NoFrame, xi, NoFrame, min (BitmapWidth.length, p_ImageCount));
    BitmapWidth = xi;

    xi = new int [p_ImageCount];
    System.arraycopy (BitmapHeight, NoFrame, xi, NoFrame, min (BitmapHeight.length, p_ImageCount));
    BitmapHeight = xi;

    xi = new int [p_ImageCount];
    System.arraycopy (BitmapX, NoFrame, xi, NoFrame, min (BitmapX.length, p_ImageCount));
    BitmapX = xi;

    xi = new int [p_ImageCount];
    System.arraycopy (BitmapY, NoFrame, xi, NoFrame, min (BitmapY.length, p_ImageCount));
    BitmapY = xi;

    if (BitmapCount > p_ImageCount)
    {
      BitmapCount = p_ImageCount;
      if (BitmapUsed >= p_ImageCount) BitmapUsed = EnabledImage;
      Calibration_required = Arrangement_required = true;
      repaint ();
    }
  }

  public void setImages (Image [] p_Bitmaps, int p_BitmapCount)
  {
    if (p_Bitmaps == null)
      throw new IllegalArgumentException ("no \"Bitmap\"s given");

    if (p_BitmapCount < 2)
      throw new IllegalArgumentException ("illegal \"BitmapCount\" ("+ p_BitmapCount +")");

    // Arrays are resized only when the requested count differs from the live count; after that the
    // live count may drop again to the length of the given array.
    if (BitmapCount != p_BitmapCount) setImageCount (p_BitmapCount);

    BitmapCount = min (p_BitmapCount, p_Bitmaps.length);
    System.arraycopy (p_Bitmaps, NoFrame, Bitmap, NoFrame, BitmapCount);
    // Keeps the shown slot in range, e.g. showing slot 3 and then loading 2 images switches to
    // slot 1.
    BitmapUsed = max (NoFrame, min (BitmapUsed, BitmapCount - 1));

    // Sizes are measured right here, which is why only arrangement, and not calibration, is
    // flagged afterwards.
    TotalWidth = TotalHeight = NoFrame;
    for (int b=NoFrame; b < BitmapCount; b++)
    {
      if (p_Bitmaps [b] != null)
      {
        BitmapWidth [b] = p_Bitmaps [b].getWidth (this);
        if (BitmapWidth [b] == -1) BitmapWidth [b]= NoFrame;
        BitmapHeight [b] = p_Bitmaps [b].getHeight (this);
        if (BitmapHeight [b] == -1) BitmapHeight [b]= NoFrame;
        Toolkit.getDefaultToolkit ().prepareImage (p_Bitmaps [b], -1, -1, this);
      }
      else
      {
        BitmapWidth [b] = NoFrame;
        BitmapHeight [b] = NoFrame;
      }
      TotalWidth = max (TotalWidth, BitmapWidth [b]);
      TotalHeight = max (TotalHeight, BitmapHeight [b]);
    }
    Arrangement_required = true;
    repaint ();
  }

  public void setInsets (Insets p_Insets)
  {
    // A null Insets means no padding on any side.
    if (p_Insets == null)
    {
      setInsets (NoFrame, NoFrame, NoFrame, NoFrame);
    }
    else
    {
      setInsets (p_Insets.top, p_Insets.left, p_Insets.bottom, p_Insets.right);
    }
  }

  /**
   * Padding changes the reported sizes too, but this method only flags arrangement and repaints.
   */
  public void setInsets (int p_Top, int p_Left, int p_Bottom, int p_Right)
  {
    if (p_Left != IPadL || p_Right != IPadR || p_Top != IPadT || p_Bottom != IPadB)
    {
      IPadL = p_Left; IPadR = p_Right;
      IPadT = p_Top; IPadB = p_Bottom;
      Arrangement_required = true;
      repaint ();
    }
  }

  /**
   * Slot positions are already known for every live slot, so switching the shown slot needs only a
   * repaint.
   */
  public void useImage (int p_ImageId)
  {
    if (p_ImageId < NoFrame || p_ImageId >= BitmapCount)
      throw new IllegalArgumentException ("illegal \"ImageId\" ("+ p_ImageId +")");

    BitmapUsed = p_ImageId;
    repaint ();
  }

  protected String paramString ()
  {
    return (super.paramString ()
      +","+  "ImageCount="+ BitmapCount
      +","+  "ImageUsed="+ BitmapUsed
      +","+  "TotalSize="+ TotalWidth + "x" + TotalHeight
      +","+  "Alignment="+ Alignment
      +","+  "Insets(TLBR)="+ IPadT +":"+ IPadL +":"+ IPadB +":"+ IPadR
      );
  }

  private final int max (int x, int y)
  {
    return ((x > y) ? x : y);
  }

  /**
   * Largest of three values, by two nested comparisons.
   */
  private final int max (int x, int y, int z)
  {
    return ((x > y) ? ((x > z) ? x : z) : ((y > z) ? y : z));
  }

  private final int min (int x, int y)
  {
    return ((x < y) ? x : y);
  }
}
