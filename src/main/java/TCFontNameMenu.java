import java.awt.CheckboxMenuItem;
import java.awt.Menu;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;

/**
 * Checkbox menu acting as one radio group. Picking an item unticks the others and sends
 * "FontName_<id>", e.g. "FontName_2" for Helvetica.
 */
public class TCFontNameMenu
  extends Menu
  implements ItemListener
{

  public final static int FontNameAsIs   = 0;
  public final static int FontTimes      = 1;
  public final static int FontHelvetica  = 2;
  public final static int FontCourier    = 3;
  public final static int FontDingbats   = 4;

  public final static String FontNameList[] =
  {
    "As Is",
    "Times",
    "Helvetica",
    "Courier",
    "Dingbats"
  };

  boolean withAsIs;
  ActionListener Listener;

  int currentFontNameId;

  public TCFontNameMenu(String title, boolean tornOff, boolean withAsIs,ActionListener Listener)
  {
    super(title,tornOff);
    // parameters
    this.withAsIs = withAsIs;
    this.Listener = Listener;
    // the real schtuff
    int id = 0;
    if(!withAsIs) // skip if unwanted
      id++;
    CheckboxMenuItem item = null;
    while(id < FontNameList.length)
    {
      add(item = new CheckboxMenuItem(FontNameList[id]));
      item.addItemListener(this);
      id++;
    }
    // Starts at "As Is" even when that item is absent. getFontName then returns null and no item
    // is ticked.
    currentFontNameId = FontNameAsIs;
  }

  public String getFontName()
  {
    if(currentFontNameId == FontNameAsIs) // means "As Is"
      return(null);
    else // value greater 0, search in list
      return(FontNameList[currentFontNameId]);
  }

  public int getFontNameId()
  {
    return(currentFontNameId);
  }

  public void itemStateChanged(ItemEvent ev)
  {
    // derive ID
    int id = 0;
    // Finds the source item's menu position. The offset below turns it into the full-list ID.
    while((id < getItemCount()) && (ev.getSource() != getItem(id)))
      id++;
    // add offset if needed
    if(!withAsIs)
      id++;
    // set internal data and visual representation
    setFontNameId(id);
    // notify anyone interested
    Listener.actionPerformed(new ActionEvent(this,ActionEvent.ACTION_PERFORMED,
      "FontName_"+id,0));
  }

  /**
   * An unknown name leaves the state unchanged and sends no event.
   */
  public void setFontName(String newFontName)
  {
    if(withAsIs && (newFontName == null))
      // i.e. first is used if null was given
      setFontNameId(0);
    else
    {
      // search in list
      int id = 1; // skip the leading "As Is"
      while(id < FontNameList.length)
        if(FontNameList[id].equals(newFontName))
        {
          setFontNameId(id);
          break;
        }
        else
          id++;
    }
  }

  /**
   * Stores the full-list ID, then ticks only the item at the shifted menu position. setState fires
   * no item event, so this cannot loop.
   */
  public void setFontNameId(int newFontNameId)
  {
    currentFontNameId = newFontNameId;
    // resolve special case "As Is" present or not
    if(!withAsIs)
      newFontNameId--;
    // set all and pick the selected one
    for(int id=0; id<getItemCount(); id++)
      ((CheckboxMenuItem)getItem(id)).setState(id==newFontNameId);
  }

} // class TCFontNameMenu
