/*
 * Displays one page in an AWT canvas and turns mouse and key input into selecting, moving,
 * resizing, creating and editing its items through Core. paint draws the background, the page's
 * display list, the selection handles and any overlays. While the mouse is in use, the overlays
 * are XOR drawings made through getGraphics, and each one is erased by drawing it again with the
 * same FirstX/FirstY/LastX/LastY, so every update is erase, change coordinates, redraw.
 * getExpectations works out from the pointer position what a press would do, and the event
 * handlers and updateCursor act on that answer. Changed items repaint only a region gathered by
 * prepareRefresh, then refreshItem or refreshSelection, then doRefresh, while include, exclude and
 * setUserMode announce selection and drawing-mode changes through TCCore.notifyObservers.
 */
import java.awt.AWTEvent;
import java.awt.Canvas;
import java.awt.Color;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Toolkit;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;

public class TCView extends Canvas
{
  // CoreEvent types
  public static final int ClipboardChanged = 0;
  public static final int SelectionChanged = 1;
  public static final int DrawingModeChanged = 2;
  public static final int FillColorChanged = 3;
  public static final int FontNameChanged = 4;
  public static final int FontSizeChanged = 5;
  public static final int FontStyleChanged = 6;
  public static final int PenColorChanged = 7;

  // Background modes
  public static final int ColorMode = 0;
  public static final int PatternMode = 1;
  public static final int ImageMode = 2;

  // User modes
  public static final int PointerMode = 1;
  public static final int CreationMode = 2;
  public static final int EditMode = 3;
  public static final int MarkerMode = 4;

  // Mouse modes
  public static final int Idle = 0;
  public static final int Pointing = 1;
  public static final int Creating = 2;
  public static final int Moving = 3;
  public static final int Sizing = 4;
  public static final int Rotating = 5;
  public static final int Distorting = 6;
  public static final int Editing = 7;

  // Handles
  public static final int HandleNone = -1;
  public static final int HandleNW = 0;
  public static final int HandleN = 1;
  public static final int HandleNE = 2;
  public static final int HandleE = 3;
  public static final int HandleSE = 4;
  public static final int HandleS = 5;
  public static final int HandleSW = 6;
  public static final int HandleW = 7;
  public static final int HandleFrame = 8;

  // PendingOperations
  public static final int None = 0;
  public static final int SelectionPending = 1;
  public static final int DeselectionPending = 2;

  // ItemTypes
  public static final int FreeHandItem = 1;
  public static final int LineItem = 2;
  public static final int PolyLineItem = 3;
  public static final int RectangleItem = 4;
  public static final int PolygonItem = 5;
  public static final int EllipseItem = 6;
  public static final int TextItem = 7;
  public static final int BitmapItem = 8;

  // Shape drawing modes
  public static final int ModeNewShape = 0;
  public static final int ModeDrawShape = 1;
  public static final int ModeClearShape = 2;

  // Validation states
  public static final int invalid = 0;
  public static final int knownSize = 1;
  public static final int knownContent = 2;
  public static final int valid = 3;

  // fields
  int MinWidth;
  int MinHeight;
  TCCore Core;
  /**
   * Page shown, or null; the three event handlers and paint do nothing while it is null.
   */
  TCPage Page;
  int UserMode;
  /**
   * Item type passed to Core.createItem when a press with a creation tool starts a new item.
   */
  int UserType;
  /**
   * True from an accepted press until its release; a second press in between is ignored.
   */
  boolean MousePressed;
  /**
   * Current gesture: PointerMode when idle or waiting for a drag, CreationMode while creating,
   * EditMode while moving the selection, MarkerMode while resizing it by a handle, and Editing
   * while an item's edit handles take the mouse.
   */
  int MouseMode;
  /**
   * Handle grabbed by the press that started a resize; passed to drawRubberShape and
   * Core.shapeItems.
   */
  int HandleId;
  /**
   * Anchor of the current gesture. Its difference from LastX/LastY is the move or resize offset,
   * and the two points are the rubberband's corners; all four are -1 before any mouse input.
   */
  int FirstX;
  int FirstY;
  int LastX;
  int LastY;
  /**
   * Answer of getExpectations for the pointer's last position: the gesture a press would start,
   * the handle under the pointer and the item concerned.
   */
  int expectedMouseMode;
  int expectedHandleId;
  TCItem expectedItem;
  /**
   * Selection change deferred to the release and applied to PendingItem; DeselectionPending with a
   * null PendingItem means deselect all.
   */
  int PendingOperation;
  TCItem PendingItem;
  /**
   * Selected items in the first SelectionCount slots, with no duplicates; include enlarges the
   * array as needed.
   */
  TCItem[] SelectionList;
  int SelectionCount;
  /**
   * Bounds of the area to repaint, gathered between prepareRefresh and doRefresh.
   */
  int RefreshL;
  int RefreshR;
  int RefreshT;
  int RefreshB;
  Font MarkerFont;
  FontMetrics MarkerMetrics;

  //-----------------------------------------

  public TCView (int minW, int minH, TCCore core)
  {
    MinWidth = minW;
    MinHeight = minH;
    Core = core;
    Page = null;
    // Motion events are switched on only while the pointer is over the view or a drag is under
    // way; see MOUSE_ENTERED and the end of the release handling.
    enableEvents(AWTEvent.MOUSE_EVENT_MASK | AWTEvent.KEY_EVENT_MASK);
    // Tab reaches the item being typed into, which ends its text as Enter does, instead of moving
    // the focus.
    setFocusTraversalKeysEnabled(false);
    UserMode = PointerMode;
    MousePressed = false;
    MouseMode = PointerMode;
    FirstY = -1;
    FirstX = -1;
    LastY = -1;
    LastX = -1;
    PendingOperation = None;
    // Starts with room for 32 selected items; include enlarges it.
    SelectionList = new TCItem[32];
    SelectionCount = 0;
    MarkerFont = new Font("Helvetica", Font.BOLD, 12);
    MarkerMetrics = Toolkit.getDefaultToolkit().getFontMetrics(MarkerFont);
  }

  //-----------------------------------------

  public void doRefresh ()
  {
    TCDebug.printInfo("  View.doRefresh");
    // After a prepareRefresh with no refreshItem, RefreshL is Integer.MAX_VALUE and RefreshR is
    // Integer.MIN_VALUE, so nothing is repainted. With L 3, R 19, T 5 and B 30, the repainted area
    // is 16 by 25 at (3, 5).
    if ((RefreshL < RefreshR) && (RefreshT < RefreshB))
    {
      repaint(RefreshL,  // x
          RefreshT,  // y
          RefreshR - RefreshL,  // width
          RefreshB - RefreshT);  // height
    }
  }

