import java.io.IOException;
import java.io.UTFDataFormatException;

import rus.net.IPAddress;
import rus.net.InetAddress;
import rus.net.InetSocket;
import rus.net.RTPPacket;
import rus.net.RTPSocket;
import rus.net.SocketEvent;
import rus.net.SocketException;
import rus.net.SocketListener;

import sunda.util.Timer;
import sunda.util.TimerEvent;
import sunda.util.TimerListener;

public class TCGate implements Runnable, SocketListener, TimerListener, TCOperation, TCDefinitions {
	
	//----------------------------
	// internal data
	//----------------------------

	TCCore Core = null;
	TCSession Session = null;

	RTPSocket IOSocket = null;
	RTPPacket InPacket = null, OutPacket = null;

	Thread OutputThread = null;
	boolean finishing = false;

	TCTransaction[] PendingList = new TCTransaction[64];
	int PendingCount = 0;

	TCTransaction[] RetiredList = new TCTransaction[512];
	int RetiredCount = 0;

	Timer TransactionTimer = new Timer(this);
	int WaitState;

	//----------------------------
	// public constants
	//----------------------------

	public static final int NoWait = 0;
	public static final int TransactionWait = 1;
	public static final int TimerWait = 2;
	public static final int SocketWait = 3;

	public static final boolean keepTransId = false;
	public static final boolean incrementTransId = true;

	//----------------------------
	// transaction handling
	//----------------------------

	public TCGate() {
		TransactionTimer.addListener(this);
		WaitState = NoWait;
	}

