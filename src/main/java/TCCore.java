import java.awt.Color;
import java.awt.PrintJob;
import java.io.File;
import java.util.Properties;

import rus.net.InetAddress;

import sunda.Janus;

/**
 * This class provides the core functionalities of a technical
 * collaboration whiteboard.<P>
 * 
 * An object of this class forwards requests and confirmations to the other
 * whiteboards of a session and updates the whiteboard itself by means of the
 * pages' command stacks.<P>
 * 
 * Editable drawings are maintained via the <code>TCDrawing</code> class.
 */
 
public class TCCore implements TCDefinitions, TCOperation {
	
	//----------------------------
	//  C O N S T A N T S
	//----------------------------
	
	/**
	 * Page coupling modes.
	 */
	public static final boolean Loose = false;
	public static final boolean Tight = true;

	/**
	 * Item type identifiers.
	 */
	public static final int FreeHandItem  = 1;
	public static final int LineItem      = 2;
	public static final int PolyLineItem  = 3;
	public static final int RectangleItem = 4;
	public static final int PolygonItem   = 5;
	public static final int EllipseItem   = 6;
	public static final int TextItem      = 7;
	public static final int BitmapItem	  = 8;
	
	/**
	 * Selection state identifiers.
	 */
	public static final int Idle	   = 0;
	public static final int Qualified  = 1;
	public static final int Selected   = 2;
	public static final int Locked     = 3;
	
	/**
	 * Identifiers for select handles.
	 */
	public static final int HandleNone  = -1;
	/**
	 * Handles 0 to 7 run clockwise from the top left corner, so the opposite handle is (h + 4) %
	 * 8. For example, HandleNW 0 is opposite HandleSE 4.
	 */
	public static final int HandleNW 	= 0;
	public static final int HandleN 	= 1;
	public static final int HandleNE 	= 2;
	public static final int HandleE 	= 3;
	public static final int HandleSE 	= 4;
	public static final int HandleS 	= 5;
	public static final int HandleSW 	= 6;
	public static final int HandleW 	= 7;
	public static final int HandleFrame = 8;

	//----------------------------
	//  O B S E R V E R   B O O K K E E P I N G 
	//----------------------------
	
	static TCCoreListener ObserverList[] = new TCCoreListener[8];
	/**
	 * Only the first ObserverCount slots are in use. Both fields are static, so all TCCore
	 * instances share one set of listeners.
	 */
	static int            ObserverCount  = 0;

	/**
	 * The pool of cleared events. Only the first EventCount entries are free for reuse.
	 */
	static TCCoreEvent EventList[] = new TCCoreEvent[16];
	static int         EventCount  = 0;	

	
	//----------------------------
	//  I N S T A N C E   V A R I A B L E S
	//----------------------------
	
	Janus Application;


	/**
	 * Indexed by the pen and fill color ids. An id of -1 means no color.
	 */
	Color Palette[];
	
	// session related 
	TCSession Session;
	TCUser    myself;
	TCGate    Gate;

	// drawing related
	TCDrawing Drawing;
	TCView    View;

	/**
	 * An empty or null name makes getFullTitle show "(new drawing)".
	 */
	String FileName;
	String FileDirectory;

	TCPage Page;
	/**
	 * The index of Page in the drawing's display list while Page is set. It is 0 when no page is
	 * current.
	 */
	int    PagePosition;

	/**
	 * These are the properties applied to new items and to the selection. createDrawing and
	 * loadFile(File) reset them to the same defaults.
	 */
	int PenColorId;
	int FillColorId;
	int FontNameId;
	int FontSize;
	int FontStyleId;

	TCClipboard Clipboard;
	

	// --------------------------------------------------------------------------------
	//
	//  STATIC  O B S E R V E R  -  M A N A G E M E N T 
	//
	// --------------------------------------------------------------------------------

	
	/**
	 * Adds a client application component to the list of observers.
	 */
	public static void addObserver (TCCoreListener listener) {
		TCCoreListener newList[]; 
		if (listener == null) {
			return;
		}
		
		// linear search
		for (int i = 0; i < ObserverCount; i++) {
			// Listeners are compared by reference. One already registered is ignored, so each
			// listener is notified at most once per event.
			if (ObserverList [i] == listener) {
				return;
			}
		}

		// grow observer list if necessary
		if (ObserverCount == ObserverList.length) {
			// Grows by 4 slots at a time, for example 8 to 12.
			newList = new TCCoreListener[ObserverCount+4];
			System.arraycopy (ObserverList, 0, newList, 0, ObserverCount);
			ObserverList = newList;
		}
		
		ObserverList [ObserverCount] = listener;
		ObserverCount ++;

		return;
	}
	
	
	/**
	 * Returns a recycled or new <code>TCCoreEvent</code> to prepare a broadcast.
	 */
	public static TCCoreEvent newCoreEvent () {
		TCCoreEvent event;
		// The pool is used last in, first out. An empty pool allocates a new event.
		if (EventCount == 0) {
			event = new TCCoreEvent();
			} else {
			EventCount--;
			event = EventList[EventCount];
		}
		return event;
 	}

	
	/**
	 * Passes the given event to all registered <code>TCCoreListener</code>s,
	 * then clears it and keeps it for reuse.
	 */
	public static void notifyObservers (TCCoreEvent event) {
		for (int i = 0; i < ObserverCount; i++) {
			ObserverList [i].handleCoreEvent (event);
		}
		// The event is cleared only after every listener has seen it, then put back in the pool. A
		// listener that keeps a reference will later see it cleared or reused.
		event.clear();
		if (EventCount == EventList.length) {
			// The pool grows by 16 slots at a time, for example 16 to 32.
			TCCoreEvent newList[] = new TCCoreEvent[EventCount+16];
			System.arraycopy (EventList, 0, newList, 0, EventCount);
			EventList = newList;
		}
		EventList [EventCount] = event;
		EventCount ++;
	}
	
	
	/**
	 * Removes a single client application component from the list of observers,
	 * using reference equality.
	 */
	public static void removeObserver (TCCoreListener listener) {
		if (listener == null) {
			return;
		}
		// linear search
		for (int i = 0; i < ObserverCount; i++) {
			if (ObserverList [i] == listener) {
				ObserverCount --;
				// The later entries are shifted down to keep registration order. Example: count 5,
				// removing i = 1 leaves count 4 and copies 3 entries from slots 2..4 into 1..3.
				if (i < ObserverCount) {
					System.arraycopy (ObserverList, i+1, ObserverList, i, 
									  ObserverCount-i);
				}
				// The freed last slot is cleared so the list holds no reference to the removed
				// listener.
				ObserverList [ObserverCount] = null;
				break;
			}
		}
		return;
	}

	
	// --------------------------------------------------------------------------------
	//
	//  C R E A T I N G  &  I N I T I A L I Z I N G 
	//
	// --------------------------------------------------------------------------------
	
	public TCCore (Janus application) {
		this.Application = application;
		
		// set up color palette
		Palette = new Color[20];
		// Entry order matters: color ids are indexes into this array.
		Palette[ 0] = new Color (  0,   0,   0);
		Palette[ 1] = new Color (128,   0,   0);   
		Palette[ 2] = new Color (  0, 128,   0);
		Palette[ 3] = new Color (128, 128,   0);
		Palette[ 4] = new Color (  0,   0, 128);
		Palette[ 5] = new Color (128,   0, 128);
		Palette[ 6] = new Color (  0, 128, 128);
		Palette[ 7] = new Color (192, 192, 192);
		Palette[ 8] = new Color (160, 160, 164);
		Palette[ 9] = new Color (166, 202, 240);
		Palette[10] = new Color (128, 128, 128);
		Palette[11] = new Color (255,   0,   0);
		Palette[12] = new Color (  0, 255,   0);
		Palette[13] = new Color (255, 255,   0);
		Palette[14] = new Color (  0,   0, 255);
		Palette[15] = new Color (255,   0, 255);
		Palette[16] = new Color (  0, 255, 255);
		Palette[17] = new Color (255, 255, 255);
		Palette[18] = new Color (255, 251, 240);
		Palette[19] = new Color (192, 220, 192);
		
		// initialize drawing
		Session   = null;
		// Drawing stays null until setSession, so every method that reads Drawing requires
		// setSession to have been called first.
		Drawing   = null;		
		Page      = null;
		
		// create clipboard
		Clipboard = new TCClipboard (this);
		
		return;
	}
	
	
	// --------------------------------------------------------------------------------
	//
	//  D R A W I N G  &  P A G E  -  S H O R T C U T S 
	//
	// --------------------------------------------------------------------------------

	
	/**
	 * Returns a reference to the current ink color palette.
	 */
	public Color[] getPalette () {
		// Returns the internal array itself, not a copy. Writing into it changes the colors for
		// every user of this core.
		return Palette;
	}
	
	
	/**
	 * Returns the current drawing's currently selected page
	 */
	public TCPage getCurrentPage () {
		return Page;
	}
	
	
	/**
	 * Returns the current drawing's currently selected page's position.
	 */
	public int getCurrentPosition () {
		return PagePosition;
	}
	
	
	/**
	 * Returns the current drawing.
	 */
	public TCDrawing getDrawing () {
		return Drawing;
	}
	
	
	/**
	 * Returns the name of the current drawing's file directory.
	 */
	public String getFileDirectory () {
		return FileDirectory;
	}
	
	
	/**
	 * Returns the name of the current drawing's file name.
	 */
	public String getFileName () {
		return FileName;
	}

	/**
	 * Returns the current drawing's pages count.
	 */
	public int getPageCount () {
		// Requires setSession first, since Drawing is null until then.
		return Drawing.DisplayCount;
	}

	
	/**
	 * Returns the position of the given page on the current drawing.
	 */
	public int getIndexOf (TCPage page) {
		return Drawing.getIndexOf (page);
	}


	/**
	 * Determines whether the current drawing has pages and has been modified.
	 */
	public boolean hasDirtyDrawing () {
		// A drawing without pages counts as clean even when its dirty flag is set.
		if ((Drawing.DisplayCount > 0) && (Drawing.isDirty))
			return true;
		return false;
	}
	

	/**
	 * Determines whether the current drawing has any pages at all.
	 */
	public boolean hasDrawing () {
		if (Drawing.DisplayCount <= 0)
			return false;
		return true;
	}

	
	/**
	 * Determines whether the current drawing allows its pages to be edited.
	 */
	public boolean hasEditableDrawing () {
		// This uses the same rule as hasSortableDrawing: pages exist and the session is editable.
		if ((Drawing.DisplayCount > 0) && (Session.isEditable))
			return true;
		return false;
	}
	

	/**
	 * Determines whether the running session is markable.
	 */
	public boolean hasMarkableSession () {
		if ((Session.isRunning) && (Session.isMarkable))
			return true;
		return false;
	}
	

	/**
	 * Determines whether there are pages before the current page.
	 */
	public boolean hasPagePreds () {
		if ((Page != null) && (PagePosition > 0))
			return true;
		return false;
	}
	

	/**
	 * Determines whether there are pages after the current page.
	 */
	public boolean hasPageSuccs () {
		// Example: with 3 pages, position 1 has a successor and position 2 has none.
		if ((Page != null) && (PagePosition < (Drawing.DisplayCount - 1)))
			return true;
		return false;
	}
	

	/**
	 * Determines whether current drawing allows participants to sort its pages.
	 */
	public boolean hasSortableDrawing () {
		if ((Drawing.DisplayCount > 0) && (Session.isEditable))
			return true;
		return false;
	}
	

	/**
	 * Determines whether user is currently coupled to the
	 * session's current page.
	 */
	public boolean getPageCoupling () {
		// Each participant chooses for himself whether his view follows the session's page; Chain
		// offers the choice only while the drawing is not editable (TeleCanvas.handleSessionEvent).
		if (!Session.isRunning)
			return false;
		return Session.PageCoupling;
	}
	

	/**
	 * Determines whether the current page is editable.
	 */
	public boolean hasEditablePage () {
		if ((Page == null) || (!Page.isEditable))
			return false;
		return true;
	}
	

	/**
	 * Determines whether the current page can be modified by the user.
	 */
	public boolean hasModifyablePage () {
		// A page not yet accepted can be changed by anyone. An accepted page can be changed only
		// by its creator or by the session creator.
		if ((Page == null) || 
			((Page.isAccepted) && 
			 (Page.Creator != myself) && 
			 (Session.Creator != myself)))
			return false;
		return true;
	}
	
	
	/**
	 * Determines whether the current page has commands to undo.
	 */
	public boolean hasUndoCommands () {
		if ((Page != null) && (Page.CommandStack.hasUndoCommands ()))
			return true;
		return false;
	}
	
	
	/**
	 * Determines whether the current page has commands to redo.
	 */
	public boolean hasRedoCommands () {
		if ((Page != null) && (Page.CommandStack.hasRedoCommands ()))
			return true;
		return false;
	}
	
	
	public int getUndoTransId () {
		return 0;
	}
	
	
	public int getRedoTransId () {
		return 0;
	}
	
	
	// --------------------------------------------------------------------------------
	//
	//  I T E M  &  S E L E C T I O N  -  S H O R T C U T S 
	//
	// --------------------------------------------------------------------------------

	
	/**
	 * Returns <code>true</code>, if the current page has got selected items.
	 */
	public boolean hasSelectedItems () {
		// Requires setView first.
		if (View.SelectionCount <= 0)
			return false;
		return true;
	}
	
	
	/**
	 * Same as <code>hasSelectedItems()</code>.
	 */
	public boolean hasSelection () {
		return hasSelectedItems ();
	}
	

