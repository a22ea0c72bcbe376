/*
 * Represents one edit to a drawing page as a command that can be applied, reverted, reapplied and
 * sent over the network. A command is built locally through one of the argument-taking
 * constructors, or created empty by the page-and-id constructor and then filled from packets by
 * readCommandInfo (what to do) and readCommandData (the state before it). execute records the
 * state undo needs in the old* fields before it calls the matching TCPage operation. undo restores
 * that state, and redo repeats the operation from the stored arguments. The write methods emit the
 * layouts the read methods parse, so every case in a writer must stay in step with the same case
 * in its reader.
 */
import java.awt.Color;
import java.awt.Font;
import java.io.IOException;
import java.io.UTFDataFormatException;

import rus.net.RTPPacket;

public class TCCommand implements TCDefinitions {

	/**
	 * Command codes travel as one byte. readCommandData accepts only CmdAddItems through
	 * CmdDistributeItems, while readCommandInfo also accepts CmdUndo and CmdRedo, which carry no
	 * further fields.
	 */
	public static final int CmdNone = 0;
	public static final int CmdAddItems = 1;
	public static final int CmdCreateItem = 2;
	public static final int CmdCreateBitmapItem = 3;
	public static final int CmdDestroyItems = 4;
	public static final int CmdAddNode = 5;
	public static final int CmdDeleteNode = 6;
	public static final int CmdSetFontName = 7;
	public static final int CmdSetFontSize = 8;
	public static final int CmdSetFontStyle = 9;
	public static final int CmdSetPenColor = 10;
	public static final int CmdSetFillColor = 11;
	public static final int CmdSetNodes = 12;
	public static final int CmdSetBitmap = 13;
	public static final int CmdSetText = 14;
	public static final int CmdModifyNode = 15;
	public static final int CmdModifyText = 16;
	public static final int CmdGroupItems = 17;
	public static final int CmdUngroupItems = 18;
	public static final int CmdMoveItems = 19;
	public static final int CmdShapeItems = 20;
	public static final int CmdItemsToFront = 21;
	public static final int CmdItemsToBack = 22;
	public static final int CmdFlipLRItems = 23;
	public static final int CmdFlipUDItems = 24;
	public static final int CmdAlignItems = 25;
	public static final int CmdDistributeItems = 26;
	public static final int CmdUndo = 27;
	public static final int CmdRedo = 28;

	/**
	 * Item type codes compared against TCItem.ItemType; destroy and ungroup check for GroupItem to
	 * reach the members of groups.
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
	 * Bit flags for ValidationState. readCommandInfo ORs in InfoValid and readCommandData ORs in
	 * DataValid. AllValid is both bits (1|2 = 3), which the local constructors set at once.
	 */
	public static final int NoneValid = 0;
	public static final int InfoValid = 1;
	public static final int DataValid = 2;
	public static final int AllValid = 3;

	/**
	 * The 4-bit name field of a font code indexes this list. encodeFont searches from index 1, so
	 * it never produces index 0.
	 */
	public static final String[] FontNameList = {"As Is","Times","Helvetica","Courier","Dingbats"};
	/**
	 * Bits of the 4-bit style field in a font code. decodeFont turns only the bold and italic bits
	 * into a Font style; the underline and as-is bits are dropped.
	 */
	public static final int FontStyleAsIs = 0x8;
	public static final int FontBold = 0x1;
	public static final int FontItalic = 0x2;
	public static final int FontUnderline = 0x4;

	/**
	 * Shared by every command: undo, clear and the packet readers reach the session's user list,
	 * the current page and its view through it.
	 */
	public static TCCore Core;

	/**
	 * Selects the case taken in execute, undo, redo and in every read and write method.
	 */
	int CommandCode;
	TCPage Page;
	/**
	 * CommandId is set by execute. FirstTransId is replaced only when execute gets a nonzero
	 * firstTrans. LastTransId holds the task id from the last packet read and gates
	 * readCommandData.
	 */
	int CommandId;
	int FirstTransId;
	int LastTransId;
	/**
	 * The issuing user and that user's transaction id. Both head every packet and are passed to
	 * every TCPage call.
	 */
	TCUser Origin;
	int OriginTransId;

	boolean isPossible;
	/**
	 * Set at once when the page's creator issued the command, and set by a successful packet read.
	 */
	boolean isAccepted;
	int ValidationState;

	/**
	 * Items the command acts on. Only the first ItemCount slots count.
	 */
	TCItem[] ItemList;
	int ItemCount;

	/**
	 * Arguments whose meaning depends on CommandCode. For CmdModifyText, IntValue1 is the start
	 * and IntValue2 the length of the replaced span. For CmdMoveItems, undo passes both values
	 * negated.
	 */
	String StrValue;
	int IntValue1;
	int IntValue2;
	int IntValue3;
	int[] IntArray1, IntArray2;

	/**
	 * State from before the operation, filled by execute or readCommandData and read by undo and
	 * writeCommandData. Which fields are in use depends on CommandCode.
	 */
	String oldStrValue;
	int oldIntValue1;
	int oldIntValue2;
	int oldIntValue3;
	int[] oldIntArray1,oldIntArray2,oldIntArray3,oldIntArray4;
	Font oldFontArray[];
	Color oldColorArray[];
	TCItem oldItemList[];

	/**
	 * Starts a command for the given user with code, items and validation flags left at their
	 * defaults.
	 */
	public TCCommand(TCPage page, TCUser user) {
		Page = page;
		Origin = user;
		OriginTransId = 0;
	}

	/**
	 * item1 may be null; the command then holds no item and ItemCount is 0.
	 */
	public TCCommand(int dtype, TCPage page, TCUser user, int tid,
									TCItem item1,
									int value1, int value2, int value3) {
		CommandCode = dtype;
		Page = page;
		Origin = user;
		OriginTransId = tid;
		if (item1 != null) {
			ItemList = new TCItem[1];
			ItemList[0] = item1;
			ItemCount = 1;
		} else {
			ItemCount = 0;
		}
		IntValue1 = value1;
		IntValue2 = value2;
		IntValue3 = value3;
		// Marks the item as held by this command; clear calls unstore on every listed item to
		// balance this.
		if (item1 != null)
			item1.store();
		ValidationState = AllValid;
		//if page creator has requested command let command be accepted automatically
		isAccepted = (page.Creator == user);
		CommandId = 0;
		FirstTransId = 0;
		LastTransId = 0;
	}

	/**
	 * Takes a string argument (StrValue) and two ints. item1 must not be null, since store() is
	 * called on it.
	 */
	public TCCommand(int dtype, TCPage page, TCUser user, int tid,
									TCItem item1, String strval, int value1, int value2) {
		CommandCode = dtype;
		Page = page;
		Origin = user;
		OriginTransId = tid;
		ItemList = new TCItem[1];
		ItemList[0] = item1;
		ItemCount = 1;
		StrValue = strval;
		IntValue1 = value1;
		IntValue2 = value2;
		item1.store();
		ValidationState = AllValid;
		//if page creator has requested command let command be accepted automatically
		isAccepted = (page.Creator == user);
		CommandId = 0;
		FirstTransId = 0;
		LastTransId = 0;
	}

