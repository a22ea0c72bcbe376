/*
 * Draws one line of text inside a beveled frame, placed by one of nine compass alignments within
 * the area left after the frame thickness and inner padding. The work is split into two lazy
 * stages driven by flags: calibration measures the text and an optional pattern string with the
 * current font's metrics, and arrangement turns those sizes into a baseline position. Paint and
 * the size queries run whichever stage is pending. Setters for text and font request calibration,
 * setters for alignment and insets request only arrangement, and each repaints only when the value
 * actually changes. The reported minimum and preferred sizes are identical.
 */
package sunda.lite;

import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Insets;

public final class TextLabel extends Control
{ public final static int NoFrame     = 0;
  public final static int RaisedFrame = 1;
  public final static int SunkenFrame = 2;
  public final static int FlatFrame   = 3; 
  public final static int GrooveFrame = 4;
  public final static int RidgeFrame  = 5;

  /**
   * Alignment codes run from 10 to 18 as compass points. Align_Left, Align_Center and Align_Right
   * are aliases with the values of Align_W, Align_C and Align_E, so either name passes validation.
   */
  public final static int Align_Left   = 17;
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

  public final static int     DefFrameThickness = 0;
  public final static int     DefFrameRelief    = 0; 
  public final static Color   DefLightColor     = Color.white;
  public final static Color   DefDarkColor      = Color.darkGray;
  public final static int     DefAlignment      = Align_Left;
  public final static int     DefWidth          = 2;
  public final static int     DefHeight         = 2;

           String  Text;
           int     Alignment;
           Font    TextFont;
           /**
            * Optional sample string whose measured width can widen the minimum and preferred size
            * beyond the current text, reserving room for other texts.
            */
           String  Pattern;
           /**
            * Inner padding on each side, set by setInsets and reported back by getInsets.
            */
           int     IPadL;
           int     IPadR;
           int     IPadT;
           int     IPadB;
           /**
            * Default font created lazily by getFont when there is neither an own font nor a parent
            * font.
            */
           Font    act_Font;
           /**
            * Ascent from the last calibration; doArrangement adds it to TextY because drawString
            * places text by its baseline.
            */
           int     TextBase;
           int     TextWidth;
           int     TextHeight;
           /**
            * Space inside the frame and padding, recomputed by doArrangement.
            */
           int     CellWidth;
           int     CellHeight;
           /**
            * Baseline start of the text, computed by doArrangement and read by paint.
            */
           int     TextX;
           int     TextY;
           int     PatternWidth;
           int     PatternHeight;

  /**
   * Empty text with no frame, left alignment and no minimum size, default bevel colors, and the
   * inherited background, font and text color.
   */
  public TextLabel()
  { this("", 0, 0, Align_Left, 0, 0, DefLightColor, DefDarkColor,
         null, null, null);
  }

  public TextLabel(String text)
  { this(text, 0, 0, Align_Left, 0, 0, DefLightColor, DefDarkColor,
         null, null, null);
  }

  public TextLabel(String text, int align)
  { this(text, 0, 0, align, 0, 0, DefLightColor, DefDarkColor,
         null, null, null);
  }

  /**
   * min_dy becomes the minimum height handed to the superclass.
   */
  public TextLabel(String text, int align, int min_dy)
  { this(text, 0, 0, align, 0, min_dy, DefLightColor, DefDarkColor,
         null, null, null);
  }

  public TextLabel(String text, int align, Font text_font)
  { this(text, 0, 0, align, 0, 0, DefLightColor, DefDarkColor,
         null, text_font, null);
  }

  public TextLabel(String text, int align, Font text_font, Color text_color)
  { this(text, 0, 0, align, 0, 0, DefLightColor, DefDarkColor,
         null, text_font, text_color);
  }

  /**
   * Throws IllegalArgumentException for any alignment outside the nine compass codes, after the
   * superclass constructor has already run. Null text becomes an empty string so later equals and
   * measuring calls never see null. A null font leaves the font to the parent or default, and a
   * null text color keeps the inherited foreground.
   */
  public TextLabel(String text, int border_thickness, int frame_relief,
                   int align, int min_dx, int min_dy,
                   Color light_color, Color dark_color, Color back_color,
                   Font text_font, Color text_color)
  { super(border_thickness, frame_relief, min_dx, min_dy,
          light_color, dark_color, back_color);
    Text = (text == null) ? "" : text;
    if (    align != Align_C && align != Align_N 
         && align != Align_S && align != Align_E && align != Align_W
         && align != Align_NW
         && align != Align_NE
         && align != Align_SW
         && align != Align_SE
       )
    { throw new IllegalArgumentException("illegal \"Alignment\" ("+align+")");
    }
    Alignment     = align;
    TextFont      = text_font;
    if (text_color != null) setForeground(text_color);
    IPadL = IPadR = IPadT = IPadB = 0;                                          
    PatternWidth = PatternHeight = 0;
    Pattern       = null;
  }

