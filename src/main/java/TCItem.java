/*
 * Models one element of a drawn page: a line, freehand stroke, polyline, rectangle, polygon,
 * ellipse, text, bitmap or group of other items, with a bounding box (X, Y, Width, Height) plus
 * type-specific data such as node arrays, text and font, a shared bitmap, or member items. A blank
 * item is made at a mouse press in creation mode and grows through addNode until it is valid; a
 * second constructor copies a valid item onto another page or the clipboard. The item hit-tests
 * itself (contains, getFrameHandleAt, getEditHandleAt), draws its shape, outline, rubber-band
 * preview and selection frame, and edits text through key events. Mouse handlers route changes
 * through Core (addNode, modifyNode, setText) instead of changing fields directly. Items are
 * written to files with saveItem/loadItem and exchanged as packets with
 * writeItemInfo/readItemInfo, where InfoTransId and StateTransId cause older updates to be
 * ignored. The static caret and node-drag fields are shared by every instance.
 */
import java.awt.Color;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.Polygon;
import java.awt.Toolkit;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.awt.image.ImageObserver;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.UTFDataFormatException;

import rus.net.RTPPacket;

import sunda.util.Timer;
import sunda.util.TimerEvent;
import sunda.util.TimerListener;

/**
 * Implements ImageObserver so that prepareImage calls for a resized bitmap report back through
 * imageUpdate, and TimerListener so that CaretTimer ticks can toggle the text caret.
 */
public class TCItem implements ImageObserver, TimerListener, TCBitmapClient, TCDefinitions, TCOperation
{
  /**
   * These type codes are written as a byte by saveItem and as a short in packets, so renumbering
   * them breaks stored files and exchange with peers.
   */
  public static final int NullItem      = 0;  // no item statement
  public static final int FreeHandItem  = 1;  // item for free hand
  public static final int LineItem      = 2;  // item for simple line
  public static final int PolyLineItem  = 3;  // item for polyline
  public static final int RectangleItem = 4;  // item for rectangle
  public static final int PolygonItem   = 5;  // item for polygon
  public static final int EllipseItem   = 6;  // item for ellips
  public static final int TextItem      = 7;  // item for text
  public static final int BitmapItem    = 8;  // item for bitmap
  public static final int GroupItem     = 9;  // item for group

  /**
   * A font name id indexes FontNameList and takes bits 12 to 15 of the font code used by
   * decodeFont and encodeFont.
   */
  public static final int FontNameAsIs   = 0;   // font name
  public static final int FontTimes      = 1;
  public static final int FontHelvetica  = 2;
  public static final int FontCourier    = 3;
  public static final int FontDingbats   = 4;
  /**
   * decodeFont passes these strings straight to the Font constructor, and encodeFont compares them
   * with Font.getName, so a font whose name is not in this list cannot be encoded.
   */
  public static final String[] FontNameList = { "As Is", "Times", "Helvetica", "Courier", "Dingbats" };

  public static final int FontSizeAsIs   = 0; // font size
  /**
   * Entry 0 holds the place of FontSizeAsIs so that the remaining entries are point sizes.
   */
  public static final int[] FontSizeList = { 0, 8, 9, 10, 11, 12, 14, 18, 20, 22, 24, 26, 28, 36, 48, 72 };

  /**
   * The value 8 lies outside the three style bits below, so it cannot be mistaken for any
   * combination of bold, italic and underline.
   */
  public static final int FontStyleAsIs  = 8;/* font style = plain | fontStyle(bold|italic|underline) */
  public static final int FontBold       = 1;
  public static final int FontItalic     = 2;
  /**
   * decodeFont and encodeFont map only the bold and italic bits, so the underline bit does not
   * survive a round trip through the font code.
   */
  public static final int FontUnderline  = 4;
  public static final String[] FontStyleName = { "As Is", "Plain", "Bold", "Italic", "Bold Italic", "Underline",
                                                 "Bold Underline", "Italic Underline", "Bold Italic Underline" };

  public static final int PointerMode    = 1;
  public static final int CreationMode   = 2;
  public static final int EditMode       = 3;

  /**
   * Selection and interaction states: drawSelection reads Idle, Pointing, Selected and Locked, and
   * getExpectationFor returns Pointing or Editing.
   */
  public static final int Idle           = 0; // default selection state
  public static final int Pointing       = 1;
  public static final int Creating       = 2;
  public static final int Moving         = 3;
  public static final int Sizing         = 4;
  public static final int Rotating       = 5;
  public static final int Distorting     = 6;
  public static final int Editing        = 7;

  /**
   * Frame handles are numbered clockwise from the north-west corner; HandleFrame means the frame
   * line itself, and HandleNone means no handle.
   */
  public static final int HandleNone     = -1;
  public static final int HandleNW       = 0;
  public static final int HandleN        = 1;
  public static final int HandleNE       = 2;
  public static final int HandleE        = 3;
  public static final int HandleSE       = 4;
  public static final int HandleS        = 5;
  public static final int HandleSW       = 6;
  public static final int HandleW        = 7;
  public static final int HandleFrame    = 8;

  public static final int ModeNewShape   = 0;
  public static final int ModeDrawShape  = 1;
  public static final int ModeClearShape = 2;

  public static final int Qualified      = 1;   // item qualified for display and selection
  public static final int Selected       = 2;   // item is selected
  public static final int Locked         = 3;   // item is locked against modification

  /**
   * Code tests these levels both with < and with bit masks. valid (3) has both the knownSize (1)
   * and knownContent (2) bits set, so it passes every test; knownContent alone fails "&
   * knownSize", and knownSize alone fails "& knownContent".
   */
  public static final int invalid        = 0;   // item failed validation
  public static final int knownSize      = 1;   // item validated on size
  public static final int knownContent   = 2;   // item validated on content
  public static final int valid          = 3;   // item validated completely

  static Color DefaultPenColor  = Color.black;  // default pen color
  static Color DefaultFillColor = null;         // default fill color
  static Font  DefaultFont      = new Font( "Helvetica", Font.BOLD, 12 );
  /**
   * Measured once when the class loads, from the default toolkit.
   */
  static FontMetrics DefaultMetrics = Toolkit.getDefaultToolkit().getFontMetrics( DefaultFont );

  /**
   * These fields are static, so one caret is shared by every item: calculateCaretX sets them and
   * drawCaret reads them.
   */
  static int CaretAscent;
  static int CaretDescent;
  static int CaretPosition;
  static int CaretX;
  static int CaretY;
  /**
   * CaretVisible means the blink timer is running for an edited text; CaretShowing is flipped on
   * each tick by timerExpired and decides whether draw and drawDetails paint the caret.
   */
  static boolean CaretVisible = false;
  static boolean CaretShowing = false;
  static int EditNode = HandleNone;  // node dragged in detail mode,
  static int EditX;                  // where its drag began
  static int EditY;
  static int EditDX;                 // and how far it has gone
  static int EditDY;
  /**
   * One timer for all items; startEditing adds the edited item as a listener and starts it, and
   * finishCreation and finishEditing stop it.
   */
  static Timer   CaretTimer   = new Timer();

  /**
   * Shared link to the application core, read by the constructors and by every event and network
   * path; it must be set before any item is created.
   */
  public static TCCore Core;

  int    ItemType;      // type of the item
  TCPage Page;          // page this item belongs to
  int    ItemId;        // id for this item, assigned by item creator, unique
  TCUser Owner;         // who owns the item, null for public items
  int    X;             // item's position and dimension
  int    Y;
  int    Width;
  int    Height;
  Color  PenColor;      // item's colors
  Color  FillColor;
  int    Mode;          // item mode
  int    SelectionState;// selection attribute
  /**
   * One of invalid, knownSize, knownContent or valid; drawing, hit-testing and most edits look at
   * it before doing anything.
   */
  int    ValidationState;
  boolean isAccepted;   // has been accepted as part of the drawing
  /**
   * Counts nested store() calls, with unstore() bringing it back down; isStored is true while the
   * count is above zero.
   */
  int    StorageCount;  // number of storage yet to be removed

  /**
   * The arrays may be longer than NodeCount: polyline-type items keep spare capacity and grow it
   * 32 slots at a time, so only the first NodeCount entries are meaningful.
   */
  int[]  NodeX;         // node coordinates for the primitive types
  int[]  NodeY;         // points and polygon types have this node array
  int    NodeCount;     // number of nodes for the item
  int[]  OutlineX;      // the node array for the outline, which contains position changes
  int[]  OutlineY;      // from the original nodes.
  int    OutlineCount;
  /**
   * A cached AWT Polygon used to hit-test filled polygons; every method that changes the nodes
   * sets it back to null so that it is rebuilt on the next contains call.
   */
  Polygon Shape;


  String     Text;      // Text item's text string
  String     OldText;   // and the text as its editing began
  Font       TextFont;  // and font used for drawing the text
  int        TextBase;  // and base line of the text
  FontMetrics TextMetrics;

  TCBitmap   Bitmap;    // Bitmap item's bitmap image

  TCItem     Group;     // if this item is part of a group
  /**
   * For a GroupItem, the members; each member's Group field points back to this item. loadItem
   * leaves the slots empty and keeps the member indices in NodeX until the page is joined.
   */
  TCItem[]   ItemList;  // sub-items for GroupItem
  int        ItemCount; // number of items in the group

  /**
   * A received info or state packet is applied only when its sequence number is not older than
   * these values (readItemInfo, readItemState).
   */
  int        InfoTransId; // sequence number for item information exchange
  int        StateTransId;// sequence number for item state transitions
  // ---- Public Methods ----

  public TCItem( TCPage page, int itemId, TCItem item, boolean isAccepted )
  {
    // A source that is not fully valid gives a NullItem, and every other field keeps its default.
    if ( item.ValidationState < valid ) {
      ItemType = NullItem;
      return;
    }
    ItemType = item.ItemType;
    Page = page;
    ItemId = itemId;
    Owner = null;
    this.isAccepted = isAccepted;
    X = item.X;
    Width = item.Width;
    Y = item.Y;
    Height = item.Height;
    PenColor = item.PenColor;
    FillColor = item.FillColor;
    // Node data is copied into fresh arrays, so the copy and its source can be edited
    // independently. Polyline-type arrays are sized exactly to NodeCount, so the next addNode or
    // insertNode finds them full and grows them.
    switch( ItemType ) {
    case LineItem:
      NodeX = new int[2];
      NodeX[0] = item.NodeX[0];
      NodeX[1] = item.NodeX[1];
      NodeY = new int[2];
      NodeY[0] = item.NodeY[0];
      NodeY[1] = item.NodeY[1];
      NodeCount = item.NodeCount;
      break;
    case FreeHandItem:
    case PolyLineItem:
    case PolygonItem:
      NodeCount = item.NodeCount;
      NodeX = new int[NodeCount];
      System.arraycopy( item.NodeX, 0, NodeX, 0, NodeCount );
      NodeY = new int[NodeCount];
      System.arraycopy( item.NodeY, 0, NodeY, 0, NodeCount );
      OutlineX = new int[32];
      OutlineCount = 0;
      OutlineY = new int[32];
      Shape = null;
      break;
    case TextItem:
      // The String, Font and FontMetrics objects are shared with the source instead of being
      // duplicated.
      Text = item.Text;
      TextFont = item.TextFont;
      TextMetrics = item.TextMetrics;
      TextBase = item.TextBase;
      Height = item.Height;
      break;
    case BitmapItem:
      // The bitmap itself is shared; registering as a client matches the removeClient calls in
      // convertTo, destroy and setBitmap.
      Bitmap = item.Bitmap;
      if ( Bitmap != null ) {
        Bitmap.addClient( this );
      }
      break;
    // Members are copied one by one and linked back to this group. On a page, createItem makes
    // each copy, owned by the page creator for accepted items and by the local user otherwise.
    case GroupItem:
      ItemCount = item.ItemCount;
      ItemList = new TCItem[ItemCount];
      for ( int k=0; k<ItemCount ; k++ ) {
        // a copy on no page (the clipboard's) holds copies of the members that no page shows
        ItemList[k] = ( page == null ) ? new TCItem( null, 0, item.ItemList[k], isAccepted )
                                       : page.createItem( ( isAccepted ? page.Creator : Core.myself ),
                                                          0, item.ItemList[k] );
        // When a member cannot be created, the group keeps only the members copied so far.
        if ( ItemList[k] == null ) {
          ItemCount = k;
          break;
        }
        ItemList[k].Group = this;
      }
      break;
    }
    // A copy always starts unselected, in pointer mode, valid and outside any group, whatever
    // state the source was in; only the transaction counters are carried over.
    Mode = PointerMode;
    SelectionState = Idle;
    ValidationState = valid;
    Group = null;
    InfoTransId = item.InfoTransId;
    StateTransId = item.StateTransId;
    InfoTransId = item.InfoTransId;
    StorageCount = 0;
  }