	/**
	 * Keeps the two int arrays by reference. For CmdSetNodes, execute and redo pass IntArray1 and
	 * IntArray2 as the node coordinates and IntValue as their count.
	 */
	public TCCommand(int dtype, TCPage page, TCUser user, int tid,
									TCItem item1, int[] ia1, int[] ia2, int value) {
		CommandCode = dtype;
		Page = page;
		Origin = user;
		OriginTransId = tid;
		ItemList = new TCItem[1];
		ItemList[0] = item1;
		ItemCount = 1;
		IntArray1 = ia1;
		IntArray2 = ia2;
		IntValue1 = value;
		item1.store();
		ValidationState = AllValid;
		//if page creator has requested command let command be accepted automatically
		isAccepted = (page.Creator == user);
		CommandId = 0;
		FirstTransId = 0;
		LastTransId = 0;
	}

	/**
	 * Copies the first count entries of item1 and stores each one, so item1 must hold at least
	 * count non-null items.
	 */
	public TCCommand(int dtype, TCPage page, TCUser user, int tid,
									TCItem[] item1,
									int count) {
		CommandCode = dtype;
		Page = page;
		Origin = user;
		OriginTransId = tid;
		ItemList = new TCItem[count];
		for (int i=0;i<count;i++) {
			ItemList[i] = item1[i];
			ItemList[i].store();
		}
		ItemCount = count;
		ValidationState = AllValid;
		//if page creator has requested command let command be accepted automatically
		isAccepted = (page.Creator == user);
		CommandId = 0;
		FirstTransId = 0;
		LastTransId = 0;
	}

	/**
	 * batchMode is kept as 1 or 0 in IntValue1, which execute and redo pass as the last argument
	 * of addItems for CmdAddItems.
	 */
	public TCCommand(int dtype, TCPage page, TCUser user, int tid,
									TCItem[] item1,
									int count, boolean batchMode) {
		CommandCode = dtype;
		Page = page;
		Origin = user;
		OriginTransId = tid;
		ItemList = new TCItem[count];
		for (int i=0;i<count;i++) {
			ItemList[i] = item1[i];
			ItemList[i].store();
		}
		ItemCount = count;
		IntValue1 = (batchMode?1:0);
		ValidationState = AllValid;
		//if page creator has requested command let command be accepted automatically
		isAccepted = (page.Creator == user);
		CommandId = 0;
		FirstTransId = 0;
		LastTransId = 0;
	}

	/**
	 * Like the list constructor, with three int arguments whose meaning depends on the command
	 * (for CmdShapeItems, all three go to shapeItems).
	 */
	public TCCommand(int dtype, TCPage page, TCUser user, int tid,
									TCItem[] item1,
									int count,
									int value1, int value2, int value3) {
		CommandCode = dtype;
		Page = page;
		Origin = user;
		OriginTransId = tid;
		ItemList = new TCItem[count];
		for (int i=0;i<count;i++) {
			ItemList[i] = item1[i];
			ItemList[i].store();
		}
		ItemCount = count;
		IntValue1 = value1;
		IntValue2 = value2;
		IntValue3 = value3;
		ValidationState = AllValid;
		//if page creator has requested command let command be accepted automatically
		isAccepted = (page.Creator == user);
		CommandId = 0;
		FirstTransId = 0;
		LastTransId = 0;
	}

	/**
	 * Empty shell for a command arriving over the network. Nothing is valid or accepted and Origin
	 * is null until readCommandInfo and readCommandData fill it.
	 */
	public TCCommand(TCPage page, int id) {
		Page = page;
		CommandId = id;
		CommandCode = CmdNone;
		ValidationState = NoneValid;
		isAccepted = false;
		FirstTransId = 0;
		LastTransId = 0;
		Origin = null;
		OriginTransId = 0;
	}

	/**
	 * Unpacks a 16-bit font code with bits 15-12 as the name index, 11-8 as style and 7-0 as size.
	 * For example, 0x310e gives name 3 (Courier), style 1 (bold) and size 14. The caller must make
	 * sure the name index is below FontNameList.length.
	 */
	private Font decodeFont(int code) {
		int name = (code&0xf000)>>>12;
		int size = (code&0xff);
		int style = (code&0xf00)>>>8;
		// Style 0 gives a plain font. Otherwise, bit 0x1 adds 1 and bit 0x2 adds 2, the AWT values
		// of Font.BOLD and Font.ITALIC, so both bits together give BOLD|ITALIC.
		int sty = (style==0?0:(((style&FontBold)!=0)?1:0)
								+(((style&FontItalic)!=0)?2:0));
		return new Font(FontNameList[name],sty,size);
	}

	/**
	 * Inverse of decodeFont. Courier, bold, size 14 gives (3<<12)+14+(1<<8) = 0x310e. The size is
	 * masked to 8 bits, so a size of 300 is sent as 44.
	 */
	private int encodeFont(Font ft) {
		String name = ft.getName();
		for(int i=1;i<FontNameList.length;i++) {
			if (FontNameList[i].equals(name)) {
				return ((i<<12)&0xf000)+(ft.getSize()&0xff)
					+((((ft.isBold()?1:0)+(ft.isItalic()?2:0))<<8)&0xf00);
			}
		}
		// Any font name that matches no list entry from index 1 on gets this fixed code.
		return 0x210c;
	}

	/**
	 * Reads a 16-bit count and that many item ids and resolves each id on Page. If any id is
	 * unknown, an IOException aborts the whole packet read.
	 */
	private void readItemList(RTPPacket pkt) throws IOException {
		ItemCount = pkt.readUnsignedShort();
		ItemList = new TCItem[ItemCount];
		for (int i=0;i<ItemCount;i++) {
			int itemid = pkt.readUnsignedShort();
			if ((ItemList[i] = Page.getItem(itemid))==null)
				throw new IOException("unable to assert item no. "+itemid);
		}
	}

	/**
	 * Reads the ids a create command gave its items. A placeholder that the creator's item list
	 * made under such an id (TCPage.getItem) gives its slot up, so the new item takes that id; no
	 * command stores a placeholder, even one that its item info has filled already.
	 */
	private void freeItemIds(RTPPacket pkt) throws IOException {
		// Reads the same count-then-ids layout that writeItemList sends, but frees the ids instead
		// of resolving them, because the items are only made later by execute.
		for (int count = pkt.readUnsignedShort(); count > 0; count--) {
			int itemid = pkt.readUnsignedShort();
			// An id past the end of the page's item table has no slot to free.
			TCItem item = (itemid < Page.ItemList.length) ? Page.ItemList[itemid] : null;
			if ((item != null) && !item.isStored()) {
				// The placeholder is hidden only if it is displayed, that is, if getIndexOf finds
				// it.
				if (Page.getIndexOf(item) >= 0)
					Page.hideItem(item);
				Page.ItemList[itemid] = null;
				// Keeps the page's item count in step with the slot just emptied.
				Page.ItemCount--;
			}
		}
	}

	/**
	 * Reads a 16-bit node count into IntValue1, then that many signed X,Y pairs into IntArray1 and
	 * IntArray2, the layout writeNodeList sends.
	 */
	private void readNodeList(RTPPacket pkt) throws IOException {
		IntValue1 = pkt.readUnsignedShort();
		IntArray1 = new int[IntValue1];
		IntArray2 = new int[IntValue1];
		for (int i=0;i<IntValue1;i++) {
			IntArray1[i] = pkt.readShort();
			IntArray2[i] = pkt.readShort();
		}
	}

	/**
	 * Reads the count into IntValue1, replacing any value readCommandInfo stored there (align or
	 * orientation type). When both reads are made, their order decides which value remains.
	 */
	private void readOldPositions(RTPPacket pkt) throws IOException {
		IntValue1 = pkt.readUnsignedShort();
		oldIntArray1 = new int[IntValue1];
		oldIntArray2 = new int[IntValue1];
		for (int i=0;i<IntValue1;i++) {
			oldIntArray1[i] = pkt.readShort();
			oldIntArray2[i] = pkt.readShort();
		}
	}