	public void decodePacket(SocketEvent e) {
		if (!InPacket.validHeader()) {
			return;
		}

		TCDebug.printInfo("< Gate.decodePacket");

		try {

			// get user

			int UserIndex = Session.findUser(InPacket.getSSRC());
			if (UserIndex == 0) {
				return;
			}
			TCUser IOUser = null;

			int SequenceNumber = InPacket.getSequenceNumber();

			if (UserIndex == -1) {

				// unknown sender: register it as a new user
		
				int UserId = Session.addUser(
					InPacket.getSSRC(),
					((InetAddress)e.getPeerName()).getAddress(),
					max(1, SequenceNumber)
				);

				if (UserId == -1) {
					return;
				}
				IOUser = Session.UserList[UserId];

				// request the personal data of the new user

				postRequest(12, IOUser, 0, 0, 0);
				postRequest(13, IOUser, 0, 0, 0);
				postRequest(14, IOUser, 0, 0, 0);
				postRequest(15, IOUser, 0, 0, 0);
				postRequest(16, IOUser, 0, 0, 0);
				postRequest(17, IOUser, 0, 0, 0);

			}
			else {
				IOUser = Session.UserList[UserIndex];

				// a user who left is back (with its pages, under the same SSRC)

				if (IOUser.activate()) {
					TCSession.notifyObservers(TCSession.newSessionEvent().preparedFor(7, Session, IOUser));
				}

				if (SequenceNumber != 0) {

					// request retransmission of skipped packets

					int LastSequenceNumber = IOUser.SequenceNumber;
					if (missingPackets(SequenceNumber, SequenceSucc(LastSequenceNumber))) {
						requestRetries(IOUser, SequenceSucc(LastSequenceNumber), SequencePred(SequenceNumber));
					}
					IOUser.SequenceNumber = SequenceNumber;
				}
			}

			int UserId = InPacket.readInt();
			TCUser UserMyself = (UserId == -1) ? null : Session.getUser(UserId);

			int OperationCode = InPacket.readByte();
			int IsWithUser = OperationCode & 0x80;
			OperationCode &= 0x7f;

			if (	// ignore requests addressed to another user
				(IsWithUser != 0) ||
				((UserMyself == null) || (UserMyself == Core.myself))
			) {

				switch (OperationCode)  {
					case 0: {
						TCDebug.showNetMsg("< Packet Retransmission " + ((IsWithUser == 0) ? "Request" : "Confirmation"));

						// incoming packet retransmission request: a) if the packet is mine, repeat it

						int NewRangeStart = InPacket.readUnsignedShort();
						int NewRangeStop = InPacket.readUnsignedShort();

						if (IsWithUser == 0) {
							if (UserMyself == Core.myself) {
								postConfirmation(0, IOUser, 0, NewRangeStart, NewRangeStop);
								return;
							}
						}
						//
						// b) if the packet was requested by another peer, I may perform some
						//    cached retransmission here
						//
						//    I do not do this in this implementation
						//
						else {
							if (UserMyself == Core.myself) {
								forgetRetries(IOUser, NewRangeStart, NewRangeStop);
								return;
							}
						}
						break;
					}

					case 1:
						TCDebug.showNetMsg("< Session Master " + ((IsWithUser == 0) ? "Request" : "Confirmation"));
		
						if (IsWithUser == 0) {
		
							// request transaction id from creator

							if (Session.Creator == Core.myself) {
								postConfirmation(1, null, 0, 0, 0);
								return;
							}
							else {
								retainRequest(1, null, 0, 0, 0);
								return;
							}
						}
						else {
							if (Session.Creator == null) {
		
								// claim new master role
		
								removeRequest(1, null, 0, 0, 0);
		
								Session.setCreator(IOUser);
		
								// transaction ids unknown, request lists
		
								postRequest(2, IOUser, 0, 0, 0);
								postRequest(3, IOUser, 0, 0, 0);
		
								return;
							}
							else if (Session.Creator == IOUser) {
		
								// new transaction id from creator, rerequest list
			
								if (InPacket.readUnsignedShort() > Session.InfoTransId) {
									postRequest(2, IOUser, 0, 0, 0);
								}
								return;
							}
							else {
								// conflict!

								TCDebug.printError("session master conflict!");
								return;
							}
						}
		
					case 2:
					case 3:
						TCDebug.showNetMsg("< Session Info/Page List " + ((IsWithUser == 0) ? "Request" : "Confirmation"));
		
						if (IsWithUser == 0) {
		
							// transaction requested by another peer: a) if I am master, confirm

							if (Session.Creator == Core.myself) {
								postConfirmation(OperationCode, null, 0, 0, 0);
								return;
							}

							//
							// b) if I have a copy of the transaction, I may resend it
							//    if another peer has requested it
							//
							//    I do not do this in this implementation
							//

							// c) otherwise, delay my own matching request

							else {
								retainRequest(OperationCode, Session.Creator, 0, 0, 0);
								return;
							}
						}
						else {

							// confirmation received - all requests should be served by IOUser now

							if (Session.Creator == IOUser) {
								int NewRangeStart = InPacket.readUnsignedShort();
								int NewRangeStop = InPacket.readUnsignedShort();

								forgetRetries(IOUser, NewRangeStart, NewRangeStop);

								removeRequest(OperationCode, Session.Creator, 0, 0, 0);

								if (OperationCode == 2) {
									Session.readSessionInfo(InPacket);
								}
								else {
									Core.Drawing.readDisplayList(InPacket);
								}
								return;
							}
						}
						break;
		
					case 4:
					case 5:
					case 7:
						TCDebug.showNetMsg("< Page Info/Data/Command " + ((IsWithUser == 0) ? "Request" : "Confirmation"));
		
						if (IsWithUser == 0) {
		
							// transaction requested by another peer: a) if the page is mine, confirm
		
							int PageId = InPacket.readUnsignedShort();

							if (UserMyself == Core.myself) {					
								if (PageId < UserMyself.PageCount) {
									postConfirmation(OperationCode, UserMyself, PageId, 0, 0);
									return;
								}
								else {

									// page does not exist any more

									postReject(IOUser, SequenceNumber, 2);
									return;
								}
							}
		
							//
							// b) if I have a copy of the transaction, I may resend it
							//    if another peer has requested it
							//
							//    I do not do this in this implementation
							//
				
							// c) otherwise, delay my own matching request

							else {
								retainRequest(OperationCode, UserMyself, PageId, 0, 0);
								return;
							}
						}
						else {

							// confirmation received - all requests should be served by IOUser now

							int NewRangeStart = InPacket.readUnsignedShort();
							int NewRangeStop = InPacket.readUnsignedShort();

							forgetRetries(IOUser, NewRangeStart, NewRangeStop);

							int PageId = InPacket.readUnsignedShort();
							TCPage IOPage = null;
						
							if ((IOPage = IOUser.getPage(PageId)) != null)	{
								removeRequest(OperationCode, UserMyself, PageId, 0, 0);

								switch (OperationCode) {
									case 4:
										IOPage.readPageInfo(InPacket);
										break;
									case 5:
										IOPage.readPageData(InPacket);
										break;
									case 7:
										IOPage.readPageCommandList(InPacket);
										break;
								}
								return;
							}
						}
						break;
		
					case 8:
					case 9:
						TCDebug.showNetMsg("< Command Info/Data " + ((IsWithUser == 0) ? "Request" : "Confirmation"));
		
						if (IsWithUser == 0) {
		
							// transaction requested by another peer: a) if the command is mine, confirm
		
							int PageId = InPacket.readUnsignedShort();
							int CommandId = InPacket.readUnsignedShort();

							if (UserMyself == Core.myself) {
								if ((PageId < UserMyself.PageCount) && (CommandId < UserMyself.PageList[PageId].CommandStack.CommandCount)) {
									postConfirmation(OperationCode, UserMyself, PageId, CommandId, 0);
									return;
								}
								else {

									// page or command does not exist any more
		
									postReject(IOUser, SequenceNumber, 2);
									return;
								}
							}
		
							//
							// b) if I have a copy of the transaction, I may resend it
							//    if another peer has requested it
							//
							//    I do not do this in this implementation
							//
		
							// c) otherwise, delay my own matching request

							else {
								retainRequest(OperationCode, UserMyself, PageId, CommandId, 0);
								return;
							}
						}
						else {

							// confirmation received - all requests should be served by IOUser now

							int NewRangeStart = InPacket.readUnsignedShort();
							int NewRangeStop = InPacket.readUnsignedShort();

							forgetRetries(IOUser, NewRangeStart, NewRangeStop);

							int PageId = InPacket.readUnsignedShort();
							int CommandId = InPacket.readUnsignedShort();
							TCPage IOPage = null;
							TCCommand IOCommand = null;

							if ((
								(IOPage = IOUser.getPage(PageId)) != null) &&
								(IOCommand = IOPage.getCommand(CommandId)) != null)
							{
								removeRequest(OperationCode, UserMyself, PageId, CommandId, 0);

								if (OperationCode == 8) {
									IOCommand.readCommandInfo(InPacket);
								}
								else {
									IOCommand.readCommandData(InPacket);
								}
								return;
							}
						}
						break;
		
					case 10:
					case 11:
						TCDebug.showNetMsg("< Item Info/State " + ((IsWithUser == 0) ? "Request" : "Confirmation"));
		
						if (IsWithUser == 0) {
		
							// transaction requested by another peer: a) if the item is mine, confirm
							int PageId = InPacket.readUnsignedShort();
							int ItemId = InPacket.readUnsignedShort();

							if (UserMyself == Core.myself) {
								if ((PageId < UserMyself.PageCount) && (ItemId < UserMyself.PageList[PageId].ItemList.length)
									&& (UserMyself.PageList[PageId].ItemList[ItemId] != null)) {	// ids have gaps where items went
									postConfirmation(OperationCode, UserMyself, PageId, ItemId, 0);
									return;
								}
								else {

									// page or item does not exist any more

									postReject(IOUser, SequenceNumber, 2);
									return;
								}
							}
		
							//
							// b) if I have a copy of the transaction, I may resend it
							//    if another peer has requested it
							//
							//    I do not do this in this implementation
							//
				
							// c) otherwise, delay my own matching request

							else {
								retainRequest(OperationCode, UserMyself, PageId, ItemId, 0);
								return;
							}
						}
						else {

							// confirmation received - all requests should be served by IOUser now

							int NewRangeStart = InPacket.readUnsignedShort();
							int NewRangeStop = InPacket.readUnsignedShort();

							forgetRetries(IOUser, NewRangeStart, NewRangeStop);

							int PageId = InPacket.readUnsignedShort();
							int ItemId = InPacket.readUnsignedShort();
							TCPage IOPage = null;
							TCItem IOItem = null;

							if ((
								(IOPage = IOUser.getPage(PageId)) != null) &&
								(IOItem = IOPage.getItem(ItemId)) != null)
							{
								removeRequest(OperationCode, UserMyself, PageId, ItemId, 0);
		
								if (OperationCode == 10) {
									IOItem.readItemInfo(InPacket);
								}
								else {
									IOItem.readItemState(InPacket);
								}
								return;
							}
						}
						break;
						
					case 12:
					case 13:
					case 14:
					case 15:
					case 16:
					case 17:
						TCDebug.showNetMsg("< User Name/Site/Phone/Fax/EMail/Info " + ((IsWithUser == 0) ? "Request" : "Confirmation"));
		
						if (IsWithUser == 0) {
		
							// transaction requested by another peer: a) if I am the user, confirm
							
							if (UserMyself == Core.myself) {
								postConfirmation(OperationCode, null, 0, 0, 0);
								return;
							}
		
							//
							// b) if I have a copy of the transaction, I may resend it
							//    if another peer has requested it
							//
							//    I do not do this in this implementation
							//
				
							// c) otherwise, delay my own matching request

							else {
								retainRequest(OperationCode, UserMyself, 0, 0, 0);
								return;
							}
						}
						else {

							// confirmation received - all requests should be served by IOUser now

							int NewRangeStart = InPacket.readUnsignedShort();
							int NewRangeStop = InPacket.readUnsignedShort();
		
							forgetRetries(IOUser, NewRangeStart, NewRangeStop);
							removeRequest(OperationCode, IOUser, 0, 0, 0);
		
							switch (OperationCode) {
								case 12:
									IOUser.readUserName(InPacket);
									break;
								case 13:
									IOUser.readUserSite(InPacket);
									break;
								case 14:
									IOUser.readUserPhone(InPacket);
									break;
								case 15:
									IOUser.readUserFax(InPacket);
									break;
								case 16:
									IOUser.readUserEMail(InPacket);
									break;
								case 17:
									IOUser.readUserInfo(InPacket);
									break;
							}
							TCUser.notifyObservers(TCUser.newUserEvent().preparedFor(OperationCode - 11, IOUser));
							return;
						}
		
					case 18:
						TCDebug.showNetMsg("< User Page List " + ((IsWithUser == 0) ? "Request" : "Confirmation"));
		
						if (IsWithUser == 0) {
		
							// transaction requested by another peer: a) if I am the user, confirm
							
							if (UserMyself == Core.myself) {
								postConfirmation(18, null, 0, 0, 0);
								return;
							}
		
							//
							// b) if I have a copy of the transaction, I may resend it
							//    if another peer has requested it
							//
							//    I do not do this in this implementation
							//
				
							// c) otherwise, delay my own matching request

							else {
								retainRequest(18, UserMyself, 0, 0, 0);
								return;
							}
						}
						else {

							// confirmation received - all requests should be served by IOUser now

							int NewRangeStart = InPacket.readUnsignedShort();
							int NewRangeStop = InPacket.readUnsignedShort();
		
							forgetRetries(IOUser, NewRangeStart, NewRangeStop);
							removeRequest(18, IOUser, 0, 0, 0);
		
							IOUser.readUserData(InPacket);
							return;
						}
		
					case 19:
					case 20:
						TCDebug.showNetMsg("< Bitmap Info/Data " + ((IsWithUser == 0) ? "Request" : "Confirmation"));
		
						if (IsWithUser == 0) {

							// transaction requested by another peer: a) if the bitmap is mine, confirm

							int BitmapId = InPacket.readUnsignedShort();
		
							if (UserMyself == Core.myself) {
								if (BitmapId < UserMyself.BitmapCount) {
									postConfirmation(OperationCode, UserMyself, BitmapId, InPacket.readUnsignedShort(), 0);
									return;
								}
								else {

									// bitmap does not exist any more!

									postReject(IOUser, SequenceNumber, 2);
									return;
								}
							}
		
							//
							// b) if I have a copy of the transaction, I may resend it
							//    if another peer has requested it
							//
							//    I do not do this in this implementation
							//
				
							// c) otherwise, delay my own matching request

							else {
								retainRequest(OperationCode, UserMyself, BitmapId, InPacket.readUnsignedShort(), 0);
								return;
							}
						}
						else {

							// confirmation received - all requests should be served by IOUser now

							int NewRangeStart = InPacket.readUnsignedShort();
							int NewRangeStop = InPacket.readUnsignedShort();
		
							forgetRetries(IOUser, NewRangeStart, NewRangeStop);
		
							int BitmapId = InPacket.readUnsignedShort();

							if (
								(BitmapId < IOUser.BitmapCount) &&
								(BitmapId < IOUser.BitmapList.length) &&
								(IOUser.BitmapList[BitmapId] != null)
							) {
								removeRequest(OperationCode, IOUser, BitmapId, 0, 0);
		
								if (OperationCode == 19) {
									IOUser.BitmapList[BitmapId].readBitmapInfo(InPacket);
								}
								else {
									IOUser.BitmapList[BitmapId].readBitmapData(InPacket);
								}
								return;
							}
						}
						break;
		
					case 21:
						TCDebug.showNetMsg("< Marker State " + ((IsWithUser == 0) ? "Request" : "Confirmation"));
		
						if (IsWithUser == 0) {
		
							// transaction requested by another peer: a) if I am the user, confirm
							
							if (UserMyself == Core.myself) {
								postConfirmation(21, null, 0, 0, 0);
								return;
							}
		
							//
							// b) if I have a copy of the transaction, I may resend it
							//    if another peer has requested it
							//
							//    I do not do this in this implementation
							//
				
							// c) otherwise, delay my own matching request

							else {
								retainRequest(21, UserMyself, 0, 0, 0);
								return;
							}
						}
						else {
							
							// confirmation received - all requests should be served by IOUser now

							int NewRangeStart = InPacket.readUnsignedShort();
							int NewRangeStop = InPacket.readUnsignedShort();
		
							forgetRetries(IOUser, NewRangeStart, NewRangeStop);
							removeRequest(21, IOUser, 0, 0, 0);
		
							IOUser.readUserMarker(InPacket);
							return;
						}
		
					case 22:
					case 23:
					case 24:
					case 25:
						TCDebug.showNetMsg("< Session Title/Properties/Page Change or Page Arrangement " + ((IsWithUser == 0) ? "Request" : "Confirmation"));
		
						int Result;

						if (IsWithUser == 0) {

							// transaction requested by another peer: a) if I am the user, change the attribute

							if (UserMyself == Core.myself) {

								if (UserMyself == Session.Creator) {
									switch (OperationCode) {
										case 22:
											Result = Session.changeTitle(InPacket, IOUser);
											break;
										case 23:
											Result = Session.changeProperties(InPacket, IOUser);
											break;
										case 24:
											Result = Session.changePage(InPacket, IOUser);
											break;
										case 25:
											Result = Core.Drawing.arrangePages(InPacket, IOUser);
											break;
										default:
											Result = 2;
									}
									if (Result != 0) {
										postReject(IOUser, SequenceNumber, Result);
										return;
									}
								}
								else {
									postReject(IOUser, SequenceNumber, 2);
								}
								return;
							}
		
							//
							// b) if I have a copy of the transaction, I may resend it
							//    if another peer has requested it
							//
							//    I do not do this in this implementation
							//
				
							// c) otherwise, delay my own matching request

							else {
								retainRequest(OperationCode, UserMyself, 0, 0, 0);
								return;
							}
						}
						else {

							// confirmation received - all requests should be served by IOUser now

							if (Session.Creator == IOUser) {
								int NewRangeStart = InPacket.readUnsignedShort();
								int NewRangeStop = InPacket.readUnsignedShort();
		
								forgetRetries(IOUser, NewRangeStart, NewRangeStop);
		
								removeRequest(OperationCode, Session.Creator, 0, 0, 0);
		
								switch (OperationCode) {
									case 22:
										Session.changeTitle(InPacket, IOUser);
										break;
									case 23:
										Session.changeProperties(InPacket, IOUser);
										break;
									case 24:
										Session.changePage(InPacket, IOUser);
										break;
									case 25:
										Core.Drawing.arrangePages(InPacket, IOUser);
										break;
								}
								return;
							}
						}
						break;
		
					case 26:
						TCDebug.showNetMsg("< Page Insertion " + ((IsWithUser == 0) ? "Request" : "Confirmation"));
		
						if (IsWithUser == 0) {
		
							// no peer may request this operation on me
		
							TCDebug.printError("illegal operation code 0x" + Integer.toHexString(IsWithUser + OperationCode) + " in incoming packet");
		
							return;
						}
						else {

							// confirmation received

							Core.Drawing.addPage(InPacket, IOUser);
							return;
						}
		
					case 27:
						TCDebug.showNetMsg("< Page Removal " + ((IsWithUser == 0) ? "Request" : "Confirmation"));
		
						if (IsWithUser == 0) {
		
							// transaction requested by another peer: a) if the page is mine, delete it
		
							if (UserMyself == Core.myself) {
								if (UserMyself == Session.Creator) {
									if ((Result = Core.Drawing.removePage(InPacket, IOUser)) != 0) {
										postReject(IOUser, SequenceNumber, Result);
										return;
									}
								}
								else {
									postReject(IOUser, SequenceNumber, 2);
								}
								return;
							}
		
							//
							// b) if I have a copy of the transaction, I may resend it
							//    if another peer has requested it
							//
							//    I do not do this in this implementation
							//
				
							// c) otherwise, delay my own matching request

							else {
								retainRequest(OperationCode, UserMyself, 0, 0, 0);
								return;
							}
						}
						else {

							// confirmation received - all requests should be served by IOUser now

							removeRequest(OperationCode, IOUser, 0, 0, 0);
							Core.Drawing.removePage(InPacket, IOUser);
							return;
						}
		
					case 28:
					case 29:
					case 30:
						TCDebug.showNetMsg("< Page Title/Size/Background Change " + ((IsWithUser == 0) ? "Request" : "Confirmation"));
		
						if (IsWithUser == 0) {
		
							// transaction requested by another peer: a) if the page is mine, change the attribute

							int PageId = InPacket.readUnsignedShort();
		
							if (UserMyself == Core.myself) {
								TCPage IOPage;
								if (
									(PageId < UserMyself.PageCount) &&
									(IOPage = UserMyself.PageList[PageId]) != null
								) {
									switch (OperationCode) {
										case 28:
											Result = IOPage.changePageTitle(InPacket, IOUser);
											break;
										case 29:
											Result = IOPage.changePageSize(InPacket, IOUser);
											break;
										case 30:
											Result = IOPage.changePageBackground(InPacket, IOUser);
											break;
										default:
											Result = 2;
									}
									if (Result != 0) {
										postReject(IOUser, SequenceNumber, Result);
										return;
									}
								}
								else {
									postReject(IOUser, SequenceNumber, 2);
								}
								return;
							}
		
							//
							// b) if I have a copy of the transaction, I may resend it
							//    if another peer has requested it
							//
							//    I do not do this in this implementation
							//
				
							// c) otherwise, delay my own matching request

							else {
								retainRequest(OperationCode, UserMyself, PageId, 0, 0);
								return;
							}
						}
						else {
							
							// confirmation received - all requests should be served by IOUser now

							int NewRangeStart = InPacket.readUnsignedShort();
							int NewRangeStop = InPacket.readUnsignedShort();
		
							forgetRetries(IOUser, NewRangeStart, NewRangeStop);
		
							int PageId = InPacket.readUnsignedShort();
							TCPage IOPage = null;
		
							if ((IOPage = IOUser.getPage(PageId)) != null) {
								removeRequest(OperationCode, UserMyself, PageId, 0, 0);
								switch (OperationCode) {
									case 28:
										IOPage.changePageTitle(InPacket, IOUser);
										break;
									case 29:
										IOPage.changePageSize(InPacket, IOUser);
										break;
									case 30:
										IOPage.changePageBackground(InPacket, IOUser);
										break;
								}
								return;
							}
						}
						break;
		
					case 31:
					case 32:
						TCDebug.showNetMsg("< Item Selection/Deselection " + ((IsWithUser == 0) ? "Request" : "Confirmation"));
		
						if (IsWithUser == 0) {
		
							// transaction requested by another peer: a) if the page is mine, change the attribute

							int PageId = InPacket.readUnsignedShort();
		
							if (UserMyself == Core.myself) {
								TCPage IOPage;
								if ((PageId < UserMyself.PageCount) && ((IOPage = UserMyself.PageList[PageId]) != null)) {
									if (OperationCode == 31) {
										Result = IOPage.select(InPacket, IOUser, IOUser);
									}
									else {
										Result = IOPage.deselect(InPacket, IOUser);
									}
									if (Result != 0) {
										postReject(IOUser, SequenceNumber, Result);
										return;
									}
								}
								else {
									postReject(IOUser, SequenceNumber, 2);
								}
								return;
							}
		
							// b) otherwise, the request is ignored

							else {
								break;
							}
						}
						else {

							// confirmation received - all requests should be served by IOUser now

							int NewRangeStart = InPacket.readUnsignedShort();
							int NewRangeStop = InPacket.readUnsignedShort();
		
							forgetRetries(IOUser, NewRangeStart, NewRangeStop);
		
							int PageId = InPacket.readUnsignedShort();
							TCPage IOPage = null;
		
							if ((IOPage = IOUser.getPage(PageId)) != null) {
								if (OperationCode == 31) {
									IOPage.select(InPacket, IOUser, UserMyself);
								}
								else {
									IOPage.deselect(InPacket, IOUser);
								}
								return;
							}
						}
						break;
		
					case 33:
					case 34:
					case 35:
						TCDebug.showNetMsg("< Session/User/Page Transfer " + ((IsWithUser == 0) ? "Request" : "Confirmation"));

						// the value is the page id (35), the with-pages flag (33) or 0 (34)

						if (IsWithUser == 0) {
							int Value = InPacket.readUnsignedShort();

							// transaction requested by another peer: a) if the session, pages or page are mine, hand them over

							if (UserMyself == Core.myself) {
								if ((OperationCode == 33) && (Session.Creator == Core.myself)) {
									Core.graspSession(IOUser, Value != 0);
								}
								else if (OperationCode == 34) {
									Core.graspUser(IOUser, Core.myself);
								}
								else if ((OperationCode == 35) && (Value < Core.myself.PageList.length) && (Core.myself.PageList[Value] != null)) {
									Core.graspPage(IOUser, Core.myself.PageList[Value]);
								}
								else {
									postReject(IOUser, SequenceNumber, 2);
								}
								return;
							}

							// c) otherwise, delay my own matching request

							else {
								retainRequest(OperationCode, UserMyself, Value, 0, 0);
								return;
							}
						}
						else {

							// confirmation received - all requests should be served by IOUser now

							int NewRangeStart = InPacket.readUnsignedShort();
							int NewRangeStop = InPacket.readUnsignedShort();

							forgetRetries(IOUser, NewRangeStart, NewRangeStop);

							int Value = InPacket.readUnsignedShort();

							if (UserMyself != null) {
								removeRequest(OperationCode, IOUser, Value, 0, 0);

								if ((OperationCode == 33) && (Session.Creator == IOUser)) {
									Core.graspSession(UserMyself, Value != 0);
								}
								else if (OperationCode == 34) {
									Core.graspUser(UserMyself, IOUser);
								}
								else if ((OperationCode == 35) && (Value < IOUser.PageList.length) && (IOUser.PageList[Value] != null)) {
									Core.graspPage(UserMyself, IOUser.PageList[Value]);
								}
								return;
							}
						}
						break;
		
					case 36:
						TCDebug.showNetMsg("< Session Leave " + ((IsWithUser == 0) ? "Request" : "Confirmation"));
		
						if (IsWithUser == 0) {
		
							// no peer may request this operation on me
		
							TCDebug.printError("illegal operation code 0x" + Integer.toHexString(OperationCode) + " in incoming packet");
							return;
						}
						else {

							// confirmation received

							IOUser.deactivate();
							TCSession.notifyObservers(TCSession.newSessionEvent().preparedFor(8, Session, IOUser));
							return;
						}
		
					case 37:
						TCDebug.showNetMsg("< Command " + ((IsWithUser == 0) ? "Request" : "Confirmation"));
		
						if (IsWithUser == 0) {
		
							// transaction requested by another peer: a) if the page is mine, perform it

							int PageId = InPacket.readUnsignedShort();
		
							if (UserMyself == Core.myself) {
								TCPage IOPage;
								if ((PageId < UserMyself.PageCount) && ((IOPage = UserMyself.PageList[PageId]) != null)) {
									if ((Result = IOPage.performCommand(InPacket, IOUser)) != 0) {
										postReject(IOUser, SequenceNumber, Result);
										return;
									}
								}
								else {
									postReject(IOUser, SequenceNumber, 2);
								}
								return;
							}
		
							// b) otherwise, the request is ignored

							else {
								break;
							}
						}
						else {

							// confirmation received - all requests should be served by IOUser now

							int NewRangeStart = InPacket.readUnsignedShort();
							int NewRangeStop = InPacket.readUnsignedShort();
		
							forgetRetries(IOUser, NewRangeStart, NewRangeStop);
		
							int PageId = InPacket.readUnsignedShort();
							TCPage IOPage = null;
		
							if ((IOPage = IOUser.getPage(PageId)) != null) {
								TCCommand IOCommand = new TCCommand(IOPage, null);
								IOCommand.readCommandInfo(InPacket);
								if (IOCommand.Origin != Core.myself) {
									if (IOCommand.CommandCode == TCCommand.CmdUndo) {
										IOPage.CommandStack.undo();
									}
									else if (IOCommand.CommandCode == TCCommand.CmdRedo) {
										IOPage.CommandStack.redo();
									}
									else {
										IOPage.CommandStack.execute(IOCommand);
									}
									return;
								}

								// my own request, performed here already: remove the oldest one for this page

								synchronized (this) {
								int Oldest = -1;
								for (int Index = 0; Index < PendingCount; Index++) {
									if (
										PendingList[Index].resembles(37, UserMyself, PageId, PendingList[Index].IntValue1,
											(IOCommand.CommandCode >= TCCommand.CmdUndo) ? IOCommand.CommandCode : 0) &&
										((Oldest == -1) || (PendingList[Index].IntValue1 < PendingList[Oldest].IntValue1))
									) {
										Oldest = Index;
									}
								}
								if (Oldest != -1) {
									removeTransaction(Oldest);
								}
								}
							}
						}
						break;
		
					case 127:
						TCDebug.showNetMsg("< Reject " + ((IsWithUser == 0) ? "Request" : "Confirmation"));
		
						if (IsWithUser == 0) {
		
							// no peer may request this operation
		
							TCDebug.printError("illegal operation code 0x7f in incoming packet");
							return;
						}
						else {

							// confirmation received: a request of mine was refused and is undone

							if (UserMyself == Core.myself) {
								int TransactionId = InPacket.readUnsignedShort();
								int Reason = InPacket.readUnsignedShort();

								revertRequest(TransactionId, Reason);
								return;
							}
						}
						break;

					default:
						TCDebug.printError("illegal operation code 0x" + Integer.toHexString(IsWithUser + OperationCode) + " in incoming packet");
						return;
				}
			}
		}
		catch (UTFDataFormatException ex) {
			TCDebug.printError("UTFDataFormatException while decoding incoming packet, message = " + ex.getMessage());
		}
		catch (IOException ex) {
			TCDebug.printError("IOException while decoding incoming packet, message = " + ex.getMessage());
		}
	}