  public TCItem( TCPage page, int type, int itemId, int x, int y, boolean isAccepted )
  {
    // A new item starts as a 1x1 box at the press point and takes its colors from the core's
    // current settings.
    ItemType = type;
    Page = page;
    ItemId = itemId;
    Owner = null;
    this.isAccepted = isAccepted;
    X = x;
    Width = 1;
    Y = y;
    Height = 1;
    PenColor = Core.getPenColor();
    FillColor = Core.getFillColor();
    switch( ItemType ) {
    // A line reserves two node slots but uses one; addNode fills the second slot and sets
    // NodeCount to 2.
    case LineItem:
      NodeX = new int[2];
      NodeX[0] = x;
      NodeCount = 1;
      NodeY = new int[2];
      NodeY[0] = y;
      break;
    case FreeHandItem:
    case PolyLineItem:
    case PolygonItem:
      // Starts with room for 32 nodes, and addNode enlarges the arrays as needed.
      NodeX = new int[32];
      NodeX[0] = x;
      NodeCount = 1;
      NodeY = new int[32];
      NodeY[0] = y;
      OutlineX = new int[32];
      OutlineCount = 0;
      OutlineY = new int[32];
      Shape = null;
      break;
    case TextItem:
      Text = "";
      // Packs name id, style and size the same way decodeFont unpacks them: for example Helvetica
      // (2), bold (1) and 12 points give 2<<12 | 1<<8 | 12 = 8460.
      TextFont = decodeFont( Core.getFontNameId() << 12 | Core.getFontStyleId() << 8 | Core.getFontSize() );
      TextMetrics = Toolkit.getDefaultToolkit().getFontMetrics( TextFont );
      // The text is drawn with its baseline at Y + TextBase, so the box's top edge sits one ascent
      // above the baseline.
      TextBase = TextMetrics.getAscent();
      Height = TextMetrics.getAscent() + TextMetrics.getDescent();
      break;
    case BitmapItem:
      Bitmap = null;
      break;
    case GroupItem:
      ItemCount = 0;
      break;
    }
    // Items made by this constructor are in creation mode, which is what processMouseEvent and
    // processMouseMotionEvent check before adding nodes.
    Mode = CreationMode;
    SelectionState = Idle;
    if ( ( type == NullItem ) || ( type == TextItem ) ) { // a new text is empty: complete
      ValidationState = valid;
    } else {
      // A shape stays invalid, and is therefore neither drawn nor hit, until addNode gives it a
      // second point.
      ValidationState = invalid;
    }
    InfoTransId = 0;
    StateTransId = 0;
    InfoTransId  = 0;
    StorageCount = 0;
  }

  private Font decodeFont( int code )
  {
    // Layout: bits 12 to 15 hold the name id, bits 8 to 11 the style bits and bits 0 to 7 the
    // size. For example 8460 = 0x210C gives name 2 (Helvetica), style 1 (bold) and size 12.
    int fontName = ( code & 0xf000 ) >>> 12;
    int fontSize = ( code & 0xff );
    int fontStyle = ( code & 0xf00 ) >>> 8;
    // A name id of 0 ("As Is") or one beyond the list gives DefaultFont, and the size and style in
    // the code are then ignored.
    if ( ( fontName == FontNameAsIs ) || ( fontName >= FontNameList.length ) ) {
      return DefaultFont;
    }
    // Font.PLAIN is 0, so adding BOLD and ITALIC equals OR-ing them; the underline bit has no AWT
    // style and is dropped.
    int style = ( fontStyle == 0 ) ? Font.PLAIN :
                ( ( ( fontStyle & FontBold )      != 0 ? Font.BOLD      : Font.PLAIN )
                + ( ( fontStyle & FontItalic )    != 0 ? Font.ITALIC    : Font.PLAIN ) );
    return new Font( FontNameList[fontName], style, fontSize );
  }

  private int encodeFont( Font font )
  {
    String fontName = font.getName();
    // The loop starts at 1 to skip "As Is". The name must match exactly; otherwise the fallback
    // code is returned.
    for ( int code=1; code<FontNameList.length; code++ ) {
      if ( FontNameList[code].equals( fontName ) ) {
        // Because + binds tighter than <<, the bold and italic bits are added before the shift.
        // The size is masked to 8 bits, so sizes above 255 wrap. For example italic 18pt Times
        // gives 0x1000 + 18 + 0x200 = 4626.
        return ( code << 12 & 0xf000 ) + ( font.getSize() & 0xff )
               + ( ( font.isBold()   ? FontBold   : 0 )
                 + ( font.isItalic() ? FontItalic : 0 ) << 8 & 0xf00 );
      }
    }
    // unknown font names fall back to bold 12pt Helvetica
    return 8460;
  }

  public void addNode( int x, int y )
  {
    TCDebug.printInfo( "  Item.addNode" );
    // Hard cap of 256 nodes: further points are silently ignored for every type.
    if ( NodeCount == 256 ) return;
    switch( ItemType ) {
    // The second click fixes the line's far end, and the bounding box is recomputed with inclusive
    // ends. For example (10,5) and (4,9) give X=4, Y=5, Width=7, Height=5.
    case LineItem:
      NodeX[1] = x;
      NodeCount = 2;
      NodeY[1] = y;
      X = ( NodeX[0] < NodeX[1] ) ? NodeX[0] : NodeX[1];
      Y = ( NodeY[0] < NodeY[1] ) ? NodeY[0] : NodeY[1];
      Width  = ( ( NodeX[0] < NodeX[1] ) ? ( NodeX[1] - NodeX[0] )
                                         : ( NodeX[0] - NodeX[1] ) ) + 1;
      Height = ( ( NodeY[0] < NodeY[1] ) ? ( NodeY[1] - NodeY[0] )
                                         : ( NodeY[0] - NodeY[1] ) ) + 1;
      ValidationState = valid;
      break;
    case FreeHandItem:
    case PolyLineItem:
    case PolygonItem:
      // When the arrays are full they are replaced by arrays 32 slots longer before the new node
      // is stored.
      if ( NodeCount == NodeX.length ) {
        int[] ar = new int[NodeCount+32];
        System.arraycopy( NodeX, 0, ar, 0, NodeCount );
        NodeX = ar;
        ar = new int[NodeCount+32];
        System.arraycopy( NodeY, 0, ar, 0, NodeCount );
        NodeY = ar;
      }
      NodeX[NodeCount] = x;
      NodeY[NodeCount] = y;
      // The box grows only as far as needed. For example with X=10 and Width=5 (covering 10..14),
      // a node at x=7 gives X=7 and Width=8; a node at x=20 gives Width=11.
      if ( x < X ) {
        Width += X - x;
        X = x;
      } else if ( x > ( X + Width - 1 ) ) {
        Width = x - X + 1;
      }
      if ( y < Y ) {
        Height += Y - y;
        Y = y;
      } else if ( y > ( Y + Height - 1 ) ) {
        Height = y - Y + 1;
      }
      NodeCount++;
      ValidationState = valid;
      Shape = null;
      break;
    // The box runs from the current X,Y to the given point. When the point lies left of or above
    // X,Y it becomes the new corner: X=10 and x=4 give X=4, Width=7.
    case RectangleItem:
    case EllipseItem:
      if ( x < X ) {
        Width = X - x + 1;
        X = x;
      } else {
        Width = x - X + 1;
      }
      if ( y < Y ) {
        Height = Y - y + 1;
        Y = y;
      } else {
        Height = y - Y + 1;
      }
      ValidationState = valid;
      break;
    }
    TCDebug.printInfo( "adding node " + x + "," + y + ". "
                       + "new dimension " + Width + "x" + Height );
  }

  public void calculateCaretX()
  {
    // Position 0 is the left edge; a position at or past the text end uses the full text width, so
    // a stale CaretPosition beyond the text does not make substring throw.
    CaretY = Y + TextBase;              // the caret stands on the base line
    CaretAscent = TextMetrics.getAscent();
    CaretDescent = TextMetrics.getDescent();
    if ( CaretPosition == 0 ) {
      CaretX = X;
    } else if ( CaretPosition < Text.length() ) {
      CaretX = X + TextMetrics.stringWidth( Text.substring( 0, CaretPosition ) );
    } else {
      CaretX = X + TextMetrics.stringWidth( Text );
    }
  }

  public boolean contains( int x, int y )
  {
    int dx, dy;
    int px, py;
    int xoff, yoff;
    boolean onX, onY;
    // Null and not-yet-valid items never report a hit.
    if ( ( ItemType == NullItem ) || ( ValidationState < valid ) ) {
      return false;
    }
    // The bounding box check comes first, so the 2-pixel tolerances below only apply inside the
    // box: a horizontal line with Height 1 is hit only on its own row.
    if ( ( x < X ) || ( x >= ( X + Width ) )
      || ( y < Y ) || ( y >= ( Y + Height ) ) ) {
      return false;
    }
    switch( ItemType ) {
    case LineItem:
    case PolyLineItem:
    case FreeHandItem:
      // hit when near an end point or within 2 pixels of a segment
      for ( int i=0; i < NodeCount - 1; i++ ) {
        px = x - NodeX[i];
        xoff = x - NodeX[i+1];
        dx = NodeX[i+1] - NodeX[i];
        py = y - NodeY[i];
        yoff = y - NodeY[i+1];
        dy = NodeY[i+1] - NodeY[i];
        // Within a radius below 2 pixels (squared distance under 4) of a segment's start or end
        // point.
        if ( px*px + py*py < 4 ) {
          return true;
        } else if ( xoff*xoff + yoff*yoff < 4 ) {
          return true;
        } else if ( ( dx*px + dy*py ) > 0
          && ( dx*px + dy*py ) < ( dx*dx + dy*dy ) ) {
          if ( ( dx*py - dy*px ) * ( dx*py - dy*px ) < ( 4*( dx*dx + dy*dy ) ) ) {
            return true;
          }
        }
      }
      return false;
    case RectangleItem:
      // Without a fill, only a band around each of the four edges counts; because of the box check
      // above, only its inner 2 pixels can ever hit. A filled rectangle is hit anywhere in its
      // box.
      if ( FillColor == null ) {
        onX = ( x >= ( X - 2 ) ) && ( x < ( X + 2 ) );
        onY = ( y >= ( Y - 2 ) ) && ( y < ( Y + Height + 2 ) );
        if ( onX && onY ) {
          return true;
        }
        onX = ( x >= ( X + Width - 2 ) ) && ( x < ( X + Width + 2 ) );
        if ( onX && onY ) {
          return true;
        }
        onX = ( x >= ( X - 2 ) ) && ( x < ( X + Width + 2 ) );
        onY = ( y >= ( Y - 2 ) ) && ( y < ( Y + 2 ) );
        if ( onX && onY ) {
          return true;
        }
        onY = ( y >= ( Y + Height - 2 ) ) && ( y < ( Y + Height + 2 ) );
        if ( onX && onY ) {
          return true;
        }
        return false;
      }
      return true;
    case PolygonItem:
      // Without a fill, only the NodeCount-1 segments between consecutive nodes are tested, using
      // the same distance test as for polylines.
      if ( FillColor == null ) {
        for ( int i=0; i < NodeCount - 1; i++ ) {
          px = x - NodeX[i];
          xoff = x - NodeX[i+1];
          dx = NodeX[i+1] - NodeX[i];
          py = y - NodeY[i];
          yoff = y - NodeY[i+1];
          dy = NodeY[i+1] - NodeY[i];
          if ( px*px + py*py < 4 ) {
            return true;
          } else if ( xoff*xoff + yoff*yoff < 4 ) {
            return true;
          } else if ( ( dx*px + dy*py ) > 0
            && ( dx*px + dy*py ) < ( dx*dx + dy*dy ) ) {
            if ( ( dx*py - dy*px ) * ( dx*py - dy*px ) < ( 4*( dx*dx + dy*dy ) ) ) {
              return true;
            }
          }
        }
        return false;
      }
      // The Polygon is built on first use and kept until the nodes change.
      if ( Shape == null ) {
        Shape = new Polygon( NodeX, NodeY, NodeCount );
      }
      return Shape.contains( x, y );
    case EllipseItem:
      // Doubled offsets from the centre keep the arithmetic integral: the point is inside the
      // ellipse with semi-axes W/2 and H/2 when dx²H² + dy²W² <= W²H². The long casts matter
      // because for W=H=300 the product W²H² is 8.1e9, beyond int range.
      dx = 2 * ( x - X ) - Width;
      dy = 2 * ( y - Y ) - Height;
      if ( FillColor == null ) {
        // Without a fill, a hit lies between an ellipse 4 pixels larger and one 4 pixels smaller
        // (2 per side), with the inner size never below 0.
        int ow = Width + 4, oh = Height + 4, iw = max( Width - 4, 0 ), ih = max( Height - 4, 0 );
        if ( ( ( (long) dx*dx*oh*oh + (long) dy*dy*ow*ow ) <= ( (long) ow*ow*oh*oh ) )
          && ( ( (long) dx*dx*ih*ih + (long) dy*dy*iw*iw ) >= ( (long) iw*iw*ih*ih ) ) ) {
          return true;
        }
        return false;
      }
      if ( ( (long) dx*dx*Height*Height + (long) dy*dy*Width*Width ) > ( (long) Width*Width*Height*Height ) ) {
        return false;
      }
      return true;
    // Text and bitmap items are hit anywhere in their box.
    case TextItem:
      return true;
    case BitmapItem:
      return true;
    case GroupItem:
      // A group is hit when any of its members is hit; an empty group never is.
      for ( int i=0; i<ItemCount; i++) {
        if ( ItemList[i].contains( x, y ) ) {
          return true;
        }
      }
    }
    return false;
  }