	/**
	 * Sends the count and each item's ItemId as 16-bit values; every listed item must be non-null.
	 */
	private void writeItemList(RTPPacket pkt) throws IOException {
		pkt.writeShort(ItemCount);
		for (int i=0;i<ItemCount;i++) {
			pkt.writeShort(ItemList[i].ItemId);
		}
	}

	/**
	 * Sends IntValue1 as the node count, then the first IntValue1 X,Y pairs.
	 */
	private void writeNodeList(RTPPacket pkt) throws IOException {
		pkt.writeShort(IntValue1);
		for (int i=0;i<IntValue1;i++) {
			pkt.writeShort(IntArray1[i]);
			pkt.writeShort(IntArray2[i]);
		}
	}

	/**
	 * The count comes from the array length, not IntValue1, so it matches the arrays even when
	 * IntValue1 holds an align or distribute argument.
	 */
	private void writeOldPositions(RTPPacket pkt) throws IOException {
		pkt.writeShort(oldIntArray1.length);
		for (int i=0;i<oldIntArray1.length;i++) {
			pkt.writeShort(oldIntArray1[i]);
			pkt.writeShort(oldIntArray2[i]);
		}
	}

//action - - - - - - - - - - - - - - - - - - - - - - - - - - -

	public void clear() {
		// Releases what the command holds: each listed item is unstored and ItemList is dropped.
		// ItemCount is not reset, so this is meant to run once per command.
		TCDebug.printInfo("  Command.clear");
		for(int i=0;i<ItemCount;i++)
			ItemList[i].unstore();
		ItemList = null;
		// Balances the StorageCount increment that execute made for the bitmap this command set.
		if (CommandCode==CmdSetBitmap) {
			Core.Session.UserList[IntValue1].BitmapList[IntValue2]
					.StorageCount--;
		}
	}