	public int encodePacket(TCTransaction trans) {
		TCDebug.printInfo("> Gate.encodePacket");

		try {

			// get user

			OutPacket.writeInt((trans.ItemUser == null) ? -1 : trans.ItemUser.SSRC);

			int IsWithUser = trans.OperationCode & 0x80;
			int OperationCode = trans.OperationCode & 0x7f;

			// a retransmission confirmation writes its own header in performRetry

			if (trans.OperationCode != 0x80) {
				OutPacket.writeByte(trans.OperationCode);
			}

			switch (OperationCode) {

				case 0:
					TCDebug.showNetMsg("> Packet Retransmission " + (IsWithUser == 0 ? "Request" : "Confirmation"));

					if (IsWithUser == 0) {
						OutPacket.writeShort(trans.ItemId);	// NewRangeStart
						OutPacket.writeShort(trans.ItemId);	// NewRangeStop
					}
					else {
						// repeat the retired transaction sent with the requested sequence number

						int Code = 7;
						for (int Index = 0; Index < RetiredCount; Index++) {
							TCTransaction Retired = RetiredList[Index];
							if (Retired.SequenceNumber == trans.IntValue1) {
								OutPacket.reset();
								OutPacket.setSSRC(Core.myself.SSRC);
								OutPacket.writeInt((Retired.ItemUser == null) ? -1 : Retired.ItemUser.SSRC);
								Code = performRetry(Retired, OutPacket);
							}
						}
						if (Code != 0) {
							return Code;
						}
					}
					break;

				case 1:
					TCDebug.showNetMsg("> Session Master " + (IsWithUser == 0 ? "Request" : "Confirmation"));
		
					// output current transaction id

					OutPacket.writeShort(Session.InfoTransId);
					break;
		
				case 2:
				case 3:
					TCDebug.showNetMsg("> Session Info/Page List " + (IsWithUser == 0 ? "Request" : "Confirmation"));
		
					if (IsWithUser != 0) {
						// write retransmission list here

						obsoletePackets(trans);

						if (OperationCode == 2) {
							Session.writeSessionInfo(OutPacket);
						}
						else {
							Core.Drawing.writeDisplayList(OutPacket);
						}
					}
					break;
		
				case 4:
				case 5:
				case 7:
					TCDebug.showNetMsg("> Page Info/Data/Command " + (IsWithUser == 0 ? "Request" : "Confirmation"));

					if (IsWithUser == 0) {
						OutPacket.writeShort(trans.ItemId);
					}
					else {
						// write retransmission list here

						obsoletePackets(trans);

						OutPacket.writeShort(trans.ItemId);

						TCPage IOPage = Core.myself.PageList[trans.ItemId];
						switch (OperationCode) {
							case 4:
								IOPage.InfoTransId++;	// as ops 28-30 raise it: a protection change travels only here
								IOPage.writePageInfo(OutPacket);
								break;
							case 5:
								IOPage.writePageData(OutPacket);
								break;
							case 7:
								IOPage.writePageCommandList(OutPacket);
								break;
						}
					}
					break;
		
				case 8:
				case 9:
					TCDebug.showNetMsg("> Command Info/Data " + (IsWithUser == 0 ? "Request" : "Confirmation"));
		
					if (IsWithUser == 0) {
						OutPacket.writeShort(trans.ItemId);			// PageId
						OutPacket.writeShort(trans.IntValue1);		// CommandId
					}
					else {
						// write retransmission list here

						obsoletePackets(trans);

						OutPacket.writeShort(trans.ItemId);
						OutPacket.writeShort(trans.IntValue1);
		
						TCCommand IOCommand =
							Core.myself.PageList[trans.ItemId].CommandStack.CommandList[trans.IntValue1];
						if (OperationCode == 8) {
							IOCommand.writeCommandInfo(OutPacket);
						}
						else {
							IOCommand.writeCommandData(OutPacket);
						}
					}
					break;
		
				case 10:
				case 11:
					TCDebug.showNetMsg("> Item Info/State " + (IsWithUser == 0 ? "Request" : "Confirmation"));
		
					if (IsWithUser == 0) {
						OutPacket.writeShort(trans.ItemId);			// PageId
						OutPacket.writeShort(trans.IntValue1);		// ItemId
					}
					else {
						// write retransmission list here

						obsoletePackets(trans);

						OutPacket.writeShort(trans.ItemId);
						OutPacket.writeShort(trans.IntValue1);
		
						TCItem IOItem =
							Core.myself.PageList[trans.ItemId].ItemList[trans.IntValue1];
						if (OperationCode == 10) {
							IOItem.writeItemInfo(OutPacket);
						}
						else {
							IOItem.writeItemState(OutPacket);
						}
					}
					break;
		
				case 12:
				case 13:
				case 14:
				case 15:
				case 16:
				case 17:
					TCDebug.showNetMsg("> User Name/Site/Phone/Fax/EMail/Info " + (IsWithUser == 0 ? "Request" : "Confirmation"));

					if (IsWithUser != 0) {
						// write retransmission list here

						obsoletePackets(trans);

						switch (OperationCode) {
							case 12:
								Core.myself.writeUserName(OutPacket);
								break;
							case 13:
								Core.myself.writeUserSite(OutPacket);
								break;
							case 14:
								Core.myself.writeUserPhone(OutPacket);
								break;
							case 15:
								Core.myself.writeUserFax(OutPacket);
								break;
							case 16:
								Core.myself.writeUserEMail(OutPacket);
								break;
							case 17:
								Core.myself.writeUserInfo(OutPacket);
								break;
						}
					}
					break;
		
				case 18:
					TCDebug.showNetMsg("> User Page List " + (IsWithUser == 0 ? "Request" : "Confirmation"));
		
					if (IsWithUser != 0) {
						// write retransmission list here

						obsoletePackets(trans);

						Core.myself.writeUserData(OutPacket);
					}
					break;
					
				case 19:
				case 20:
					TCDebug.showNetMsg("> Bitmap Info/Data " + (IsWithUser == 0 ? "Request" : "Confirmation"));
		
					if (IsWithUser == 0) {
						OutPacket.writeShort(trans.ItemId);			// BitmapId
						OutPacket.writeShort(trans.IntValue1);
					}
					else {
						// write retransmission list here

						obsoletePackets(trans);

						OutPacket.writeShort(trans.ItemId);

						TCBitmap IOBitmap = Core.myself.BitmapList[trans.ItemId];
						if (OperationCode == 19) {
							IOBitmap.writeBitmapInfo(OutPacket);
						}
						else {
							IOBitmap.writeBitmapData(OutPacket, trans.IntValue1);
						}
					}
					break;
		
				case 21:
					TCDebug.showNetMsg("> Marker State " + (IsWithUser == 0 ? "Request" : "Confirmation"));
		
					if (IsWithUser != 0) {
						// write retransmission list here

						obsoletePackets(trans);

						Core.myself.writeUserMarker(OutPacket);
					}
					break;
		
				case 22:
				case 23:
				case 24:
					TCDebug.showNetMsg("> Session Title/Properties/Page Change " + ((IsWithUser == 0) ? "Request" : "Confirmation"));

					if (IsWithUser == 0x80) {
						// write retransmission list here

						obsoletePackets(trans);
					}

					if (OperationCode == 22) {
						Session.changeTitle(OutPacket, true);
					}
					else if (OperationCode == 23) {
						Session.changeProperties(OutPacket, true);
					}
					else {
						Session.changePage(OutPacket, trans.IntValue1, trans.IntValue2, true);
					}
					break;
		
				case 25:
					TCDebug.showNetMsg("> Page Arrangement " + ((IsWithUser == 0) ? "Request" : "Confirmation"));

					if (IsWithUser == 0x80) {
						// write retransmission list here

						obsoletePackets(trans);
					}

					Core.Drawing.arrangePages(OutPacket, true);
					break;
		
				case 26:
					TCDebug.showNetMsg("> Page Insertion " + ((IsWithUser == 0) ? "Request" : "Confirmation"));

					Core.Drawing.addPage(
						OutPacket,
						trans.ItemUser.PageList[trans.ItemId],
						Session.Creator == Core.myself		// the creator's counter: a joiner's own count ran past it
					);
					break;
		
				case 27:
					TCDebug.showNetMsg("> Page Removal " + ((IsWithUser == 0) ? "Request" : "Confirmation"));
		
					Core.Drawing.removePage(
						OutPacket,
						trans.ItemUser,
						trans.ItemId,
						true
					);
					break;
		
				case 28:
				case 29:
				case 30:
					TCDebug.showNetMsg("> Page Title/Size/Background Change " + ((IsWithUser == 0) ? "Request" : "Confirmation"));

					if (IsWithUser == 0x80) {
						// write retransmission list here

						obsoletePackets(trans);
					}
		
					OutPacket.writeShort(trans.ItemId);			// PageId
		
					TCPage IOPage;

					if (IsWithUser == 0) {
						IOPage = trans.ItemUser.PageList[trans.ItemId];
					}
					else {
						IOPage = Core.myself.PageList[trans.ItemId];
					}
		
					switch (OperationCode) {
						case 28:
							IOPage.changePageTitle(OutPacket, true);
							break;
						case 29:
							IOPage.changePageSize(OutPacket, true);
							break;
						case 30:
							IOPage.changePageBackground(OutPacket, true);
							break;
					}
					break;
		
				case 31:
				case 32:
					TCDebug.showNetMsg("> Item Selection/Deselection " + ((IsWithUser == 0) ? "Request" : "Confirmation"));
		
					if (IsWithUser == 0x80) {
						// write retransmission list here

						obsoletePackets(trans);
					}
		
					OutPacket.writeShort(trans.ItemId);			// PageId
		
					TCPage IOPreferredPage;

					if (IsWithUser == 0) {
						IOPreferredPage = trans.ItemUser.PageList[trans.ItemId];
					}
					else {
						IOPreferredPage = Core.myself.PageList[trans.ItemId];
					}

					if (OperationCode == 31) {
						IOPreferredPage.select(OutPacket, trans.ItemList, trans.ItemCount, true);
					}
					else {
						IOPreferredPage.deselect(OutPacket, trans.ItemList, trans.ItemCount, true);
					}
					break;
		
				case 33:
				case 34:
				case 35:
					TCDebug.showNetMsg("> Session/User/Page Transfer " + ((IsWithUser == 0) ? "Request" : "Confirmation"));

					if (IsWithUser == 0x80) {
						// write retransmission list here

						obsoletePackets(trans);
					}

					OutPacket.writeShort(trans.ItemId);	// with-pages flag, 0 or PageId
					break;
		
				case 36:
					TCDebug.showNetMsg("> Session Leave " + ((IsWithUser == 0) ? "Request" : "Confirmation"));
					break;
		
				case 37:
					TCDebug.showNetMsg("> Command " + ((IsWithUser == 0) ? "Request" : "Confirmation"));

					if (IsWithUser == 0x80) {
						// write retransmission list here

						obsoletePackets(trans);
					}
		
					OutPacket.writeShort(trans.ItemId);	// PageId
					TCDebug.printInfo("encoding command for page = " + trans.ItemId + ", CmdId = " + trans.IntValue1);

					TCPage IOCurrentPage = trans.ItemUser.PageList[trans.ItemId];
					if (trans.IntValue2 != 0) {

						// undo or redo: origin, task id and command code as in a command

						OutPacket.writeInt(trans.IntValue1);
						OutPacket.writeShort(0);
						OutPacket.writeByte(trans.IntValue2);
						break;
					}
					IOCurrentPage.performCommand(
						OutPacket,
						IOCurrentPage.CommandStack.CommandList[trans.IntValue1],
						true
					);
					break;
		
				case 127:
					TCDebug.showNetMsg("> Reject " + ((IsWithUser == 0) ? "Request" : "Confirmation"));
		
					if (IsWithUser == 0) {
						TCDebug.printError("illegal operation code 0x7f in transaction");
					}
					else {
						OutPacket.writeShort(trans.ItemId);	// TransactionId
						OutPacket.writeShort(trans.IntValue1);	// Reason
					}
					break;

				default:
					TCDebug.printError("> illegal operation code 0x" + Integer.toHexString(IsWithUser + OperationCode) + " in transaction");
					break;
			}

			return 0;
		}
		catch (UTFDataFormatException ex) {
			TCDebug.printError("> UTFDataFormatException while encoding outgoing packet, message = " + ex.getMessage());
		}
		catch (IOException ex) {
			TCDebug.printError("> IOException while encoding outgoing packet, message = " + ex.getMessage());
		}
		catch (RuntimeException ex) {
			TCDebug.printError("> " + ex + " while encoding outgoing packet");
		}
		return 7;
	}