	/**
	 * Returns the current number of selected items of the current 
	 * whiteboard's page.
	 */
	public int getSelectionCount () {
		return View.SelectionCount;
	}


	/**
	 * Returns the current list of selected items of the current
	 * whiteboard's page.
	 */
	public TCItem[] getSelectionList () {
		// Returns the view's array itself, not a copy. Only the first getSelectionCount() entries
		// are meaningful.
		return View.SelectionList;
	}
	
	
	/**
	 * Returns the selected items with the members of selected groups, each once: a group is
	 * drawn by its members, so a colour, font or place in the stacking order given to the group
	 * goes to them.
	 */
	TCItem[] getSelectionWithMembers () {
		TCItem list[] = new TCItem[Page.DisplayCount];
		int    count  = View.SelectionCount;
		System.arraycopy (View.SelectionList, 0, list, 0, count);
		for (int i = 0; i < count; i++)
			for (int j = 0; (list[i].ItemType == TCItem.GroupItem) && (j < list[i].ItemCount); j++)
				if (list[i].ItemList[j].Owner != myself)	// not selected itself
					list[count++] = list[i].ItemList[j];
		TCItem result[] = new TCItem[count];
		System.arraycopy (list, 0, result, 0, count);
		return result;
	}
	

	/**
	 * Returns the current pen color, black if none is set.
	 */
	public Color getPenColor () {
		// -1 means no pen color is set, which is drawn as black.
		if (PenColorId == -1)
			return Color.black;
		return Palette[PenColorId];
	}


	/**
	 * Returns the current pen color id.
	 */
	public int getPenColorId () {
		return PenColorId;
	}
	
	
	/**
	 * Returns the current pen color as RGB value, opaque black if none is set.
	 */
	public int getPenColorRGB () {
		// 0xFF000000 is opaque black, the same value as Color.black.getRGB(), so "no pen color"
		// draws exactly like palette entry 0.
		if (PenColorId == -1)
			return 0xFF000000;
		return Palette[PenColorId].getRGB();
	}


	/**
	 * Sets the current pen color id, updating the selected items if neccessary.
	 * An id of -1 is ignored.
	 */
	public void setPenColorId (int colorId) throws TCFailureException {
	
		TCDebug.printInfo ("  Core.setPenColorId"); 

		if (colorId == -1)
			return;
		// The id is stored before the selection is updated and stays stored when the update below
		// throws. New items still get the new color.
		PenColorId = colorId;

		// This result code mapping is shared by the selection based entry points. 0 is success, 2
		// means the items are gone, 3 means the page is write-protected, 4 means the items are
		// locked by another participant. Any code not listed falls out of the switch without an
		// exception.
		if (View.SelectionCount > 0) {
			// set new pen color for selected items
			TCItem list[] = getSelectionWithMembers ();
			switch (setPenColorId (Page, myself, 0, list, 
								   list.length, colorId)) {
			case 0:
				break;
			case 3:
				throw new TCFailureException (
					"could not modify selected items - "+
					"the page has been write-protected");
			case 2:
				throw new TCFailureException (
					"you tried to change the drawing color for items "+
					"which no longer exist");
			case 4:
				throw new TCFailureException (
					"could not modify selected items - some (or all) of "+
					"them have been locked by another participant");
			}
		}
		return;
	}
	
	
	/**
	 * Applies the current pen color to the given item list.
	 */
	public int setPenColorId (TCPage page, TCUser creator, int transId, 
							  TCItem[] items, int count, int colorId) {
		
		TCDebug.showIntCmd ("  Core.setPenColorId");

		TCCommand command;

		// The command takes its color from getPenColorRGB(), that is from the stored PenColorId,
		// and never reads the colorId parameter. A caller must therefore store the id first, as
		// setPenColorId(int) does, or the items receive the previously stored color.
		command = new TCCommand (10, page, creator, 
								 transId, items, count, getPenColorRGB(), 0, 0);
		int result = page.CommandStack.execute (command);
		// This is the propagation rule shared by all command based operations. If this site
		// created the page, it confirms the executed command to all participants. If not, and the
		// operation came from this user, it is sent as a request to the page's creator. An
		// operation that arrived from another user on a page this site does not own posts nothing.
		// Nothing is posted on a nonzero result.
		if (result == 0) {
			if (page.Creator == myself) {
				Gate.postConfirmation (37, 
									   page.Creator, page.PageId, command.CommandId, 0);
			} else if (creator == myself) {
				Gate.postRequest (37, 
								  page.Creator, page.PageId, command.CommandId, 0);
			}
		}
		return result;
	}

	
	/**
	 * Returns the current fill color, null if none is set.
	 */
	public Color getFillColor () {
		// -1 means no fill, reported as null.
		if (FillColorId == -1)
			return null;
		return Palette[FillColorId];
	}


	/**
	 * Returns the current fill color id.
	 */
	public int getFillColorId () {
		return FillColorId;
	}
	
	
	/**
	 * Returns the current fill color as RGB value, 0 if none is set.
	 */
	public int getFillColorRGB () {
		// 0 has an alpha of zero. Every palette entry is built from RGB only and so is opaque,
		// with alpha 0xFF, so 0 can never equal a palette color's getRGB() value.
		if (FillColorId == -1)
			return 0;
		return Palette[FillColorId].getRGB();
	}


	/**
	 * Sets the current fill color id, updating the fill colors of all 
	 * selected items if neccessary.
	 * 
	 * If you call this method with an id of -1, the current fill color
	 * id will remain unaffected.
	 */
	public void setFillColorId (int colorId) throws TCFailureException {
	
		TCDebug.printInfo ("  Core.setFillColorId"); 

		if (colorId == -1)
			return;
		FillColorId = colorId;

		if (View.SelectionCount > 0) {
			// set new fill color for selected items
			TCItem list[] = getSelectionWithMembers ();
			switch (setFillColorId (Page, myself, 0, list, 
									list.length, colorId)) {
			case 0:
				break;
			case 3:
				throw new TCFailureException (
					"could not modify selected items - "+
					"the page has been write-protected");
			case 2:
				throw new TCFailureException (
					"you tried to change the fill color for items "+
					"which no longer exist");
			case 4:
				throw new TCFailureException (
					"could not modify selected items - some (or all) of "+
					"them have been locked by another participant");
			}
		}
		return;
	}
	
	
	/**
	 * Applies the current fill color to the given item list.
	 */
	public int setFillColorId (TCPage page, TCUser creator, int transId, 
							   TCItem[] items, int count, int colorId) {
		
		TCDebug.showIntCmd ("  Core.setFillColorId");

		TCCommand command;

		// The command takes its color from getFillColorRGB(), that is from the stored FillColorId,
		// and never reads the colorId parameter. Store the id first, as setFillColorId(int) does.
		command = new TCCommand (11, page, creator,
								 transId, items, count, getFillColorRGB(), 0, 0);
		int result = page.CommandStack.execute (command);
		if (result == 0) {
			if (page.Creator == myself) {
				Gate.postConfirmation (37, 
									   page.Creator, page.PageId, command.CommandId, 0);
			} else if (creator == myself) {
				Gate.postRequest (37, page.Creator, 
								  page.PageId, command.CommandId, 0);
			}
		}
		return result;
	}

	
	/**
	 * Returns the current font name id.
	 */
	public int getFontNameId () {
		return FontNameId;
	}
	
	
	/**
	 * Sets the current font name id, updating the name fields of all 
	 * selected items if neccessary.
	 * 
	 * Ids below 1 leave the current font id unaffected.
	 */
	public void setFontNameId (int fontNameId) throws TCFailureException {
	
		TCDebug.printInfo ("  Core.setFontNameId"); 

		if (fontNameId < 1)
			return;
		FontNameId = fontNameId;

		if (View.SelectionCount > 0) {
			// set new font name for selected items
			TCItem list[] = getSelectionWithMembers ();
			switch (setFontNameId (Page, myself, 0, list, 
								   list.length, fontNameId)) {
			case 0:
				break;
			case 3:
				throw new TCFailureException (
					"could not modify selected items - "+
					"the page has been write-protected");
			case 2:
				throw new TCFailureException (
					"you tried to change the font for items "+
					"which no longer exist");
			case 4:
				throw new TCFailureException (
					"could not modify selected items - some (or all) of "+
					"them have been locked by another participant");
			}
		}
		return;
	}
	
	
	/**
	 * Sets the current font name id for the given item list.
	 */
	public int setFontNameId (TCPage page, TCUser creator, int transId, 
							   TCItem[] items, int count, int fontNameId) {
		
		TCDebug.showIntCmd ("  Core.setFontNameId");

		TCCommand command;

		command = new TCCommand (7, page, creator,
								 transId, items, count, fontNameId, 0, 0);
		int result = page.CommandStack.execute (command);
		if (result == 0) {
			if (page.Creator == myself) {
				Gate.postConfirmation (37, 
									   page.Creator, page.PageId, command.CommandId, 0);
			} else if (creator == myself) {
				Gate.postRequest (37, page.Creator, 
								  page.PageId, command.CommandId, 0);
			}
		}
		return result;
	}

	
	/**
	 * Returns the current font size.
	 */
	public int getFontSize () {
		return FontSize;
	}
	
	
	/**
	 * Sets the current font size, updating the size fields of all 
	 * selected items if neccessary.
	 */
	public void setFontSize (int size) throws TCFailureException {
	
		TCDebug.printInfo ("  Core.setFontSize"); 

		// Sizes of 0 or below are ignored. No upper bound is applied here.
		if (size <= 0)
			return;
		FontSize = size;

		if (View.SelectionCount > 0) {
			// set new font size for selected items
			TCItem list[] = getSelectionWithMembers ();
			switch (setFontSize (Page, myself, 0, list, 
								 list.length, size)) {
			case 0:
				break;
			case 3:
				throw new TCFailureException (
					"could not modify selected items - "+
					"the page has been write-protected");
			case 2:
				throw new TCFailureException (
					"you tried to change the font size for items "+
					"which no longer exist");
			case 4:
				throw new TCFailureException (
					"could not modify selected items - some (or all) of "+
					"them have been locked by another participant");
			}
		}
		return;
	}
	
	
	/**
	 * Sets the current font size for the given item list.
	 */
	public int setFontSize (TCPage page, TCUser creator, int transId, 
							   TCItem[] items, int count, int size) {
		
		TCDebug.showIntCmd ("  Core.setFontSize");

		TCCommand command;

		command = new TCCommand (8, page, creator, 
								 transId, items, count, size, 0, 0);
		int result = page.CommandStack.execute (command);
		if (result == 0) {
			if (page.Creator == myself) {
				Gate.postConfirmation (37, 
									   page.Creator, page.PageId, command.CommandId, 0);
			} else if (creator == myself) {
				Gate.postRequest (37, page.Creator, 
								  page.PageId, command.CommandId, 0);
			}
		}
		return result;
	}

	
	/**
	 * Returns the current font style id.
	 */
	public int getFontStyleId () {
		return FontStyleId;
	}
	
	
	/**
	 * Sets the current font style id, updating the style fields of all 
	 * selected items if neccessary.
	 * 
	 * Ids below 0 leave the current font style id unaffected.
	 */
	public void setFontStyleId (int styleId) throws TCFailureException {
	
		TCDebug.printInfo ("  Core.setFontStyleId"); 

		// Ids below 0 are ignored; 0 is plain.
		if (styleId < 0)
			return;
		FontStyleId = styleId;

		if (View.SelectionCount > 0) {
			// set new font style for selected items
			TCItem list[] = getSelectionWithMembers ();
			switch (setFontStyleId (Page, myself, 0, list, 
									list.length, styleId)) {
			case 0:
				break;
			case 3:
				throw new TCFailureException (
					"could not modify selected items - "+
					"the page has been write-protected");
			case 2:
				throw new TCFailureException (
					"you tried to change the font style for items "+
					"which no longer exist");
			case 4:
				throw new TCFailureException (
					"could not modify selected items - some (or all) of "+
					"them have been locked by another participant");
			}
		}
		return;
	}
	
	
	/**
	 * Sets the current font style id for the given item list.
	 */
	public int setFontStyleId (TCPage page, TCUser creator, int transId, 
							   TCItem[] items, int count, int styleId) {
		
		TCDebug.showIntCmd ("  Core.setFontStyleId");

		TCCommand command;

		command = new TCCommand (9, page, creator,
								 transId, items, count, styleId, 0, 0);
		int result = page.CommandStack.execute (command);
		if (result == 0) {
			if (page.Creator == myself) {
				Gate.postConfirmation (37, 
									   page.Creator, page.PageId, command.CommandId, 0);
			} else if (creator == myself) {
				Gate.postRequest (37, page.Creator, 
								  page.PageId, command.CommandId, 0);
			}
		}
		return result;
	}

	
	// --------------------------------------------------------------------------------
	//
	//  C L I P B O A R D  -  S U P P O R T
	//
	// --------------------------------------------------------------------------------

	
	/**
	 * Returns <code>true</code> if the clipboard object contains any items.
	 */
	public boolean hasClipboard () {
		return Clipboard.isFull ();
	}
	
	
	/**
	 * Returns the clipboard's current list of items.
	 */
	public TCItem[] getClipboardList () {
		return Clipboard.getItemList ();
	}


