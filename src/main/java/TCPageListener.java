/**
 * Provides notification methods for all types of page modifications.<br>
 * ------------------------------------------------------------------
 *
 * 2 categories
 * ------------
 * Page level           PageMoved
 *                      PageRenamed
 *                      PageResized
 *                      BackgroundChanged
 *
 * Modification level   PageChanged
 *                      CommandStackChanged
 *                      ItemRearranged
 *                      ItemCreated
 *                      ItemDestroyed
 *                      ItemModified
 */

public interface TCPageListener
{
 // Page level notifications
 public static final int PageMoved         = 0x0;
 /**
  * Listeners compare getID() with these codes, so each value must stay distinct. Page-level codes
  * take 0x0-0x3 and modification codes take 0x4-0x9.
  */
 public static final int PageRenamed       = 0x1;
 public static final int PageResized       = 0x2;
 public static final int BackgroundChanged = 0x3;

 // Modification level notifications
 public static final int PageChanged         = 0x4;
 public static final int CommandStackChanged = 0x5;
 public static final int ItemRearranged      = 0x6;
 public static final int ItemCreated         = 0x7;
 public static final int ItemDestroyed       = 0x8;
 public static final int ItemModified        = 0x9;






 /**
  * Handles a page-based notification; its type is given by
  * <code>getID()</code> of the event.
  */
 public void handlePageEvent(TCPageEvent event);
}
