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

public static final int PageMoved = 0;

public static final int PageRenamed = 1;

public static final int PageResized = 2;

public static final int BackgroundChanged = 3;

public static final int PageChanged = 4;

public static final int ItemRearranged = 5;

public static final int ItemCreated = 6;

public static final int ItemDestroyed = 7;

public static final int ItemModified = 8;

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

public static final int ColorMode = 0;

public static final int PatternMode = 1;

public static final int ImageMode = 2;

public static final int HAlignN = 0;

public static final int HAlignL = 1;

public static final int HAlignC = 2;

public static final int HAlignR = 3;

public static final int VAlignN = 0;

public static final int VAlignT = 1;

public static final int VAlignC = 2;

public static final int VAlignB = 3;

public static final int HDistributeN = 0;

public static final int HDistributeC = 1;

public static final int HDistributeE = 2;

public static final int VDistributeN = 0;

public static final int VDistributeC = 1;

public static final int VDistributeE = 2;

public static final int Idle = 0;

public static final int Qualified = 1;

public static final int Selected = 2;

public static final int Locked = 3;

public static final int invalid = 0;

public static final int knownSize = 1;

public static final int knownContent = 2;

public static final int valid = 3;

static TCCore Core;

static TCPageListener ObserverList[] = new TCPageListener[8];

static int ObserverCount = 0;

static TCPageEvent EventList[] = new TCPageEvent[16];

static int EventCount = 0;

TCUser Creator;

int PageId;

int TimeStamp;

boolean isAccepted;

String Title;

int Width;

int Height;

int BackgroundMode;

Color BackgroundColor;

TCBitmap BackgroundPattern;

boolean isEditable;

boolean isDirty;

TCItem ItemList[];

int ItemCount;

TCItem DisplayList[];

int DisplayCount;

TCCommandStack CommandStack;

TCUser MarkerList[];

int MarkerCount;

public static final boolean keepTransId = false;

public static final boolean incrementTransId = true;

int InfoTransId;

int ItemTransId;

int SelectionTransId;

int CommandTransId;

public TCPage(TCUser tcuser, int i)
{
    Creator = tcuser;
    PageId = i;
    TimeStamp = 0;
    isAccepted = tcuser == Core.Session.Creator;
    Title = "(unknown)";
    Width = 640;
    Height = 480;
    BackgroundMode = 0;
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
    int j = tcuser != Core.myself ? 0 : 1;
    CommandTransId = j;
    SelectionTransId = j;
    ItemTransId = j;
    InfoTransId = j;
}

public TCPage(TCUser tcuser, int i, String s, int j, int k, boolean flag, int l, Color color, TCBitmap tcbitmap)
{
    this(tcuser, i);
    Title = s;
    Width = j;
    Height = k;
    isEditable = flag;
    BackgroundMode = l;
    BackgroundColor = color;
    BackgroundPattern = tcbitmap;
    if(tcbitmap != null)
        tcbitmap.addClient(this);
}

public static void addObserver(TCPageListener tcpagelistener)
{
    if(tcpagelistener == null)
        return;
    for(int i = 0; i < ObserverCount; i++)
        if(ObserverList[i] == tcpagelistener)
            return;

    if(ObserverCount == ObserverList.length)
    {
        TCPageListener tcpagelistener1[] = new TCPageListener[ObserverCount + 4];
        System.arraycopy(ObserverList, 0, tcpagelistener1, 0, ObserverCount);
        ObserverList = tcpagelistener1;
    }
    ObserverList[ObserverCount] = tcpagelistener;
    ObserverCount++;
}

public static TCPageEvent newPageEvent()
{
    if(EventCount == 0)
        return new TCPageEvent();
    EventCount--;
    return EventList[EventCount];
}

public static void notifyObservers(TCPageEvent tcpageevent)
{
    for(int i = 0; i < ObserverCount; i++)
        ObserverList[i].handlePageEvent(tcpageevent);

    tcpageevent.clear();
    if(EventCount == EventList.length)
    {
        TCPageEvent tcpageevent1[] = new TCPageEvent[EventCount + 16];
        System.arraycopy(EventList, 0, tcpageevent1, 0, EventCount);
        EventList = tcpageevent1;
    }
    EventList[EventCount] = tcpageevent;
    EventCount++;
}

public static void removeObserver(TCPageListener tcpagelistener)
{
    if(tcpagelistener == null)
        return;
    for(int i = 0; i < ObserverCount; i++)
    {
        if(ObserverList[i] != tcpagelistener)
            continue;
        ObserverCount--;
        if(i < ObserverCount)
            System.arraycopy(ObserverList, i + 1, ObserverList, i, ObserverCount - i);
        ObserverList[ObserverCount] = null;
        return;
    }

}

public int addItems(TCUser tcuser, int i, TCItem atcitem[], int j, int k)
{
    TCDebug.printInfo("  Page.addItems");
    if(tcuser != Creator && !isEditable)
        return 3;
    showItems(atcitem, j, k);
    if(i != 0)
        ItemTransId = i;
    return 0;
}

public int addMarker(TCUser tcuser, int i, int j)
{
    TCDebug.printInfo("  Page.addMarker");
    if(MarkerCount == MarkerList.length)
    {
        TCUser atcuser[] = new TCUser[MarkerCount + 8];
        System.arraycopy(MarkerList, 0, atcuser, 0, MarkerCount);
        MarkerList = atcuser;
    }
    MarkerList[MarkerCount] = tcuser;
    tcuser.MarkerPage = this;
    tcuser.MarkerX = i;
    tcuser.MarkerY = j;
    MarkerCount++;
    if(Core.Page == this)
        Core.View.drawMarker(MarkerCount - 1);
    return MarkerCount - 1;
}

public int addNode(TCUser tcuser, int i, TCItem tcitem, int j, int k)
{
    TCDebug.printInfo("  Page.addNode");
    if(tcuser != Creator && !isEditable)
        return 3;
    if(tcitem.Owner != null && tcitem.Owner != tcuser && tcuser != Creator)
        return 4;
    if(Core.Page == this)
    {
        Core.View.prepareRefresh();
        Core.View.refreshItem(tcitem);
    }
    tcitem.addNode(j, k);
    if(i != 0)
        ItemTransId = i;
    if(Core.Page == this)
    {
        Core.View.refreshItem(tcitem);
        Core.View.doRefresh();
    }
    return 0;
}

public int addNode(TCUser tcuser, int i, TCItem tcitem, int j, int k, int l)
{
    TCDebug.printInfo("  Page.addNode");
    if(tcuser != Creator && !isEditable)
        return 3;
    if(tcitem.Owner != null && tcitem.Owner != tcuser && tcuser != Creator)
        return 4;
    if(Core.Page == this)
    {
        Core.View.prepareRefresh();
        Core.View.refreshItem(tcitem);
    }
    tcitem.insertNode(j, k, l);
    if(i != 0)
        ItemTransId = i;
    if(Core.Page == this)
    {
        Core.View.refreshItem(tcitem);
        Core.View.doRefresh();
    }
    return 0;
}

public int alignItems(TCUser tcuser, int i, TCItem atcitem[], int j, int k, int l)
{
    TCDebug.printInfo("  Page.alignItems");
    if(tcuser != Creator && !isEditable)
        return 3;
    if(tcuser != Creator)
    {
        for(int i1 = 0; i1 < j; i1++)
            if(atcitem[i1].Owner != null && atcitem[i1].Owner != tcuser)
                return 4;

    }
    if(Core.Page == this)
    {
        Core.View.prepareRefresh();
        for(int j1 = 0; j1 < j; j1++)
            Core.View.refreshItem(atcitem[j1]);

    }
    // the last item is the reference the others are aligned to
    switch(k)
    {
    case 1:
        int l1 = atcitem[j - 1].X;
        for(int j2 = 0; j2 < j - 1; j2++)
            atcitem[j2].moveBy(l1 - atcitem[j2].X, 0);

        break;

    case 2:
        int i2 = atcitem[j - 1].X + atcitem[j - 1].Width / 2;
        for(int k2 = 0; k2 < j - 1; k2++)
            atcitem[k2].moveBy(i2 - (atcitem[k2].X + atcitem[k2].Width / 2), 0);

        break;

    case 3:
        int j3 = atcitem[j - 1].X + atcitem[j - 1].Width;
        for(int l2 = 0; l2 < j - 1; l2++)
            atcitem[l2].moveBy(j3 - (atcitem[l2].X + atcitem[l2].Width), 0);

        break;
    }
    switch(l)
    {
    case 1:
        int k1 = atcitem[j - 1].Y;
        for(int i3 = 0; i3 < j - 1; i3++)
            atcitem[i3].moveBy(0, k1 - atcitem[i3].Y);

        break;

    case 2:
        int j1 = atcitem[j - 1].Y + atcitem[j - 1].Height / 2;
        for(int k2 = 0; k2 < j - 1; k2++)
            atcitem[k2].moveBy(0, j1 - (atcitem[k2].Y + atcitem[k2].Height / 2));

        break;

    case 3:
        int l1 = atcitem[j - 1].Y + atcitem[j - 1].Height;
        for(int i2 = 0; i2 < j - 1; i2++)
            atcitem[i2].moveBy(0, l1 - (atcitem[i2].Y + atcitem[i2].Height));

        break;
    }
    if(i != 0)
        ItemTransId = i;
    if(Core.Page == this)
    {
        for(int k3 = 0; k3 < j; k3++)
            Core.View.refreshItem(atcitem[k3]);

        Core.View.doRefresh();
    }
    return 0;
}