  //-----------------------------------------

  public void drawDetails (int mode)
  {
    TCDebug.printInfo("  View.drawDetails");
    // Drawn in XOR against white, so two identical calls leave the screen as it was; the clip
    // keeps a one-pixel border of the view untouched. Unlike the other overlays, it does not
    // depend on FirstX or LastX.
    if (expectedItem != null)
    {
      Graphics g = getGraphics();
      g.clipRect(1,  // x
          1,  // y
          getSize().width - 2,  // width
          getSize().height - 2);  // height
      g.setColor(Color.black);
      g.setXORMode(Color.white);
      expectedItem.drawDetails(g,  // g
          mode);  // mode
      g.dispose();
    }
  }

  //-----------------------------------------

  public void drawMarker (int index)
  {
    TCDebug.printInfo("  View.drawMarker");
    Graphics g = getGraphics();
    g.clipRect(1,  // x
        1,  // y
        getSize().width - 2,  // width
        getSize().height - 2);  // height
    g.setColor(Color.black);
    g.setXORMode(Color.white);
    // index must be below Page.MarkerCount. A second call while MarkerX and MarkerY are unchanged
    // erases the marker again.
    TCUser u = Page.MarkerList[index];
    drawMarker(g,  // g
        u.Name,  // name
        u.MarkerX,  // x
        u.MarkerY);  // y
    g.dispose();
  }

  //-----------------------------------------

  public void drawMarker (Graphics g, String name, int x, int y)
  {
    // Draws a small arrow whose tip is at (x, y): a short vertical stroke, a diagonal up to the
    // right and a short horizontal stroke, with the name written above and to the right. The
    // colour and drawing mode come from g.
    g.drawLine(x, y - 3, x, y);
    g.drawLine(x, y, x + 5, y - 5);
    g.drawLine(x, y, x + 3, y);
    g.drawString(name, x + 6, y - 6);
  }

  //-----------------------------------------

  public void drawMarkers ()
  {
    TCDebug.printInfo("  View.drawMarkers");
    Graphics g = getGraphics();
    g.clipRect(1,  // x
        1,  // y
        getSize().width - 2,  // width
        getSize().height - 2);  // height
    g.setColor(Color.black);
    g.setXORMode(Color.white);
    // Toggles every marker of the page; paint calls it last, so the markers lie above the items
    // and overlays.
    for (int i = 0; i < Page.MarkerCount; i++)
    {
      TCUser u = Page.MarkerList[i];
      drawMarker(g,  // g
          u.Name,  // name
          u.MarkerX,  // x
          u.MarkerY);  // y
    }
    g.dispose();
  }

  //-----------------------------------------

  public void drawOutline (TCItem item)
  {
    TCDebug.printInfo("  View.drawOutline");
    // Nothing is drawn at zero offset. drawOutlines skips the same case, so erase and redraw calls
    // stay paired. For example, a press at (40, 50) with the pointer at (55, 45) gives dx 15 and
    // dy -5.
    if ((FirstX == LastX) && (FirstY == LastY)) return;
    int dx = LastX - FirstX;
    int dy = LastY - FirstY;
    Graphics g = getGraphics();
    g.clipRect(1,  // x
        1,  // y
        getSize().width - 2,  // width
        getSize().height - 2);  // height
    g.setColor(Color.black);
    g.setXORMode(Color.white);
    item.drawOutline(g,  // g
        dx,  // dx
        dy);  // dy
    g.dispose();
  }

  //-----------------------------------------

  public void drawOutlines ()
  {
    TCDebug.printInfo("  View.drawOutlines");
    if ((FirstX == LastX) && (FirstY == LastY)) return;
    int dx = LastX - FirstX;
    int dy = LastY - FirstY;
    Graphics g = getGraphics();
    g.clipRect(1,  // x
        1,  // y
        getSize().width - 2,  // width
        getSize().height - 2);  // height
    g.setColor(Color.black);
    g.setXORMode(Color.white);
    // Outlines of every selected item at the same offset; called once to erase and once to redraw
    // around each change of LastX/LastY.
    for (int i = 0; i < SelectionCount; i++)
      SelectionList[i].drawOutline(g,  // g
          dx,  // dx
          dy);  // dy
    g.dispose();
  }

  //-----------------------------------------

  public void drawRubberband ()
  {
    TCDebug.printInfo("  View.drawRubberband");
    if ((FirstX == LastX) && (FirstY == LastY)) return;
    Graphics g = getGraphics();
    g.clipRect(1,  // x
        1,  // y
        getSize().width - 2,  // width
        getSize().height - 2);  // height
    g.setColor(Color.black);
    g.setXORMode(Color.white);
    // A box with zero width or height is drawn as a line. Otherwise the corners are sorted, so
    // First (10, 20) and Last (5, 30) give drawRect(5, 20, 4, 9).
    if ((FirstX == LastX) || (FirstY == LastY)) g.drawLine(FirstX, FirstY, LastX, LastY);
    else
      g.drawRect(FirstX < LastX ? FirstX : LastX,  // x
          FirstY < LastY ? FirstY : LastY,  // y
          FirstX < LastX ? LastX - FirstX - 1 : FirstX - LastX - 1,  // width
          FirstY < LastY ? LastY - FirstY - 1 : FirstY - LastY - 1);  // height
    g.dispose();
  }

  //-----------------------------------------

  public void drawRubberShape (TCItem item)
  {
    TCDebug.printInfo("  View.drawRubberShape");
    if ((FirstX == LastX) && (FirstY == LastY)) return;
    Graphics g = getGraphics();
    g.clipRect(1,  // x
        1,  // y
        getSize().width - 2,  // width
        getSize().height - 2);  // height
    g.setColor(Color.black);
    g.setXORMode(Color.white);
    // The item draws itself as if handle HandleId were dragged by the pointer's offset from the
    // press.
    item.drawRubberShape(g,  // g
        HandleId,  // movedHandleId
        LastX - FirstX,  // dx
        LastY - FirstY);  // dy
    g.dispose();
  }

  //-----------------------------------------

  public void drawRubberShapes ()
  {
    TCDebug.printInfo("  View.drawRubberShapes");
    if ((FirstX == LastX) && (FirstY == LastY)) return;
    Graphics g = getGraphics();
    g.clipRect(1,  // x
        1,  // y
        getSize().width - 2,  // width
        getSize().height - 2);  // height
    g.setColor(Color.black);
    g.setXORMode(Color.white);
    for (int i = 0; i < SelectionCount; i++)
      SelectionList[i].drawRubberShape(g,  // g
          HandleId,  // movedHandleId
          LastX - FirstX,  // dx
          LastY - FirstY);  // dy
    g.dispose();
  }

