/*
 * Holds one user, identified by SSRC and address, with its profile strings, telepointer state and
 * its own tables of pages, bitmaps and items, and keeps them in step with packets. Each profile
 * field has its own transaction counter: a read method accepts a packet value only when the
 * packet's counter is above the stored one, and each write method puts the counter before the
 * value. Pages, bitmaps and items live in slot arrays whose index is the object's id; creation
 * fills the first null slot or grows the array up to a cap of 170 pages or 65535 bitmaps or items.
 * The observer list and event pool are static and shared by all users, and activity changes go out
 * through them. A per-user list of request ids is kept as a ring for retransmission bookkeeping.
 */
import java.awt.Color;
import java.io.IOException;
import java.io.UTFDataFormatException;

import rus.net.IPAddress;
import rus.net.RTPPacket;

public class TCUser implements TCDefinitions, TCOperation {
    /**
     * Change kinds carried by user events; in this class only ActivityChanged is raised, from
     * activate and deactivate.
     */
    public static final int SSRCChanged     = 0;
    public static final int NameChanged     = 1;
    public static final int SiteChanged     = 2;
    public static final int PhoneChanged    = 3;
    public static final int FaxChanged      = 4;
    public static final int EMailChanged    = 5;
    public static final int InfoChanged     = 6;
    public static final int MarkerChanged   = 7;
    public static final int ActivityChanged = 8;

    /**
     * Shared by every user and dereferenced by createPage(), getBitmap, getPage, readUserData,
     * readUserMarker and transferPage, so it must be set before any of them runs.
     */
    static TCCore            Core;
    /**
     * Listeners in registration order; ObserverCount is the number of used slots, and the array
     * grows by 4 when full.
     */
    static TCUserListener[]  ObserverList  = new TCUserListener[8];
    static int               ObserverCount = 0;
    /**
     * Stack of cleared events for reuse; EventCount is its height, and it grows by 16 when full.
     */
    static TCUserEvent[]     EventList     = new TCUserEvent[16];
    static int               EventCount    = 0;

    int                      Address;
    int                      SSRC;
    int                      Id;
    int                      SequenceNumber;
    String                   Name;
    String                   Site;
    String                   Phone;
    String                   Fax;
    String                   EMail;
    String                   Info;
    boolean                  isActive;
    /**
     * Slot arrays indexed by object id; each count is the number of non-null slots, not the
     * highest used index, so gaps are normal after a destroy.
     */
    TCPage[]                 PageList;
    int                      PageCount;
    TCBitmap[]               BitmapList;
    int                      BitmapCount;
    /**
     * Only the six-string constructor allocates this table; the packet constructor leaves it null.
     */
    TCItem[]                 ItemList;
    int                      ItemCount;
    TCPage                   MarkerPage;
    int                      MarkerId;
    int                      MarkerX;
    int                      MarkerY;
    /**
     * Request ids kept in insertion order and walked as a ring by getNextRequest; only the packet
     * constructor allocates it.
     */
    int[]                    RetransmissionList;
    int                      RetransmissionCount;
    /**
     * Its ItemId is moved by unregisterRequest when the id it holds is removed from the list.
     */
    TCTransaction            Retransmitter;
    TCUser                   Grasper;
    /**
     * Per-field transaction counters; remote users start at 0 so the first packet with counter 1
     * or more is accepted, the local user starts at 1.
     */
    int                      NameTransId;
    int                      SiteTransId;
    int                      PhoneTransId;
    int                      FaxTransId;
    int                      EMailTransId;
    int                      InfoTransId;
    int                      DataTransId;
    int                      MarkerTransId;

