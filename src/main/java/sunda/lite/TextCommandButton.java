package sunda.lite;

import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Insets;
import java.awt.event.ActionListener;

public class TextCommandButton extends CommandButton
{

	/**
	 * Align_Left, Align_Center and Align_Right are the same numbers as Align_W, Align_C and
	 * Align_E. The checks accept 10 to 18 only.
	 */
	public static final int Align_Left = 17;
	public static final int Align_Center = 10;
	public static final int Align_Right = 13;

	public static final int Align_C = 10;
	public static final int Align_N = 11;
	public static final int Align_NE = 12;
	public static final int Align_E = 13;
	public static final int Align_SE = 14;
	public static final int Align_S = 15;
	public static final int Align_SW = 16;
	public static final int Align_W = 17;
	public static final int Align_NW = 18;

	// Feature Flags for Border
	// ~~~~~~~~~~~~~~~~~~~~~~~~

	public static final int NoBorder = 0;
	public static final int AngularBorder = 1;
	public static final int RoundBorder = 2;

	// constants for defaults
	// ~~~~~~~~~~~~~~~~~~~~~~

	public static final int DefBorderThickness = 1;
	public static final int DefBorderMode = 2;
	public static final Color DefBorderColor = Color.black;
	public static final int DefFrameThickness = 1;

	public static final Color DefLightColor = Color.white;
	public static final Color DefDarkColor = Color.darkGray;
	public static final int DefAlignment = Align_Center;
	public static final int DefWidth = 2;
    public static final int DefHeight = 2;

	public static final Color DefUpColor = Color.lightGray;
	public static final Color DefDownColor = Color.gray;

	// instance data

	String Text;		// NOT final
	int Alignment;
	Font TextFont;
	String Pattern;
	int IPadL,IPadR,IPadT,IPadB;

	Font act_Font;		// actual font (active)
	int TextBase;
	int TextWidth,TextHeight;		// extension of caption
	int CellWidth,CellHeight;
	int TextX,TextY;			// text coordinates
	int PatternWidth,PatternHeight;	// dimension of pattern

	// constructors
	// ~~~~~~~~~~~~

	public TextCommandButton()
	{
		this("",null,null,DefWidth,DefHeight,
			DefAlignment,DefBorderThickness,DefBorderMode,DefBorderColor,
			DefFrameThickness,DefLightColor,DefDarkColor,
			DefUpColor,DefDownColor,
			null,null,null,null);
	}

	public TextCommandButton(String text)
	{
		this(text,null,null,DefWidth,DefHeight,
			DefAlignment,DefBorderThickness,DefBorderMode,DefBorderColor,
			DefFrameThickness,DefLightColor,DefDarkColor,
			DefUpColor,DefDownColor,
			null,null,null,null);
	}

	public TextCommandButton(String text,ActionListener actionListener,String actionCommand,String quickInfo,QuickInfoManager quickInfoManager)
	{
		this(text,actionListener,actionCommand,DefWidth,DefHeight,
			DefAlignment,DefBorderThickness,DefBorderMode,DefBorderColor,
			DefFrameThickness,DefLightColor,DefDarkColor,
			DefUpColor,DefDownColor,
			null,null,quickInfo,quickInfoManager);
	}

	public TextCommandButton(String text,ActionListener actionListener,String actionCommand,int alignment,
		Font textFont,Color textColor,String quickInfo,QuickInfoManager quickInfoManager)
	{
		this(text,actionListener,actionCommand,DefWidth,DefHeight,
			alignment,DefBorderThickness,DefBorderMode,DefBorderColor,
			DefFrameThickness,DefLightColor,DefDarkColor,
			DefUpColor,DefDownColor,
			textFont,textColor,quickInfo,quickInfoManager);
	}

	// primary constructor
	public TextCommandButton(String text,ActionListener actionListener,String actionCommand,int width,int height,
		int alignment,int border_thickness,int border_mode,Color border_color,int frame_thickness,Color light_color,Color dark_color,
		Color up_color,Color down_color,Font textFont,Color textColor,String quickInfo,QuickInfoManager quickInfoManager)
	{
		super(actionListener,actionCommand,width,height,
			border_thickness,border_mode,border_color,frame_thickness,light_color,dark_color,
			up_color,down_color,quickInfo,quickInfoManager);

		if (text == null) text = "";	// "" avoids explicit null checks

		Text = text;

		// Alignment Feature Flags
		if ((alignment < Align_Center) || (alignment > Align_NW)) {
			throw new IllegalArgumentException("illegal \"Alignment\" ("+alignment+")");
		}
		Alignment = alignment;

		TextFont = textFont;				// used in getFont

		if (textColor != null)
			setForeground(textColor);

		Pattern = null; PatternHeight = 0; PatternWidth = 0;	// no pattern active

		IPadL = IPadT = IPadR = IPadB = 0;	// default insets

   }