  //-----------------------------------------

  public void drawSelection (TCItem item)
  {
    TCDebug.printInfo("  View.drawSelection");
    Graphics g = getGraphics();
    g.clipRect(1,  // x
        1,  // y
        getSize().width - 2,  // width
        getSize().height - 2);  // height
    g.setColor(Color.black);
    g.setXORMode(Color.white);
    // Toggles the item's selection marks: include draws them, and exclude draws them again, which
    // erases them.
    item.drawSelection(g);
    g.dispose();
  }

  //-----------------------------------------

  public void drawSelections ()
  {
    TCDebug.printInfo("  View.drawSelections");
    Graphics g = getGraphics();
    g.clipRect(1,  // x
        1,  // y
        getSize().width - 2,  // width
        getSize().height - 2);  // height
    g.setColor(Color.black);
    g.setXORMode(Color.white);
    // paint draws these only in PointerMode. Starting a move or a resize toggles them off before
    // the outlines or rubber shapes appear.
    for (int i = 0; i < SelectionCount; i++)
      SelectionList[i].drawSelection(g);
    g.dispose();
  }

  //-----------------------------------------

  public void drawShape (int mode)
  {
    TCDebug.printInfo("  View.drawShape");
    // Draws the item being created between the press point and the pointer. Erasing before and
    // redrawing after each change of LastX/LastY keeps exactly one copy on screen.
    if ((FirstX == LastX) && (FirstY == LastY)) return;
    if (expectedItem != null)
    {
      Graphics g = getGraphics();
      g.clipRect(1,  // x
          1,  // y
          getSize().width - 2,  // width
          getSize().height - 2);  // height
      g.setColor(Color.black);
      g.setXORMode(Color.white);
      expectedItem.drawShape(g,  // g
          mode,  // mode
          FirstX,  // x1
          FirstY,  // y1
          LastX,  // x2
          LastY);  // y2
      g.dispose();
    }
  }

  //-----------------------------------------

  public void drawVisuals (int mode)
  {
    TCDebug.printInfo("  View.drawVisuals");
    // Chooses the overlay by MouseMode. paint calls this with ModeDrawShape to restore the overlay
    // after repainting under it, and setUserMode calls it with ModeClearShape to remove it. The
    // drag overlays exist only while the button is down, hence the MousePressed checks.
    switch (MouseMode)
    {
    case CreationMode:
      drawShape(mode);
      break;
    case EditMode:
      if (MousePressed) drawOutlines();
      break;
    case MarkerMode:
      if (MousePressed) drawRubberShapes();
      break;
    case PointerMode:
      if (MousePressed) drawRubberband();
      break;
    case Editing:
      drawDetails(mode);
    }
  }

  //-----------------------------------------

  public void exclude (TCItem item)
  {
    TCDebug.printInfo("  View.exclude");
    // include never stores an item twice, so at most one entry matches. Removal shifts later
    // entries down one slot and clears the freed slot: removing index 1 of [a, b, c] copies c into
    // slot 1 and nulls slot 2.
    for (int i = 0; i < SelectionCount; i++)
    {
      if (SelectionList[i] == item)
      {
        SelectionCount--;
        if (i < SelectionCount) System.arraycopy(SelectionList,  // src
            i + 1,  // srcIdx
            SelectionList,  // dest
            i,  // destIdx
            SelectionCount - i);  // length
        SelectionList[SelectionCount] = null;
        // The removed item's overlay is toggled off to match how it is shown now: handles when
        // idle, or its outline or rubber shape during a drag. Losing a selected item while
        // creating or editing returns to the pointer tool.
        switch (MouseMode)
        {
        case CreationMode:
          setUserMode(PointerMode, 0);
          break;
        case EditMode:
          if (MousePressed) drawOutline(item);
          break;
        case MarkerMode:
          if (MousePressed) drawRubberShape(item);
          break;
        case PointerMode:
          drawSelection(item);
          break;
        case Editing:
          setUserMode(PointerMode, 0);
          break;
        }
      }
    }
    TCDebug.printInfo("  now " + SelectionCount + " selected item(s)");
    // Observers are notified even when the item was not selected.
    TCCore.notifyObservers(TCCore.newCoreEvent().preparedFor(SelectionChanged, Core));
  }

  //-----------------------------------------

  public void exclude (TCItem[] items, int nItems)
  {
    TCDebug.printInfo("  View.exclude");
    // Each listed item is looked up in the current list and removed in the same way. Unselected
    // items are skipped, and only one notice is sent, at the end.
    for (int i = 0; i < nItems; i++)
      for (int j = 0; j < SelectionCount; j++)
      {
        if (SelectionList[j] == items[i])
        {
          SelectionCount--;
          if (j < SelectionCount) System.arraycopy(SelectionList,  // src
              j + 1,  // srcIdx
              SelectionList,  // dest
              j,  // destIdx
              SelectionCount - j);  // length
          SelectionList[SelectionCount] = null;
          switch (MouseMode)
          {
          case CreationMode:
            setUserMode(PointerMode, 0);
            break;
          case EditMode:
            if (MousePressed) drawOutline(items[i]);
            break;
          case MarkerMode:
            if (MousePressed) drawRubberShape(items[i]);
            break;
          case PointerMode:
            drawSelection(items[i]);
            break;
          case Editing:
            setUserMode(PointerMode, 0);
            break;
          }
        }
      }
    TCDebug.printInfo("  now " + SelectionCount + " selected item(s)");
    TCCore.notifyObservers(TCCore.newCoreEvent().preparedFor(SelectionChanged, Core));
  }

  //-----------------------------------------