  public void convertTo( int newType )
  {
    TCDebug.printInfo( "  Item.convertTo" );
    // Releases the data of the old type before switching. The item is left invalid until
    // readItemInfo, its only caller shown here, fills in the new type's fields.
    switch ( ItemType ) {
    case LineItem:
      NodeX = null;
      NodeY = null;
      NodeCount = 0;
      break;
    case FreeHandItem:
    case PolyLineItem:
    case PolygonItem:
      NodeX = null;
      NodeY = null;
      OutlineX = null;
      OutlineY = null;
      NodeCount = 0;
      OutlineCount = 0;
      Shape = null;
      break;
    case TextItem:
      Text = null;
      TextFont = null;
      TextMetrics = null;
      break;
    case BitmapItem:
      if ( Bitmap != null ) {
        Bitmap.removeClient( this );
        Bitmap = null;
      }
      break;
    case GroupItem:
      // Clears each member's back link so that the members stand alone again.
      ungroup();
      break;
    }
    ItemType = newType;
    ValidationState = invalid;
  }

  public void deleteNode( int pos )
  {
    TCDebug.printInfo( "  Item.deleteNode" );
    switch ( ItemType ) {
    case FreeHandItem:
    case PolyLineItem:
    case PolygonItem:
      // Positions at or past NodeCount are ignored. Removing node 1 from [a,b,c,d] shifts two
      // entries left and leaves [a,c,d] with NodeCount 3.
      if ( pos >= NodeCount ) {
        return;
      }
      NodeCount--;
      if ( pos < NodeCount ) {
        System.arraycopy( NodeX, pos + 1, NodeX, pos, NodeCount - pos );
        System.arraycopy( NodeY, pos + 1, NodeY, pos, NodeCount - pos );
      }
      Shape = null;
      break;
    }
  }

  public void destroy( TCUser destructor, int checkCount )
  {
    TCDebug.printInfo( "  Item.destroy" );
    // Resources are released only for valid items: a bitmap item leaves the bitmap's client list,
    // and a group asks the page to destroy its members, passing the destructor and checkCount
    // along. In every case the item becomes a NullItem.
    if ( ValidationState == valid ) {
      switch ( ItemType ) {
      case BitmapItem:
        if ( Bitmap != null ) {
          Bitmap.removeClient( this );
        }
        Bitmap = null;
        break;
      case GroupItem:
        if ( ItemCount > 0 ) {
          Page.destroyItems( destructor, checkCount, ItemList, ItemCount );
        }
      }
    }
    ItemType = NullItem;
  }

  public void draw( Graphics g )
  {
    TCDebug.printInfo( "  Item.draw" );
    // Items that are not fully valid are not drawn.
    if ( ValidationState < valid ) return;
    switch ( ItemType ) {
    case LineItem:
      g.setColor( PenColor );
      g.drawLine( NodeX[0], NodeY[0], NodeX[1], NodeY[1] );
      return;
    case FreeHandItem:
    case PolyLineItem:
      g.setColor( PenColor );
      g.drawPolyline( NodeX, NodeY, NodeCount );
      return;
    case RectangleItem:
      // drawRect(X, Y, W-1, H-1) covers exactly W by H pixels, matching the inclusive box; the
      // fill is one pixel smaller, so the outline paints the last row and column. A box 1 pixel
      // wide or high is drawn as a line.
      if ( ( Width > 1 ) && ( Height > 1 ) ) {
        if ( FillColor != null ) {
          g.setColor( FillColor );
          g.fillRect( X, Y, Width-1, Height-1 );
        }
        g.setColor( PenColor );
        g.drawRect( X, Y, Width - 1, Height - 1 );
      } else {
        g.setColor( PenColor );
        g.drawLine( X, Y, X + Width - 1, Y + Height - 1 );
      }
      return;
    case PolygonItem:
      if ( NodeCount > 1 ) {
        if ( FillColor != null ) {
          g.setColor( FillColor );
          g.fillPolygon( NodeX, NodeY, NodeCount );
        }
        g.setColor( PenColor );
        g.drawPolygon( NodeX, NodeY, NodeCount );
      }
      return;
    case EllipseItem:
      if ( ( Width > 1 ) && ( Height > 1 ) ) {
        if ( FillColor != null ) {
          g.setColor( FillColor );
          g.fillOval( X, Y, Width-1, Height-1 );
        }
        g.setColor( PenColor );
        g.drawOval( X, Y, Width-1, Height-1 );
      } else {
        g.setColor( PenColor );
        g.drawLine( X, Y, X + Width - 1, Y + Height - 1 );
      }
      return;
    case TextItem:
      // The text is drawn with its baseline at Y + TextBase; an empty text draws nothing but can
      // still show the caret.
      if ( Text.length() > 0 ) {
        g.setColor( PenColor );
        g.setFont( TextFont );
        g.drawString( Text, X, Y + TextBase );
      }
      if ( TCItem.CaretShowing ) {
        drawCaret( g );
      }
      return;
    case BitmapItem:
      // The image is scaled to the item's box, and only once the bitmap is valid and its image is
      // loaded; the view serves as the image observer.
      if ( ( Bitmap.ValidationState == valid ) && ( Bitmap.Bitmap != null ) ) {
        g.drawImage( Bitmap.Bitmap, X, Y, Width, Height, TCItem.Core.View );
      }
      return;
    }
  }

  public void drawCaret( Graphics g )
  {
    // A vertical line from one ascent above to one descent below the caret's baseline point.
    g.drawLine( CaretX, CaretY - CaretAscent, CaretX, CaretY + CaretDescent );
  }

  public void drawDetails( Graphics g, int option )
  {
    TCDebug.printInfo( "  Item.drawDetails" );
    // Grouped shapes show no detail marks of their own; only text and group members are handled
    // inside a group.
    if ( ValidationState < knownContent ) return;
    if ( ( Group != null ) && ( ItemType != TextItem ) && ( ItemType != GroupItem ) ) {
      return;
    }
    switch ( ItemType ) {
    case TextItem:
      // Options 0 and 2 only repaint the caret. Option 1 clears the text box to the page
      // background, redraws the text, and draws the caret in XOR mode so that a later XOR draw
      // erases it.
      switch ( option ) {
      case 0:
        if ( TCItem.CaretShowing ) {
          drawCaret( g );
        }
        break;
      case 1: // repaint the item
        g.setColor( TCItem.Core.Page.BackgroundColor );
        g.fillRect( X, Y, Width, Height );
        if ( Text.length() > 0 ) {
          g.setColor( PenColor );
          g.setFont( TextFont );
          g.drawString( Text, X, Y + TextBase );
        }
        if ( TCItem.CaretShowing ) {
          g.setColor( Color.black );
          g.setXORMode( Color.white );
          drawCaret( g );
        }
        break;
      case 2:
        if ( TCItem.CaretShowing ) {
          drawCaret( g );
        }
        break;
      }
      break;
    case LineItem:
    case PolyLineItem:
    case PolygonItem:
      // Each node gets a 4x4 mark centred on it. While a node is being dragged (EditNode with a
      // non-zero EditDX or EditDY), its mark is drawn at the dragged position with rubber lines to
      // its neighbours.
      for ( int i=0; i<NodeCount; i++ ) {
        if ( ( i == EditNode ) && ( ( EditDX != 0 ) || ( EditDY != 0 ) ) ) {
          // the dragged node with rubber lines from its neighbours
          int x = NodeX[i] + EditDX, y = NodeY[i] + EditDY;
          g.fillRect( x - 2, y - 2, 4, 4 );
          // Open shapes have no neighbour before the first node or after the last, while a polygon
          // wraps around: with 5 nodes, node 0's previous neighbour is (0+4)%5 = 4.
          if ( ( i > 0 ) || ( ItemType == PolygonItem ) ) {
            g.drawLine( NodeX[( i + NodeCount - 1 ) % NodeCount], NodeY[( i + NodeCount - 1 ) % NodeCount], x, y );
          }
          if ( ( i < NodeCount - 1 ) || ( ItemType == PolygonItem ) ) {
            g.drawLine( NodeX[( i + 1 ) % NodeCount], NodeY[( i + 1 ) % NodeCount], x, y );
          }
        } else {
          g.fillRect( NodeX[i] - 2, NodeY[i] - 2, 4, 4 );
        }
      }
      return;
    case GroupItem:
      break;
    }
  }

  public void drawOutline( Graphics g, int x, int y )
  {
    TCDebug.printInfo( "  Item.drawOutline" );
    // Draws the item shifted by (x,y) without changing it; it needs at least knownContent.
    if ( ValidationState < knownContent ) return;
    switch ( ItemType ) {
    case LineItem:
      g.drawLine( NodeX[0] + x, NodeY[0] + y, NodeX[1] + x, NodeY[1] + y );
      return;
    case FreeHandItem:
    case PolyLineItem:
    case PolygonItem:
      // The outline buffers are reused and reallocated only when they are too small for NodeCount.
      if ( ( OutlineX == null ) || ( OutlineX.length < NodeCount ) ) {
        OutlineX = new int[NodeCount];
        OutlineY = new int[NodeCount];
      }
      for ( int i=0; i<NodeCount; i++ ) {
        OutlineX[i] = NodeX[i] + x;
        OutlineY[i] = NodeY[i] + y;
      }
      OutlineCount = NodeCount;
      if ( ItemType == PolygonItem ) {
        g.drawPolygon( OutlineX, OutlineY, OutlineCount );
      } else {
        g.drawPolyline( OutlineX, OutlineY, OutlineCount );
      }
      break;
    case RectangleItem:
    case BitmapItem:
      if ( ( Width > 1 ) && ( Height > 1 ) ) {
        g.drawRect( X + x, Y + y, Width - 1, Height - 1 );
      } else {
        g.drawLine( X + x, Y + y, X + Width - 1 + x, Y + Height - 1 + y );
      }
      return;
    case EllipseItem:
      if ( ( Width > 1 ) && ( Height > 1 ) ) {
        g.drawOval( X + x, Y + y, Width - 1, Height - 1 );
      } else {
        g.drawLine( X + x, Y + y, X + Width - 1 + x, Y + Height - 1 + y );
      }
      return;
    case TextItem:
      if ( Text.length() > 0 ) {
        g.setFont( TextFont );
        g.drawString( Text, X + x, Y + y + TextBase );
      } else {
        // An empty text shows as a vertical line of the text's height.
        g.drawLine( X + x, Y + y, X + x, Y + Height + y );
      }
      return;
    case GroupItem:
      for ( int i = 0; i < ItemCount; i++ ) {
        ItemList[i].drawOutline( g, x, y );
      }
      break;
    }
  }

