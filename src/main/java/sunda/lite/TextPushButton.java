/*
 * Push button that draws one line of text over the button body painted by the superclass, placed
 * by one of nine compass alignments. It keeps two lazy stages behind flags, as TextLabel does.
 * Calibration measures the text and an optional pattern with the resolved font, and arrangement
 * computes the baseline inside the area left by the border thickness, a fixed margin and inner
 * padding. Constructors forward the listener, command, border and color settings and the
 * quick-info text to the superclass, and validate the alignment here. Text and font setters
 * request calibration, alignment and inset setters request arrangement, and each repaints only on
 * an actual change.
 */
package sunda.lite;

import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Insets;
import java.awt.event.ActionListener;

public class TextPushButton extends PushButton
{ public final static int Align_Left   = 17;
  public final static int Align_Center = 10;
  public final static int Align_Right  = 13;
  public final static int Align_C  = 10;
  public final static int Align_N  = 11;
  public final static int Align_NE = 12;
  public final static int Align_E  = 13;
  public final static int Align_SE = 14;
  public final static int Align_S  = 15;
  public final static int Align_SW = 16;
  public final static int Align_W  = 17;
  public final static int Align_NW = 18;

  /**
   * Border modes handed to the superclass.
   */
  public final static  int    NoBorder       = 0;
  public final static  int    AngularBorder  = 1;
  public final static  int    RoundBorder    = 2;

  /**
   * Defaults for the shorter constructors: centered text, a 1-pixel frame and border, a round
   * black border, and light gray up and gray down colors.
   */
  public final static  int    DefBorderThickness = 1;
  public final static  int    DefBorderMode      = RoundBorder;
  public final static  Color  DefBorderColor     = Color.black;
  public final static  int    DefFrameThickness  = 1; 
  public final static  Color  DefLightColor      = Color.white;
  public final static  Color  DefDarkColor       = Color.darkGray;
  public final static  int    DefAlignment       = Align_Center;
  public final static  int    DefWidth           = 2;
  public final static  int    DefHeight          = 2;
  public final static  Color  DefUpColor         = Color.lightGray;
  public final static  Color  DefDownColor       = Color.gray;

           String  Text;
           int     Alignment;
           Font    TextFont;
           /**
            * Optional sample string whose width can enlarge the reported sizes beyond the current
            * text.
            */
           String  Pattern;
           int     IPadL;
           int     IPadR;
           int     IPadT;
           int     IPadB;
           /**
            * Bold 12 point Helvetica created by getFont only when there is neither an own font nor
            * a parent font.
            */
           Font    act_Font;
           /**
            * Ascent from the last calibration, added so TextY ends on the baseline.
            */
           int     TextBase;
           int     TextWidth;
           int     TextHeight;
           int     CellWidth;
           int     CellHeight;
           /**
            * Baseline start of the text, recomputed by doArrangement and used by paint.
            */
           int     TextX;
           int     TextY;
           int     PatternWidth;
           int     PatternHeight;

  /**
   * Uses all defaults, with no listener, command, font, text color or quick-info text.
   */
  public TextPushButton()
  { this("", null, null, 
         DefWidth, DefHeight, DefAlignment,
         DefFrameThickness, DefBorderMode, DefBorderColor, DefBorderThickness,
         DefLightColor, DefDarkColor, DefUpColor, DefDownColor,
         null, null, null, null
        );
  }

  public TextPushButton(String text)
  { this(text, null, null, 
         DefWidth, DefHeight, DefAlignment,
         DefFrameThickness, DefBorderMode, DefBorderColor, DefBorderThickness,
         DefLightColor, DefDarkColor, DefUpColor, DefDownColor,
         null, null, null, null
        );
  }

  /**
   * Keeps the default geometry and colors but attaches a listener, an action command, and
   * quick-info text with its manager.
   */
  public TextPushButton(String text, ActionListener aListener, String aCommand, 
                        String quickInfo_txt,
                        QuickInfoManager quickInfo_manager
                       )
  { this(text, aListener, aCommand, 
         DefWidth, DefHeight, DefAlignment,
         DefFrameThickness, DefBorderMode, DefBorderColor, DefBorderThickness,
         DefLightColor, DefDarkColor, DefUpColor, DefDownColor,
         null, null, quickInfo_txt, quickInfo_manager
        );
  }

  /**
   * Also sets the alignment, font and text color; a null font or color keeps the inherited one.
   */
  public TextPushButton(String text, ActionListener aListener, String aCommand, 
                        int alignment, Font font, Color fontColor,
                        String quickInfo_txt,
                        QuickInfoManager quickInfo_manager
                       )
  { this(text, aListener, aCommand, 
         DefWidth, DefHeight, alignment,
         DefFrameThickness, DefBorderMode, DefBorderColor, DefBorderThickness,
         DefLightColor, DefDarkColor, DefUpColor, DefDownColor,
         font, fontColor, quickInfo_txt, quickInfo_manager
        );
  }

