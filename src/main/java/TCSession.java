import java.io.IOException;
import java.io.UTFDataFormatException;

import rus.net.InetAddress;
import rus.net.RTPPacket;

public class TCSession implements TCDefinitions {



	/**
	 * Values for the increm argument of the changePage and changeTitle writers.
	 */
	public static final boolean keepTransId = false;
	public static final boolean incrementTransId = true;
	
	
	static TCCore Core;
	
	/**
	 * Static, so observers and the event pool are shared by every TCSession instance.
	 */
	static TCSessionListener[] ObserverList = new TCSessionListener[8];
	static int ObserverCount = 0;
	
	static TCSessionEvent[] EventList = new TCSessionEvent[16];
	static int EventCount = 0;


	TCUser Creator;			// current Session Creator
	String Title;			// current Session Title
	int Address;			// session address ID (IPv4)
	int Port;				// session port ID
	int TTL;				// session transfer TTL
	
	boolean isEditable;		// canvas writing permitted ?
	boolean isMarkable;		// canvas marking permitted ?
	boolean PageCoupling;	// page manipulation enabled ?
	
	TCUser[] UserList;		// list of currently active session Participants
	int UserCount;			// number of currently active session Participants
	
	TCPage Page;			// current Page
	
	boolean isRunning;		// Session established ?
	int InfoTransId;		// Session Information transaction ID

	
	// public member methods:
	
	public TCSession(String sTitle,
					 int iAddress, int iPort, int iTTL,
					 TCUser Me) {
	
		// constructor
	
		Title = sTitle;
		Address = iAddress;
		Port = iPort;
		TTL = iTTL;
		
		Creator = null;
		
		isEditable = true;
		isMarkable = true;
		PageCoupling = false;
		
		Page = null;
		
		UserList = new TCUser[32];
		UserList[0] = Me;
		UserCount = 1;
		
		isRunning = false;
		InfoTransId = (Creator == Me ? 1 : 0);
	
	} // Session (String, int, int, int, TCUser)


	public static void addObserver(TCSessionListener Observer) {
	
		// add as listener
	
		int i;
		TCSessionListener[] temp;
		
		// ignore null reference
		
		if (Observer == null) return;
		
		// check list for duplicate
		
		for (i = 0; i < ObserverCount; i++)
			if (ObserverList[i] == Observer) return;
			
		// add to list
		
		if (ObserverCount == ObserverList.length) {
			// Grows by 4 slots when full. Duplicates and null are rejected above, so each listener
			// is called once per event.
			temp = new TCSessionListener[ObserverCount + 4];
			System.arraycopy(ObserverList, 0, temp, 0, ObserverCount);
			ObserverList = temp;
		}
		ObserverList[ObserverCount] = Observer;
		ObserverCount++;
		
	} // addObserver (TCSessionListener)
	
	
	public static TCSessionEvent newSessionEvent() {
		// reuse a pooled event if available
		if (EventCount == 0) return new TCSessionEvent();
		// Pop from the pool. notifyObservers clears each event and pushes it back, so listeners
		// must not keep an event after handleSessionEvent returns.
		EventCount--;
		return EventList[EventCount];
	} // newSessionEvent ()
	
	
	public static void notifyObservers(TCSessionEvent Event) {
		int i;
		TCSessionEvent[] temp;
		
		// pass event
		
		for (i = 0; i < ObserverCount; i++)
			ObserverList[i].handleSessionEvent(Event);
		
		// return event to pool
		
		Event.clear();
		// Pool grows by 16 slots at a time. Events are never dropped, so it keeps the largest
		// number ever in use at once.
		if (EventCount == EventList.length) {
			temp = new TCSessionEvent[EventCount + 16];
			System.arraycopy(EventList, 0, temp, 0, EventCount);
			EventList = temp;
		}
		EventList[EventCount] = Event;
		EventCount++;
		
	} // notifyObservers (TCSessionEvent)


	public static void removeObserver(TCSessionListener Observer) {
	
		// remove as listener
	
		int i;
		
		// ignore null reference
		
		if (Observer == null) return;
		
		// delete from list
		
		for (i = 0; i < ObserverCount; i++)
			if (ObserverList[i] == Observer) {
				ObserverCount--;
				// Shift later entries left to keep the list packed and in registration order, then
				// clear the freed last slot.
				if (i < ObserverCount) System.arraycopy(ObserverList, i+1, ObserverList, i, ObserverCount - i);
				ObserverList[ObserverCount] = null;
				return;
			}
		
	} // removeObserver (TCSessionListener)