	public synchronized int findNextTransaction() throws InterruptedException {
		
		// wait until socket is free
		
		while (!finishing) {
			if (WaitState > NoWait) {
				wait();
			}
			if (PendingCount == 0) {
				WaitState = TransactionWait;
				continue;
			}

			// search for timeout

			for(int Index = 0; Index < PendingCount; Index++) {
				if (PendingList[Index].TimeOut <= 0) {
			
					// found - socket not free any more

					WaitState = SocketWait;
	
					return Index;
				}
			}

			// not found; wait for a timer event

			WaitState = TimerWait;
		}
		return -1;
	}

	public int findTransaction(int reqOperationCode, TCUser reqItemUser, int reqItemId, int reqIntValue1, int reqIntValue2) {
		int Index = 0;
		while(Index < PendingCount) {
			if (PendingList[Index].resembles(
				reqOperationCode,
				reqItemUser,
				reqItemId,
				reqIntValue1, reqIntValue2
			)) {
				return Index;
			}
			Index++;
		}
		return -1;
	}

	public void finish() {
		TCDebug.printInfo("  Gate.finish");
		finishing = true;

		// flush queue

		for(int Index = 0; Index < PendingCount; Index++) {
			PendingList[Index] = null;
		}
		PendingCount = 0;
	}
		
