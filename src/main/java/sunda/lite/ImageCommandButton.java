/*
 * An AWT push button that paints its superclass button first and then draws one of several images
 * over it, placed by one of nine alignments in the inner area left by the frame thickness and the
 * insets. Each image slot has entries in parallel arrays for the image, its measured size and its
 * drawing position; slot 0 is drawn while the button is disabled, otherwise the slot chosen by
 * useImage. Loading is started with this button as observer, so sizes may read as 0 until
 * imageUpdate sets the shared Calibration_required and Arrangement_required flags. paint runs
 * doCalibration before doArrangement, because positions are derived from the measured sizes.
 * Minimum and preferred size follow the largest image plus frame and insets.
 */
package sunda.lite;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.Insets;
import java.awt.Toolkit;
import java.awt.event.ActionListener;

public class ImageCommandButton extends CommandButton {

/**
 * Konstanten zur Definition der Begrenzungsart eines "ImageCommandButton" ...
 */
  public static final int NoBorder     =  0;
  public static final int AngularBorder=  1;                                    // eckige Umrandung --
  public static final int RoundBorder  =  2;                                    // --> abgerundete Umrandung

/**
 * Konstanten zum Setzen der Ausrichtung von "Bitmap"s im "ImageCommandButton"-Bereich ...
 */
  public static final int Align_C      = 10;
  public static final int Align_N      = 11;
  public static final int Align_NE     = 12;
  public static final int Align_E      = 13;
  public static final int Align_SE     = 14;
  public static final int Align_S      = 15;
  public static final int Align_SW     = 16;
  public static final int Align_W      = 17;
  /**
   * Highest valid alignment: validation accepts 10 through 18, but doArrangement has no case for
   * this value, so images stay at the top left of the cell.
   */
  public static final int Align_NW     = 18;

/**
 * Konstanten zur Kennzeichnung von "Bitmap"s ...
 */
  public static final int DisabledImage= 0;
  /**
   * Slot indices: slot 0 is drawn whenever the button is disabled, and slot 1 is the initial
   * selection and the fallback after shrinking the slot count.
   */
  public static final int EnabledImage = 1;

/**
 * Default-Einstellungen zur Definition von Button-Einstellungen ...
 */
  public static final int   DefBorderThickness=  1;                             // Breite der Button-Umrandungslinie
  public static final int   DefBorderMode     =  RoundBorder;                   // abgerundete Buttonumrandung
  public static final Color DefBorderColor    =  Color.black;                   // schwarze Umrandungslinie(n)

  public static final int   DefFrameThickness =  1;                             // Umrandungslinien-Breite des Buttons
  public static final Color DefLightColor     =  Color.white;                   // hell
  public static final Color DefDarkColor      =  Color.darkGray;                // dunkel
  public static final int   DefAlignment      =  Align_C;                       // zentrieren
  public static final int   DefWidth          =  2;
  public static final int   DefHeight         =  2;
  public static final Color DefUpColor        =  Color.lightGray;
  public static final Color DefDownColor      =  Color.gray;