    /**
     * Builds a user known only from packet data, with placeholder texts built from the SSRC and
     * address.
     */
    public TCUser(int id, int ssrc, int address, int sequencenumber) {
	Id                       = id;
	SSRC                     = ssrc;
	Address                  = address;
	SequenceNumber           = sequencenumber;
	// For SSRC 42 the name is "(42@" plus IPAddress.toString(address) plus ")", and the site is
	// the same address in brackets.
	Name                     = new StringBuffer("(").append(ssrc).append("@")
	                                     .append(IPAddress.toString(address)).append(")").toString();
	Site                     = new StringBuffer("(").append(IPAddress.toString(address)).append(")").toString();
	Phone                    = "";
	Fax                      = "";
	EMail                    = "";
	Info                     = "";
	isActive                 = true;
	MarkerPage               = null;
	Grasper                  = null;
	PageList                 = new TCPage[16];
	PageCount                = 0;
	BitmapList               = new TCBitmap[16];
	BitmapCount              = 0;
	ItemList                 = null;
	ItemCount                = 0;
	RetransmissionList       = new int[8];
	RetransmissionCount      = 0;
	Retransmitter            = null;
	MarkerTransId            = 0;
	DataTransId              = 0;
	InfoTransId              = 0;
	EMailTransId             = 0;
	FaxTransId               = 0;
	PhoneTransId             = 0;
	SiteTransId              = 0;
	NameTransId              = 0;
    }
    /**
     * Builds the local user from the given profile strings; the address comes from
     * IPAddress.localhost() and SSRC and Id stay 0.
     */
    public TCUser(String name, String site, String phone, String fax, String email, String info) {
	Name                     = name;
	Site                     = site;
	Phone                    = phone;
	Fax                      = fax;
	EMail                    = email;
	Info                     = info;
	isActive                 = true;
	// Counters start at 1, so the first write carries 1 and a receiver whose counter is still 0
	// takes the value.
	SequenceNumber           = 1;
	Address                  = IPAddress.localhost();
	SSRC                     = 0;
	Id                       = 0;
	MarkerPage               = null;
	Grasper                  = null;
	PageList                 = new TCPage[16];
	PageCount                = 0;
	BitmapList               = new TCBitmap[16];
	BitmapCount              = 0;
	ItemList                 = new TCItem[64];
	ItemCount                = 0;
	RetransmissionList       = null;
	RetransmissionCount      = 0;
	Retransmitter            = null;
	MarkerTransId            = 1;
	DataTransId              = 1;
	InfoTransId              = 1;
	EMailTransId             = 1;
	FaxTransId               = 1;
	PhoneTransId             = 1;
	SiteTransId              = 1;
	NameTransId              = 1;
    }

    /**
     * Ignores null and any listener already present, comparing by identity, so each listener is
     * called once per event.
     */
    public static void addObserver(TCUserListener listener) {
	if (listener == null) return;
	for (int i = 0; i < ObserverCount; i++) {
	    if (ObserverList[i] == listener) return;
	}
	if (ObserverCount == ObserverList.length) {
	    TCUserListener[] list = new TCUserListener[ObserverCount + 4];
	    System.arraycopy(ObserverList, 0, list, 0, ObserverCount);
	    ObserverList = list;
	}
	ObserverList[ObserverCount] = listener;
	ObserverCount += 1;
	return;
    }
    /**
     * Pops the most recently returned event, or allocates one when the pool is empty; the caller
     * should hand it to notifyObservers, which puts it back.
     */
    public static TCUserEvent newUserEvent() {
	if (EventCount == 0) return new TCUserEvent();
	else {
	    EventCount -= 1;
	    return EventList[EventCount];
	}
    }
    /**
     * Every listener is called before the event is cleared and pooled, so a listener must not keep
     * the event after handleUserEvent returns, because a later newUserEvent call will hand out the
     * same object.
     */
    public static void notifyObservers(TCUserEvent event) {
	for (int i = 0; i < ObserverCount; i++) ObserverList[i].handleUserEvent(event);
	event.clear();
	if (EventCount == EventList.length) {
	    TCUserEvent[] list   = new TCUserEvent[EventCount + 16];
	    System.arraycopy(EventList, 0, list, 0, EventCount);
	    EventList = list;
	}
	EventList[EventCount]    = event;
	EventCount               += 1;
	return;
    }
    /**
     * Shifts the later entries down to keep order and nulls the freed tail slot; with [A, B, C],
     * removing B copies C to index 1 and nulls index 2.
     */
    public static void removeObserver(TCUserListener listener) {
	if (listener == null) return;
	for (int i = 0; i < ObserverCount; i++) {
	    if (ObserverList[i] == listener) {
		ObserverCount    -= 1;
		if (i < ObserverCount) System.arraycopy(ObserverList, i + 1, ObserverList, i, ObserverCount - i);
		ObserverList[ObserverCount] = null;
		return;
	    }
	}
	return;
    }