	/**
	 * Applies the command to page for the first time. Page and CommandId are taken from the
	 * arguments, and most cases save the pre-operation state that undo and writeCommandData need
	 * before they call the page.
	 */
	public void execute(TCPage page, int id, int firstTrans) {
		TCDebug.printInfo("  Command.execute");
		Page = page;
		CommandId = id;
		// A zero firstTrans leaves the earlier FirstTransId in place.
		if (firstTrans != 0)
			FirstTransId = firstTrans;
		switch(CommandCode) {

			case CmdAddItems:
				page.addItems(Origin,OriginTransId,ItemList,ItemCount,IntValue1);
				break;

			case CmdCreateItem:
				ItemList = new TCItem[1];
				// an item made for another site takes that site's colours and font
				if ((ItemList[0] = (IntArray1 == null) ? page.createItem(Origin,OriginTransId,
						IntValue1,IntValue2,IntValue3) : page.createItem(Origin,OriginTransId,
						IntValue1,IntValue2,IntValue3,new Color(IntArray1[0]),
						(IntArray1[1] == 0) ? null : new Color(IntArray1[1]),decodeFont(IntArray1[2]))) != null) {
					// Only an item that was created is stored and counted. If createItem returns
					// null, ItemList[0] stays null and ItemCount keeps its earlier value.
					ItemList[0].store();
					ItemCount = 1;
				}
				break;

			case CmdCreateBitmapItem:
				ItemList = new TCItem[1];
				if ((ItemList[0] = page.createBitmapItem(Origin,OriginTransId,
						IntValue1,IntValue2)) != null) {
					ItemList[0].store();
					ItemCount = 1;
				}
				break;

			case CmdDestroyItems:
				// the members of destroyed groups are destroyed, too
				oldItemList = new TCItem[page.DisplayCount];
				// oldItemList gets DisplayCount slots for the listed items, followed by the
				// members of any groups among them.
				System.arraycopy(ItemList,0,oldItemList,0,ItemCount);
				oldIntValue1 = ItemCount;
				// The bound is read again on each pass, so members appended from one group are
				// scanned too, and nested groups expand as well. Destroying [G] where G holds A
				// and B gives [G, A, B] and a count of 3.
				for(int i=0;i<oldIntValue1;i++)
					if (oldItemList[i].ItemType == GroupItem) {
						System.arraycopy(oldItemList[i].ItemList,0,oldItemList,oldIntValue1,
											oldItemList[i].ItemCount);
						oldIntValue1 += oldItemList[i].ItemCount;
					}
				oldIntArray1 = new int[oldIntValue1];
				oldIntArray2 = new int[oldIntValue1];
				oldIntArray3 = new int[oldIntValue1];
				oldIntArray4 = new int[oldIntValue1];
				// For each item, this saves its display index, type and bitmap id, plus the
				// owner's SSRC where there is a bitmap. Undo writes type and bitmap back and
				// reinserts each item at its saved index.
				for(int i=0;i<oldIntValue1;i++) {
					oldIntArray1[i] = page.getIndexOf(oldItemList[i]);
					oldIntArray2[i] = oldItemList[i].ItemType;
					// A negative bitmap id means no bitmap, and no owner is looked up.
					if ((oldIntArray3[i] = oldItemList[i].getBitmapId()) >= 0)
						oldIntArray4[i] = oldItemList[i].getBitmapUser().SSRC;
				}
				page.destroyItems(Origin,OriginTransId,ItemList,ItemCount);
				break;

			case CmdAddNode:
				TCDebug.printInfo(
						"adding node to item "+ItemList[0]);
				page.addNode(Origin,OriginTransId,
						ItemList[0],IntValue2,IntValue3);
				break;

			case CmdDeleteNode:
				// An out-of-range index is logged and the command does nothing, leaving no saved
				// node for undo.
				if ((IntValue1<0)||(IntValue1>=ItemList[0].NodeCount)) {
					TCDebug.printError("illegal node index "+IntValue1);
					break;
				}
				// Saves the removed node's coordinates so undo can add it back at the same index.
				oldIntValue1 = ItemList[0].NodeX[IntValue1];
				oldIntValue2 = ItemList[0].NodeY[IntValue1];
				page.deleteNode(Origin,OriginTransId,ItemList[0],IntValue1);
				break;

			case CmdSetFontName:
				// Saves each item's font so undo can restore them all with one setFont call. The
				// same is done for the size and style cases.
				oldFontArray = new Font[ItemCount];
				for(int i=0;i<ItemCount;i++)
					oldFontArray[i] = ItemList[i].TextFont;
				page.setFontName(Origin,OriginTransId,
						ItemList,ItemCount,FontNameList[IntValue1]);
				break;

			case CmdSetFontSize:
				oldFontArray = new Font[ItemCount];
				for(int i=0;i<ItemCount;i++)
					oldFontArray[i] = ItemList[i].TextFont;
				page.setFontSize(Origin,OriginTransId,
							ItemList,ItemCount,IntValue1);
				break;

			case CmdSetFontStyle:
				oldFontArray = new Font[ItemCount];
				for(int i=0;i<ItemCount;i++)
					oldFontArray[i] = ItemList[i].TextFont;
				page.setFontStyle(Origin,OriginTransId,
							ItemList,ItemCount,IntValue1);
				break;

			case CmdSetPenColor:
				oldColorArray = new Color[ItemCount];
				for (int i=0;i<ItemCount;i++)
					oldColorArray[i] = ItemList[i].PenColor;
				// Color(int) takes only the RGB bits and is opaque.
				Color newpencol = new Color(IntValue1);
				page.setPenColor(Origin,OriginTransId,
							ItemList,ItemCount,newpencol);
				break;

			case CmdSetFillColor:
				oldColorArray = new Color[ItemCount];
				for (int i=0;i<ItemCount;i++)
					oldColorArray[i] = ItemList[i].FillColor;
				// An IntValue1 of 0 stands for no fill colour (null). writeCommandInfo uses the
				// same zero convention when it sends a new item's fill.
				Color newfillcol = (IntValue1 == 0) ? null :
										new Color(IntValue1);
				page.setFillColor(Origin,OriginTransId,
							ItemList,ItemCount,newfillcol);
				break;

			case CmdSetNodes:
				// Saves the current node arrays, trimmed to NodeCount, for undo.
				oldIntValue1 = ItemList[0].NodeCount;
				oldIntArray1 = new int[oldIntValue1];
				oldIntArray2 = new int[oldIntValue1];
				System.arraycopy(ItemList[0].NodeX,0,oldIntArray1,0,oldIntValue1);
				System.arraycopy(ItemList[0].NodeY,0,oldIntArray2,0,oldIntValue1);
				page.setNodes(Origin,OriginTransId,
							ItemList[0],IntArray1,IntArray2,IntValue1);
				break;

			case CmdSetBitmap:
				// oldIntValue1 is an index into the session's UserList, not an SSRC. undo and
				// writeCommandData look the user up by that index.
				oldIntValue1 = Core.Session.findUser(ItemList[0].getBitmapUser().SSRC);
				oldIntValue2 = ItemList[0].getBitmapId();
				TCBitmap newbm = Core.Session.UserList[IntValue1]
												.BitmapList[IntValue2];
				// Counts this command as a holder of the new bitmap; clear decrements the count.
				newbm.StorageCount++;
				page.setBitmap(Origin,OriginTransId,
							ItemList[0],newbm);
				break;

			case CmdSetText:
				oldStrValue = ItemList[0].Text;
				page.setText(Origin,OriginTransId,
							ItemList[0],StrValue);
				break;

			case CmdModifyNode:
				page.modifyNode(Origin,OriginTransId,
						ItemList[0],IntValue1,IntValue2,IntValue3);
				break;

			case CmdModifyText:
				// Saves the span being replaced. For Text "hello world", IntValue1 6 and IntValue2
				// 5, the saved text is "world". Undo then writes "world" over StrValue.length()
				// characters from index 6.
				oldStrValue = ItemList[0].Text.substring(IntValue1,IntValue1+IntValue2);
				page.modifyText(Origin,OriginTransId,
						ItemList[0],StrValue,IntValue1,IntValue2);
				break;

			case CmdGroupItems:
				page.groupItems(Origin,OriginTransId,ItemList,ItemCount);
				break;

			case CmdUngroupItems:
				// For each item, this saves its member count (or -1 if it is not a group) and its
				// display index. Undo regroups only the entries at 0 or above.
				oldIntArray1 = new int[ItemCount];
				oldIntArray2 = new int[ItemCount];
				for (int i=0;i<ItemCount;i++) {
					oldIntArray1[i] = (ItemList[i].ItemType == GroupItem) ?
										ItemList[i].ItemCount : -1;
					oldIntArray2[i] = page.getIndexOf(ItemList[i]);
				}
				page.ungroupItems(Origin,OriginTransId,ItemList,ItemCount);
				break;

			case CmdMoveItems:
				page.moveItems(Origin,OriginTransId,
							ItemList,ItemCount,IntValue1,IntValue2);
				break;

			case CmdShapeItems:
				// Saves bounds for undo, which restores them with reshapeItems.
				oldIntArray1 = new int[ItemCount];
				oldIntArray2 = new int[ItemCount];
				oldIntArray3 = new int[ItemCount];
				oldIntArray4 = new int[ItemCount];
				for (int i=0;i<ItemCount;i++) {
					oldIntArray1[i] = ItemList[i].X;
					oldIntArray2[i] = ItemList[i].Y;
					oldIntArray3[i] = ItemList[i].Width;
					oldIntArray4[i] = ItemList[i].Height;
				}
				page.shapeItems(Origin,OriginTransId,
							ItemList,ItemCount,IntValue1,IntValue2,IntValue3);
				break;

			case CmdItemsToFront:
				// Saves display indices so undo can put the items back with rearrangeItems.
				oldIntArray1 = new int[ItemCount];
				for(int i=0;i<ItemCount;i++)
					oldIntArray1[i] = page.getIndexOf(ItemList[i]);
				page.popItems(Origin,OriginTransId,ItemList,ItemCount);
				break;

			case CmdItemsToBack:
				oldIntArray1 = new int[ItemCount];
				for(int i=0;i<ItemCount;i++)
					oldIntArray1[i] = page.getIndexOf(ItemList[i]);
				page.pushItems(Origin,OriginTransId,ItemList,ItemCount);
				break;

			case CmdFlipLRItems:
				page.flipLRItems(Origin,OriginTransId,ItemList,ItemCount);
				break;

			case CmdFlipUDItems:
				page.flipUDItems(Origin,OriginTransId,ItemList,ItemCount);
				break;

			case CmdAlignItems:
				// Saves positions for undo, which restores them with positionItems.
				oldIntArray1 = new int[ItemCount];
				oldIntArray2 = new int[ItemCount];
				for (int i=0;i<ItemCount;i++) {
					oldIntArray1[i] = ItemList[i].X;
					oldIntArray2[i] = ItemList[i].Y;
				}

				page.alignItems(Origin,OriginTransId,
							ItemList,ItemCount,IntValue1,IntValue2);
				break;

			case CmdDistributeItems:
				oldIntArray1 = new int[ItemCount];
				oldIntArray2 = new int[ItemCount];
				for (int i=0;i<ItemCount;i++) {
					oldIntArray1[i] = ItemList[i].X;
					oldIntArray2[i] = ItemList[i].Y;
				}

				page.distributeItems(Origin,OriginTransId,
						ItemList,ItemCount,IntValue1,IntValue2);
				break;

			default:
				TCDebug.printError("illegal command code "+CommandCode);
				break;
		}
	}