	/**
	 * Returns the clipboard's current item count.
	 */
	public int getClipboardCount () {
		return Clipboard.getItemCount ();
	}

	
	/**
	 * Copies the currently selected item(s) into the clipboard.
	 */
	public void copySelection () {
		
		TCDebug.printInfo ("  Core.copySelection");
		
		// The clipboard is loaded from the current selection. With an empty selection it receives
		// a count of 0.
		Clipboard.load (View.SelectionList, View.SelectionCount);

		// The event comes from the shared pool and is cleared and recycled by notifyObservers, so
		// listeners must not keep a reference to it.
		notifyObservers (newCoreEvent().preparedFor (0, this));
		return;
	}


	// --------------------------------------------------------------------------------
	//
	//  S E S S I O N  -  M A N A G E M E N T 
	//
	// --------------------------------------------------------------------------------

	
	/**
	 * Determines whether there is a running session (false means the WB
	 * is in "standalone mode"). 
	 */
	public boolean hasRunningSession () {
		return Session.isRunning;
	}
	
	
	/**
	 * Determines whether the current session has more than one user.
	 */
	public boolean hasParticipants () {
		if (Session.UserCount <= 1)
			return false;
		return true;
	}
	
	
	/**
	 * Determines whether a running, non-editable session couples its pages.
	 */
	public boolean hasTightCoupling () {
		if (!Session.isRunning)
			return false;
		if ((!Session.isEditable) && (Session.PageCoupling))
			return true;
		return false;
	}

	
	/** 
	 * Returns the whiteboard session object.
	 */ 
	public TCSession getSession () {
		return Session;
	}

	
	/** 
	 * Initializes the current whiteboard's session object and drawing.
	 */ 
	public void setSession (TCSession session) {
		
		Session = session;
		// Every call starts a new, empty drawing, replacing any earlier one.
		Drawing = new TCDrawing ();
		
		// setMyself must have run before this line, or the session creator is set to null.
		Session.setCreator (myself);
		
		return;
	}
	
	
	public void setView (TCView view) {
		
		View = view;
	}
	
	
	/**
	 * Returns the user currently logged on to this site.
	 */
	public TCUser getMyself () {
		return myself;
	}
	
	
	/**
	 * Sets the current user object of the whiteboard.
	 */
	public void setMyself (TCUser user) {
		myself = user;
	}

	
	/**
	 * Determines whether the user currently created and hosts the session.
	 */
	public boolean hasOwnSession () {
		if (Session.Creator != myself)
			return false;
		return true;
	}
	
	
	// --------------------------------------------------------------------------------
	//
	//  G R A S P I N G
	//
	// --------------------------------------------------------------------------------
	
	
	/**
	 * Takes over the session, with or without all its pages: the creator hands it over at once,
	 * anyone else asks the creator.
	 */
	public void graspSession (boolean pages) {
		
		TCDebug.printInfo ("  Core.graspSession");
		
		if (Session.Creator == myself) {
			graspSession (myself, pages);
		} else {
			Gate.postRequest (33, Session.Creator, pages ? 1 : 0, 0, 0);
		}
	}
		
	
	/**
	 * Asks the creator of the current page to hand it over.
	 */
	public void graspPage () {
		
		TCDebug.printInfo ("  Core.graspPage");
		
		if ((Page != null) && (Page.Creator != myself)) {
			Gate.postRequest (35, Page.Creator, Page.PageId, 0, 0);
		}
	}

	
	/**
	 * Asks the given user to hand over all pages created by him.
	 */
	public void graspUser (TCUser user) {
		
		TCDebug.printInfo ("  Core.graspUser");
		
		if ((user != null) && (user != myself)) {
			Gate.postRequest (34, user, 0, 0, 0);
		}
	}
	
	
	/**
	 * Makes the grasper the session's creator and, with pages, the creator of all pages. The
	 * creator handing the session over confirms it to the participants.
	 */
	public void graspSession (TCUser grasper, boolean pages) {
		
		TCDebug.showIntCmd ("  Core.graspSession");
		
		boolean confirm = (Session.Creator == myself);
		if (pages) {
			for (int i = 0; i < Session.UserList.length; i++) {
				if ((Session.UserList[i] != null) && (Session.UserList[i] != grasper)) {
					grasper.transferPages (Session.UserList[i]);
				}
			}
		}
		Session.setCreator (grasper);
		if (confirm) {
			Gate.postConfirmation (33, grasper, pages ? 1 : 0, 0, 0);
		}
		TCSession.notifyObservers (TCSession.newSessionEvent().preparedFor (6, Session, Page));
	}
	
	
	/**
	 * Makes the grasper the creator of the given page; its creator confirms the hand-over.
	 */
	public void graspPage (TCUser grasper, TCPage page) {
		
		TCDebug.showIntCmd ("  Core.graspPage");
		
		boolean confirm = (page.Creator == myself);
		int pageId = page.PageId;
		grasper.transferPage (page);
		if (confirm) {
			Gate.postConfirmation (35, grasper, pageId, 0, 0);
		}
		TCSession.notifyObservers (TCSession.newSessionEvent().preparedFor (6, Session, Page));
	}
	
	
	/**
	 * Makes the grasper the creator of all pages of the given user, who confirms the hand-over.
	 */
	public void graspUser (TCUser grasper, TCUser user) {
		
		TCDebug.showIntCmd ("  Core.graspUser");
		
		grasper.transferPages (user);
		if (user == myself) {
			Gate.postConfirmation (34, grasper, 0, 0, 0);
		}
		TCSession.notifyObservers (TCSession.newSessionEvent().preparedFor (6, Session, Page));
	}
	
	
	// --------------------------------------------------------------------------------
	//
	//  T C W S - S P E C I F I C   M E T H O D S 
	//  
	//  Each operation is applied locally first. On success it is confirmed to 
	//  the participants if this whiteboard owns the page (or session), otherwise
	//  it is posted as a request to the owner.
	//
	// --------------------------------------------------------------------------------
	
	
	/**
	 * Adds copies of the clipboard's items to the end of the current page's display list.
	 */
	public void addItems () 
	throws TCFailureException {
		
		// The copies are appended at Page.DisplayCount, after the last item. Only codes 3
		// and 5 are reported.
		TCDebug.printInfo ("  Core.addItems");
		
		// the page creates and shows the copies (a group's copy after copies of its members),
		// which are hidden for the command to show them all again
		TCItem list[] = Clipboard.getItemList ();
		int    count  = 0;
		int    first  = Page.DisplayCount;
		while ((count < list.length) 
			   && ((list[count] = Page.createItem (myself, 0, list[count])) != null))
			count++;
		TCItem copies[] = new TCItem[Page.DisplayCount - first];
		System.arraycopy (Page.DisplayList, first, copies, 0, copies.length);
		Page.hideItems (list, count);
		
		// add the copies to the current page
		switch (addItems (Page, myself, 0, copies, copies.length, Page.DisplayCount)) {
		case 0: 
			break;
		case 3: 
			throw new TCFailureException (
				"could not add given items - "+
				"the page has been write-protected");
		case 5:
			throw new TCFailureException (
				"could not add given items - you've reached the "+
				"limit of allowed items per page");
		}
	}
	
	
	/**
	 * Adds the given item list to the display list of the specified page
	 * at the given index.
	 */
	public int addItems (TCPage page, TCUser useris, int transId, TCItem list[], 
						 int count, int index) {

		TCDebug.showIntCmd ("  Core.addItems");
		
		TCCommand command;
		
		command = new TCCommand (1, page, useris, 
								 transId, list, count, index, 0, 0);
		
		int result = page.CommandStack.execute (command);
		if (result == 0) {
			if (page.Creator == myself) {
				Gate.postConfirmation (37, 
									   page.Creator, page.PageId, command.CommandId, 0);
			} else if (useris == myself) {
				Gate.postRequest (37, 
								  page.Creator, page.PageId, command.CommandId, 0);
			}
		} 
		return result;
	}
	
	
	/**
	 * Appends the given node to the geometry list of the specified item.
	 */
	public void addNode (TCItem item, int x, int y) 
	throws TCFailureException {
		
		// The new node is appended at item.NodeCount, after the last node.
		TCDebug.printInfo ("  Core.addNode");
		
		// add new node
		switch (addNode (Page, myself, 0, item, item.NodeCount, x, y)) {
		case 0:
			break;
		case 3: 
			throw new TCFailureException (
				"could not add another node - "+
				"the page has been write-protected");
		case 4:
			throw new TCFailureException (
				"could not add another node - "+
				"the item has been locked by another user");
		case 5:
			throw new TCFailureException (
				"could not add another node - "+
				"you've reached the limit of allowed nodes per item");
		}
	}
	
	
	/**
	 * Adds the given node to the geometry list of the specified item
	 * at the given index.
	 */
	public int addNode (TCPage page, TCUser nodeist, int transId, TCItem item,
						int index, int x, int y) {

		TCDebug.showIntCmd ("  Core.addNode");
		
		TCCommand command;
		
		command = new TCCommand (5, page, nodeist, 
								 transId, item, index, x, y);
		
		int result = page.CommandStack.execute (command);
		if (result == 0) {
			if (page.Creator == myself) {
				Gate.postConfirmation (37, 
									   page.Creator, page.PageId, command.CommandId, 0);
			} else if (nodeist == myself) {
				Gate.postRequest (37, 
								  page.Creator, page.PageId, command.CommandId, 0);
			}
		} 
		return result;
	}
	
	
	/**
	 * Modifies all selected items to receive the given alignment.
	 */
	public void alignItems (int vAlign, int hAlign) 
	throws TCFailureException {
	
		TCDebug.printInfo ("  Core.alignItems");
		
		// align items
		switch (alignItems (Page, myself, 0, View.SelectionList, 
							View.SelectionCount, vAlign, hAlign)) {
		case 0:
			break;
		case 3:
			throw new TCFailureException (
				"could not align selected items - "+
				"the current page has been write-protected");
		case 4:
			throw new TCFailureException (
				"could not align selected items - some (or all) of "+
				"them have been locked by another user");
		case 2:
			throw new TCFailureException (
				"you tried to align items which no longer exist");
		}
	}
	
	
	/**
	 * Modifies all given items to receive the given alignment.
	 */
	public int alignItems (TCPage page, TCUser aligner, int transId, 
						   TCItem[] list, int count, int vAlign, int hAlign) {

		TCDebug.showIntCmd ("  Core.alignItems");
		
		TCCommand command;
		
		command = new TCCommand (25, page, aligner,
								 transId, list, count, vAlign, hAlign, 0);
		int result = page.CommandStack.execute (command);
		if (result == 0) {
			if (page.Creator == myself) {
				Gate.postConfirmation (37, 
									   page.Creator, page.PageId, command.CommandId, 0);
			} else if (aligner == myself) {
				Gate.postRequest (37, page.Creator, 
								  page.PageId, command.CommandId, 0);
			}
		} 
		return result;
	}
	
	
	/**
	 *	Arranges the current drawing's page set in the order
	 *	given by the <code>indexes</code> array.
	 */
	public void arrangePages (int indexes[], int count) 
	throws TCFailureException {

		TCDebug.printInfo ("  Core.arrangePages");
		
		// Only code 3 is reported. Any other nonzero result passes without an exception.
		switch (Drawing.arrangePages (myself, 0, indexes, count)) {
		case 3:
			throw new TCFailureException (
				"could not rearrange given pages - the session has "+
				"been write-protected");
		}
	}


	/**
	 *	Arranges the current drawing's page set in the order
	 *	given by the <code>pages</code> array.
	 */
	public int arrangePages (TCUser arranger, int transId, TCPage pages[], 
							 int count) {

		TCDebug.printInfo ("  Core.arrangePages");
		
		// Arranging pages is a session level operation. A non-creator therefore sends the request
		// to the session creator rather than to a page creator.
		int result = Drawing.arrangePages (arranger, 0, pages, count);
		if (result == 0) {
			if (Session.Creator == myself) {
				Gate.postConfirmation (25, 
									   null, 0, 0, 0);
			} else if (arranger == myself) {
				Gate.postRequest (25, 
								  Session.Creator, 0, 0, 0);
			}
		}
		return result;
	}


