/*
 * Holds one page of a shared drawing: its title, size, background, the items drawn on it, the
 * users' markers, and per-page transaction counters that keep page state in step across session
 * members. Local edits and edits decoded from RTPPacket messages reach the same editing methods.
 * Most of those methods check page protection and item ownership, change the items, record the
 * transaction id in ItemTransId, InfoTransId or SelectionTransId, and repaint through Core.View
 * only when this page is Core.Page. ItemList indexes items by id, while DisplayList holds the
 * shown items in painting order and is what gets painted, printed, saved and synced. The static
 * Core must be set before any page is constructed, and the static observer and event arrays are
 * shared by all pages.
 */
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.PrintJob;
import java.awt.Toolkit;
import java.awt.image.ImageObserver;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.UTFDataFormatException;
import java.text.SimpleDateFormat;
import java.util.Date;

import rus.net.InetAddress;
import rus.net.RTPPacket;

public class TCPage
    implements ImageObserver, TCBitmapClient, TCDefinitions, TCOperation
{

/**
 * Kinds of change a TCPageEvent reports to page listeners; within this class only PageRenamed,
 * PageResized and PageChanged are raised.
 */
public static final int PageMoved = 0;

public static final int PageRenamed = 1;

public static final int PageResized = 2;

public static final int BackgroundChanged = 3;

public static final int PageChanged = 4;

public static final int ItemRearranged = 5;

public static final int ItemCreated = 6;

public static final int ItemDestroyed = 7;

public static final int ItemModified = 8;

/**
 * Item type codes passed to createItem and compared with TCItem.ItemType; getItem makes NullItem
 * placeholders for ids it has not seen yet.
 */
public static final int NullItem = 0;

public static final int FreeHandItem = 1;

public static final int LineItem = 2;

public static final int PolyLineItem = 3;

public static final int RectangleItem = 4;

public static final int PolygonItem = 5;

public static final int EllipseItem = 6;

public static final int TextItem = 7;

public static final int BitmapItem = 8;

public static final int GroupItem = 9;

/**
 * Background modes: ColorMode fills with BackgroundColor, PatternMode tiles the bitmap and
 * ImageMode stretches it to the page; a mode above 2 read from a packet is refused.
 */
public static final int ColorMode = 0;

public static final int PatternMode = 1;

public static final int ImageMode = 2;

/**
 * Alignment codes for alignItems; the N value of each group has no case in its switch, so that
 * axis is left alone.
 */
public static final int HAlignN = 0;

public static final int HAlignL = 1;

public static final int HAlignC = 2;

public static final int HAlignR = 3;

public static final int VAlignN = 0;

public static final int VAlignT = 1;

public static final int VAlignC = 2;

public static final int VAlignB = 3;

/**
 * Distribution codes for distributeItems: C spaces item centers evenly, E spaces the gaps between
 * item edges evenly, and N leaves the axis alone.
 */
public static final int HDistributeN = 0;

public static final int HDistributeC = 1;

public static final int HDistributeE = 2;

public static final int VDistributeN = 0;

public static final int VDistributeC = 1;

public static final int VDistributeE = 2;

/**
 * Values kept in TCItem.SelectionState: select stores Qualified when someone other than the page
 * creator makes the call and Selected when the creator does, and deselect stores Idle.
 */
public static final int Idle = 0;

public static final int Qualified = 1;

public static final int Selected = 2;

public static final int Locked = 3;

/**
 * Bitmap validation levels; only valid lets printPortrait draw a background bitmap or lets
 * updateBitmap repaint.
 */
public static final int invalid = 0;

public static final int knownSize = 1;

public static final int knownContent = 2;

public static final int valid = 3;

/**
 * Shared application core giving access to the session, the current page, the view and the
 * drawing; the constructor reads Core.Session and Core.myself, so it must be set first.
 */
static TCCore Core;

/**
 * Registered page listeners; the first ObserverCount entries are live and the array grows by four
 * when full.
 */
static TCPageListener ObserverList[] = new TCPageListener[8];

static int ObserverCount = 0;

/**
 * Pool of cleared events reused by newPageEvent, so a notification does not allocate each time;
 * the first EventCount entries are free for reuse.
 */
static TCPageEvent EventList[] = new TCPageEvent[16];

static int EventCount = 0;

/**
 * User who made the page; this user's edits pass the protection and ownership checks, and only
 * this user's incoming transaction ids are kept.
 */
TCUser Creator;

int PageId;

/**
 * Received in readPageInfo and sent back in writePageInfo; nothing else in this class changes it.
 */
int TimeStamp;

/**
 * True when the page creator is the session creator, until a received page description sets it.
 */
boolean isAccepted;

String Title;

int Width;

int Height;

int BackgroundMode;

Color BackgroundColor;

TCBitmap BackgroundPattern;

boolean isEditable;

boolean isDirty;

/**
 * Items indexed by item id, the number packets carry; slots can be null and ItemCount counts the
 * non-null ones.
 */
TCItem ItemList[];

int ItemCount;

/**
 * Shown items in painting order: index 0 is painted first and so lies at the bottom. The first
 * DisplayCount entries are live.
 */
TCItem DisplayList[];

int DisplayCount;

TCCommandStack CommandStack;

/**
 * Users whose markers are on this page; a marker id is the index in this array, and removeMarker
 * keeps the ids in line when it shifts entries.
 */
TCUser MarkerList[];

int MarkerCount;

/**
 * Values for the _incrementTransId flag of the packet writers.
 */
public static final boolean keepTransId = false;

public static final boolean incrementTransId = true;

/**
 * Last transaction ids for page info, item data, selections and the command history. Readers drop
 * any incoming id that is not greater than the stored one, so a writer called with
 * _incrementTransId true bumps its counter first to make the new state win.
 */
int InfoTransId;

int ItemTransId;

int SelectionTransId;

int CommandTransId;

/**
 * Builds a blank, editable 640x480 white page with empty lists. All four transaction ids start at
 * 1 when the local user made the page and at 0 otherwise, so a page made elsewhere takes the first
 * incoming state with an id of 1 or more.
 */
public TCPage(TCUser creator, int pageId)
{
    Creator = creator;
    PageId = pageId;
    TimeStamp = 0;
    isAccepted = creator == Core.Session.Creator;
    Title = "(unknown)";
    Width = 640;
    Height = 480;
    BackgroundMode = ColorMode;
    BackgroundColor = Color.white;
    BackgroundPattern = null;
    isEditable = true;
    isDirty = false;
    ItemList = new TCItem[32];
    ItemCount = 0;
    DisplayList = new TCItem[32];
    DisplayCount = 0;
    CommandStack = new TCCommandStack(this, Core);
    MarkerList = new TCUser[8];
    MarkerCount = 0;
    int transId = creator != Core.myself ? 0 : 1;
    CommandTransId = transId;
    SelectionTransId = transId;
    ItemTransId = transId;
    InfoTransId = transId;
}

/**
 * Runs the two-argument constructor, then applies the given title, size, protection and
 * background, registering this page as a client of the bitmap when there is one.
 */
public TCPage(TCUser creator, int pageId, String title, int width, int height, boolean editable, int mode, Color color, TCBitmap bitmap)
{
    this(creator, pageId);
    Title = title;
    Width = width;
    Height = height;
    isEditable = editable;
    BackgroundMode = mode;
    BackgroundColor = color;
    BackgroundPattern = bitmap;
    if(bitmap != null)
        bitmap.addClient(this);
}

/**
 * Ignores null and listeners already registered by reference, so adding a listener twice still
 * gets it one call per event.
 */
public static void addObserver(TCPageListener listener)
{
    if(listener == null)
        return;
    for(int i = 0; i < ObserverCount; i++)
        if(ObserverList[i] == listener)
            return;

    if(ObserverCount == ObserverList.length)
    {
        TCPageListener listeners[] = new TCPageListener[ObserverCount + 4];
        System.arraycopy(ObserverList, 0, listeners, 0, ObserverCount);
        ObserverList = listeners;
    }
    ObserverList[ObserverCount] = listener;
    ObserverCount++;
}

/**
 * Hands out a pooled event if one is free, else a new one; the caller fills it with preparedFor
 * and passes it to notifyObservers, which clears it and returns it to the pool.
 */
public static TCPageEvent newPageEvent()
{
    if(EventCount == 0)
        return new TCPageEvent();
    EventCount--;
    return EventList[EventCount];
}

/**
 * Calls every listener in registration order, then clears the event and puts it back into the
 * pool; the caller must not keep or reuse the event after this call.
 */
public static void notifyObservers(TCPageEvent event)
{
    for(int i = 0; i < ObserverCount; i++)
        ObserverList[i].handlePageEvent(event);

    event.clear();
    // The pool grows by sixteen slots when full.
    if(EventCount == EventList.length)
    {
        TCPageEvent events[] = new TCPageEvent[EventCount + 16];
        System.arraycopy(EventList, 0, events, 0, EventCount);
        EventList = events;
    }
    EventList[EventCount] = event;
    EventCount++;
}

/**
 * Removes the first match by reference and shifts later listeners down one slot so their order is
 * kept, then nulls the freed last slot.
 */
public static void removeObserver(TCPageListener listener)
{
    if(listener == null)
        return;
    for(int i = 0; i < ObserverCount; i++)
    {
        if(ObserverList[i] != listener)
            continue;
        ObserverCount--;
        if(i < ObserverCount)
            System.arraycopy(ObserverList, i + 1, ObserverList, i, ObserverCount - i);
        ObserverList[ObserverCount] = null;
        return;
    }

}

/**
 * Inserts existing items into the display order at index without touching ItemList. Returns 3 when
 * someone other than the creator edits a protected page, else 0. A transId of 0 leaves ItemTransId
 * as it is, the rule every editing method here follows.
 */
public int addItems(TCUser creator, int transId, TCItem list[], int count, int index)
{
    TCDebug.printInfo("  Page.addItems");
    if(creator != Creator && !isEditable)
        return 3;
    showItems(list, count, index);
    if(transId != 0)
        ItemTransId = transId;
    return 0;
}

/**
 * Appends the user as a marker at (x, y), growing the array by eight when full, and returns the
 * new index. It sets the user's MarkerPage and coordinates but not MarkerId; the returned index is
 * the id removeMarker and updateMarker take.
 */
public int addMarker(TCUser user, int x, int y)
{
    TCDebug.printInfo("  Page.addMarker");
    if(MarkerCount == MarkerList.length)
    {
        TCUser users[] = new TCUser[MarkerCount + 8];
        System.arraycopy(MarkerList, 0, users, 0, MarkerCount);
        MarkerList = users;
    }
    MarkerList[MarkerCount] = user;
    user.MarkerPage = this;
    user.MarkerX = x;
    user.MarkerY = y;
    MarkerCount++;
    if(Core.Page == this)
        Core.View.drawMarker(MarkerCount - 1);
    return MarkerCount - 1;
}

/**
 * Appends a node at (x, y) to the item. Returns 3 for an edit by a non-creator on a protected page
 * and 4 when another user holds the item and the editor is not the creator. On the shown page the
 * item is refreshed before and after the change, so both its old and its new area are repainted.
 */
public int addNode(TCUser creator, int transId, TCItem item, int x, int y)
{
    TCDebug.printInfo("  Page.addNode");
    if(creator != Creator && !isEditable)
        return 3;
    if(item.Owner != null && item.Owner != creator && creator != Creator)
        return 4;
    if(Core.Page == this)
    {
        Core.View.prepareRefresh();
        Core.View.refreshItem(item);
    }
    item.addNode(x, y);
    if(transId != 0)
        ItemTransId = transId;
    if(Core.Page == this)
    {
        Core.View.refreshItem(item);
        Core.View.doRefresh();
    }
    return 0;
}

/**
 * Same checks and refresh as the other addNode, but inserts the node at the given position in the
 * item's node list.
 */
public int addNode(TCUser creator, int transId, TCItem item, int index, int x, int y)
{
    TCDebug.printInfo("  Page.addNode");
    if(creator != Creator && !isEditable)
        return 3;
    if(item.Owner != null && item.Owner != creator && creator != Creator)
        return 4;
    if(Core.Page == this)
    {
        Core.View.prepareRefresh();
        Core.View.refreshItem(item);
    }
    item.insertNode(index, x, y);
    if(transId != 0)
        ItemTransId = transId;
    if(Core.Page == this)
    {
        Core.View.refreshItem(item);
        Core.View.doRefresh();
    }
    return 0;
}

/**
 * Lines up every item but the last against the last one, per axis. Example with HAlignC: a last
 * item at X 100 with Width 40 has center 120, so an item at X 10 with Width 20 (center 20) moves
 * by 100 to X 110. Widths are halved with integer division, so odd widths can land one pixel off.
 * When any axis is aligned, count must be at least 1, since list[count - 1] is read.
 */
public int alignItems(TCUser creator, int transId, TCItem list[], int count, int hAlign, int vAlign)
{
    TCDebug.printInfo("  Page.alignItems");
    if(creator != Creator && !isEditable)
        return 3;
    // Ownership of every item is checked before anything moves, so a refused request changes
    // nothing.
    if(creator != Creator)
    {
        for(int i = 0; i < count; i++)
            if(list[i].Owner != null && list[i].Owner != creator)
                return 4;

    }
    // Old areas are marked before the move so the vacated spots get repainted.
    if(Core.Page == this)
    {
        Core.View.prepareRefresh();
        for(int i = 0; i < count; i++)
            Core.View.refreshItem(list[i]);

    }
    // the last item is the reference the others are aligned to
    switch(hAlign)
    {
    case HAlignL:
        int left = list[count - 1].X;
        for(int i = 0; i < count - 1; i++)
            list[i].moveBy(left - list[i].X, 0);

        break;

    case HAlignC:
        int center = list[count - 1].X + list[count - 1].Width / 2;
        for(int i = 0; i < count - 1; i++)
            list[i].moveBy(center - (list[i].X + list[i].Width / 2), 0);

        break;

    case HAlignR:
        int right = list[count - 1].X + list[count - 1].Width;
        for(int i = 0; i < count - 1; i++)
            list[i].moveBy(right - (list[i].X + list[i].Width), 0);

        break;
    }
    switch(vAlign)
    {
    case VAlignT:
        int top = list[count - 1].Y;
        for(int i = 0; i < count - 1; i++)
            list[i].moveBy(0, top - list[i].Y);

        break;

    case VAlignC:
        int center = list[count - 1].Y + list[count - 1].Height / 2;
        for(int i = 0; i < count - 1; i++)
            list[i].moveBy(0, center - (list[i].Y + list[i].Height / 2));

        break;

    case VAlignB:
        int bottom = list[count - 1].Y + list[count - 1].Height;
        for(int i = 0; i < count - 1; i++)
            list[i].moveBy(0, bottom - (list[i].Y + list[i].Height));

        break;
    }
    if(transId != 0)
        ItemTransId = transId;
    if(Core.Page == this)
    {
        for(int i = 0; i < count; i++)
            Core.View.refreshItem(list[i]);

        Core.View.doRefresh();
    }
    return 0;
}

/**
 * Replaces the display order with the given list, as readPageData supplies it, and puts every item
 * that is not yet accepted after it, in its earlier relative order, so unaccepted items stay shown
 * on top.
 */
public void arrangeItems(TCItem list[], int count)
{
    TCDebug.printInfo("  Page.arrangeItems");
    TCItem unaccepted[] = new TCItem[DisplayCount];
    int unacceptedCount = 0;
    for(int i = 0; i < DisplayCount; i++)
        if(!DisplayList[i].isAccepted)
        {
            unaccepted[unacceptedCount] = DisplayList[i];
            unacceptedCount++;
        }

    // The array is replaced only when too small; it never shrinks.
    if(count + unacceptedCount > DisplayList.length)
        DisplayList = new TCItem[count + unacceptedCount];
    if(count > 0)
        System.arraycopy(list, 0, DisplayList, 0, count);
    if(unacceptedCount > 0)
        System.arraycopy(unaccepted, 0, DisplayList, count, unacceptedCount);
    DisplayCount = count + unacceptedCount;
    if(Core.Page == this)
        Core.View.repaint();
}

/**
 * Applies a new background mode, color and bitmap. Returns 3 for a non-creator on a protected page
 * and 1 when mode, color and bitmap all match the current ones (colors with equals, bitmaps by
 * reference), else 0. When the bitmap changes it detaches from the old one and attaches to the
 * new; in ImageMode it asks the toolkit to prepare the image at page size with this page as
 * observer, so imageUpdate can repaint when it is ready.
 */
public int changePageBackground(TCUser creator, int transId, int mode, Color color, TCBitmap bitmap)
{
    TCDebug.printInfo("  Page.changePageBackground");
    if(creator != Creator && !isEditable)
        return 3;
    if(BackgroundMode == mode && (BackgroundColor == color || BackgroundColor != null && BackgroundColor.equals(color)) && BackgroundPattern == bitmap)
        return 1;
    BackgroundMode = mode;
    BackgroundColor = color;
    Core.Drawing.setDirty();
    if(BackgroundPattern != bitmap)
    {
        if(BackgroundPattern != null)
            BackgroundPattern.removeClient(this);
        BackgroundPattern = bitmap;
        if(bitmap != null && mode == ImageMode && bitmap.Bitmap != null)
            Toolkit.getDefaultToolkit().prepareImage(bitmap.Bitmap, Width, Height, this);
        if(bitmap != null)
            bitmap.addClient(this);
    }
    if(transId != 0)
        InfoTransId = transId;
    if(Core.Page == this)
        Core.View.repaint();
    return 0;
}

/**
 * Decodes a background change: transaction id, mode, RGB color, the bitmap owner's SSRC and, only
 * when that SSRC is non-zero, the bitmap id. Returns 6 for a creator's id that is not newer, 7 for
 * a mode above 2 or an unknown user or bitmap, and otherwise the result of Core.setPageBackground.
 */
public int changePageBackground(RTPPacket packet, TCUser creator)
    throws IOException
{
    try
    {
        int transId = packet.readUnsignedShort();
        // Only the creator's transaction ids are kept; anyone else's id is zeroed so the stored
        // counter does not move.
        if(creator == Creator)
        {
            if(InfoTransId >= transId)
                return 6;
        } else
        {
            transId = 0;
        }
        int mode = packet.readUnsignedShort();
        if(mode > 2)
            return 7;
        // new Color(int) ignores the top byte, so the value is taken as an opaque RGB color.
        Color color = new Color(packet.readInt());
        TCBitmap bitmap = null;
        int ssrc = packet.readInt();
        if(ssrc != 0)
        {
            TCUser user = Core.Session.getUser(ssrc);
            if(user == null)
                return 7;
            bitmap = user.getBitmap(packet.readUnsignedShort());
            if(bitmap == null)
                return 7;
        }
        return Core.setPageBackground(this, creator, transId, mode, color, bitmap);
    }
    catch(IOException exception)
    {
        TCDebug.printError("error reading page background\n(IOException: " + exception.getMessage() + ")");
        throw exception;
    }
}

/**
 * Encodes the current background in the layout the reader above expects, first bumping InfoTransId
 * when asked so receivers take it as newer; a missing bitmap is sent as SSRC 0 and id 0.
 */
public void changePageBackground(RTPPacket packet, boolean _incrementTransId)
    throws IOException
{
    if(_incrementTransId)
        InfoTransId++;
    try
    {
        packet.writeShort(InfoTransId);
        packet.writeShort(BackgroundMode);
        packet.writeInt(BackgroundColor.getRGB());
        if(BackgroundPattern == null)
        {
            packet.writeInt(0);
            packet.writeShort(0);
        } else
        {
            packet.writeInt(BackgroundPattern.Creator.SSRC);
            packet.writeShort(BackgroundPattern.BitmapId);
        }
    }
    catch(IOException exception)
    {
        TCDebug.printError("error writing page background\n(IOException: " + exception.getMessage() + ")");
        throw exception;
    }
}

/**
 * Switches whether non-creators may edit. Returns 3 when a non-creator tries to change the value
 * and 1 when it is already set; the order of checks means a non-creator asking for no change also
 * gets 1. Otherwise it returns 0 after changing the flag and raising PageChanged.
 */
public int changePageProtection(TCUser creator, int transId, boolean editable)
{
    TCDebug.printInfo("  Page.changePageProtection");
    if(creator != Creator && isEditable != editable)
        return 3;
    if(isEditable != editable)
    {
        isEditable = editable;
        notifyObservers(newPageEvent().preparedFor(PageChanged, this, 0));
        if(transId != 0)
            InfoTransId = transId;
        return 0;
    } else
    {
        return 1;
    }
}

/**
 * Returns 3 for a non-creator on a protected page and 1 when the size is unchanged. Otherwise it
 * stores the size, raises PageResized, marks the drawing dirty, resizes the view if this page is
 * shown and returns 0.
 */
public int changePageSize(TCUser creator, int transId, int width, int height)
{
    TCDebug.printInfo("  Page.changePageSize");
    if(creator != Creator && !isEditable)
        return 3;
    if(Width == width && Height == height)
        return 1;
    Width = width;
    Height = height;
    notifyObservers(newPageEvent().preparedFor(PageResized, this, 0));
    Core.Drawing.setDirty();
    if(Core.Page == this)
        Core.View.setSize(width, height);
    if(transId != 0)
        InfoTransId = transId;
    return 0;
}

/**
 * Reads the transaction id, width and height as unsigned 16-bit values; a creator's id not above
 * InfoTransId returns 6, otherwise Core.setPageSize decides.
 */
public int changePageSize(RTPPacket packet, TCUser creator)
    throws IOException
{
    try
    {
        int transId = packet.readUnsignedShort();
        if(creator == Creator)
        {
            if(InfoTransId >= transId)
                return 6;
        } else
        {
            transId = 0;
        }
        // Java evaluates arguments left to right, so the first short read is the width and the
        // second the height, the order the writer uses.
        return Core.setPageSize(this, creator, transId, packet.readUnsignedShort(), packet.readUnsignedShort());
    }
    catch(IOException exception)
    {
        TCDebug.printError("error reading page size\n(IOException: " + exception.getMessage() + ")");
        throw exception;
    }
}

/**
 * Writes InfoTransId, width and height, first bumping InfoTransId when asked.
 */
public void changePageSize(RTPPacket packet, boolean _incrementTransId)
    throws IOException
{
    if(_incrementTransId)
        InfoTransId++;
    try
    {
        packet.writeShort(InfoTransId);
        packet.writeShort(Width);
        packet.writeShort(Height);
    }
    catch(IOException exception)
    {
        TCDebug.printError("error writing page size\n(IOException: " + exception.getMessage() + ")");
        throw exception;
    }
}

/**
 * Renames the page and raises PageRenamed with the page's index in the drawing. Returns 3 for a
 * non-creator on a protected page, 1 for an unchanged title and 0 otherwise. creator must not be
 * null, since its Name is logged before any check.
 */
public int changePageTitle(TCUser creator, int transId, String title)
{
    TCDebug.printInfo("  Page.changePageTitle (Origin = " + creator.Name + ")");
    if(creator != Creator && !isEditable)
        return 3;
    if(!Title.equals(title))
    {
        Title = title;
        Core.Drawing.setDirty();
        notifyObservers(newPageEvent().preparedFor(PageRenamed, this, Core.Drawing.getIndexOf(this)));
        if(transId != 0)
            InfoTransId = transId;
        return 0;
    } else
    {
        return 1;
    }
}

/**
 * Reads the transaction id and title; the creator check and return 6 work as in the size reader.
 * The UTFDataFormatException handler is listed first because that exception is a subclass of
 * IOException; both log and rethrow.
 */
public int changePageTitle(RTPPacket packet, TCUser creator)
    throws IOException
{
    try
    {
        int transId = packet.readUnsignedShort();
        if(creator == Creator)
        {
            if(InfoTransId >= transId)
                return 6;
        } else
        {
            transId = 0;
        }
        return Core.setPageTitle(this, creator, transId, packet.readUTF());
    }
    catch(UTFDataFormatException exception)
    {
        TCDebug.printError("error reading page title\n(UTFDataFormatException: " + exception.getMessage() + ")");
        throw exception;
    }
    catch(IOException exception)
    {
        TCDebug.printError("error reading page title\n(IOException: " + exception.getMessage() + ")");
        throw exception;
    }
}

/**
 * Writes InfoTransId and the title, first bumping InfoTransId when asked.
 */
public void changePageTitle(RTPPacket packet, boolean _incrementTransId)
    throws IOException
{
    if(_incrementTransId)
        InfoTransId++;
    try
    {
        packet.writeShort(InfoTransId);
        packet.writeUTF(Title);
    }
    catch(UTFDataFormatException exception)
    {
        TCDebug.printError("error writing page title\n(UTFDataFormatException: " + exception.getMessage() + ")");
        throw exception;
    }
    catch(IOException exception)
    {
        TCDebug.printError("error writing page title\n(IOException: " + exception.getMessage() + ")");
        throw exception;
    }
}

/**
 * Moves an item from Core.myself's list into this page's ItemList and gives it a page id: the
 * first free slot if there is one, else a new slot at the end after growing the array by 32,
 * capped at 65535. The old id clears the item's slot in Core.myself before ItemId is overwritten,
 * so those steps must stay in this order.
 */
public void confirmItem(TCItem item)
{
    TCDebug.printInfo("  Page.confirmItem");
    if(ItemCount != ItemList.length)
    {
        for(int i = 0; i < ItemList.length; i++)
            if(ItemList[i] == null)
            {
                Core.myself.ItemList[item.ItemId] = null;
                Core.myself.ItemCount--;
                ItemList[i] = item;
                item.ItemId = i;
                break;
            }

    } else
    {
        TCItem items[] = new TCItem[min(ItemCount + 32, 65535)];
        System.arraycopy(ItemList, 0, items, 0, ItemCount);
        ItemList = items;
        Core.myself.ItemList[item.ItemId] = null;
        Core.myself.ItemCount--;
        ItemList[ItemCount] = item;
        item.ItemId = ItemCount;
    }
    ItemCount++;
    if(Core.Page == this)
        Core.View.updateItem(item);
}

/**
 * Finds the bitmap by its owner's SSRC and bitmap id; returns null if either is unknown.
 */
public TCItem createBitmapItem(TCUser creator, int transId, int ownerSSRC, int bitmapId)
{
    TCUser owner = Core.Session.getUser(ownerSSRC);
    if(owner == null)
        return null;
    TCBitmap bitmap = owner.getBitmap(bitmapId);
    if(bitmap == null)
        return null;
    else
        return createBitmapItem(creator, transId, bitmap);
}

/**
 * Creates a bitmap item at the origin and sets its bitmap with transId 0, so only createItem
 * records the transaction id.
 */
public TCItem createBitmapItem(TCUser creator, int transId, TCBitmap bitmap)
{
    TCDebug.printInfo("  Page.createBitmapItem");
    TCItem item = createItem(creator, transId, BitmapItem, 0, 0);
    if(item != null)
        setBitmap(creator, 0, item, bitmap);
    return item;
}

/**
 * Creates an item of the given type at (x, y), gives it the first free ItemList slot as its id and
 * puts it on top of the display order. Returns null for a non-creator on a protected page or when
 * maxItemPerPage items are already shown. When the creator argument is the local user, the view is
 * told to expect the new item.
 */
public TCItem createItem(TCUser creator, int transId, int type, int x, int y)
{
    TCDebug.printInfo("  Page.createItem");
    if(Creator != creator && !isEditable)
        return null;
    if(DisplayCount == maxItemPerPage)
        return null;
    TCItem item = null;
    // items on an editable page are numbered in the page's own list on every site, so that the
    // commands of all users name the same item everywhere
    if(Creator == creator || isEditable)
    {
        TCDebug.printInfo("creating confirmed item");
        // A free slot exists only while ItemCount is below the array length; otherwise the array
        // grows by 32, capped at 65535 entries so ids fit the unsigned 16-bit values packets
        // carry.
        if(ItemCount != ItemList.length)
        {
            for(int i = 0; i < ItemList.length; i++)
                if(ItemList[i] == null)
                {
                    item = new TCItem(this, type, i, x, y, true);
                    ItemList[i] = item;
                    break;
                }

        } else
        {
            TCItem items[] = new TCItem[min(ItemCount + 32, 65535)];
            System.arraycopy(ItemList, 0, items, 0, ItemCount);
            ItemList = items;
            item = new TCItem(this, type, ItemCount, x, y, true);
            ItemList[ItemCount] = item;
        }
        ItemCount++;
    } else
    {
        TCDebug.printInfo("creating unconfirmed item");
        item = Core.myself.createItem(this, type, x, y);
    }
    TCDebug.printInfo("item = " + item);
    if(item != null)
    {
        showItem(item, DisplayCount);
        if(creator == Core.myself)
            Core.View.setExpectedItem(item);
    }
    if(transId != 0)
        ItemTransId = transId;
    return item;
}

/**
 * Creates the item, then sets pen and fill colors; the font is applied only to text items and
 * ignored for other types.
 */
public TCItem createItem(TCUser creator, int transId, int type, int x, int y, Color penColor, Color fillColor, Font font)
{
    TCItem item = createItem(creator, transId, type, x, y);
    if(item != null)
    {
        item.PenColor = penColor;
        item.FillColor = fillColor;
        if(type == TextItem)
            item.setFont(font);
    }
    return item;
}

/**
 * Builds a copy of item through TCItem's copy constructor, gives it a new id and puts it on top of
 * the display order; refusals match createItem.
 */
public TCItem createItem(TCUser creator, int transId, TCItem item)
{
    TCDebug.printInfo("  Page.createItem (from duplicate)");
    if(Creator != creator && !isEditable)
        return null;
    if(DisplayCount == maxItemPerPage)
        return null;
    TCItem copy = null;
    if(Creator == creator || isEditable)
    {
        if(ItemCount != ItemList.length)
        {
            for(int j = 0; j < ItemList.length; j++)
                if(ItemList[j] == null)
                {
                    // the slot is taken before a group's copy takes others for its members
                    ItemList[j] = item;
                    ItemCount++;
                    copy = new TCItem(this, j, item, true);
                    ItemList[j] = copy;
                    break;
                }

        } else
        {
            TCItem items[] = new TCItem[min(ItemCount + 32, 65535)];
            System.arraycopy(ItemList, 0, items, 0, ItemCount);
            ItemList = items;
            // Post-increment: j takes the old count, the first slot past the copied entries.
            int j = ItemCount++;
            ItemList[j] = item;
            copy = new TCItem(this, j, item, true);
            ItemList[j] = copy;
        }
    } else
    {
        copy = Core.myself.createItem(this, item);
    }
    if(copy != null)
        showItem(copy, DisplayCount);
    if(transId != 0)
        ItemTransId = transId;
    return copy;
}

/**
 * Removes one node from the item, with the checks and before-and-after refresh of addNode.
 */
public int deleteNode(TCUser creator, int transId, TCItem item, int node)
{
    TCDebug.printInfo("  Page.deleteNode");
    if(creator != Creator && !isEditable)
        return 3;
    if(item.Owner != null && item.Owner != creator && creator != Creator)
        return 4;
    if(Core.Page == this)
    {
        Core.View.prepareRefresh();
        Core.View.refreshItem(item);
    }
    item.deleteNode(node);
    if(transId != 0)
        ItemTransId = transId;
    if(Core.Page == this)
    {
        Core.View.refreshItem(item);
        Core.View.doRefresh();
    }
    return 0;
}

/**
 * Clears the item's owner and sets it Idle. Returns 4 when a non-creator tries to release an item
 * another user holds; page protection is not checked. The view drops the item from the local
 * selection only on the shown page and only if the local user held it.
 */
public int deselect(TCUser creator, int transId, TCItem item)
{
    TCDebug.printInfo("  Page.deselect");
    if(creator != Creator && item.Owner != null && item.Owner != creator)
        return 4;
    if(Core.Page == this && item.Owner == Core.myself)
        Core.View.exclude(item);
    item.Owner = null;
    item.SelectionState = Idle;
    if(transId != 0)
        SelectionTransId = transId;
    return 0;
}

/**
 * Checks every item first so a refusal changes nothing, then removes the items the local user held
 * from the view in one call before clearing owner and state on all of them.
 */
public int deselect(TCUser creator, int transId, TCItem list[], int count)
{
    TCDebug.printInfo("  Page.deselect");
    if(creator != Creator)
    {
        for(int i = 0; i < count; i++)
            if(list[i].Owner != null && list[i].Owner != creator)
                return 4;

    }
    if(Core.Page == this)
    {
        TCItem ownItems[] = new TCItem[count];
        int ownCount = 0;
        for(int i = 0; i < count; i++)
            if(list[i].Owner == Core.myself)
            {
                ownItems[ownCount] = list[i];
                ownCount++;
            }

        if(ownCount > 0)
            Core.View.exclude(ownItems, ownCount);
    }
    for(int i = 0; i < count; i++)
    {
        list[i].Owner = null;
        list[i].SelectionState = Idle;
    }

    if(transId != 0)
        SelectionTransId = transId;
    return 0;
}

/**
 * Reads the transaction id, a count and that many item ids. A non-creator's id is zeroed so it
 * never moves SelectionTransId. getItem makes placeholders for unknown ids, so only an id at or
 * above maxItemPerPage returns 7.
 */
public int deselect(RTPPacket packet, TCUser creator)
    throws IOException
{
    try
    {
        int transId = packet.readUnsignedShort();
        if(creator != Creator)
            transId = 0;
        int count = packet.readUnsignedShort();
        TCItem list[] = new TCItem[count];
        for(int i = 0; i < count; i++)
        {
            list[i] = getItem(packet.readUnsignedShort());
            if(list[i] == null)
                return 7;
        }

        return Core.deselect(this, creator, transId, list, count);
    }
    catch(IOException exception)
    {
        TCDebug.printError("error reading deselection list\n(IOException: " + exception.getMessage() + ")");
        throw exception;
    }
}

/**
 * Writes SelectionTransId, the count and each item id, first bumping SelectionTransId when asked.
 */
public void deselect(RTPPacket packet, TCItem list[], int count, boolean _incrementTransId)
    throws IOException
{
    if(_incrementTransId)
        SelectionTransId++;
    try
    {
        packet.writeShort(SelectionTransId);
        packet.writeShort(count);
        for(int j = 0; j < count; j++)
            packet.writeShort(list[j].ItemId);

    }
    catch(IOException exception)
    {
        TCDebug.printError("error writing deselection list\n(IOException: " + exception.getMessage() + ")");
        throw exception;
    }
}

/**
 * Deletes one item, returning 3 or 4 as the other edits do. Order matters: the item is told it is
 * destroyed, its area is marked while it is still shown, its selection is released, and it is
 * removed from ItemList if accepted or from Core.myself otherwise. Last, hideItem takes it, and
 * any group members, out of the display order.
 */
public int destroyItem(TCUser creator, int transId, TCItem item)
{
    TCDebug.printInfo("  Page.destroyItem");
    if(creator != Creator && !isEditable)
        return 3;
    if(item.Owner != null && item.Owner != creator && creator != Creator)
        return 4;
    item.destroy(creator, transId);
    if(Core.Page == this)
    {
        Core.View.prepareRefresh();
        Core.View.refreshItem(item);
    }
    // transId 0, so the selection release does not touch SelectionTransId.
    deselect(creator, 0, item);
    if(item.isAccepted)
    {
        ItemList[item.ItemId] = null;
        ItemCount--;
    } else
    {
        Core.myself.destroyItem(item);
    }
    hideItem(item);
    if(transId != 0)
        ItemTransId = transId;
    if(Core.Page == this)
        Core.View.doRefresh();
    return 0;
}

/**
 * Batch form of destroyItem; ownership of every item is checked before any is destroyed.
 */
public int destroyItems(TCUser creator, int transId, TCItem list[], int count)
{
    TCDebug.printInfo("  Page.destroyItems");
    if(creator != Creator && !isEditable)
        return 3;
    if(creator != Creator)
    {
        for(int i = 0; i < count; i++)
            if(list[i].Owner != null && list[i].Owner != creator)
                return 4;

    }
    for(int i = 0; i < count; i++)
        list[i].destroy(creator, transId);

    if(Core.Page == this)
    {
        Core.View.prepareRefresh();
        for(int i = 0; i < count; i++)
            Core.View.refreshItem(list[i]);

    }
    deselect(creator, 0, list, count);
    for(int i = 0; i < count; i++)
    {
        if(list[i].isAccepted)
        {
            ItemList[list[i].ItemId] = null;
            ItemCount--;
        } else
        {
            Core.myself.destroyItem(list[i]);
        }
        hideItem(list[i]);
    }

    if(transId != 0)
        ItemTransId = transId;
    if(Core.Page == this)
        Core.View.doRefresh();
    return 0;
}

/**
 * Spreads the items evenly along each requested axis between the extremes of their combined
 * extent; the item first in sort order stays where it is and the others are placed from it. When
 * an axis is distributed, count must be at least 2, because the spacing divides by count - 1.
 */
public int distributeItems(TCUser creator, int transId, TCItem list[], int count, int hDistr, int vDistr)
{
    TCDebug.printInfo("  Page.distributeItems");
    if(creator != Creator && !isEditable)
        return 3;
    if(creator != Creator)
    {
        for(int i = 0; i < count; i++)
            if(list[i].Owner != null && list[i].Owner != creator)
                return 4;

    }
    if(Core.Page == this)
    {
        Core.View.prepareRefresh();
        for(int i = 0; i < count; i++)
            Core.View.refreshItem(list[i]);

    }
    TCItem sorted[] = new TCItem[count];
    if(hDistr != HDistributeN)
    {
        // sort the items by X while collecting the overall extent
        sorted[0] = list[0];
        int left = list[0].X;
        int right = list[0].X + list[0].Width;
        int totalWidth = list[0].Width;
        for(int i = 1; i < count; i++)
        {
            left = min(left, list[i].X);
            right = max(right, list[i].X + list[i].Width);
            totalWidth += list[i].Width;
            // Scans for the first sorted entry with a larger X and shifts the tail right to insert
            // before it; equal X values keep their list order, and if none is larger pos reaches i
            // and the item is appended.
            int pos = 0;
            do
            {
                if(pos >= i)
                    break;
                if(list[i].X < sorted[pos].X)
                {
                    System.arraycopy(sorted, pos, sorted, pos + 1, i - pos);
                    sorted[pos] = list[i];
                    break;
                }
                pos++;
            } while(true);
            if(pos == i)
                sorted[i] = list[i];
        }

        if(hDistr == HDistributeC)
        {
            // Example: items at X 0 (W 20), X 50 (W 10) and X 100 (W 40) give left 0, right 140
            // and step (140 - 10 - 20) / 2 = 55, so centers become 10, 65 and 120 and the items
            // move to X 0, 60 and 100.
            int step = (right - left - sorted[0].Width / 2 - sorted[count - 1].Width / 2) / (count - 1);
            int center = left + sorted[0].Width / 2;
            for(int i = 0; i < count; i++)
            {
                sorted[i].moveBy((center - sorted[i].Width / 2) - sorted[i].X, 0);
                center += step;
            }

        } else
        {
            // Example: widths 20, 10 and 40 spanning 0 to 140 give gap (140 - 70) / 2 = 35, so the
            // items go to X 0, 55 and 100.
            int gap = (right - left - totalWidth) / (count - 1);
            int x = left;
            for(int i = 0; i < count; i++)
            {
                sorted[i].moveBy(x - sorted[i].X, 0);
                x += sorted[i].Width + gap;
            }

        }
    }
    // The vertical pass refills sorted from list, since the horizontal pass left it in X order,
    // and then works like the horizontal pass with Y and Height.
    if(vDistr != VDistributeN)
    {
        // sort the items by Y while collecting the overall extent
        sorted[0] = list[0];
        int top = list[0].Y;
        int bottom = list[0].Y + list[0].Height;
        int totalHeight = list[0].Height;
        for(int i = 1; i < count; i++)
        {
            top = min(top, list[i].Y);
            bottom = max(bottom, list[i].Y + list[i].Height);
            totalHeight += list[i].Height;
            int pos = 0;
            do
            {
                if(pos >= i)
                    break;
                if(list[i].Y < sorted[pos].Y)
                {
                    System.arraycopy(sorted, pos, sorted, pos + 1, i - pos);
                    sorted[pos] = list[i];
                    break;
                }
                pos++;
            } while(true);
            if(pos == i)
                sorted[i] = list[i];
        }

        if(vDistr == VDistributeC)
        {
            int step = (bottom - top - sorted[0].Height / 2 - sorted[count - 1].Height / 2) / (count - 1);
            int center = top + sorted[0].Height / 2;
            for(int i = 0; i < count; i++)
            {
                sorted[i].moveBy(0, (center - sorted[i].Height / 2) - sorted[i].Y);
                center += step;
            }

        } else
        {
            int gap = (bottom - top - totalHeight) / (count - 1);
            int y = top;
            for(int i = 0; i < count; i++)
            {
                sorted[i].moveBy(0, y - sorted[i].Y);
                y += sorted[i].Height + gap;
            }

        }
    }
    if(transId != 0)
        ItemTransId = transId;
    // Every listed item is refreshed again after the moves, whether it moved or not.
    if(Core.Page == this)
    {
        for(int i = 0; i < count; i++)
            Core.View.refreshItem(list[i]);

        Core.View.doRefresh();
    }
    return 0;
}

/**
 * Mirrors each item left to right after the usual checks; the view refresh covers the items after
 * flipping.
 */
public int flipLRItems(TCUser creator, int transId, TCItem list[], int count)
{
    TCDebug.printInfo("  Page.flipLRItems");
    if(creator != Creator && !isEditable)
        return 3;
    if(creator != Creator)
    {
        for(int i = 0; i < count; i++)
            if(list[i].Owner != null && list[i].Owner != creator)
                return 4;

    }
    for(int i = 0; i < count; i++)
        list[i].flipLR();

    if(transId != 0)
        ItemTransId = transId;
    if(Core.Page == this)
    {
        Core.View.prepareRefresh();
        for(int i = 0; i < count; i++)
            Core.View.refreshItem(list[i]);

        Core.View.doRefresh();
    }
    return 0;
}

/**
 * Mirrors each item top to bottom, with the same checks and refresh as flipLRItems.
 */
public int flipUDItems(TCUser creator, int transId, TCItem list[], int count)
{
    TCDebug.printInfo("  Page.flipUDItems");
    if(creator != Creator && !isEditable)
        return 3;
    if(creator != Creator)
    {
        for(int i = 0; i < count; i++)
            if(list[i].Owner != null && list[i].Owner != creator)
                return 4;

    }
    for(int i = 0; i < count; i++)
        list[i].flipUD();

    if(transId != 0)
        ItemTransId = transId;
    if(Core.Page == this)
    {
        Core.View.prepareRefresh();
        for(int i = 0; i < count; i++)
            Core.View.refreshItem(list[i]);

        Core.View.doRefresh();
    }
    return 0;
}

/**
 * Returns the command stored under commandId when the stack's CommandAssertion accepts the id,
 * else null.
 */
public TCCommand getCommand(int commandId)
{
    if(CommandStack.CommandAssertion(this, commandId))
        return CommandStack.CommandList[commandId];
    else
        return null;
}

/**
 * Position in painting order, found by reference, or -1 when the item is not shown.
 */
public int getIndexOf(TCItem item)
{
    for(int i = 0; i < DisplayCount; i++)
        if(DisplayList[i] == item)
            return i;

    return -1;
}

/**
 * Returns the item with this id, creating a counted, invalidated NullItem placeholder in an empty
 * slot, so packet readers can resolve any id in range. Ids at or above maxItemPerPage give null. A
 * larger id within range grows the array to id plus 32, capped at maxItemPerPage; for example, id
 * 40 on a 32-slot array grows it to 72 slots. Placeholders are not added to the display order.
 */
public TCItem getItem(int itemId)
{
    if(itemId >= maxItemPerPage)
        return null;
    if(itemId >= ItemList.length)
    {
        TCItem items[] = new TCItem[min(itemId + 32, maxItemPerPage)];
        System.arraycopy(ItemList, 0, items, 0, ItemList.length);
        ItemList = items;
    }
    if(ItemList[itemId] == null)
    {
        ItemList[itemId] = new TCItem(this, NullItem, itemId, 0, 0, true);
        ItemCount++;
        ItemList[itemId].invalidate();
    }
    return ItemList[itemId];
}

/**
 * Creates a group item through createItem and passes the items to its groupItems. Returns null for
 * the protection and ownership refusals or when createItem refuses.
 */
public TCItem groupItems(TCUser creator, int transId, TCItem list[], int count)
{
    TCDebug.printInfo("  Page.groupItems");
    if(creator != Creator && !isEditable)
        return null;
    if(creator != Creator)
    {
        for(int i = 0; i < count; i++)
            if(list[i].Owner != null && list[i].Owner != creator)
                return null;

    }
    TCItem group = createItem(creator, transId, GroupItem, 0, 0);
    if(group != null)
        group.groupItems(list, count);
    if(transId != 0)
        ItemTransId = transId;
    return group;
}

/**
 * Takes the item out of the display order, closing the gap and nulling the freed last slot. For a
 * group the members are hidden first, recursively for nested groups. An item that is not shown is
 * ignored.
 */
public void hideItem(TCItem item)
{
    TCDebug.printInfo("  Page.hideItems");
    if(item.ItemType == GroupItem && item.ItemCount > 0)
        hideItems(item.ItemList, item.ItemCount);
    for(int i = 0; i < DisplayCount; i++)
        if(DisplayList[i] == item)
        {
            System.arraycopy(DisplayList, i + 1, DisplayList, i, DisplayCount - i - 1);
            DisplayCount--;
            DisplayList[DisplayCount] = null;
            break;
        }
}

public void hideItems(TCItem list[], int count)
{
    for(int j = 0; j < count; j++)
        hideItem(list[j]);

}

/**
 * ImageObserver callback for the background image being prepared. Returning false stops further
 * updates: that happens on error or abort, and when the flags are exactly ALLBITS, after a repaint
 * if the page is shown. Any other combination, including ALLBITS with extra bits, keeps updates
 * coming.
 */
public boolean imageUpdate(Image image, int infoflags, int x, int y, int width, int height)
{
    if((infoflags & (ERROR | ABORT)) != 0)
        return false;
    if(infoflags != ALLBITS)
        return true;
    if(Core.Page == this)
        Core.View.repaint();
    return false;
}

/**
 * Puts accepted items back into ItemList under their existing ids, counting each again, then shows
 * all listed items at their given display positions.
 */
public int insertItems(TCUser creator, int transId, TCItem list[], int count, int indexes[])
{
    TCDebug.printInfo("  Page.insertItems");
    if(creator != Creator && !isEditable)
        return 3;
    for(int i = 0; i < count; i++)
        if(list[i].isAccepted)
        {
            ItemList[list[i].ItemId] = list[i];
            ItemCount++;
        }

    showItems(list, count, indexes);
    if(transId != 0)
        ItemTransId = transId;
    return 0;
}

/**
 * Reads a page written by savePage, starting after the format byte that savePage writes first. The
 * background bitmap is found by SaveId among the drawing's bitmaps, so those must already be
 * loaded; an unknown SaveId leaves the current pattern in place. Items are created in display
 * order with the page creator as author, then group members, stored in NodeX as display indexes,
 * are turned into item references.
 */
public void loadPage(DataInputStream in)
    throws IOException
{
    TCDebug.printInfo("  Page.loadPage");
    try
    {
        Title = in.readUTF();
        Width = in.readShort();
        Height = in.readShort();
        BackgroundMode = in.readShort();
        BackgroundColor = new Color(in.readInt());
        short saveId = in.readShort();
        if(saveId != -1)
        {
            TCDrawing drawing = Core.Drawing;
            for(int i = 0; i < drawing.BitmapCount; i++)
                if(drawing.BitmapList[i].SaveId == saveId)
                {
                    BackgroundPattern = drawing.BitmapList[i];
                    if(BackgroundMode == ImageMode && BackgroundPattern.Bitmap != null)
                        Toolkit.getDefaultToolkit().prepareImage(BackgroundPattern.Bitmap, Width, Height, this);
                    if(BackgroundPattern != null)
                        BackgroundPattern.addClient(this);
                    break;
                }

        } else
        {
            BackgroundPattern = null;
        }
        // createItem adds each item to the display list and counts it
        int itemCount = in.readShort();
        for(int j = 0; j < itemCount; j++)
        {
            TCItem item = createItem(Creator, 0, in.readByte(), 0, 0);
            // When createItem refuses, the stream is closed and loading stops with the items read
            // so far.
            if(item == null)
            {
                in.close();
                TCDebug.printError("unable to create additional item");
                return;
            }
            item.loadItem(in);
        }
        for(int j = 0; j < DisplayCount; j++)
        {
            TCItem item = DisplayList[j];
            for(int k = 0; item.ItemType == GroupItem && k < item.ItemCount; k++)
            {
                // A member index outside the loaded items ends the load with an IOException.
                if(item.NodeX[k] < 0 || item.NodeX[k] >= DisplayCount)
                    throw new IOException("invalid item index " + item.NodeX[k]);
                item.ItemList[k] = DisplayList[item.NodeX[k]];
                item.ItemList[k].Group = item;
            }
        }

    }
    catch(UTFDataFormatException exception)
    {
        TCDebug.printError("error loading page from file\n(UTFDataFormatException: " + exception.getMessage() + ")");
        throw exception;
    }
    catch(IOException exception)
    {
        TCDebug.printError("error loading page from file\n(IOException: " + exception.getMessage() + ")");
        throw exception;
    }
}

/**
 * Moves one node of the item by (deltaX, deltaY), with the checks and refresh of addNode.
 */
public int modifyNode(TCUser creator, int transId, TCItem item, int node, int deltaX, int deltaY)
{
    TCDebug.printInfo("  Page.modifyNode");
    if(creator != Creator && !isEditable)
        return 3;
    if(item.Owner != null && item.Owner != creator && creator != Creator)
        return 4;
    if(Core.Page == this)
    {
        Core.View.prepareRefresh();
        Core.View.refreshItem(item);
    }
    item.modifyNode(node, deltaX, deltaY);
    if(transId != 0)
        ItemTransId = transId;
    if(Core.Page == this)
    {
        Core.View.refreshItem(item);
        Core.View.doRefresh();
    }
    return 0;
}

/**
 * Passes newStr, offset and length to the item's modifyText, with the checks and refresh of
 * addNode.
 */
public int modifyText(TCUser creator, int transId, TCItem item, String newStr, int offset, int length)
{
    TCDebug.printInfo("  Page.modifyText");
    if(creator != Creator && !isEditable)
        return 3;
    if(item.Owner != null && item.Owner != creator && creator != Creator)
        return 4;
    if(Core.Page == this)
    {
        Core.View.prepareRefresh();
        Core.View.refreshItem(item);
    }
    item.modifyText(newStr, offset, length);
    if(transId != 0)
        ItemTransId = transId;
    if(Core.Page == this)
    {
        Core.View.refreshItem(item);
        Core.View.doRefresh();
    }
    return 0;
}

/**
 * Shifts every item by the same delta after checking protection and, for non-creators, the
 * ownership of all items.
 */
public int moveItems(TCUser creator, int transId, TCItem list[], int count, int deltaX, int deltaY)
{
    TCDebug.printInfo("  Page.moveItems");
    if(creator != Creator && !isEditable)
        return 3;
    if(creator != Creator)
    {
        for(int i = 0; i < count; i++)
            if(list[i].Owner != null && list[i].Owner != creator)
                return 4;

    }
    if(Core.Page == this)
    {
        Core.View.prepareRefresh();
        for(int i = 0; i < count; i++)
            Core.View.refreshItem(list[i]);

    }
    for(int i = 0; i < count; i++)
        list[i].moveBy(deltaX, deltaY);

    if(transId != 0)
        ItemTransId = transId;
    if(Core.Page == this)
    {
        for(int i = 0; i < count; i++)
            Core.View.refreshItem(list[i]);

        Core.View.doRefresh();
    }
    return 0;
}

/**
 * Reads a command from the packet. Undo and redo requests go to Core with the command's Origin and
 * zero arguments; any other command runs on this page's stack, whose result is returned.
 */
public int performCommand(RTPPacket packet, TCUser creator)
    throws IOException
{
    TCCommand command = new TCCommand(this, creator);
    command.readCommandInfo(packet);
    if(command.CommandCode == TCCommand.CmdUndo)
        return Core.undo(this, command.Origin, 0, 0);
    if(command.CommandCode == TCCommand.CmdRedo)
        return Core.redo(this, command.Origin, 0, 0);
    return CommandStack.execute(command);
}

/**
 * Serializes the command through its own writeCommandInfo.
 */
public void performCommand(RTPPacket packet, TCCommand command, boolean _incrementTransId)
    throws IOException
{
    command.writeCommandInfo(packet);
}

/**
 * Moves the given items to the top of the painting order, in the order given. Every listed item
 * must already be shown, because the new array has exactly DisplayCount slots and DisplayCount is
 * not changed.
 */
public int popItems(TCUser creator, int transId, TCItem list[], int count)
{
    TCDebug.printInfo("  Page.popItems");
    if(creator != Creator && !isEditable)
        return 3;
    if(creator != Creator)
    {
        for(int i = 0; i < count; i++)
            if(list[i].Owner != null && list[i].Owner != creator)
                return 4;

    }
    // keep the other items in order and put the given ones on top
    TCItem newList[] = new TCItem[DisplayCount];
    int newCount = 0;
nextItem:
    for(int i = 0; i < DisplayCount; i++)
    {
        for(int j = 0; j < count; j++)
            if(DisplayList[i] == list[j])
                continue nextItem;

        newList[newCount] = DisplayList[i];
        newCount++;
    }

    System.arraycopy(list, 0, newList, newCount, count);
    DisplayList = newList;
    if(transId != 0)
        ItemTransId = transId;
    if(Core.Page == this)
    {
        Core.View.prepareRefresh();
        for(int i = 0; i < count; i++)
            Core.View.refreshItem(list[i]);

        Core.View.doRefresh();
    }
    return 0;
}

/**
 * Moves each item so its X and Y become x[i] and y[i]; x and y run parallel to list.
 */
public int positionItems(TCUser creator, int transId, TCItem list[], int count, int x[], int y[])
{
    TCDebug.printInfo("  Page.positionItems");
    if(creator != Creator && !isEditable)
        return 3;
    if(creator != Creator)
    {
        for(int i = 0; i < count; i++)
            if(list[i].Owner != null && list[i].Owner != creator)
                return 4;

    }
    if(Core.Page == this)
    {
        Core.View.prepareRefresh();
        for(int i = 0; i < count; i++)
            Core.View.refreshItem(list[i]);

    }
    for(int i = 0; i < count; i++)
        list[i].moveBy(x[i] - list[i].X, y[i] - list[i].Y);

    if(transId != 0)
        ItemTransId = transId;
    if(Core.Page == this)
    {
        for(int i = 0; i < count; i++)
            Core.View.refreshItem(list[i]);

        Core.View.doRefresh();
    }
    return 0;
}

/**
 * Prints the page on one sheet: a bold 18-point header on the left, the current date and time on
 * the right, and the page centered below. The header names the file, or else the session title or
 * address and port, followed by the quoted page title or the page's number. The graphics object is
 * disposed at the end, which sends the sheet to the print job.
 */
public void print(PrintJob printJob)
{
    TCDebug.printInfo("  Page.print");
    Graphics g = printJob.getGraphics();
    Dimension dimension = printJob.getPageDimension();
    Font font = new Font("Helvetica", Font.BOLD, 18);
    FontMetrics metrics = Toolkit.getDefaultToolkit().getFontMetrics(font);
    int ascent = metrics.getAscent();
    int textHeight = ascent + metrics.getDescent();
    g.setColor(Color.black);
    g.setFont(font);
    // Example: with file name plan and page title Intro the header reads plan, "Intro"; in a
    // running session without file name or title, the second of five untitled pages reads
    // address/port: page 2 of 5.
    String header = "";
    if(Core.FileName != null && !Core.FileName.equals(""))
        header += Core.FileName + ", ";
    else
    if(Core.Session.isRunning)
        if(Core.Session.Title != null && !Core.Session.Title.equals(""))
            header += Core.Session.Title + ": ";
        else
            header += InetAddress.toString(Core.Session.Address) + "/" + Core.Session.Port + ": ";
    if(Title != null && !Title.equals(""))
        header += "\"" + Title + "\"";
    else
        header += "page " + (Core.Drawing.getIndexOf(this) + 1) + " of " + Core.Drawing.DisplayCount;
    g.drawString(header, 4, ascent);
    SimpleDateFormat dateFormat = new SimpleDateFormat("dd.MM.yyyy ' ' hh:mm");
    String date = dateFormat.format(new Date());
    int dateWidth = metrics.stringWidth(date);
    g.drawString(date, (dimension.width - dateWidth) - 4, ascent);
    // Example: a 640x480 page on a 600x800 sheet gives x = 0, since the negative half clamps to 0,
    // and y = 160.
    int x = max(0, (dimension.width - Width) / 2), y = max(0, (dimension.height - Height) / 2);
    // The clip starts at least one text line plus 4 pixels down, so the page cannot paint over the
    // header.
    g.clipRect(x, max(y, textHeight + 4), Width, Height);
    printPortrait(g, x, y);
    g.dispose();
}

public void printLandscape(Graphics g, int x, int y)
{
    TCDebug.printInfo("  Page.printLandscape");
    g.translate(x, y + Width);
}

/**
 * Shifts the origin to (x, y), paints the background, then every shown item in display order, so
 * later items cover earlier ones. A missing or not yet valid bitmap falls back to the plain
 * background color, as does an unknown mode after it is logged.
 */
public void printPortrait(Graphics g, int x, int y)
{
    TCDebug.printInfo("  Page.printPortrait");
    g.translate(x, y);
    switch(BackgroundMode)
    {
    default:
        TCDebug.printError("illegal BackgroundMode " + BackgroundMode);
        break;

    case ColorMode:
        g.setColor(BackgroundColor);
        g.fillRect(0, 0, Width, Height);
        break;

    case PatternMode:
        if(BackgroundPattern != null && BackgroundPattern.ValidationState == valid && BackgroundPattern.Bitmap != null)
        {
            int patternWidth = BackgroundPattern.Width;
            int patternHeight = BackgroundPattern.Height;
            // Tiles from the origin in steps of the bitmap size, one tile past each page edge; the
            // overflow is left to the graphics clip. Example: a 100x100 tile on a 640x480 page
            // puts tiles at x 0 to 700 and y 0 to 500.
            for(int tileY = 0; tileY < Height + patternHeight; tileY += patternHeight)
            {
                for(int tileX = 0; tileX < Width + patternWidth; tileX += patternWidth)
                    g.drawImage(BackgroundPattern.Bitmap, tileX, tileY, null);

            }

        } else
        {
            g.setColor(BackgroundColor);
            g.fillRect(0, 0, Width, Height);
        }
        break;

    case ImageMode:
        if(BackgroundPattern != null && BackgroundPattern.ValidationState == valid && BackgroundPattern.Bitmap != null)
            g.drawImage(BackgroundPattern.Bitmap, 0, 0, Width, Height, null);
        else
        {
            g.setColor(BackgroundColor);
            g.fillRect(0, 0, Width, Height);
        }
        break;
    }
    for(int i = 0; i < DisplayCount; i++)
        DisplayList[i].printPortrait(g);

}

/**
 * Moves the given items to the bottom of the painting order with the same checks as popItems.
 * Every listed item must already be shown, since DisplayCount is not changed.
 */
public int pushItems(TCUser creator, int transId, TCItem list[], int count)
{
    TCDebug.printInfo("  Page.pushItems");
    if(creator != Creator && !isEditable)
        return 3;
    if(creator != Creator)
    {
        for(int i = 0; i < count; i++)
            if(list[i].Owner != null && list[i].Owner != creator)
                return 4;

    }
    // put the given items at the bottom and keep the others in order above them
    TCItem newList[] = new TCItem[DisplayCount];
    System.arraycopy(list, 0, newList, 0, count);
    int newCount = count;
nextItem:
    for(int i = 0; i < DisplayCount; i++)
    {
        for(int j = 0; j < count; j++)
            if(DisplayList[i] == list[j])
                continue nextItem;

        newList[newCount] = DisplayList[i];
        newCount++;
    }

    DisplayList = newList;
    if(transId != 0)
        ItemTransId = transId;
    if(Core.Page == this)
    {
        Core.View.prepareRefresh();
        for(int i = 0; i < count; i++)
            Core.View.refreshItem(list[i]);

        Core.View.doRefresh();
    }
    return 0;
}

/**
 * Reads only the command-history transaction id. When it is newer than CommandTransId it is stored
 * and true is returned; otherwise the counter stays and false is returned.
 */
public boolean readPageCommandList(RTPPacket packet)
    throws IOException
{
    TCDebug.printInfo("  Page.readPageCommandList");
    try
    {
        int transId = packet.readUnsignedShort();
        if(CommandTransId >= transId)
        {
            return false;
        } else
        {
            CommandTransId = transId;
            return true;
        }
    }
    catch(IOException exception)
    {
        TCDebug.printError("error reading page command history\n(IOException: " + exception.getMessage() + ")");
        throw exception;
    }
}

/**
 * Replaces the display order with item ids from the packet when the transaction id is newer than
 * ItemTransId. Unknown ids in range become placeholders through getItem. A count above
 * maxItemPerPage or an id out of range returns false with the order unchanged. Example: with
 * stored id 5 an incoming 5 is dropped and 6 is applied.
 */
public boolean readPageData(RTPPacket packet)
    throws IOException
{
    TCDebug.printInfo("  Page.readPageData");
    try
    {
        int transId = packet.readUnsignedShort();
        if(ItemTransId >= transId)
            return false;
        int count = packet.readUnsignedShort();
        if(count > maxItemPerPage)
            return false;
        TCItem list[] = new TCItem[count];
        for(int i = 0; i < count; i++)
        {
            list[i] = getItem(packet.readUnsignedShort());
            if(list[i] == null)
                return false;
        }

        arrangeItems(list, count);
        ItemTransId = transId;
        return true;
    }
    catch(IOException exception)
    {
        TCDebug.printError("error reading page item list\n(IOException: " + exception.getMessage() + ")");
        throw exception;
    }
}

/**
 * Applies a full page description when its transaction id is newer than InfoTransId, read in
 * writePageInfo's order: title, width, height, protection flag, time stamp, accepted flag,
 * background mode, color and bitmap reference. Each part goes through the normal change method as
 * the page creator, so listeners and the view are updated, and InfoTransId is set at the end even
 * when every part was unchanged.
 */
public boolean readPageInfo(RTPPacket packet)
    throws IOException
{
    TCDebug.printInfo("  Page.readPageInfo");
    try
    {
        int transId = packet.readUnsignedShort();
        if(InfoTransId >= transId)
        {
            return false;
        } else
        {
            changePageTitle(Creator, transId, packet.readUTF());
            // Arguments are read left to right: width, then height.
            changePageSize(Creator, transId, packet.readUnsignedShort(), packet.readUnsignedShort());
            changePageProtection(Creator, transId, packet.readUnsignedShort() != 0);
            TimeStamp = packet.readInt();
            isAccepted = packet.readUnsignedShort() != 0;
            int mode = packet.readUnsignedShort();
            Color color = new Color(packet.readInt());
            if(BackgroundPattern != null)
                BackgroundPattern.removeClient(this);
            TCBitmap bitmap = null;
            int ssrc = packet.readInt();
            // An unknown user or bitmap yields no background bitmap rather than an error.
            if(ssrc != 0)
            {
                TCUser user = Core.Session.getUser(ssrc);
                if(user != null)
                {
                    bitmap = user.getBitmap(packet.readUnsignedShort());
                    if(bitmap != null)
                    {
                        bitmap.addClient(this);
                        if(mode == ImageMode && bitmap.Bitmap != null)
                            Toolkit.getDefaultToolkit().prepareImage(bitmap.Bitmap, Width, Height, this);
                    }
                }
            }
            changePageBackground(Creator, transId, mode, color, bitmap);
            InfoTransId = transId;
            return true;
        }
    }
    catch(UTFDataFormatException exception)
    {
        TCDebug.printError("error reading page specification\n(UTFDataFormatException: " + exception.getMessage() + ")");
        throw exception;
    }
    catch(IOException exception)
    {
        TCDebug.printError("error reading page specification\n(IOException: " + exception.getMessage() + ")");
        throw exception;
    }
}

/**
 * Applies a selection snapshot holding one SSRC per item id from 0 upward, with 0 meaning free.
 * Held items are selected for their owner unless that owner already holds them as Selected, and
 * free items that have an owner are released. An id at or above maxItemPerPage or an unknown SSRC
 * returns false and leaves SelectionTransId unchanged; entries before it have already been
 * applied.
 */
public boolean readPageSelection(RTPPacket packet)
    throws IOException
{
    TCDebug.printInfo("  Page.readPageSelection");
    try
    {
        int transId = packet.readUnsignedShort();
        if(SelectionTransId >= transId)
        {
            return false;
        } else
        {
            int count = packet.readUnsignedShort();
            for(int itemId = 0; itemId < count; itemId++)
            {
                int ssrc = packet.readInt();
                if(ssrc == 0)
                {
                    // Ids past the array end and empty slots have no owner, so nothing is done for
                    // them.
                    if(itemId < ItemList.length && ItemList[itemId] != null && ItemList[itemId].Owner != null)
                        deselect(Creator, transId, ItemList[itemId]);
                    continue;
                }
                TCItem item = getItem(itemId);
                if(item == null)
                    return false;
                TCUser owner = Core.Session.getUser(ssrc);
                if(owner == null)
                    return false;
                // select called with Creator stores Selected, which also turns a Qualified item of
                // the same owner into Selected.
                if(item.Owner != owner || item.SelectionState == Qualified)
                    select(Creator, transId, item, owner);
            }

            SelectionTransId = transId;
            return true;
        }
    }
    catch(IOException exception)
    {
        TCDebug.printError("error reading page selection list\n(IOException: " + exception.getMessage() + ")");
        throw exception;
    }
}

/**
 * Puts each listed item at its index in a new display order and fills the other positions with the
 * remaining shown items in their current order. Returns 7 with the order unchanged for an index
 * out of range, two items at one index, or more items than slots. Example: display A B C D with D
 * at 0 and B at 2 gives D A B C.
 */
public int rearrangeItems(TCUser creator, int transId, TCItem list[], int count, int indexes[])
{
    TCDebug.printInfo("  Page.rearrangeItems");
    if(creator != Creator && !isEditable)
        return 3;
    if(creator != Creator)
    {
        for(int i = 0; i < count; i++)
            if(list[i].Owner != null && list[i].Owner != creator)
                return 4;

    }
    // place the given items at their positions, then fill the gaps with the others in order
    TCItem newList[] = new TCItem[DisplayCount];
    for(int i = 0; i < count; i++)
    {
        if(indexes[i] < 0 || indexes[i] >= DisplayCount || newList[indexes[i]] != null)
            return 7;
        newList[indexes[i]] = list[i];
    }

    int free;
    // free is the lowest empty position.
    for(free = 0; free < DisplayCount && newList[free] != null; free++);
nextItem:
    for(int i = 0; i < DisplayCount; i++)
    {
        for(int j = 0; j < count; j++)
            if(DisplayList[i] == list[j])
                continue nextItem;

        // More leftover items than empty positions means the list named items that are not shown,
        // so the request is refused.
        if(free >= DisplayCount)
            return 7;
        newList[free] = DisplayList[i];
        free++;
        for(; free < DisplayCount && newList[free] != null; free++);
    }

    DisplayList = newList;
    if(transId != 0)
        ItemTransId = transId;
    if(Core.Page == this)
    {
        Core.View.prepareRefresh();
        for(int i = 0; i < count; i++)
            Core.View.refreshItem(list[i]);

        Core.View.doRefresh();
    }
    return 0;
}

/**
 * On the shown page drawMarker is called for the marker before it goes, as updateMarker does
 * around a move. The user is detached, later markers shift down, and each shifted user's MarkerId
 * is decremented so ids keep matching array positions.
 */
public void removeMarker(int markerId)
{
    TCDebug.printInfo("  Page.removeMarker");
    if(Core.Page == this)
        Core.View.drawMarker(markerId);
    MarkerList[markerId].MarkerPage = null;
    MarkerCount--;
    if(markerId < MarkerCount)
    {
        System.arraycopy(MarkerList, markerId + 1, MarkerList, markerId, MarkerCount - markerId);
        for(int j = markerId; j < MarkerCount; j++)
            MarkerList[j].MarkerId--;

    }
    MarkerList[MarkerCount] = null;
}

/**
 * Sets each item's bounds from the parallel x, y, width and height arrays through TCItem.reshape.
 */
public int reshapeItems(TCUser creator, int transId, TCItem list[], int count, int x[], int y[], int width[], int height[])
{
    TCDebug.printInfo("  Page.reshapeItems");
    if(creator != Creator && !isEditable)
        return 3;
    if(creator != Creator)
    {
        for(int i = 0; i < count; i++)
            if(list[i].Owner != null && list[i].Owner != creator)
                return 4;

    }
    if(Core.Page == this)
    {
        Core.View.prepareRefresh();
        for(int i = 0; i < count; i++)
            Core.View.refreshItem(list[i]);

    }
    for(int i = 0; i < count; i++)
        list[i].reshape(x[i], y[i], width[i], height[i]);

    if(transId != 0)
        ItemTransId = transId;
    if(Core.Page == this)
    {
        for(int i = 0; i < count; i++)
            Core.View.refreshItem(list[i]);

        Core.View.doRefresh();
    }
    return 0;
}

/**
 * Writes format byte 2, the title, size, background mode and RGB color, the background bitmap's
 * SaveId or -1, then the shown items in display order; items that are not shown are not saved.
 * Each item gets the display list, and loadPage reads group members back as indexes into that
 * order.
 */
public void savePage(DataOutputStream out)
    throws IOException
{
    TCDebug.printInfo("  Page.savePage");
    try
    {
        out.writeByte(2);
        out.writeUTF(Title);
        out.writeShort(Width);
        out.writeShort(Height);
        out.writeShort(BackgroundMode);
        out.writeInt(BackgroundColor.getRGB());
        if(BackgroundPattern == null)
            out.writeShort(-1);
        else
            out.writeShort(BackgroundPattern.SaveId);
        out.writeShort(DisplayCount);
        for(int i = 0; i < DisplayCount; i++)
            DisplayList[i].saveItem(out, DisplayList, DisplayCount);

    }
    catch(UTFDataFormatException exception)
    {
        TCDebug.printError("error saving page to file\n(UTFDataFormatException: " + exception.getMessage() + ")");
        throw exception;
    }
    catch(IOException exception)
    {
        TCDebug.printError("error saving page to file\n(IOException: " + exception.getMessage() + ")");
        throw exception;
    }
}

/**
 * Gives the item to selector. Returns 4 when a non-creator asks for an item someone else holds;
 * protection is not checked. If the local user is the selector, the view removes the item when it
 * is not Idle and adds it again afterwards. A Qualified item turns Selected when the creator's
 * selection snapshot arrives in readPageSelection.
 */
public int select(TCUser creator, int transId, TCItem item, TCUser selector)
{
    TCDebug.printInfo("  Page.select");
    if(creator != Creator && item.Owner != null && item.Owner != selector)
        return 4;
    if(Core.Page == this && selector == Core.myself && item.SelectionState != Idle)
        Core.View.exclude(item);
    item.Owner = selector;
    item.SelectionState = creator != Creator ? Qualified : Selected;
    if(Core.Page == this && selector == Core.myself)
        Core.View.include(item);
    if(transId != 0)
        SelectionTransId = transId;
    return 0;
}

/**
 * Checks all items first; then removes the items the local user held from the view, gives every
 * item to selector with one state, and adds them to the view in one call if the local user is the
 * selector.
 */
public int select(TCUser creator, int transId, TCItem list[], int count, TCUser selector)
{
    TCDebug.printInfo("  Page.select");
    if(creator != Creator)
    {
        for(int i = 0; i < count; i++)
            if(list[i].Owner != null && list[i].Owner != selector)
                return 4;

    }
    if(Core.Page == this)
    {
        TCItem ownItems[] = new TCItem[count];
        int ownCount = 0;
        for(int i = 0; i < count; i++)
            if(list[i].Owner == Core.myself)
            {
                ownItems[ownCount] = list[i];
                ownCount++;
            }

        if(ownCount > 0)
            Core.View.exclude(ownItems, ownCount);
    }
    int state = creator != Creator ? Qualified : Selected;
    for(int i = 0; i < count; i++)
    {
        list[i].Owner = selector;
        list[i].SelectionState = state;
    }
    if(Core.Page == this && selector == Core.myself)
        Core.View.include(list, count);

    if(transId != 0)
        SelectionTransId = transId;
    return 0;
}

/**
 * Reads a selection list the way the deselect reader does and passes it to Core.select with the
 * selector.
 */
public int select(RTPPacket packet, TCUser creator, TCUser selector)
    throws IOException
{
    try
    {
        int transId = packet.readUnsignedShort();
        if(creator != Creator)
            transId = 0;
        int count = packet.readUnsignedShort();
        TCItem list[] = new TCItem[count];
        for(int i = 0; i < count; i++)
        {
            list[i] = getItem(packet.readUnsignedShort());
            if(list[i] == null)
                return 7;
        }

        return Core.select(this, creator, transId, list, count, selector);
    }
    catch(IOException exception)
    {
        TCDebug.printError("error reading selection list\n(IOException: " + exception.getMessage() + ")");
        throw exception;
    }
}

/**
 * Writes SelectionTransId, the count and each item id, first bumping SelectionTransId when asked.
 */
public void select(RTPPacket packet, TCItem list[], int count, boolean _incrementTransId)
    throws IOException
{
    if(_incrementTransId)
        SelectionTransId++;
    try
    {
        packet.writeShort(SelectionTransId);
        packet.writeShort(count);
        for(int j = 0; j < count; j++)
            packet.writeShort(list[j].ItemId);

    }
    catch(IOException exception)
    {
        TCDebug.printError("error writing selection list\n(IOException: " + exception.getMessage() + ")");
        throw exception;
    }
}

/**
 * Replaces the item's bitmap, with the checks and refresh of addNode.
 */
public int setBitmap(TCUser creator, int transId, TCItem item, TCBitmap bitmap)
{
    TCDebug.printInfo("  Page.setBitmap");
    if(creator != Creator && !isEditable)
        return 3;
    if(item.Owner != null && item.Owner != creator && creator != Creator)
        return 4;
    if(Core.Page == this)
    {
        Core.View.prepareRefresh();
        Core.View.refreshItem(item);
    }
    item.setBitmap(bitmap);
    if(transId != 0)
        ItemTransId = transId;
    if(Core.Page == this)
    {
        Core.View.refreshItem(item);
        Core.View.doRefresh();
    }
    return 0;
}

/**
 * Gives every item one fill color after the usual checks; like flipLRItems, it refreshes only
 * after the change.
 */
public int setFillColor(TCUser creator, int transId, TCItem list[], int count, Color color)
{
    TCDebug.printInfo("  Page.setFillColor");
    if(creator != Creator && !isEditable)
        return 3;
    if(creator != Creator)
    {
        for(int i = 0; i < count; i++)
            if(list[i].Owner != null && list[i].Owner != creator)
                return 4;

    }
    for(int i = 0; i < count; i++)
        list[i].setFillColor(color);

    if(transId != 0)
        ItemTransId = transId;
    if(Core.Page == this)
    {
        Core.View.prepareRefresh();
        for(int i = 0; i < count; i++)
            Core.View.refreshItem(list[i]);

        Core.View.doRefresh();
    }
    return 0;
}

/**
 * Per-item form: colors runs parallel to list.
 */
public int setFillColor(TCUser creator, int transId, TCItem list[], int count, Color colors[])
{
    TCDebug.printInfo("  Page.setFillColor");
    if(creator != Creator && !isEditable)
        return 3;
    if(creator != Creator)
    {
        for(int i = 0; i < count; i++)
            if(list[i].Owner != null && list[i].Owner != creator)
                return 4;

    }
    for(int i = 0; i < count; i++)
        list[i].setFillColor(colors[i]);

    if(transId != 0)
        ItemTransId = transId;
    if(Core.Page == this)
    {
        Core.View.prepareRefresh();
        for(int i = 0; i < count; i++)
            Core.View.refreshItem(list[i]);

        Core.View.doRefresh();
    }
    return 0;
}

/**
 * Sets per-item fonts from fonts, parallel to list, refreshing the items before and after.
 */
public int setFont(TCUser creator, int transId, TCItem list[], int count, Font fonts[])
{
    TCDebug.printInfo("  Page.setFont");
    if(creator != Creator && !isEditable)
        return 3;
    if(creator != Creator)
    {
        for(int i = 0; i < count; i++)
            if(list[i].Owner != null && list[i].Owner != creator)
                return 4;

    }
    if(Core.Page == this)
    {
        Core.View.prepareRefresh();
        for(int i = 0; i < count; i++)
            Core.View.refreshItem(list[i]);

    }
    for(int i = 0; i < count; i++)
        list[i].setFont(fonts[i]);

    if(transId != 0)
        ItemTransId = transId;
    if(Core.Page == this)
    {
        for(int i = 0; i < count; i++)
            Core.View.refreshItem(list[i]);

        Core.View.doRefresh();
    }
    return 0;
}

/**
 * Sets one font name on every item, refreshing before and after.
 */
public int setFontName(TCUser creator, int transId, TCItem list[], int count, String fontName)
{
    TCDebug.printInfo("  Page.setFontName");
    if(creator != Creator && !isEditable)
        return 3;
    if(creator != Creator)
    {
        for(int i = 0; i < count; i++)
            if(list[i].Owner != null && list[i].Owner != creator)
                return 4;

    }
    if(Core.Page == this)
    {
        Core.View.prepareRefresh();
        for(int i = 0; i < count; i++)
            Core.View.refreshItem(list[i]);

    }
    for(int i = 0; i < count; i++)
        list[i].setFontName(fontName);

    if(transId != 0)
        ItemTransId = transId;
    if(Core.Page == this)
    {
        for(int i = 0; i < count; i++)
            Core.View.refreshItem(list[i]);

        Core.View.doRefresh();
    }
    return 0;
}

/**
 * Sets one font size on every item, refreshing before and after.
 */
public int setFontSize(TCUser creator, int transId, TCItem list[], int count, int fontSize)
{
    TCDebug.printInfo("  Page.setFontSize");
    if(creator != Creator && !isEditable)
        return 3;
    if(creator != Creator)
    {
        for(int i = 0; i < count; i++)
            if(list[i].Owner != null && list[i].Owner != creator)
                return 4;

    }
    if(Core.Page == this)
    {
        Core.View.prepareRefresh();
        for(int i = 0; i < count; i++)
            Core.View.refreshItem(list[i]);

    }
    for(int i = 0; i < count; i++)
        list[i].setFontSize(fontSize);

    if(transId != 0)
        ItemTransId = transId;
    if(Core.Page == this)
    {
        for(int i = 0; i < count; i++)
            Core.View.refreshItem(list[i]);

        Core.View.doRefresh();
    }
    return 0;
}

/**
 * Sets one font style on every item, refreshing before and after.
 */
public int setFontStyle(TCUser creator, int transId, TCItem list[], int count, int fontStyle)
{
    TCDebug.printInfo("  Page.setFontStyle");
    if(creator != Creator && !isEditable)
        return 3;
    if(creator != Creator)
    {
        for(int i = 0; i < count; i++)
            if(list[i].Owner != null && list[i].Owner != creator)
                return 4;

    }
    if(Core.Page == this)
    {
        Core.View.prepareRefresh();
        for(int i = 0; i < count; i++)
            Core.View.refreshItem(list[i]);

    }
    for(int i = 0; i < count; i++)
        list[i].setFontStyle(fontStyle);

    if(transId != 0)
        ItemTransId = transId;
    if(Core.Page == this)
    {
        for(int i = 0; i < count; i++)
            Core.View.refreshItem(list[i]);

        Core.View.doRefresh();
    }
    return 0;
}

/**
 * Passes the node arrays and count to the item's setNodes, with the checks and refresh of addNode.
 */
public int setNodes(TCUser creator, int transId, TCItem item, int x[], int y[], int count)
{
    TCDebug.printInfo("  Page.setNodes");
    if(creator != Creator && !isEditable)
        return 3;
    if(item.Owner != null && item.Owner != creator && creator != Creator)
        return 4;
    if(Core.Page == this)
    {
        Core.View.prepareRefresh();
        Core.View.refreshItem(item);
    }
    item.setNodes(x, y, count);
    if(transId != 0)
        ItemTransId = transId;
    if(Core.Page == this)
    {
        Core.View.refreshItem(item);
        Core.View.doRefresh();
    }
    return 0;
}

/**
 * Gives every item one pen color; refreshed only after the change.
 */
public int setPenColor(TCUser creator, int transId, TCItem list[], int count, Color color)
{
    TCDebug.printInfo("  Page.setPenColor");
    if(creator != Creator && !isEditable)
        return 3;
    if(creator != Creator)
    {
        for(int i = 0; i < count; i++)
            if(list[i].Owner != null && list[i].Owner != creator)
                return 4;

    }
    for(int i = 0; i < count; i++)
        list[i].setPenColor(color);

    if(transId != 0)
        ItemTransId = transId;
    if(Core.Page == this)
    {
        Core.View.prepareRefresh();
        for(int i = 0; i < count; i++)
            Core.View.refreshItem(list[i]);

        Core.View.doRefresh();
    }
    return 0;
}

/**
 * Per-item form: colors runs parallel to list.
 */
public int setPenColor(TCUser creator, int transId, TCItem list[], int count, Color colors[])
{
    TCDebug.printInfo("  Page.setPenColor");
    if(creator != Creator && !isEditable)
        return 3;
    if(creator != Creator)
    {
        for(int i = 0; i < count; i++)
            if(list[i].Owner != null && list[i].Owner != creator)
                return 4;

    }
    for(int i = 0; i < count; i++)
        list[i].setPenColor(colors[i]);

    if(transId != 0)
        ItemTransId = transId;
    if(Core.Page == this)
    {
        Core.View.prepareRefresh();
        for(int i = 0; i < count; i++)
            Core.View.refreshItem(list[i]);

        Core.View.doRefresh();
    }
    return 0;
}

/**
 * Replaces the item's text, with the checks and refresh of addNode.
 */
public int setText(TCUser creator, int transId, TCItem item, String text)
{
    TCDebug.printInfo("  Page.setText");
    if(creator != Creator && !isEditable)
        return 3;
    if(item.Owner != null && item.Owner != creator && creator != Creator)
        return 4;
    if(Core.Page == this)
    {
        Core.View.prepareRefresh();
        Core.View.refreshItem(item);
    }
    item.setText(text);
    if(transId != 0)
        ItemTransId = transId;
    if(Core.Page == this)
    {
        Core.View.refreshItem(item);
        Core.View.doRefresh();
    }
    return 0;
}

/**
 * Resizes each item by the deltas, dragging the given handle, through TCItem.sizeBy.
 */
public int shapeItems(TCUser creator, int transId, TCItem list[], int count, int handle, int deltaWidth, int deltaHeight)
{
    TCDebug.printInfo("  Page.shapeItems");
    if(creator != Creator && !isEditable)
        return 3;
    if(creator != Creator)
    {
        for(int i = 0; i < count; i++)
            if(list[i].Owner != null && list[i].Owner != creator)
                return 4;

    }
    if(Core.Page == this)
    {
        Core.View.prepareRefresh();
        for(int i = 0; i < count; i++)
            Core.View.refreshItem(list[i]);

    }
    for(int i = 0; i < count; i++)
        list[i].sizeBy(handle, deltaWidth, deltaHeight);

    if(transId != 0)
        ItemTransId = transId;
    if(Core.Page == this)
    {
        for(int i = 0; i < count; i++)
            Core.View.refreshItem(list[i]);

        Core.View.doRefresh();
    }
    return 0;
}

/**
 * Inserts one item at index in the display order, clamping the index to the end and growing the
 * array by 32 when full. Example: with DisplayCount 3 and index 1, the count becomes 4, entries 1
 * and 2 move to 2 and 3, and the item lands at 1.
 */
public void showItem(TCItem item, int index)
{
    TCDebug.printInfo("  Page.showItem");
    if(index > DisplayCount)
        index = DisplayCount;
    if(DisplayCount == DisplayList.length)
    {
        TCItem items[] = new TCItem[DisplayCount + 32];
        System.arraycopy(DisplayList, 0, items, 0, DisplayCount);
        DisplayList = items;
    }
    DisplayCount++;
    if(index < DisplayCount)
        System.arraycopy(DisplayList, index, DisplayList, index + 1, DisplayCount - 1 - index);
    DisplayList[index] = item;
    if(Core.Page == this)
        Core.View.updateItem(item);
}

/**
 * Inserts a block of count items starting at index and shifts later items up by count; the array
 * grows to exactly the size needed. Example: with 5 shown and 2 added at 3, entries 3 and 4 move
 * to 5 and 6 and the new items fill 3 and 4.
 */
public void showItems(TCItem list[], int count, int index)
{
    TCDebug.printInfo("  Page.showItems");
    if(index > DisplayCount)
        index = DisplayCount;
    if(DisplayCount + count > DisplayList.length)
    {
        TCItem items[] = new TCItem[DisplayCount + count];
        System.arraycopy(DisplayList, 0, items, 0, DisplayCount);
        DisplayList = items;
    }
    if(index <= DisplayCount)
        System.arraycopy(DisplayList, index, DisplayList, index + count, DisplayCount - index);
    System.arraycopy(list, 0, DisplayList, index, count);
    DisplayCount += count;
    if(Core.Page == this)
    {
        Core.View.prepareRefresh();
        for(int i = 0; i < count; i++)
            Core.View.refreshItem(list[i]);

        Core.View.doRefresh();
    }
}

/**
 * Inserts items at their own target positions, each index counting in the final order. Example:
 * display A B with X at 0 and Y at 2 gives X A Y B. count must be at least 1, since the first
 * entries are read unconditionally.
 */
public void showItems(TCItem list[], int count, int indexes[])
{
    TCDebug.printInfo("  Page.showItems");
    if(DisplayCount + count > DisplayList.length)
    {
        TCItem items[] = new TCItem[DisplayCount + count];
        System.arraycopy(DisplayList, 0, items, 0, DisplayCount);
        DisplayList = items;
    }
    // sort the items by target position so earlier inserts don't shift later ones
    TCItem sorted[] = new TCItem[count];
    int sortedIndexes[] = new int[count];
    sorted[0] = list[0];
    sortedIndexes[0] = indexes[0];
    for(int j = 1; j < count; j++)
    {
        // Equal indexes keep their input order, because only a strictly larger stored index makes
        // room before it.
        int pos = 0;
        do
        {
            if(pos >= j)
                break;
            if(sortedIndexes[pos] > indexes[j])
            {
                System.arraycopy(sorted, pos, sorted, pos + 1, j - pos);
                System.arraycopy(sortedIndexes, pos, sortedIndexes, pos + 1, j - pos);
                break;
            }
            pos++;
        } while(true);
        sorted[pos] = list[j];
        sortedIndexes[pos] = indexes[j];
    }

    for(int i = 0; i < count; i++)
    {
        // Each index is clamped to 0..DisplayCount, so an index past the end appends.
        int index = max(0, min(sortedIndexes[i], DisplayCount));
        DisplayCount++;
        if(index < DisplayCount)
            System.arraycopy(DisplayList, index, DisplayList, index + 1, DisplayCount - 1 - index);
        DisplayList[index] = sorted[i];
    }

    if(Core.Page == this)
    {
        Core.View.prepareRefresh();
        for(int i = 0; i < count; i++)
            Core.View.refreshItem(list[i]);

        Core.View.doRefresh();
    }
}

/**
 * For each group in the list, calls its ungroup and then removes the group item itself through
 * destroyItem with the same transaction id; other items are skipped.
 */
public int ungroupItems(TCUser creator, int transId, TCItem list[], int count)
{
    TCDebug.printInfo("  Page.ungroupItems");
    if(creator != Creator && !isEditable)
        return 3;
    if(creator != Creator)
    {
        for(int i = 0; i < count; i++)
            if(list[i].Owner != null && list[i].Owner != creator)
                return 4;

    }
    for(int i = 0; i < count; i++)
        if(list[i].ItemType == GroupItem)
        {
            list[i].ungroup();
            destroyItem(creator, transId, list[i]);
        }

    if(transId != 0)
        ItemTransId = transId;
    return 0;
}

/**
 * Repaints the shown page once the background bitmap is valid; BackgroundPattern is dereferenced,
 * so this must only run while a pattern is set.
 */
public void updateBitmap()
{
    TCDebug.printInfo("  Page.updateBitmap");
    if(BackgroundPattern.ValidationState == valid)
    {
        TCDebug.printInfo("bitmap for page \"" + Title + "\" validated");
        TCDebug.printInfo("BackgroundMode = " + BackgroundMode + ", Bitmap Dimension = " + BackgroundPattern.Width + "x" + BackgroundPattern.Height);
    }
    if(BackgroundPattern.ValidationState == valid && Core.Page == this)
        Core.View.repaint();
}

/**
 * Moves marker markerId to (x, y); on the shown page drawMarker is called at the old position and
 * again at the new one.
 */
public void updateMarker(int markerId, int x, int y)
{
    TCDebug.printInfo("  Page.updateMarker");
    if(Core.Page == this)
    {
        Core.View.drawMarker(markerId);
        MarkerList[markerId].MarkerX = x;
        MarkerList[markerId].MarkerY = y;
        Core.View.drawMarker(markerId);
    } else
    {
        MarkerList[markerId].MarkerX = x;
        MarkerList[markerId].MarkerY = y;
    }
}

/**
 * Sends only CommandTransId, the value readPageCommandList compares.
 */
public void writePageCommandList(RTPPacket packet)
    throws IOException
{
    TCDebug.printInfo("  Page.writePageCommandList");
    try
    {
        packet.writeShort(CommandTransId);
    }
    catch(IOException exception)
    {
        TCDebug.printError("error writing page command history\n(IOException: " + exception.getMessage() + ")");
        throw exception;
    }
}

/**
 * Sends ItemTransId and the ids of the shown items in display order, the layout readPageData
 * reads.
 */
public void writePageData(RTPPacket packet)
    throws IOException
{
    TCDebug.printInfo("  Page.writePageData");
    try
    {
        packet.writeShort(ItemTransId);
        packet.writeShort(DisplayCount);
        for(int i = 0; i < DisplayCount; i++)
            packet.writeShort(DisplayList[i].ItemId);

    }
    catch(IOException exception)
    {
        TCDebug.printError("error writing page item list\n(IOException: " + exception.getMessage() + ")");
        throw exception;
    }
}

/**
 * Sends the full page description in the order readPageInfo reads it, without bumping InfoTransId;
 * a missing background bitmap goes out as SSRC 0 and id 0.
 */
public void writePageInfo(RTPPacket packet)
    throws IOException
{
    TCDebug.printInfo("  Page.writePageInfo");
    try
    {
        packet.writeShort(InfoTransId);
        packet.writeUTF(Title);
        packet.writeShort(Width);
        packet.writeShort(Height);
        packet.writeShort(isEditable ? 1 : 0);
        packet.writeInt(TimeStamp);
        packet.writeShort(isAccepted ? 1 : 0);
        packet.writeShort(BackgroundMode);
        packet.writeInt(BackgroundColor.getRGB());
        if(BackgroundPattern == null)
        {
            packet.writeInt(0);
            packet.writeShort(0);
        } else
        {
            packet.writeInt(BackgroundPattern.Creator.SSRC);
            packet.writeShort(BackgroundPattern.BitmapId);
        }
    }
    catch(UTFDataFormatException exception)
    {
        TCDebug.printError("error writing page specification\n(UTFDataFormatException: " + exception.getMessage() + ")");
        throw exception;
    }
    catch(IOException exception)
    {
        TCDebug.printError("error writing page specification\n(IOException: " + exception.getMessage() + ")");
        throw exception;
    }
}

/**
 * Sends SelectionTransId and, for each item id from 0 up to the last non-null slot, the owner's
 * SSRC or 0 for an empty or free slot. Example: slots holding A owned by SSRC 7, null, free B,
 * null send count 3 and then 7, 0, 0.
 */
public void writePageSelection(RTPPacket packet)
    throws IOException
{
    TCDebug.printInfo("  Page.writePageSelection");
    try
    {
        packet.writeShort(SelectionTransId);
        int n = ItemList.length;
        while(n > 0 && ItemList[n - 1] == null)
            n--;
        packet.writeShort(n);
        for(int i = 0; i < n; i++)
            if(ItemList[i] == null)
                packet.writeInt(0);
            else
            if(ItemList[i].Owner == null)
                packet.writeInt(0);
            else
                packet.writeInt(ItemList[i].Owner.SSRC);

    }
    catch(IOException exception)
    {
        TCDebug.printError("error writing page selection list\n(IOException: " + exception.getMessage() + ")");
        throw exception;
    }
}

/**
 * Integer max and min used by the layout, printing and array-growing code.
 */
final int max(int i, int j)
{
    if(i > j)
        return i;
    else
        return j;
}

final int min(int i, int j)
{
    if(i < j)
        return i;
    else
        return j;
}

}
