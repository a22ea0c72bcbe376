import java.awt.Choice;
import java.awt.event.ItemListener;

public class  TCFontSizeChoice
  extends Choice
{

  public final static int FontSizeAsIs = 0;

  /**
   * Entry 0 is the "As Is" marker, so 0 is never offered as a size.
   */
  public final static int FontSizeList[] =
  {
     0,         // stands for "As Is"
     8,
     9,10,11,12,
    14,18,
    20,22,24,
    26,28,
    36,48,72,
  };

  boolean withAsIs;

  /**
   * "As Is" goes first so that the index equals the list position. Without it, index i is
   * FontSizeList[i+1], so index 0 means 8.
   */
  public TCFontSizeChoice(boolean withAsIs, ItemListener Listener)
  {
    super();
    // parameters
    this.withAsIs = withAsIs;
    // the real schtuff
    int id = 1; // skip the leading 0
    if(withAsIs) // place at front
      addItem("As Is");
    while(id < FontSizeList.length)
      addItem(String.valueOf(FontSizeList[id++]));
    addItemListener(Listener);
  }

  public int getFontSize()
  {
    if(withAsIs)
      return(FontSizeList[getSelectedIndex()]);
    else
      return(FontSizeList[getSelectedIndex()+1]);
  }

  public int getFontSizeId()
  {
    if(withAsIs)
      return(getSelectedIndex());
    else
      return(getSelectedIndex()+1);
  }

  public void setFontSize(int newFontSize)
  {
    if(withAsIs && (newFontSize == 0))
      // i.e. first is used if 0 was given
      select(0);
    else
    {
      // search in list
      int id = 1; // skip the leading "As Is"
      // A size not in the list, or 0 when "As Is" is absent, leaves the selection unchanged.
      while(id < FontSizeList.length)
        if(FontSizeList[id] == newFontSize)
        {
          select(withAsIs ? id : id-1);
          break;
        }
        else
          id++;
    }
  }

  public void setFontSizeId(int newFontSizeId)
  {
    if(withAsIs)
      select(newFontSizeId);
    else
      select(newFontSizeId-1);
  }

} // class TCFontSizeChoice