   /**
    * Decides whether measurements are stale. A pending Calibration_required flag wins, and an own
    * font leaves nothing else to check. Without an own font, having no parent or no parent font
    * asks for calibration only until act_Font exists. A parent font asks for it unless it is the
    * very same object as act_Font.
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
    * Example: Width 100, FrameThickness 2, IPadL and IPadR 3, TextWidth 40 and Align_C give
    * CellWidth 100-4-6 = 90 and TextX 2+3+(90-40)/2 = 30. Text wider than the cell gives a
    * negative offset for the centered and far-side alignments.
    */
   void doArrangement()
   { if (Calibration_required) doCalibration();
     TextX = FrameThickness + IPadL;
     TextY = FrameThickness + IPadT;
     CellWidth  = Width  - 2*FrameThickness - IPadL - IPadR;
     CellHeight = Height - 2*FrameThickness - IPadT - IPadB;

     switch (Alignment)
     { case Align_W  : TextY += (CellHeight-TextHeight)/2;
                       break;
       // NW keeps the top-left corner of the cell unchanged.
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
     // Moves from the top of the text box down to the baseline that drawString expects.
     TextY += TextBase;
     Arrangement_required = false;
   }

   /**
    * Measures text and pattern with the font that getFont resolves, then marks arrangement pending
    * because the new sizes change the position.
    */
   void doCalibration()
   { FontMetrics fm  = getFontMetrics(getFont());
     TextBase        = fm.getAscent();
     // Height is the metrics height plus leading; the pattern reuses the same height.
     TextHeight      = fm.getHeight() + fm.getLeading();
     TextWidth       = fm.stringWidth(Text);
     PatternWidth    = (Pattern == null) ? 0 : fm.stringWidth(Pattern);
     PatternHeight   = TextHeight;
     Calibration_required = false;
     Arrangement_required = true;
   }

  public int getAlignment()
  { return Alignment;
  }

  /**
   * Font precedence is the font from setFont or the constructor, then the parent's font, then a
   * bold 12 point Helvetica created once and kept in act_Font.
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
   * Builds a new object on each call from the padding, in AWT's top, left, bottom, right order, so
   * changing it leaves the label untouched.
   */
  public Insets getInsets()
  { return new Insets(IPadT,IPadL,IPadB,IPadR);
  }

  /**
   * Width is the wider of text and pattern plus both frame sides and both pads, never below
   * MinWidth. For example, text 40, pattern 60, frame 2 and pads 3 and 3 give 60+4+6 = 70. Height
   * is text height plus frame and vertical pads, never below MinHeight.
   */
  public Dimension getMinimumSize()
  { if (Calibration_wanted()) doCalibration();
    Dimension dim = new Dimension(
        max(MinWidth,  max(PatternWidth, TextWidth)+2*FrameThickness+IPadL+IPadR),
        max(MinHeight, TextHeight+2*FrameThickness+IPadT+IPadB)
                                          );
    return dim;
  }

  public String getPattern()
  { return Pattern;
  }
  
  /**
   * Uses the same formula as getMinimumSize, so layouts get one size for both queries.
   */
  public Dimension getPreferredSize()
  { if (Calibration_wanted()) doCalibration();
    Dimension dim = new Dimension(
        max(MinWidth,  max(PatternWidth, TextWidth)+2*FrameThickness+IPadL+IPadR),
        max(MinHeight, TextHeight+2*FrameThickness+IPadT+IPadB)
                                 );
    return dim;
  }

  public String getText()
  { return Text;
  }

  /**
   * Brings measurements and position up to date, then draws the bevel over the whole bounds with
   * the background color, and the text on top of it.
   */
  public void paint(Graphics g)
  { if (Calibration_wanted()) doCalibration();
    if (Arrangement_required) doArrangement();
    // draw frame
    BevelRect.draw(g, 0, 0, Width, Height, 
                   FrameThickness, FrameRelief,
                   LightColor, DarkColor, getBackground());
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
   * Uses the same validation as the constructor. A new alignment needs only a new position, not
   * new measurements.
   */
  public void setAlignment(int align)
  { if (    align != Align_C && align != Align_N 
         && align != Align_S && align != Align_E && align != Align_W
         && align != Align_NW
         && align != Align_NE
         && align != Align_SW
         && align != Align_SE
       )
    { throw new IllegalArgumentException("illegal \"Alignment\" ("+align+")");
    }
    if (Alignment != align)
    { Alignment = align;
      Arrangement_required = true;
      repaint();
    }
  }

  /**
   * Compares by reference, so an equal but distinct Font still triggers remeasuring. Null falls
   * back to the parent or default font.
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
   * Padding changes only the position, so calibration is not requested; the size queries read the
   * new pads directly.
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
   * Returns early when the pattern is unchanged, meaning both are null or the strings are equal.
   * While calibration is wanted it only stores the pattern, and doCalibration measures it later;
   * otherwise it measures right away. It neither repaints nor marks a stage pending.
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
   * Null counts as empty text. Only a real change in content forces remeasuring and a repaint.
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
   * Text longer than 20 characters is cut to its first 17 plus "...". The color is printed from
   * getRGB including alpha, so opaque black shows as ff000000.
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
   * Returns the largest of the three values; on ties it returns the later argument.
   */
  private final int max(int i1, int i2, int i3)
  { if (i1 > i2)
    { if (i1 > i3) return i1; return i3;
    }
    else
    { if (i2 > i3) return i2; return i3;
    }
  }

  private final int min(int i1, int i2)
  { return (i1 < i2) ? i1 : i2;
  }
}