  public void drawRubberShape( Graphics g, int mouseHandle, int offx, int offy )
  {
    TCDebug.printInfo( "  Item.drawRubberShape" );
    // Previews a resize by mouseHandle without changing the item. Its clamping matches
    // sizeBy(int,int,int), so the preview and the final result agree.
    if ( ValidationState < knownSize ) return;
    if ( Group != null ) {
      return;
    }
    int bx = X, bw = Width, by = Y, bh = Height;
    switch ( mouseHandle ) {
    case HandleNW:
      // Offsets are clamped so that the box keeps at least 1 pixel: for HandleNW with bw=10 and
      // offx=15, offx becomes 9, giving bx+9 and bw=1.
      offx = min( offx, bw - 1 );
      offy = min( offy, bh - 1 );
      bx += offx;
      bw -= offx;
      by += offy;
      bh -= offy;
      break;
    case HandleN:
      offy = min( offy, bh - 1 );
      by += offy;
      bh -= offy;
      break;
    case HandleNE:
      offx = max( offx, 1 - bw );
      offy = min( offy, bh - 1 );
      bw += offx;
      by += offy;
      bh -= offy;
      break;
    case HandleE:
      offx = max( offx, 1 - bw );
      bw += offx;
      break;
    case HandleSE:
      offx = max( offx, 1 - bw );
      offy = max( offy, 1 - bh );
      bw += offx;
      bh += offy;
      break;
    case HandleS:
      offy = max( offy, 1 - bh );
      bh += offy;
      break;
    case HandleSW:
      offx = min( offx, bw - 1 );
      offy = max( offy, 1 - bh );
      bx += offx;
      bw -= offx;
      bh += offy;
      break;
    case HandleW:
      offx = min( offx, bw - 1 );
      bx += offx;
      bw -= offx;
      break;
    }
    switch ( ItemType ) {
    case RectangleItem:
      if ( ( bw == 1 ) || ( bh == 1 ) ) {
        g.drawLine( bx, by, bx + bw - 1, by + bh - 1 );
      } else {
        g.drawRect( bx, by, bw - 1, bh - 1 );
      }
      return;
    case EllipseItem:
      if ( ( bw == 1 ) || ( bh == 1 ) ) {
        g.drawLine( bx, by, bx + bw - 1, by + bh - 1 );
      } else {
        g.drawOval( bx, by, bw - 1, bh - 1 );
      }
      return;
    case TextItem:
      // Text is resized by scaling the font: the height ratio for N/S handles and the width ratio
      // otherwise, with the new size clamped to 5..72. For example, text 100 wide dragged to 150
      // gives scale 1.5, so 12pt becomes 18pt.
      float scale = 1.0f;
      FontMetrics metrics;
      int fontSize, textWidth, textHeight;
      Font font;
      if ( Text.length() > 0 ) {
        metrics = Toolkit.getDefaultToolkit().getFontMetrics( TextFont );
        if ( ( mouseHandle == HandleN ) || ( mouseHandle == HandleS ) ) {
          scale = (float)bh / Height;
        } else {
          scale = (float)bw / metrics.stringWidth( Text );
        }
        fontSize = min( 72, max( 5, (int) ( scale * TextFont.getSize() ) ) );
        font = new Font( TextFont.getName(), TextFont.getStyle(), fontSize );
        metrics = Toolkit.getDefaultToolkit().getFontMetrics( font );
        textWidth  = max( 1, metrics.stringWidth( Text ) );
        textHeight = metrics.getAscent() + metrics.getDescent();
        // With HandleN the box's bottom edge (Y+Height) stays fixed, and with HandleE its right
        // edge (X+Width) stays fixed.
        if ( mouseHandle == HandleN ) {
          by = Y + Height - textHeight;
        }
        if ( mouseHandle == HandleE ) {
          bx = X + Width - textWidth;
        }
      } else {
        bx = X;
        textWidth  = Width;
        by = Y;
        textHeight = Height;
      }
      if ( ( textWidth == 1 ) || ( textHeight == 1 ) ) {
        g.drawLine( bx, by, bx + textWidth - 1, by + textHeight - 1 );
      } else {
        g.drawRect( bx, by, textWidth - 1, textHeight - 1 );
      }
      return;
    case BitmapItem:
      // A bitmap keeps its aspect ratio Width/Height: for 200x100 (scale 2), a height of 50 from
      // an N/S handle gives width 100. A side that truncates to 0 is set to 1 and the other side
      // is derived from it.
      scale = (float)Width / Height;
      if ( ( mouseHandle == HandleN ) || ( mouseHandle == HandleS ) ) {
        bw = (int)( bh * scale );
        if ( bw == 0 ) {
          bw = 1;
          bh = (int)( bw / scale );
        }
      } else {
        bh = (int)( bw / scale );
        if ( bh == 0 ) {
          bh = 1;
          bw = (int)( bh * scale );
        }
      }
      if ( mouseHandle == HandleN ) {
        by = Y + Height - bh;
      }
      if ( mouseHandle == HandleE ) {
        bx = X + Width - bw;
      }
      if ( ( bw == 1 ) || ( bh == 1 ) ) {
        g.drawLine( bx, by, bx + bw - 1, by + bh - 1 );
      } else {
        g.drawRect( bx, by, bw - 1, bh - 1 );
      }
      return;
    case GroupItem:
      if ( ( bw == 1 ) || ( bh == 1 ) ) {
        g.drawLine( bx, by, bx + bw - 1, by + bh - 1 );
      } else {
        g.drawRect( bx, by, bw - 1, bh - 1 );
      }
      return;
    }
  }

  public void drawSelection( Graphics g )
  {
    int X1, Y1, W, H;
    TCDebug.printInfo( "  Item.drawSelection" );
    if ( ValidationState < knownSize ) return;
    if ( Group != null ) {
      return;
    }
    // The frame sits 1 pixel outside the box and is widened to at least 8 pixels, centred: W=3
    // gives dx=(8-3+1)/2=3, so W=9 and X1 moves left by 3. getFrameHandleAt repeats this geometry
    // and must stay in step with it.
    X1 = X - 1; W = Width + 2;
    Y1 = Y - 1; H = Height + 2;
    if ( W < 8 ) {
      int dx = ( 8 - W + 1 ) / 2;
      X1 -= dx;
      W  += 2*dx;
    }
    if ( H < 8 ) {
      int dy = ( 8 - H + 1 ) / 2;
      Y1 -= dy;
      H  += 2*dy;
    }

    switch( SelectionState ) {
    case TCItem.Idle:
      return;
    // Pointing draws corner ticks 5 pixels long, plus middle ticks on the sides once the frame is
    // longer than 16 pixels.
    case TCItem.Pointing:
      g.drawLine( X1, Y1, X1+4, Y1 );
      g.drawLine( X1, Y1, X1, Y1+4 );
      g.drawLine( X1 + W - 1, Y1, X1 + W - 5, Y1 );
      g.drawLine( X1 + W - 1, Y1, X1 + W - 1, Y1 + 4 );
      g.drawLine( X1, Y1 + H - 1, X1 + 4, Y1 + H - 1 );
      g.drawLine( X1, Y1 + H - 1, X1, Y1 + H - 5 );
      g.drawLine( X1 + W - 1, Y1 + H - 1, X1 + W - 5, Y1 + H - 1 );
      g.drawLine( X1 + W - 1, Y1 + H - 1, X1 + W - 1, Y1 + H - 5 );
      if ( W > 16 ) {
      g.drawLine( X1 + W/2 - 2, Y1, X1 + W/2 + 2, Y1 );
      g.drawLine( X1 + W/2 - 2, Y1 + H - 1, X1 + W/2 + 2, Y1 + H - 1 );
      }
      if ( H > 16 ) {
      g.drawLine( X1, Y1 + H/2 - 2, X1, Y1 + H/2 + 2 );
      g.drawLine( X1 + W - 1, Y1 + H/2 - 2, X1 + W - 1, Y1 + H/2 + 2 );
      }
      break;
    case TCItem.Selected:
      g.drawRect( X1, Y1, W - 1, H - 1 );
      break;
    // Idle and Locked return before the handles are drawn, so only Pointing and Selected get
    // handles.
    case TCItem.Locked:
      return;
    }
    // 4x4 corner handles lie just outside the frame (not for bitmaps), and side handles are added
    // for all types except text and bitmaps.
    if ( ItemType != TCItem.BitmapItem ) {
      g.fillRect( X1 - 4, Y1 - 4, 4, 4 );
      g.fillRect( X1 + W, Y1 - 4, 4, 4 );
      g.fillRect( X1 - 4, Y1 + H, 4, 4 );
      g.fillRect( X1 + W, Y1 + H, 4, 4 );
    }
    if ( ( ItemType != TCItem.TextItem ) && ( ItemType != TCItem.BitmapItem ) ) {
      g.fillRect( X1 + W/2 - 2, Y1 - 4, 4, 4 );
      g.fillRect( X1 - 4, Y1 + H/2 - 2, 4, 4 );
      g.fillRect( X1 + W/2 - 2, Y1 + H, 4, 4 );
      g.fillRect( X1 + W, Y1 + H/2 - 2, 4, 4 );
    }
  }

  public void drawShape( Graphics g, int mode, int startx, int starty, int endx, int endy )
  {
    TCDebug.printInfo( "  Item.drawShape" );
    // Gives live feedback while an item is being created. A zero-length drag draws nothing.
    if ( ( startx == endx ) && ( starty == endy ) ) return;
    switch ( ItemType ) {
    case FreeHandItem:
      // For freehand, the first call draws a single point at the second-last node, and the second
      // draws the segment from there to the end point.
      if ( ( NodeCount > 1 ) && ( mode == ModeDrawShape ) ) {
        g.drawLine( NodeX[NodeCount-2], NodeY[NodeCount-2], NodeX[NodeCount-2], NodeY[NodeCount-2] );
        g.drawLine( NodeX[NodeCount-2], NodeY[NodeCount-2], endx, endy );
      }
      break;
    case PolyLineItem:
      // When the end point is already the last node (it was just added), the last segment is
      // drawn; otherwise a rubber segment runs from the last node to the pointer.
      if ( ( NodeCount > 1 ) && ( mode == ModeDrawShape )
        && ( NodeX[NodeCount-1] == endx ) && ( NodeY[NodeCount-1] == endy ) ) {
        g.drawLine( NodeX[NodeCount-2], NodeY[NodeCount-2], endx, endy );
      } else {
        g.drawLine( NodeX[NodeCount-1], NodeY[NodeCount-1], endx, endy );
      }
      break;
    case RectangleItem:
      if ( ( startx == endx ) || ( starty == endy ) ) {
        g.drawLine( startx, starty, endx, endy );
      } else {
        // The corners are normalised so that dragging in any direction gives a positive width and
        // height, one pixel short so that the outline covers exactly the dragged span.
        g.drawRect( ( startx < endx ? startx : endx ), ( starty < endy ? starty : endy ),
                    ( startx < endx ? endx-startx-1 : startx-endx-1 ),
                    ( starty < endy ? endy-starty-1 : starty-endy-1 ) );
      }
      break;
    case PolygonItem:
      if ( NodeCount == 1 ) {
        g.drawLine( startx, starty, endx, endy );
      } else {
        if ( ( mode == ModeDrawShape )
          && ( ( NodeX[NodeCount-1] == endx ) && ( NodeY[NodeCount-1] == endy ) ) ) {
          g.drawLine( NodeX[NodeCount-2], NodeY[NodeCount-2], endx, endy );
        } else {
          // A polygon under construction also shows its closing edge from the pointer back to the
          // first node.
          g.drawLine( NodeX[NodeCount-1], NodeY[NodeCount-1], endx, endy );
          g.drawLine( endx, endy, NodeX[0], NodeY[0] );
        }
      }
      break;
    case EllipseItem:
      if ( ( startx == endx ) || ( starty == endy ) ) {
        g.drawLine( startx, starty, endx, endy );
      } else {
        g.drawOval( ( startx < endx ? startx : endx ), ( starty < endy ? starty : endy ),
                    ( startx < endx ? endx-startx-1 : startx-endx-1 ),
                    ( starty < endy ? endy-starty-1 : starty-endy-1 ) );
      }
      break;
    case LineItem:
      g.drawLine( startx, starty, endx, endy );
      break;
    }
  }

  public void finishCreation()
  {
    TCDebug.printInfo( "  Item.finishCreation" );
    if ( Mode == EditMode ) {           // a text typed into since its creating click
      finishEditing();
      return;
    }
    // Leaves creation mode, stops the caret blink for text and fixes the text's width before
    // asking the view to redraw.
    Mode = PointerMode;
    if ( ItemType == TextItem ) {
      if ( TCItem.CaretVisible ) {
        TCItem.CaretTimer.stop();
        TCItem.CaretVisible = false;
        TCItem.CaretShowing = false;
      }
      Width = TextMetrics.stringWidth( Text );
    }
    Core.View.updateItem( this );
  }

  public void finishEditing()
  {
    TCDebug.printInfo( "  Item.finishEditing" );
    // Ends any node drag in progress.
    EditNode = HandleNone;
    if ( ( Mode == EditMode ) && ( ItemType == TextItem ) && !Text.equals( OldText ) ) {
      String str = Text;
      Text = OldText;                   // the command takes the typed text as its new text
      // On failure the status line shows the message and the item keeps OldText, so the typed text
      // is dropped.
      try {
        Core.setText( this, str );
      } catch ( TCFailureException fe ) {
        Core.showStatus( fe.getMessage() );
      }
    }
    Mode = PointerMode;
    if ( ItemType == TextItem ) {
      if ( TCItem.CaretVisible ) {
        TCItem.CaretTimer.stop();
        TCItem.CaretVisible = false;
        TCItem.CaretShowing = false;
      }
      // An empty text gets a Width of 0 here, while setText and modifyText keep at least 1.
      Width = TextMetrics.stringWidth( Text );
    }
    Core.View.updateItem( this );
  }

  public void flipLR()
  {
    TCDebug.printInfo( "  Item.flipLR" );
    if ( ValidationState < valid ) return;
    // Twice the box centre, so mirroring stays in integers: x' = centerX - x. With X=10 and
    // Width=5, centerX is 24 and node 10 maps to 14, so the box itself does not move.
    int centerX = ( ( X + Width - 1 ) + X );
    switch ( ItemType ) {
    case LineItem:
    case FreeHandItem:
    case PolyLineItem:
    case PolygonItem:
      for ( int i = 0; i < NodeCount; i++ ) {
        NodeX[i] = centerX - NodeX[i];
      }
      Shape = null;
      break;
    case GroupItem:
      for ( int i = 0; i < ItemCount; i++ ) {
        // Each member is moved so that its box is mirrored within the group's box and then flipped
        // in place. A member at X=10, Width=4 in a group with centerX=40 is moved by 40-20-4+1 =
        // 17, to X=27, whose right edge 30 mirrors 10.
        ItemList[i].moveBy( centerX - 2 * ItemList[i].X - ItemList[i].Width + 1, 0 );
        ItemList[i].flipLR();
      }
      break;
    }
  }

  public void flipUD()
  {
    TCDebug.printInfo( "  Item.flipUD" );
    if ( ValidationState < valid ) return;
    // Same method as flipLR on the vertical axis: centerY is twice the box centre, and y' =
    // centerY - y.
    int centerY = ( ( Y + Height - 1 ) + Y );
    switch ( ItemType ) {
    case LineItem:
    case FreeHandItem:
    case PolyLineItem:
    case PolygonItem:
      for ( int i = 0; i < NodeCount; i++ ) {
        NodeY[i] = centerY - NodeY[i];
      }
      Shape = null;
      break;
    case GroupItem:
      for ( int i = 0; i < ItemCount; i++ ) {
        ItemList[i].moveBy( 0, centerY - 2 * ItemList[i].Y - ItemList[i].Height + 1 );
        ItemList[i].flipUD();
      }
      break;
    }
  }