	/**
	 * Reads the pre-operation state of a command that arrived over the network. It returns false
	 * without changing the command for a zero or unknown SSRC or a stale task id. It throws on a
	 * malformed packet, and it returns true after marking the data valid.
	 */
	public boolean readCommandData(RTPPacket pkt) throws IOException {
		TCDebug.printInfo("  Command.readCommandData");
		try {
			int ssrc = pkt.readInt();
			if (ssrc == 0)
				return false;
			Origin = Core.Session.getUser(ssrc);
			if (Origin == null)
				return false;

			int taskid = pkt.readUnsignedShort();
			// Only a task id above the last one read passes. With LastTransId 5, a task id of 5 is
			// rejected. readCommandInfo also sets LastTransId, so a data packet read after the
			// info packet must carry a higher id.
			if (LastTransId >= taskid)
				return false;

			// readByte is signed, so any byte above 127 also falls outside the range check below.
			CommandCode = pkt.readByte();
			if ((CommandCode<CmdAddItems)||(CommandCode>CmdDistributeItems))
				throw new IOException("illegal command code "+CommandCode);

			switch(CommandCode) {

				case CmdAddItems:
					break;

				case CmdCreateItem:
					break;

				case CmdCreateBitmapItem:
					break;

				case CmdDestroyItems:
					// For this and several cases below, the count goes into IntValue1 and replaces
					// what readCommandInfo stored there if it ran first.
					IntValue1 = pkt.readUnsignedShort();
					oldIntArray1 = new int[IntValue1];
					for(int i=0;i<IntValue1;i++)
						oldIntArray1[i] = pkt.readShort();
					break;

				case CmdAddNode:
					break;

				case CmdDeleteNode:
					oldIntValue1 = pkt.readShort();
					oldIntValue2 = pkt.readShort();
					break;

				case CmdSetFontName: case CmdSetFontSize: case CmdSetFontStyle:
					IntValue1 = pkt.readUnsignedShort();
					oldFontArray = new Font[IntValue1];
					for(int i=0;i<IntValue1;i++) {
						// The code is read signed, but the mask keeps only the 4 name bits, giving
						// 0 to 15. Anything from 5 up is rejected before decodeFont indexes
						// FontNameList.
						int fontcode = pkt.readShort();
						if (((fontcode&0xf000)>>>12)>=FontNameList.length)
							throw new IOException("illegal font code "+fontcode);
						oldFontArray[i] = decodeFont(fontcode);
					}
					break;

				case CmdSetPenColor: case CmdSetFillColor:
					IntValue1 = pkt.readUnsignedShort();
					oldColorArray = new Color[IntValue1];
					for(int i=0;i<IntValue1;i++)
						oldColorArray[i] = new Color(pkt.readInt());
					break;

				case CmdSetNodes:
					oldIntValue1 = pkt.readUnsignedShort();
					oldIntArray1 = new int[oldIntValue1];
					oldIntArray2 = new int[oldIntValue1];
					for(int i=0;i<oldIntValue1;i++) {
						oldIntArray1[i] = pkt.readShort();
						oldIntArray2[i] = pkt.readShort();
					}
					break;

				case CmdSetBitmap:
					// The sender names the bitmap's owner by SSRC. It is turned back into a
					// UserList index and must belong to a user this site already knows.
					int orig_ssrc = pkt.readInt();
					oldIntValue1 = Core.Session.findUser(orig_ssrc);
					if (oldIntValue1==-1)
						throw new IOException("user with SSRC = "
							+orig_ssrc+" is not yet known");
					oldIntValue2 = pkt.readUnsignedShort();
					if (oldIntValue2>=Core.Session.UserList[oldIntValue1].BitmapList.length)
						throw new IOException("illegal bitmap index "+oldIntValue2);
					break;

				case CmdSetText:
					oldStrValue = pkt.readUTF();
					break;

				case CmdModifyText:
					oldStrValue = pkt.readUTF();
					break;

				case CmdModifyNode:
					break;

				case CmdGroupItems:
					break;

				case CmdUngroupItems:
					break;

				case CmdMoveItems:
					break;

				case CmdShapeItems:
					// Widths and heights are read unsigned and X,Y signed, matching the four
					// shorts per item that writeCommandData sends.
					IntValue1 = pkt.readUnsignedShort();//array length
					oldIntArray1 = new int[IntValue1];
					oldIntArray2 = new int[IntValue1];
					oldIntArray3 = new int[IntValue1];
					oldIntArray4 = new int[IntValue1];
					for (int i=0;i<IntValue1;i++) {
						oldIntArray1[i] = pkt.readShort();
						oldIntArray2[i] = pkt.readShort();
						oldIntArray3[i] = pkt.readUnsignedShort();
						oldIntArray4[i] = pkt.readUnsignedShort();
					}
					break;

				case CmdItemsToFront:
					IntValue1 = pkt.readUnsignedShort();//array length
					oldIntArray1 = new int[IntValue1];
					for (int i=0;i<IntValue1;i++)
						oldIntArray1[i] = pkt.readShort();
					break;

				case CmdItemsToBack:
					IntValue1 = pkt.readUnsignedShort();//array length
					oldIntArray1 = new int[IntValue1];
					for (int i=0;i<IntValue1;i++)
						oldIntArray1[i] = pkt.readShort();
					break;

				case CmdFlipLRItems:
					break;

				case CmdFlipUDItems:
					break;

				case CmdAlignItems:
					readOldPositions(pkt);
					break;

				case CmdDistributeItems:
					readOldPositions(pkt);
					break;

				default:
					TCDebug.printError("illegal command code "+CommandCode);
					break;

			}

			// Reaching here means every field of the case was read, so the command is accepted and
			// its data marked valid.
			isAccepted = true;
			ValidationState |= DataValid;
			LastTransId = taskid;
			return true;
		} catch (UTFDataFormatException uex) {
			TCDebug.printError("error reading pre-operation states"+
					"\n(UTFDataFormatException: "+uex.getMessage()+")");
			throw uex;
		} catch (IOException ioex) {
			TCDebug.printError("error reading pre-operation states"+
													"\n(IOException: "
													+ioex.getMessage()+")");
			throw ioex;
		}
	}

