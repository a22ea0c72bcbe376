/*
 * Drop-down list of font style combinations whose ids are bit sums of FontBold, FontItalic and
 * FontUnderline, with FontStyleAsIs (8) as a separate id outside those bits. The getters and
 * setters convert between an id and a list position. The position equals the id, or the id plus
 * one when "As Is" leads the list.
 */
import java.awt.Choice;
import java.awt.event.ItemListener;

//*****************************************************************************
// TCFontStyleChoice
//*****************************************************************************

public class TCFontStyleChoice extends Choice {

  public static final int FontStyleAsIs = 8;

  public static final int FontBold      = 1;
  public static final int FontItalic    = 2;
  public static final int FontUnderline = 4;

  /**
   * Array position is the id plus one, e.g. "Bold Italic" at 4 is id 1+2=3; "As Is" sits at 0.
   */
  public static final String[] FontStyleName = {
    "As Is",
    "Plain",
    "Bold",
    "Italic",
    "Bold Italic",
    "Underline",
    "Bold Underline",
    "Italic Underline",
    "Bold Italic Underline"};

  boolean withAsIs;

//-----------------------------------------------------------------------------
// Constructor
//-----------------------------------------------------------------------------

  public TCFontStyleChoice(
    boolean withAsIs,
    boolean withUnderline,
    ItemListener Listener) {

    this.withAsIs = withAsIs;

    // Limit 5 stops after "Bold Italic", so without underline only ids 0 to 3 are offered.
    int Limit = withUnderline ? 9 : 5;
    for (int Idx = withAsIs ? 0 : 1; Idx < Limit; Idx++) {
      addItem(TCFontStyleChoice.FontStyleName[Idx]);
    }
    addItemListener(Listener);
  }

//-----------------------------------------------------------------------------
// OBJECT METHODS
//-----------------------------------------------------------------------------

  public int getFontStyleId() {
    // With "As Is", position 0 reports id 8 and every other position is shifted down by one.
    if (withAsIs) {
      if (getSelectedIndex() == 0) {
        return TCFontStyleChoice.FontStyleAsIs;
      } else {
        return getSelectedIndex() - 1;
      }
    } else {
      return getSelectedIndex();
    }
  }

  public void setFontStyle(
    boolean isAsIs,
    boolean isBold,
    boolean isItalic,
    boolean isUnderlined) {
    if (withAsIs && isAsIs) {
      select(0);
    } else {
      // Example with "As Is": bold and italic select 1+1+2=4, the "Bold Italic" entry.
      select((withAsIs ? 1 : 0)
        + (isBold      ? TCFontStyleChoice.FontBold      : 0)
        + (isItalic    ? TCFontStyleChoice.FontItalic    : 0)
        + (isUnderlined? TCFontStyleChoice.FontUnderline : 0));
    }
  }

  public void setFontStyleId(int ID) {
    if (withAsIs) {
      if (ID == TCFontStyleChoice.FontStyleAsIs) {
        select(0);
      } else {
        // With "As Is" present the list is one longer, so id 3 selects position 4.
        select(ID + 1);
      }
    } else {
      select(ID);
    }
  }
}