	public void forgetRetries(TCUser reqUser, int rangeStart, int rangeStop) {
		reqUser.unregisterRequest(rangeStart, rangeStop);

		if (
			(reqUser.Retransmitter != null) &&
			(reqUser.RetransmissionCount == 0)
		) {
			removeTransaction(reqUser.Retransmitter);
			reqUser.Retransmitter = null;
		}
	}

	public synchronized void forgetPage(TCUser reqUser, int reqPageId) {

		// drop the pending transactions on a page that changes hands

		for (int Index = PendingCount - 1; Index >= 0; Index--) {
			int OperationCode = PendingList[Index].OperationCode & 0x7f;
			if (
				(PendingList[Index].ItemUser == reqUser) && (PendingList[Index].ItemId == reqPageId) && (
					((OperationCode >= 4) && (OperationCode <= 11)) ||
					((OperationCode >= 26) && (OperationCode <= 32)) ||
					(OperationCode == 37))
			) {
				removeTransaction(Index);
			}
		}
	}

	public void obsoletePackets(TCTransaction obsolete) throws IOException {
		int OIndex;

		for (OIndex = 0; OIndex < RetiredCount; OIndex++) {
			if (RetiredList[OIndex].resembles(obsolete)) {
		
				// write retransmission list in outgoing packet
		
				obsolete.RangeStart = RetiredList[OIndex].SequenceNumber;
				if (
					(RetiredList[OIndex].RangeStart != 0) &&
					(RetiredList[OIndex].RangeStart == SequencePred(obsolete.RangeStart))
				) {
					obsolete.RangeStop = RetiredList[OIndex].RangeStop;
				}
				else {
					obsolete.RangeStop = RetiredList[OIndex].SequenceNumber;
				}
				OutPacket.writeShort(obsolete.RangeStart);
				OutPacket.writeShort(obsolete.RangeStop);

				return;
			}
		}
		obsolete.RangeStart = 0;
		obsolete.RangeStop = 0;
		OutPacket.writeShort(0);
		OutPacket.writeShort(0);
	}