	/**
	 * Reads what a command arriving over the network should do. The header is the same as in
	 * readCommandData, but the task id is not checked against LastTransId. Cases that need no
	 * saved state also set DataValid here.
	 */
	public boolean readCommandInfo(RTPPacket pkt) throws IOException {
		TCDebug.printInfo("  Command.readCommandInfo");
		try {
			int ssrc = pkt.readInt();
			if (ssrc == 0)
				return false;
			Origin = Core.Session.getUser(ssrc);
			if (Origin == null)
				return false;

			int taskid = pkt.readUnsignedShort();

			CommandCode = pkt.readByte();
			// Unlike readCommandData, this also accepts CmdUndo and CmdRedo.
			if ((CommandCode<CmdAddItems)||(CommandCode>CmdRedo))
				throw new IOException("illegal command code "+CommandCode);
			TCDebug.printInfo("CommandCode = "+CommandCode);

			switch(CommandCode) {

				case CmdAddItems:
					readItemList(pkt);
					IntValue1 = pkt.readUnsignedShort();
					// Adding items needs no pre-operation state, so the command's data counts as
					// valid from its info alone. The same holds for every case below that sets
					// DataValid.
					ValidationState |= DataValid;
					break;

				case CmdCreateItem:
					// the item is made by execute, under the creator's item id
					freeItemIds(pkt);
					// Item type, then signed X and Y, matching the three shorts writeCommandInfo
					// sends after the item list.
					IntValue1 = pkt.readUnsignedShort();
					IntValue2 = pkt.readShort();
					IntValue3 = pkt.readShort();
					// Java evaluates array initializers left to right, so the fields are read in
					// the order they were written: pen RGB, fill RGB (0 for none), font code.
					IntArray1 = new int[] {pkt.readInt(), pkt.readInt(), pkt.readUnsignedShort()};
					break;

				case CmdCreateBitmapItem:
					freeItemIds(pkt);
					IntValue1 = pkt.readInt();
					IntValue2 = pkt.readUnsignedShort();
					break;

				case CmdDestroyItems:
					readItemList(pkt);
					ValidationState |= DataValid;
					break;

				case CmdAddNode:
					readItemList(pkt);
					IntValue1 = pkt.readUnsignedShort();
					IntValue2 = pkt.readShort();
					IntValue3 = pkt.readShort();
					ValidationState |= DataValid;
					break;

				case CmdDeleteNode:
					readItemList(pkt);
					IntValue1 = pkt.readUnsignedShort();
					break;

				case CmdSetFontName: case CmdSetFontSize: case CmdSetFontStyle:
					readItemList(pkt);
					IntValue1 = pkt.readUnsignedShort();
					if ((CommandCode==CmdSetFontName)&&(IntValue1>=FontNameList.length))
						throw new IOException("illegal font name index "+IntValue1);
					break;

				case CmdSetPenColor: case CmdSetFillColor:
					readItemList(pkt);
					IntValue1 = pkt.readInt();
					break;

				case CmdSetNodes:
					readItemList(pkt);
					readNodeList(pkt);
					break;

				case CmdSetBitmap:
					readItemList(pkt);
					// IntValue1 is a UserList index and IntValue2 a bitmap index. Both are checked
					// here, so execute and redo can index them directly.
					IntValue1 = pkt.readInt();
					IntValue2 = pkt.readShort();
					if ((IntValue1<0)||(IntValue1>=Core.Session.UserList.length)
							||(IntValue2<0)
							||(IntValue2>=Core.Session.UserList[IntValue1].BitmapList.length))
						throw new IOException("illegal bitmap reference "
							+IntValue1+"/"+IntValue2);
					break;

				case CmdSetText:
					readItemList(pkt);
					StrValue = pkt.readUTF();
					break;

				case CmdModifyNode:
					readItemList(pkt);
					IntValue1 = pkt.readUnsignedShort();
					IntValue2 = pkt.readShort();
					IntValue3 = pkt.readShort();
					ValidationState |= DataValid;
					break;

				case CmdModifyText:
					readItemList(pkt);
					StrValue = pkt.readUTF();
					// Start and length of the replaced span, read signed as writeCommandInfo
					// writes them.
					IntValue1 = pkt.readShort();
					IntValue2 = pkt.readShort();
					break;

				case CmdGroupItems:
					readItemList(pkt);
					ValidationState |= DataValid;
					break;

				case CmdUngroupItems:
					readItemList(pkt);
					ValidationState |= DataValid;
					break;

				case CmdMoveItems:
					readItemList(pkt);
					IntValue1 = pkt.readShort();
					IntValue2 = pkt.readShort();
					ValidationState |= DataValid;
					break;

				case CmdShapeItems:
					readItemList(pkt);
					IntValue1 = pkt.readUnsignedShort();
					IntValue2 = pkt.readShort();
					IntValue3 = pkt.readShort();
					break;

				case CmdItemsToFront:
					readItemList(pkt);
					ValidationState |= DataValid;
					break;

				case CmdItemsToBack:
					readItemList(pkt);
					ValidationState |= DataValid;
					break;

				case CmdFlipLRItems:
					readItemList(pkt);
					ValidationState |= DataValid;
					break;

				case CmdFlipUDItems:
					readItemList(pkt);
					ValidationState |= DataValid;
					break;

				case CmdAlignItems:
					readItemList(pkt);
					IntValue1 = pkt.readUnsignedShort();//align type
					IntValue2 = pkt.readUnsignedShort();//ref index
					break;

				case CmdDistributeItems:
					readItemList(pkt);
					IntValue1 = pkt.readUnsignedShort();//orientation type
					IntValue2 = pkt.readUnsignedShort();//distribution type
					break;

				// Undo and redo carry only the header.
				case CmdUndo: case CmdRedo:
					break;

				default:
					TCDebug.printError("illegal command code "+CommandCode);
					break;

			}

			isAccepted = true;
			ValidationState |= InfoValid;
			LastTransId = taskid;
			return true;
		} catch (UTFDataFormatException uex) {
			TCDebug.printError("error reading command definition"+
					"\n(UTFDataFormatException: "+uex.getMessage()+")");
			throw uex;
		} catch (IOException ioex) {
			TCDebug.printError("error reading command definition"+
													"\n(IOException: "
													+ioex.getMessage()+")");
			throw ioex;
		}
	}

	/**
	 * Repeats the command after an undo, using the arguments kept from the first run.
	 */
	public void redo() {
		TCDebug.printInfo("  Command.redo");

		switch(CommandCode) {

			case CmdAddItems:
				Page.addItems(Origin,OriginTransId,
					ItemList,ItemCount,IntValue1);
				break;

			case CmdCreateItem:
				// Uses the display index that undo saved in oldIntArray1, so this case requires a
				// preceding undo.
				ItemList[0].ItemType = IntValue1;
				Page.insertItems(Origin,OriginTransId,
					ItemList,ItemCount,oldIntArray1);
				break;

			case CmdCreateBitmapItem:
				// A fresh bitmap item replaces the destroyed one. The old item is unstored and the
				// new one stored, so the command still holds exactly one item.
				ItemList[0].unstore();
				ItemList[0] = Page.createBitmapItem(Origin,OriginTransId,IntValue1,IntValue2);
				ItemList[0].store();
				break;

			case CmdDestroyItems:
				Page.destroyItems(Origin,OriginTransId,ItemList,ItemCount);
				break;

			case CmdAddNode:
				Page.addNode(Origin,OriginTransId,
					ItemList[0],IntValue2,IntValue3);
				break;

			case CmdDeleteNode:
				Page.deleteNode(Origin,OriginTransId,ItemList[0],IntValue1);
				break;

			case CmdSetFontName:
				Page.setFontName(Origin,OriginTransId,
					ItemList,ItemCount,FontNameList[IntValue1]);
				break;

			case CmdSetFontSize:
				Page.setFontSize(Origin,OriginTransId,
					ItemList,ItemCount,IntValue1);
				break;

			case CmdSetFontStyle:
				Page.setFontStyle(Origin,OriginTransId,
					ItemList,ItemCount,IntValue1);
				break;

			case CmdSetPenColor:
				Color newpencol = new Color(IntValue1);
				Page.setPenColor(Origin,OriginTransId,
					ItemList,ItemCount,newpencol);
				break;

			case CmdSetFillColor:
				Color newfillcol = (IntValue1 == 0) ? null :
										new Color(IntValue1);
				Page.setFillColor(Origin,OriginTransId,
					ItemList,ItemCount,newfillcol);
				break;

			case CmdSetNodes:
				Page.setNodes(Origin,OriginTransId,
					ItemList[0],IntArray1,IntArray2,IntValue1);
				break;

			case CmdSetBitmap:
				Page.setBitmap(Origin,OriginTransId,ItemList[0],
					Core.Session.UserList[IntValue1].BitmapList[IntValue2]);
				break;

			case CmdSetText:
				Page.setText(Origin,OriginTransId,ItemList[0],StrValue);
				break;

			case CmdModifyNode:
				Page.modifyNode(Origin,OriginTransId,
						ItemList[0],IntValue1,IntValue2,IntValue3);
				break;

			case CmdModifyText:
				Page.modifyText(Origin,OriginTransId,
						ItemList[0],StrValue,IntValue1,IntValue2);
				break;

			case CmdGroupItems:
				Page.groupItems(Origin,OriginTransId,ItemList,ItemCount);
				break;

			case CmdUngroupItems:
				Page.ungroupItems(Origin,OriginTransId,ItemList,ItemCount);
				break;

			case CmdMoveItems:
				Page.moveItems(Origin,OriginTransId,
					ItemList,ItemCount,IntValue1,IntValue2);
				break;

			case CmdShapeItems:
				Page.shapeItems(Origin,OriginTransId,
					ItemList,ItemCount,IntValue1,IntValue2,IntValue3);
				break;

			case CmdItemsToFront:
				Page.popItems(Origin,OriginTransId,ItemList,ItemCount);
				break;

			case CmdItemsToBack:
				Page.pushItems(Origin,OriginTransId,ItemList,ItemCount);
				break;

			case CmdFlipLRItems:
				Page.flipLRItems(Origin,OriginTransId,ItemList,ItemCount);
				break;

			case CmdFlipUDItems:
				Page.flipUDItems(Origin,OriginTransId,ItemList,ItemCount);
				break;

			case CmdAlignItems:
				Page.alignItems(Origin,OriginTransId,
					ItemList,ItemCount,IntValue1,IntValue2);
				break;

			case CmdDistributeItems:
				Page.distributeItems(Origin,OriginTransId,
					ItemList,ItemCount,IntValue1,IntValue2);
				break;

			default:
				TCDebug.printError("illegal command code "+CommandCode);
				break;

		}
	}