  /**
   * Passes everything except text, alignment, font and text color to the superclass. Null text
   * becomes empty. An alignment outside the nine codes throws IllegalArgumentException after the
   * superclass is built.
   */
  public TextPushButton(String text, ActionListener aListener, String aCommand, 
                        int min_dx, int min_dy, int alignment, int frameThickness, 
                        int borderMode, Color borderColor, int borderThickness,
                        Color lightcolor, Color darkcolor, Color upColor, Color downColor,
                        Font font, Color fontColor,
                        String quickInfo_txt,
                        QuickInfoManager quickInfo_manager
                       )
  { super(aListener, aCommand, 
          min_dx, min_dy,
          frameThickness, borderMode, borderColor, borderThickness,
          lightcolor, darkcolor, upColor, downColor,
          quickInfo_txt, quickInfo_manager
         );
    Text = (text == null) ? "" : text;
    if (    alignment != Align_C  && alignment != Align_N 
         && alignment != Align_S  && alignment != Align_E && alignment != Align_W
         && alignment != Align_NW
         && alignment != Align_NE
         && alignment != Align_SW
         && alignment != Align_SE
       )
    { throw new IllegalArgumentException("illegal \"Alignment\" ("+alignment+")");
    }
    Alignment     = alignment;
    TextFont      = font;
    if (fontColor != null) setForeground(fontColor);
    IPadL = IPadR = IPadT = IPadB = 0;                                          
    PatternWidth  = PatternHeight = 0;
    Pattern       = null;
  }

   /**
    * Calibration is wanted when the flag is set, or when there is no own font and the font source
    * differs from act_Font. With no parent or no parent font, it is wanted only until act_Font
    * exists.
    */
   boolean Calibration_wanted()
   { if (Calibration_required) return true;
     if (TextFont == null)
     { Component parent = getParent(); 
       if (parent == null)
       { if (act_Font != null) return false;
         return true;
       }
       Font parent_font = parent.getFont();
       if (parent_font == null)
       { if (act_Font != null) return false;
         return true;
       }
       if (act_Font == parent_font) return false;
       return true;
     }
     return false;
   }

   /**
    * Example: Width 80, Thickness 1, no pads, TextWidth 30 and Align_C give CellWidth 80-2-5 = 73
    * and TextX 1+0+2+(73-30)/2 = 24.
    */
   void doArrangement()
   { if (Calibration_required) doCalibration();

     // The text starts 2 pixels inside the border, and the cell loses 5 pixels in each direction,
     // so 3 pixels stay free at the far side.
     TextX = Thickness + IPadL + 2;
     TextY = Thickness + IPadT + 2;
     CellWidth  = Width  - 2*Thickness - 5 - IPadL - IPadR;
     CellHeight = Height - 2*Thickness - 5 - IPadT - IPadB;

     switch (Alignment)
     { case Align_W  : TextY += (CellHeight-TextHeight)/2;
                       break;
       case Align_NW : break;
       case Align_N  : TextX += (CellWidth-TextWidth)/2;
                       break;
       case Align_NE : TextX += (CellWidth-TextWidth);
                       break;
       case Align_E  : TextX += (CellWidth-TextWidth);
                       TextY += (CellHeight-TextHeight)/2;
                       break;
       case Align_SE : TextX += (CellWidth-TextWidth);
                       TextY += (CellHeight-TextHeight);
                       break;
       case Align_S  : TextX += (CellWidth-TextWidth)/2;
                       TextY += (CellHeight-TextHeight);
                       break;
       case Align_SW : TextY += (CellHeight-TextHeight);
                       break;
       case Align_C  : TextX += (CellWidth-TextWidth)/2;
                       TextY += (CellHeight-TextHeight)/2;
                       break;
     }
     // Shifts from the top of the text box to the baseline that drawString uses.
     TextY += TextBase;
     Arrangement_required = false;
   }

   /**
    * Measures text and pattern with the resolved font, then forces a new arrangement because the
    * sizes changed.
    */
   void doCalibration()
   { FontMetrics fm    = getFontMetrics(getFont());
     TextBase          = fm.getAscent();
     TextHeight        = fm.getHeight() + fm.getLeading();
     TextWidth         = fm.stringWidth(Text);
     PatternWidth      = (Pattern  == null) ? 0 : fm.stringWidth(Pattern);
     PatternHeight     = TextHeight;
     Calibration_required = false;
     Arrangement_required = true;
   }

  public int getAlignment()
  { return Alignment;
  }

  /**
   * Uses its own font first, then the parent's font, then the lazily created default in act_Font.
   */
  public Font getFont()
  { if (TextFont != null) return TextFont;
    Component parent = getParent(); 
    Font parent_font = (parent != null) ? parent.getFont() : null;
    if (parent_font == null)
    { if (act_Font == null)
      { act_Font = new Font("Helvetica", Font.BOLD, 12);
      }
      return act_Font;
    }
    return parent_font;
  }

  /**
   * Returns a new object in AWT's top, left, bottom, right order.
   */
  public Insets getInsets()
  { return new Insets(IPadT,IPadL,IPadB,IPadR);
  }