	/**
	 * Closes the current drawing. While a session is running, only some
	 * pages are removed: the session creator removes the accepted pages,
	 * a participant removes his own ones. Without a session a new, empty
	 * drawing is created.
	 */
	public void closeDrawing () {
		
		TCDebug.printInfo ("  Core.closeDrawing");
		
		if (Session.isRunning) {
			if (Session.Creator == myself) {
				// delete accepted pages
				if (Page != null) {
					// The current page is moved off an accepted page before those pages are
					// removed, so the view never keeps showing a removed page. If every page is
					// accepted, Page becomes null and showPage receives null.
					if (Page.isAccepted) {
						Page = null;
						for (int j = 0; j < Drawing.DisplayCount; j++) {
							if (!Drawing.DisplayList[j].isAccepted) {
								Page = Drawing.DisplayList[j];
								PagePosition = j;
								break;
							}
						}
						View.showPage (Page);
					}
				}
				// Removes all accepted pages, walking the display list from the end so that
				// removals do not shift pages still to be checked.
				for (int j = Drawing.DisplayCount - 1; j >= 0; j--) {
					if (Drawing.DisplayList[j].isAccepted)
						Drawing.removePage (myself, 0, Drawing.DisplayList[j]);
				}
				// Positions shift after removal, so the position is looked up again instead of
				// reusing the index found above. With no page left it falls back to 0.
				if (Page != null)
					PagePosition = Drawing.getIndexOf (Page);
					else PagePosition = 0;
				
			} else {
				// delete my own pages
				if (Page != null) {
					// A participant closing the drawing removes only the pages he created. If the
					// current page is one of them, the view first switches to the first page
					// created by someone else.
					if (Page.Creator == myself) {
						Page = null;
						for (int j = 0; j < Drawing.DisplayCount; j++) {
							if (Drawing.DisplayList[j].Creator != myself) {
								Page = Drawing.DisplayList[j];
								PagePosition = j;
								break;
							}
						}
						View.showPage (Page);
					}
				}
				// Walks this user's own page list from the end and skips empty slots.
				for (int j = myself.PageList.length - 1; j >= 0; j--) {
					if (myself.PageList[j] != null) {
						Drawing.removePage (myself, 0, myself.PageList[j]);
					}
				}
				if (Page != null)
					PagePosition = Drawing.getIndexOf (Page);
					else PagePosition = 0;
				
			}
			// The pages that remain belong to others, so the drawing is marked as clean after the
			// close.
			Drawing.clearDirty ();
		} else {
			// no session -> remove whole drawing
			for (int j = 0; j < myself.PageList.length; j++) {
				if (myself.PageList[j] != null)
					myself.destroyPage (myself.PageList[j]);
			}
			Drawing = new TCDrawing();
			Page = null;
			View.showPage (Page);
			initialize ();
		}
	}
	
	
	/**
	 * Creates an item for the drawing's bitmap at the given index on the current page.
	 */
	public void createBitmapItem (int index)
	throws TCFailureException {
		
		TCDebug.printInfo ("  Core.createBitmapItem");
		
		// create new bitmap item and add it to the current page
		TCBitmap bitmap = Drawing.BitmapList[index];
		switch (createBitmapItem (Page, myself, 0, bitmap.Creator.SSRC, bitmap.BitmapId)) {
		case 0: 
			break;
		case 3: 
			throw new TCFailureException (
				"could not create desired bitmap item - "+
				"the page has been write-protected");
		case 5:
			throw new TCFailureException (
				"could not create desired bitmap item - "+
				"you've reached the limit of allowed items per page");
		}
		
	}
	
	
	/**
	 * Creates an item for the given bitmap on the given page.
	 */
	public int createBitmapItem (TCPage page, TCUser creator, int transId, 
								 int ownerSSRC, int bitmapId) {
		
		TCDebug.showIntCmd ("  Core.createBitmapItem");
		
		TCCommand command;
		
		command = new TCCommand (3, page, creator, 
								 transId, null, ownerSSRC, bitmapId, 0);
		
		int result = page.CommandStack.execute (command);
		if (result == 0) {
			if (page.Creator == myself) {
				Gate.postConfirmation (37, 
									   page.Creator, page.PageId, command.CommandId, 0);
			} else if (creator == myself) {
				Gate.postRequest (37, 
								  page.Creator, page.PageId, command.CommandId, 0);
			}
		} 
		return result;
	}
	
	
	/**
	 * Resets the file name and the item properties for a new drawing.
	 */
	public void createDrawing () 
	throws TCFailureException {
		
		TCDebug.printInfo ("  Core.createDrawing");
		
		// reset known file info
		FileName      = "";
		
		// reset current item properties for creating new items
		PenColorId  = 0; 
		// The defaults match loadFile(File). Pen and fill id 0 select palette entry 0, which is
		// black.
		FontNameId  = 2;
		FillColorId = 0; 
		FontSize    = 12;
		FontStyleId = 1;
		// the palettes and font choices show the reset properties
		for (int id = 3; id <= 7; id++)
			notifyObservers (newCoreEvent().preparedFor (id, this));
		
	}
	
	
	/**
	 * Creates a new item of the given type at the given position on the
	 * current page.
	 */
	public void createItem (int type, int x, int y)
	throws TCFailureException {

		TCDebug.printInfo ("  Core.createItem");
		
		// create new item and add it to the current page
		switch (createItem (Page, myself, 0, type, x, y)) {
		case 0: 
			break;
		case 3: 
			throw new TCFailureException (
				"could not create desired item - "+
				"the page has been write-protected");
		case 5:
			throw new TCFailureException (
				"could not create desired item - "+
				"you've reached the limit of allowed items per page");
		}

	}


	/**
	 * Creates a new item of the given type at the given position on the
	 * given page.
	 */
	public int createItem (TCPage page, TCUser creator, int transId, int type, 
						   int x, int y) {

		TCDebug.showIntCmd ("  Core.createItem");
		
		TCCommand command;
		
		command = new TCCommand (2, page, creator, 
								 transId, null, type, x, y);
		
		int result = page.CommandStack.execute (command);
		if (result == 0) {
			TCDebug.printInfo ("command was successful");
			if (page.Creator == myself) {
				Gate.postConfirmation (37, 
									   page.Creator, page.PageId, command.CommandId, 0);
			} else if (creator == myself) {
				Gate.postRequest (37, 
								  page.Creator, page.PageId, command.CommandId, 0);
			}
		}
		return result;
	}

	
	/**
	 * Creates a new page and appends it to the current drawing.
	 */
	public TCPage createPage (String title, int width, int height,
							  boolean protect, int background, Color color, TCBitmap bitmap) 
	throws TCFailureException {
		
		TCPage page;

		TCDebug.printInfo ("  Core.createPage");
		
		page = myself.createPage (title, width, height, protect, background, 
								  color, bitmap);
		
		if (page == null) 
			throw new TCFailureException (
				"unable to create a new page - you might have "+
				"run out of resources");
		// New pages are always appended after the last page, at index DisplayCount.
		if (Drawing.addPage (myself, 0, page, Drawing.DisplayCount) != 0) {
			throw new TCFailureException (
				"unable to add another new page to the drawing - you might "+
				"have reached the limit of allowable pages");
		} else {
			// A site that does not host the session also sends request 26 to announce the page.
			// Confirmations 26 and 4 are posted in every case, in this order.
			if (Session.Creator != myself) {
				Gate.postRequest (26,
								  myself, page.PageId, 0, 0);
			}
			Gate.postConfirmation (26, 
								   myself, page.PageId, 0, 0);
			Gate.postConfirmation (4, 
								   myself, page.PageId, 0, 0);
			return page; 
		}
	}
	
	
	/**
	 * Starts the given session with this user as its creator and posts
	 * the already loaded pages.
	 */
	public void createSession (TCSession session)
	throws TCFailureException {
		
		TCDebug.printInfo ("  Core.createSession");
		
		Session = session;
		
		// The creator is set before the gate starts, so the session already names this user as its
		// host when it goes live.
		session.setCreator (myself);
		
		// start session
		Gate.startSession (Session);
		
		// post already loaded pages to participants
		if (myself.PageCount > 0) {
			// The page index i is passed in the page id position, one confirmation 4 per loaded
			// page.
			for (int i = 0; i < myself.PageCount; i++) {
				Gate.postConfirmation (4, 
									   myself, i, 0, 0);
			}
		}
		
		TCSession.notifyObservers (TCSession.newSessionEvent()
								   .preparedFor (0, session));
	}
	
	 
	/**
	 * Destroys the bitmap at the given index and removes it from the drawing.
	 */
	public void deleteBitmap (int index) {

		TCDebug.printInfo ("  Core.deleteBitmap");
		
		// The bitmap is destroyed through its creator before removeBitmap(index) runs, because
		// both calls find the bitmap by the same index.
		Drawing.BitmapList[index].Creator.destroyBitmap (Drawing.BitmapList[index]);
		Drawing.removeBitmap (index);
	}
	
	
	/**
	 * Deletes all selected items from the current page.
	 */
	public void deleteItems () 
	throws TCFailureException {
		
		TCDebug.printInfo ("  Core.deleteItems");
		
		// members of selected groups go with their group
		TCItem list[] = new TCItem[View.SelectionCount];
		int    count  = 0;
		for (int i = 0; i < View.SelectionCount; i++) {
			TCItem group = View.SelectionList[i].Group;
			while ((group != null) && (group.Owner != myself))
				group = group.Group;
			if (group == null)
				list[count++] = View.SelectionList[i];
		}
		
		// delete selected items
		switch (deleteItems (Page, myself, 0, list, count)) {
		case 0: 
			break;
		case 3: 
			throw new TCFailureException (
				"could not delete selected items - "+
				"the page has been write-protected");
		case 2:
			throw new TCFailureException (
				"you tried to delete items which no longer exist");
		case 4:
			throw new TCFailureException (
				"could not delete selected items - some (or all) of "+
				"them have been selected by another participant");
		}
	}
	
	
	/**
	 * Deletes the given items from the given page.
	 */
	public int deleteItems (TCPage page, TCUser cutter, int transId,
							TCItem list[], int count) {
		
		TCDebug.showIntCmd ("  Core.deleteItems");
		
		TCCommand command;
		
		command = new TCCommand (4, page, cutter, 
								 transId, list, count);
		
		int result = page.CommandStack.execute (command);
		if (result == 0) {
			if (page.Creator == myself) {
				Gate.postConfirmation (37, 
									   page.Creator, page.PageId, command.CommandId, 0);
			} else if (cutter == myself) {
				Gate.postRequest (37, 
								  page.Creator, page.PageId, command.CommandId, 0);
			}
		} 
		return result;
	}
	
	
	/**
	 * Removes the specified node from the given item on the current page.
	 */
	public void deleteNode (TCItem item, int node) 
	throws TCFailureException {
		
		TCDebug.printInfo ("  Core.deleteNode");
		
		// delete node
		switch (deleteNode (Page, myself, 0, item, node)) {
		case 0:
			break;
		case 3: 
			throw new TCFailureException (
				"could not modify selected item - "+
				"the page has been write-protected");
		case 2:
			throw new TCFailureException (
				"you tried to deal with an item that no longer exists");
		case 4:
			throw new TCFailureException (
				"could not modify selected item - it has been locked "+
				"by another participant");
		}
	}
	
	
	/**
	 * Removes the specified node from the given item on the given page.
	 */
	public int deleteNode (TCPage page, TCUser shredder, int transId, TCItem item, 
						   int node) {

		TCDebug.showIntCmd ("  Core.deleteNode");
		
		TCCommand command;
		
		command = new TCCommand (6, page, shredder, transId, item, 
								 node, 0, 0);
		
		int result = page.CommandStack.execute (command);
		if (result == 0) {
			if (page.Creator == myself) {
				Gate.postConfirmation (37, 
									   page.Creator, page.PageId, command.CommandId, 0);
			} else if (shredder == myself) {
				Gate.postRequest (37, 
								  page.Creator, page.PageId, command.CommandId, 0);
			}
		} 
		return result;
	}
	
	
	/**
	 * Removes the current page from the drawing.
	 */
	public void deletePage () 
	throws TCFailureException {
		
		TCDebug.printInfo ("  Core.deletePage");
		
		switch (deletePage (myself, 0, Page)) {
		case 3:
			throw new TCFailureException (
				"could not remove desired page - "+
				"the session has been write-protected");
		} 		
	}
	
	
	/**
	 * Removes the given page from the drawing.
	 */
	public int deletePage (TCUser usher, int transId, TCPage page) {

		TCDebug.showIntCmd ("  Core.deletePage");
		
		Drawing.getIndexOf (page);
		int result = Drawing.removePage (usher, 0, page);
		if (result == 0) {
			// The session creator confirms removals of accepted pages. The owner of a page
			// confirms its removal himself. Any other removal made by this user becomes a request
			// to the page's creator.
			if ((Session.Creator == myself) && (page.isAccepted)) {
				Gate.postConfirmation (27, 
									   page.Creator, page.PageId, 0, 0);
			} else if ((usher == myself) && (page.Creator == myself)) {
				Gate.postConfirmation (27, 
									   myself, page.PageId, 0, 0);
			} else if (usher == myself) {
				Gate.postRequest (27, 
								  page.Creator, page.PageId, 0, 0);
			}
		} 
		return result;
	}
	
	
	/**
	 * Deselects the given item on the current page.
	 */
	public void deselect (TCItem item) 
	throws TCFailureException {
		
		TCDebug.printInfo ("  Core.deselect");
		
		// deselect item
		switch (deselect (Page, myself, 0, item)) {
		case 0:
			break;
		case 2:
			throw new TCFailureException (
				"you tried to deselect an item which no longer exists");
		case 4:
			throw new TCFailureException (
				"the item you wanted to deselect has been locked by "+
				"another participant");
		}
	}
	
	
	/**
	 * Deselects the given items on the current page.
	 */
	public void deselect (TCItem list[], int count) 
	throws TCFailureException {
		
		TCDebug.printInfo ("  Core.deselect");
		
		// deselect items
		switch (deselect (Page, myself, 0, list, count)) {
		case 0:
			break;
		case 2:
			throw new TCFailureException (
				"at least one of the items you tried to deselect "+
				"does not exist any more");
		case 4:
			throw new TCFailureException (
				"at least one of the items you wanted to deselect "+
				"has been locked by another participant");
		}
	}
	
	
	/**
	 * Deselects the given item on the given page.
	 */
	public int deselect (TCPage page, TCUser deselector, int transId, TCItem item) {
		
		// The single item is wrapped in a one-element list so one code path serves both overloads.
		TCItem list[] = new TCItem[1];
		
		list[0] = item;
		return deselect (page, deselector, transId, list, 1);
	}
	
	 
	/**
	 * Deselects the given items on the given page.
	 */
	public int deselect (TCPage page, TCUser deselector, int transId, TCItem list[], 
						 int count) {
 
		TCDebug.showIntCmd ("  Core.deselect");
		
		int result = page.deselect (deselector, transId, list, count);
		if (result == 0) {
			// The confirmation names the deselector, so participants can tell whose selection was
			// released.
			if (page.Creator == myself) {
				// page owner updates users
				Gate.postConfirmation (32,
									   deselector, page.PageId, list, count);
			} else if (deselector == myself) {
				Gate.postRequest (32,
								  page.Creator, page.PageId, list, count);
			}
		} 
		return result;
	}
	
	
	/**
	 * Deselects all selected items of the current page.
	 */
	public void deselectAll () 
	throws TCFailureException {
		
		TCDebug.printInfo ("  Core.deselectAll");
		
		// With nothing selected, no request or confirmation is posted.
		if (View.SelectionCount == 0)
			return;
		
		TCDebug.showIntCmd ("deselecting all items on page #"+getIndexOf(Page));
		// deselect all items (a copy: View.exclude compacts the live list) ...
		TCItem list[] = new TCItem[View.SelectionCount];
		System.arraycopy (View.SelectionList, 0, list, 0, list.length);
		deselect (list, list.length);
		return;
	}
	