	public int addUser(int iSSRC, int iAddress, int iSeqNo) {
	
		TCDebug.printInfo("  Session.addUser: "
					+ "SSRC = " + iSSRC
					+ ", Address = " + InetAddress.toString(iAddress)
					+ ", SeqNo = " + iSeqNo);
	
		// A zero SSRC elsewhere means "no page manager"; the stack dump is diagnostic only and the
		// user is still added.
		if (iSSRC == 0) {
			Thread.dumpStack();
		}
		
		// expand (search) list
	
		int i;
		TCUser[] temp;
		
		// When full, grow by 32 and append at UserCount. Otherwise reuse the first null slot; the
		// slot index is given to TCUser and returned.
		if (UserCount == UserList.length) {
			temp = new TCUser[UserCount + 32];
			System.arraycopy(UserList, 0, temp, 0, UserCount);
			UserList = temp;
			UserList[UserCount] = new TCUser(UserCount, iSSRC, iAddress, iSeqNo);
			UserCount++;
			notifyObservers(newSessionEvent().preparedFor(7, this, UserList[UserCount - 1]));
			return (UserCount - 1);
		}
		for (i = 0; i < UserList.length; i++)
			if (UserList[i] == null) {
				UserList[i] = new TCUser(i, iSSRC, iAddress, iSeqNo);
				UserCount++;
				notifyObservers(newSessionEvent().preparedFor(7, this, UserList[i]));
				return i;
			}
		// -1 when no null slot is found.
		return -1;		
	
	} // addUser (int, int, int)


	public int changePage(TCUser InitiatorId, int TransId, TCPage Page) {
	
		TCDebug.printInfo("  Session.changePage");
	
		// check no change
		
		if (this.Page == Page) return 1;
		
		// check protected
		
		if ((InitiatorId != Creator) && (!isEditable)) {
			return 3;
		}
		
		// change page
		
		this.Page = Page;
		
		// pass event
		
		notifyObservers(newSessionEvent().preparedFor(6, this, Page));
		
		// update transaction ID
		
		if (TransId != 0) InfoTransId = TransId;
		
		// Results: 0 changed, 1 no change, 3 write-protected. The packet readers add 6 for a stale
		// transaction ID and 7 for an unknown page manager or page.
		return 0;
		
	} // changePage (TCUser, int, TCPage)


	public int changePage(RTPPacket Packet, TCUser InitiatorId) throws IOException {
	
		TCUser curUser;
		TCPage curPage;
	
		int TransId;
		int UserSSRC;
		int PageId;
		
		// read transaction ID (creator only)
		
		try {
	
			TransId = Packet.readUnsignedShort();
			if (InitiatorId == Creator) {
				// A creator's transaction ID must be strictly greater than the last one applied,
				// so repeated or out-of-date packets return 6 unapplied. Other users' IDs become
				// 0, which the change methods treat as "leave InfoTransId alone".
				if (InfoTransId >= TransId) {	
					// transaction ID conflict
					return 6;
				}
			} else {
				// no transaction ID
				TransId = 0;
			}
			
			// read page manager SSRC
			
			UserSSRC = Packet.readInt();
			if (UserSSRC == 0) {
				// invalid Page manager SSRC
				return 7;
			}
			
			// identify user by SSRC
			
			curUser = getUser(UserSSRC);
			if (curUser == null) {
				// invalid page manager
				return 7;
			}
			
			// get page ID
			
			PageId = Packet.readUnsignedShort();
			
			// get page from page manager
			
			curPage = curUser.getPage(PageId);
			// 7 is also used for an unknown page ID.
			if (curPage == null) {
				// invalid page ID
				return 7;
			}
			
			// invoke change
			
			Core.switchPage(InitiatorId, TransId, curPage);
			
		} catch (IOException Ex) {
			TCDebug.printError("error reading session page\n(IOException: " + Ex.getMessage() + ")");
			throw Ex;
		}

		// return success
		
		return 0;

	} // changePage (RTPPacket, TCUser)