  public void getExpectations (int x, int y)
  {
    // With a creation tool, every press creates, whatever lies under the pointer.
    if (UserMode == CreationMode)
    {
      expectedMouseMode = CreationMode;
      expectedHandleId = HandleNone;
      expectedItem = null;
      return;
    }
    // Handles of selected items are tested first, from the last selected back, so they win over
    // items beneath them; HandleFrame means move, and any other handle means resize. A point on a
    // selected item's HandleSE gives MarkerMode with expectedHandleId HandleSE.
    if (MouseMode == PointerMode)
    {
      for (int i = SelectionCount - 1; i >= 0; i--)
      {
        expectedHandleId = SelectionList[i].getFrameHandleAt(x, y);
        if (expectedHandleId != HandleNone)
        {
          if (expectedHandleId == HandleFrame) expectedMouseMode = EditMode;
          else
            expectedMouseMode = MarkerMode;
          expectedItem = SelectionList[i];
          return;
        }
      }
    }
    // While editing, expectedItem is the edited item and is kept: an edit handle keeps Editing, a
    // point inside the item starts a move, and any other point falls back to the pointer.
    if (MouseMode == Editing)
    {
      expectedHandleId = expectedItem.getEditHandleAt(x, y);
      if (expectedHandleId == HandleNone)
      {
        if (expectedItem.contains(x, y)) expectedMouseMode = EditMode;
        else
          expectedMouseMode = PointerMode;
        return;
      }
      expectedMouseMode = Editing;
      return;
    }
    TCUser myself = Core.getMyself();
    // Otherwise the display list is searched from the top item down. An item this user already
    // owns is moved; other items answer through getExpectationFor with the current UserMode.
    for (int i = Page.DisplayCount - 1; i >= 0; i--)
    {
      if (Page.DisplayList[i].contains(x, y))
      {
        if (Page.DisplayList[i].Owner == myself)
        {
          expectedMouseMode = EditMode;
          expectedHandleId = HandleNone;
          expectedItem = Page.DisplayList[i];
          return;
        }
        expectedMouseMode = Page.DisplayList[i].getExpectationFor(x, y, UserMode);
        if (expectedMouseMode == -1) continue; // a grouped shape: its group answers for it
        if (expectedMouseMode == Idle) expectedMouseMode = PointerMode;
        expectedHandleId = HandleNone;
        expectedItem = Page.DisplayList[i];
        return;
      }
    }
    // Nothing under the pointer, so a press drags a rubberband.
    expectedMouseMode = PointerMode;
    expectedHandleId = HandleNone;
    expectedItem = null;
  }

  //-----------------------------------------

  public Dimension getMinimumSize ()
  {
    return (new Dimension(MinWidth, MinHeight));
  }

  //-----------------------------------------

  public Dimension getPreferredSize ()
  {
    // With a page shown, the preferred size is the page size through getSize, so an enclosing
    // scroll pane lays the view out at that size.
    if (Page != null) return getSize();
    return (new Dimension(MinWidth, MinHeight));
  }

  //-----------------------------------------

  public Dimension getSize ()
  {
    // Reports the page size rather than the component's own bounds, so clipping, paint and the
    // release's bounds test all use page dimensions.
    if (Page == null) return super.getSize();
    return (new Dimension(Page.Width, Page.Height));
  }

  //-----------------------------------------

  public int getUserMode ()
  {
    return (UserMode);
  }

  //-----------------------------------------

  public int getUserType ()
  {
    return (UserType);
  }

  //-----------------------------------------

  public void include (TCItem item)
  {
    TCDebug.printInfo("  View.include");
    // Adding an item that is already selected does nothing, and sends no notice.
    for (int i = 0; i < SelectionCount; i++)
      if (SelectionList[i] == item) return;
    // A full array grows by 32 slots, for example from 32 to 64 when the 33rd item arrives.
    if (SelectionCount == SelectionList.length)
    {
      TCItem[] tmp = new TCItem[SelectionList.length + 32];
      System.arraycopy(SelectionList,  // src
          0,  // srcIdx
          tmp,  // dest
          0,  // destIdx
          SelectionCount);  // length
      SelectionList = tmp;
    }
    SelectionList[SelectionCount] = item;
    SelectionCount++;
    // The new item's overlay is toggled on so a later erase stays balanced: handles when idle, or
    // an outline or rubber shape during a drag. Creating and editing end when the selection
    // changes.
    switch (MouseMode)
    {
    case CreationMode:
      setUserMode(PointerMode, 0);
      break;
    case EditMode:
      if (MousePressed) drawOutline(item);
      break;
    case MarkerMode:
      if (MousePressed) drawRubberShape(item);
      break;
    case PointerMode:
      drawSelection(item);
      break;
    case Editing:
      setUserMode(PointerMode, 0);
    }
    TCDebug.printInfo("  now " + SelectionCount + " selected item(s)");
    TCCore.notifyObservers(TCCore.newCoreEvent().preparedFor(SelectionChanged, Core));
  }

  //-----------------------------------------

  public void include (TCItem[] items, int nItems)
  {
    TCDebug.printInfo("  View.include");
    int l = SelectionCount;
    // Growing by nItems leaves room for the case where every listed item is new.
    if (SelectionCount + nItems > SelectionList.length)
    {
      TCItem[] tmp = new TCItem[SelectionList.length + nItems];
      System.arraycopy(SelectionList,  // src
          0,  // srcIdx
          tmp,  // dest
          0,  // destIdx
          SelectionCount);  // length
      SelectionList = tmp;
    }
    // Each listed item is checked against the list, including entries just appended, so duplicates
    // within items are added once. Only the new entries, from index l on, are drawn below.
    for (int i = 0; i < nItems; i++)
    {
      int j = 0;
      for (; j < SelectionCount; j++)
      {
        if (items[i] == SelectionList[j]) break;
      }
      if (j == SelectionCount)
      {
        SelectionList[SelectionCount] = items[i];
        SelectionCount++;
      }
    }
    switch (MouseMode)
    {
    case CreationMode:
      setUserMode(PointerMode, 0);
      break;
    case EditMode:
      if (MousePressed) for (int i = l; i < SelectionCount; i++)
        drawOutline(SelectionList[i]);
      break;
    case MarkerMode:
      if (MousePressed) for (int i = l; i < SelectionCount; i++)
        drawRubberShape(SelectionList[i]);
      break;
    case PointerMode:
      for (int i = l; i < SelectionCount; i++)
        drawSelection(SelectionList[i]);
      break;
    case Editing:
      setUserMode(PointerMode, 0);
    }
    TCDebug.printInfo("  now " + SelectionCount + " selected item(s)");
    TCCore.notifyObservers(TCCore.newCoreEvent().preparedFor(SelectionChanged, Core));
  }

  //-----------------------------------------

