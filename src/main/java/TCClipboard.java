/**
 * Holds either shape items or a text, never both, because each load first unloads whatever is
 * held. Every held item is marked with store() and released with unstore().
 */
public class TCClipboard // Clipboard for shape items and text.
{
  TCCore     Core;
  TCItem[]   ItemList;
  int        ItemCount;
  String     Text;

  public TCClipboard(TCCore Core)
  {
    this.Core      = Core;
    this.ItemList  = new TCItem[32];
    this.ItemCount = 0;
    this.Text      = null;
  }
/* =====================================================================
 * Function:
 *   detach
 * Description:
 *   The "detach" method unstores every stored item and replaces it by
 *   an item created on the given page.
 */
  public void detach(TCPage Page)
  {
    // Each still-stored item is released and replaced by an item that Page creates from it. A null
    // from createItem ends the loop, leaving later entries as they were.
    if (ItemCount == 0)
      return;
    for (int Index = 0; Index < ItemCount; Index ++)
      if (ItemList[Index].isStored())
      {
        ItemList[Index].unstore();
        TCItem Item = Page.createItem(Page.Creator, 0, ItemList[Index]);
        if (Item == null)
        {
          ItemList[Index].store();
          return;
        }
        ItemList[Index] = Item;
      }
  }
/* =====================================================================
 * Function:
 *   getItemCount
 * Description:
 *   The "getItemCount" method returns the number of items stored
 *   within the clipboard.
 */
  public int getItemCount()
  {
    return ItemCount;
  }
/* =====================================================================
 * Function:
 *   getItemList
 * Description:
 *   The "getItemList" method returns the list of shape items stored
 *   within the clipboard.
 */
  public TCItem[] getItemList()
  {
    // Returns a copy trimmed to ItemCount, so callers cannot alter the clipboard's array. When
    // empty it returns null, not an empty array.
    if (ItemCount == 0)
      return null;
    TCItem[] TmpList = new TCItem[ItemCount];
    System.arraycopy(ItemList, 0, TmpList, 0, ItemCount);
    return TmpList;
  }
/* =====================================================================
 * Function:
 *   getText
 * Description:
 *   The "getText" method returns the text stored within the clipboard.
 */
  public String getText()
  {
    return this.Text;
  }
/* =====================================================================
 * Function:
 *   hasItems
 * Description:
 *   The "hasItems" method returns whether the clipboard contains any
 *   shapes.
 */
  public boolean hasItems()
  {
    return (ItemCount > 0);
  }
/* =====================================================================
 * Function:
 *   hasText
 * Description:
 *   The "hasText" method returns whether the clipboard contains any
 *   text.
 */
  public boolean hasText()
  {
    return (Text != null);
  }
/* =====================================================================
 * Function:
 *   isEmpty
 * Description:
 *   The "isEmpty" method returns whether the clipboard contains
 *   no data.
 */
  public boolean isEmpty()
  {
    return ((ItemCount == 0) && (Text == null));
  }
/* =====================================================================
 * Function:
 *   isFull
 * Description:
 *   The "isFull" method returns whether the clipboard contains
 *   data.
 */
  public boolean isFull()
  {
    return ((ItemCount > 0) || (Text != null));
  }
/* =====================================================================
 * Function:
 *   load
 * Description:
 *   The "load" method places data into the clipboard. Any previously
 *   stored data is unloaded first.
 */
  public void load(TCItem[] List, int Count)
  {
    if (isFull())
      unload();
    // After unload ItemCount is 0, so this compares Count with the capacity. Loading 40 items into
    // the 32-slot array grows it to 56.
    if (ItemCount + Count > ItemList.length)
    {
      TCItem[] TmpList = new TCItem[ItemCount + Count + 16];
      System.arraycopy(ItemList, 0, TmpList, 0, ItemCount);
      ItemList = TmpList;
    }
    for (int Index = 0; Index < Count; Index ++)
      if (List[Index].ItemType != 0)
      {
        int Number = 0;
        for (; Number < ItemCount; Number ++)
          if (List[Index] == ItemList[Number])
            break;
        if (Number < ItemCount)
          continue;

        // a copy on no page: a group's copy holds copies of its members, which no page shows
        ItemList[ItemCount] = new TCItem(null, List[Index].ItemId, List[Index], true);
        ItemList[ItemCount].store();
        ItemCount ++;
      }
  }
// ---------------------------------------------------------------------
  public void load(String Text)
  {
    if (isFull())
      unload();
    // This also discards any held items. A null text leaves the clipboard empty.
    this.Text = Text;
  }
/* =====================================================================
 * Function:
 *   unload
 * Description:
 *   The "unload" method wipes out all data stored within the clipboard
 *   i.e. all shapes become unstored.
 */
  public void unload()
  {
    // Every held item is unstored and its slot cleared, so afterwards the count is 0 and no
    // references remain.
    Text = null;
    for (int Index = 0; Index < ItemCount; Index ++)
    {
      ItemList[Index].unstore();
      ItemList[Index] = null;
    }
    ItemCount = 0;
  }
/* End of TCClipboard.java */
}