	// return true if calibration has to be done
	boolean Calibration_wanted()
	{
		if (Calibration_required) return true;
		// An explicit TextFont never needs a font check. Only the required flag can ask for
		// calibration then.
		if (TextFont == null) {
			Component c = getParent();
			if (c == null) {
				// With no parent, calibration is wanted only while the default font has not been
				// created yet.
				if (act_Font == null) return true; else return false;
			}
			Font f = c.getFont();
			if (f == null) {
				if (act_Font == null) return true; else return false;
			}
			// The parent font is compared by reference. A new Font object equal to the old one
			// still triggers a recalibration.
			return act_Font != f;
		} else {
			return false;
		}		
	}

	void doArrangement()
	{
		if (Calibration_required) doCalibration();

		// Text calibration
		TextX = Thickness + IPadL + 2;
		TextY = Thickness + IPadT + 2;
		// Subtracting 2 * Thickness + 5 mirrors the amount added in getMinimumSize and
		// getPreferredSize. At preferred width the cell is exactly as wide as the wider of text
		// and pattern.
		CellWidth = Width - 2 * Thickness - 5 - IPadL - IPadR;
		CellHeight = Height - 2 * Thickness - 5 - IPadT - IPadB;
		// Align_NW matches no case and keeps the top-left start set above.
		switch (Alignment) {
			// Worked example: Width 80, Thickness 2, no insets and TextWidth 41 give CellWidth 71
			// and TextX 4 + (71 - 41) / 2 = 19, with the halving rounded toward zero. A caption
			// wider than the cell gives a negative offset and overhangs the left edge.
			case Align_Center: TextX += (CellWidth - TextWidth) / 2;
					   TextY += (CellHeight - TextHeight) / 2;
					   break;
			case Align_N:	   TextX += (CellWidth - TextWidth) / 2;
				  	   break;
			case Align_NE:	   TextX += CellWidth - TextWidth;
				  	   break;
			case Align_E:	   TextX += CellWidth - TextWidth;
					   TextY += (CellHeight - TextHeight) / 2;
				  	   break;
			case Align_SE:	   TextX += CellWidth - TextWidth;
					   TextY += CellHeight - TextHeight;
				  	   break;
			case Align_S:	   TextX += (CellWidth - TextWidth) / 2;
					   TextY += CellHeight - TextHeight;
				  	   break;
			case Align_SW:	   TextY += CellHeight - TextHeight;
				  	   break;
			case Align_W:	   TextY += (CellHeight - TextHeight) / 2;
				  	   break;
		}
		// The stored Y is a baseline for drawString, so the ascent is added after the box is
		// placed.
		TextY += TextBase;

		Arrangement_required = false;			// it's done
	   }

	void doCalibration()
	{
		// re-calibrate dimension required for text caption
		// ,this method is called by all "paint" methodes needing
		// actual text dimension (getMinimunSize is included)
		FontMetrics fm = getFontMetrics(getFont());
		TextBase = fm.getAscent();
		// getHeight already contains the leading, so it is counted twice here. Sizing and vertical
		// centering both rely on this value.
		TextHeight = fm.getHeight() + fm.getLeading();
		TextWidth = fm.stringWidth(Text);

		// pattern
		PatternWidth = (Pattern == null) ? 0 : fm.stringWidth(Pattern);
		PatternHeight = TextHeight;

		Calibration_required = false;
		// Any new measurement invalidates the text position, so the next paint rearranges.
		Arrangement_required = true;			// automatic...
	}

	public int getAlignment()
	{
		return Alignment;
	}

	public Font getFont()
	{
		if (TextFont != null) return TextFont;				// explicitly set, return

		Font f = null;
		Component c = getParent();
		if (c != null) f = c.getFont();

		if (f == null) {						// own font, not (yet?) set correctly
			if (act_Font == null) {
				// This default is built once and reused through act_Font. A parent font is fetched
				// anew on every call.
				act_Font = new Font("Helvetica",Font.BOLD,12);
			}
			return act_Font;
		}
		else {								// use font of parent container
			return f;
		}
	}

	public Insets getInsets()
	{
		// Each call builds a new Insets, so callers changing it do not alter the padding.
		return new Insets(IPadT,IPadL,IPadB,IPadR);
	}

	public Dimension getMinimumSize()
	{
		if (Calibration_wanted()) doCalibration();

		// Worked example: TextWidth 40, no pattern, Thickness 1 and insets of 3 left and 3 right
		// give 40 + 2 + 5 + 6 = 53, unless MinWidth is larger.
		return new Dimension(
			max(MinWidth,max(PatternWidth,TextWidth) + 2 * Thickness + 5 + IPadL + IPadR),
			max(MinHeight,TextHeight + 2 * Thickness + 5 + IPadT + IPadB));
	}

	public String getPattern()
	{
		return Pattern;
	}