  public void paint (Graphics g)
  {
    if (Page == null) return;
    TCDebug.printInfo("  View.repaint (BackgroundMode = " + Page.BackgroundMode + ")");
    int width = getSize().width;
    int height = getSize().height;
    // The whole page is painted even for a partial repaint: the XOR overlays below are drawn on
    // the whole view, so the opaque part under them must be whole too.
    g.setClip(0, 0, width, height);
    // Modes 0, 1 and 2 are ColorMode, PatternMode and ImageMode. A pattern or image that is not
    // yet valid, or has no bitmap, is replaced by the plain background colour.
    switch (Page.BackgroundMode)
    {
    case 0:  // plain
      g.setColor(Page.BackgroundColor);
      g.fillRect(0,  // x
          0,  // y
          width,  // width
          height);  // height
      break;
    case 1:  // pattern
      if ((Page.BackgroundPattern.ValidationState != valid)
          || (Page.BackgroundPattern.Bitmap == null))
      {
        g.setColor(Page.BackgroundColor);
        g.fillRect(0,  // x
            0,  // y
            width,  // width
            height);  // height
      }
      else
      {
        int w = Page.BackgroundPattern.Width;
        int h = Page.BackgroundPattern.Height;
        // Tiles the pattern from the origin up to one tile past the far edges. With a view 100
        // wide and tiles 30 wide, tiles start at x = 0, 30, 60, 90 and 120.
        for (int y = 0; y < height + h; y += h)
        {
          for (int x = 0; x < width + w; x += w)
          {
            g.drawImage(Page.BackgroundPattern.Bitmap,  // img
                x,  // x
                y,  // y
                this);  // observer
          }
        }
      }
      break;
    case 2:  // image
      // The image is scaled to the page's Width and Height.
      if ((Page.BackgroundPattern.ValidationState != valid)
          || (Page.BackgroundPattern.Bitmap == null))
      {
        g.setColor(Page.BackgroundColor);
        g.fillRect(0,  // x
            0,  // y
            width,  // width
            height);  // height
      }
      else
        g.drawImage(Page.BackgroundPattern.Bitmap,  // img
            0,  // x
            0,  // y
            Page.Width,  // width
            Page.Height,  // height
            this);  // observer
      break;
    default:
      TCDebug.printError("illegal BackgroundMode " + Page.BackgroundMode);
    }
    // Items are drawn in display-list order, so later items cover earlier ones, and
    // getExpectations searches in reverse to hit the topmost first.
    for (int i = 0; i < Page.DisplayCount; i++)
      Page.DisplayList[i].draw(g);
    if (MouseMode == PointerMode) drawSelections();
    drawVisuals(ModeDrawShape);
    if (Page.MarkerCount > 0) drawMarkers();
  }

  //-----------------------------------------

  public void prepareRefresh ()
  {
    TCDebug.printInfo("  View.prepareRefresh");
    // Empty bounds: the first refreshItem replaces all four, since any coordinate is below
    // MAX_VALUE and above MIN_VALUE.
    RefreshL = Integer.MAX_VALUE;
    RefreshR = Integer.MIN_VALUE;
    RefreshT = Integer.MAX_VALUE;
    RefreshB = Integer.MIN_VALUE;
  }

  //-----------------------------------------

  protected void processKeyEvent (KeyEvent e)
  {
    if (Page == null) return;
    // In marker mode, keys are dropped before super.processKeyEvent, so key listeners on the view
    // do not see them either.
    if (UserMode == MarkerMode) return;
    int keyCode = e.getKeyCode();
    if (e.getID() == KeyEvent.KEY_PRESSED)
    {
      // Escape always ends the current tool and gesture first.
      if (keyCode == KeyEvent.VK_ESCAPE)
      {
        setUserMode(PointerMode, 0);
        return;
      }
      // While creating or editing, key presses go to the item; its details are erased before and
      // redrawn after, so the XOR overlay matches its new state.
      if (MouseMode == CreationMode || MouseMode == Editing)
      {
        if (expectedItem != null)
        {
          drawDetails(ModeClearShape);
          expectedItem.processKeyEvent(e);
          drawDetails(ModeDrawShape);
        }
        return;
      }
      if (keyCode == KeyEvent.VK_DELETE || keyCode == KeyEvent.VK_BACK_SPACE
          || keyCode == KeyEvent.VK_ESCAPE)
      {
        // The selection's bounds are gathered before deleteItems, while the items still have their
        // positions. Delete with nothing selected only resets the tool.
        if (SelectionCount > 0)
        {
          prepareRefresh();
          refreshSelection();
          try
          {
            Core.deleteItems();
          }
          catch (TCFailureException tcfe)
          {
            Core.showStatus(tcfe.getMessage());
          }
          doRefresh();
        }
        setUserMode(PointerMode, 0);
        return;
      }
    }
    super.processKeyEvent(e);
  }

  //-----------------------------------------