  public int getBitmapId()
  {
    // -1 means the item is not a bitmap item or has no bitmap attached.
    if ( ItemType == BitmapItem ) {
      if ( Bitmap != null ) {
        return Bitmap.BitmapId;
      }
    }
    return -1;
  }

  public TCUser getBitmapUser()
  {
    if ( ItemType == BitmapItem ) {
      if ( Bitmap != null ) {
        return Bitmap.Creator;
      }
    }
    return null;
  }

  public int getExpectationFor( int x, int y, int userMode )
  {
    // The bit test lets through knownSize and valid but not knownContent alone.
    if ( ( ValidationState & knownSize ) == 0 ) return -1;
    // A shape inside a group gives no expectation of its own; the group answers for it instead.
    if ( ( Group != null) && ( ItemType != TextItem ) && ( ItemType != GroupItem ) ) {
      return -1;
    }
    switch ( ItemType ) {
    case NullItem:
      return -1;
    case LineItem:
    case PolyLineItem:
    case PolygonItem:
    case TextItem:
      // Lines, polylines, polygons and text can be entered for editing in EditMode; the other
      // shapes can only be pointed at.
      if ( contains( x, y ) ) {
        if ( userMode == TCItem.EditMode ) {
          return TCItem.Editing;
        }
        return TCItem.Pointing;
      }
      break;
    case FreeHandItem:
    case RectangleItem:
    case EllipseItem:
    case BitmapItem:
      if ( contains( x, y ) ) {
        return TCItem.Pointing;
      }
      break;
    case GroupItem:
      for ( int i=0; i< ItemCount; i++ ) {
        if ( ItemList[i].contains( x, y ) ) {
          // a grouped shape answers -1 for itself, so the group points at it
          if ( ( ItemList[i].ItemType != TextItem ) && ( ItemList[i].ItemType != GroupItem ) ) {
            return TCItem.Pointing;
          }
          return ItemList[i].getExpectationFor( x, y, userMode );
        }
      }
      break;
    }
    return -1;
  }

  public int getEditHandleAt( int x, int y )
  {
    if ( ( ValidationState & knownSize ) == 0 ) return -1;
    switch ( ItemType ) {
    case NullItem:
      return -1;
    case LineItem:
    case PolyLineItem:
    case PolygonItem:
      // Returns the index of the node whose 4x4 handle contains the point. When no node is hit,
      // control falls through into the next cases and returns -1.
      for ( int i=0; i<NodeCount; i++ ) {
        if ( inHandle( x, y, NodeX[i] - 2, NodeY[i] - 2 ) ) {
          return i;
        }
      }
    case FreeHandItem:
    case RectangleItem:
    case EllipseItem:
    case BitmapItem:
      return -1;
    case TextItem:
      // Finds the character under x by subtracting character widths until the remainder is
      // negative. With widths 6 and 7 and x-X=8, the remainder is 2 after the first character and
      // -5 after the second, so the result is 1. A point past the text end gives -1.
      int w = x - X;
      for ( int i=0; i < Text.length(); i++ ) {
        w = w - TextMetrics.charWidth( Text.charAt( i ) );
        if ( w < 0 ) {
          return i;
        }
      }
      break;
    case GroupItem:
      for ( int i=0; i< ItemCount; i++ ) {
        if ( ( ItemList[i].contains( x, y ) ) && ( ItemList[i].ItemType == TextItem ) ) {
          return ItemList[i].getEditHandleAt( x, y );
        }
      }
      break;
    }
    return -1;
  }

  public int getFrameHandleAt( int x, int y )
  {
    if ( ( ValidationState & knownSize ) == 0 ) return -1;
    int X1 = X - 1;
    int W  = Width + 2;
    int Y1 = Y - 1;
    int H  = Height + 2;
    if ( W < 8 ) {
      int dx = ( 8 - W + 1 ) / 2;
      X1 -= dx;
      W  += 2*dx;
    }
    if ( H < 8 ) {
      int dy = ( 8 - H + 1 ) / 2;
      Y1 -= dy;
      H  += 2*dy;
    }

    // Anything farther than the handles, 4 pixels beyond the frame, is rejected at once.
    if ( ( x < ( X1 - 4 ) ) || ( x > ( X1 + W + 4 ) )
      || ( y < ( Y1 - 4 ) ) || ( y > ( Y1 + H + 4 ) ) ) {
      return -1;
    }
    // Corner handles are tested before side handles, and both before the frame line. The same
    // types are left out as in drawSelection: bitmaps have no handles, and text has only corners.
    if ( ItemType != BitmapItem ) {
      if ( inHandle( x, y, X1 - 4, Y1 - 4 ) ) {
        return HandleNW;
      } else if ( inHandle( x, y, X1 + W, Y1 - 4 ) ) {
        return HandleNE;
      } else if ( inHandle( x, y, X1 - 4, Y1 + H ) ) {
        return HandleSW;
      } else if ( inHandle( x, y, X1 + W, Y1 + H ) ) {
        return HandleSE;
      }
    }
    if ( ( ItemType != TextItem ) && ( ItemType != BitmapItem ) ) {
      if ( inHandle( x, y, X1 + W/2 - 2, Y1 - 4 ) ) {
        return HandleN;
      } else if ( inHandle( x, y, X1 - 4, Y1 + H/2 - 2 ) ) {
        return HandleW;
      } else if ( inHandle( x, y, X1 + W/2 - 2, Y1 + H ) ) {
        return HandleS;
      } else if ( inHandle( x, y, X1 + W, Y1 + H/2 - 2 ) ) {
        return HandleE;
      }
    }
    // A band 1 pixel either side of each of the four frame lines counts as the frame itself.
    if ( ( ( x >= ( X1 - 1 ) ) && ( x <= ( X1 + 1 ) ) && ( y >= ( Y1 - 1 ) ) && ( y <= ( Y1 + H + 1 ) ) )
      || ( ( x >= ( X1 + W - 1 ) ) && ( x <= ( X1 + W + 1 ) ) && ( y >= ( Y1 - 1 ) ) && ( y <= ( Y1 + H + 1 ) ) )
      || ( ( y >= ( Y1 - 1 ) ) && ( y <= ( Y1 + 1 ) ) && ( x >= ( X1 - 1 ) ) && ( x <= ( X1 + W + 1 ) ) )
      || ( ( y >= ( Y1 + H - 1 ) ) && ( y <= ( Y1 + H + 1 ) ) && ( x >= ( X1 - 1 ) ) && ( x <= ( X1 + W + 1 ) ) ) ) {
      return HandleFrame;
    }
    return -1;
  }

  public void groupItems( TCItem[] olist, int count )
  {
    int R, B;
    TCDebug.printInfo( "  Item.groupItems" );
    // Only group items take members.
    if ( ItemType != GroupItem ) return;
    ItemList = new TCItem[count];
    ItemCount = count;
    System.arraycopy( olist, 0, ItemList, 0, count );
    // The group's box is the union of its members' boxes. For example, members (0,0,10,10) and
    // (20,5,5,5) give X=0, right 24, Y=0, bottom 9, so the group is 25x10.
    X = Integer.MAX_VALUE;
    R = 0;
    Y = Integer.MAX_VALUE;
    B = 0;
    for ( int i=0; i<count; i++ ) {
      olist[i].Group = this;
      X = min( X, olist[i].X );
      R = max( R, olist[i].X + olist[i].Width - 1 );
      Y = min( Y, olist[i].Y );
      B = max( B, olist[i].Y + olist[i].Height - 1 );
    }
    Width = R - X + 1;
    Height = B - Y + 1;
    ValidationState = valid;
  }

  public boolean imageUpdate( Image img, int infoflags, int x, int y, int w, int h )
  {
    // Returning false tells the image producer that no further updates are needed: on abort or
    // error, and once all bits have arrived. True keeps updates coming while loading.
    if ( ( infoflags & ( ABORT | ERROR ) ) != 0 )  {
      return false;
    } else if ( ( infoflags & ALLBITS ) == 0 ) {
      return true;
    }
    // An item whose size is not yet known takes the prepared image's size.
    if ( ( ValidationState & knownSize ) == 0 ) {
      Width = w;
      Height = h;
    }
    ValidationState = valid;
    Core.View.updateItem( this );
    return false;
  }

  public boolean inHandle( int mx, int my, int hx, int hy )
  {
    // The handle square runs from hx,hy inclusive to hx+4,hy+4 exclusive.
    if ( ( mx >= hx ) && ( mx < ( hx + 4 ) )
      && ( my >= hy ) && ( my < ( hy + 4 ) ) ) {
      return true;
    }
    return false;
  }

  public void insertNode( int i, int x, int y )
  {
    TCDebug.printInfo( "  Item.insertNode" );
    // Only valid items take an inserted node, and the 256-node cap of addNode applies here too.
    if ( ValidationState < valid ) return;
    if ( NodeCount == 256 ) return;
    // A position beyond the end marks the item invalid through invalidate; i == NodeCount appends.
    if ( i > NodeCount ) {
      invalidate();
      return;
    }
    switch ( ItemType ) {
    case FreeHandItem:
    case PolyLineItem:
    case PolygonItem:
      if ( NodeCount == NodeX.length ) {
        int[] ar = new int[NodeCount+32];
        System.arraycopy( NodeX, 0, ar, 0, NodeCount );
        NodeX = ar;
        ar = new int[NodeCount+32];
        System.arraycopy( NodeY, 0, ar, 0, NodeCount );
        NodeY = ar;
      }
      // Entries from i onwards shift right by one to open the slot; the bounds then grow as in
      // addNode.
      if ( i < NodeCount ) {
        System.arraycopy( NodeX, i, NodeX, i+1, NodeCount-i );
        System.arraycopy( NodeY, i, NodeY, i+1, NodeCount-i );
      }
      NodeX[i] = x;
      NodeY[i] = y;
      if ( x < X ) {
        Width += X - x;
        X = x;
      } else if ( x > ( X + Width - 1 ) ) {
        Width = x - X + 1;
      }
      if ( y < Y ) {
        Height += Y - y;
        Y = y;
      } else if ( y > ( Y + Height - 1 ) ) {
        Height = y - Y + 1;
      }
      NodeCount++;
      ValidationState = valid;
      Shape = null;
      break;
    }
    TCDebug.printInfo( "inserting node " + x + "," + y + " at position " + i + ". "
                       + "new dimension " + Width + "x" + Height );
  }

  public boolean inside( int x1, int y1, int x2, int y2 )
  {
    if ( ( ValidationState & knownSize ) == 0 ) return false;
    // True when the whole box, with its inclusive right and bottom edges, lies within the given
    // rectangle.
    if ( ( x1 <= X ) && ( y1 <= Y )
         && ( x2 >= ( X + Width - 1 ) ) && ( y2 >= ( Y +Height - 1 ) ) ) {
      return true;
    }
    return false;
  }

  public void invalidate()
  {
    TCDebug.printInfo( "  Item.invalidate" );
    ValidationState = invalid;
    // When another user created the page, a request with code 10 naming the page and this item is
    // posted to that creator; a page created locally only gets the flag.
    if ( Page.Creator != TCItem.Core.myself ) {
      TCItem.Core.Gate.postRequest( 10, Page.Creator,
                                    Page.PageId, ItemId, 0 );
    }
  }

  public boolean isStored()
  {
    if ( StorageCount > 0 ) {
      return true;
    }
    return false;
  }