	public Dimension getPreferredSize()
	{
		if (Calibration_wanted()) doCalibration();

		return new Dimension(
			max(MinWidth,max(PatternWidth,TextWidth) + 2 * Thickness + 5 + IPadL + IPadR),
			max(MinHeight,TextHeight + 2 * Thickness + 5 + IPadT + IPadB));
	}

	public String getText()
	{
		return Text;
	}

	public void paint(Graphics g)
	{
		if (Calibration_required) doCalibration();
		if (Arrangement_required) doArrangement();

		super.paint(g);

		g.setFont(getFont());

		if (isEnabled()) {
			g.setColor(getForeground());
			g.drawString(Text,TextX,TextY);
		}
		else {
			// Drawing white first and gray on top leaves a white rim below and right of the gray
			// text. Swapping the order would cover the gray with white.
			g.setColor(Color.white);
			g.drawString(Text,TextX + 1,TextY + 1);		// emboss
			g.setColor(Color.gray);
			g.drawString(Text,TextX,TextY);
		}
   	}
   

	/**
	 *	set the alignment of the text caption
	 *	@param alignment: Align_*
	 */

	public void setAlignment(int alignment)
	{
		if ((alignment < Align_Center) || (alignment > Align_NW)) {
			throw new IllegalArgumentException("illegal \"Alignment\" ("+alignment+")");
		}
		// Repeating the current alignment returns early without a repaint.
		if (Alignment == alignment) return;

		Alignment = alignment;
		// no recalibration required, just rearrangement...
		Arrangement_required = true;
		repaint();
	}

	/**
	 *	set the font to be used (an explicit font has higher priority than the font of the parent container).
	 *	If <code>null</code> is specified, the actual font of the container is used.
	 *  @param f: font to be used
	 */
	public void setFont(Font f)
	{
		// Comparison is by reference, so passing an equal but new Font still recalibrates.
		if (TextFont != f) {
			TextFont = f;
			Calibration_required = true;
			repaint();
		}
	}

	/**
	 *  set the insets between border and text caption
	 *  if <code>null</code> is specified, insets are set to 0
	 *  @param i Insets I
	 */
	public void setInsets(Insets i)
	{
		if (i == null) {
			setInsets(0,0,0,0);					// defaults
			return;
		}
		setInsets(i.top,i.left,i.bottom,i.right);
	}

	public void setInsets(int it, int il, int ib, int ir)
	{
		// An unchanged set of insets returns early without a repaint.
		if ((il == IPadL) && (ir == IPadR) && (it == IPadT) && (ib == IPadB)) return;

		IPadL = il; IPadR = ir; IPadT = it; IPadB = ib;

		// re-calibration is not required, just re-arrangement
		Arrangement_required = true;
		repaint();
	}

	/**
	 *  set a dummy string whose width is the minimum width of the text caption.
	 *	If <code>null</code> is specified, no miminum length of the text caption is set.
	 *  @param pattern: the string,the caption's length is adjusted to
	 */
	public void setPattern(String pattern)
	{
		if (pattern == null) {
			if (Pattern == null) return;
		} else {
			if ((Pattern != null) && (Pattern.equals(pattern))) return;
		}

		Pattern = pattern;

		// A pending calibration measures the pattern itself in doCalibration. Only when none is
		// pending is it measured right away.
		if (Calibration_wanted()) return;		// let it happen...

		FontMetrics fm = getFontMetrics(getFont());
		PatternWidth = (pattern == null) ? 0 : fm.stringWidth(pattern);		// if pattern=="" -> PatternWidth=0
		PatternHeight = fm.getHeight() + fm.getLeading();
	}

	/**
	 *  set the label string (text caption)
	 *  @param text: new text caption
	 */
	public void setText(String text)
	{
		if (text == null) text = "";		// "" avoids explicit null checks
		if (Text.equals(text)) return;		// avoid unnecessary repainting

		Text = text;
		Calibration_required = true;	 	// force re-calibration
		repaint();
	}

	protected String paramString()
	{
		String txt = Text;
		// Longer captions become their first 17 characters plus "...", 20 characters in all.
		if (txt.length() > 20) txt = txt.substring(0,17) + "...";

		return super.paramString()
			+ ",Text=\"" + txt + "\""
			+ ",Alignment=" + Alignment
			+ ",Insets(TLBR)=" + IPadT + ":" + IPadL + ":" + IPadB + ":" + IPadR
			+ ",TextFont=" + getFont()
			+ ",TextColor=#" + Integer.toHexString(getForeground().getRGB());
	}

	// private helper functions

	private final int max(int i1,int i2)
	{
		return (i1 > i2) ? i1 : i2;
	}

	private final int max(int i1,int i2,int i3)
	{
		if (i1 > i2) {
			return (i1 > i3) ? i1 : i3;
		} else {
			return (i2 > i3) ? i2 : i3;
		}
	}
	
	private final int min(int i1, int i2)
	{
		return (i1 < i2) ? i1 : i2;
	}

}
