/*
 * Menu of independent style toggles (Plain, Bold, Italic, optionally Underline, optionally led by
 * "As Is") whose state lives in four boolean flags. Each handled click goes through setFontStyle,
 * which stores the flags and then rewrites the checkboxes from them, so the checkmarks follow the
 * flags rather than the click itself. itemStateChanged maps the clicked item to a flag change and
 * reports it to the ActionListener as a "FontStyle_..." command. getFontStyle and getFontStyleId
 * read the flags back as an AWT style or as a bit-sum id using the same bit values as
 * TCFontStyleChoice.
 */
import java.awt.CheckboxMenuItem;
import java.awt.Font;
import java.awt.Menu;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;

//*****************************************************************************
// TCFontStyleMenu
//*****************************************************************************

public class TCFontStyleMenu extends Menu implements ItemListener {

  public static final int FontStyleAsIs = 8;

  public static final int FontBold      = 1;
  public static final int FontItalic    = 2;
  public static final int FontUnderline = 4;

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
  boolean withUnderline;
  ActionListener Listener;

  boolean isAsIs;
  boolean isBold;
  boolean isItalic;
  boolean isUnderlined;

//-----------------------------------------------------------------------------
// Constructor
//-----------------------------------------------------------------------------

  public TCFontStyleMenu(
    String title,
    boolean showsTearOff,
    boolean withAsIs,
    boolean withUnderline,
    ActionListener Listener) {

    super(title, showsTearOff);

    this.withAsIs = withAsIs;
    this.withUnderline = withUnderline;
    this.Listener = Listener;
    CheckboxMenuItem MenuItem;
    int Style;
    // Style equals Idx, so the items are the FontStyleName entries below index 4: "As Is" when
    // enabled, then "Plain", "Bold" and "Italic". "Underline" at index 5 is added separately
    // because index 4 is "Bold Italic".
    for (int Idx = withAsIs ? 0 : 1; (Style = Idx) < 4; Idx++) {
      (MenuItem = new CheckboxMenuItem(TCFontStyleMenu.FontStyleName[Style])).addItemListener(this);
      add(MenuItem);
    }
    if (withUnderline) {
      (MenuItem = new CheckboxMenuItem(TCFontStyleMenu.FontStyleName[5])).addItemListener(this);
      add(MenuItem);
    }
    // Without an "As Is" entry the menu starts as Plain; no checkbox state is set here.
    isAsIs = withAsIs;
    isUnderlined = false;
    isItalic = false;
    isBold = false;
  }

//-----------------------------------------------------------------------------
// OBJECT METHODS
//-----------------------------------------------------------------------------

  public int getFontStyle() {
    // Returns -1 for "As Is". Underline has no AWT Font style bit, so only bold and italic appear,
    // e.g. bold plus italic gives Font.BOLD|Font.ITALIC = 3.
    if (isAsIs) {
      return -1;
    } else {
      return (isBold ? Font.BOLD : Font.PLAIN)
           | (isItalic ? Font.ITALIC : Font.PLAIN);
    }
  }

  public int getFontStyleId() {
    if (isAsIs) {
      // 8 lies outside the bits 1, 2 and 4, so it never collides with a style combination.
      return TCFontStyleMenu.FontStyleAsIs;
    } else {
      return (isBold      ? TCFontStyleMenu.FontBold      : 0)
           | (isItalic    ? TCFontStyleMenu.FontItalic    : 0)
           | (isUnderlined? TCFontStyleMenu.FontUnderline : 0) ;
    }
  }

  public void itemStateChanged(ItemEvent event) {
    int idx = 0;
    while(idx < getItemCount() && event.getSource() != getItem(idx)) {
      idx++;
    }
    // Position 0 is "As Is" only when that entry exists.
    if (withAsIs && idx == 0) {
      setFontStyle(true, false, false, false);
      Listener.actionPerformed(new ActionEvent(this, ActionEvent.ACTION_FIRST,
        new StringBuffer("FontStyle_AsIs").toString(), 0));
      return;
    }
    // Without "As Is" the position is raised by one, so the cases below hold for both layouts: 1
    // Plain, 2 Bold, 3 Italic, 4 Underline.
    if (!withAsIs) {
      idx++;
    }
    // Each case sets one flag to true and keeps the others; flags are cleared only through "As
    // Is", "Plain", setFontStyle or setFontStyleId.
    switch (idx) {
      case 1:
        setFontStyle(false, false, false, false);
        Listener.actionPerformed(new ActionEvent(this, ActionEvent.ACTION_FIRST,
          new StringBuffer("FontStyle_Plain").toString(), 0));
        return;
      case 2:
        // setFontStyle rewrites the checkboxes, so clicking an already checked "Bold" leaves it
        // checked instead of clearing it.
        setFontStyle(false, true, isItalic, isUnderlined);
        Listener.actionPerformed(new ActionEvent(this, ActionEvent.ACTION_FIRST,
          new StringBuffer("FontStyle_Bold").toString(), 0));
        return;
      case 3:
        setFontStyle(false, isBold, true, isUnderlined);
        Listener.actionPerformed(new ActionEvent(this, ActionEvent.ACTION_FIRST,
          new StringBuffer("FontStyle_Italic").toString(), 0));
        return;
      case 4:
        setFontStyle(false, isBold, isItalic, true);
        Listener.actionPerformed(new ActionEvent(this, ActionEvent.ACTION_FIRST,
          new StringBuffer("FontStyle_Underline").toString(), 0));
        return;
    }
  }

  public void setFontStyle(
    boolean isAsIs,
    boolean isBold,
    boolean isItalic,
    boolean isUnderlined) {

    this.isAsIs = isAsIs;
    this.isBold = isBold;
    this.isItalic = isItalic;
    this.isUnderlined = isUnderlined;

    // Relies on the item order from the constructor: "As Is", Plain, Bold, Italic, Underline,
    // shifted down by one when "As Is" is absent.
    if (withAsIs && isAsIs) {
      ((CheckboxMenuItem) getItem(0)).setState(true);
      ((CheckboxMenuItem) getItem(1)).setState(false);
      ((CheckboxMenuItem) getItem(2)).setState(false);
      ((CheckboxMenuItem) getItem(3)).setState(false);
      if (withUnderline) {
        ((CheckboxMenuItem) getItem(4)).setState(false);
      }
    } else {
      if (withAsIs) {
        ((CheckboxMenuItem) getItem(0)).setState(false);
      }
      ((CheckboxMenuItem) getItem(withAsIs ? 1 : 0)).setState(!isBold && !isItalic && !isUnderlined);
      ((CheckboxMenuItem) getItem((withAsIs ? 1 : 0) + 1)).setState(isBold);
      ((CheckboxMenuItem) getItem((withAsIs ? 1 : 0) + 2)).setState(isItalic);
      if (withUnderline) {
        ((CheckboxMenuItem) getItem((withAsIs ? 1 : 0) + 3)).setState(isUnderlined);
      }
    }
  }

  public void setFontStyleId(int Style) {
    // Without "As Is", 8 has none of the bits 1, 2 or 4 set and so yields Plain.
    if (withAsIs && Style == TCFontStyleMenu.FontStyleAsIs) {
      setFontStyle(true, false, false, false);
    } else {
      setFontStyle(false,
        (Style & TCFontStyleMenu.FontBold)      != 0,
        (Style & TCFontStyleMenu.FontItalic)    != 0,
        (Style & TCFontStyleMenu.FontUnderline) != 0);
    }
  }
}