  public void loadItem( DataInputStream input ) throws IOException
  {
    TCDebug.printInfo( "  Item.loadItem" );
    try {
      // Reads everything after the type byte that saveItem writes first, so the caller must
      // already have read that byte and created an item of that type. Values are read as signed
      // shorts.
      X = input.readShort();
      Y = input.readShort();
      Width = input.readShort();
      Height = input.readShort();
      PenColor = new Color( input.readInt() );
      int val = input.readInt();
      // 0 stands for no fill. Colors built from an int are opaque, and opaque black saves as
      // 0xFF000000, so a real fill never reads back as 0.
      if ( val == 0 ) {
        FillColor = null;
      } else {
        FillColor = new Color( val );
      }

      switch( ItemType ) {
      case LineItem:
        // Writes into the existing two-slot arrays that the creating constructor gives a LineItem.
        NodeX[0] = input.readShort();
        NodeY[0] = input.readShort();
        NodeX[1] = input.readShort();
        NodeY[1] = input.readShort();
        NodeCount = 2;
        break;
      case FreeHandItem:
      case PolyLineItem:
      case PolygonItem:
        int count = input.readShort();
        if ( count < 0 ) {
          throw new IOException( "invalid node count " + count );
        }
        // At least 32 slots are allocated, so later addNode calls have room; a negative count is
        // rejected as corrupt.
        int[] nodeX = new int[max( count, 32 )];
        int[] nodeY = new int[max( count, 32 )];
        for ( int i=0; i < count; i++ ) {
          nodeX[i] = input.readShort();
          nodeY[i] = input.readShort();
        }
        NodeX = nodeX;
        NodeY = nodeY;
        NodeCount = count;
        Shape = null;
        break;
      case TextItem:
        val = input.readInt();
        // decodeFont turns the stored code back into a Font. Width and Height come from the record
        // above and are not measured again.
        TextFont = decodeFont( val );
        Text = input.readUTF();
        TextMetrics = Toolkit.getDefaultToolkit().getFontMetrics( TextFont );
        TextBase = TextMetrics.getAscent();
        break;
      case BitmapItem:
        // -1 means no bitmap. Otherwise the bitmap is found by its SaveId in the drawing's list;
        // when none matches, Bitmap is left unchanged.
        short bitmapId = input.readShort();
        if ( bitmapId == -1 ) {
          Bitmap = null;
        } else {
          TCDrawing drawing = Core.Drawing;
          for ( int i=0; i< drawing.BitmapCount; i++ ) {
            if ( drawing.BitmapList[i].SaveId == bitmapId ) {
              setBitmap( drawing.BitmapList[i] );
              break;
            }
          }
        }
        break;
      case GroupItem:
        int groupCount = input.readShort();
        if ( groupCount < 0 ) {
          throw new IOException( "invalid item count " + groupCount );
        }
        // members may follow the group in the file (a group pushed to back): TCPage.loadPage
        // joins them from these indices once the whole page is read
        NodeX = new int[groupCount];
        for ( int i=0; i < groupCount; i++ ) {
          NodeX[i] = input.readShort();
        }
        ItemList = new TCItem[groupCount];
        ItemCount = groupCount;
      }
      ValidationState = valid;
    } catch ( UTFDataFormatException e ) {
      // Errors are logged and then rethrown, so the caller decides how to abandon the load.
      TCDebug.printError( "error loading item from file\n"
                          + "(UTFDataFormatException: " + e.getMessage() + ")" );
      throw e;
    } catch ( IOException e ) {
      TCDebug.printError( "error loading item from file\n"
                          + "(IOException: " + e.getMessage() + ")" );
      throw e;
    }
  }

  public void modifyNode( int pos, int dx, int dy )
  {
    TCDebug.printInfo( "  Item.modifyNode" );
    // Needs the knownContent bit, which only knownContent and valid carry.
    if ( ( ValidationState & knownContent ) == 0 ) return;
    if ( ( ItemType == LineItem ) || ( ItemType == FreeHandItem ) || ( ItemType == PolyLineItem )
         || ( ItemType == PolygonItem ) ) {
      if ( pos < NodeCount ) {
        NodeX[pos] += dx;
        NodeY[pos] += dy;
        if ( ItemType == LineItem ) {
          // Calling addNode again with node 1 recomputes a line's box from both of its endpoints.
          addNode( NodeX[1], NodeY[1] );  // sets a line's bounds from its two nodes
        } else {
          // setNodes is passed the item's own arrays, so it only recomputes the box and clears the
          // cached Shape.
          setNodes( NodeX, NodeY, NodeCount );
        }
        return;
      }
      // A position out of range marks the item invalid.
      invalidate();
    }
  }

  public void modifyText( String str, int pos, int len )
  {
    TCDebug.printInfo( "  Item.modifyText" );
    if ( ( ValidationState & knownContent ) == 0 ) return;
    if ( ItemType == TextItem ) {
      // Replaces len characters at pos with str. For example "hello" with pos 1, len 3 and "EY"
      // gives "h"+"EY"+"o" = "hEYo". A range running past the end invalidates the item.
      if ( ( pos + len ) > Text.length() ) {
        invalidate();
        return;
      }
      if ( pos == 0 ) {
        if ( len < Text.length() ) {
          Text = str + Text.substring( len );
        } else {
          Text = str;
        }
      } else if ( ( pos + len ) < Text.length() ) {
        Text = Text.substring( 0, pos ) + str + Text.substring( pos + len );
      } else {
        Text = Text.substring( 0, pos ) + str;
      }
      // The width never drops below 1, so an emptied text keeps a hittable box.
      Width = max( 1, TextMetrics.stringWidth( Text ) );
    }
  }

  public void moveBy( int dx, int dy )
  {
    TCDebug.printInfo( "  Item.moveBy" );
    // The box and every node move together; a group moves its members recursively. Text and
    // bitmaps only need the box moved.
    X += dx;
    Y += dy;
    switch ( ItemType ) {
    case LineItem:
      NodeX[0] += dx;
      NodeX[1] += dx;
      NodeY[0] += dy;
      NodeY[1] += dy;
      break;
    case FreeHandItem:
    case PolyLineItem:
    case PolygonItem:
      for ( int i=0; i < NodeCount; i++ ) {
        NodeX[i] += dx;
        NodeY[i] += dy;
      }
      Shape = null;
      break;
    case GroupItem:
      for ( int i = 0; i < ItemCount; i++ ) {
        ItemList[i].moveBy( dx, dy );
      }
      break;
    }
  }

  public void printLandscape( Graphics g )
  {
    TCDebug.printInfo( "  Item.printLandscape" );
  }

  public void printPortrait( Graphics g )
  {
    TCDebug.printInfo( "  Item.printPortrait" );
    // Portrait printing draws the item exactly as on screen.
    draw( g );
  }

  public void processKeyEvent( KeyEvent e )
  {
    // Keys only affect a text item that is in edit mode.
    if ( ( ItemType != TextItem ) || ( Mode != EditMode ) ) return;

    if ( ( ValidationState & knownContent ) == 0 ) return;
    int keycode = e.getKeyCode();
    switch ( keycode ) {
    case KeyEvent.VK_ENTER:
    case KeyEvent.VK_TAB:
      // Enter and Tab leave text editing by switching the view back to pointer mode.
      Core.View.setUserMode( TCItem.PointerMode, 0 );
      break;
    case KeyEvent.VK_END:
      CaretPosition = Text.length();
      calculateCaretX();
      break;
    case KeyEvent.VK_HOME:
      CaretPosition = 0;
      calculateCaretX();
      break;
    case KeyEvent.VK_LEFT:
      if ( CaretPosition > 0 ) {
        CaretPosition--;
        calculateCaretX();
      }
      break;
    case KeyEvent.VK_RIGHT:
      if ( CaretPosition < Text.length() ) {
        CaretPosition++;
        calculateCaretX();
      }
      break;
    case KeyEvent.VK_BACK_SPACE:
      // Deletes the character before the caret and moves the caret back: "abc" with the caret at 2
      // becomes "ac" with the caret at 1.
      if ( CaretPosition > 0 ) {
        if ( CaretPosition > 1 ) {
          if ( CaretPosition < Text.length() ) {
            Text = Text.substring( 0, CaretPosition-1 ) + Text.substring( CaretPosition );
          } else {
            Text = Text.substring( 0, CaretPosition-1 );
          }
        } else {
          if ( CaretPosition < Text.length() ) {
            Text = Text.substring( 1 );
          } else {
            Text = "";
          }
        }
        CaretPosition--;
        calculateCaretX();
      }
      break;
    case KeyEvent.VK_DELETE:
      // Deletes the character at the caret; the caret stays where it is.
      if ( CaretPosition < Text.length() ) {
        if ( CaretPosition > 0 ) {
          if ( CaretPosition < ( Text.length() - 1 ) ) {
            Text = Text.substring( 0, CaretPosition ) + Text.substring( CaretPosition + 1 );
          } else {
            Text = Text.substring( 0, CaretPosition );
          }
        } else {
          if ( CaretPosition < ( Text.length() - 1 ) ) {
            Text = Text.substring( 1 );
          } else {
            Text = "";
          }
        }
      }
      break;
    default:
      char keychar = e.getKeyChar();
      // Keys that produce no character, such as modifiers, are ignored.
      if ( keychar == KeyEvent.CHAR_UNDEFINED ) {
        break;
      }
      // The typed character is inserted at the caret, after which the caret and the box width
      // advance.
      if ( CaretPosition == 0 ) {
        Text = keychar + Text;
      } else if ( CaretPosition < Text.length() ) {
        Text = Text.substring( 0, CaretPosition ) + keychar + Text.substring( CaretPosition );
      } else {
        Text = Text + keychar;
      }
      CaretPosition++;
      calculateCaretX();
      Width = TextMetrics.stringWidth( Text );
      break;
    }
    // Every key that reaches the switch makes the view redraw the item.
    Core.View.updateItem( this );
  }

  public void processMouseEvent( MouseEvent e )
  {
    int x = e.getX();
    int y = e.getY();

    // Outside creation mode, lines, polylines and polygons are in node-edit mode: a press picks
    // the node under the pointer (or HandleNone), and a release sends the movement to Core as one
    // modifyNode. A press at (10,10) and release at (14,7) send a delta of (4,-3).
    if ( ( Mode != CreationMode ) && ( ( ItemType == LineItem ) || ( ItemType == PolyLineItem )
                                       || ( ItemType == PolygonItem ) ) ) {
      if ( e.getID() == MouseEvent.MOUSE_PRESSED ) {   // detail mode: a press on a node takes it
        EditNode = getEditHandleAt( x, y );
        EditX = x;
        EditY = y;
        EditDX = 0;
        EditDY = 0;
      }
      if ( ( e.getID() == MouseEvent.MOUSE_RELEASED ) && ( EditNode >= 0 ) ) {
        if ( ( x != EditX ) || ( y != EditY ) ) {
          try {
            Core.modifyNode( this, EditNode, x - EditX, y - EditY );
          } catch ( TCFailureException fe ) {
            Core.showStatus( fe.getMessage() );
          }
        }
        EditNode = HandleNone;
      }
      return;
    }
    switch ( ItemType ) {
    case FreeHandItem:
      // A freehand stroke ends when the button is released.
      if ( e.getID() == MouseEvent.MOUSE_RELEASED ) {
        Core.View.setUserMode( TCItem.PointerMode, 0 );
        return;
      }
      break;
    case LineItem:
    case RectangleItem:
    case EllipseItem:
      // In creation mode a press adds a point and returns the view to pointer mode. A release away
      // from the item's corner X,Y adds the far corner.
      if ( e.getID() == MouseEvent.MOUSE_PRESSED ) {
        if ( Mode == CreationMode ) {
          try {
            Core.addNode( this, x, y );
          } catch ( TCFailureException fe ) {
            Core.showStatus( fe.getMessage() );
          }
          Core.View.setUserMode( TCItem.PointerMode, 0 );
        }
      }
      if ( e.getID() == MouseEvent.MOUSE_RELEASED && Mode == TCItem.CreationMode ) {
        if ( ( x == X ) && ( y == Y ) ) {
          return;
        }
        try {
          Core.addNode( this, x, y );
        } catch ( TCFailureException fe ) {
          Core.showStatus( fe.getMessage() );
        }
        Core.View.setUserMode( TCItem.PointerMode, 0 );
      }
      return;
    case PolyLineItem:
    case PolygonItem:
      if ( ( e.getID() == MouseEvent.MOUSE_PRESSED ) && ( Mode == TCItem.CreationMode ) ) {
        // Pressing again on the last node ends a polyline or polygon. A press elsewhere adds a
        // node, and a release away from the last node adds another, so dragging also places a
        // point.
        if ( ( x == NodeX[NodeCount-1] ) && ( y == NodeY[NodeCount-1] ) ) {
          Core.View.setUserMode( TCItem.PointerMode, 0 );
        } else {
          try {
            Core.addNode( this, x, y );
          } catch ( TCFailureException fe ) {
            Core.showStatus( fe.getMessage() );
          }
        }
      }
      if ( ( e.getID() == MouseEvent.MOUSE_RELEASED ) && ( Mode == TCItem.CreationMode ) ) {
        if ( ( x != NodeX[NodeCount-1] ) || ( y != NodeY[NodeCount-1] ) ) {
          try {
            Core.addNode( this, x, y );
          } catch ( TCFailureException fe ) {
            Core.showStatus( fe.getMessage() );
          }
        }
      }
      break;
    case TextItem:
      // A press starts editing at the click point, and so does any event while the text is still
      // being created.
      if ( ( e.getID() == MouseEvent.MOUSE_PRESSED ) || ( Mode == CreationMode ) ) {
        startEditing( x, y );
      }
      break;
    case GroupItem:
      for ( int i=0; i< ItemCount; i++ ) {
        // A group passes the event to each text member under the pointer.
        if ( ( ItemList[i].contains( x, y ) ) && ( ItemList[i].ItemType == TextItem ) ) {
          ItemList[i].processMouseEvent( e );
        }
      }
      break;
    }
  }

  public void processMouseMotionEvent( MouseEvent e, boolean drag )
  {
    int x = e.getX();
    int y = e.getY();
    if ( ( e.getID() != MouseEvent.MOUSE_MOVED ) && ( e.getID() != MouseEvent.MOUSE_DRAGGED ) ) {
      return;
    }
    switch ( ItemType ) {
    case FreeHandItem:
      // A freehand stroke adds a node through Core for each drag event in creation mode.
      if ( drag && ( Mode == CreationMode ) ) {
        try {
          Core.addNode( this, x, y );
        } catch ( TCFailureException fe ) {
          Core.showStatus( fe.getMessage() );
        }
      }
      break;
    case LineItem:
    case PolyLineItem:
    case PolygonItem:
      // During a node drag only the offset is recorded; drawDetails draws it, and the release in
      // processMouseEvent commits it.
      if ( drag && ( EditNode >= 0 ) ) {
        EditDX = x - EditX;
        EditDY = y - EditY;
      }
      break;
    }
  }