public void arrangeItems(TCItem atcitem[], int i)
{
    TCDebug.printInfo("  Page.arrangeItems");
    TCItem atcitem1[] = new TCItem[DisplayCount];
    int j = 0;
    for(int k = 0; k < DisplayCount; k++)
        if(!DisplayList[k].isAccepted)
        {
            atcitem1[j] = DisplayList[k];
            j++;
        }

    if(i + j > DisplayList.length)
        DisplayList = new TCItem[i + j];
    if(i > 0)
        System.arraycopy(atcitem, 0, DisplayList, 0, i);
    if(j > 0)
        System.arraycopy(atcitem1, 0, DisplayList, i, j);
    DisplayCount = i + j;
    if(Core.Page == this)
        Core.View.repaint();
}

public int changePageBackground(TCUser tcuser, int i, int j, Color color, TCBitmap tcbitmap)
{
    TCDebug.printInfo("  Page.changePageBackground");
    if(tcuser != Creator && !isEditable)
        return 3;
    if(BackgroundMode == j && (BackgroundColor == color || BackgroundColor != null && BackgroundColor.equals(color)) && BackgroundPattern == tcbitmap)
        return 1;
    BackgroundMode = j;
    BackgroundColor = color;
    Core.Drawing.setDirty();
    if(BackgroundPattern != tcbitmap)
    {
        if(BackgroundPattern != null)
            BackgroundPattern.removeClient(this);
        BackgroundPattern = tcbitmap;
        if(tcbitmap != null && j == 2 && tcbitmap.Bitmap != null)
            Toolkit.getDefaultToolkit().prepareImage(tcbitmap.Bitmap, Width, Height, this);
        if(tcbitmap != null)
            tcbitmap.addClient(this);
    }
    if(i != 0)
        InfoTransId = i;
    if(Core.Page == this)
        Core.View.repaint();
    return 0;
}

public int changePageBackground(RTPPacket rtppacket, TCUser tcuser)
    throws IOException
{
    try
    {
        int i = rtppacket.readUnsignedShort();
        if(tcuser == Creator)
        {
            if(InfoTransId >= i)
                return 6;
        } else
        {
            i = 0;
        }
        int j = rtppacket.readUnsignedShort();
        if(j > 2)
            return 7;
        Color color = new Color(rtppacket.readInt());
        TCBitmap tcbitmap = null;
        int k = rtppacket.readInt();
        if(k != 0)
        {
            TCUser tcuser1 = Core.Session.getUser(k);
            if(tcuser1 == null)
                return 7;
            tcbitmap = tcuser1.getBitmap(rtppacket.readUnsignedShort());
            if(tcbitmap == null)
                return 7;
        }
        return Core.setPageBackground(this, tcuser, i, j, color, tcbitmap);
    }
    catch(IOException ioexception)
    {
        TCDebug.printError("error reading page background\n(IOException: " + ioexception.getMessage() + ")");
        throw ioexception;
    }
}

public void changePageBackground(RTPPacket rtppacket, boolean flag)
    throws IOException
{
    if(flag)
        InfoTransId++;
    try
    {
        rtppacket.writeShort(InfoTransId);
        rtppacket.writeShort(BackgroundMode);
        rtppacket.writeInt(BackgroundColor.getRGB());
        if(BackgroundPattern == null)
        {
            rtppacket.writeInt(0);
            rtppacket.writeShort(0);
        } else
        {
            rtppacket.writeInt(BackgroundPattern.Creator.SSRC);
            rtppacket.writeShort(BackgroundPattern.BitmapId);
        }
    }
    catch(IOException ioexception)
    {
        TCDebug.printError("error writing page background\n(IOException: " + ioexception.getMessage() + ")");
        throw ioexception;
    }
}

public int changePageProtection(TCUser tcuser, int i, boolean flag)
{
    TCDebug.printInfo("  Page.changePageProtection");
    if(tcuser != Creator && isEditable != flag)
        return 3;
    if(isEditable != flag)
    {
        isEditable = flag;
        notifyObservers(newPageEvent().preparedFor(4, this, 0));
        if(i != 0)
            InfoTransId = i;
        return 0;
    } else
    {
        return 1;
    }
}

public int changePageSize(TCUser tcuser, int i, int j, int k)
{
    TCDebug.printInfo("  Page.changePageSize");
    if(tcuser != Creator && !isEditable)
        return 3;
    if(Width == j && Height == k)
        return 1;
    Width = j;
    Height = k;
    notifyObservers(newPageEvent().preparedFor(2, this, 0));
    Core.Drawing.setDirty();
    if(Core.Page == this)
        Core.View.setSize(j, k);
    if(i != 0)
        InfoTransId = i;
    return 0;
}

public int changePageSize(RTPPacket rtppacket, TCUser tcuser)
    throws IOException
{
    try
    {
        int i = rtppacket.readUnsignedShort();
        if(tcuser == Creator)
        {
            if(InfoTransId >= i)
                return 6;
        } else
        {
            i = 0;
        }
        return Core.setPageSize(this, tcuser, i, rtppacket.readUnsignedShort(), rtppacket.readUnsignedShort());
    }
    catch(IOException ioexception)
    {
        TCDebug.printError("error reading page size\n(IOException: " + ioexception.getMessage() + ")");
        throw ioexception;
    }
}

public void changePageSize(RTPPacket rtppacket, boolean flag)
    throws IOException
{
    if(flag)
        InfoTransId++;
    try
    {
        rtppacket.writeShort(InfoTransId);
        rtppacket.writeShort(Width);
        rtppacket.writeShort(Height);
    }
    catch(IOException ioexception)
    {
        TCDebug.printError("error writing page size\n(IOException: " + ioexception.getMessage() + ")");
        throw ioexception;
    }
}

public int changePageTitle(TCUser tcuser, int i, String s)
{
    TCDebug.printInfo("  Page.changePageTitle (Origin = " + tcuser.Name + ")");
    if(tcuser != Creator && !isEditable)
        return 3;
    if(!Title.equals(s))
    {
        Title = s;
        Core.Drawing.setDirty();
        notifyObservers(newPageEvent().preparedFor(1, this, Core.Drawing.getIndexOf(this)));
        if(i != 0)
            InfoTransId = i;
        return 0;
    } else
    {
        return 1;
    }
}

public int changePageTitle(RTPPacket rtppacket, TCUser tcuser)
    throws IOException
{
    try
    {
        int i = rtppacket.readUnsignedShort();
        if(tcuser == Creator)
        {
            if(InfoTransId >= i)
                return 6;
        } else
        {
            i = 0;
        }
        return Core.setPageTitle(this, tcuser, i, rtppacket.readUTF());
    }
    catch(UTFDataFormatException utfdataformatexception)
    {
        TCDebug.printError("error reading page title\n(UTFDataFormatException: " + utfdataformatexception.getMessage() + ")");
        throw utfdataformatexception;
    }
    catch(IOException ioexception)
    {
        TCDebug.printError("error reading page title\n(IOException: " + ioexception.getMessage() + ")");
        throw ioexception;
    }
}

public void changePageTitle(RTPPacket rtppacket, boolean flag)
    throws IOException
{
    if(flag)
        InfoTransId++;
    try
    {
        rtppacket.writeShort(InfoTransId);
        rtppacket.writeUTF(Title);
    }
    catch(UTFDataFormatException utfdataformatexception)
    {
        TCDebug.printError("error writing page title\n(UTFDataFormatException: " + utfdataformatexception.getMessage() + ")");
        throw utfdataformatexception;
    }
    catch(IOException ioexception)
    {
        TCDebug.printError("error writing page title\n(IOException: " + ioexception.getMessage() + ")");
        throw ioexception;
    }
}

public void confirmItem(TCItem tcitem)
{
    TCDebug.printInfo("  Page.confirmItem");
    if(ItemCount != ItemList.length)
    {
        for(int i = 0; i < ItemList.length; i++)
            if(ItemList[i] == null)
            {
                Core.myself.ItemList[tcitem.ItemId] = null;
                Core.myself.ItemCount--;
                ItemList[i] = tcitem;
                tcitem.ItemId = i;
                break;
            }

    } else
    {
        TCItem atcitem[] = new TCItem[min(ItemCount + 32, 65535)];
        System.arraycopy(ItemList, 0, atcitem, 0, ItemCount);
        ItemList = atcitem;
        Core.myself.ItemList[tcitem.ItemId] = null;
        Core.myself.ItemCount--;
        ItemList[ItemCount] = tcitem;
        tcitem.ItemId = ItemCount;
    }
    ItemCount++;
    if(Core.Page == this)
        Core.View.updateItem(tcitem);
}

public TCItem createBitmapItem(TCUser tcuser, int i, int j, int k)
{
    TCUser tcuser1 = Core.Session.getUser(j);
    if(tcuser1 == null)
        return null;
    TCBitmap tcbitmap = tcuser1.getBitmap(k);
    if(tcbitmap == null)
        return null;
    else
        return createBitmapItem(tcuser, i, tcbitmap);
}

public TCItem createBitmapItem(TCUser tcuser, int i, TCBitmap tcbitmap)
{
    TCDebug.printInfo("  Page.createBitmapItem");
    TCItem tcitem = createItem(tcuser, i, 8, 0, 0);
    if(tcitem != null)
        setBitmap(tcuser, 0, tcitem, tcbitmap);
    return tcitem;
}