  protected void processMouseEvent (MouseEvent e)
  {
    if (Page == null) return;
    switch (e.getID())
    {
    case MouseEvent.MOUSE_ENTERED:
      // Motion events are enabled when the pointer enters. They are switched off when it leaves
      // while idle, or, after a drag, by a release outside the page.
      enableEvents(AWTEvent.MOUSE_MOTION_EVENT_MASK);
      // Hovering updates the expectation and cursor at once, before any motion event arrives.
      if ((MouseMode == PointerMode) && (!MousePressed))
      {
        FirstX = e.getX();
        FirstY = e.getY();
        getExpectations(FirstX, FirstY);
        updateCursor();
      }
      break;
    case MouseEvent.MOUSE_PRESSED:
      // A press while another button is already down is ignored.
      if (MousePressed) return;
      // The view takes the focus so later key presses reach processKeyEvent.
      requestFocus();
      int x = e.getX();
      int y = e.getY();
      // With the marker tool, the press places this user's marker on this page; motion while
      // pressed moves it, and the release clears it.
      if (UserMode == MarkerMode)
      {
        Core.setMarker(Page, x, y);
        MousePressed = true;
        return;
      }
      switch (MouseMode)
      {
      // An idle press acts on what getExpectations reports for this exact point.
      case PointerMode:
        getExpectations(x, y);
        updateCursor();
        switch (expectedMouseMode)
        {
        case CreationMode:
          try
          {
            Core.createItem(UserType, x, y);
          }
          catch (TCFailureException tcfe)
          {
            Core.showStatus(tcfe.getMessage());
          }
          break;
        // Pressing a selected or owned item only records a change for the release. A click without
        // a drag then narrows the selection to that item, or with Shift or Ctrl removes it; a drag
        // past the dead zone moves instead and cancels the change.
        case EditMode:
          if ((e.isShiftDown()) || (e.isControlDown()))
          {
            PendingOperation = DeselectionPending;
            PendingItem = expectedItem;
          }
          else
          {
            PendingOperation = SelectionPending;
            PendingItem = expectedItem;
          }
          break;
        case Editing:
          if (expectedItem != null)
          {
            // The selection narrows to the edited item (exclude erases the handles), then that
            // item's edit details are drawn.
            try
            {
              Core.deselectAllBut(expectedItem);
            }
            catch (TCFailureException tcfe)
            {
              Core.showStatus(tcfe.getMessage());
            }
            drawDetails(ModeDrawShape);
            expectedItem.startEditing(x, y);
            expectedItem.processMouseEvent(e);
          }
          break;
        // Before resizing, the handles are toggled off so only the rubber shapes show.
        case MarkerMode:
          drawSelections();
          break;
        // An empty spot with a selection defers deselecting all to the release, which a rubberband
        // drag cancels. Pressing an unselected item selects it at once, dropping the others unless
        // Shift or Ctrl is held, and expectedMouseMode becomes EditMode so a drag moves it.
        case PointerMode:
          if (expectedItem == null)
          {
            if (SelectionCount > 0)
            {
              PendingOperation = DeselectionPending;
              PendingItem = null;
            }
          }
          else
          {
            try
            {
              if ((!e.isShiftDown()) && (!e.isControlDown()))
                Core.deselectAllBut(expectedItem);
              Core.select(expectedItem);
            }
            catch (TCFailureException tcfe)
            {
              Core.showStatus(tcfe.getMessage());
            }
            expectedMouseMode = EditMode;
            PendingOperation = None;
          }
          break;
        }
        // For EditMode, MouseMode stays PointerMode until the pointer leaves the dead zone, so a
        // plain click never moves anything.
        if (expectedMouseMode != EditMode)
        {
          MouseMode = expectedMouseMode;
          HandleId = expectedHandleId;
        }
        break;
      // During creation or editing, presses go to the item, between erasing and redrawing its
      // overlay.
      case CreationMode:
        if (expectedItem != null)
        {
          drawShape(ModeClearShape);
          expectedItem.processMouseEvent(e);
          drawShape(ModeDrawShape);
        }
        break;
      case Editing:
        if (expectedItem != null)
        {
          drawDetails(ModeClearShape);
          expectedItem.processMouseEvent(e);
          drawDetails(ModeDrawShape);
        }
        break;
      }
      // Every accepted press becomes the anchor of the new gesture.
      LastX = x;
      FirstX = x;
      LastY = y;
      FirstY = y;
      MousePressed = true;
      break;
    case MouseEvent.MOUSE_RELEASED:
      if (!MousePressed) return;
      // The release point becomes LastX/LastY before the mode is handled.
      LastX = e.getX();
      LastY = e.getY();
      if (UserMode == MarkerMode)
      {
        Core.setMarker(null, 0, 0);
        MousePressed = false;
        return;
      }
      switch (MouseMode)
      {
      case CreationMode:
        if (expectedItem != null)
        {
          drawShape(ModeClearShape);
          expectedItem.processMouseEvent(e);
          drawShape(ModeDrawShape);
        }
        break;
      case Editing:
        if (expectedItem != null)
        {
          drawDetails(ModeClearShape);
          expectedItem.processMouseEvent(e);
          drawDetails(ModeDrawShape);
        }
        break;
      // For a move, a release at the press point only repaints the selection. Otherwise the old
      // area is gathered, the items are moved by the offset, and the new area is added, so one
      // repaint covers both; a drag from (40, 50) to (55, 45) moves by 15, -5.
      case EditMode:
        switch (PendingOperation)
        {
        case None:
          int dx = LastX - FirstX;
          int dy = LastY - FirstY;
          if ((dx == 0) && (dy == 0))
          {
            prepareRefresh();
            refreshSelection();
            doRefresh();
          }
          else
          {
            prepareRefresh();
            refreshSelection();
            try
            {
              Core.moveItems(dx, dy);
            }
            catch (TCFailureException tcfe)
            {
              Core.showStatus(tcfe.getMessage());
            }
            refreshSelection();
            doRefresh();
          }
          break;
        case SelectionPending:
          try
          {
            Core.deselectAllBut(PendingItem);
          }
          catch (TCFailureException tcfe)
          {
            Core.showStatus(tcfe.getMessage());
          }
          break;
        case DeselectionPending:
          if (PendingItem != null) try
          {
            Core.deselect(PendingItem);
          }
          catch (TCFailureException tcfe)
          {
            Core.showStatus(tcfe.getMessage());
          }
        }
        break;
      // For an idle pointer, a change pending from the press is carried out now; with none
      // pending, any rubberband box is erased and used to select.
      case PointerMode:
        switch (PendingOperation)
        {
        case SelectionPending:
          try
          {
            Core.deselectAllBut(PendingItem);
          }
          catch (TCFailureException tcfe)
          {
            Core.showStatus(tcfe.getMessage());
          }
          break;
        case DeselectionPending:
          try
          {
            if (PendingItem == null) Core.deselectAll();
            else
              Core.deselect(PendingItem);
          }
          catch (TCFailureException tcfe)
          {
            Core.showStatus(tcfe.getMessage());
          }
          break;
        default:
          {
            // The last rubberband is erased first. A box with both width and height is then
            // normalised so that FirstX, FirstY is its top left corner.
            drawRubberband();
            if ((FirstX != LastX) && (FirstY != LastY))
            {
              if (FirstX > LastX)
              {
                int tmp = FirstX;
                FirstX = LastX;
                LastX = tmp;
              }
              if (FirstY > LastY)
              {
                int tmp = FirstY;
                FirstY = LastY;
                LastY = tmp;
              }
              TCUser myself = Core.getMyself();
              // Only items not already owned by this user are selected, and only those for which
              // inside reports true against the normalized box and in no group (it goes with its group).
              for (int i = 0; i < Page.DisplayCount; i++)
                if (Page.DisplayList[i].inside(FirstX, FirstY, LastX, LastY) && (Page.DisplayList[i].Group == null))
                  if (Page.DisplayList[i].Owner != myself) try
                  {
                    Core.select(Page.DisplayList[i]);
                  }
                  catch (TCFailureException tcfe)
                  {
                    Core.showStatus(tcfe.getMessage());
                  }
              // The raw release point is restored after the swap, because it becomes the anchor
              // and the position given to getExpectations below.
              LastX = e.getX();
              LastY = e.getY();
            }
            break;
          }
        }
        break;
      case MarkerMode:
        // For a resize by HandleId, the areas both before and after shapeItems are repainted.
        if (SelectionCount > 0)
        {
          int dx = LastX - FirstX;
          int dy = LastY - FirstY;
          prepareRefresh();
          refreshSelection();
          try
          {
            Core.shapeItems(HandleId, dx, dy);
          }
          catch (TCFailureException tcfe)
          {
            Core.showStatus(tcfe.getMessage());
          }
          refreshSelection();
          doRefresh();
        }
      }
      // Unless an item is being created or edited, the gesture ends here. The tool returns to
      // PointerMode with the default cursor until the next motion updates it, and motion events
      // stop when the release is outside the page.
      FirstX = LastX;
      FirstY = LastY;
      if ((MouseMode != CreationMode) && (MouseMode != Editing))
      {
        getExpectations(FirstX, FirstY);
        updateCursor();
        MouseMode = PointerMode;
        setCursor(Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));
        if ((FirstX < 0) || (FirstX >= getSize().width) || (FirstY < 0)
            || (FirstY >= getSize().height)) disableEvents(AWTEvent.MOUSE_MOTION_EVENT_MASK);
      }
      // Creation and editing keep their MouseMode across releases; only the pressed flag and the
      // pending change are reset.
      PendingOperation = None;
      MousePressed = false;
      break;
    case MouseEvent.MOUSE_EXITED:
      if ((MouseMode == PointerMode) && (!MousePressed))
        disableEvents(AWTEvent.MOUSE_MOTION_EVENT_MASK);
    }
    super.processMouseEvent(e);
  }

  //-----------------------------------------

  protected void processMouseMotionEvent (MouseEvent e)
  {
    if (Page == null) return;
    if ((e.getID() == MouseEvent.MOUSE_MOVED) || (e.getID() == MouseEvent.MOUSE_DRAGGED))
    {
      // While pressed, each overlay is drawn once at the old LastX/LastY to erase it, then once at
      // the new position.
      if (MousePressed)
      {
        // The marker follows the pointer while the button is down.
        if (UserMode == MarkerMode)
        {
          Core.setMarker(Page, e.getX(), e.getY());
          return;
        }
        switch (MouseMode)
        {
        case CreationMode:
          drawShape(ModeClearShape);
          if (expectedItem != null)
            expectedItem.processMouseMotionEvent(e, MousePressed);
          LastX = e.getX();
          LastY = e.getY();
          drawShape(ModeDrawShape);
          break;
        case EditMode:
          drawOutlines();
          LastX = e.getX();
          LastY = e.getY();
          drawOutlines();
          break;
        // For editing, LastX/LastY are updated after the redraw, since drawDetails does not use
        // them.
        case Editing:
          drawDetails(ModeClearShape);
          if (expectedItem != null)
            expectedItem.processMouseMotionEvent(e, MousePressed);
          drawDetails(ModeDrawShape);
          LastX = e.getX();
          LastY = e.getY();
          break;
        case MarkerMode:
          drawRubberShapes();
          LastX = e.getX();
          LastY = e.getY();
          drawRubberShapes();
          break;
        case PointerMode:
          if (expectedMouseMode == EditMode)
          {
            LastX = e.getX();
            int dx = LastX - FirstX;
            LastY = e.getY();
            int dy = LastY - FirstY;
            // start moving only once the pointer left a small dead zone
            if ((dx < -2) || (dx > 2) || (dy < -2) || (dy > 2))
            {
              // After a press at (100, 100), moving to (102, 98) stays in the dead zone, while
              // (103, 100) starts the move: the handles are toggled off and the first outlines are
              // drawn at the current offset.
              MouseMode = EditMode;
              setCursor(Cursor.getPredefinedCursor(Cursor.MOVE_CURSOR));
              drawSelections();
              drawOutlines();
              PendingOperation = None;
            }
            // This break leaves only the inner switch; PendingOperation below is kept while the
            // pointer stays inside the dead zone.
            break;
          }
          else
          {
            // Rubberband from the press point to the pointer.
            drawRubberband();
            LastX = e.getX();
            LastY = e.getY();
            drawRubberband();
          }
        }
        // Motion while pressed, outside the dead zone, cancels a deferred select or deselect.
        if ((MouseMode != PointerMode) || (expectedMouseMode != EditMode))
          PendingOperation = None;
      }
      else if (UserMode == MarkerMode)
      {
        return;
      }
      else
        switch (MouseMode)
        {
        // Without a press, hovering keeps the expectation and cursor current, and during creation
        // or editing the motion goes to the item.
        case PointerMode:
          FirstX = e.getX();
          FirstY = e.getY();
          getExpectations(FirstX, FirstY);
          updateCursor();
          break;
        case CreationMode:
          drawShape(ModeClearShape);
          if (expectedItem != null)
            expectedItem.processMouseMotionEvent(e, MousePressed);
          LastX = e.getX();
          LastY = e.getY();
          drawShape(ModeDrawShape);
          break;
        case Editing:
          drawDetails(ModeClearShape);
          if (expectedItem != null)
            expectedItem.processMouseMotionEvent(e, MousePressed);
          drawDetails(ModeDrawShape);
          LastX = e.getX();
          LastY = e.getY();
        }
    }
    super.processMouseMotionEvent(e);
  }

  //-----------------------------------------

  public void refreshItem (TCItem item)
  {
    TCDebug.printInfo("  View.refreshItem");
    int x = item.X;
    int w = item.Width;
    int y = item.Y;
    int h = item.Height;
    // Items this user owns get a larger area: one pixel more on each side, at least 8 by 8, then 4
    // more on each side. For example, X 10 and Width 2 become x 9, w 4, then x 7, w 8, so RefreshL
    // is 3 and RefreshR is 19.
    if (item.Owner == Core.myself)
    {
      x--;
      w += 2;
      y--;
      h += 2;
      if (w < 8)
      {
        int tmp = ((8 - w) + 1) / 2;
        x -= tmp;
        w += 2 * tmp;
      }
      if (h < 8)
      {
        int tmp = ((8 - h) + 1) / 2;
        y -= tmp;
        h += 2 * tmp;
      }
      if (x - 4 < RefreshL) RefreshL = x - 4;
      if (x + w + 4 > RefreshR) RefreshR = x + w + 4;
      if (y - 4 < RefreshT) RefreshT = y - 4;
      if (y + h + 4 > RefreshB) RefreshB = y + h + 4;
    }
    else
    {
      // Other items add exactly their own bounds.
      if (x < RefreshL) RefreshL = x;
      if (x + w > RefreshR) RefreshR = x + w;
      if (y < RefreshT) RefreshT = y;
      if (y + h > RefreshB) RefreshB = y + h;
    }
  }

  //-----------------------------------------

  public void refreshSelection ()
  {
    TCDebug.printInfo("  View.refreshSelection");
    // Callers run this both before and after changing the selected items, so their old and new
    // places are repainted.
    for (int i = 0; i < SelectionCount; i++)
      refreshItem(SelectionList[i]);
  }

  //-----------------------------------------

  public void setExpectedItem (TCItem item)
  {
    // Stores the item that drawShape, drawDetails and the forwarded events use, then clears the
    // selection; a failure is reported through Core.showStatus.
    TCDebug.printInfo("  View.setExpectedItem");
    expectedItem = item;
    try
    {
      Core.deselectAll();
    }
    catch (TCFailureException tcfe)
    {
      Core.showStatus(tcfe.getMessage());
    }
  }

  //-----------------------------------------

  public void setUserMode (int mode, int type)
  {
    TCDebug.printInfo("  View.setUserMode");
    // The current overlay is erased before the selection and mode change, since afterwards
    // drawVisuals would pick another overlay or none.
    drawVisuals(ModeClearShape);
    if (SelectionCount > 0)
    {
      // In pointer mode exclude erases each entry's handles as deselectAll removes it.
      if (MouseMode == Editing) drawDetails(ModeClearShape);
      try
      {
        Core.deselectAll();
      }
      catch (TCFailureException tcfe)
      {
        Core.showStatus(tcfe.getMessage());
      }
    }
    // The item being created or edited is told to finish before the mode is reset.
    switch (MouseMode)
    {
    case CreationMode:
      if (expectedItem != null) expectedItem.finishCreation();
      break;
    case Editing:
      if (expectedItem != null) expectedItem.finishEditing();
    }
    UserMode = mode;
    UserType = type;
    MousePressed = false;
    MouseMode = PointerMode;
    HandleId = HandleNone;
    PendingOperation = None;
    // The expectation and cursor are recomputed at the last pointer position under the new tool.
    getExpectations(LastX, LastY);
    updateCursor();
    TCCore.notifyObservers(TCCore.newCoreEvent().preparedFor(DrawingModeChanged, Core));
  }

  //-----------------------------------------

  public void finishTyping ()
  {
    // A text still being typed is ended as Enter ends it, so its typing becomes a command before
    // Undo, Redo or a question about unsaved changes.
    if (((MouseMode == CreationMode) || (MouseMode == Editing)) && (expectedItem != null)
        && (expectedItem.ItemType == TCItem.TextItem) && (expectedItem.Mode == TCItem.EditMode))
      setUserMode(PointerMode, 0);
  }

  //-----------------------------------------

  public void showPage (TCPage page)
  {
    TCDebug.printInfo("  View.showPage");
    // Showing the same page again does nothing. A new page starts with an empty selection, and
    // every item this user owns is then selected through include.
    if (Page == page) return;
    Page = page;
    SelectionCount = 0;
    if (page != null)
    {
      setSize(page.Width, page.Height);
      // The scroll pane takes the new size (getPreferredSize) only when laid out again.
      getParent().validate();
      TCUser myself = Core.myself;
      TCItem[] list = page.DisplayList;
      int count = page.DisplayCount;
      for (int i = 0; i < count; i++)
        if ((list[i] != null) && (list[i].Owner == myself)) include(list[i]);
    }
    // Observers hear of the selection change even when page is null.
    TCCore.notifyObservers(TCCore.newCoreEvent().preparedFor(SelectionChanged, Core));
    repaint();
  }

  //-----------------------------------------

  public void update (Graphics g)
  {
    // Replaces the default clear before paint: with a page, paint covers the whole view itself,
    // and without one only the background colour is filled.
    if (Page == null)
    {
      Dimension sz = getSize();
      g.setColor(getBackground());
      g.fillRect(0, 0, sz.width, sz.height);
    }
    else
      paint(g);
  }

  //-----------------------------------------

  public void updateCursor ()
  {
    // In PointerMode, the cursor is a crosshair while dragging a rubberband over empty space, a
    // hand over an item, and the default otherwise. HandleFrame never reaches the MarkerMode case,
    // since getExpectations maps it to EditMode.
    switch (expectedMouseMode)
    {
    case PointerMode:
      if (expectedItem == null)
        if (MousePressed) setCursor(Cursor.getPredefinedCursor(Cursor.CROSSHAIR_CURSOR));
        else
          setCursor(Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));
      else
        setCursor(Cursor.getPredefinedCursor(Cursor.HAND_CURSOR));
      break;
    case CreationMode:
      if (UserType == TextItem) setCursor(Cursor.getPredefinedCursor(Cursor.TEXT_CURSOR));
      else
        setCursor(Cursor.getPredefinedCursor(Cursor.CROSSHAIR_CURSOR));
      break;
    case EditMode:
      setCursor(Cursor.getPredefinedCursor(Cursor.MOVE_CURSOR));
      break;
    case MarkerMode:
      switch (expectedHandleId)
      {
      case HandleNW:
        setCursor(Cursor.getPredefinedCursor(Cursor.NW_RESIZE_CURSOR));
        break;
      case HandleN:
        setCursor(Cursor.getPredefinedCursor(Cursor.N_RESIZE_CURSOR));
        break;
      case HandleNE:
        setCursor(Cursor.getPredefinedCursor(Cursor.NE_RESIZE_CURSOR));
        break;
      case HandleE:
        setCursor(Cursor.getPredefinedCursor(Cursor.E_RESIZE_CURSOR));
        break;
      case HandleSE:
        setCursor(Cursor.getPredefinedCursor(Cursor.SE_RESIZE_CURSOR));
        break;
      case HandleS:
        setCursor(Cursor.getPredefinedCursor(Cursor.S_RESIZE_CURSOR));
        break;
      case HandleSW:
        setCursor(Cursor.getPredefinedCursor(Cursor.SW_RESIZE_CURSOR));
        break;
      case HandleW:
        setCursor(Cursor.getPredefinedCursor(Cursor.W_RESIZE_CURSOR));
      }
      break;
    case Editing:
      if (expectedItem != null)
        if (expectedItem.ItemType == TextItem)
          setCursor(Cursor.getPredefinedCursor(Cursor.TEXT_CURSOR));
        else
          setCursor(Cursor.getPredefinedCursor(Cursor.CROSSHAIR_CURSOR));
      else
        setCursor(Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));
      break;
    }
  }

  //-----------------------------------------

  public void updateItem (TCItem item)
  {
    // Repaints just this item's area, widened as refreshItem does for this user's items.
    TCDebug.printInfo("  View.updateItem");
    prepareRefresh();
    refreshItem(item);
    doRefresh();
  }

  //-----------------------------------------
}