	/**
	 * Deselects all selected items of the current page except for the
	 * given item.
	 */
	public void deselectAllBut (TCItem item) 
	throws TCFailureException {
		
		TCDebug.printInfo ("  Core.deselectAllBut");
		
		TCItem deselect[];
		TCItem allItems[] = View.SelectionList;
		int    count = View.SelectionCount;
		
		// search for the given item on the current selection list ...
		for (int i = 0; i < count; i++) {
			// The selection is copied without the given item and the rest is deselected. Example:
			// selection [A, B, C] with item B at i = 1 copies A (first copy, 1 entry) and C
			// (second copy, count-i-1 = 1 entry), giving [A, C].
			if (allItems[i] == item) {
				// if this is not the only selected item ...
				if (count > 1) {
					// then create current selection list copy less this item ..
					deselect = new TCItem[count - 1];
					if (i > 0) 
						System.arraycopy (allItems, 0, deselect, 0, i);
					if (i < (count - 1)) 
						System.arraycopy (allItems, i+1, deselect, i, count-i-1);
					// and deselect those items
					deselect (deselect, count - 1);
				}
				// When the item is the only one selected, nothing is deselected.
				return;
			}
		}
		// item is not selected -> deselect all
		deselectAll ();
		return;
	}


	/**
	 * Distributes all selected items according to the given parameters.
	 */
	public void distributeItems (int vDistr, int hDistr) 
	throws TCFailureException {
	
		TCDebug.printInfo ("  Core.distributeItems");
		
		// distribute items
		switch (distributeItems (Page, myself, 0, View.SelectionList, 
								 View.SelectionCount, vDistr, hDistr)) {
		case 0:
			break;
		case 3:
			throw new TCFailureException (
				"could not distribute selected items - "+
				"the current page has been write-protected");
		case 4:
			throw new TCFailureException (
				"could not distribute selected items - some (or all) of "+
				"them have been locked by another user");
		case 2:
			throw new TCFailureException (
				"you tried to distribute items which no longer exist");
		}
	}
	
	
	/**
	 * Distributes the given items according to the given parameters.
	 */
	public int distributeItems (TCPage page, TCUser distributer, int transId, 
								TCItem list[], int count, int vDistr, int hDistr) {

		TCDebug.showIntCmd ("  Core.distributeItems");
		
		TCCommand command;
		
		command = new TCCommand (26, page, distributer,
								 transId, list, count, vDistr, hDistr, 0);
		int result = page.CommandStack.execute (command);
		if (result == 0) {
			if (page.Creator == myself) {
				Gate.postConfirmation (37, 
									   page.Creator, page.PageId, command.CommandId, 0);
			} else if (distributer == myself) {
				Gate.postRequest (37, page.Creator, 
								  page.PageId, command.CommandId, 0);
			}
		} 
		return result;
	}
	
	
	/**
	 * Exports the selected items to the given file.
	 */
	public void exportItems (File file) 
	throws TCFailureException {
		
		TCDebug.printInfo ("  Core.exportItems");
		
		// export selected items
		switch (Drawing.exportItems (Page, View.SelectionList, View.SelectionCount, 
									 file)) {
		case 0: 
			break;
		// Codes 3 to 7 are all reported as the same write error.
		case 3: case 4: case 5: 
		case 6: case 7: 
			throw new TCFailureException (
				"could not export selected items - an error has "+
				"occurred while writing into the file");
		case 2: 
			throw new TCFailureException (
				"could not export selected items - you tried to save "+
				"items which no longer exist");
		} 
	}
	
	
	/**
	 * Flips all selected items on their left/right axis.
	 */
	public void flipLRItems () 
	throws TCFailureException {
		
		TCDebug.printInfo ("  Core.flipLRItems");
		
		// flip items
		switch (flipLRItems (Page, myself, 0, View.SelectionList, View.SelectionCount)) {
		case 0: 
			break;
		case 3: 
			throw new TCFailureException (
				"could not flip selected items - "+
				"the current page has been write-protected");
		case 4:
			throw new TCFailureException (
				"could not flip selected items - some (or all) of "+
				"them have been locked by another user");
		case 2:
			throw new TCFailureException (
				"you tried to flip items which no longer exist");
		}
	}
	
	
	/**
	 * Flips the given items on their left/right axis.
	 */
	public int flipLRItems (TCPage page, TCUser flipper, int transId, 
							TCItem list[], int count) {

		TCDebug.showIntCmd ("  Core.flipLRItems");
		
		TCCommand command;
		
		command = new TCCommand (23, page, 
								 flipper, transId, list, count, 0, 0, 0);
		
		int result = page.CommandStack.execute (command);
		if (result == 0) {
			if (page.Creator == myself) {
				Gate.postConfirmation (37, 
									   page.Creator, page.PageId, command.CommandId, 0);
			} else if (flipper == myself) {
				Gate.postRequest (37, page.Creator, 
								  page.PageId, command.CommandId, 0);
			}
		} 
		return result;
	}


	/**
	 * Flips all selected items on their up/down axis.
	 */
	public void flipUDItems () 
	throws TCFailureException {
		
		TCDebug.printInfo ("  Core.flipUDItems");
		
		// flip items
		switch (flipUDItems (Page, myself, 0, View.SelectionList, View.SelectionCount)) {
		case 0: 
			break;
		case 3: 
			throw new TCFailureException (
				"could not flip selected items - "+
				"the current page has been write-protected");
		case 4:
			throw new TCFailureException (
				"could not flip selected items - some (or all) of "+
				"them have been locked by another user");
		case 2:
			throw new TCFailureException (
				"you tried to flip items which no longer exist");
		}
	}


	/**
	 * Flips the given items on their up/down axis.
	 */
	public int flipUDItems (TCPage page, TCUser flipper, int transId, 
							TCItem list[], int count) {

		TCDebug.showIntCmd ("  Core.flipUDItems");
		
		TCCommand command;
		
		command = new TCCommand (24, page, 
								 flipper, transId, list, count, 0, 0, 0);
		
		int result = page.CommandStack.execute (command);
		if (result == 0) {
			if (page.Creator == myself) {
				Gate.postConfirmation (37, 
									   page.Creator, page.PageId, command.CommandId, 0);
			} else if (flipper == myself) {
				Gate.postRequest (37, page.Creator, 
								  page.PageId, command.CommandId, 0);
			}
		} 
		return result;
	}


