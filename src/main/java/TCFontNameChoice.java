import java.awt.Choice;
import java.awt.event.ItemListener;

/**
 * With "As Is", the list index equals the font ID. Without it, index i is ID i+1, so Helvetica (ID
 * 2) sits at index 1.
 */
public class TCFontNameChoice
extends Choice
{

  public final static int FontNameAsIs    = 0;
  public final static int FontTimes      = 1;
  public final static int FontHelvetica  = 2;
  public final static int FontCourier    = 3;
  public final static int FontDingbats   = 4;

  /**
   * The order must match the Font* constants, which index this array.
   */
  public final static String FontNameList[] =
  {
    "As Is",
    "Times",
    "Helvetica",
    "Courier",
    "Dingbats"
  };

  boolean withAsIs;

  public TCFontNameChoice(boolean withAsIs, ItemListener Listener)
  {
    super();
    // parameters
    this.withAsIs = withAsIs;
    // the real schtuff
    int id = 0;
    if(!withAsIs) // skip if unwanted
      id++;
    while(id < FontNameList.length)
      addItem(FontNameList[id++]);
    addItemListener(Listener);
  }

  public String getFontName()
  {
    if(withAsIs)
    {
      if(getSelectedIndex() == 0) // means "As Is"
        return(null);
      else // value greater 0, search in list
        return(FontNameList[getSelectedIndex()]);
    }
    else // return only a minimal constant value
      return(FontNameList[getSelectedIndex()+1]);
  }

  public int getFontNameId()
  {
    if(withAsIs)
      return(getSelectedIndex());
    else
      return(getSelectedIndex()+1);
  }

  public void setFontName(String newFontName)
  {
    if(withAsIs && (newFontName == null))
      // i.e. first is used if null was given
      select(0);
    else
    {
      // search in list
      int id = 1; // skip the leading "As Is"
      // An unknown name, or null when "As Is" is absent, leaves the selection unchanged.
      while(id < FontNameList.length)
        if(FontNameList[id].equals(newFontName))
        {
          select(withAsIs ? id : id-1);
          break;
        }
        else
          id++;
    }
  }

  public void setFontNameId(int newFontNameId)
  {
    if(withAsIs)
      select(newFontNameId);
    else
      select(newFontNameId-1);
  }

} // class TCFontNameChoice
