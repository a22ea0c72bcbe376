/*
 * Builds an AWT menu of checkable font sizes, optionally led by an "As Is" entry. A click is
 * turned into an id that indexes FontSizeList; the id is stored, the checkmarks are redrawn by
 * setFontSizeId, and the change is reported to the given ActionListener as "FontSize_<id>".
 * setFontSize and setFontSizeId let callers change the selection without firing an event.
 */
import java.awt.CheckboxMenuItem;
import java.awt.Menu;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;

//*****************************************************************************
// TCFontSizeMenu
//*****************************************************************************

public class TCFontSizeMenu extends Menu implements ItemListener {

  public static final int FontSizeAsIs = 0;

  /**
   * Index 0 is the "As Is" entry and an id is an index into this array, so getFontSize turns the
   * current id straight into a point size.
   */
  public static final int[] FontSizeList = {
    FontSizeAsIs, 8, 9, 10, 11, 12, 14, 18, 20, 22, 24, 26, 28, 36, 48, 72 };

  boolean withAsIs;
  ActionListener Listener;
  int currentFontSizeId;

//-----------------------------------------------------------------------------
// Constructor
//-----------------------------------------------------------------------------

  public TCFontSizeMenu(
    String title,
    boolean showsTearOff,
    boolean withAsIs,
    ActionListener Listener) {

    super(title, showsTearOff);

    this.withAsIs = withAsIs;
    this.Listener = Listener;
    CheckboxMenuItem MenuItem;
    if (withAsIs) {
      (MenuItem = new CheckboxMenuItem("As Is")).addItemListener(this);
      add(MenuItem);
    }
    for (int Size = 1; Size < TCFontSizeMenu.FontSizeList.length; Size++) {
      (MenuItem = new CheckboxMenuItem("" + TCFontSizeMenu.FontSizeList[Size])).addItemListener(this);
      add(MenuItem);
    }
    // Id 0 means "As Is"; no item is checked until setFontSizeId or setFontSize runs.
    currentFontSizeId = 0;
  }

//-----------------------------------------------------------------------------
// OBJECT METHODS
//-----------------------------------------------------------------------------

  public int getFontSize() {
    return TCFontSizeMenu.FontSizeList[currentFontSizeId];
  }

  public int getFontSizeId() {
    return currentFontSizeId;
  }

  /**
   * The clicked item is found by identity. Without "As Is" its position is raised by one to form
   * the id, e.g. item "12" at position 4 becomes id 5, and FontSizeList[5] is 12.
   */
  public void itemStateChanged(ItemEvent event) {
    int idx = 0;
    while(idx < getItemCount() && event.getSource() != getItem(idx)) {
      idx++;
    }
    if (!withAsIs) {
      idx++;
    }
    setFontSizeId(idx);
    // The listener gets the id rather than the size, e.g. "FontSize_5" for 12 points.
    Listener.actionPerformed(new ActionEvent(this, ActionEvent.ACTION_FIRST,
      new StringBuffer("FontSize_").append(idx).toString(), 0));
  }

  /**
   * A size missing from FontSizeList leaves the selection unchanged. Size 0 selects "As Is" only
   * when that entry exists; otherwise the loop, which starts at 1, finds no match.
   */
  public void setFontSize(int Size) {
    if (withAsIs && Size == TCFontSizeMenu.FontSizeAsIs) {
      setFontSizeId(0);
      return;
    }
    for (int Idx = 1; Idx < TCFontSizeMenu.FontSizeList.length; Idx++) {
      if (TCFontSizeMenu.FontSizeList[Idx] == Size) {
        setFontSizeId(Idx);
        return;
      }
    }
    return;
  }

  public void setFontSizeId(int ID) {
    currentFontSizeId = ID;
    // without the "As Is" entry the menu items are shifted by one
    if (!withAsIs) {
      ID--;
    }
    for (int Idx = 0; Idx < getItemCount(); Idx++) {
      CheckboxMenuItem Item = (CheckboxMenuItem) getItem(Idx);
      // Every item is rewritten, so at most the item for the current id stays checked.
      Item.setState(Idx == ID);
    }
    return;
  }
}