    /**
     * Returns false without raising an event when the user is already active.
     */
    public boolean activate() {
	TCDebug.printInfo("  User.activate");
	if (isActive) return false;
	isActive    = true;
	notifyObservers(newUserEvent().preparedFor(TCUser.ActivityChanged, this));
	return true;
    }
    /**
     * When every slot is used the array grows by 16, capped at 65535, and the new bitmap takes
     * index BitmapCount, the first new slot; otherwise the first null slot is reused, so ids freed
     * by destroyBitmap come back.
     */
    public TCBitmap createBitmap() {
	TCDebug.printInfo("  User.createBitmap");
	if (BitmapCount == 65535) return null;
	if (BitmapCount == BitmapList.length) {
	    // With 16 bitmaps in 16 slots the table grows to 32 and the new bitmap gets id 16.
	    TCBitmap[] bitmaps = new TCBitmap[min(BitmapCount + 16, 65535)];
	    System.arraycopy(BitmapList, 0, bitmaps, 0, BitmapCount);
	    BitmapList     = bitmaps;
	    BitmapList[BitmapCount] = new TCBitmap(this, BitmapCount);
	    BitmapCount    += 1;
	    return BitmapList[BitmapCount - 1];
	} else {
	    for (int i = 0; i < BitmapList.length; i++) {
		if (BitmapList[i] == null) {
		    BitmapCount += 1;
		    BitmapList[i] = new TCBitmap(this, i);
		    return BitmapList[i];
		}
	    }
	    return null;
	}
    }
    /**
     * Same slot scheme as createBitmap but growing by 32; the slot index becomes the item id
     * passed to the TCItem constructor.
     */
    public TCItem createItem(TCPage page, int type, int x, int y) {
	TCDebug.printInfo("  User.createItem");
	if (ItemCount == 65535) return null;
	if (ItemCount == ItemList.length) {
	    TCItem[] items    = new TCItem[min(ItemCount + 32, 65535)];
	    System.arraycopy(ItemList, 0, items, 0, ItemCount);
	    ItemList       = items;
	    ItemList[ItemCount] = new TCItem(page, type, ItemCount, x, y, false);
	    ItemCount      += 1;
	    return ItemList[ItemCount - 1];
	} else {
	    for (int i = 0; i < ItemList.length; i++) {
		if (ItemList[i] == null) {
		    ItemCount += 1;
		    ItemList[i] = new TCItem(page, type, i, x, y, false);
		    return ItemList[i];
		}
	    }
	    return null;
	}
    }
    /**
     * Same slot scheme, building the new item from an existing one and placing it on the given
     * page.
     */
    public TCItem createItem(TCPage page, TCItem item) {
	TCDebug.printInfo("  User.createItem (from duplicate)");
	if (ItemCount == 65535) return null;
	if (ItemCount == ItemList.length) {
	    TCItem[] items    = new TCItem[min(ItemCount + 32, 65535)];
	    System.arraycopy(ItemList, 0, items, 0, ItemCount);
	    ItemList       = items;
	    ItemList[ItemCount] = new TCItem(page, ItemCount, item, false);
	    ItemCount      += 1;
	    return ItemList[ItemCount - 1];
	} else {
	    for (int i = 0; i < ItemList.length; i++) {
		if (ItemList[i] == null) {
		    ItemCount += 1;
		    ItemList[i] = new TCItem(page, i, item, false);
		    return ItemList[i];
		}
	    }
	    return null;
	}
    }
    /**
     * Default title is the name plus the page count, so a user named "Lab" with 2 pages gets "Lab,
     * Page #2"; the page is 640 by 480 on white, and the lock flag is true only for Core.myself.
     */
    public TCPage createPage() {
	return createPage(new StringBuffer(String.valueOf(Name)).append(", Page #").append(PageCount).toString(),
			  640, 480, (this == Core.myself), 0, Color.white, null);
    }
    public TCPage createPage(String n, int w, int h, boolean lk, int flg, Color c, TCBitmap bg) {
	TCDebug.printInfo("  User.createPage");
	// 170 pages is the hard cap, also used when growing the table below.
	if (PageCount == 170) return null;
	if (PageCount == PageList.length) {
	    TCPage[] pages        = new TCPage[min(PageCount + 16, 170)];
	    System.arraycopy(PageList, 0, pages, 0, PageCount);
	    PageList           = pages;
	    PageList[PageCount] = new TCPage(this, PageCount, n, w, h, lk, flg, c, bg);
	    PageCount          += 1;
	    return PageList[PageCount - 1];
	} else {
	    for (int i = 0; i < PageList.length; i++) {
		if (PageList[i] == null) {
		    PageCount     += 1;
		    PageList[i]    = new TCPage(this, i, n, w, h, lk, flg, c, bg);
		    return PageList[i];
		}
	    }
	    return null;
	}
    }
    /**
     * Mirror of activate; returns false and raises no event when already inactive.
     */
    public boolean deactivate() {
	TCDebug.printInfo("  User.deactivate");
	if (isActive) {
	    isActive    = false;
	    notifyObservers(newUserEvent().preparedFor(TCUser.ActivityChanged, this));
	    return true;
	} else return false;
    }
    /**
     * The caller must pass a bitmap owned by this user; the slot at its id is cleared and the
     * count lowered without further checks, and the same holds for destroyItem and destroyPage.
     */
    public void destroyBitmap(TCBitmap bitmap) {
	TCDebug.printInfo("  User.destroyBitmap");
	BitmapList[bitmap.BitmapId] = null;
	BitmapCount               -= 1;
	return;
    }
    public void destroyItem(TCItem item) {
	TCDebug.printInfo("  User.destroyItem");
	ItemList[item.ItemId] = null;
	ItemCount          -= 1;
	return;
    }
    public void destroyPage(TCPage page) {
	TCDebug.printInfo("  User.destroyPage");
	PageList[page.PageId] = null;
	PageCount          -= 1;
	return;
    }
    /**
     * Returns the bitmap with a given id, creating it on demand; ids of 65535 and above yield
     * null.
     */
    public TCBitmap getBitmap(int id) {
	if (id >= 65535) return null;
	// Grows far enough to hold the id plus 16, capped; from 16 slots, id 20 gives 36 slots.
	if (id >= BitmapList.length) {
	    TCBitmap[] bitmaps     = new TCBitmap[min(id + 16, 65535)];
	    System.arraycopy(BitmapList, 0, bitmaps, 0, BitmapList.length);
	    BitmapList          = bitmaps;
	}
	// A new bitmap is counted, added to Core.Drawing, and, when Address is non-zero, request 19 is
	// posted for it.
	if (BitmapList[id] == null) {
	    BitmapList[id]       = new TCBitmap(this, id);
	    BitmapCount        += 1;
	    if (Address != 0) 
	    	Core.Gate.postRequest(19, this, id, 0, 0);
	    Core.Drawing.addBitmap(BitmapList[id]);
	}
	return BitmapList[id];
    }
    /**
     * Returns the id after the given one, wrapping from the last entry to the first; with [3, 7,
     * 9], 9 gives 3, and an unregistered id gives -1.
     */
    public int getNextRequest(int id) {
	for (int i = 0; i < RetransmissionCount; i++) {
	    if (RetransmissionList[i] == id) {
		if (i == RetransmissionCount - 1) return RetransmissionList[0];
		else return RetransmissionList[i + 1];
	    }
	}
	return -1;
    }
    /**
     * Page counterpart of getBitmap with cap 170; a new page is added to Core.Drawing at
     * DisplayCount and, when Address is non-zero, requests 4 and 5 are posted for it.
     */
    public TCPage getPage(int id) {
	if (id >= 170) return null;
	if (id >= PageList.length) {
	    TCPage[] pages         = new TCPage[min(id + 16, 170)];
	    System.arraycopy(PageList, 0, pages, 0, PageList.length);
	    PageList            = pages;
	}
	if (PageList[id] == null) {
	    PageList[id]         = new TCPage(this, id);
	    PageCount          += 1;
	    Core.Drawing.addPage(this, 0, PageList[id], Core.Drawing.DisplayCount);
	    if (Address != 0) {
	    	Core.Gate.postRequest(4, this, id, 0, 0);
	    	Core.Gate.postRequest(5, this, id, 0, 0);
	    }
	}
	return PageList[id];
    }
    /**
     * Reads transaction, page count, then one timestamp per page id; a stale transaction returns
     * false before anything else is read.
     */
    public boolean readUserData(RTPPacket packet) throws IOException {
	TCDebug.printInfo("  User.readUserData");
	try {
	    int transaction = packet.readUnsignedShort();
	    if (DataTransId >= transaction) return false;
	    else {
		int pagecount   = packet.readUnsignedShort();
		// Pages with ids at or above the sent count are removed from the drawing and destroyed
		// only when removePage returns 0.
		if (pagecount < PageList.length) {
		    for (int i = pagecount; i < PageList.length; i++) {
			if (PageList[i] != null)
			    if (Core.Drawing.removePage(this, 0, PageList[i]) == 0) destroyPage(PageList[i]);
		    }
		}
		// An empty list returns true but leaves DataTransId as it was, so the same transaction is
		// accepted again later.
		if (pagecount == 0) return true;
		else {
		    for (int i = 0; i < pagecount; i++) {
			int timestamp = packet.readInt();
			// A zero timestamp stands for a gap at that id; a non-zero one goes through getPage,
			// which may create the page and post its requests.
			if (timestamp != 0) {
			    TCPage page = getPage(i);
			    if (page != null) page.TimeStamp = timestamp;
			}
		    }
		    DataTransId = transaction;
		    return true;
		}
	    }
	} catch (IOException e) {
	    // The error is logged and then rethrown, so the caller still sees the failure; the other
	    // read and write methods do the same.
	    TCDebug.printError(new StringBuffer("error reading user page list\n(IOException: ")
			       .append(e.getMessage()).append(")").toString());
	    throw e;
	}
    }
    /**
     * Reads a counter and a UTF string; the result is false when the counter is stale or when
     * updateUserEMail finds the text unchanged.
     */
    public boolean readUserEMail(RTPPacket packet) throws IOException {
	TCDebug.printInfo("  User.readUserEMail");
	try {
	    int transaction = packet.readUnsignedShort();
	    if (EMailTransId >= transaction) return false;
	    else return updateUserEMail(transaction, packet.readUTF());
	} catch (UTFDataFormatException e) {
	    // UTFDataFormatException extends IOException, so this handler must stay above the general
	    // one to keep its own message.
	    TCDebug.printError(new StringBuffer("error reading user mail address\n(UTFDataFormatException: ")
			       .append(e.getMessage()).append(")").toString());
	    throw e;
	} catch (IOException e) {
	    TCDebug.printError(new StringBuffer("error reading user mail address\n(IOException: ")
			       .append(e.getMessage()).append(")").toString());
	    throw e;
	}
    }
    /**
     * Same counter gate and layout as readUserEMail, for the fax field.
     */
    public boolean readUserFax(RTPPacket packet) throws IOException {
	TCDebug.printInfo("  User.readUserFax");
	try {
	    int transaction = packet.readUnsignedShort();
	    if (FaxTransId >= transaction) return false;
	    else return updateUserFax(transaction, packet.readUTF());
	} catch (UTFDataFormatException e) {
	    TCDebug.printError(new StringBuffer("error reading user fax number\n(UTFDataFormatException: ")
			       .append(e.getMessage()).append(")").toString());
	    throw e;
	} catch (IOException e) {
	    TCDebug.printError(new StringBuffer("error reading user fax number\n(IOException: ")
			       .append(e.getMessage()).append(")").toString());
	    throw e;
	}
    }
    /**
     * Same counter gate and layout as readUserEMail, for the notes field.
     */
    public boolean readUserInfo(RTPPacket packet) throws IOException {
	TCDebug.printInfo("  User.readUserInfo");
	try {
	    int transaction = packet.readUnsignedShort();
	    if (InfoTransId >= transaction) return false;
	    else return updateUserInfo(transaction, packet.readUTF());
	} catch (UTFDataFormatException e) {
	    TCDebug.printError(new StringBuffer("error reading user notes\n(UTFDataFormatException: ")
			       .append(e.getMessage()).append(")").toString());
	    throw e;
	} catch (IOException e) {
	    TCDebug.printError(new StringBuffer("error reading user notes\n(IOException: ")
			       .append(e.getMessage()).append(")").toString());
	    throw e;
	}
    }
    /**
     * Layout after the counter is an int SSRC of the page's owner, then the unsigned short page
     * id, x and y; SSRC 0 hides the marker.
     */
    public boolean readUserMarker(RTPPacket packet) throws IOException {
	TCDebug.printInfo("  User.readUserMarker");
	try {
	    int transaction = packet.readUnsignedShort();
	    if (MarkerTransId >= transaction) return false;
	    else {
		int ssrc = packet.readInt();
		if (ssrc == 0) {
		    return updateUserMarker(transaction, null, 0, 0);
		} else {
		    TCUser user = Core.Session.getUser(ssrc);
		    if (user == null) {
			// For an unknown user or page the marker is cleared with transaction 0, so
			// MarkerTransId is unchanged, and the rest of the packet is left unread.
			updateUserMarker(0, null, 0, 0);
			return false;
		    } else {
			// getPage may create the page on the owner's side; Java evaluates the two coordinate
			// reads left to right, giving x then y.
			TCPage page = user.getPage(packet.readUnsignedShort());
			if (page == null) {
			    updateUserMarker(0, null, 0, 0);
			    return false;
			} else return updateUserMarker(transaction, page, packet.readUnsignedShort(),
						       packet.readUnsignedShort());
		    }
		}
	    }
	} catch (IOException e) {
	    TCDebug.printError(new StringBuffer("error reading telepointer settings\n(IOException: ")
			       .append(e.getMessage()).append(")").toString());
	    throw e;
	}
    }
    /**
     * Same counter gate and layout as readUserEMail, for the name field.
     */
    public boolean readUserName(RTPPacket packet) throws IOException {
	TCDebug.printInfo("  User.readUserName");
	try {
	    int transaction = packet.readUnsignedShort();
	    if (NameTransId >= transaction) return false;
	    else return updateUserName(transaction, packet.readUTF());
	} catch (UTFDataFormatException e) {
	    TCDebug.printError(new StringBuffer("error reading user name\n(UTFDataFormatException: ")
			       .append(e.getMessage()).append(")").toString());
	    throw e;
	} catch (IOException e) {
	    TCDebug.printError(new StringBuffer("error reading user name\n(IOException: ")
			       .append(e.getMessage()).append(")").toString());
	    throw e;
	}
    }
    /**
     * Same counter gate and layout as readUserEMail, for the phone field.
     */
    public boolean readUserPhone(RTPPacket packet) throws IOException {
	TCDebug.printInfo("  User.readUserPhone");
	try {
	    int transaction = packet.readUnsignedShort();
	    if (PhoneTransId >= transaction) return false;
	    else return updateUserPhone(transaction, packet.readUTF());
	} catch (UTFDataFormatException e) {
	    TCDebug.printError(new StringBuffer("error reading user phone number\n(UTFDataFormatException: ")
			       .append(e.getMessage()).append(")").toString());
	    throw e;
	} catch (IOException e) {
	    TCDebug.printError(new StringBuffer("error reading user phone number\n(IOException: ")
			       .append(e.getMessage()).append(")").toString());
	    throw e;
	}
    }
    /**
     * Same counter gate and layout as readUserEMail, for the site field.
     */
    public boolean readUserSite(RTPPacket packet) throws IOException {
	TCDebug.printInfo("  User.readUserSite");
	try {
	    int transaction = packet.readUnsignedShort();
	    if (SiteTransId >= transaction) return false;
	    else return updateUserSite(transaction, packet.readUTF());
	} catch (UTFDataFormatException e) {
	    TCDebug.printError(new StringBuffer("error reading postal user address\n(UTFDataFormatException: ")
			       .append(e.getMessage()).append(")").toString());
	    throw e;
	} catch (IOException e) {
	    TCDebug.printError(new StringBuffer("error reading postal user address\n(IOException: ")
			       .append(e.getMessage()).append(")").toString());
	    throw e;
	}
    }
    /**
     * Appends without checking for duplicates; the list grows by 32 when full.
     */
    public void registerRequest(int request) {
	if (RetransmissionCount == RetransmissionList.length) {
	    int[] list        = new int[RetransmissionCount + 32];
	    System.arraycopy(RetransmissionList, 0, list, 0, RetransmissionList.length);
	    RetransmissionList = list;
	}
	RetransmissionList[RetransmissionCount] = request;
	RetransmissionCount += 1;
	return;
    }
    /**
     * Registers an inclusive range that wraps after 65535; first 65530 and last 2 give 65530 to
     * 65535 and then 0 to 2, nine ids.
     */
    public void registerRequest(int first, int last) {
	if (first <= last) {
	    for (int i = first; i <= last; i++) registerRequest(i);
	} else {
	    registerRequest(first, 65535);
	    registerRequest(0, last);
	}
	return;
    }
    /**
     * Places a bitmap in this user's table and sets its Creator and id; only this user's table
     * changes, and nothing happens at 65535 bitmaps.
     */
    public void transferBitmap(TCBitmap bitmap) {
	TCDebug.printInfo("  User.transferBitmap");
	if (BitmapCount == 65535) return;
	if (BitmapCount == BitmapList.length) {
	    TCBitmap[] bitmaps        = new TCBitmap[min(BitmapCount + 16, 65535)];
	    System.arraycopy(BitmapList, 0, bitmaps, 0, BitmapCount);
	    BitmapList     = bitmaps;
	    BitmapList[BitmapCount] = bitmap;
	    bitmap.Creator    = this;
	    bitmap.BitmapId   = BitmapCount;
	    BitmapCount    += 1;
	} else {
	    for (int i = 0; i < BitmapList.length; i++) {
		if (BitmapList[i] == null) {
		    BitmapList[i] = bitmap;
		    bitmap.Creator = this;
		    bitmap.BitmapId = i;
		    BitmapCount += 1;
		    return;
		}
	    }
	}
	return;
    }
    /**
     * Takes over a page of another user into the first free slot, rewriting its Creator and id.
     * Nothing happens when 170 pages already exist.
     */
    public void transferPage(TCPage page) {
	TCDebug.printInfo("  User.transferPage");
	if (PageCount == 170) return;
	// Must run before Creator and PageId are rewritten below, since it names the page by its old
	// owner and id.
	Core.Gate.forgetPage(page.Creator, page.PageId);
	page.Creator.PageList[page.PageId] = null;
	page.Creator.PageCount -= 1;
	// After growth at least one slot is null, so the scan below finds a place as long as PageCount
	// matches the occupied slots.
	if (PageCount == PageList.length) {
	    TCPage[] pages        = new TCPage[min(PageCount + 16, 170)];
	    System.arraycopy(PageList, 0, pages, 0, PageCount);
	    PageList           = pages;
	}
	for (int i = 0; i < PageList.length; i++) {
	    if (PageList[i] == null) {
		PageList[i]   = page;
		page.Creator  = this;
		page.PageId   = i;
		PageCount     += 1;
		return;
	    }
	}
    }
    /**
     * Takes over all pages of the given user.
     */
    public void transferPages(TCUser user) {
	// transferPage nulls entries in this same array while the loop runs, which does not disturb
	// the forward index scan.
	for (int i = 0; i < user.PageList.length; i++) {
	    if (user.PageList[i] != null) transferPage(user.PageList[i]);
	}
    }
    /**
     * Removes the first occurrence and shifts later entries down; if Retransmitter pointed at the
     * removed id it moves to the entry that took its place, or to index 0 when the last entry
     * went, so with [3, 7, 9] removing 9 moves it to 3.
     */
    public void unregisterRequest(int request) {
	for (int i = 0; i < RetransmissionCount; i++) {
	    if (RetransmissionList[i] == request) {
		RetransmissionCount   -= 1;
		if (i < RetransmissionCount) System.arraycopy(RetransmissionList, i + 1, RetransmissionList, i, RetransmissionCount - i);
		// Retransmitter must be non-null whenever entries remain after a removal.
		if ((RetransmissionCount > 0) && (Retransmitter.ItemId == request))
		    Retransmitter.ItemId = RetransmissionList[(i < RetransmissionCount) ? i : 0];
		return;
	    }
	}
	return;
    }
    /**
     * Wrapping counterpart of the ranged registerRequest.
     */
    public void unregisterRequest(int first, int last) {
	if (first <= last) {
	    for (int i = first; i <= last; i++) unregisterRequest(i);
	} else {
	    unregisterRequest(first, 65535);
	    unregisterRequest(0, last);
	}
	return;
    }
    /**
     * Returns false for an unchanged value; a transaction of 0 stores the text but leaves the
     * counter, and the current value must not be null since equals is called on it.
     */
    public boolean updateUserEMail(int transaction, String email) {
	TCDebug.printInfo("  User.updateUserEMail");
	if (EMail.equals(email)) return false;
	EMail     = email;
	if (transaction != 0) EMailTransId = transaction;
	return true;
    }
    /**
     * Same rule as updateUserEMail, for the fax field.
     */
    public boolean updateUserFax(int transaction, String fax) {
	TCDebug.printInfo("  User.updateUserFax");
	if (Fax.equals(fax)) return false;
	Fax       = fax;
	if (transaction != 0) FaxTransId = transaction;
	return true;
    }
    /**
     * Same rule as updateUserEMail, for the notes field.
     */
    public boolean updateUserInfo(int transaction, String info) {
	TCDebug.printInfo("  User.updateUserInfo");
	if (Info.equals(info)) return false;
	Info      = info;
	if (transaction != 0) InfoTransId = transaction;
	return true;
    }
    /**
     * Returns false when page, by identity, and both coordinates are unchanged; the same page
     * moves the marker, another page removes it and adds a new one, and a null page only removes
     * it.
     */
    public boolean updateUserMarker(int transaction, TCPage page, int x, int y) {
	TCDebug.printInfo("  User.updateUserMarker");
	if ((MarkerPage == page) && (MarkerX == x) && (MarkerY == y)) return false;
	else {
	    if (MarkerPage != null) {
		if (MarkerPage == page) MarkerPage.updateMarker(MarkerId, x, y);
		else {
		    MarkerPage.removeMarker(MarkerId);
		    if (page != null) MarkerId = page.addMarker(this, x, y);
		}
	    } else if (page != null) MarkerId = page.addMarker(this, x, y);
	    if (transaction != 0) MarkerTransId = transaction;
	    return true;
	}
    }
    /**
     * Same rule as updateUserEMail, for the name field.
     */
    public boolean updateUserName(int transaction, String name) {
	TCDebug.printInfo("  User.updateUserName");
	if (Name.equals(name)) return false;
	Name      = name;
	if (transaction != 0) NameTransId = transaction;
	return true;
    }
    /**
     * Same rule as updateUserEMail, for the phone field.
     */
    public boolean updateUserPhone(int transaction, String phone) {
	TCDebug.printInfo("  User.updateUserPhone");
	if (Phone.equals(phone)) return false;
	Phone     = phone;
	if (transaction != 0) PhoneTransId = transaction;
	return true;
    }
    /**
     * Same rule as updateUserEMail, for the site field.
     */
    public boolean updateUserSite(int transaction, String site) {
	TCDebug.printInfo("  User.updateUserSite");
	if (Site.equals(site)) return false;
	Site      = site;
	if (transaction != 0) SiteTransId = transaction;
	return true;
    }
    /**
     * Writes the counter, then the highest used page id plus one and one timestamp per id, 0 for
     * gaps, matching readUserData.
     */
    public void writeUserData(RTPPacket packet) throws IOException {
	TCDebug.printInfo("  User.writeUserData");
	try {
	    packet.writeShort(DataTransId);
	    if (PageCount == 0)
		packet.writeShort(0);
	    else {
		// PageCount above zero means a non-null slot exists, so this backward scan stops; slots
		// [p0, null, p2, null] give a count of 3 and timestamps ts0, 0, ts2.
		int last = PageList.length - 1;
		do {
		    if (PageList[last] == null) last--;
		    else break;
		} while (true);
		packet.writeShort(last + 1);
		for (int i = 0; i <= last; i++) {
		    if (PageList[i] == null) packet.writeInt(0);
		    else packet.writeInt(PageList[i].TimeStamp);
		}
	    }
	} catch (IOException e) {
	    TCDebug.printError(new StringBuffer("error writing user page list\n(IOException: ")
			       .append(e.getMessage()).append(")").toString());
	    throw e;
	}
    }
    /**
     * Writes the counter followed by the UTF text; the fax, notes, name, phone and site writers
     * below use the same layout.
     */
    public void writeUserEMail(RTPPacket packet) throws IOException {
	TCDebug.printInfo("  User.writeUserEMail");
	try {
	    packet.writeShort(EMailTransId);
	    packet.writeUTF(EMail);
	} catch (UTFDataFormatException e) {
	    TCDebug.printError(new StringBuffer("error writing user mail address\n(UTFDataFormatException: ")
			       .append(e.getMessage()).append(")").toString());
	    throw e;
	} catch (IOException e) {
	    TCDebug.printError(new StringBuffer("error writing user mail address\n(IOException: ")
			       .append(e.getMessage()).append(")").toString());
	    throw e;
	}
    }
    public void writeUserFax(RTPPacket packet) throws IOException {
	TCDebug.printInfo("  User.writeUserFax");
	try {
	    packet.writeShort(FaxTransId);
	    packet.writeUTF(Fax);
	} catch (UTFDataFormatException e) {
	    TCDebug.printError(new StringBuffer("error writing user fax number\n(UTFDataFormatException: ")
			       .append(e.getMessage()).append(")").toString());
	    throw e;
	} catch (IOException e) {
	    TCDebug.printError(new StringBuffer("error writing user fax number\n(IOException: ")
			       .append(e.getMessage()).append(")").toString());
	    throw e;
	}
    }
    public void writeUserInfo(RTPPacket packet) throws IOException {
	TCDebug.printInfo("  User.writeUserInfo");
	try {
	    packet.writeShort(InfoTransId);
	    packet.writeUTF(Info);
	} catch (UTFDataFormatException e) {
	    TCDebug.printError(new StringBuffer("error writing user notes\n(UTFDataFormatException: ")
			       .append(e.getMessage()).append(")").toString());
	    throw e;
	} catch (IOException e) {
	    TCDebug.printError(new StringBuffer("error writing user notes\n(IOException: ")
			       .append(e.getMessage()).append(")").toString());
	    throw e;
	}
    }
    /**
     * Always writes the same shape, a short, an int and three shorts; a hidden marker writes
     * zeros, which readUserMarker reads as SSRC 0.
     */
    public void writeUserMarker(RTPPacket packet) throws IOException {
	TCDebug.printInfo("  User.writeUserMarker");
	try {
	packet.writeShort(MarkerTransId);
	    if (MarkerPage == null) {
		packet.writeInt(0);
		packet.writeShort(0);
		packet.writeShort(0);
		packet.writeShort(0);
	    } else {
		// The page is named by its owner's SSRC and its id in that owner's table, which
		// readUserMarker resolves through Core.Session.
		packet.writeInt(MarkerPage.Creator.SSRC);
		packet.writeShort(MarkerPage.PageId);
		packet.writeShort(MarkerX);
		packet.writeShort(MarkerY);
	    }
	} catch (IOException e) {
	    TCDebug.printError(new StringBuffer("error writing telepointer settings\n(IOException: ")
			       .append(e.getMessage()).append(")").toString());
	    throw e;
	}
    }
    public void writeUserName(RTPPacket packet) throws IOException {
	TCDebug.printInfo("  User.writeUserName");
	try {
	    packet.writeShort(NameTransId);
	    packet.writeUTF(Name);
	} catch (UTFDataFormatException e) {
	    TCDebug.printError(new StringBuffer("error writing user name\n(UTFDataFormatException: ")
			       .append(e.getMessage()).append(")").toString());
	    throw e;
	} catch (IOException e) {
	    TCDebug.printError(new StringBuffer("error writing user name\n(IOException: ")
			       .append(e.getMessage()).append(")").toString());
	    throw e;
	}
    }
    public void writeUserPhone(RTPPacket packet) throws IOException {
	TCDebug.printInfo("  User.writeUserPhone");
	try {
	    packet.writeShort(PhoneTransId);
	    packet.writeUTF(Phone);
	} catch (UTFDataFormatException e) {
	    TCDebug.printError(new StringBuffer("error writing user phone number\n(UTFDataFormatException: ")
			       .append(e.getMessage()).append(")").toString());
	    throw e;
	} catch (IOException e) {
	    TCDebug.printError(new StringBuffer("error writing user phone number\n(IOException: ")
			       .append(e.getMessage()).append(")").toString());
	    throw e;
	}
    }
    public void writeUserSite(RTPPacket packet) throws IOException {
	TCDebug.printInfo("  User.writeUserSite");
	try {
	    packet.writeShort(SiteTransId);
	    packet.writeUTF(Site);    
	} catch (UTFDataFormatException e) {
	    TCDebug.printError(new StringBuffer("error writing postal user address\n(UTFDataFormatException: ")
			       .append(e.getMessage()).append(")").toString());
	    throw e;
	} catch (IOException e) {
	    TCDebug.printError(new StringBuffer("error writing postal user address\n(IOException: ")
			       .append(e.getMessage()).append(")").toString());
	    throw e;
	}
    }
    /**
     * Caps table growth at the page or bitmap and item limits.
     */
    final int min(int a, int b) {
	if (a < b) return a;
	else return b;	
    }
}