	public int performRetry(TCTransaction trans, RTPPacket packet) {
		TCDebug.printInfo("  Gate.performRetry");
		try {

			int OperationCode = trans.OperationCode & 0x7f;

			packet.writeByte(trans.OperationCode);			// OperationCode
			packet.writeShort(trans.SequenceNumber);		// RangeStart
			packet.writeShort(trans.SequenceNumber);		// RangeStop

			switch (OperationCode) {
				case 2:
					Session.writeSessionInfo(packet);
					break;

				case 3:
					Core.Drawing.writeDisplayList(packet);
					break;

				case 4:
				case 5:
				case 7:
					packet.writeShort(trans.ItemId);			// PageId

					TCPage IOPage = Core.myself.PageList[trans.ItemId];
					switch (OperationCode) {
						case 4:
							IOPage.writePageInfo(packet);
							break;
						case 5:
							IOPage.writePageData(packet);
							break;
						case 7:
							IOPage.writePageCommandList(packet);
							break;
					}
					break;

				case 8:
				case 9:
					packet.writeShort(trans.ItemId);			// PageId
					packet.writeShort(trans.IntValue1);		// CommandId
	
					TCCommand IOCommand =
						trans.ItemUser.PageList[trans.ItemId].CommandStack.CommandList[trans.IntValue1];
					if (OperationCode == 8) {
						IOCommand.writeCommandInfo(packet);
					}
					else {
						IOCommand.writeCommandData(packet);
					}
					break;

				case 10:
				case 11:
					packet.writeShort(trans.ItemId);			// PageId
					packet.writeShort(trans.IntValue1);		// ItemId
	
					TCItem IOItem =
						trans.ItemUser.PageList[trans.ItemId].ItemList[trans.IntValue1];
					if (OperationCode == 10) {
						IOItem.writeItemInfo(packet);
					}
					else {
						IOItem.writeItemState(packet);
					}
					break;

				case 12:
				case 13:
				case 14:
				case 15:
				case 16:
				case 17:
					switch (OperationCode) {
						case 12:
							Core.myself.writeUserName(packet);
							break;
						case 13:
							Core.myself.writeUserSite(packet);
							break;
						case 14:
							Core.myself.writeUserPhone(packet);
							break;
						case 15:
							Core.myself.writeUserFax(packet);
							break;
						case 16:
							Core.myself.writeUserEMail(packet);
							break;
						case 17:
							Core.myself.writeUserInfo(packet);
							break;
					}
					break;

				case 18:
					Core.myself.writeUserData(packet);
					break;

				case 19:
				case 20:
					packet.writeShort(trans.ItemId);			// BitmapId
	
					TCBitmap IOBitmap;
					IOBitmap = trans.ItemUser.BitmapList[trans.ItemId];

					if (OperationCode == 19) {
						IOBitmap.writeBitmapInfo(packet);
					}
					else {
						IOBitmap.writeBitmapData(packet, trans.IntValue1);
					}
					break;

				case 21:
					Core.myself.writeUserMarker(packet);
					break;

				case 22:
				case 23:
				case 24:
					if (OperationCode == 22) {
						Session.changeTitle(packet, false);
					}
					else if (OperationCode == 23) {
						Session.changeProperties(packet, false);
					}
					else {
						Session.changePage(packet, trans.IntValue1, trans.IntValue2, false);
					}
					break;

				case 25:
					Core.Drawing.arrangePages(packet, false);
					break;

				case 26:
					TCPage theNewPage = trans.ItemUser.PageList[trans.ItemId];
					Core.Drawing.addPage(
						packet,
						theNewPage,
						false
					);
					break;

				case 27:
					Core.Drawing.removePage(
						packet,
						trans.ItemUser,
						trans.ItemId,
						false
					);
					break;

				case 28:
				case 29:
				case 30:
					packet.writeShort(trans.ItemId);			// PageId

					TCPage ChosenPage = Core.myself.PageList[trans.ItemId];
					switch (OperationCode) {
						case 28:
							ChosenPage.changePageTitle(packet, false);
							break;
						case 29:
							ChosenPage.changePageSize(packet, false);
							break;
						case 30:
							ChosenPage.changePageBackground(packet, false);
							break;
					}
					break;

				case 31:
				case 32:
					packet.writeShort(trans.ItemId);			// PageId

					TCPage ChosenPage2 = Core.myself.PageList[trans.ItemId];
					if (OperationCode == 31) {
						ChosenPage2.select(packet, trans.ItemList, trans.ItemCount, false);
					}
					else {
						ChosenPage2.deselect(packet, trans.ItemList, trans.ItemCount, false);
					}
					break;

				case 37:
					packet.writeShort(trans.ItemId);			// PageId

					TCPage CurrentPage = Core.myself.PageList[trans.ItemId];
					CurrentPage.performCommand(
						packet,
						CurrentPage.CommandStack.CommandList[trans.IntValue1],
						false
					);
					break;

				case 33:
				case 34:
				case 35:
					packet.writeShort(trans.ItemId);			// with-pages flag, 0 or PageId
					break;

				case 0:
				case 1:
				case 36:
				case 127:
					break;

				default:
					TCDebug.printError("illegal operation code 0x" + Integer.toHexString(trans.OperationCode) + " in transaction");
					break;
			}
			return 0;
		}
		catch (UTFDataFormatException ex) {
			TCDebug.printError("UTFDataFormatException while retransmitting packet, message = " + ex.getMessage());
		}
		catch (IOException ex) {
			TCDebug.printError("IOException while retransmitting packet, message = " + ex.getMessage());
		}
		return 7;
	}

