/**
 * Receives drawing notifications. These IDs equal TCDrawingEvent's and match what getID returns.
 */
public interface TCDrawingListener
{

  static final int DrawingRenamed = 0;
  static final int DrawingChanged = 1;
  static final int PageRearranged = 2;
  static final int PageCreated    = 3; // a new page has been added
  static final int PageDestroyed  = 4; // a page is about to be removed
  static final int BitmapAdded    = 5; // a new bitmap file is used
  static final int BitmapRemoved  = 6; // a bitmap no longer is used

  public void handleDrawingEvent(TCDrawingEvent ev);

} // interface TCDrawingListener