  public boolean readItemInfo( RTPPacket packet ) throws IOException
  {
    TCDebug.printInfo( "  Item.readItemInfo" );
    try {
      // Sequence numbers travel as 16-bit values, so a local counter of 70000 arrives as 4464. An
      // older info number is ignored, while an equal one is applied again.
      int recInfoTransId  = packet.readUnsignedShort();
      if ( InfoTransId > recInfoTransId ) {
        return false;
      }
      int recItemType     = packet.readUnsignedShort();
      // A changed type first drops the old type's data through convertTo.
      if ( recItemType != ItemType ) {
        convertTo( recItemType );
      }
      int recStateTransId = packet.readUnsignedShort();
      int SSRC = packet.readInt();
      TCUser recOwner  = ( SSRC == 0 ) ? null : Core.Session.getUser( SSRC );
      // A selection change is applied only when its state number is not older than the known one
      // and the owner really differs; SSRC 0 means nobody owns the selection.
      if ( ( recStateTransId >= StateTransId ) && ( Owner != recOwner ) ) {
        if ( recOwner == null ) {
          Page.deselect( Page.Creator, recStateTransId, this );
        } else {
          Page.select( Page.Creator, recStateTransId, this, recOwner );
        }
        StateTransId = recStateTransId;
      }
      X = packet.readShort();
      Y = packet.readShort();
      Width = packet.readShort();
      Height = packet.readShort();
      PenColor = new Color( packet.readInt() );
      int val = packet.readInt();
      if ( val == 0 ) {
        FillColor = null;
      } else {
        FillColor = new Color( val );
      }

      switch( recItemType ) {
      case LineItem:
        int[] nodeX = new int[2];
        int[] nodeY = new int[2];
        nodeX[0] = packet.readShort();
        nodeY[0] = packet.readShort();
        nodeX[1] = packet.readShort();
        nodeY[1] = packet.readShort();
        NodeX = nodeX;
        NodeY = nodeY;
        NodeCount = 2;
        break;
      case FreeHandItem:
      case PolyLineItem:
      case PolygonItem:
        // Node arrays are read into new arrays sized to count, and setNodes then recomputes the
        // box from them.
        int count = packet.readUnsignedShort();
        nodeX = new int[count];
        nodeY = new int[count];
        for ( int i=0; i<count; i++ ) {
          nodeX[i] = packet.readShort();
          nodeY[i] = packet.readShort();
        }
        setNodes( nodeX, nodeY, count );
        break;
      case TextItem:
        val = packet.readInt();
        Text = packet.readUTF();
        // setFont measures the received text with the received font and resets the box's width and
        // height.
        setFont( decodeFont( val ) );
        break;
      case BitmapItem:
        // A bitmap is named by its creator's SSRC and a per-user bitmap id; with SSRC 0 or an
        // unknown user, the item holds no bitmap.
        SSRC = packet.readInt();
        if ( SSRC == 0 ) {
          setBitmap( null );
          break;
        }
        TCUser user = Core.Session.getUser( SSRC );
        if ( user == null ) {
          setBitmap( null );
          break;
        }
        TCBitmap bitmap = user.getBitmap( packet.readUnsignedShort() );
        setBitmap( bitmap );
        break;
      case GroupItem:
        count = packet.readUnsignedShort();
        TCItem[] ilist = new TCItem[count];
        // Members are found by ItemId on the same page. When any member is missing, false is
        // returned before the item is marked valid, although the box and colors read above are
        // kept.
        for ( int i=0; i<count; i++ ) {
          ilist[i] = Page.getItem( packet.readUnsignedShort() );
          if ( ilist[i] == null ) {
            return false;
          }
        }
        groupItems( ilist, count );
        break;
      }
      ValidationState = valid;
      InfoTransId = recInfoTransId;
      if ( Group != null ) Group.groupItems( Group.ItemList, Group.ItemCount ); // a member arrived after its group
      // Only the page currently shown is redrawn.
      if ( Page == Core.Page ) Core.View.updateItem( this );
      return true;
    } catch ( UTFDataFormatException e ) {
      TCDebug.printError( "error reading item info\n"
                          + "(UTFDataFormatException: " + e.getMessage() + ")" );
      throw e;
    } catch ( IOException e ) {
      TCDebug.printError( "error reading item info\n"
                          + "(IOException: " + e.getMessage() + ")" );
      throw e;
    }
  }

  public boolean readItemState( RTPPacket packet ) throws IOException
  {
    TCDebug.printInfo( "  Item.readItemState" );
    try {
      int recStateTransId = packet.readUnsignedShort();
      // Unlike readItemInfo, a state packet must be strictly newer; an equal number is ignored.
      if ( StateTransId >= recStateTransId ) {
        return false;
      }
      int SSRC = packet.readInt();
      TCUser recOwner  = ( SSRC == 0 ) ? null : Core.Session.getUser( SSRC );
      if ( Owner != recOwner ) {
        if ( recOwner == null ) {
          Page.deselect( Page.Creator, recStateTransId, this );
        } else {
          Page.select( Page.Creator, recStateTransId, this, recOwner );
        }
      }
      StateTransId = recStateTransId;
      return true;
    } catch ( IOException e ) {
      TCDebug.printError( "error reading item selection state\n"
                          + "(IOException: " + e.getMessage() + ")" );
      throw e;
    }
  }

  public void reshape( int x, int y, int w, int h )
  {
    TCDebug.printInfo( "  Item.reshape" );
    // Moving first and then resizing from the south-east corner gives the target box for shapes
    // whose size follows the box; text and bitmaps still adjust the size to their font or aspect
    // ratio.
    moveBy( x - X, y - Y );
    sizeBy( HandleSE, w - Width, h - Height );
  }

  public void saveItem( DataOutputStream out, TCItem[] list, int count ) throws IOException
  {
    TCDebug.printInfo( "  Item.saveItem" );
    try {
      // Layout: type byte, box as four shorts, pen RGB, fill RGB (0 for none), then type-specific
      // data. Coordinates outside -32768..32767 wrap when written as shorts.
      out.writeByte( ItemType );
      out.writeShort( X );
      out.writeShort( Y );
      out.writeShort( Width );
      out.writeShort( Height );
      out.writeInt( PenColor.getRGB() );
      if ( FillColor == null ) {
        out.writeInt( 0 );
      } else {
        out.writeInt( FillColor.getRGB() );
      }

      switch( ItemType ) {
      case LineItem:
        out.writeShort( NodeX[0] );
        out.writeShort( NodeY[0] );
        out.writeShort( NodeX[1] );
        out.writeShort( NodeY[1] );
        break;
      case FreeHandItem:
      case PolyLineItem:
      case PolygonItem:
        out.writeShort( NodeCount );
        for ( int i=0; i < NodeCount; i++ ) {
          out.writeShort( NodeX[i] );
          out.writeShort( NodeY[i] );
        }
        break;
      case TextItem:
        // The font is stored as the code from encodeFont; an unlisted font name is saved as the
        // fallback code.
        out.writeInt( encodeFont( TextFont ) );
        out.writeUTF( Text );
        break;
      case BitmapItem:
        if ( Bitmap == null ) {
          out.writeShort( -1 );
        } else {
          // Bitmaps are named by SaveId, which loadItem matches against the drawing's bitmap list.
          out.writeShort( Bitmap.SaveId );
        }
        break;
      case GroupItem: // the members are named by their position among the written items (list)
        out.writeShort( ItemCount );
        for ( int i=0, k; i< ItemCount; i++ ) {
          // Searches the written list backwards for each member, and the loop ends at -1 when the
          // member is not in the list, so -1 is written.
          for ( k = count - 1; ( k >= 0 ) && ( list[k] != ItemList[i] ); k-- );
          out.writeShort( k );
        }
      }
    } catch ( UTFDataFormatException e ) {
      TCDebug.printError( "error saving item to file\n"
                          + "(UTFDataFormatException: " + e.getMessage() + ")" );
      throw e;
    } catch ( IOException e ) {
      TCDebug.printError( "error saving item to file\n"
                          + "(IOException: " + e.getMessage() + ")" );
      throw e;
    }
  }

  public void setBitmap( TCBitmap img )
  {
    TCDebug.printInfo( "  Item.setBitmap" );
    // A non-bitmap item is marked invalid and asks for a refresh instead of taking a bitmap.
    if ( ItemType != BitmapItem ) {
      invalidate();
      return;
    }
    // Leaves the old bitmap's client list before joining the new one.
    if ( ( Bitmap != img ) && ( Bitmap != null ) ) {
      Bitmap.removeClient( this );
    }
    Bitmap = img;
    if ( img != null ) {
      img.addClient( this );
      // An item of unknown size takes the bitmap's size. An item that already has a size asks the
      // toolkit to prepare the image at that size, which reports through imageUpdate.
      if ( ( ValidationState & knownSize ) == 0 ) {
        Width  = img.Width;
        Height = img.Height;
      } else if ( img.Bitmap != null ) {
        Toolkit.getDefaultToolkit().prepareImage( img.Bitmap, Width, Height, this );
      }
      // The item's validation follows the bitmap's, so an item whose image is still loading stays
      // below valid.
      ValidationState = img.ValidationState;
    } else {
      ValidationState = invalid;
    }
  }

  public void setFillColor( Color c )
  {
    TCDebug.printInfo( "  Item.setFillColor" );
    FillColor = c;
  }

  public void setFont( Font font )
  {
    TCDebug.printInfo( "  Item.setFont" );
    if ( ItemType != TextItem ) {
      // The item is invalidated only when the given font differs from the one held.
      if ( font != TextFont ) invalidate(); // a shape has no font: undo gives it back null
      return;
    }
    TextFont = font;
    // Metrics, baseline and height follow the new font, and the width is measured again with a
    // minimum of 1.
    TextMetrics = Toolkit.getDefaultToolkit().getFontMetrics( font );
    TextBase = TextMetrics.getAscent();
    Height = TextMetrics.getAscent() + TextMetrics.getDescent();
    Width = max( 1, TextMetrics.stringWidth( Text ) );
  }

  public void setFontName( String fontName )
  {
    TCDebug.printInfo( "  Item.setFontName" );
    // No change is made when the name is already the same, or for non-text items.
    if ( ( ItemType != TextItem ) || TextFont.getName().equals( fontName ) ) return;
    setFont( new Font( fontName, TextFont.getStyle(), TextFont.getSize() ) );
  }

  public void setFontSize( int fontSize )
  {
    TCDebug.printInfo( "  Item.setFontSize" );
    if ( ( ItemType != TextItem ) || ( TextFont.getSize() == fontSize ) ) return;
    setFont( new Font( TextFont.getName(), TextFont.getStyle(), fontSize ) );
  }

  public void setFontStyle( int fontStyle )
  {
    TCDebug.printInfo( "  Item.setFontStyle" );
    // The style goes straight to the Font constructor, so it takes Font.PLAIN, BOLD and ITALIC
    // values; FontBold and FontItalic equal Font.BOLD and Font.ITALIC.
    if ( ( ItemType != TextItem ) || ( TextFont.getStyle() == fontStyle ) ) return;
    setFont( new Font( TextFont.getName(), fontStyle, TextFont.getSize() ) );
  }

  public void setNodes( int[] x, int[] y, int count )
  {
    int maxx;
    int maxy;

    TCDebug.printInfo( "  Item.setNodes" );
    // Other types are marked invalid locally, without the request that invalidate posts.
    if ( ( ItemType != FreeHandItem ) && ( ItemType != PolyLineItem )
         && ( ItemType != PolygonItem ) ) {
      ValidationState = invalid;
      return;
    }
    // The given arrays themselves become the node arrays. count must be at least 1, because x[0]
    // and y[0] are read. Nodes (3,8) and (9,2) give X=3, Y=2, Width=7, Height=7.
    NodeX = x;
    NodeCount = count;
    NodeY = y;
    X = x[0];
    maxx = X;
    Y = y[0];
    maxy = Y;
    for ( int i=1; i<count; i++ ) {
      X = min( X, x[i] );
      maxx = max( maxx, x[i] );
      Y = min( Y, y[i] );
      maxy = max( maxy, y[i] );
    }
    Width = maxx - X + 1;
    Height = maxy - Y + 1;
    Shape = null;
  }

  public void setPenColor( Color c )
  {
    TCDebug.printInfo( "  Item.setPenColor" );
    PenColor = c;
  }

  public void setSelection( TCUser owner, int state )
  {
    TCDebug.printInfo( "  Item.setSelection" );
    Owner = owner;
    SelectionState = state;
  }

  public void setText( String str )
  {
    TCDebug.printInfo( "  Item.setText" );
    // A non-text item is marked invalid locally, without a refresh request.
    if ( ItemType != TextItem ) {
      ValidationState = invalid;
      return;
    }
    Text = str;
    // The width is re-measured with the current metrics and kept at least 1.
    Width = max( 1, TextMetrics.stringWidth( str ) );
  }