	public void changePage(RTPPacket Packet, int TransId, int PageId, boolean increm) throws IOException {
		
		// increase transaction ID
		
		if (increm) {
			InfoTransId++;
		}
		
		// write current page
		
		try {
		
			// Field order must match changePage(RTPPacket, TCUser): transaction ID, then the value
			// read there as page manager SSRC, then page ID.
			Packet.writeShort(InfoTransId);		// Session Info transaction ID
			Packet.writeInt(TransId);			// Page manager SSRC
			Packet.writeShort(PageId);			// Page ID
			
		} catch (IOException Ex) {
			TCDebug.printError("error writing session page\n(IOException: " + Ex.getMessage() + ")");
			throw Ex;
		}
		
	} // changePage (RTPPacket, int, int, boolean)


	public void changeProperties(boolean canWrite, boolean canDraw) throws TCFailureException {
	
		// invoke properties change
	
		switch (changeProperties(Core.myself, 0, canWrite, canDraw)) {
			case 3:
				throw new TCFailureException("could not change session properties - the session has been write-protected");
		} // switch()
	
	} // changeProperties (boolean, boolean)


	public int changeProperties(TCUser InitiatorId, int TransId, boolean canWrite, boolean canDraw) {
	
		TCDebug.printInfo("  Session.changeProperties");
	
		// check no change
		
		if ((isEditable == canWrite) && (isMarkable == canDraw)) {
			return 1;
		}
		
		// check protected (against the current and the requested write access)
		
		if ((InitiatorId != Creator) && (!isEditable || !canWrite)) {
			// A non-creator can change neither a write-protected session nor remove write access,
			// so only the creator can protect a session.
			return 3;
		}
		
		// change access
		
		isEditable = canWrite;
		isMarkable = canDraw;
		
		// update GUI
		
		notifyObservers(newSessionEvent().preparedFor(5, this, Page));
		
		// update transaction ID
		
		if (TransId != 0) InfoTransId = TransId;
		
		return 0;
		
	} // changeProperties (TCUser, int, boolean, boolean)


	public int changeProperties(RTPPacket Packet, TCUser InitiatorId) throws IOException {
	
		int TransId;
		
		// read transaction ID (creator only)
		
		try {
		
			TransId = Packet.readUnsignedShort();
			if (InitiatorId == Creator) {
				// Same rule as for title changes.
				if (InfoTransId >= TransId) {	
					// transaction ID conflict
					return 6;
				}
			} else {
				// no transaction ID
				TransId = 0;
			}
		
			// invoke properties change and return its result
	
			return Core.setSessionProperties(InitiatorId, TransId, Packet.readUnsignedShort() != 0, Packet.readUnsignedShort() != 0);
		
		} catch (IOException Ex) {
			TCDebug.printError("error reading session properties\n(IOException: " + Ex.getMessage() + ")");
			throw Ex;
		}

	} // changeProperties (RTPPacket, TCUser)


	public void changeProperties(RTPPacket Packet, boolean increm) throws IOException {
		
		// increase transaction ID
		
		if (increm) InfoTransId++;
		
		// write access
		
		try {
		
			Packet.writeShort(InfoTransId);		// Session Info transaction ID
			Packet.writeShort(isEditable ? 1 : 0);	// canvas write access
			Packet.writeShort(isMarkable ? 1 : 0);	// canvas mark access
			
		} catch (IOException Ex) {
			TCDebug.printError("error writing session properties\n(IOException: " + Ex.getMessage() + ")");
			throw Ex;
		}
		
	} // changeProperties (RTPPacket, boolean)


	public int changeTitle(TCUser InitiatorId, int TransId, String Title) {
	
		TCDebug.printInfo("  Session.changeTitle");
	
		// check no change
		
		if (this.Title.equals(Title)) {
			return 1;
		}
		
		// check protected
		
		if ((InitiatorId != Creator) && (!isEditable)) {
			return 3;
		}
		
		// change title
		
		this.Title = Title;
		
		// update GUI
		
		notifyObservers(newSessionEvent().preparedFor(4, this, Page));
		
		// update transaction ID
		
		if (TransId != 0) InfoTransId = TransId;
		
		return 0;
		
	} // changeTitle (TCUser, int, String)