	public void postConfirmation(int reqOperationCode, TCUser reqItemUser, int reqItemId, int reqIntValue1, int reqIntValue2) {
		if (Session == null) {
			return;
		}
		TCDebug.printInfo("  Gate.postConfirmation");
		postTransaction(TCTransaction.newTransaction().preparedFor(
			reqOperationCode | 0x80,
			reqItemUser,
			reqItemId,
			reqIntValue1, reqIntValue2
		));
	}

	public void postConfirmation(int reqOperationCode, TCUser reqItemUser, int reqItemId, TCItem[] reqItemList, int reqItemCount) {
		if (Session == null) {
			return;
		}
		TCDebug.printInfo("  Gate.postConfirmation");
		postTransaction(TCTransaction.newTransaction().preparedFor(
			reqOperationCode | 0x80,
			reqItemUser,
			reqItemId,
			reqItemList, reqItemCount
		));
	}

	public void postReject(TCUser reqItemUser, int reqSequenceNumber, int reason) {
		if (Session == null) {
			return;
		}
		TCDebug.printInfo("  Gate.postReject");
		postTransaction(TCTransaction.newTransaction().preparedFor(
			255,
			reqItemUser,
			reqSequenceNumber,
			reason, 0
		));
	}

	public void postRequest(int reqOperationCode, TCUser reqItemUser, int reqItemId, int reqIntValue1, int reqIntValue2) {
		if (Session == null) {
			return;
		}
		TCDebug.printInfo("  Gate.postRequest");
		postTransaction(TCTransaction.newTransaction().preparedFor(
			reqOperationCode & ~0x80,
			reqItemUser,
			reqItemId,
			reqIntValue1, reqIntValue2
		));
	}

	public void postRequest(int reqOperationCode, TCUser reqItemUser, int reqItemId, TCItem[] reqItemList, int reqItemCount) {
		if (Session == null) {
			return;
		}
		TCDebug.printInfo("  Gate.postRequest");
		postTransaction(TCTransaction.newTransaction().preparedFor(
			reqOperationCode & ~0x80,
			reqItemUser,
			reqItemId,
			reqItemList, reqItemCount
		));
	}

	public synchronized void postTransaction(TCTransaction newTrans) {
		if (finishing) {
			return;
		}

		// append transaction

		if (PendingCount == PendingList.length) {
			TCTransaction[] newQueue = new TCTransaction[PendingCount + 64];
			System.arraycopy(PendingList, 0, newQueue, 0, PendingCount);
			PendingList = newQueue;
		}
		PendingList[PendingCount++] = newTrans;

		// start thread if necessary

		if (OutputThread == null) {
			WaitState = NoWait;
			OutputThread = new Thread(this);
			OutputThread.start();
		}
		else if (WaitState < SocketWait) {
			notifyAll();
		}
	}

	public synchronized void removeTransaction(int removeTrans) {
		TCTransaction removedTrans = PendingList[removeTrans];

		// a retransmission request given up leaves its user free to ask again

		if ((removedTrans.OperationCode == 0) && (removedTrans.ItemUser.Retransmitter == removedTrans)) {
			removedTrans.ItemUser.Retransmitter = null;
		}
		removedTrans.recycle();

		TCDebug.printInfo("pending transaction removed");

		if (--PendingCount > removeTrans) {
			System.arraycopy(PendingList, removeTrans + 1, PendingList, removeTrans, PendingCount - removeTrans);
		}
		PendingList[PendingCount] = null;
	}

	public synchronized void removeTransaction(TCTransaction reqTrans) {
		for (int Index = 0; Index < PendingCount; Index++) {
			if (PendingList[Index] == reqTrans) {
				removeTransaction(Index);
				return;
			}
		}
	}

	public synchronized void removeRequest(int reqOperationCode, TCUser reqItemUser, int reqItemId, int reqIntValue1, int reqIntValue2) {
		int TransactionId = findTransaction(
			reqOperationCode & ~0x80,
			reqItemUser,
			reqItemId,
			reqIntValue1, reqIntValue2
		);
		if ((TransactionId != -1)) {
			removeTransaction(TransactionId);
		}
	}

	public void repost(int Index) {
		TCTransaction repostTrans = PendingList[Index];

		if (repostTrans.RepetitionCount > 0) {
			repostTrans.RepetitionCount--;
		}
		repostTrans.TimeOut = repostTrans.RepetitionTime;
		if (Index < PendingCount - 1) {
			System.arraycopy(PendingList, Index + 1, PendingList, Index, PendingCount - Index - 1);
		}
		PendingList[PendingCount - 1] = repostTrans;
	}
		
	public void requestRetries(TCUser reqUser, int new_from, int new_to) {
		TCDebug.printInfo("  Gate.requestRetries");
		reqUser.registerRequest(new_from, new_to);

		if (reqUser.Retransmitter == null) {
			reqUser.Retransmitter = TCTransaction.newTransaction().
				preparedFor(
					0,
					reqUser,
					reqUser.RetransmissionList[0],
					0, 0				// no extra values here
				);

			// start retransmission request

			postTransaction(reqUser.Retransmitter);
		}
	}

	public synchronized void retainRequest(int reqOperationCode, TCUser reqItemUser, int reqItemId, int reqIntValue1, int reqIntValue2) {
		TCDebug.printInfo("  Gate.retainRequest");

		int TransactionId = findTransaction(
			reqOperationCode,
			reqItemUser,
			reqItemId,
			reqIntValue1, reqIntValue2
		);
		if (TransactionId != -1) {
			PendingList[TransactionId].TimeOut = PendingList[TransactionId].RepetitionTime;
		}
	}

	public void retire(int Index) {
		TCTransaction retiredTrans = PendingList[Index];

		PendingCount--;
		if (Index < PendingCount) {
			System.arraycopy(PendingList, Index + 1, PendingList, Index, PendingCount - Index);
		}
		PendingList[PendingCount] = null;

		if (RetiredCount == RetiredList.length) {
			RetiredList[0].recycle();
			System.arraycopy(RetiredList, 1, RetiredList, 0, RetiredCount - 1);
			RetiredList[RetiredCount - 1] = retiredTrans;
		} else {
			RetiredList[RetiredCount] = retiredTrans;
			RetiredCount++;
		}
	}

	public void revertRequest(int reqTransactionId, int reason) {
		for(int Index = 0; Index < PendingCount; Index++) {
			if (PendingList[Index].SequenceNumber == reqTransactionId) {
				revertRequest(PendingList[Index], reason);
			}
		}
	}

	public void revertRequest(TCTransaction request, int reason) {
		TCDebug.printInfo("  Gate.revertRequest");

		int OperationCode = request.OperationCode & 0x7f;

		switch (OperationCode) {
			case 0:
				forgetRetries(request.ItemUser, request.ItemId, request.ItemId);
				break;

			case 1:
			case 2:
			case 3:
			case 4:
			case 5:
			case 7:
			case 8:
			case 9:
			case 10:
			case 11:
			case 12:
			case 13:
			case 14:
			case 15:
			case 16:
			case 17:
			case 18:
			case 19:
			case 20:
			case 21:
			case 127:
				break;

			case 22:
			case 23:
			case 24:
				TCDebug.showNetMsg("= Session Title/Properties/Page Change Reversion");
	
				postRequest(2, Session.Creator, 0, 0, 0);
				break;

			case 25:
				TCDebug.showNetMsg("= Page Arrangement Reversion");
	
				postRequest(3, Session.Creator, 0, 0, 0);
				break;

			case 26:
				TCDebug.showNetMsg("= Page Creation Reversion");

				Core.Drawing.hidePage(Core.myself.PageList[request.ItemId]);
				break;

			case 27:
				TCDebug.showNetMsg("= Page Removal Reversion");

				postRequest(3, Session.Creator, 0, 0, 0);
				break;

			case 28:
			case 29:
			case 30:
				TCDebug.showNetMsg("= Page Title/Size/Background Change Reversion");

				postRequest(4, request.ItemUser, request.ItemId, 0, 0);
				break;

			case 31:
			case 32:
				TCDebug.showNetMsg("= Item Selection/Deselection Reversion");

				for (int Index = 0; Index < request.ItemCount; Index++) {
					postRequest(11, request.ItemUser, request.ItemList[Index].ItemId, 0, 0);
				}
				break;

			case 33:
			case 34:
			case 35:
				TCDebug.showNetMsg("= Session/User/Page Transfer Reversion");
				break;

			case 36:
				TCDebug.showNetMsg("= Session Leave Reversion");
				break;

			case 37:
				TCDebug.showNetMsg("= Command Reversion");

				request.ItemUser.PageList[request.ItemId].CommandStack.revert(request.Command);
				break;

			default:
				TCDebug.printError("illegal operation code 0x" + Integer.toHexString(request.OperationCode) + " in transaction");
				break;
		}
	}