	/**
	 *	Returns the complete title name of the current whiteboard.
	 */
	public String getFullTitle () {
		String tmp;
		
		tmp = ""; 
		if (Session.isRunning) {
			// An empty or null session title falls back to the session's address and port.
			if ((Session.Title != null) && !(Session.Title.equals(""))) 
				tmp += (Session.Title + ": ");
			else tmp += (InetAddress.toString(Session.Address) + "/" + 
						 Session.Port + ": ");
		} else {
			tmp += "standalone: ";
		}
		if ((FileName != null) && !(FileName.equals(""))) 
			tmp += (FileName + ", ");
		else tmp += "(new drawing), "; 
		
		if (Page == null) 
			tmp += "no pages";
		else {
			// A titled page is shown in quotes. An untitled one is shown by its 1-based position.
			if ((Page.Title != null) && !(Page.Title.equals(""))) 
				tmp += '\"' + Page.Title + '\"';
				else tmp += ("page " + (PagePosition + 1) + " of " + 
							 Drawing.DisplayCount);
		}
		
		tmp += (Drawing.isDirty) ? "*" : "";
		return tmp;
	}
	
	
	/**
	 * Shows the page at the given position of the current drawing.
	 * Negative positions are ignored.
	 */
	public void gotoPage (int target) {

		TCDebug.printInfo ("  Core.gotoPage");
		
		// Only negative positions are filtered here. Callers must pass a position below
		// getPageCount().
		if (target < 0) 
			return;
		PagePosition = target;
		Page = Drawing.DisplayList[target];
		
		// set current page
		View.showPage (Page);
		
		// the session creator propagates the page change
		if ((Session.Creator == myself) && (Page != null)) {
			// Page changes always reach the participants; those with page coupling on follow them
			// (switchPage).
			if (Session.changePage (myself, 0, Page) == 0) {
				Gate.postConfirmation (24, 
									   null, 0, Page.Creator.SSRC, Page.PageId);
			}
		} else {
			// A site that is not the session creator only informs its local session observers with
			// event 6. No message goes to the other participants.
			TCSession.notifyObservers (TCSession.newSessionEvent()
									   .preparedFor (6, Session, Page));
		}
		return;
	}
	
	
	/**
	 * Groups all selected items.
	 */
	public void groupItems () 
	throws TCFailureException {
		
		TCDebug.printInfo ("  Core.groupItems");
		
		switch (groupItems (Page, myself, 0, View.SelectionList,
							View.SelectionCount)) {
		case 0: 
			break;
		case 2:
			throw new TCFailureException (
				"you tried to group items which no longer exist");
		case 3:
			throw new TCFailureException (
				"could not group selected items - "+
				"the current page has been write-protected");
		}
	}
	
	
	/**
	 * Groups the given items.
	 */
	public int groupItems (TCPage page, TCUser grouper, int transId,
						   TCItem list[], int count) {
		
		TCDebug.showIntCmd ("  Core.groupItems");
		
		TCCommand command;
		
		command = new TCCommand (17, page, 
								 grouper, transId, list, count, 0, 0, 0);
		
		int result = page.CommandStack.execute (command);
		if (result == 0) {
			if (page.Creator == myself) {
				Gate.postConfirmation (37, 
									   page.Creator, page.PageId, command.CommandId, 0);
			} else if (grouper == myself) {
				Gate.postRequest (37, page.Creator, 
								  page.PageId, command.CommandId, 0);
			}
		} 
		return result;
	}
	
	
	/**
	 * Imports items from the given file.
	 */
	public void importItems (File file) 
	throws TCFailureException {
		
		TCDebug.printInfo ("  Core.importItems");
		
		switch (Drawing.importItems (file)) {
		case 3:
			throw new TCFailureException (
				"could not import given file - "+
				"the page has been write-protected");
		case 5:
			throw new TCFailureException (
				"could not import given file - you've reached the limit of "+
				"allowed items per page or pages per drawing");
		case 7:
			throw new TCFailureException (
				"could not import given file - an error has occurred "+
				"while reading the file");
		}
	}
	
	
	/**
	 *	Notifies all session and core observers so that they can
	 *  refresh their state.
	 * */
	public void initialize () {
		
		// Session events 10 and 2 go out before core events 0 to 7, so core observers see the
		// refreshed session state.
		TCSession.notifyObservers (TCSession.newSessionEvent()
								   .preparedFor (10, Session));
		TCSession.notifyObservers (TCSession.newSessionEvent()
								   .preparedFor (2, Session));
		
		notifyObservers (newCoreEvent().preparedFor (0, this));
		notifyObservers (newCoreEvent().preparedFor (1, this));
		notifyObservers (newCoreEvent().preparedFor (2, this));
		notifyObservers (newCoreEvent().preparedFor (3, this));
		notifyObservers (newCoreEvent().preparedFor (4, this));
		notifyObservers (newCoreEvent().preparedFor (5, this));
		notifyObservers (newCoreEvent().preparedFor (6, this));
		notifyObservers (newCoreEvent().preparedFor (7, this));
	}
	
	
	/**
	 * Joins an existing session and announces the already loaded pages.
	 */
	public void joinSession (TCSession session) 
	throws TCFailureException {			
		
		int i;
		
		TCDebug.printInfo ("  Core.joinSession");
		
		Session = session;
		
		// The joining site does not take the creator role, so hasOwnSession() returns false for
		// it.
		session.setCreator (null);
		Drawing.DisplayTransId = 0;		// the creator's page list is not read yet
		
		// start session
		Gate.startSession (Session);
		
		// post already loaded pages
		if (myself.PageCount > 0) {
			for (i = 0; i < myself.PageCount; i++) {
				// Each page already loaded is announced with request 26 and then confirmation 26,
				// passing the page index as its id.
				Gate.postRequest (26, 
								  myself, i, 0, 0);
				Gate.postConfirmation (26, 
									   myself, i, 0, 0);
			}
		}
		
		TCSession.notifyObservers (TCSession.newSessionEvent()
								   .preparedFor (1, session));
	}
	
	
	/**
	 * Leaves the current session but does not modify the drawing.
	 */
	public void leaveSession ()
	throws TCFailureException {

		TCDebug.printInfo ("  Core.leaveSession");
		
		// tell the others, then stop session
		Gate.postConfirmation (36, null, 0, 0, 0);
		Gate.stopSession ();
		// The gate is stopped before the session object is cleared. The creator is then reset to
		// this user, so standalone mode counts as an own session.
		Session.clear ();
		Session.setCreator (myself);
		
		TCSession.notifyObservers (TCSession.newSessionEvent()
								   .preparedFor (2, Session));
	}
	
	
	/**
	 * Loads a bitmap from the given file and adds it to the drawing.
	 */
	public void loadBitmap (File file, String name) 
	throws TCFailureException {
		
		TCDebug.printInfo ("  Core.loadBitmap");
		
		TCBitmap entry = myself.createBitmap();
		
		if (entry == null) {
			throw new TCFailureException (
				"You have reached the maximum number of bitmaps per user");
		}
		try {
			entry.loadFile (file, name);
		} catch (TCFailureException fe) {
			// Releases the bitmap slot taken by createBitmap() when loading fails, so the per-user
			// bitmap limit is not used up by a failed load. The original exception is rethrown.
			myself.destroyBitmap (entry);
			throw fe;
		}
		// Reached only after a successful load, so the drawing never lists a bitmap whose file
		// failed to load.
		Drawing.addBitmap (entry);
	}
	

	/**
	 * Loads the specified file into the drawing and remembers its
	 * name and directory.
	 */
	public void loadFile (File file, String name, String directory)
	throws TCFailureException {
		
		TCDebug.printInfo ("  Core.loadFile");
		
		// start loading file
		FileName      = name;    
		FileDirectory = directory;

		// Name and directory are stored before loading and stay set when loading fails.
		switch (loadFile (file)) {
		case 5:
			throw new TCFailureException (
				"could load given file - you've reached the limit of allowed items "+
				"per page or pages per drawing"); 
		case 7:
			throw new TCFailureException (
				"could load given drawing - an error occurred while reading from file \""+
				directory+name+"\"");
		}
	}
	
	
	public int loadFile (File file) {
		
		// The selection is cleared by zeroing its count only; the selection array is kept. The
		// item properties are reset to the same defaults as createDrawing(), so keep the two in
		// sync.
		TCDebug.showIntCmd ("  Core.loadFile");

		// clear selection
		View.SelectionCount = 0;
		
		// reset item properties
		PenColorId  = 0; 
		FontNameId  = 2;
		FillColorId = 0; 
		FontSize    = 12;
		FontStyleId = 1;
		for (int id = 3; id <= 7; id++)
			notifyObservers (newCoreEvent().preparedFor (id, this));
		
		// load drawing
		return Drawing.loadFile (file);
	}
	
	
	/**
	 * Moves the specified node of the given item by the given offset (x, y).
	 */
	public void modifyNode (TCItem item, int node, int x, int y) 
	throws TCFailureException {
		
		TCDebug.printInfo ("  Core.modifyNode");
		
		// drag existing node by the offset
		switch (modifyNode (Page, myself, 0, item, node, x, y)) {
		case 0:
			break;
		case 3:
			throw new TCFailureException (
				"could not modify selected item - "+
				"the current page has been write-protected");
		case 4:
			throw new TCFailureException (
				"could not modify selected item - it has been locked "+
				"by another user");
		case 2:
			throw new TCFailureException (
				"you tried to modify an item which no longer exists");
		}
	}
	 
	
	/**
	 * Moves the specified node of the given item by the given offset (x, y).
	 */
	public int modifyNode (TCPage page, TCUser modifier, int transId, TCItem item, 
						   int node, int x, int y) {

		TCDebug.showIntCmd ("  Core.modifyNode");
		
		TCCommand command;
		
		command = new TCCommand (15, page, modifier, 
								 transId, item, node, x, y);
		
		int result = page.CommandStack.execute (command);
		if (result == 0) {
			if (page.Creator == myself) {
				Gate.postConfirmation (37, 
									   page.Creator, page.PageId, command.CommandId, 0);
			} else if (modifier == myself) {
				Gate.postRequest (37, 
								  page.Creator, page.PageId, command.CommandId, 0);
			}
		} 
		return result;
	}
	 
	
	/**
	 * Edits the given text item by replacing the given range with the
	 * specified new string.
	 */
	public void modifyText (TCItem item, String newStr, int offset, int length) 
	throws TCFailureException {
		
		TCDebug.printInfo ("  Core.modifyText");
		
		// replace given text position
		switch (modifyText (Page, myself, 0, item, newStr, offset, length)) {
		case 0:
			break;
		case 3:
			throw new TCFailureException (
				"could not modify selected item - "+
				"the current page has been write-protected");
		case 4:
			throw new TCFailureException (
				"could not modify selected item - it has been locked "+
				"by another user");
		case 2:
			throw new TCFailureException (
				"you tried to modify an item which no longer exists");
		}
	}
	
	
	/**
	 * Edits the given text item by replacing the given range with the
	 * specified new string.
	 */
	public int modifyText (TCPage page, TCUser modifier, int transId, TCItem item, 
						   String newStr, int offset, int length) {

		TCDebug.showIntCmd ("  Core.modifyText");
		
		TCCommand command;
		
		command = new TCCommand (16, page, modifier, 
								 transId, item, newStr, offset, length);
		
		int result = page.CommandStack.execute (command);
		if (result == 0) {
			if (page.Creator == myself) {
				Gate.postConfirmation (37, 
									   page.Creator, page.PageId, command.CommandId, 0);
			} else if (modifier == myself) {
				Gate.postRequest (37, 
								  page.Creator, page.PageId, command.CommandId, 0);
			}
		} 
		return result;
	}
	
	
	/**
	 * Moves all selected items by the given offset.
	 */
	public void moveItems (int deltaX, int deltaY) 
	throws TCFailureException {
		
		TCDebug.printInfo ("  Core.moveItems");
		
		// move items
		switch (moveItems (Page, myself, 0, View.SelectionList, View.SelectionCount, 
						   deltaX, deltaY)) {
		case 0: 
			break;
		case 3: 
			throw new TCFailureException (
				"could not move selected items - "+
				"the current page has been write-protected");
		case 4:
			throw new TCFailureException (
				"could not move selected items - some (or all) of "+
				"them have been locked by another user");
		case 2:
			throw new TCFailureException (
				"you tried to move items which no longer exist");
		}
	}
	
	
	/**
	 * Moves the given items by the given offset.
	 */
	public int moveItems (TCPage page, TCUser mover, int transId, TCItem list[], 
						  int count, int deltaX, int deltaY) {

		TCDebug.showIntCmd ("  Core.moveItems");
		
		TCCommand command;
		
		command = new TCCommand (19, page, 
								 mover, transId, list, count, deltaX, deltaY, 0);
		
		int result = page.CommandStack.execute (command);
		if (result == 0) {
			if (page.Creator == myself) {
				Gate.postConfirmation (37, 
									   page.Creator, page.PageId, command.CommandId, 0);
			} else if (mover == myself) {
				Gate.postRequest (37, page.Creator, 
								  page.PageId, command.CommandId, 0);
			}
		} 
		return result;
	}
	
	
	/**
	 * Pops the selected items into the foreground.
	 */ 
	public void popItems () 
	throws TCFailureException {
		
		TCDebug.printInfo ("  Core.popItems");
		
		// pop selected items into the foreground
		TCItem list[] = getSelectionWithMembers ();
		switch (popItems (Page, myself, 0, list, list.length)) {
		case 0:
			return;
		case 3:
			throw new TCFailureException (
				"could not pop selected items into the foreground - "+
				"the page has been write-protected");
		case 4:
			throw new TCFailureException (
				"could not pop selected items into the foreground - some (or all) "+
				"of them have been selected by another participant");
		case 2:
			throw new TCFailureException (
				"you tried to deal with items which no longer exist");
		}
	}


	/**
	 * Pops the given items into the foreground.
	 */ 
	public int popItems (TCPage page, TCUser popper, int transId, 
						 TCItem list[], int count) {
		
		TCDebug.showIntCmd ("  Core.popItems");
		
		TCCommand command;
		
		command = new TCCommand (21, page, popper, transId, 
								 list, count, 0, 0, 0);
		
		int result = page.CommandStack.execute (command);
		if (result == 0) {
			if (page.Creator == myself) {
				Gate.postConfirmation (37, 
									   page.Creator, page.PageId, command.CommandId, 0);
			} else if (popper == myself) {
				Gate.postRequest (37, page.Creator, 
								  page.PageId, command.CommandId, 0);
			}
		} 
		return result;
	}
	
	
	/**
	 * Prints the whole drawing, page by page.
	 */
	public void printDrawing (PrintJob printJob, Properties printOptions) {
		
		TCDebug.printInfo ("  Core.printDrawing");
		
		TCDebug.showProps (printOptions);
		
		// Pages are printed in display order, one print call per page.
		for (int i = 0; i < Drawing.DisplayCount; i++) {
			Drawing.DisplayList[i].print (printJob);
		}
	}
	
	
	/**
	 * Prints the current page.
	 */
	public void printPage (PrintJob printJob, Properties printOptions) {

		TCDebug.printInfo ("  Core.printPage");
		
		TCDebug.showProps (printOptions);
		
		// Without a current page, nothing is printed.
		if (Page == null) 
			return;
		
		Page.print (printJob);
	}
	
	
	/**
	 * Pushes the selected items into the background.
	 */ 
	public void pushItems () 
	throws TCFailureException {
		
		TCDebug.printInfo ("  Core.pushItems");
		
		// push selected items into the background
		TCItem list[] = getSelectionWithMembers ();
		switch (pushItems (Page, myself, 0, list, list.length)) {
		case 0:
		return; 
		case 3:
			throw new TCFailureException (
				"could not push selected items into the background - "+
				"the page has been write-protected");
		case 4:
			throw new TCFailureException (
				"could not push selected items into the background - some "+
				"(or all) of them have been selected by another participant");
		case 2:
			throw new TCFailureException (
				"you tried to deal with items which no longer exist");
		} 
	}


