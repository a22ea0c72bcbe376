/**
 * A mutable drawing event in which each preparedFor overload overwrites all five fields, sets the
 * ones that matter for that kind of change, zeroes the rest and returns this, so a caller can
 * prepare and pass it in one expression. The ID values 0..6 match the constants in
 * TCDrawingListener. When TCDebug.extCmdsWanted is on, each known ID is also logged through
 * printInfo, which additionally needs the info threshold. Unknown IDs are stored without logging.
 */
public class TCDrawingEvent
{

  public static final int DrawingRenamed  = 0;
  public static final int DrawingChanged  = 1;
  public static final int PageRearranged  = 2;
  public static final int PageCreated     = 3; // a new page has been added
  public static final int PageDestroyed   = 4; // a page is about to be removed
  public static final int BitmapAdded      = 5; // a new bitmap file is used
  public static final int BitmapRemoved  = 6; // a bitmap no longer is used

  int     Id;
  TCDrawing Drawing;
  TCPage    Page;
  int     PagePosition;
  int     BitmapPosition;

  /**
   * Id 0 equals DrawingRenamed, so a cleared event reads as that kind rather than as none.
   */
  public void clear()
  {
    Id = 0;
    Drawing = null;
    Page = null;
    PagePosition = 0;
    BitmapPosition = 0;
  }

  public int getBitmapPosition()
  {
    return(BitmapPosition);
  }

  public TCDrawing getDrawing()
  {
    return(Drawing);
  }

  public int getID()
  {
    return(Id);
  }

  public TCPage getPage()
  {
    return(Page);
  }

  public int getPagePosition()
  {
    return(PagePosition);
  }

  public TCDrawingEvent preparedFor(int newId, TCDrawing newDrawing)
  {
    // Logging only happens when both extCmdsWanted and the info threshold allow it; the fields are
    // set either way.
    if(TCDebug.extCmdsWanted)
      switch(newId)
      {
        case DrawingRenamed             : TCDebug.printInfo("  ^DrawingRenamed"   ); break;
        case DrawingChanged             : TCDebug.printInfo("  ^DrawingChanged"   ); break;
        case PageRearranged             : TCDebug.printInfo("  ^PageRearranged"   ); break;
        case PageCreated                : TCDebug.printInfo("  ^PageCreated"      ); break;
        case PageDestroyed              : TCDebug.printInfo("  ^PageDestroyed"    ); break;
        case BitmapAdded                : TCDebug.printInfo("  ^BitmapAdded"      ); break;
        case BitmapRemoved              : TCDebug.printInfo("  ^BitmapRemoved"  ); break;
      }
    Id = newId;
    Drawing = newDrawing;
    Page = null;
    PagePosition = 0;
    BitmapPosition = 0;
    return(this);
  }

  /**
   * The page variant for page-related IDs; it zeroes BitmapPosition so no stale bitmap index
   * survives from an earlier use.
   */
  public TCDrawingEvent preparedFor(int newId, TCDrawing newDrawing, TCPage newPage, int newPagePosition)
  {
    if(TCDebug.extCmdsWanted)
      switch(newId)
      {
        case DrawingRenamed             : TCDebug.printInfo("  ^DrawingRenamed"   ); break;
        case DrawingChanged             : TCDebug.printInfo("  ^DrawingChanged"   ); break;
        case PageRearranged             : TCDebug.printInfo("  ^PageRearranged"   ); break;
        case PageCreated                : TCDebug.printInfo("  ^PageCreated"      ); break;
        case PageDestroyed              : TCDebug.printInfo("  ^PageDestroyed"    ); break;
        case BitmapAdded                : TCDebug.printInfo("  ^BitmapAdded"      ); break;
        case BitmapRemoved              : TCDebug.printInfo("  ^BitmapRemoved"  ); break;
      }
    Id = newId;
    Drawing = newDrawing;
    Page = newPage;
    PagePosition = newPagePosition;
    BitmapPosition = 0;
    return(this);
  }

  /**
   * The bitmap variant clears Page and PagePosition, leaving only the drawing and bitmap index
   * meaningful.
   */
  public TCDrawingEvent preparedFor(int newId, TCDrawing newDrawing, int newBitmapPosition)
  {
    if(TCDebug.extCmdsWanted)
      switch(newId)
      {
        case DrawingRenamed             : TCDebug.printInfo("  ^DrawingRenamed"   ); break;
        case DrawingChanged             : TCDebug.printInfo("  ^DrawingChanged"   ); break;
        case PageRearranged             : TCDebug.printInfo("  ^PageRearranged"   ); break;
        case PageCreated                : TCDebug.printInfo("  ^PageCreated"      ); break;
        case PageDestroyed              : TCDebug.printInfo("  ^PageDestroyed"    ); break;
        case BitmapAdded                : TCDebug.printInfo("  ^BitmapAdded"      ); break;
        case BitmapRemoved              : TCDebug.printInfo("  ^BitmapRemoved"  ); break;
      }
    Id = newId;
    Drawing = newDrawing;
    Page = null;
    PagePosition = 0;
    BitmapPosition = newBitmapPosition;
    return(this);
  }

} // class TCDrawingEvent