public TCItem createItem(TCUser tcuser, int i, int j, int k, int l)
{
    TCDebug.printInfo("  Page.createItem");
    if(Creator != tcuser && !isEditable)
        return null;
    if(DisplayCount == 170)
        return null;
    TCItem tcitem = null;
    // items on an editable page are numbered in the page's own list on every site, so that the
    // commands of all users name the same item everywhere
    if(Creator == tcuser || isEditable)
    {
        TCDebug.printInfo("creating confirmed item");
        if(ItemCount != ItemList.length)
        {
            for(int i1 = 0; i1 < ItemList.length; i1++)
                if(ItemList[i1] == null)
                {
                    tcitem = new TCItem(this, j, i1, k, l, true);
                    ItemList[i1] = tcitem;
                    break;
                }

        } else
        {
            TCItem atcitem[] = new TCItem[min(ItemCount + 32, 65535)];
            System.arraycopy(ItemList, 0, atcitem, 0, ItemCount);
            ItemList = atcitem;
            tcitem = new TCItem(this, j, ItemCount, k, l, true);
            ItemList[ItemCount] = tcitem;
        }
        ItemCount++;
    } else
    {
        TCDebug.printInfo("creating unconfirmed item");
        tcitem = Core.myself.createItem(this, j, k, l);
    }
    TCDebug.printInfo("item = " + tcitem);
    if(tcitem != null)
    {
        showItem(tcitem, DisplayCount);
        if(tcuser == Core.myself)
            Core.View.setExpectedItem(tcitem);
    }
    if(i != 0)
        ItemTransId = i;
    return tcitem;
}

public TCItem createItem(TCUser tcuser, int i, int j, int k, int l, Color color, Color color1, Font font)
{
    TCItem tcitem = createItem(tcuser, i, j, k, l);
    if(tcitem != null)
    {
        tcitem.PenColor = color;
        tcitem.FillColor = color1;
        if(j == 7)
            tcitem.setFont(font);
    }
    return tcitem;
}

public TCItem createItem(TCUser tcuser, int i, TCItem tcitem)
{
    TCDebug.printInfo("  Page.createItem (from duplicate)");
    if(Creator != tcuser && !isEditable)
        return null;
    if(DisplayCount == 170)
        return null;
    TCItem tcitem1 = null;
    if(Creator == tcuser || isEditable)
    {
        if(ItemCount != ItemList.length)
        {
            for(int j = 0; j < ItemList.length; j++)
                if(ItemList[j] == null)
                {
                    // the slot is taken before a group's copy takes others for its members
                    ItemList[j] = tcitem;
                    ItemCount++;
                    tcitem1 = new TCItem(this, j, tcitem, true);
                    ItemList[j] = tcitem1;
                    break;
                }

        } else
        {
            TCItem atcitem[] = new TCItem[min(ItemCount + 32, 65535)];
            System.arraycopy(ItemList, 0, atcitem, 0, ItemCount);
            ItemList = atcitem;
            int j = ItemCount++;
            ItemList[j] = tcitem;
            tcitem1 = new TCItem(this, j, tcitem, true);
            ItemList[j] = tcitem1;
        }
    } else
    {
        tcitem1 = Core.myself.createItem(this, tcitem);
    }
    if(tcitem1 != null)
        showItem(tcitem1, DisplayCount);
    if(i != 0)
        ItemTransId = i;
    return tcitem1;
}

public int deleteNode(TCUser tcuser, int i, TCItem tcitem, int j)
{
    TCDebug.printInfo("  Page.deleteNode");
    if(tcuser != Creator && !isEditable)
        return 3;
    if(tcitem.Owner != null && tcitem.Owner != tcuser && tcuser != Creator)
        return 4;
    if(Core.Page == this)
    {
        Core.View.prepareRefresh();
        Core.View.refreshItem(tcitem);
    }
    tcitem.deleteNode(j);
    if(i != 0)
        ItemTransId = i;
    if(Core.Page == this)
    {
        Core.View.refreshItem(tcitem);
        Core.View.doRefresh();
    }
    return 0;
}

public int deselect(TCUser tcuser, int i, TCItem tcitem)
{
    TCDebug.printInfo("  Page.deselect");
    if(tcuser != Creator && tcitem.Owner != null && tcitem.Owner != tcuser)
        return 4;
    if(Core.Page == this && tcitem.Owner == Core.myself)
        Core.View.exclude(tcitem);
    tcitem.Owner = null;
    tcitem.SelectionState = 0;
    if(i != 0)
        SelectionTransId = i;
    return 0;
}

public int deselect(TCUser tcuser, int i, TCItem atcitem[], int j)
{
    TCDebug.printInfo("  Page.deselect");
    if(tcuser != Creator)
    {
        for(int k = 0; k < j; k++)
            if(atcitem[k].Owner != null && atcitem[k].Owner != tcuser)
                return 4;

    }
    if(Core.Page == this)
    {
        TCItem atcitem1[] = new TCItem[j];
        int l = 0;
        for(int i1 = 0; i1 < j; i1++)
            if(atcitem[i1].Owner == Core.myself)
            {
                atcitem1[l] = atcitem[i1];
                l++;
            }

        if(l > 0)
            Core.View.exclude(atcitem1, l);
    }
    for(int j1 = 0; j1 < j; j1++)
    {
        atcitem[j1].Owner = null;
        atcitem[j1].SelectionState = 0;
    }

    if(i != 0)
        SelectionTransId = i;
    return 0;
}

public int deselect(RTPPacket rtppacket, TCUser tcuser)
    throws IOException
{
    try
    {
        int i = rtppacket.readUnsignedShort();
        if(tcuser != Creator)
            i = 0;
        int j = rtppacket.readUnsignedShort();
        TCItem atcitem[] = new TCItem[j];
        for(int k = 0; k < j; k++)
        {
            atcitem[k] = getItem(rtppacket.readUnsignedShort());
            if(atcitem[k] == null)
                return 7;
        }

        return Core.deselect(this, tcuser, i, atcitem, j);
    }
    catch(IOException ioexception)
    {
        TCDebug.printError("error reading deselection list\n(IOException: " + ioexception.getMessage() + ")");
        throw ioexception;
    }
}

public void deselect(RTPPacket rtppacket, TCItem atcitem[], int i, boolean flag)
    throws IOException
{
    if(flag)
        SelectionTransId++;
    try
    {
        rtppacket.writeShort(SelectionTransId);
        rtppacket.writeShort(i);
        for(int j = 0; j < i; j++)
            rtppacket.writeShort(atcitem[j].ItemId);

    }
    catch(IOException ioexception)
    {
        TCDebug.printError("error writing deselection list\n(IOException: " + ioexception.getMessage() + ")");
        throw ioexception;
    }
}

public int destroyItem(TCUser tcuser, int i, TCItem tcitem)
{
    TCDebug.printInfo("  Page.destroyItem");
    if(tcuser != Creator && !isEditable)
        return 3;
    if(tcitem.Owner != null && tcitem.Owner != tcuser && tcuser != Creator)
        return 4;
    tcitem.destroy(tcuser, i);
    if(Core.Page == this)
    {
        Core.View.prepareRefresh();
        Core.View.refreshItem(tcitem);
    }
    deselect(tcuser, 0, tcitem);
    if(tcitem.isAccepted)
    {
        ItemList[tcitem.ItemId] = null;
        ItemCount--;
    } else
    {
        Core.myself.destroyItem(tcitem);
    }
    hideItem(tcitem);
    if(i != 0)
        ItemTransId = i;
    if(Core.Page == this)
        Core.View.doRefresh();
    return 0;
}

public int destroyItems(TCUser tcuser, int i, TCItem atcitem[], int j)
{
    TCDebug.printInfo("  Page.destroyItems");
    if(tcuser != Creator && !isEditable)
        return 3;
    if(tcuser != Creator)
    {
        for(int k = 0; k < j; k++)
            if(atcitem[k].Owner != null && atcitem[k].Owner != tcuser)
                return 4;

    }
    for(int l = 0; l < j; l++)
        atcitem[l].destroy(tcuser, i);

    if(Core.Page == this)
    {
        Core.View.prepareRefresh();
        for(int i1 = 0; i1 < j; i1++)
            Core.View.refreshItem(atcitem[i1]);

    }
    deselect(tcuser, 0, atcitem, j);
    for(int j1 = 0; j1 < j; j1++)
    {
        if(atcitem[j1].isAccepted)
        {
            ItemList[atcitem[j1].ItemId] = null;
            ItemCount--;
        } else
        {
            Core.myself.destroyItem(atcitem[j1]);
        }
        hideItem(atcitem[j1]);
    }

    if(i != 0)
        ItemTransId = i;
    if(Core.Page == this)
        Core.View.doRefresh();
    return 0;
}