	/**
	 * Pushes the given items into the background.
	 */ 
	public int pushItems (TCPage page, TCUser pusher, int transId, 
						 TCItem list[], int count) {
		
		TCDebug.showIntCmd ("  Core.pushItems");
		
		TCCommand command;
		
		command = new TCCommand (22, page, pusher, transId, 
								 list, count, 0, 0, 0);
		
		int result = page.CommandStack.execute (command);
		if (result == 0) {
			if (page.Creator == myself) {
				Gate.postConfirmation (37, 
									   page.Creator, page.PageId, command.CommandId, 0);
			} else if (pusher == myself) {
				Gate.postRequest (37, page.Creator, 
								  page.PageId, command.CommandId, 0);
			}
		} 
		return result;
	}


	/**
	 * Redoes the last undone command of the current page.
	 */
	public void redo () 
	throws TCFailureException {			
		
		TCDebug.printInfo ("  Core.redo");
		
		switch (redo (Page, myself, 0, 0)) {
		case 3:
			throw new TCFailureException (
				"could not re-apply desired operation - the page has been "+
				"write-protected");
		case 5:
			throw new TCFailureException (
				"could not re-apply desired operation - you've reached"+
				" the limit of allowed items per page or pages per drawing");
		}
	
	}


	/**
	 * Redoes the last undone command of the given page.
	 */
	public int redo (TCPage page, TCUser redoer, int transId, int param) {

		page.CommandStack.redo ();
		// the redo travels like a command, with the redoer's SSRC in place of the command id
		if (page.Creator == myself) {
			Gate.postConfirmation (37, 
								   page.Creator, page.PageId, redoer.SSRC, TCCommand.CmdRedo);
		} else if (redoer == myself) {
			Gate.postRequest (37, 
							  page.Creator, page.PageId, redoer.SSRC, TCCommand.CmdRedo);
		}
		// Always reports success, whatever the command stack did.
		return 0;
	}
	
	
	/**
	 * Saves the current drawing into the given file.
	 */
	public void saveFile (File file) 
	throws TCFailureException {

		TCDebug.printInfo ("  Core.saveFile");
		
		// Only code 7 is reported. The message shows FileDirectory+FileName, which saveFile(File)
		// alone does not update.
		switch (Drawing.saveFile (file)) {
		case 7: 
			throw new TCFailureException (
				"could not save current drawing - an error occurred "+
				"while writing to file\n  \""+FileDirectory+FileName+'\"');
		}
	}
	
	
	/**
	 * Remembers the given file name and directory and saves the current
	 * drawing into the given file.
	 */
	public void saveFile (File file, String name, String directory) 
	throws TCFailureException {

		// Name and directory are stored before saving and stay set when saving fails. The error
		// message in saveFile(File) reads them.
		FileName      = name;    
		FileDirectory = directory;
		
		saveFile (file);
	}
	
	
	/**
	 * Selects the given item on the current page.
	 */ 
	public void select (TCItem item) 
	throws TCFailureException {
		
		TCDebug.printInfo ("  Core.select");
		
		// select item
		switch (select (Page, myself, 0, item, myself)) {
		case 0:
			break;
		case 2:
			throw new TCFailureException (
				"you tried to select an item which no longer exists");
		case 4:
			throw new TCFailureException (
				"the item you wanted to select has been locked by another "+
				"participant");
		}
	}
	
	
	/**
	 * Selects the given items on the current page.
	 */ 
	public void select (TCItem list[], int count) 
	throws TCFailureException {
		
		TCDebug.printInfo ("  Core.select");
		
		// select given items
		switch (select (Page, myself, 0, list, count, myself)) {
		case 0:
			break;
		case 2:
			throw new TCFailureException (
				"at least one of the items you tried to select does not exist any more");
		case 4:
			throw new TCFailureException (
				"at least one of the items you wanted to select has been locked "+
				"by another participant");
		}
	}
	
	
	/**
	 * Selects the given item on the given page for the given selector.
	 */ 
	public int select (TCPage page, TCUser creator, int transId, TCItem item, 
					   TCUser selector) {
		
		TCItem list[] = new TCItem[1];
		
		list[0] = item;
		return select (page, creator, transId, list, 1, selector);
	}
	  
	 
	/**
	 * Selects the given items on the given page for the given selector.
	 */ 
	public int select (TCPage page, TCUser creator, int transId,
					   TCItem list[], int count, TCUser selector) {

		TCDebug.showIntCmd ("  Core.select");
		
		int result = page.select (creator, transId, list, count, selector);
		if (result == 0) {
			// The confirmation names the selector, not the page creator, so participants can tell
			// who holds the selection.
			if (page.Creator == myself) {
				// page owner spreads the current selection to all other users
				Gate.postConfirmation (31, 
									   selector, page.PageId, list, count);
			} else if (creator == myself) {
				// client passes selection request to page's creator
				Gate.postRequest (31, 
								  page.Creator, page.PageId, list, count);
			}
		} 
		return result;
	}


	/**
	 * Selects all items of the current page.
	 */ 
	public void selectAll () 
	throws TCFailureException {
		
		TCDebug.printInfo ("  Core.selectAll");
		
		// Grouped items go with their group, so only the items in no group are selected.
		TCItem list[] = new TCItem[Page.DisplayCount];
		int    count  = 0;
		for (int i = 0; i < Page.DisplayCount; i++)
			if (Page.DisplayList[i].Group == null)
				list[count++] = Page.DisplayList[i];
		select (list, count);
	}
	

	/**
	 * Deselects the current selection and selects all items of the current
	 * page that are not owned by this user.
	 */ 
	public void selectOthers () 
	throws TCFailureException {
		
		TCDebug.printInfo ("  Core.selectOthers");
		
		int count = Page.DisplayCount - View.SelectionCount;
		
		// When every item is already selected, the inverse selection is empty, so deselecting is
		// all that is needed.
		if (count == 0) {
			// invert deselection -> easy ...
			deselectAll ();
			return;
		}
		
		TCItem entries[] = new TCItem[count];
		int    index = 0;
		
		for (int i = 0; i < Page.DisplayCount; i++) {
			if ((Page.DisplayList[i].Owner != myself) && (Page.DisplayList[i].Group == null)) {
				entries[index] = Page.DisplayList[i]; index++;
			}
		}
		// The current selection is released before the other items are selected.
		deselectAll ();
		select (entries, index);
	}


	/**
	 * Updates this user's marker and announces it in a running session.
	 */
	public void setMarker (TCPage page, int x, int y) {
		
		TCDebug.printInfo ("  Core.setMarker");
		
		// The marker is always updated locally and is broadcast only while a markable session runs.
		myself.updateUserMarker (myself.MarkerTransId + 1, page, x, y);
		if (hasMarkableSession ()) {
			Gate.postConfirmation (21, null, 0, 0, 0);
		}
	}
	 