	public int changeTitle(RTPPacket Packet, TCUser InitiatorId) throws IOException {
	
		int TransId;
		
		// read transaction ID (creator only)
		
		try {
		
			TransId = Packet.readUnsignedShort();
			if (InitiatorId == Creator) {
				// Same rule as for page changes: only a strictly newer creator transaction ID is
				// accepted. Otherwise 6 is returned and the title is not read.
				if (InfoTransId >= TransId) {	
					// transaction ID conflict
					return 6;
				}
			} else {
				// no transaction ID
				TransId = 0;
			}
		
			// invoke title change and return its result
	
			return Core.setSessionTitle(InitiatorId, TransId, Packet.readUTF());
		
		} catch (UTFDataFormatException Ex) {
			TCDebug.printError("error reading session title\n(UTFDataFormatException: "
				+ Ex.getMessage() + ")");
			throw Ex;
		} catch (IOException Ex) {
			TCDebug.printError("error reading session title\n(IOException: " + Ex.getMessage() + ")");
			throw Ex;
		}

	} // changeTitle (RTPPacket, TCUser)


	public void changeTitle(RTPPacket Packet, boolean increm) throws IOException {
		
		// increase transaction ID
		
		if (increm) InfoTransId++;
		
		// write title
		
		try {
		
			Packet.writeShort(InfoTransId);		// Session Info transaction ID
			Packet.writeUTF(Title);				// session title
			
		} catch (UTFDataFormatException Ex) {
			TCDebug.printError("error writing session title\n(UTFDataFormatException: "
				+ Ex.getMessage() + ")");
			throw Ex;
		} catch (IOException Ex) {
			TCDebug.printError("error writing session title\n(IOException: " + Ex.getMessage() + ")");
			throw Ex;
		}
		
	} // changeTitle (RTPPacket, boolean)


	public void clear() {
	
		TCDebug.printInfo("  Session.clear");
	
		TCDrawing curDrawing;
		
		int i;
		int j;
		
		// declare self as creator
		
		Creator = Core.myself;
		
		// reset access
		
		isEditable = true;
		isMarkable = true;
		
		// running

		isRunning = false;
		
		// change page
		
		curDrawing = Core.Drawing;
		if ((Page != null) && (Page.Creator != Core.myself)) {
		
			if (Core.myself.PageCount != 0) {
			
				// move to next following page (on right hand side) - if it exists
				
				for (i = curDrawing.getIndexOf(Page); i < curDrawing.DisplayCount; i++)
					if (curDrawing.DisplayList[i].Creator == Core.myself) {
					
						Core.gotoPage(i);
						break;
						
					} // if ()
					
				// if not found, move to next preceding page (on left hand side)
				
				if (Page.Creator != Core.myself) {
				
					for (i = curDrawing.getIndexOf(Page) - 1; i >= 0; i--)
						if (curDrawing.DisplayList[i].Creator == Core.myself) {
						
							Core.gotoPage(i);
							break;
							
						} // if ()
						
				} // if (page still not self's)

			} else {
			
				// create first page and move current client indicator
				
				Core.gotoPage(0);
				
			} // if (creation)

			Page = Core.Page;

		} // if (foreign page)
		
		// page coupling
		
		PageCoupling = false;

		// remove pages
		
		for (i = curDrawing.DisplayCount - 1; i >= 0; i--)
			if (curDrawing.DisplayList[i].Creator != Core.myself) {
				curDrawing.hidePage(i);	// removePage by this user, the creator since above, only moved it back
			}
		
		// reset pencil objects
		
		for (i = UserCount - 1; i > 0; i--) {

			for (j = UserList[i].BitmapCount - 1; j >= 0; j--) {

				if (UserList[i].BitmapList[j] != null) {
				
					// Pencil objects still used by clients are taken over by the local user.
					// Unused ones are deleted.
					if (UserList[i].BitmapList[j].ClientCount > 0) {

						// SYNC: change pencil object's creator
		
						Core.myself.transferBitmap(UserList[i].BitmapList[j]);

					} else {
	
						// SYNC: delete pencil object
		
						curDrawing.removeBitmap(curDrawing.getIndexOf(UserList[i].BitmapList[j]));

					} // if ()

				} // if (bitmap)

			} // for (j)
			
		} // for (i)
		
		// update user list (delete + join self)
			
		UserList = new TCUser[32];
		UserList[0] = Core.myself;
		UserCount = 1;
		
	} // clear ()