public int distributeItems(TCUser tcuser, int i, TCItem atcitem[], int j, int k, int l)
{
    TCDebug.printInfo("  Page.distributeItems");
    if(tcuser != Creator && !isEditable)
        return 3;
    if(tcuser != Creator)
    {
        for(int i1 = 0; i1 < j; i1++)
            if(atcitem[i1].Owner != null && atcitem[i1].Owner != tcuser)
                return 4;

    }
    if(Core.Page == this)
    {
        Core.View.prepareRefresh();
        for(int j1 = 0; j1 < j; j1++)
            Core.View.refreshItem(atcitem[j1]);

    }
    TCItem atcitem1[] = new TCItem[j];
    if(k != 0)
    {
        // sort the items by X while collecting the overall extent
        atcitem1[0] = atcitem[0];
        int k1 = atcitem[0].X;
        int i2 = atcitem[0].X + atcitem[0].Width;
        int i3 = atcitem[0].Width;
        for(int j3 = 1; j3 < j; j3++)
        {
            k1 = min(k1, atcitem[j3].X);
            i2 = max(i2, atcitem[j3].X + atcitem[j3].Width);
            i3 += atcitem[j3].Width;
            int j4 = 0;
            do
            {
                if(j4 >= j3)
                    break;
                if(atcitem[j3].X < atcitem1[j4].X)
                {
                    System.arraycopy(atcitem1, j4, atcitem1, j4 + 1, j3 - j4);
                    atcitem1[j4] = atcitem[j3];
                    break;
                }
                j4++;
            } while(true);
            if(j4 == j3)
                atcitem1[j3] = atcitem[j3];
        }

        if(k == 1)
        {
            int k3 = (i2 - k1 - atcitem1[0].Width / 2 - atcitem1[j - 1].Width / 2) / (j - 1);
            int j5 = k1 + atcitem1[0].Width / 2;
            for(int l3 = 0; l3 < j; l3++)
            {
                atcitem1[l3].moveBy((j5 - atcitem1[l3].Width / 2) - atcitem1[l3].X, 0);
                j5 += k3;
            }

        } else
        {
            int l4 = (i2 - k1 - i3) / (j - 1);
            int l5 = k1;
            for(int i6 = 0; i6 < j; i6++)
            {
                atcitem1[i6].moveBy(l5 - atcitem1[i6].X, 0);
                l5 += atcitem1[i6].Width + l4;
            }

        }
    }
    if(l != 0)
    {
        // sort the items by Y while collecting the overall extent
        atcitem1[0] = atcitem[0];
        int l1 = atcitem[0].Y;
        int j2 = atcitem[0].Y + atcitem[0].Height;
        int j3 = atcitem[0].Height;
        for(int k3 = 1; k3 < j; k3++)
        {
            l1 = min(l1, atcitem[k3].Y);
            j2 = max(j2, atcitem[k3].Y + atcitem[k3].Height);
            j3 += atcitem[k3].Height;
            int i5 = 0;
            do
            {
                if(i5 >= k3)
                    break;
                if(atcitem[k3].Y < atcitem1[i5].Y)
                {
                    System.arraycopy(atcitem1, i5, atcitem1, i5 + 1, k3 - i5);
                    atcitem1[i5] = atcitem[k3];
                    break;
                }
                i5++;
            } while(true);
            if(i5 == k3)
                atcitem1[k3] = atcitem[k3];
        }

        if(l == 1)
        {
            int j4 = (j2 - l1 - atcitem1[0].Height / 2 - atcitem1[j - 1].Height / 2) / (j - 1);
            int k5 = l1 + atcitem1[0].Height / 2;
            for(int i4 = 0; i4 < j; i4++)
            {
                atcitem1[i4].moveBy(0, (k5 - atcitem1[i4].Height / 2) - atcitem1[i4].Y);
                k5 += j4;
            }

        } else
        {
            int i5 = (j2 - l1 - j3) / (j - 1);
            int l5 = l1;
            for(int j6 = 0; j6 < j; j6++)
            {
                atcitem1[j6].moveBy(0, l5 - atcitem1[j6].Y);
                l5 += atcitem1[j6].Height + i5;
            }

        }
    }
    if(i != 0)
        ItemTransId = i;
    if(Core.Page == this)
    {
        for(int k6 = 0; k6 < j; k6++)
            Core.View.refreshItem(atcitem[k6]);

        Core.View.doRefresh();
    }
    return 0;
}

public int flipLRItems(TCUser tcuser, int i, TCItem atcitem[], int j)
{
    TCDebug.printInfo("  Page.flipLRItems");
    if(tcuser != Creator && !isEditable)
        return 3;
    if(tcuser != Creator)
    {
        for(int k = 0; k < j; k++)
            if(atcitem[k].Owner != null && atcitem[k].Owner != tcuser)
                return 4;

    }
    for(int l = 0; l < j; l++)
        atcitem[l].flipLR();

    if(i != 0)
        ItemTransId = i;
    if(Core.Page == this)
    {
        Core.View.prepareRefresh();
        for(int i1 = 0; i1 < j; i1++)
            Core.View.refreshItem(atcitem[i1]);

        Core.View.doRefresh();
    }
    return 0;
}

public int flipUDItems(TCUser tcuser, int i, TCItem atcitem[], int j)
{
    TCDebug.printInfo("  Page.flipUDItems");
    if(tcuser != Creator && !isEditable)
        return 3;
    if(tcuser != Creator)
    {
        for(int k = 0; k < j; k++)
            if(atcitem[k].Owner != null && atcitem[k].Owner != tcuser)
                return 4;

    }
    for(int l = 0; l < j; l++)
        atcitem[l].flipUD();

    if(i != 0)
        ItemTransId = i;
    if(Core.Page == this)
    {
        Core.View.prepareRefresh();
        for(int i1 = 0; i1 < j; i1++)
            Core.View.refreshItem(atcitem[i1]);

        Core.View.doRefresh();
    }
    return 0;
}

public TCCommand getCommand(int i)
{
    if(CommandStack.CommandAssertion(this, i))
        return CommandStack.CommandList[i];
    else
        return null;
}

public int getIndexOf(TCItem tcitem)
{
    for(int i = 0; i < DisplayCount; i++)
        if(DisplayList[i] == tcitem)
            return i;

    return -1;
}

public TCItem getItem(int i)
{
    if(i >= 170)
        return null;
    if(i >= ItemList.length)
    {
        TCItem atcitem[] = new TCItem[min(i + 32, 170)];
        System.arraycopy(ItemList, 0, atcitem, 0, ItemList.length);
        ItemList = atcitem;
    }
    if(ItemList[i] == null)
    {
        ItemList[i] = new TCItem(this, 0, i, 0, 0, true);
        ItemCount++;
        ItemList[i].invalidate();
    }
    return ItemList[i];
}

public TCItem groupItems(TCUser tcuser, int i, TCItem atcitem[], int j)
{
    TCDebug.printInfo("  Page.groupItems");
    if(tcuser != Creator && !isEditable)
        return null;
    if(tcuser != Creator)
    {
        for(int k = 0; k < j; k++)
            if(atcitem[k].Owner != null && atcitem[k].Owner != tcuser)
                return null;

    }
    TCItem tcitem = createItem(tcuser, i, 9, 0, 0);
    if(tcitem != null)
        tcitem.groupItems(atcitem, j);
    if(i != 0)
        ItemTransId = i;
    return tcitem;
}

public void hideItem(TCItem tcitem)
{
    TCDebug.printInfo("  Page.hideItems");
    if(tcitem.ItemType == 9 && tcitem.ItemCount > 0)
        hideItems(tcitem.ItemList, tcitem.ItemCount);
    for(int i = 0; i < DisplayCount; i++)
        if(DisplayList[i] == tcitem)
        {
            System.arraycopy(DisplayList, i + 1, DisplayList, i, DisplayCount - i - 1);
            DisplayCount--;
            DisplayList[DisplayCount] = null;
            break;
        }
}

public void hideItems(TCItem atcitem[], int i)
{
    for(int j = 0; j < i; j++)
        hideItem(atcitem[j]);

}

public boolean imageUpdate(Image image, int i, int j, int k, int l, int i1)
{
    if((i & 0xc0) != 0)
        return false;
    if(i != 32)
        return true;
    if(Core.Page == this)
        Core.View.repaint();
    return false;
}

public int insertItems(TCUser tcuser, int i, TCItem atcitem[], int j, int ai[])
{
    TCDebug.printInfo("  Page.insertItems");
    if(tcuser != Creator && !isEditable)
        return 3;
    for(int k = 0; k < j; k++)
        if(atcitem[k].isAccepted)
        {
            ItemList[atcitem[k].ItemId] = atcitem[k];
            ItemCount++;
        }

    showItems(atcitem, j, ai);
    if(i != 0)
        ItemTransId = i;
    return 0;
}