  public void sizeBy( int mouseHandle, int dw, int dh )
  {
    TCDebug.printInfo( "  Item.sizeBy" );
    // Works out the new box for the handle with the same clamping as drawRubberShape, lets text
    // and bitmaps adjust it, and then applies only the difference through the private sizeBy.
    int ox = X, ow = Width, oy = Y, oh = Height;
    switch ( mouseHandle ) {
    case HandleNW:
      dw = min( dw, ow - 1 );
      dh = min( dh, oh - 1 );
      ox += dw;
      ow -= dw;
      oy += dh;
      oh -= dh;
      break;
    case HandleN:
      dh = min( dh, oh - 1 );
      oy += dh;
      oh -= dh;
      break;
    case HandleNE:
      dw = max( dw, 1 - ow );
      dh = min( dh, oh - 1 );
      ow += dw;
      oy += dh;
      oh -= dh;
      break;
    case HandleE:
      dw = max( dw, 1 - ow );
      ow += dw;
      break;
    case HandleSE:
      dw = max( dw, 1 - ow );
      dh = max( dh, 1 - oh );
      ow += dw;
      oh += dh;
      break;
    case HandleS:
      dh = max( dh, 1 - oh );
      oh += dh;
      break;
    case HandleSW:
      dw = min( dw, ow - 1 );
      dh = max( dh, 1 - oh );
      ox += dw;
      ow -= dw;
      oh += dh;
      break;
    case HandleW:
      dw = min( dw, ow - 1 );
      ox += dw;
      ow -= dw;
      break;
    }
    float scale = 1.0f;
    int fontSize;
    switch ( ItemType ) {
    case TextItem:
      // Text is resized by scaling its font, clamped to 5..72 points, and the box becomes the
      // measured size of the new font. An empty text keeps its box.
      if ( Text.length() > 0 ) {
        TextMetrics = Toolkit.getDefaultToolkit().getFontMetrics( TextFont );
        if ( ( mouseHandle == HandleN ) || ( mouseHandle == HandleS ) ) {
          scale = (float)oh / Height;
        } else {
          scale = (float)ow / TextMetrics.stringWidth( Text );
        }
        fontSize = min( 72, max( 5, (int) ( scale * TextFont.getSize() ) ) );
        TextFont = new Font( TextFont.getName(), TextFont.getStyle(), fontSize );
        TextMetrics = Toolkit.getDefaultToolkit().getFontMetrics( TextFont );
        TextBase = TextMetrics.getAscent();
        ow = max( 1, TextMetrics.stringWidth( Text ) );
        oh = TextMetrics.getAscent() + TextMetrics.getDescent();
        if ( mouseHandle == HandleN ) {
          oy = Y + Height - oh;
        }
        if ( mouseHandle == HandleE ) {
          ox = X + Width - ow;
        }
      } else {
        ox = X;
        ow = Width;
        oy = Y;
        oh = Height;
      }
      break;
    case BitmapItem:
      // A bitmap keeps its aspect ratio; with the N or E handle, the opposite bottom or right edge
      // stays fixed.
      scale = (float)Width / Height;
      if ( ( mouseHandle == HandleN ) || ( mouseHandle == HandleS ) ) {
        ow = (int)( oh * scale );
        if ( ow == 0 ) {
          ow = 1;
          oh = (int)( ow / scale );
        }
      } else {
        oh = (int)( ow / scale );
        if ( oh == 0 ) {
          oh = 1;
          ow = (int)( oh * scale );
        }
      }
      if ( mouseHandle == HandleN ) {
        oy = Y + Height - oh;
      }
      if ( mouseHandle == HandleE ) {
        ox = X + Width - ow;
      }
      break;
    }
    // The private sizeBy runs only when something actually changed.
    if ( ( ox != X ) || ( oy != Y ) || ( ow != Width ) || ( oh != Height ) ) {
      sizeBy( ox - X, oy - Y, ow - Width, oh - Height );
    }
  }

  private final void sizeBy( int dx, int dy, int dw, int dh )
  {
    float sx, sy;
    switch ( ItemType ) {
    case LineItem:
      // For a line, the smaller coordinate moves by dx and the larger by dx plus dw, so the line
      // keeps its direction inside the new box.
      if ( NodeX[0] < NodeX[1] ) {
        NodeX[0] += dx;
        NodeX[1] += dx + dw;
      } else {
        NodeX[1] += dx;
        NodeX[0] += dx + dw;
      }
      if ( NodeY[0] < NodeY[1] ) {
        NodeY[0] += dy;
        NodeY[1] += dy + dh;
      } else {
        NodeY[1] += dy;
        NodeY[0] += dy + dh;
      }
      break;
    case FreeHandItem:
    case PolyLineItem:
    case PolygonItem:
      // Nodes are scaled about the old origin and shifted by dx,dy: with Width 10 and dw 10 the
      // scale is 2, so a node at X+4 goes to X+dx+8. The int cast truncates toward zero.
      sx = (float)( Width + dw ) / Width;
      sy = (float)( Height + dh ) / Height;
      for ( int i=0; i<NodeCount; i++ ) {
        NodeX[i] = X + dx + (int) ( (NodeX[i] - X ) * sx );
        NodeY[i] = Y + dy + (int) ( (NodeY[i] - Y ) * sy );
      }
      break;
    case GroupItem:
      // Each member's offset and size are scaled by the group's change, and members are resized
      // from their south-east corner.
      sx = Width;
      sy = Height;
      for ( int i=0; i<ItemCount; i++ ) {
        ItemList[i].moveBy( dx + (int) ( ( ItemList[i].X - X ) / sx * dw ),
                            dy + (int) ( ( ItemList[i].Y - Y ) / sy * dh ) );
        ItemList[i].sizeBy( HandleSE, (int)( ItemList[i].Width / sx * dw ),
                            (int)( ItemList[i].Height / sy * dh ) );
      }
      break;
    case BitmapItem:
      if ( ( Bitmap != null ) && ( Bitmap.Bitmap != null ) ) {
        // The bitmap is prepared at its new size; imageUpdate reports when it is ready.
        Toolkit.getDefaultToolkit().prepareImage( Bitmap.Bitmap, Width + dw, Height + dh, this );
      }
      break;
    }
    // The box is updated last, because the node arithmetic above needs the old X, Y, Width and
    // Height.
    X += dx;
    Width += dw;
    Y += dy;
    Height += dh;
  }

  public void startEditing( int x, int y )
  {
    TCDebug.printInfo( "  Item.startEditing" );
    // A text still being created first leaves creation mode, which also stops any earlier caret.
    if ( Mode == CreationMode ) {
      finishCreation();
    }
    switch ( ItemType ) {
    case NullItem:
    case FreeHandItem:
      Mode = PointerMode;
      break;
    case LineItem:
      Mode = EditMode;
      break;
    case TextItem:
      // OldText is kept only when editing begins, so further clicks in the same edit keep the
      // original text for finishEditing.
      if ( Mode != EditMode ) OldText = Text;
      TCItem.CaretTimer.addListener( this );
      if ( !TCItem.CaretVisible ) {
        TCItem.CaretVisible = true;
        // Starts a 500 ms blink unless the caret is already blinking.
        TCItem.CaretTimer.expireEvery( 500 );
      }
      int w = x - X;
      CaretPosition = 0;
      // Places the caret after each character whose width still leaves x to the right: with widths
      // 6 and 7 and x-X=8, the remainder is 2 after one character and -5 after two, so the caret
      // stops at 2.
      while ( ( CaretPosition < Text.length() ) && ( w > 0 ) ) {
        w = w - TextMetrics.charWidth( Text.charAt( CaretPosition ) );
        CaretPosition++;
      }
      calculateCaretX();
      Mode = EditMode;
      break;
    case PolyLineItem:
    case PolygonItem:
    case RectangleItem:
    case EllipseItem:
    case BitmapItem:
    case GroupItem:
      break;
    }
  }

  public void store()
  {
    TCDebug.printInfo( "  Item.store" );
    // The count of nested stores; unstore never lets it go below zero.
    StorageCount++;
  }

  public void ungroup()
  {
    TCDebug.printInfo( "  Item.ungroup" );
    if ( ItemType != GroupItem ) return;
    // Members lose their back link and the member count drops to 0, while the ItemList array
    // itself is kept.
    for ( int i=0; i<ItemCount; i++ ) {
      ItemList[i].Group = null;
    }
    ItemCount = 0;
  }

  public void unstore()
  {
    TCDebug.printInfo( "  Item.unstore" );
    if ( StorageCount > 0 ) {
      StorageCount--;
    }
  }

  public void updateBitmap()
  {
    TCDebug.printInfo( "  Item.updateBitmap" );
    if ( ( ValidationState & knownSize ) == 0 ) { // the item takes the size of a bitmap that arrives later
      Width  = Bitmap.Width;
      Height = Bitmap.Height;
    }
    // The item's validation follows its bitmap's, and the view redraws it only when it is valid
    // and on the current page.
    ValidationState = Bitmap.ValidationState;
    if ( ( ValidationState == valid ) && ( Page == Core.Page ) ) {
      Core.View.updateItem( this );
    }
  }

  public void writeItemInfo( RTPPacket packet ) throws IOException
  {
    TCDebug.printInfo( "  Item.writeItemInfo" );
    try {
      // The packet layout is the one readItemInfo expects: info number, type and state number as
      // shorts, the owner's SSRC (0 when Idle), the box, the colors, then type-specific data.
      packet.writeShort( InfoTransId );
      packet.writeShort( ItemType );
      packet.writeShort( StateTransId );
      // Any state other than Idle sends the owner's SSRC, so Owner must be set whenever the item
      // is selected.
      if ( SelectionState == TCItem.Idle ) {
        packet.writeInt( 0 );
      } else {
        packet.writeInt( Owner.SSRC );
      }
      packet.writeShort( X );
      packet.writeShort( Y );
      packet.writeShort( Width );
      packet.writeShort( Height );
      packet.writeInt( PenColor.getRGB() );
      if ( FillColor == null ) {
        packet.writeInt( 0 );
      } else {
        packet.writeInt( FillColor.getRGB() );
      }

      switch( ItemType ) {
      case LineItem:
        packet.writeShort( NodeX[0] );
        packet.writeShort( NodeY[0] );
        packet.writeShort( NodeX[1] );
        packet.writeShort( NodeY[1] );
        break;
      case FreeHandItem:
      case PolyLineItem:
      case PolygonItem:
        packet.writeShort( NodeCount );
        for ( int i=0; i < NodeCount; i++ ) {
          packet.writeShort( NodeX[i] );
          packet.writeShort( NodeY[i] );
        }
        break;
      case TextItem:
        packet.writeInt( encodeFont( TextFont ) );
        packet.writeUTF( Text );
        break;
      case BitmapItem:
        // Without a bitmap only the int -1 is sent; otherwise the creator's SSRC and the bitmap id
        // follow, which readItemInfo resolves through the session.
        if ( Bitmap == null ) {
          packet.writeInt( -1 );
        } else {
          packet.writeInt( Bitmap.Creator.SSRC );
          packet.writeShort( Bitmap.BitmapId );
        }
        break;
      case GroupItem:
        packet.writeShort( ItemCount );
        // Members are named by ItemId, which the receiver looks up on its own copy of the page.
        for ( int i=0; i< ItemCount; i++ ) {
          packet.writeShort( ItemList[i].ItemId );
        }
      }
    } catch ( UTFDataFormatException e ) {
      TCDebug.printError( "error writing item info\n"
                          + "(UTFDataFormatException: " + e.getMessage() + ")" );
      throw e;
    } catch ( IOException e ) {
      TCDebug.printError( "error writing item info\n"
                          + "(IOException: " + e.getMessage() + ")" );
      throw e;
    }
  }

  public void writeItemState( RTPPacket packet ) throws IOException
  {
    TCDebug.printInfo( "  Item.writeItemState" );
    try {
      // Writes the same state number and owner SSRC (0 when Idle) that readItemState reads.
      packet.writeShort( StateTransId );
      if ( SelectionState == TCItem.Idle ) {
        packet.writeInt( 0 );
      } else {
        packet.writeInt( Owner.SSRC );
      }
    } catch ( IOException e ) {
      TCDebug.printError( "error writing item selection state\n"
                          + "(IOException: " + e.getMessage() + ")" );
      throw e;
    }
  }

  // ---- Implementation of interface "TimerListener" ----

  public void timerExpired( TimerEvent ev )
  {
    // Every item listening to CaretTimer receives each tick, but only the item the view currently
    // expects toggles the caret and redraws it.
    if ( ( TCItem.CaretVisible ) && ( Core.View.expectedItem == this ) ) {
      TCItem.CaretShowing = ! TCItem.CaretShowing;
      Core.View.drawDetails( 0 );
    }
  }

  public void timerStopped( TimerEvent ev )
  {
  }

  final int max( int a, int b )
  {
    return ( a > b ) ? a : b;
  }

  final int min( int a, int b )
  {
    return ( a < b ) ? a : b;
  }

}