  /**
   * Adds the same 5-pixel margin as doArrangement. For example, text 50, no pattern, Thickness 1
   * and no pads give 50+2+5 = 57 wide, or MinWidth if that is larger.
   */
  public Dimension getMinimumSize()
  { if (Calibration_wanted()) doCalibration();
    Dimension dim = new Dimension(
        max(MinWidth,  
            max(PatternWidth, TextWidth)+2*Thickness+5+IPadL+IPadR
           ),
        max(MinHeight, TextHeight+2*Thickness+5+IPadT+IPadB)
                                          );
    return dim;
  }

  public String getPattern()
  { return Pattern;
  }
  
  /**
   * Uses the same formula as getMinimumSize.
   */
  public Dimension getPreferredSize()
  { if (Calibration_wanted()) doCalibration();
    Dimension dim = new Dimension(
        max(MinWidth,
            max(PatternWidth, TextWidth)+2*Thickness+5+IPadL+IPadR
           ),
        max(MinHeight, TextHeight+2*Thickness+5+IPadT+IPadB)
                                 );
    return dim;
  }

  public String getText()
  { return Text;
  }

  /**
   * Only the pending flag triggers calibration here, so a parent font change is noticed when a
   * size query runs Calibration_wanted. The superclass paints the button first so the text lands
   * on top.
   */
  public void paint(Graphics g)
  { if (Calibration_required) doCalibration();
    if (Arrangement_required) doArrangement();
    super.paint(g);
    // draw text
    g.setFont(getFont());
    if (isEnabled())
    { g.setColor(getForeground());
      g.drawString(Text, TextX, TextY);
    }
    else
    { g.setColor(Color.white);
      g.drawString(Text, TextX+1, TextY+1);
      g.setColor(Color.gray);
      g.drawString(Text, TextX, TextY);
    }
  }

  /**
   * New alignment needs only a new position, not new measurements.
   */
  public void setAlignment(int alignment)
  { if (    alignment != Align_C  && alignment != Align_N 
         && alignment != Align_S  && alignment != Align_E && alignment != Align_W
         && alignment != Align_NW
         && alignment != Align_NE
         && alignment != Align_SW
         && alignment != Align_SE
       )
    { throw new IllegalArgumentException("illegal \"Alignment\" ("+alignment+")");
    }
    if (Alignment != alignment)
    { Alignment = alignment;
      Arrangement_required = true;
      repaint();
    }
  }

  /**
   * Reference comparison, so a distinct but equal Font still remeasures; null falls back to the
   * parent or default font.
   */
  public void setFont(Font font)
  { if (TextFont != font)
    { TextFont = font;
      Calibration_required = true;
      repaint();
    }
  }

  /**
   * Null clears all padding.
   */
  public void setInsets(Insets insets)
  { if (insets == null)
    { setInsets(0, 0, 0, 0);
      return;
    }
    setInsets(insets.top, insets.left, insets.bottom, insets.right);
  }

  /**
   * Padding affects position and reported size but not text measurements, so only arrangement is
   * requested.
   */
  public void setInsets(int top, int left, int bottom, int right)
  { if (    left != IPadL  || right != IPadR
         || top  != IPadT  || bottom != IPadB
       )
    { IPadL = left;
      IPadR = right;
      IPadT = top;
      IPadB = bottom;
      Arrangement_required = true;
      repaint();
    }
  }

  /**
   * Skips an unchanged pattern. If calibration is wanted it defers measuring to doCalibration;
   * otherwise it measures now, without repainting or marking a stage pending.
   */
  public void setPattern(String pattern)
  { if (pattern == null)
    { if(Pattern == null) return;
    }
    else if (Pattern != null && Pattern.equals(pattern)) return;
    Pattern = pattern;
    if (Calibration_wanted()) return;
    FontMetrics fm  = getFontMetrics(getFont());
    PatternWidth    = (pattern == null) ? 0 : fm.stringWidth(pattern);
    PatternHeight   = fm.getHeight() + fm.getLeading();
  }

  /**
   * Null becomes empty text; only a change in content remeasures and repaints.
   */
  public void setText(String text)
  { if (text == null) text = "";
    if (!Text.equals(text))
    { Text = text;
      Calibration_required = true;
      repaint();
    }
  }

  /**
   * Text over 20 characters shows as its first 17 plus "..."; the color hex includes the alpha
   * byte.
   */
  protected String paramString()
  { String param
    = 
      super.paramString()+","
      +"Text=\""
      +((Text.length() > 20) ? Text.substring(0,17)+"..." : Text)
      +"\","
      +"Alignment="+Alignment+","
      +"Insets(TLBR)="+IPadT+":"+IPadL+":"+IPadB+":"+IPadR+","
      +"TextFont="+getFont()+","
      +"TextColor=#"+Integer.toHexString(getForeground().getRGB())
    ;
    return param;
  }

  private final int max(int i1, int i2)
  { return (i1 > i2) ? i1 : i2;
  }

  /**
   * Returns the largest value, preferring the later argument on ties.
   */
  private final int max(int i1, int i2, int i3)
  { if (i1 > i2)
    { if (i1 > i3) return i1; return i3;
    }
    if (i2 > i3) return i2; return i3;
  }

  private final int min(int i1, int i2)
  { return (i1 < i2) ? i1 : i2;
  }
}