public void loadPage(DataInputStream datainputstream)
    throws IOException
{
    TCDebug.printInfo("  Page.loadPage");
    try
    {
        Title = datainputstream.readUTF();
        Width = datainputstream.readShort();
        Height = datainputstream.readShort();
        BackgroundMode = datainputstream.readShort();
        BackgroundColor = new Color(datainputstream.readInt());
        short saveId = datainputstream.readShort();
        if(saveId != -1)
        {
            TCDrawing tcdrawing = Core.Drawing;
            for(int i = 0; i < tcdrawing.BitmapCount; i++)
                if(tcdrawing.BitmapList[i].SaveId == saveId)
                {
                    BackgroundPattern = tcdrawing.BitmapList[i];
                    if(BackgroundMode == 2 && BackgroundPattern.Bitmap != null)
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
        int itemCount = datainputstream.readShort();
        for(int j = 0; j < itemCount; j++)
        {
            TCItem tcitem = createItem(Creator, 0, datainputstream.readByte(), 0, 0);
            if(tcitem == null)
            {
                datainputstream.close();
                TCDebug.printError("unable to create additional item");
                return;
            }
            tcitem.loadItem(datainputstream);
        }
        for(int j = 0; j < DisplayCount; j++)
        {
            TCItem tcitem = DisplayList[j];
            for(int k = 0; tcitem.ItemType == 9 && k < tcitem.ItemCount; k++)
            {
                if(tcitem.NodeX[k] < 0 || tcitem.NodeX[k] >= DisplayCount)
                    throw new IOException("invalid item index " + tcitem.NodeX[k]);
                tcitem.ItemList[k] = DisplayList[tcitem.NodeX[k]];
                tcitem.ItemList[k].Group = tcitem;
            }
        }

    }
    catch(UTFDataFormatException utfdataformatexception)
    {
        TCDebug.printError("error loading page from file\n(UTFDataFormatException: " + utfdataformatexception.getMessage() + ")");
        throw utfdataformatexception;
    }
    catch(IOException ioexception)
    {
        TCDebug.printError("error loading page from file\n(IOException: " + ioexception.getMessage() + ")");
        throw ioexception;
    }
}

public int modifyNode(TCUser tcuser, int i, TCItem tcitem, int j, int k, int l)
{
    TCDebug.printInfo("  Page.modifyNode");
    if(tcuser != Creator && !isEditable)
        return 3;
    if(tcitem.Owner != null && tcitem.Owner != tcuser && tcuser != Creator)
        return 4;
    if(Core.Page == this)
    {
        Core.View.prepareRefresh();
        Core.View.refreshItem(tcitem);
    }
    tcitem.modifyNode(j, k, l);
    if(i != 0)
        ItemTransId = i;
    if(Core.Page == this)
    {
        Core.View.refreshItem(tcitem);
        Core.View.doRefresh();
    }
    return 0;
}

public int modifyText(TCUser tcuser, int i, TCItem tcitem, String s, int j, int k)
{
    TCDebug.printInfo("  Page.modifyText");
    if(tcuser != Creator && !isEditable)
        return 3;
    if(tcitem.Owner != null && tcitem.Owner != tcuser && tcuser != Creator)
        return 4;
    if(Core.Page == this)
    {
        Core.View.prepareRefresh();
        Core.View.refreshItem(tcitem);
    }
    tcitem.modifyText(s, j, k);
    if(i != 0)
        ItemTransId = i;
    if(Core.Page == this)
    {
        Core.View.refreshItem(tcitem);
        Core.View.doRefresh();
    }
    return 0;
}

public int moveItems(TCUser tcuser, int i, TCItem atcitem[], int j, int k, int l)
{
    TCDebug.printInfo("  Page.moveItems");
    if(tcuser != Creator && !isEditable)
        return 3;
    if(tcuser != Creator)
    {
        for(int i1 = 0; i1 < j; i1++)
            if(atcitem[i1].Owner != null && atcitem[i1].Owner != tcuser)
                return 4;

    }
    if(Core.Page == this)
    {
        Core.View.prepareRefresh();
        for(int j1 = 0; j1 < j; j1++)
            Core.View.refreshItem(atcitem[j1]);

    }
    for(int k1 = 0; k1 < j; k1++)
        atcitem[k1].moveBy(k, l);

    if(i != 0)
        ItemTransId = i;
    if(Core.Page == this)
    {
        for(int l1 = 0; l1 < j; l1++)
            Core.View.refreshItem(atcitem[l1]);

        Core.View.doRefresh();
    }
    return 0;
}

public int performCommand(RTPPacket rtppacket, TCUser tcuser)
    throws IOException
{
    TCCommand tccommand = new TCCommand(this, tcuser);
    tccommand.readCommandInfo(rtppacket);
    if(tccommand.CommandCode == TCCommand.CmdUndo)
        return Core.undo(this, tccommand.Origin, 0, 0);
    if(tccommand.CommandCode == TCCommand.CmdRedo)
        return Core.redo(this, tccommand.Origin, 0, 0);
    return CommandStack.execute(tccommand);
}

public void performCommand(RTPPacket rtppacket, TCCommand tccommand, boolean flag)
    throws IOException
{
    tccommand.writeCommandInfo(rtppacket);
}

public int popItems(TCUser tcuser, int i, TCItem atcitem[], int j)
{
    TCDebug.printInfo("  Page.popItems");
    if(tcuser != Creator && !isEditable)
        return 3;
    if(tcuser != Creator)
    {
        for(int k = 0; k < j; k++)
            if(atcitem[k].Owner != null && atcitem[k].Owner != tcuser)
                return 4;

    }
    // keep the other items in order and put the given ones on top
    TCItem atcitem1[] = new TCItem[DisplayCount];
    int l = 0;
nextItem:
    for(int i1 = 0; i1 < DisplayCount; i1++)
    {
        for(int k1 = 0; k1 < j; k1++)
            if(DisplayList[i1] == atcitem[k1])
                continue nextItem;

        atcitem1[l] = DisplayList[i1];
        l++;
    }

    System.arraycopy(atcitem, 0, atcitem1, l, j);
    DisplayList = atcitem1;
    if(i != 0)
        ItemTransId = i;
    if(Core.Page == this)
    {
        Core.View.prepareRefresh();
        for(int j1 = 0; j1 < j; j1++)
            Core.View.refreshItem(atcitem[j1]);

        Core.View.doRefresh();
    }
    return 0;
}

public int positionItems(TCUser tcuser, int i, TCItem atcitem[], int j, int ai[], int ai1[])
{
    TCDebug.printInfo("  Page.positionItems");
    if(tcuser != Creator && !isEditable)
        return 3;
    if(tcuser != Creator)
    {
        for(int k = 0; k < j; k++)
            if(atcitem[k].Owner != null && atcitem[k].Owner != tcuser)
                return 4;

    }
    if(Core.Page == this)
    {
        Core.View.prepareRefresh();
        for(int l = 0; l < j; l++)
            Core.View.refreshItem(atcitem[l]);

    }
    for(int i1 = 0; i1 < j; i1++)
        atcitem[i1].moveBy(ai[i1] - atcitem[i1].X, ai1[i1] - atcitem[i1].Y);

    if(i != 0)
        ItemTransId = i;
    if(Core.Page == this)
    {
        for(int j1 = 0; j1 < j; j1++)
            Core.View.refreshItem(atcitem[j1]);

        Core.View.doRefresh();
    }
    return 0;
}

public void print(PrintJob printjob)
{
    TCDebug.printInfo("  Page.print");
    Graphics g = printjob.getGraphics();
    Dimension dimension = printjob.getPageDimension();
    Font font = new Font("Helvetica", 1, 18);
    FontMetrics fontmetrics = Toolkit.getDefaultToolkit().getFontMetrics(font);
    int i = fontmetrics.getAscent();
    int j = i + fontmetrics.getDescent();
    g.setColor(Color.black);
    g.setFont(font);
    String s = "";
    if(Core.FileName != null && !Core.FileName.equals(""))
        s += Core.FileName + ", ";
    else
    if(Core.Session.isRunning)
        if(Core.Session.Title != null && !Core.Session.Title.equals(""))
            s += Core.Session.Title + ": ";
        else
            s += InetAddress.toString(Core.Session.Address) + "/" + Core.Session.Port + ": ";
    if(Title != null && !Title.equals(""))
        s += "\"" + Title + "\"";
    else
        s += "page " + (Core.Drawing.getIndexOf(this) + 1) + " of " + Core.Drawing.DisplayCount;
    g.drawString(s, 4, i);
    SimpleDateFormat simpledateformat = new SimpleDateFormat("dd.MM.yyyy ' ' hh:mm");
    String s1 = simpledateformat.format(new Date());
    int k = fontmetrics.stringWidth(s1);
    g.drawString(s1, (dimension.width - k) - 4, i);
    int x = max(0, (dimension.width - Width) / 2), y = max(0, (dimension.height - Height) / 2);
    g.clipRect(x, max(y, j + 4), Width, Height);
    printPortrait(g, x, y);
    g.dispose();
}

public void printLandscape(Graphics g, int i, int j)
{
    TCDebug.printInfo("  Page.printLandscape");
    g.translate(i, j + Width);
}

public void printPortrait(Graphics g, int i, int j)
{
    TCDebug.printInfo("  Page.printPortrait");
    g.translate(i, j);
    switch(BackgroundMode)
    {
    default:
        TCDebug.printError("illegal BackgroundMode " + BackgroundMode);
        break;

    case 0:
        g.setColor(BackgroundColor);
        g.fillRect(0, 0, Width, Height);
        break;

    case 1:
        if(BackgroundPattern != null && BackgroundPattern.ValidationState == 3 && BackgroundPattern.Bitmap != null)
        {
            int k = BackgroundPattern.Width;
            int l = BackgroundPattern.Height;
            for(int k1 = 0; k1 < Height + l; k1 += l)
            {
                for(int l1 = 0; l1 < Width + k; l1 += k)
                    g.drawImage(BackgroundPattern.Bitmap, l1, k1, null);

            }

        } else
        {
            g.setColor(BackgroundColor);
            g.fillRect(0, 0, Width, Height);
        }
        break;

    case 2:
        if(BackgroundPattern != null && BackgroundPattern.ValidationState == 3 && BackgroundPattern.Bitmap != null)
            g.drawImage(BackgroundPattern.Bitmap, 0, 0, Width, Height, null);
        else
        {
            g.setColor(BackgroundColor);
            g.fillRect(0, 0, Width, Height);
        }
        break;
    }
    for(int i1 = 0; i1 < DisplayCount; i1++)
        DisplayList[i1].printPortrait(g);

}

public int pushItems(TCUser tcuser, int i, TCItem atcitem[], int j)
{
    TCDebug.printInfo("  Page.pushItems");
    if(tcuser != Creator && !isEditable)
        return 3;
    if(tcuser != Creator)
    {
        for(int k = 0; k < j; k++)
            if(atcitem[k].Owner != null && atcitem[k].Owner != tcuser)
                return 4;

    }
    // put the given items at the bottom and keep the others in order above them
    TCItem atcitem1[] = new TCItem[DisplayCount];
    System.arraycopy(atcitem, 0, atcitem1, 0, j);
    int l = j;
nextItem:
    for(int i1 = 0; i1 < DisplayCount; i1++)
    {
        for(int k1 = 0; k1 < j; k1++)
            if(DisplayList[i1] == atcitem[k1])
                continue nextItem;

        atcitem1[l] = DisplayList[i1];
        l++;
    }

    DisplayList = atcitem1;
    if(i != 0)
        ItemTransId = i;
    if(Core.Page == this)
    {
        Core.View.prepareRefresh();
        for(int j1 = 0; j1 < j; j1++)
            Core.View.refreshItem(atcitem[j1]);

        Core.View.doRefresh();
    }
    return 0;
}

public boolean readPageCommandList(RTPPacket rtppacket)
    throws IOException
{
    TCDebug.printInfo("  Page.readPageCommandList");
    try
    {
        int i = rtppacket.readUnsignedShort();
        if(CommandTransId >= i)
        {
            return false;
        } else
        {
            CommandTransId = i;
            return true;
        }
    }
    catch(IOException ioexception)
    {
        TCDebug.printError("error reading page command history\n(IOException: " + ioexception.getMessage() + ")");
        throw ioexception;
    }
}

public boolean readPageData(RTPPacket rtppacket)
    throws IOException
{
    TCDebug.printInfo("  Page.readPageData");
    try
    {
        int i = rtppacket.readUnsignedShort();
        if(ItemTransId >= i)
            return false;
        int j = rtppacket.readUnsignedShort();
        if(j > 170)
            return false;
        TCItem atcitem[] = new TCItem[j];
        for(int k = 0; k < j; k++)
        {
            atcitem[k] = getItem(rtppacket.readUnsignedShort());
            if(atcitem[k] == null)
                return false;
        }

        arrangeItems(atcitem, j);
        ItemTransId = i;
        return true;
    }
    catch(IOException ioexception)
    {
        TCDebug.printError("error reading page item list\n(IOException: " + ioexception.getMessage() + ")");
        throw ioexception;
    }
}

public boolean readPageInfo(RTPPacket rtppacket)
    throws IOException
{
    TCDebug.printInfo("  Page.readPageInfo");
    try
    {
        int i = rtppacket.readUnsignedShort();
        if(InfoTransId >= i)
        {
            return false;
        } else
        {
            changePageTitle(Creator, i, rtppacket.readUTF());
            changePageSize(Creator, i, rtppacket.readUnsignedShort(), rtppacket.readUnsignedShort());
            changePageProtection(Creator, i, rtppacket.readUnsignedShort() != 0);
            TimeStamp = rtppacket.readInt();
            isAccepted = rtppacket.readUnsignedShort() != 0;
            int j = rtppacket.readUnsignedShort();
            Color color = new Color(rtppacket.readInt());
            if(BackgroundPattern != null)
                BackgroundPattern.removeClient(this);
            TCBitmap tcbitmap = null;
            int k = rtppacket.readInt();
            if(k != 0)
            {
                TCUser tcuser = Core.Session.getUser(k);
                if(tcuser != null)
                {
                    tcbitmap = tcuser.getBitmap(rtppacket.readUnsignedShort());
                    if(tcbitmap != null)
                    {
                        tcbitmap.addClient(this);
                        if(j == 2 && tcbitmap.Bitmap != null)
                            Toolkit.getDefaultToolkit().prepareImage(tcbitmap.Bitmap, Width, Height, this);
                    }
                }
            }
            changePageBackground(Creator, i, j, color, tcbitmap);
            InfoTransId = i;
            return true;
        }
    }
    catch(UTFDataFormatException utfdataformatexception)
    {
        TCDebug.printError("error reading page specification\n(UTFDataFormatException: " + utfdataformatexception.getMessage() + ")");
        throw utfdataformatexception;
    }
    catch(IOException ioexception)
    {
        TCDebug.printError("error reading page specification\n(IOException: " + ioexception.getMessage() + ")");
        throw ioexception;
    }
}

public boolean readPageSelection(RTPPacket rtppacket)
    throws IOException
{
    TCDebug.printInfo("  Page.readPageSelection");
    try
    {
        int i = rtppacket.readUnsignedShort();
        if(SelectionTransId >= i)
        {
            return false;
        } else
        {
            int j = rtppacket.readUnsignedShort();
            for(int k = 0; k < j; k++)
            {
                int l = rtppacket.readInt();
                if(l == 0)
                {
                    if(k < ItemList.length && ItemList[k] != null && ItemList[k].Owner != null)
                        deselect(Creator, i, ItemList[k]);
                    continue;
                }
                TCItem tcitem = getItem(k);
                if(tcitem == null)
                    return false;
                TCUser tcuser = Core.Session.getUser(l);
                if(tcuser == null)
                    return false;
                if(tcitem.Owner != tcuser || tcitem.SelectionState == 1)
                    select(Creator, i, tcitem, tcuser);
            }

            SelectionTransId = i;
            return true;
        }
    }
    catch(IOException ioexception)
    {
        TCDebug.printError("error reading page selection list\n(IOException: " + ioexception.getMessage() + ")");
        throw ioexception;
    }
}

public int rearrangeItems(TCUser tcuser, int i, TCItem atcitem[], int j, int ai[])
{
    TCDebug.printInfo("  Page.rearrangeItems");
    if(tcuser != Creator && !isEditable)
        return 3;
    if(tcuser != Creator)
    {
        for(int k = 0; k < j; k++)
            if(atcitem[k].Owner != null && atcitem[k].Owner != tcuser)
                return 4;

    }
    // place the given items at their positions, then fill the gaps with the others in order
    TCItem atcitem1[] = new TCItem[DisplayCount];
    for(int l = 0; l < j; l++)
    {
        if(ai[l] < 0 || ai[l] >= DisplayCount || atcitem1[ai[l]] != null)
            return 7;
        atcitem1[ai[l]] = atcitem[l];
    }

    int i1;
    for(i1 = 0; i1 < DisplayCount && atcitem1[i1] != null; i1++);
nextItem:
    for(int l1 = 0; l1 < DisplayCount; l1++)
    {
        for(int j1 = 0; j1 < j; j1++)
            if(DisplayList[l1] == atcitem[j1])
                continue nextItem;

        if(i1 >= DisplayCount)
            return 7;
        atcitem1[i1] = DisplayList[l1];
        i1++;
        for(; i1 < DisplayCount && atcitem1[i1] != null; i1++);
    }

    DisplayList = atcitem1;
    if(i != 0)
        ItemTransId = i;
    if(Core.Page == this)
    {
        Core.View.prepareRefresh();
        for(int k1 = 0; k1 < j; k1++)
            Core.View.refreshItem(atcitem[k1]);

        Core.View.doRefresh();
    }
    return 0;
}

public void removeMarker(int i)
{
    TCDebug.printInfo("  Page.removeMarker");
    if(Core.Page == this)
        Core.View.drawMarker(i);
    MarkerList[i].MarkerPage = null;
    MarkerCount--;
    if(i < MarkerCount)
    {
        System.arraycopy(MarkerList, i + 1, MarkerList, i, MarkerCount - i);
        for(int j = i; j < MarkerCount; j++)
            MarkerList[j].MarkerId--;

    }
    MarkerList[MarkerCount] = null;
}

public int reshapeItems(TCUser tcuser, int i, TCItem atcitem[], int j, int ai[], int ai1[], int ai2[], int ai3[])
{
    TCDebug.printInfo("  Page.reshapeItems");
    if(tcuser != Creator && !isEditable)
        return 3;
    if(tcuser != Creator)
    {
        for(int k = 0; k < j; k++)
            if(atcitem[k].Owner != null && atcitem[k].Owner != tcuser)
                return 4;

    }
    if(Core.Page == this)
    {
        Core.View.prepareRefresh();
        for(int l = 0; l < j; l++)
            Core.View.refreshItem(atcitem[l]);

    }
    for(int i1 = 0; i1 < j; i1++)
        atcitem[i1].reshape(ai[i1], ai1[i1], ai2[i1], ai3[i1]);

    if(i != 0)
        ItemTransId = i;
    if(Core.Page == this)
    {
        for(int j1 = 0; j1 < j; j1++)
            Core.View.refreshItem(atcitem[j1]);

        Core.View.doRefresh();
    }
    return 0;
}

public void savePage(DataOutputStream dataoutputstream)
    throws IOException
{
    TCDebug.printInfo("  Page.savePage");
    try
    {
        dataoutputstream.writeByte(2);
        dataoutputstream.writeUTF(Title);
        dataoutputstream.writeShort(Width);
        dataoutputstream.writeShort(Height);
        dataoutputstream.writeShort(BackgroundMode);
        dataoutputstream.writeInt(BackgroundColor.getRGB());
        if(BackgroundPattern == null)
            dataoutputstream.writeShort(-1);
        else
            dataoutputstream.writeShort(BackgroundPattern.SaveId);
        dataoutputstream.writeShort(DisplayCount);
        for(int i = 0; i < DisplayCount; i++)
            DisplayList[i].saveItem(dataoutputstream, DisplayList, DisplayCount);

    }
    catch(UTFDataFormatException utfdataformatexception)
    {
        TCDebug.printError("error saving page to file\n(UTFDataFormatException: " + utfdataformatexception.getMessage() + ")");
        throw utfdataformatexception;
    }
    catch(IOException ioexception)
    {
        TCDebug.printError("error saving page to file\n(IOException: " + ioexception.getMessage() + ")");
        throw ioexception;
    }
}

public int select(TCUser tcuser, int i, TCItem tcitem, TCUser tcuser1)
{
    TCDebug.printInfo("  Page.select");
    if(tcuser != Creator && tcitem.Owner != null && tcitem.Owner != tcuser1)
        return 4;
    if(Core.Page == this && tcuser1 == Core.myself && tcitem.SelectionState != 0)
        Core.View.exclude(tcitem);
    tcitem.Owner = tcuser1;
    tcitem.SelectionState = tcuser != Creator ? 1 : 2;
    if(Core.Page == this && tcuser1 == Core.myself)
        Core.View.include(tcitem);
    if(i != 0)
        SelectionTransId = i;
    return 0;
}

public int select(TCUser tcuser, int i, TCItem atcitem[], int j, TCUser tcuser1)
{
    TCDebug.printInfo("  Page.select");
    if(tcuser != Creator)
    {
        for(int k = 0; k < j; k++)
            if(atcitem[k].Owner != null && atcitem[k].Owner != tcuser1)
                return 4;

    }
    if(Core.Page == this)
    {
        TCItem atcitem1[] = new TCItem[j];
        int l = 0;
        for(int j1 = 0; j1 < j; j1++)
            if(atcitem[j1].Owner == Core.myself)
            {
                atcitem1[l] = atcitem[j1];
                l++;
            }

        if(l > 0)
            Core.View.exclude(atcitem1, l);
    }
    int i1 = tcuser != Creator ? 1 : 2;
    for(int k1 = 0; k1 < j; k1++)
    {
        atcitem[k1].Owner = tcuser1;
        atcitem[k1].SelectionState = i1;
    }
    if(Core.Page == this && tcuser1 == Core.myself)
        Core.View.include(atcitem, j);

    if(i != 0)
        SelectionTransId = i;
    return 0;
}

public int select(RTPPacket rtppacket, TCUser tcuser, TCUser tcuser1)
    throws IOException
{
    try
    {
        int i = rtppacket.readUnsignedShort();
        if(tcuser != Creator)
            i = 0;
        int j = rtppacket.readUnsignedShort();
        TCItem atcitem[] = new TCItem[j];
        for(int k = 0; k < j; k++)
        {
            atcitem[k] = getItem(rtppacket.readUnsignedShort());
            if(atcitem[k] == null)
                return 7;
        }

        return Core.select(this, tcuser, i, atcitem, j, tcuser1);
    }
    catch(IOException ioexception)
    {
        TCDebug.printError("error reading selection list\n(IOException: " + ioexception.getMessage() + ")");
        throw ioexception;
    }
}

public void select(RTPPacket rtppacket, TCItem atcitem[], int i, boolean flag)
    throws IOException
{
    if(flag)
        SelectionTransId++;
    try
    {
        rtppacket.writeShort(SelectionTransId);
        rtppacket.writeShort(i);
        for(int j = 0; j < i; j++)
            rtppacket.writeShort(atcitem[j].ItemId);

    }
    catch(IOException ioexception)
    {
        TCDebug.printError("error writing selection list\n(IOException: " + ioexception.getMessage() + ")");
        throw ioexception;
    }
}

public int setBitmap(TCUser tcuser, int i, TCItem tcitem, TCBitmap tcbitmap)
{
    TCDebug.printInfo("  Page.setBitmap");
    if(tcuser != Creator && !isEditable)
        return 3;
    if(tcitem.Owner != null && tcitem.Owner != tcuser && tcuser != Creator)
        return 4;
    if(Core.Page == this)
    {
        Core.View.prepareRefresh();
        Core.View.refreshItem(tcitem);
    }
    tcitem.setBitmap(tcbitmap);
    if(i != 0)
        ItemTransId = i;
    if(Core.Page == this)
    {
        Core.View.refreshItem(tcitem);
        Core.View.doRefresh();
    }
    return 0;
}

public int setFillColor(TCUser tcuser, int i, TCItem atcitem[], int j, Color color)
{
    TCDebug.printInfo("  Page.setFillColor");
    if(tcuser != Creator && !isEditable)
        return 3;
    if(tcuser != Creator)
    {
        for(int k = 0; k < j; k++)
            if(atcitem[k].Owner != null && atcitem[k].Owner != tcuser)
                return 4;

    }
    for(int l = 0; l < j; l++)
        atcitem[l].setFillColor(color);

    if(i != 0)
        ItemTransId = i;
    if(Core.Page == this)
    {
        Core.View.prepareRefresh();
        for(int i1 = 0; i1 < j; i1++)
            Core.View.refreshItem(atcitem[i1]);

        Core.View.doRefresh();
    }
    return 0;
}

public int setFillColor(TCUser tcuser, int i, TCItem atcitem[], int j, Color acolor[])
{
    TCDebug.printInfo("  Page.setFillColor");
    if(tcuser != Creator && !isEditable)
        return 3;
    if(tcuser != Creator)
    {
        for(int k = 0; k < j; k++)
            if(atcitem[k].Owner != null && atcitem[k].Owner != tcuser)
                return 4;

    }
    for(int l = 0; l < j; l++)
        atcitem[l].setFillColor(acolor[l]);

    if(i != 0)
        ItemTransId = i;
    if(Core.Page == this)
    {
        Core.View.prepareRefresh();
        for(int i1 = 0; i1 < j; i1++)
            Core.View.refreshItem(atcitem[i1]);

        Core.View.doRefresh();
    }
    return 0;
}

public int setFont(TCUser tcuser, int i, TCItem atcitem[], int j, Font afont[])
{
    TCDebug.printInfo("  Page.setFont");
    if(tcuser != Creator && !isEditable)
        return 3;
    if(tcuser != Creator)
    {
        for(int k = 0; k < j; k++)
            if(atcitem[k].Owner != null && atcitem[k].Owner != tcuser)
                return 4;

    }
    if(Core.Page == this)
    {
        Core.View.prepareRefresh();
        for(int l = 0; l < j; l++)
            Core.View.refreshItem(atcitem[l]);

    }
    for(int i1 = 0; i1 < j; i1++)
        atcitem[i1].setFont(afont[i1]);

    if(i != 0)
        ItemTransId = i;
    if(Core.Page == this)
    {
        for(int j1 = 0; j1 < j; j1++)
            Core.View.refreshItem(atcitem[j1]);

        Core.View.doRefresh();
    }
    return 0;
}

public int setFontName(TCUser tcuser, int i, TCItem atcitem[], int j, String s)
{
    TCDebug.printInfo("  Page.setFontName");
    if(tcuser != Creator && !isEditable)
        return 3;
    if(tcuser != Creator)
    {
        for(int k = 0; k < j; k++)
            if(atcitem[k].Owner != null && atcitem[k].Owner != tcuser)
                return 4;

    }
    if(Core.Page == this)
    {
        Core.View.prepareRefresh();
        for(int l = 0; l < j; l++)
            Core.View.refreshItem(atcitem[l]);

    }
    for(int i1 = 0; i1 < j; i1++)
        atcitem[i1].setFontName(s);

    if(i != 0)
        ItemTransId = i;
    if(Core.Page == this)
    {
        for(int j1 = 0; j1 < j; j1++)
            Core.View.refreshItem(atcitem[j1]);

        Core.View.doRefresh();
    }
    return 0;
}

public int setFontSize(TCUser tcuser, int i, TCItem atcitem[], int j, int k)
{
    TCDebug.printInfo("  Page.setFontSize");
    if(tcuser != Creator && !isEditable)
        return 3;
    if(tcuser != Creator)
    {
        for(int l = 0; l < j; l++)
            if(atcitem[l].Owner != null && atcitem[l].Owner != tcuser)
                return 4;

    }
    if(Core.Page == this)
    {
        Core.View.prepareRefresh();
        for(int i1 = 0; i1 < j; i1++)
            Core.View.refreshItem(atcitem[i1]);

    }
    for(int j1 = 0; j1 < j; j1++)
        atcitem[j1].setFontSize(k);

    if(i != 0)
        ItemTransId = i;
    if(Core.Page == this)
    {
        for(int k1 = 0; k1 < j; k1++)
            Core.View.refreshItem(atcitem[k1]);

        Core.View.doRefresh();
    }
    return 0;
}

public int setFontStyle(TCUser tcuser, int i, TCItem atcitem[], int j, int k)
{
    TCDebug.printInfo("  Page.setFontStyle");
    if(tcuser != Creator && !isEditable)
        return 3;
    if(tcuser != Creator)
    {
        for(int l = 0; l < j; l++)
            if(atcitem[l].Owner != null && atcitem[l].Owner != tcuser)
                return 4;

    }
    if(Core.Page == this)
    {
        Core.View.prepareRefresh();
        for(int i1 = 0; i1 < j; i1++)
            Core.View.refreshItem(atcitem[i1]);

    }
    for(int j1 = 0; j1 < j; j1++)
        atcitem[j1].setFontStyle(k);

    if(i != 0)
        ItemTransId = i;
    if(Core.Page == this)
    {
        for(int k1 = 0; k1 < j; k1++)
            Core.View.refreshItem(atcitem[k1]);

        Core.View.doRefresh();
    }
    return 0;
}

public int setNodes(TCUser tcuser, int i, TCItem tcitem, int ai[], int ai1[], int j)
{
    TCDebug.printInfo("  Page.setNodes");
    if(tcuser != Creator && !isEditable)
        return 3;
    if(tcitem.Owner != null && tcitem.Owner != tcuser && tcuser != Creator)
        return 4;
    if(Core.Page == this)
    {
        Core.View.prepareRefresh();
        Core.View.refreshItem(tcitem);
    }
    tcitem.setNodes(ai, ai1, j);
    if(i != 0)
        ItemTransId = i;
    if(Core.Page == this)
    {
        Core.View.refreshItem(tcitem);
        Core.View.doRefresh();
    }
    return 0;
}

public int setPenColor(TCUser tcuser, int i, TCItem atcitem[], int j, Color color)
{
    TCDebug.printInfo("  Page.setPenColor");
    if(tcuser != Creator && !isEditable)
        return 3;
    if(tcuser != Creator)
    {
        for(int k = 0; k < j; k++)
            if(atcitem[k].Owner != null && atcitem[k].Owner != tcuser)
                return 4;

    }
    for(int l = 0; l < j; l++)
        atcitem[l].setPenColor(color);

    if(i != 0)
        ItemTransId = i;
    if(Core.Page == this)
    {
        Core.View.prepareRefresh();
        for(int i1 = 0; i1 < j; i1++)
            Core.View.refreshItem(atcitem[i1]);

        Core.View.doRefresh();
    }
    return 0;
}

public int setPenColor(TCUser tcuser, int i, TCItem atcitem[], int j, Color acolor[])
{
    TCDebug.printInfo("  Page.setPenColor");
    if(tcuser != Creator && !isEditable)
        return 3;
    if(tcuser != Creator)
    {
        for(int k = 0; k < j; k++)
            if(atcitem[k].Owner != null && atcitem[k].Owner != tcuser)
                return 4;

    }
    for(int l = 0; l < j; l++)
        atcitem[l].setPenColor(acolor[l]);

    if(i != 0)
        ItemTransId = i;
    if(Core.Page == this)
    {
        Core.View.prepareRefresh();
        for(int i1 = 0; i1 < j; i1++)
            Core.View.refreshItem(atcitem[i1]);

        Core.View.doRefresh();
    }
    return 0;
}

public int setText(TCUser tcuser, int i, TCItem tcitem, String s)
{
    TCDebug.printInfo("  Page.setText");
    if(tcuser != Creator && !isEditable)
        return 3;
    if(tcitem.Owner != null && tcitem.Owner != tcuser && tcuser != Creator)
        return 4;
    if(Core.Page == this)
    {
        Core.View.prepareRefresh();
        Core.View.refreshItem(tcitem);
    }
    tcitem.setText(s);
    if(i != 0)
        ItemTransId = i;
    if(Core.Page == this)
    {
        Core.View.refreshItem(tcitem);
        Core.View.doRefresh();
    }
    return 0;
}

public int shapeItems(TCUser tcuser, int i, TCItem atcitem[], int j, int k, int l, int i1)
{
    TCDebug.printInfo("  Page.shapeItems");
    if(tcuser != Creator && !isEditable)
        return 3;
    if(tcuser != Creator)
    {
        for(int j1 = 0; j1 < j; j1++)
            if(atcitem[j1].Owner != null && atcitem[j1].Owner != tcuser)
                return 4;

    }
    if(Core.Page == this)
    {
        Core.View.prepareRefresh();
        for(int k1 = 0; k1 < j; k1++)
            Core.View.refreshItem(atcitem[k1]);

    }
    for(int l1 = 0; l1 < j; l1++)
        atcitem[l1].sizeBy(k, l, i1);

    if(i != 0)
        ItemTransId = i;
    if(Core.Page == this)
    {
        for(int i2 = 0; i2 < j; i2++)
            Core.View.refreshItem(atcitem[i2]);

        Core.View.doRefresh();
    }
    return 0;
}

public void showItem(TCItem tcitem, int i)
{
    TCDebug.printInfo("  Page.showItem");
    if(i > DisplayCount)
        i = DisplayCount;
    if(DisplayCount == DisplayList.length)
    {
        TCItem atcitem[] = new TCItem[DisplayCount + 32];
        System.arraycopy(DisplayList, 0, atcitem, 0, DisplayCount);
        DisplayList = atcitem;
    }
    DisplayCount++;
    if(i < DisplayCount)
        System.arraycopy(DisplayList, i, DisplayList, i + 1, DisplayCount - 1 - i);
    DisplayList[i] = tcitem;
    if(Core.Page == this)
        Core.View.updateItem(tcitem);
}

public void showItems(TCItem atcitem[], int i, int j)
{
    TCDebug.printInfo("  Page.showItems");
    if(j > DisplayCount)
        j = DisplayCount;
    if(DisplayCount + i > DisplayList.length)
    {
        TCItem atcitem1[] = new TCItem[DisplayCount + i];
        System.arraycopy(DisplayList, 0, atcitem1, 0, DisplayCount);
        DisplayList = atcitem1;
    }
    if(j <= DisplayCount)
        System.arraycopy(DisplayList, j, DisplayList, j + i, DisplayCount - j);
    System.arraycopy(atcitem, 0, DisplayList, j, i);
    DisplayCount += i;
    if(Core.Page == this)
    {
        Core.View.prepareRefresh();
        for(int k = 0; k < i; k++)
            Core.View.refreshItem(atcitem[k]);

        Core.View.doRefresh();
    }
}

public void showItems(TCItem atcitem[], int i, int ai[])
{
    TCDebug.printInfo("  Page.showItems");
    if(DisplayCount + i > DisplayList.length)
    {
        TCItem atcitem1[] = new TCItem[DisplayCount + i];
        System.arraycopy(DisplayList, 0, atcitem1, 0, DisplayCount);
        DisplayList = atcitem1;
    }
    // sort the items by target position so earlier inserts don't shift later ones
    TCItem atcitem2[] = new TCItem[i];
    int ai1[] = new int[i];
    atcitem2[0] = atcitem[0];
    ai1[0] = ai[0];
    for(int j = 1; j < i; j++)
    {
        int j1 = 0;
        do
        {
            if(j1 >= j)
                break;
            if(ai1[j1] > ai[j])
            {
                System.arraycopy(atcitem2, j1, atcitem2, j1 + 1, j - j1);
                System.arraycopy(ai1, j1, ai1, j1 + 1, j - j1);
                break;
            }
            j1++;
        } while(true);
        atcitem2[j1] = atcitem[j];
        ai1[j1] = ai[j];
    }

    for(int k = 0; k < i; k++)
    {
        int l = max(0, min(ai1[k], DisplayCount));
        DisplayCount++;
        if(l < DisplayCount)
            System.arraycopy(DisplayList, l, DisplayList, l + 1, DisplayCount - 1 - l);
        DisplayList[l] = atcitem2[k];
    }

    if(Core.Page == this)
    {
        Core.View.prepareRefresh();
        for(int i1 = 0; i1 < i; i1++)
            Core.View.refreshItem(atcitem[i1]);

        Core.View.doRefresh();
    }
}

public int ungroupItems(TCUser tcuser, int i, TCItem atcitem[], int j)
{
    TCDebug.printInfo("  Page.ungroupItems");
    if(tcuser != Creator && !isEditable)
        return 3;
    if(tcuser != Creator)
    {
        for(int k = 0; k < j; k++)
            if(atcitem[k].Owner != null && atcitem[k].Owner != tcuser)
                return 4;

    }
    for(int l = 0; l < j; l++)
        if(atcitem[l].ItemType == 9)
        {
            atcitem[l].ungroup();
            destroyItem(tcuser, i, atcitem[l]);
        }

    if(i != 0)
        ItemTransId = i;
    return 0;
}

public void updateBitmap()
{
    TCDebug.printInfo("  Page.updateBitmap");
    if(BackgroundPattern.ValidationState == 3)
    {
        TCDebug.printInfo("bitmap for page \"" + Title + "\" validated");
        TCDebug.printInfo("BackgroundMode = " + BackgroundMode + ", Bitmap Dimension = " + BackgroundPattern.Width + "x" + BackgroundPattern.Height);
    }
    if(BackgroundPattern.ValidationState == 3 && Core.Page == this)
        Core.View.repaint();
}

public void updateMarker(int i, int j, int k)
{
    TCDebug.printInfo("  Page.updateMarker");
    if(Core.Page == this)
    {
        Core.View.drawMarker(i);
        MarkerList[i].MarkerX = j;
        MarkerList[i].MarkerY = k;
        Core.View.drawMarker(i);
    } else
    {
        MarkerList[i].MarkerX = j;
        MarkerList[i].MarkerY = k;
    }
}

public void writePageCommandList(RTPPacket rtppacket)
    throws IOException
{
    TCDebug.printInfo("  Page.writePageCommandList");
    try
    {
        rtppacket.writeShort(CommandTransId);
    }
    catch(IOException ioexception)
    {
        TCDebug.printError("error writing page command history\n(IOException: " + ioexception.getMessage() + ")");
        throw ioexception;
    }
}

public void writePageData(RTPPacket rtppacket)
    throws IOException
{
    TCDebug.printInfo("  Page.writePageData");
    try
    {
        rtppacket.writeShort(ItemTransId);
        rtppacket.writeShort(DisplayCount);
        for(int i = 0; i < DisplayCount; i++)
            rtppacket.writeShort(DisplayList[i].ItemId);

    }
    catch(IOException ioexception)
    {
        TCDebug.printError("error writing page item list\n(IOException: " + ioexception.getMessage() + ")");
        throw ioexception;
    }
}

public void writePageInfo(RTPPacket rtppacket)
    throws IOException
{
    TCDebug.printInfo("  Page.writePageInfo");
    try
    {
        rtppacket.writeShort(InfoTransId);
        rtppacket.writeUTF(Title);
        rtppacket.writeShort(Width);
        rtppacket.writeShort(Height);
        rtppacket.writeShort(isEditable ? 1 : 0);
        rtppacket.writeInt(TimeStamp);
        rtppacket.writeShort(isAccepted ? 1 : 0);
        rtppacket.writeShort(BackgroundMode);
        rtppacket.writeInt(BackgroundColor.getRGB());
        if(BackgroundPattern == null)
        {
            rtppacket.writeInt(0);
            rtppacket.writeShort(0);
        } else
        {
            rtppacket.writeInt(BackgroundPattern.Creator.SSRC);
            rtppacket.writeShort(BackgroundPattern.BitmapId);
        }
    }
    catch(UTFDataFormatException utfdataformatexception)
    {
        TCDebug.printError("error writing page specification\n(UTFDataFormatException: " + utfdataformatexception.getMessage() + ")");
        throw utfdataformatexception;
    }
    catch(IOException ioexception)
    {
        TCDebug.printError("error writing page specification\n(IOException: " + ioexception.getMessage() + ")");
        throw ioexception;
    }
}

public void writePageSelection(RTPPacket rtppacket)
    throws IOException
{
    TCDebug.printInfo("  Page.writePageSelection");
    try
    {
        rtppacket.writeShort(SelectionTransId);
        int n = ItemList.length;
        while(n > 0 && ItemList[n - 1] == null)
            n--;
        rtppacket.writeShort(n);
        for(int i = 0; i < n; i++)
            if(ItemList[i] == null)
                rtppacket.writeInt(0);
            else
            if(ItemList[i].Owner == null)
                rtppacket.writeInt(0);
            else
                rtppacket.writeInt(ItemList[i].Owner.SSRC);

    }
    catch(IOException ioexception)
    {
        TCDebug.printError("error writing page selection list\n(IOException: " + ioexception.getMessage() + ")");
        throw ioexception;
    }
}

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