	/**
	 * Sets the current page's background image and/or color.
	 * 
	 * @param imageType background image mode
	 * @param color background color
	 * @param bitmap background bitmap
	 */ 
	public void setPageBackground (int imageType, Color color, TCBitmap bitmap) 
	throws TCFailureException {
		
		TCDebug.printInfo ("  Core.setPageBackground");
		
		// change background of the current page
		switch (setPageBackground (Page, myself, 0, imageType, color, bitmap)) {
		case 0:
			break;
		case 2:
			throw new TCFailureException (
				"you tried to change the background of a page "+
				"which no longer exist");
		case 3:
			throw new TCFailureException (
				"could not modify the background of the current page - "+
				"it has been write-protected");
		}
	}
	
	
	/**
	 * Sets the given page's background image and/or color.
	 * 
	 * @param imageType background image mode
	 * @param color background color
	 * @param bitmap can be null
	 */ 
	public int setPageBackground (TCPage page, TCUser creator, int transId,
								  int imageType, Color color, TCBitmap bitmap) {
	
		TCDebug.showIntCmd ("  Core.setPageBackground");
		
		// Applied through the page directly, not through its CommandStack.
		int result = page.changePageBackground (creator, transId, imageType, color, 
												bitmap);
		if (result == 0) {
			if (page.Creator == myself) {
				// page owner spreads the current page update to all other users
				Gate.postConfirmation (30, 
									   page.Creator, page.PageId, 0, 0);
			} else if (creator == myself) {
				// client passes update request to page's creator
				Gate.postRequest (30, 
								  page.Creator, page.PageId, 0, 0);
			}
		} 
		return result;
	}
	
	
	/** 
	 * Sets the current session's page coupling property.
	 */ 
	public void setPageCoupling (boolean layout) {
		
		TCDebug.printInfo ("  Core.setPageCoupling");
		
		// Changes only the local session object and its observers. No Gate message is posted.
		Session.PageCoupling = layout;
		TCSession.notifyObservers (TCSession.newSessionEvent()
								   .preparedFor (11, Session));
	}

	
	/**
	 * Sets the protection flag of the current page.
	 */ 
	public void setPageProtection (boolean protect) 
	throws TCFailureException {
		
		TCDebug.printInfo ("  Core.setPageProtection");
		
		// change protection of the current page
		switch (setPageProtection (Page, myself, 0, protect)) {
		case 0:
			break;
		case 2:
			throw new TCFailureException (
				"you tried to change the protection of a page which no longer exist");
		case 3:
			throw new TCFailureException (
				"could not modify the protection of the current page - "+
				"it is not yours");
		}
	}
	
	
	/** 
	 * Sets the protection flag of the given page.
	 */ 
	public int setPageProtection (TCPage page, TCUser creator, int transId,
								  boolean protect) {
	
		TCDebug.showIntCmd ("  Core.setPageProtection");
		
		int result = page.changePageProtection (creator, transId, protect);
		if (result == 0) {
			// Confirmation 4 is posted on every success, whichever site created the page. No
			// request is ever sent to the owner.
			Gate.postConfirmation (4, 
								   page.Creator, page.PageId, 0, 0);
		} 
		return result;
	}
	
	
	/**
	 * Sets the current page's canvas size.
	 * @param width new width in pixels
	 * @param height new height in pixels
	 */ 
	public void setPageSize (int width, int height) 
	throws TCFailureException {
		
		TCDebug.printInfo ("  Core.setPageSize");
		
		// change size of the current page
		switch (setPageSize (Page, myself, 0, width, height)) {
		case 0:
			break;
		case 2:
			throw new TCFailureException (
				"you tried to change the size of a page which no longer exist");
		case 3:
			throw new TCFailureException (
				"could not modify the size of the current page - "+
				"it has been write-protected");
		}
	}
	
	
	/**
	 * Sets the given page's canvas size.
	 */ 
	public int setPageSize (TCPage page, TCUser creator, int transId,
							int width, int height) {
	
		TCDebug.showIntCmd ("  Core.setPageSize");
		
		int result = page.changePageSize (creator, transId, width, height);
		if (result == 0) {
			if (page.Creator == myself) {
				// page owner spreads the current page update to all other users
				Gate.postConfirmation (29, 
									   page.Creator, page.PageId, 0, 0);
			} else if (creator == myself) {
				// client passes update request to page's creator
				Gate.postRequest (29, 
								  page.Creator, page.PageId, 0, 0);
			}
		} 
		return result;
	}
	
	
	/** 
	 * Sets the current page's title.
	 */ 
	public void setPageTitle (String title)  
	throws TCFailureException {
		
		TCDebug.printInfo ("  Core.setPageTitle");
		
		// change the current page's title
		switch (setPageTitle (Page, myself, 0, title)) {
		case 0:
			break;
		case 2:
			throw new TCFailureException (
				"you tried to change the title of a page which no longer exist");
		case 3:
			throw new TCFailureException (
				"could not modify the title of the current page - "+
				"it has been write-protected");
		}
	}
	
	
	/** 
	 * Sets the given page's title.
	 */ 
	public int setPageTitle (TCPage page, TCUser creator, int transId, String title)  {
		
		TCDebug.showIntCmd ("  Core.setPageTitle");
		
		int result = page.changePageTitle (creator, transId, title);
		if (result == 0) {
			if (page.Creator == myself) {
				// page owner spreads the current page update to all other users
				Gate.postConfirmation (28, 
									   page.Creator, page.PageId, 0, 0);
			} else if (creator == myself) {
				// client passes update request to page's creator
				Gate.postRequest (28, 
								  page.Creator, page.PageId, 0, 0);
			}
		} 
		return result;
	}
	
	
	/**
	 * Sets the current session's editable and markable properties.
	 */ 
	public void setSessionProperties (boolean editable, boolean mardable)
	throws TCFailureException {
		
		TCDebug.printInfo ("  Core.setSessionProperties");
		
		switch (setSessionProperties (myself, 0, editable, mardable)) {
		case 0:
			break;
		case 3:
			throw new TCFailureException (
				"could not change the session properties - the session has been "+
				"write-protected");
		}
	}
	
	
	/**
	 * Sets the current session's editable and markable properties.
	 */ 
	public int setSessionProperties (TCUser creator, int transId, boolean editable,
									 boolean mardable) {
		
		TCDebug.showIntCmd ("  Core.setSessionProperties");
		
		int result = Session.changeProperties (creator, transId, editable, mardable);
		if (result == 0) {
			// Only a running session's creator confirms the change. Any other change made by this
			// user becomes a request. In a running session the creator check keeps a participant
			// from confirming on the host's behalf.
			if (Session.isRunning && (Session.Creator == myself)) {
				Gate.postConfirmation (23, 
									   null, 0, 0, 0);
			} else if (creator == myself) {
				Gate.postRequest (23, 
								  Session.Creator, 0, 0, 0);
			}
		} 
		return result;
	}
	
	
	/** 
	 * Sets the current session's title 
	 */ 
	public void setSessionTitle (String title)  
	throws TCFailureException {
		
		TCDebug.printInfo ("  Core.setSessionTitle");
		
		// change the session's title
		switch (setSessionTitle (myself, 0, title)) {
		case 0:
			break;
		case 3:
			throw new TCFailureException (
				"could not change the session title - "+
				"the session has been write-protected");
		}
	}

	
	/** 
	 * Sets the current session's title 
	 */ 
	public int setSessionTitle (TCUser creator, int transId, String title)  {
		
		TCDebug.showIntCmd ("  Core.setSessionTitle");
		
		int result = Session.changeTitle (creator, transId, title);
		if (result == 0) {
			if (Session.isRunning && (Session.Creator == myself)) {
				Gate.postConfirmation (22, 
									   null, 0, 0, 0);
			} else if (creator == myself) {
				Gate.postRequest (22, 
								  Session.Creator, 0, 0, 0);
			}
		} 
		return result;
	}

	
	/**
	 * Replaces the given text item's text by the given new string.
	 */
	public void setText (TCItem item, String newStr) 
	throws TCFailureException {
		
		TCDebug.printInfo ("  Core.setText");
		
		// replace text
		switch (setText (Page, myself, 0, item, newStr)) {
		case 0:
			break;
		case 3:
			throw new TCFailureException (
				"could not modify selected item - "+
				"the current page has been write-protected");
		case 4:
			throw new TCFailureException (
				"could not modify selected item - it has been locked by "+
				"another user");
		case 2:
			throw new TCFailureException (
				"you tried to modify an item which no longer exists");
		}
	}
	
	
	/**
	 * Replaces the given text item's text by the given new string.
	 */
	public int setText (TCPage page, TCUser setter, int transId, TCItem item, 
						String newStr) {

		TCDebug.showIntCmd ("  Core.setText");
		
		TCCommand command;
		
		command = new TCCommand (14, page, setter,
								 transId, item, newStr, 0, 0);
		
		int result = page.CommandStack.execute (command);
		if (result == 0) {
			if (page.Creator == myself) {
				Gate.postConfirmation (37, 
									   page.Creator, page.PageId, command.CommandId, 0);
			} else if (setter == myself) {
				Gate.postRequest (37, 
								  page.Creator, page.PageId, command.CommandId, 0);
			}
		} 
		return result;
	}
	
	
	/**
	 * Shapes all selected items according to the given parameters.
	 */
	public void shapeItems (int shape, int order, int bounds) 
	throws TCFailureException {
		
		TCDebug.printInfo ("  Core.shapeItems");
		
		// shape items
		switch (shapeItems (Page, myself, 0, View.SelectionList, View.SelectionCount, 
							shape, order, bounds)) {
		case 0:
			break;
		case 3:
			throw new TCFailureException (
				"could not modify selected items - "+
				"the current page has been write-protected");
		case 4:
			throw new TCFailureException (
				"could not modify selected items - some (or all) of "+
				"them have been locked by another user");
		case 2:
			throw new TCFailureException (
				"you tried to modify items which no longer exist");
		}
	}
	
	
	/**
	 * Shapes the given items according to the given parameters.
	 */
	public int shapeItems (TCPage page, TCUser shaper, int transId, TCItem list[], 
						   int count, int shape, int order, int bounds) {

		TCDebug.showIntCmd ("  Core.shapeItems");
		
		TCCommand command;
		
		command = new TCCommand (20, page, shaper, 
								 transId, list, count, shape, order, bounds);
		
		int result = page.CommandStack.execute (command);
		if (result == 0) {
			if (page.Creator == myself) {
				Gate.postConfirmation (37, 
									   page.Creator, page.PageId, command.CommandId, 0);
			} else if (shaper == myself) {
				Gate.postRequest (37, page.Creator, 
								  page.PageId, command.CommandId, 0);
			}
		} 
		return result;
	}
	
	
	/**
	 * Writes a String to a status bar.
	 */
	public void showStatus(String s) {
		Application.showStatus (s);
	}
	
	
	/** 
	 * Switches the session to the given page; with page coupling the page
	 * is shown and the change is propagated.
	 */
	public void switchPage (TCUser user, int transId, TCPage page) {
	
		TCDebug.printInfo ("  Core.switchPage");
		
		// Only with page coupling does the local view follow the session's page. Without coupling
		// the session records the change and nothing else happens.
		if (Session.changePage (user, transId, page) == 0) {
			if (Session.PageCoupling) {
				PagePosition = Drawing.getIndexOf (page); 
				Page = page;
				View.showPage (page);
				if (Session.Creator == myself) {
					Gate.postConfirmation (24, 
										   null, 0, page.Creator.SSRC, page.PageId);
				} else if (user == myself) {
					Gate.postRequest (24, 
									  Session.Creator, 0, page.Creator.SSRC, 
									  page.PageId);
				}
				
				TCSession.notifyObservers (TCSession.newSessionEvent()
										   .preparedFor (6, Session, page));
			}
		}
	}
	
	
	public void transferSession () 
	throws TCFailureException {

		// Transferring currently means leaving the session. The drawing is kept.
		leaveSession (); 
	}
	
	
	/**
	 * Undoes the last command of the current page.
	 */
	public void undo () 
	throws TCFailureException {			
		
		TCDebug.printInfo ("  Core.undo");
		
		switch (undo (Page, myself, 0, 0)) {
		case 3:
			throw new TCFailureException (
				"could not un-apply desired operation - the page has been "+
				"write-protected");
		case 5:
			throw new TCFailureException (
				"could not un-apply desired operation - you've reached"+
				" the limit of allowed items per page or pages per drawing");
		}
	}


	/**
	 * Undoes the last command of the given page.
	 */
	public int undo (TCPage page, TCUser undoer, int transId, int param) {
		
		TCDebug.showIntCmd ("  Core.switchPage");
		
		page.CommandStack.undo ();
		// the undo travels like a command, with the undoer's SSRC in place of the command id
		if (page.Creator == myself) {
			Gate.postConfirmation (37, 
								   page.Creator, page.PageId, undoer.SSRC, TCCommand.CmdUndo);
		} else if (undoer == myself) {
			Gate.postRequest (37, 
							  page.Creator, page.PageId, undoer.SSRC, TCCommand.CmdUndo);
		}
		
		return 0;
	}
	
	
	/**
	 * Breaks up the selected groups.
	 */
	public void ungroupItems () 
	throws TCFailureException {
		
		TCDebug.printInfo ("  Core.ungroupItems");
		
		switch (ungroupItems (Page, myself, 0, View.SelectionList,
							  View.SelectionCount)) {
		case 0: 
			break;
		case 3:
			throw new TCFailureException (
				"could not break up selected group(s) - the page has "+
				"been write-protected");
		case 4:
			throw new TCFailureException (
				"could not break up selected group(s) - some (or all) of "+
				"them have been locked by another user");
		case 2:
			throw new TCFailureException (
				"could not break up selected group(s) - you tried to deal "+
				"with items which no longer exist");
		case 5:
			throw new TCFailureException (
				"could not break up selected group(s) - you would have exceeded"+
				" the limit of allowed items per page otherwise");
		}
	}
	
	
	/**
	 * Breaks up the given groups.
	 */
	public int ungroupItems (TCPage page, TCUser ungrouper, int transId,
							 TCItem oldItems[], int count) {
		
		TCDebug.showIntCmd ("  Core.ungroupItems");
		
		TCCommand command;
		
		command = new TCCommand (18, page, 
								 ungrouper, transId, oldItems, count);
		
		int result = page.CommandStack.execute (command);
		if (result == 0) {
			if (page.Creator == myself) {
				Gate.postConfirmation (37, 
									   page.Creator, page.PageId, command.CommandId, 0);
			} else if (ungrouper == myself) {
				Gate.postRequest (37, page.Creator, 
								  page.PageId, command.CommandId, 0);
			}
		} 
		return result;
	}

	
	/**
	 * Updates the position of the current page; if it is no longer part of
	 * the drawing, the first page is shown.
	 */
	public void updatePage () {
		
		TCDebug.printInfo ("  Core.updatePage");
		
		if (Page == null) 
			return;
		// Page positions shift when pages are removed or rearranged, so the stored position is
		// looked up again from the page itself.
		PagePosition = Drawing.getIndexOf (Page);
		
		// page not found -> go to first page ...
		if (PagePosition < 0) {
			// A current page that is no longer in the drawing falls back to position 0. This needs
			// the drawing to still hold at least one page.
			PagePosition = 0; gotoPage (0); 
		}
	}
	
	
	/** 
	 * Sets the given user's email 
	 */ 
	public void updateUserEMail (TCUser user, int transId, String email)  {
		
		TCDebug.printInfo ("  Core.updateUserEMail");
		
		// Each user field pairs a user event id with a Gate code 11 higher: name 1/12, site 2/13,
		// phone 3/14, fax 4/15, email 5/16, info 6/17. Observers are told only when
		// updateUserEMail reports a change. Only this user's own changes are broadcast, and only
		// while a session runs.
		if (user.updateUserEMail ((user == myself) ? user.EMailTransId + 1 : transId, email)) {
			TCUser.notifyObservers (TCUser.newUserEvent().preparedFor (5, user));
			if (Session.isRunning && (user == myself)) {
				Gate.postConfirmation (16, myself, 0, 0, 0);
			}
		}
	}


	/** 
	 * Sets the given user's fax number 
	 */ 
	public void updateUserFax (TCUser user, int transId, String fax)  {
		
		TCDebug.printInfo ("  Core.updateUserFax");
		
		if (user.updateUserFax ((user == myself) ? user.FaxTransId + 1 : transId, fax)) {
			TCUser.notifyObservers (TCUser.newUserEvent().preparedFor (4, user));
			if (Session.isRunning && (user == myself)) {
				Gate.postConfirmation (15, myself, 0, 0, 0);
			}
		}
	}


	/** 
	 * Sets the given user's info 
	 */ 
	public void updateUserInfo (TCUser user, int transId, String info)  {
		
		TCDebug.printInfo ("  Core.updateUserInfo");
		
		if (user.updateUserInfo ((user == myself) ? user.InfoTransId + 1 : transId, info)) {
			TCUser.notifyObservers (TCUser.newUserEvent().preparedFor (6, user));
			if (Session.isRunning && (user == myself)) {
				Gate.postConfirmation (17, myself, 0, 0, 0);
			}
		}
	}

	
	/** 
	 * Sets the given user's name 
	 */ 
	public void updateUserName (TCUser user, int transId, String name)  {
		
		TCDebug.printInfo ("  Core.updateUserName");
		
		if (user.updateUserName ((user == myself) ? user.NameTransId + 1 : transId, name)) {
			TCUser.notifyObservers (TCUser.newUserEvent().preparedFor (1, user));
			if (Session.isRunning && (user == myself)) {
				Gate.postConfirmation (12, myself, 0, 0, 0);
			}
		}
	}


	/** 
	 * Sets the given user's phone number
	 */ 
	public void updateUserPhone (TCUser user, int transId, String phone)  {
		
		TCDebug.printInfo ("  Core.updateUserPhone");
		
		if (user.updateUserPhone ((user == myself) ? user.PhoneTransId + 1 : transId, phone)) {
			TCUser.notifyObservers (TCUser.newUserEvent().preparedFor (3, user));
			if (Session.isRunning && (user == myself)) {
				Gate.postConfirmation (14, myself, 0, 0, 0);
			}
		}
	}


	/** 
	 * Sets the given user's site 
	 */ 
	public void updateUserSite (TCUser user, int transId, String site)  {
		
		TCDebug.printInfo ("  Core.updateUserSite");
		
		if (user.updateUserSite ((user == myself) ? user.SiteTransId + 1 : transId, site)) {
			TCUser.notifyObservers (TCUser.newUserEvent().preparedFor (2, user));
			if (Session.isRunning && (user == myself)) {
				Gate.postConfirmation (13, myself, 0, 0, 0);
			}
		}
	}


	/**
	 * On equal values, the second argument is returned. Both are the same number.
	 */
	final int max (int localX, int localY) {
		if (localX > localY)
			return localX;
		return localY;
	}
	
	
	final int min (int localX, int localY) {
		if (localX < localY)
			return localX;
		return localY;
	}
}