  /**
   * Inner padding in pixels, set through setInsets; it shrinks the image cell and enlarges the
   * reported size.
   */
  int    IPadL, IPadR;                                                          // linker Rand, rechter Rand
  int    IPadT, IPadB;                                                          // oberer Rand, unterer Rand
  /**
   * Array length may exceed BitmapCount but never falls below it, and slots from BitmapCount on
   * are ignored.
   */
  Image  [] Bitmap;                                                             // Bitmap
  int    BitmapCount;                                                           // # Bitmaps
  /**
   * Only honoured while enabled; a disabled button always draws slot DisabledImage.
   */
  int    BitmapUsed;                                                            // aktuell zu verwendende "Bitmap"
  int    Alignment;
  /**
   * Width is 0 when the slot is null or its width is not known yet, because getWidth returned -1.
   */
  int    [] BitmapWidth;
  int    [] BitmapHeight;
  /**
   * Draw origin per slot computed by doArrangement, relative to the button's top left.
   */
  int    [] BitmapX;
  int    [] BitmapY;
  /**
   * Largest width and height over the first BitmapCount slots; the size getters add frame and
   * insets to them.
   */
  int    TotalWidth;
  int    TotalHeight;
  int    CellWidth;
  int    CellHeight;

public ImageCommandButton () {
  // Passes RoundBorder, whose value is 2, as the image count, so two null slots with size 0 are
  // allocated.
  this (null, null, RoundBorder, null, null,
        0, 0, Align_C, DefBorderThickness, DefBorderMode, DefBorderColor,
                       DefFrameThickness,
                       DefLightColor, DefDarkColor,
                       DefUpColor, DefDownColor,
                       null, null);
}

public ImageCommandButton (final Image image, final ActionListener actionlistener, final String command, final String tip) {
  // The same image fills both slots, so it is drawn whether the button is enabled or disabled.
  this (image, image, RoundBorder, actionlistener, command,
        0, 0, Align_C, DefBorderThickness, DefBorderMode, DefBorderColor,
                       DefFrameThickness,
                       DefLightColor, DefDarkColor,
                       DefUpColor, DefDownColor,
                       tip, null);
}

public ImageCommandButton (final Image image, final ActionListener actionlistener, final String command, final int shade, final int filling, int thickness, final String tip) {
  this (image, image, RoundBorder, actionlistener, command,
        0, 0, Align_C, shade, filling, DefBorderColor, thickness,
                       DefLightColor, DefDarkColor,
                       DefUpColor, DefDownColor,
                       tip, null);
}

/**
 * Arrays get imagecount entries, but only the first two are counted; later slots stay null until
 * setImages fills them.
 */
public ImageCommandButton (final Image imageUp, final Image imageDown, final int imagecount, final ActionListener actionlistener, final String command,
                                 final int mwidth, int mheight,
                                 final int alignment, int thickness, final int filling, final Color painting, int shade,
                                 final Color light, final Color dark,
                                 final Color upcolor, final Color downcolor,
                                 final String tip, final QuickInfoManager qi) {
  super (actionlistener, command,
         mwidth, mheight,
         thickness, filling, painting, shade,
         light, dark,
         upcolor, downcolor,
         tip, qi);
   // Checked after the superclass constructor, which Java requires to run first; fewer than two
   // slots would leave no room for both the disabled and the enabled image.
   if (imagecount < 2 ) {
     throw new IllegalArgumentException ("illegal \"BitmapCount\"" + " (" + imagecount + ")");
   }
   Bitmap      = new Image [imagecount];
   BitmapWidth = new int   [imagecount];
   BitmapX     = new int   [imagecount];
   BitmapHeight= new int   [imagecount];
   BitmapY     = new int   [imagecount];

   // The down image is what paint shows while disabled; the up image sits in slot 1, the initial
   // selection.
   Bitmap [DisabledImage] = imageDown;
   Bitmap [EnabledImage ] = imageUp;
   BitmapCount            = 2;
   if (alignment<Align_C || alignment>Align_NW) {
     throw new IllegalArgumentException ("illegal \"Alignment\"" + " (" + alignment + ")");
   }
   Alignment              = alignment;
   IPadR = IPadL = IPadT = IPadB = 0;
   BitmapUsed             = EnabledImage;
   TotalWidth = TotalHeight    = 0;
   // An image still loading reports -1 and is stored as size 0, so it counts as empty until
   // imageUpdate triggers recalibration.
   for (int i=0; i<BitmapCount; i++) {
     if (Bitmap [i] != null) {
       if ((BitmapWidth[i] = Bitmap [i].getWidth  (this)) == -1) {
         BitmapWidth[i] = 0;
       }
       if ((BitmapHeight[i]= Bitmap [i].getHeight (this)) == -1) {
         BitmapHeight[i] = 0;
       }
       // Starts loading at natural size with this button as observer, so the toolkit calls
       // imageUpdate as data arrives.
       Toolkit.getDefaultToolkit().prepareImage (Bitmap [i], -1, -1, this);
     } else {
       BitmapWidth[i] = 0;
       BitmapHeight[i]= 0;
     }
     // For example, images of 16x24 and 32x8 give a total of 32x24.
     TotalWidth     = max (TotalWidth , BitmapWidth [i]);
     TotalHeight    = max (TotalHeight, BitmapHeight[i]);
   }
}

public ImageCommandButton (final Image [] images, final ActionListener actionlistener, final String command, final String tip) {
  // Uses the array length as the count, so every given image gets a counted slot.
  this (images, images.length, actionlistener, command,
        0, 0, Align_C, DefBorderThickness, DefBorderMode, DefBorderColor,
                       DefFrameThickness,
                       DefLightColor, DefDarkColor,
                       DefUpColor, DefDownColor,
                       tip, null);
}

public ImageCommandButton (final Image [] images, final ActionListener actionlistener, final String command, final int shade, final int filling, int thickness, final String tip) {
  this (images, images.length, actionlistener, command,
        0, 0, Align_C, shade, filling, DefBorderColor, thickness,
                       DefLightColor, DefDarkColor,
                       DefUpColor, DefDownColor,
                       tip, null);
}

public ImageCommandButton (final Image [] images, final int imagecount, final ActionListener actionlistener, final String command,
                                 final int mwidth, int mheight,
                                 final int alignment, int thickness, final int filling, final Color painting, int shade,
                                 final Color light, final Color dark,
                                 final Color upcolor, final Color downcolor,
                                 final String tip, final QuickInfoManager qi) {
  super (actionlistener, command,
         mwidth, mheight,
         thickness, filling, painting, shade,
         light, dark,
         upcolor, downcolor,
         tip, qi);
   if (images == null) {
     throw new IllegalArgumentException ("no \"Bitmap\"s given");
   }
   if (imagecount < 2) {
     throw new IllegalArgumentException ("illegal \"BitmapCount\"" + " (" + imagecount + ")");
   }
   Bitmap      = new Image [imagecount];
   // A shorter array lowers the count: imagecount 4 with three images gives BitmapCount 3 and a
   // fourth slot that stays null.
   BitmapCount = min (imagecount, images.length);
   BitmapWidth = new int   [imagecount];
   BitmapX     = new int   [imagecount];
   BitmapHeight= new int   [imagecount];
   BitmapY     = new int   [imagecount];

   // Copies the references into the button's own array, so later changes to the caller's array do
   // not alter the slots.
   System.arraycopy (images, 0, Bitmap, 0, BitmapCount);
   if (alignment<Align_C || alignment>Align_NW) {
     throw new IllegalArgumentException ("illegal \"Alignment\"" + " (" + alignment + ")");
   }
   Alignment              = alignment;
   IPadR = IPadL = IPadT = IPadB = 0;
   BitmapUsed             = EnabledImage;
   TotalWidth = TotalHeight = 0;
   for (int i=0; i<BitmapCount; i++) {
     if (images [i] != null) {
       if ((BitmapWidth[i] = images [i].getWidth  (this)) == -1) {
         BitmapWidth[i] = 0;
       }
       if ((BitmapHeight[i]= images [i].getHeight (this)) == -1) {
         BitmapHeight[i] = 0;
       }
       Toolkit.getDefaultToolkit().prepareImage (images [i], -1, -1, this);
     } else {
       BitmapWidth[i] = 0;
       BitmapHeight[i]= 0;
     }
     TotalWidth     = max (TotalWidth , BitmapWidth [i]);
     TotalHeight    = max (TotalHeight, BitmapHeight[i]);
   }
}

/**
 * berechnet die Position jeder "Bitmap" gem"a"s der eingestellten Ausrichtung
 */
void doArrangement () {
  if (Calibration_required) {
    doCalibration ();
  }
  // Inner cell size: with Width 40, Thickness 1 and no insets, CellWidth is 40-2-5 = 33.
  CellWidth   =  Width -2*Thickness-5 -IPadL -IPadR;
  CellHeight  =  Height-2*Thickness-5 -IPadT -IPadB;
  for (int i=0; i<BitmapCount; i++) {
    // The origin sits 2 pixels inside the frame, so the 5 pixels subtracted above split as 2 on
    // the top/left side and 3 on the bottom/right side.
    BitmapX [i] = Thickness+2 +IPadL;
    BitmapY [i] = Thickness+2 +IPadT;
    // Each case adds an offset to the cell origin; integer division truncates, so a 40-wide image
    // in a 33-wide cell centers at offset -3 and spills past the left edge.
    switch (Alignment) {
      case Align_C :
             // Example: cell origin 3, cell 33, image 16 gives X = 3 + 17/2 = 11.
             BitmapX [i]+= (CellWidth -BitmapWidth [i]) /2;
             BitmapY [i]+= (CellHeight-BitmapHeight[i]) /2;
             break;
      // North keeps the top edge of the cell and only centers horizontally.
      case Align_N :
             BitmapX [i]+= (CellWidth -BitmapWidth [i]) /2;
             break;
      case Align_NE :
             BitmapX [i]+= (CellWidth -BitmapWidth [i]);
             break;
      case Align_E :
             BitmapX [i]+= (CellWidth -BitmapWidth [i]);
             BitmapY [i]+= (CellHeight-BitmapHeight[i]) /2;
             break;
      case Align_SE :
             BitmapX [i]+= (CellWidth -BitmapWidth [i]);
             BitmapY [i]+= (CellHeight-BitmapHeight[i]);
             break;
      case Align_S :
             BitmapX [i]+= (CellWidth -BitmapWidth [i]) /2;
             BitmapY [i]+= (CellHeight-BitmapHeight[i]);
             break;
      // The west-side cases keep the left origin and move the image only vertically.
      case Align_SW :
             BitmapY [i]+= (CellHeight-BitmapHeight[i]);
             break;
      case Align_W :
             BitmapY [i]+= (CellHeight-BitmapHeight[i]) /2;
             break;
    }         // switch()
  }           // for()
  // Positions stay valid until a change in size, inset, alignment or image sets this flag again.
  Arrangement_required = false;
}

/**
 * passt die vom "CommandButton" ben"otigte Dimension dem Inhalt an
 */
void doCalibration () {
  // Re-reads sizes without calling prepareImage, so it relies on loading started by the
  // constructors or setters.
  TotalWidth = TotalHeight = 0;

  for (int i=0; i<BitmapCount; i++) {
    if (Bitmap [i] != null) {
      if ((BitmapWidth[i] = Bitmap [i].getWidth  (this)) == -1) {
        BitmapWidth[i] = 0;
      }
      if ((BitmapHeight[i]= Bitmap [i].getHeight (this)) == -1) {
        BitmapHeight[i] = 0;
      }
    } else {
      BitmapWidth [i]= 0;
      BitmapHeight[i]= 0;
    }
    TotalWidth     = max (TotalWidth , BitmapWidth [i]);
    TotalHeight    = max (TotalHeight, BitmapHeight[i]);
  }           // for()
  Calibration_required = false;
  // A size change moves centered and right- or bottom-aligned images, so positions must be
  // recomputed.
  Arrangement_required = true;
}

public int getAlignment () {
  return Alignment;
}

public Image getImage () {
  return Bitmap [BitmapUsed];
}

public Image getImage (final int i) {
  // Slots at or beyond BitmapCount are rejected even if the array is longer.
  if (i<0 || i>=BitmapCount) {
    throw new IllegalArgumentException ("illegal \"ImageId\"" + " (" + i + ")");
  }
  return Bitmap [i];
}

public Image [] getImages () {
  // Returns a new array of the first BitmapCount references, so the caller cannot rearrange the
  // button's slots.
  Image [] imagearray = new Image[BitmapCount];
  System.arraycopy (Bitmap, 0, imagearray, 0, BitmapCount);
  return imagearray;
}

public int getImageCount () {
  return BitmapCount;
}

public Insets getInsets () {
  // Built in top, left, bottom, right order, the same order setInsets takes.
  return new Insets (IPadT, IPadL, IPadB, IPadR);
}

public Dimension getMinimumSize () {
  if (Calibration_required) {
    doCalibration ();
  }
  // Example: largest image 16x16, Thickness 1, no insets gives 23x23, unless MinWidth or MinHeight
  // is larger.
  return new Dimension (max (MinWidth,  TotalWidth +2*Thickness+5 +IPadL +IPadR),
                        max (MinHeight, TotalHeight+2*Thickness+5 +IPadT +IPadB));
}

public Dimension getPreferredSize () {
  if (Calibration_required) {
    doCalibration ();
  }
  // Same computation as getMinimumSize, so the button prefers exactly its minimum.
  return new Dimension (max (MinWidth,  TotalWidth +2*Thickness+5 +IPadL +IPadR),
                        max (MinHeight, TotalHeight+2*Thickness+5 +IPadT +IPadB));
}

public boolean imageUpdate (final Image image, final int infoflags, final int x, final int y, final int width, final int height) {
  // Returning false stops further updates for an image whose load failed or was aborted; its size
  // stays 0, so paint skips it.
  if ((infoflags & (ABORT | ERROR)) != 0) {
//  image loading aborted
    return false;
  }
  // Only a notification carrying ALLBITS or FRAMEBITS goes on to recalibration; any other
  // returns true, so the toolkit keeps reporting.
  if ((infoflags & (ALLBITS | FRAMEBITS)) == 0) {
//  some information still missing
    return true;
  }
  // A complete image or frame may change size, so both flags are set for the next paint; the
  // superclass result decides whether updates continue.
  Calibration_required = Arrangement_required = true;
  return super.imageUpdate (image, infoflags, x, y, width, height);
}

public void paint (final Graphics graphics) {
  // Calibration must come first, because doArrangement positions from the measured sizes and
  // doCalibration also sets Arrangement_required.
  if (Calibration_required) {
    doCalibration ();
  }
  if (Arrangement_required) {
    doArrangement ();
  }
  // The image is drawn after the superclass paint, so it lies on top.
  super.paint (graphics);
  if (isEnabled ()) {
    // Null or zero-sized slots, such as images still loading, are skipped.
    if (Bitmap [BitmapUsed] != null && BitmapWidth [BitmapUsed] > 0 && BitmapHeight[BitmapUsed] > 0) {
      graphics.drawImage (Bitmap [BitmapUsed], BitmapX[BitmapUsed], BitmapY[BitmapUsed], this);
    }
  } else {
    // The disabled slot is drawn no matter which slot useImage selected.
    if (Bitmap [DisabledImage] != null && BitmapWidth [DisabledImage] > 0 && BitmapHeight[DisabledImage] > 0) {
      graphics.drawImage (Bitmap [DisabledImage], BitmapX[DisabledImage], BitmapY[DisabledImage], this);
    }
  }
}

public void setAlignment(final int alignment) {
  if (alignment<Align_C || alignment>Align_NW) {
    throw new IllegalArgumentException ("illegal \"Alignment\"" + " (" + alignment + ")");
  }
  // An unchanged value does nothing; sizes stay the same, so only arrangement is requested.
  if (Alignment != alignment) {
    Alignment = alignment;
    Arrangement_required = true;
    repaint ();
  }
}

public void setImage (final Image image) {
  // Replaces the currently selected slot, not necessarily slot 1.
  setImage (BitmapUsed, image);
}

public void setImage (final int i, final Image image) {
  if (i<0 || i>=BitmapCount) {
    throw new IllegalArgumentException ("illegal \"ImageId\"" + " (" + i + ")");
  }
  // Compared by identity, so setting the same image object again does nothing; the new size is
  // measured on the next paint through doCalibration.
  if (Bitmap [i] != image) {
    Bitmap [i] = image;
    if (image != null) {
      Toolkit.getDefaultToolkit().prepareImage (image, -1, -1, this);
    }
    Calibration_required = Arrangement_required = true;
    repaint ();
  }
}

public void setImageCount (final int imagecount) {
  if (imagecount < 2) {
    throw new IllegalArgumentException ("illegal \"ImageCount\" (" + imagecount + ")");
  }
  Image [] images = new Image [imagecount];
  // Copies the first min(old, new) entries: growing from 2 to 4 keeps both images and adds two
  // null slots of size 0.
  System.arraycopy (Bitmap, 0, images, 0, min (Bitmap.length, imagecount));
  Bitmap = images;
  final int [] control1 = new int [imagecount];
  System.arraycopy (BitmapWidth , 0, control1, 0, min (BitmapWidth .length, imagecount));
  BitmapWidth  =  control1;
  final int [] control2 = new int [imagecount];
  System.arraycopy (BitmapHeight, 0, control2, 0, min (BitmapHeight.length, imagecount));
  BitmapHeight =  control2;
  final int [] control3 = new int [imagecount];
  System.arraycopy (BitmapX, 0, control3, 0, min (BitmapX.length, imagecount));
  BitmapX =  control3;
  final int [] control4 = new int [imagecount];
  System.arraycopy (BitmapY, 0, control4, 0, min (BitmapY.length, imagecount));
  BitmapY =  control4;
  // Growing leaves BitmapCount unchanged, so new slots stay uncounted until setImages fills them;
  // only shrinking below the count truncates it.
  if (BitmapCount > imagecount) {
    BitmapCount = imagecount;
    // imagecount is at least 2, so EnabledImage, index 1, always remains a valid fallback.
    if (BitmapUsed >= imagecount) {
      BitmapUsed = EnabledImage;
    }
    Calibration_required = Arrangement_required = true;
    repaint ();
  }
}

public void setImages (final Image [] images, final int imagecount) {
  if (images == null) {
    throw new IllegalArgumentException ("no \"Bitmap\"s given");
  }
  if (imagecount < 2) {
    throw new IllegalArgumentException ("illegal \"BitmapCount\"" + " (" + imagecount + ")");
  }
  // Array length never falls below BitmapCount, so when the counts match, the arrays already hold
  // at least imagecount entries and the copy below fits.
  if (BitmapCount != imagecount) {
    setImageCount (imagecount);
  }
    // A shorter images array lowers the count: imagecount 3 with two images gives BitmapCount 2.
    BitmapCount = min (imagecount, images.length);
    System.arraycopy (images, 0, Bitmap,  0, BitmapCount);
    // Clamps the selection into range: BitmapUsed 3 with a new count of 2 becomes 1, and an empty
    // images array gives count 0 and selection 0.
    BitmapUsed = max (0, min (BitmapUsed, BitmapCount - 1));
    // Sizes are measured here directly, so only arrangement is requested below.
    TotalWidth = TotalHeight         = 0;
    for (int i=0; i<BitmapCount; i++) {
      if (images[i] != null) {
        if ((BitmapWidth [i] = images[i].getWidth  (this)) == -1) {
          BitmapWidth[i] = 0;
        }
        if ((BitmapHeight[i] = images[i].getHeight (this)) == -1) {
          BitmapHeight[i] = 0;
        }
      Toolkit.getDefaultToolkit().prepareImage (images[i], -1, -1, this);
      } else {
        BitmapWidth[i] = 0;
        BitmapHeight[i] = 0;
      }
      TotalWidth = max (TotalWidth,  BitmapWidth [i]);
      TotalHeight= max (TotalHeight, BitmapHeight[i]);
    }         // for()
  Arrangement_required = true;
  repaint ();
}

public void setInsets(final Insets insets) {
  if (insets == null) {
    // A null Insets means no padding on any side.
    setInsets (0, 0, 0, 0);
    return;
  }
  setInsets (insets.top, insets.left, insets.bottom, insets.right);
}

public void setInsets (final int ipt,final int ipl,final int ipb,final int ipr) {
  // Insets move the cell but not the image sizes, so only arrangement is requested; unchanged
  // values do nothing.
  if (ipl != IPadL || ipr != IPadR || ipt != IPadT || ipb != IPadB) {
    IPadL = ipl;
    IPadR = ipr;
    IPadT = ipt;
    IPadB = ipb;
    Arrangement_required = true;
    repaint ();
  }
}

/**
 * Positions are kept per slot, so switching the drawn slot needs only a repaint.
 */
public void useImage (final int imageId) {
  if (imageId<0 || imageId>=BitmapCount) {
    throw new IllegalArgumentException ("illegal \"ImageId\"" + " (" + imageId + ")");
  }
  BitmapUsed = imageId;
  repaint ();
}

protected String paramString() {
  // Insets are listed in top, left, bottom, right order.
  return super.paramString() + ",ImageCount="+BitmapCount       + ",ImageUsed="+BitmapUsed            +
        ",TotalSize="+TotalWidth+"x"+TotalHeight                + ",Alignment="+Alignment             +
        ",Insets(TLBR)="   +IPadT+":"+IPadL     +":"+        IPadB +":"+IPadR;
}

private final int max (final int a, final int b) {
  return (a > b) ? a : b;
}

private final int max (final int a, final int b, final int c) {
  return (a > b) ? ((a > c) ? a : c) : ((b > c) ? b : c);
}

private final int min (final int a, final int b) {
  return (a < b) ? a : b;
}
} // Ende class "ImageCommandButton"