	public final void run() {
		if (Thread.currentThread() != OutputThread) {
			throw new RuntimeException("execution of queue handling method rejected");
		}

		// current transaction index

		int TransactionIndex;

		// start timer

		TransactionTimer.expireEvery(1000L);

		// output loop

		while (!finishing) {
			try {
			// the reception thread removes transactions too: keep the index valid until the transaction is handled
			synchronized (this) {
				if ((TransactionIndex = findNextTransaction()) == -1) {
					break;
				}

				// prepare and fill packet

				OutPacket.reset();
				OutPacket.setSSRC(Core.myself.SSRC);
	
				TCTransaction TransPrepared = PendingList[TransactionIndex];
				int ErrorCode = encodePacket(TransPrepared);
				if (ErrorCode != 0) {

					// nothing is sent: drop the transaction and free the socket again

					removeTransaction(TransactionIndex);
					WaitState = NoWait;
					continue;
				}
	
				// send single user packet
	
				if ((((TransPrepared.OperationCode & 0x80) == 0) ||
					(TransPrepared.OperationCode == 0x80)) &&
					(TransPrepared.ItemUser != null)
				) {
					OutPacket.pack();
					IOSocket.send(
						OutPacket.getBuffer(), OutPacket.getLength(),
						0
					);
	
					// drop or repeat transaction
		
					if (TransPrepared.RepetitionCount == 0) {
						removeTransaction(TransactionIndex);
					}
					else {
						repost(TransactionIndex);
					}
				}
	
				// send single or multicast packet
	
				else {
					TransPrepared.SequenceNumber = IOSocket.newSequenceNumber();
					OutPacket.setSequenceNumber(TransPrepared.SequenceNumber);
		
					OutPacket.pack();
					IOSocket.send(
						OutPacket.getBuffer(), OutPacket.getLength(),
						0
					);
		
					// retire the whole transaction
		
					retire(TransactionIndex);

					// the leave confirmation is the last packet sent: nothing follows it once it is out

					if (TransPrepared.OperationCode == (36 | 0x80)) {
						while ((WaitState == SocketWait) && !finishing) wait();
						finishing = true;
					}
				}
			}
			}
			catch (InterruptedException ex) {
				TCDebug.printError("asynchronous IO handling has been interrupted - reason: " + ex.getMessage());
			}
		}
		TCDebug.printInfo("closing IO socket");
		IOSocket.close();
		IOSocket = null;

		OutputThread = null;
	}

	//----------------------------
	// public methods
	//----------------------------

	public void setCore(TCCore core) {
		Core = core;
	}

	public void startSession(TCSession reqSession) throws TCFailureException {
		TCDebug.printInfo("  Gate.startSession");

		Session = reqSession;

		// increment transaction ids

		if (Session.Creator == Core.myself) {
			Session.InfoTransId++;

			TCDrawing IODrawing = Core.Drawing;
			IODrawing.DisplayTransId++;
			for (int PageIndex = 0; PageIndex < IODrawing.DisplayCount; PageIndex++) {
				TCPage IOPage = IODrawing.DisplayList[PageIndex];
				IOPage.InfoTransId++;
				IOPage.ItemTransId++;
				IOPage.SelectionTransId++;
				IOPage.CommandTransId++;
				for (int ItemIndex = 0; ItemIndex < IOPage.DisplayCount; ItemIndex++) {
					IOPage.DisplayList[ItemIndex].InfoTransId++;
					IOPage.DisplayList[ItemIndex].StateTransId++;
				}
			}
		}

		// create socket

		try {
			TCDebug.printInfo("creating socket for " + InetAddress.toString(reqSession.Address) + ":" + reqSession.Port);
			IOSocket = new RTPSocket(
				17, 0,
				reqSession.Port,
				reqSession.Address, reqSession.Port,
				reqSession.TTL, 0
			);
			((InetSocket)IOSocket).addListener(this);
			IOSocket.setPayloadType(0x7e);
		}
		catch (IllegalArgumentException ex) {
			IOSocket = null;
			Session = null;

			throw new TCFailureException(ex.getMessage());
		}

		TCDebug.printInfo("RTP socket created: local = " + ((InetSocket)IOSocket).getSockName() + ", remote = " + ((InetSocket)IOSocket).getPeerName());
		if (IPAddress.isMulticast(((InetAddress)((InetSocket)IOSocket).getPeerName()).getAddress())) {
			TCDebug.printInfo("multicast is used");
		}
		else {
			TCDebug.printInfo("unicast is used");
		}
		// a user keeps the SSRC of an earlier session: the others know it again when it rejoins
		if (Core.myself.SSRC == 0) Core.myself.SSRC = IOSocket.newSSRC();

		TCDebug.showNetMsg("SSRC for myself = " + Integer.toHexString(Core.myself.SSRC));

		// create packets

		InPacket = new RTPPacket(64000);
		OutPacket = new RTPPacket(64000);
		IOSocket.preparePacket(InPacket, 0);

		// start receiving

		InPacket.reset();
		try {
			IOSocket.recv(InPacket, 0);
		}
		catch (SocketException ex) {
			IOSocket.close();
			IOSocket = null;
			Session = null;

			throw new TCFailureException(ex.getMessage());
		}

		IOSocket.preparePacket(OutPacket, 0);

		// allow transaction queue processing

		finishing = false;
		WaitState = NoWait;
		reqSession.isRunning = true;

		// start output thread

		TCDebug.printInfo("output thread (re)started");
		OutputThread = new Thread(this);
		OutputThread.start();

		// announce or request transaction id of the session master

		if (reqSession.Creator == Core.myself) {
			postConfirmation(1, null, 0, 0, 0);
		}
		else {
			postRequest(1, null, 0, 0, 0);
		}
	}

	public void stopSession() {
		TCDebug.printInfo("  Gate.stopSession");

		// let the output thread send the leave confirmation, then wake it to close the socket

		Thread Stopping = OutputThread;
		long Deadline = System.currentTimeMillis() + 2000;
		synchronized (this) {
			while (
				((findTransaction(36 | 0x80, null, 0, 0, 0) != -1) || (WaitState == SocketWait)) &&
				(System.currentTimeMillis() < Deadline)
			) {
				try { wait(100); } catch (InterruptedException ex) {}
			}
			finishing = true;
			notifyAll();
		}
		try { if (Stopping != null) Stopping.join(2000); } catch (InterruptedException ex) {}
		OutputThread = null;
		finish();

		Session.isRunning = false;
		Session = null;
	}

	//----------------------------
	// connection request callback
	//----------------------------

	public void connectionRequested(SocketEvent e) {
	}

	public void connectionConfirmed(SocketEvent e) {
	}

	public void connectionLost(SocketEvent e) {
	}

	//----------------------------
	// read callback
	//----------------------------

	public void dataReceived(SocketEvent e) {
		if ((Session == null) || (e.getSource() != IOSocket)) {
			return;	// the session (or this socket) has been left
		}
		TCDebug.printInfo("< packet received");

		try {
			if (e.getStatus() == 0) {
				decodePacket(e);
			}
		}
		finally {

			// reopen read socket

			InPacket.reset();
			IOSocket.recv(InPacket, 0);
		}
	}

	//----------------------------
	// write callback
	//----------------------------

	public synchronized void dataTransmitted(SocketEvent e) {
		TCDebug.printInfo("> packet sent");

		if (WaitState == SocketWait) {
			WaitState = NoWait;
			notifyAll();
		}
		else {
			TCDebug.printInfo(">>>> Socket overrun");
		}
	}

	//----------------------------
	// socket closed callback
	//----------------------------

	public void socketClosed(SocketEvent e) {
	}

	//----------------------------
	// timer callback
	//----------------------------

	public synchronized void timerExpired(TimerEvent e) {

		// decrement timeout values, if necessary

		if (PendingCount != 0) {
			for (int Index = 0; Index < PendingCount; Index++) {
				PendingList[Index].TimeOut = max(0, PendingList[Index].TimeOut - 1000);
			}
		}

		// restart output loop if it waits for the timer

		if (WaitState == TimerWait) {
			WaitState = NoWait;
			notifyAll();
		}
	}

	public void timerStopped(TimerEvent e) {
	}

	//----------------------------
	// utility methods
	//----------------------------

	public final boolean missingPackets(int SequenceNumber, int NextSequenceNumber) {
		if (NextSequenceNumber < SequenceNumber) {
			if (SequenceNumber - NextSequenceNumber >= 1000) {
				return false;
			}
		}
		else {
			return false;
		}
		return true;
	}

	public static final boolean SequenceGT(int A, int B) {
		// A follows B within 1000 sequence numbers, taking the wrap-around into account
		if ((B != 0) &&
			((A <= B) || (A - B >= 1000)) &&
			((A >= B) || (65535 + A - B >= 1000))
		) {
			return false;
		}
		return true;
	}
	
	public final int SequenceSucc(int SequenceNumber) {
		return (SequenceNumber == 65535) ? 1 : SequenceNumber + 1;
	}
		
	public final int SequencePred(int SequenceNumber) {
		return (SequenceNumber == 1) ? 65535 : SequenceNumber - 1;
	}

	final int max(int a, int b) {
		return (a > b) ? a : b;
	}
}