	public int findUser(int SSRC) {

		// search for User by SSRC
	
		int i;
		
		// Whole array is scanned because slots may be null; the first SSRC match wins.
		for (i = 0; i < UserList.length; i++)
			if ((UserList[i] != null) && (UserList[i].SSRC == SSRC)) {
				return i;
			}

		return -1;
	
	} // findUser (int)


	public int findUser(TCUser User) {

		// search for User
	
		int i;
		
		for (i = 0; i < UserList.length; i++)
			if (UserList[i] == User) {
				return i;
			}

		return -1;
	
	} // findUser (TCUser)


	public TCUser getUser(int SSRC) {

		// get User by SSRC
	
		int i;
		
		for (i = 0; i < UserList.length; i++)
			if ((UserList[i] != null) && (UserList[i].SSRC == SSRC)) {
				return UserList[i];
			}
		return null;
	
	} // getUser (int)


	public boolean readSessionInfo(RTPPacket Packet) throws IOException {				
	
		TCDebug.printInfo("  Session.readSessionInfo");
	
		// Return: false if transaction ID is invalid
		
		TCUser curUser;
	
		int SSRC;
		int TransId;
		
		try {
		
			// read and validate transaction ID
			
			TransId = Packet.readUnsignedShort();
			// Session info that is not strictly newer than InfoTransId is dropped with false, and
			// the rest of the packet is left unread.
			if (InfoTransId >= TransId) return false;
			
			// read title
			
			changeTitle(Creator, TransId, Packet.readUTF());
			
			// read access
			
			changeProperties(Creator, TransId, Packet.readUnsignedShort() != 0, Packet.readUnsignedShort() != 0);
			
			// read page and move to
			
			SSRC = Packet.readInt();
			if (SSRC != 0) {
				curUser = getUser(SSRC);
				if (curUser != null) {
					Core.switchPage(Creator, TransId, curUser.getPage(Packet.readUnsignedShort()));
				} else {
					Core.switchPage(Creator, TransId, null);
				}
			} else {
				Core.switchPage(Creator, TransId, null);
			}

			// update transaction ID

			InfoTransId = TransId;
		
		} catch (UTFDataFormatException Ex) {
			TCDebug.printError("error reading session information\n(UTFDataFormatException: "
				+ Ex.getMessage() + ")");
			throw Ex;
		} catch (IOException Ex) {
			TCDebug.printError("error reading session information\n(IOException: " + Ex.getMessage() + ")");
			throw Ex;
		}

		return true;	
	
	} // readSessionInfo (RTPPacket)


	public void setCreator(TCUser cr) {

		// change Session Creator

		TCDebug.printInfo("  Session.setCreator");

		Creator = cr;
		// Raises 0 to 1, so the first transaction ID accepted afterwards must be at least 2.
		if (InfoTransId == 0) InfoTransId++;
		
		// pass modification to GUI
		
		if (isRunning) notifyObservers(newSessionEvent().preparedFor(3, this, Page));

	} // setCreator (TCUser)
	
	
	public void writeSessionInfo(RTPPacket Packet) throws IOException {
	
		TCDebug.printInfo("  Session.writeSessionInfo");

		// write session information

		try {	
		
			// Wire order read back by readSessionInfo: transaction ID, title, write flag, mark
			// flag, page manager SSRC, page ID.
			Packet.writeShort(InfoTransId);		// Session Info transaction ID
			Packet.writeUTF(Title);				// session title
			Packet.writeShort(isEditable ? 1 : 0);	// canvas write access
			Packet.writeShort(isMarkable ? 1 : 0);	// canvas mark access
			if (Page == null) {
			
				// no page selected
				
				Packet.writeInt(-1);
				Packet.writeShort(0);
				
			} else {
			
				// write page selection
				
				Packet.writeInt(Page.Creator.SSRC);	// Page manager
				Packet.writeShort(Page.PageId);		// Page ID
				
			} // if (no page)
			
		} catch (UTFDataFormatException Ex) {
			TCDebug.printError("error writing session information\n(UTFDataFormatException: "
				+ Ex.getMessage() + ")");
			throw Ex;
		} catch (IOException Ex) {
			TCDebug.printError("error writing session information\n(IOException: " + Ex.getMessage() + ")");
			throw Ex;
		}
		
	} // writeSessionInfo (RTPPacket)

} // class TCSession