	/**
	 * Reverts the command, mostly from the old* state saved by execute or readCommandData.
	 */
	public void undo() {
		TCDebug.printInfo("  Command.undo");

		switch(CommandCode) {

			case CmdAddItems:
				// Refresh calls are made only when the page is on display. Each item's area is
				// marked before the items are hidden, and the view is redrawn afterwards.
				if (Page == Core.Page) {
					Core.View.prepareRefresh();
					for (int i=0;i<ItemCount;i++)
						Core.View.refreshItem(ItemList[i]);
				}
				Page.deselect(Origin,0,ItemList,ItemCount);
				Page.hideItems(ItemList,ItemCount);
				if (Page == Core.Page)
					Core.View.doRefresh();
				break;

			case CmdCreateItem:
				// Saves the item's display index before destroying it, so redo can reinsert it at
				// the same place.
				oldIntArray1 = new int[] {Page.getIndexOf(ItemList[0])};
				Page.destroyItem(Origin,OriginTransId,ItemList[0]);
				break;

			case CmdCreateBitmapItem:
				Page.destroyItem(Origin,OriginTransId,ItemList[0]);
				break;

			case CmdDestroyItems:
				// Before reinserting, the saved types and bitmaps are put back on every destroyed
				// item, group members included.
				for (int i=0;i<oldIntValue1;i++) {
					oldItemList[i].ItemType = oldIntArray2[i];
					if (oldIntArray3[i] >= 0)
						oldItemList[i].setBitmap(Core.Session.getUser(oldIntArray4[i])
												.getBitmap(oldIntArray3[i]));
				}
				Page.insertItems(Origin,OriginTransId,
					oldItemList,oldIntValue1,oldIntArray1);
				break;

			case CmdAddNode:
				Page.deleteNode(Origin,OriginTransId,ItemList[0],IntValue1);
				break;

			case CmdDeleteNode:
				Page.addNode(Origin,OriginTransId,ItemList[0],
					IntValue1,oldIntValue1,oldIntValue2);
				break;

			case CmdSetFontName: case CmdSetFontSize: case CmdSetFontStyle:
				Page.setFont(Origin,OriginTransId,
					ItemList,ItemCount,oldFontArray);
				break;

			case CmdSetPenColor:
				Page.setPenColor(Origin,OriginTransId,
					ItemList,ItemCount,oldColorArray);
				break;

			case CmdSetFillColor:
				Page.setFillColor(Origin,OriginTransId,
					ItemList,ItemCount,oldColorArray);
				break;

			case CmdSetNodes:
				Page.setNodes(Origin,OriginTransId,
					ItemList[0],oldIntArray1,oldIntArray2,oldIntValue1);
				break;

			case CmdSetBitmap:
				Page.setBitmap(Origin,OriginTransId,ItemList[0],
					Core.Session.UserList[oldIntValue1]
										.BitmapList[oldIntValue2]);
				break;

			case CmdSetText:
				Page.setText(Origin,OriginTransId,ItemList[0],oldStrValue);
				break;

			case CmdModifyNode:
				// Passes the node's two values negated.
				Page.modifyNode(Origin,OriginTransId,
					ItemList[0],IntValue1,-IntValue2,-IntValue3);
				break;

			case CmdModifyText:
				// Puts the old text back over the span that now holds StrValue.
				Page.modifyText(Origin,OriginTransId,
					ItemList[0],oldStrValue,IntValue1,StrValue.length());
				break;

			case CmdGroupItems:
				// The listed items share one group, reached through the first item's Group field,
				// and that group is ungrouped.
				Page.ungroupItems(Origin,OriginTransId,
					new TCItem[] {ItemList[0].Group},1);
				break;

			case CmdUngroupItems:
				// Regroups each former group from its own ItemList with the saved member count and
				// reinserts it at its saved index. The group object must still hold its member
				// list after ungroupItems.
				for (int i=0;i<ItemCount;i++)
					if (oldIntArray1[i] >= 0) {
						ItemList[i].ItemType = GroupItem;
						ItemList[i].groupItems(ItemList[i].ItemList,oldIntArray1[i]);
						Page.insertItems(Origin,OriginTransId,
							new TCItem[] {ItemList[i]},1,new int[] {oldIntArray2[i]});
					}
				break;

			case CmdMoveItems:
				// Moving by the negated offsets brings the items back.
				Page.moveItems(Origin,OriginTransId,
							ItemList,ItemCount,-IntValue1,-IntValue2);
				break;

			case CmdShapeItems:
				Page.reshapeItems(Origin,OriginTransId,
									ItemList,ItemCount,
									oldIntArray1,oldIntArray2,
									oldIntArray3,oldIntArray4);
				break;

			case CmdItemsToFront:
				Page.rearrangeItems(Origin,OriginTransId,
									ItemList,ItemCount,oldIntArray1);
				break;

			case CmdItemsToBack:
				Page.rearrangeItems(Origin,OriginTransId,
									ItemList,ItemCount,oldIntArray1);
				break;

			case CmdFlipLRItems:
				// A flip is its own inverse, so undo flips again. The same holds for the up-down
				// case.
				Page.flipLRItems(Origin,OriginTransId,ItemList,ItemCount);
				break;

			case CmdFlipUDItems:
				Page.flipUDItems(Origin,OriginTransId,ItemList,ItemCount);
				break;

			case CmdAlignItems:
				Page.positionItems(Origin,OriginTransId,
							ItemList,ItemCount,oldIntArray1,oldIntArray2);
				break;

			case CmdDistributeItems:
				Page.positionItems(Origin,OriginTransId,
							ItemList,ItemCount,oldIntArray1,oldIntArray2);
				break;

			default:
				TCDebug.printError("illegal command code "+CommandCode);

		}

	}

