/**
 * Holds one page or item notification whose fields are overwritten in place, so a single object
 * can be reused for many events. preparedFor logs the event's name, stores the id, page, position
 * and item, and returns the same object so that it can be passed straight to a listener, and clear
 * resets these fields. Listeners read them back through the getters and switch on getID against
 * the constants below.
 */
public class TCPageEvent {

/**
 * Page-level IDs are 0 to 5 and item-level IDs 6 to 9; listeners compare getID against these.
 */
public static final int PageMoved = 0;
public static final int PageRenamed = 1;
public static final int PageResized = 2;
public static final int BackgroundChanged = 3;
public static final int PageChanged = 4;
public static final int CommandStackChanged = 5;
public static final int ItemRearranged = 6;
public static final int ItemCreated = 7;
public static final int ItemDestroyed = 8;
public static final int ItemModified = 9;

int Id;
TCPage Page;
int PagePosition;
TCItem Item;
TCUser User;

/**
 * Resets ID, page, position and item so that no earlier event's values remain.
 */
public void clear()
//----------------------------------------------------------
{
	Id = 0;
	Page = null;
	PagePosition = 0;
	Item = null;
}/*	public void clear()
	----------------------------------------------------------*/

public int getID() { return Id; }

public TCItem getItem() { return Item; }

public TCPage getPage() { return Page; }

public int getPagePosition() { return PagePosition; }

/**
 * Variant without an item: Item is set to null so that an item from the object's previous use is
 * not reported again.
 */
public TCPageEvent  preparedFor(int eventId, TCPage Page, int PagePosition)
//----------------------------------------------------------
{
	switch (eventId) {
		//	Pages
		case PageMoved:
			TCDebug.printInfo("  ^PageMoved");
			break;
		case PageRenamed:
			TCDebug.printInfo("  ^PageRenamed");
			break;
		case PageResized:
			TCDebug.printInfo("  ^PageResized");
			break;
		case BackgroundChanged:
			TCDebug.printInfo("  ^BackgroundChanged");
			break;
		case PageChanged:
			TCDebug.printInfo("  ^PageChanged");
			break;
		case CommandStackChanged:
			TCDebug.printInfo("  ^CommandStackChanged");
			break;
		//	Items
		case ItemRearranged:
			TCDebug.printInfo("  ^ItemRearranged");
			break;
		case ItemCreated:
			TCDebug.printInfo("  ^ItemCreated");
			break;
		case ItemDestroyed:
			TCDebug.printInfo("  ^ItemDestroyed");
			break;
		case ItemModified:
			TCDebug.printInfo("  ^ItemModified");
			break;
	}
	// The switch above only logs; an ID outside 0 to 9 is still stored, just without a log line.
	Id = eventId;
	this.Page = Page;
	this.PagePosition = PagePosition;
	Item = null;
	return this;
}/*	public TCPageEvent  preparedFor(int, TCPage, int)
	----------------------------------------------------------*/

public TCPageEvent  preparedFor(int eventId,
TCPage Page, int PagePosition, TCItem Item)
//----------------------------------------------------------
{
	switch (eventId) {
		//	Pages
		case PageMoved:
			TCDebug.printInfo("  ^PageMoved");
			break;
		case PageRenamed:
			TCDebug.printInfo("  ^PageRenamed");
			break;
		case PageResized:
			TCDebug.printInfo("  ^PageResized");
			break;
		case BackgroundChanged:
			TCDebug.printInfo("  ^BackgroundChanged");
			break;
		case PageChanged:
			TCDebug.printInfo("  ^PageChanged");
			break;
		case CommandStackChanged:
			TCDebug.printInfo("  ^CommandStackChanged");
			break;
		//	Items
		case ItemRearranged:
			TCDebug.printInfo("  ^ItemRearranged");
			break;
		case ItemCreated:
			TCDebug.printInfo("  ^ItemCreated");
			break;
		case ItemDestroyed:
			TCDebug.printInfo("  ^ItemDestroyed");
			break;
		case ItemModified:
			TCDebug.printInfo("  ^ItemModified");
			break;
	}
	Id = eventId;
	this.Page = Page;
	this.PagePosition = PagePosition;
	// Unlike the three-argument variant, this one records the item that the event concerns.
	this.Item = Item;
	return this;
}/*	public TCPageEvent  preparedFor(int, TCPage, int, TCItem)
	----------------------------------------------------------*/

}/*	public class TCPageEvent
	==================================================================*/