	/**
	 * Sends the pre-operation state that readCommandData parses: SSRC, transaction id and code,
	 * then the fields of each case. Origin must be set.
	 */
	public void writeCommandData(RTPPacket pkt) throws IOException {
		TCDebug.printInfo("  Command.writeCommandData");
		try {
			pkt.writeInt(Origin.SSRC);
			pkt.writeShort(OriginTransId);
			pkt.writeByte(CommandCode);

			switch(CommandCode) {

				case CmdAddItems:
					break;

				case CmdCreateItem:
					break;

				case CmdDestroyItems:
					// Sends the display indices saved by execute, one short each.
					pkt.writeShort(oldIntArray1.length);
					for(int i=0;i<oldIntArray1.length;i++)
						pkt.writeShort(oldIntArray1[i]);
					break;

				case CmdAddNode:
					break;

				case CmdDeleteNode:
					pkt.writeShort(oldIntValue1);
					pkt.writeShort(oldIntValue2);
					break;

				case CmdSetFontName: case CmdSetFontSize: case CmdSetFontStyle:
					pkt.writeShort(oldFontArray.length);
					for(int i=0;i<oldFontArray.length;i++)
						pkt.writeShort(encodeFont(oldFontArray[i]));
					break;

				case CmdSetPenColor: case CmdSetFillColor:
					pkt.writeShort(oldColorArray.length);
					for(int i=0;i<oldColorArray.length;i++)
						pkt.writeInt(oldColorArray[i].getRGB());
					break;

				case CmdSetNodes:
					pkt.writeShort(oldIntValue1);
					for(int i=0;i<oldIntValue1;i++) {
						pkt.writeShort(oldIntArray1[i]);
						pkt.writeShort(oldIntArray2[i]);
					}
					break;

				case CmdSetBitmap:
					// The saved UserList index goes out as the user's SSRC, because indices can
					// differ between sites. The receiver maps it back with findUser.
					pkt.writeInt(Core.Session.UserList[oldIntValue1].SSRC);
					pkt.writeShort(oldIntValue2);
					break;

				case CmdSetText:
					pkt.writeUTF(oldStrValue);
					break;

				case CmdModifyText:
					pkt.writeUTF(oldStrValue);
					break;

				case CmdModifyNode:
					break;

				case CmdGroupItems:
					break;

				case CmdUngroupItems:
					break;

				case CmdMoveItems:
					break;

				case CmdShapeItems:
					pkt.writeShort(oldIntArray1.length);//array length
					for (int i=0;i<oldIntArray1.length;i++) {
						pkt.writeShort(oldIntArray1[i]);//x
						pkt.writeShort(oldIntArray2[i]);//y
						pkt.writeShort(oldIntArray3[i]);//w
						pkt.writeShort(oldIntArray4[i]);//h
					}
					break;

				case CmdItemsToFront:
					pkt.writeShort(oldIntArray1.length);//array length
					for (int i=0;i<oldIntArray1.length;i++)
						pkt.writeShort(oldIntArray1[i]);
					break;

				case CmdItemsToBack:
					pkt.writeShort(oldIntArray1.length);//array length
					for (int i=0;i<oldIntArray1.length;i++)
						pkt.writeShort(oldIntArray1[i]);
					break;

				case CmdFlipLRItems:
					break;

				case CmdFlipUDItems:
					break;

				case CmdAlignItems:
					writeOldPositions(pkt);
					break;

				case CmdDistributeItems:
					writeOldPositions(pkt);
					break;

				default:
					TCDebug.printError("illegal command code "+CommandCode);

			}
		} catch (UTFDataFormatException uex) {
			TCDebug.printError("error writing pre-operation states"+
					"\n(UTFDataFormatException: "+uex.getMessage()+")");
			throw uex;
		} catch (IOException ioex) {
			TCDebug.printError("error writing pre-operation states"+
													"\n(IOException: "
													+ioex.getMessage()+")");
			throw ioex;
		}
	}

	/**
	 * Sends the command definition that readCommandInfo parses. Each case writes the same fields
	 * in the same order as the matching read case.
	 */
	public void writeCommandInfo(RTPPacket pkt) throws IOException {
		TCDebug.printInfo("  Command.writeCommandInfo");
		try {
			pkt.writeInt(Origin.SSRC);
			pkt.writeShort(OriginTransId);
			pkt.writeByte(CommandCode);

			switch(CommandCode) {

				case CmdAddItems:
					writeItemList(pkt);
					pkt.writeShort(IntValue1);
					break;

				case CmdCreateItem:
					// The created item's id goes out through writeItemList, and the receiver's
					// freeItemIds reads it so the item can be made under the same id. With
					// ItemCount 0, only a zero count is sent.
					writeItemList(pkt);
					pkt.writeShort(IntValue1);
					pkt.writeShort(IntValue2);
					pkt.writeShort(IntValue3);
					// pen and fill colour (0 for none) and font of the new item
					pkt.writeInt((ItemCount == 0) ? 0 : ItemList[0].PenColor.getRGB());
					pkt.writeInt((ItemCount == 0) || (ItemList[0].FillColor == null) ? 0 : ItemList[0].FillColor.getRGB());
					pkt.writeShort((ItemCount == 0) || (ItemList[0].TextFont == null) ? 0 : encodeFont(ItemList[0].TextFont));
					break;

				case CmdCreateBitmapItem:
					writeItemList(pkt);
					pkt.writeInt(IntValue1);
					pkt.writeShort(IntValue2);
					break;

				case CmdDestroyItems:
					writeItemList(pkt);
					break;

				case CmdAddNode:
					writeItemList(pkt);
					pkt.writeShort(IntValue1);
					pkt.writeShort(IntValue2);
					pkt.writeShort(IntValue3);
					break;

				case CmdDeleteNode:
					writeItemList(pkt);
					pkt.writeShort(IntValue1);
					break;

				case CmdSetFontName: case CmdSetFontSize: case CmdSetFontStyle:
					writeItemList(pkt);
					pkt.writeShort(IntValue1);
					break;

				case CmdSetPenColor: case CmdSetFillColor:
					writeItemList(pkt);
					pkt.writeInt(IntValue1);
					break;

				case CmdSetNodes:
					writeItemList(pkt);
					writeNodeList(pkt);
					break;

				case CmdSetBitmap:
					writeItemList(pkt);
					pkt.writeInt(IntValue1);
					pkt.writeShort(IntValue2);
					break;

				case CmdSetText:
					writeItemList(pkt);
					pkt.writeUTF(StrValue);
					break;

				case CmdModifyText:
					writeItemList(pkt);
					pkt.writeUTF(StrValue);
					pkt.writeShort(IntValue1);
					pkt.writeShort(IntValue2);
					break;

				case CmdModifyNode:
					writeItemList(pkt);
					pkt.writeShort(IntValue1);
					pkt.writeShort(IntValue2);
					pkt.writeShort(IntValue3);
					break;

				case CmdGroupItems:
					writeItemList(pkt);
					break;

				case CmdUngroupItems:
					writeItemList(pkt);
					break;

				case CmdMoveItems:
					writeItemList(pkt);
					// writeShort keeps the low 16 bits, and the reader uses readShort, so a
					// negative offset survives: -5 is sent as 0xFFFB and read back as -5.
					pkt.writeShort(IntValue1);
					pkt.writeShort(IntValue2);
					break;

				case CmdShapeItems:
					writeItemList(pkt);
					pkt.writeShort(IntValue1);
					pkt.writeShort(IntValue2);
					pkt.writeShort(IntValue3);
					break;

				case CmdItemsToFront:
					writeItemList(pkt);
					break;

				case CmdItemsToBack:
					writeItemList(pkt);
					break;

				case CmdFlipLRItems:
					writeItemList(pkt);
					break;

				case CmdFlipUDItems:
					writeItemList(pkt);
					break;

				case CmdAlignItems:
					writeItemList(pkt);
					pkt.writeShort(IntValue1);//align type
					pkt.writeShort(IntValue2);//ref index
					break;

				case CmdDistributeItems:
					writeItemList(pkt);
					pkt.writeShort(IntValue1);//orientation type
					pkt.writeShort(IntValue2);//distribution type
					break;

				default:
					TCDebug.printError("illegal command code "+CommandCode);

			}
		} catch (UTFDataFormatException uex) {
			TCDebug.printError("error writing command definition"+
					"\n(UTFDataFormatException: "+uex.getMessage()+")");
			throw uex;
		} catch (IOException ioex) {
			TCDebug.printError("error writing command definition"+
													"\n(IOException: "
													+ioex.getMessage()+")");
			throw ioex;
		}
	}

}
