/*
 * A check button that draws a text caption inside the border painted by its superclass, placing
 * the caption by one of nine compass alignments plus inner padding. Layout is cached in two lazy
 * stages: doCalibration measures the caption and pattern with the current font, and doArrangement
 * turns those sizes into drawing coordinates. Setters mark the stage they invalidate and request a
 * repaint. paint, getMinimumSize and getPreferredSize then redo only the flagged stages. The font
 * comes from an explicit setting, else the parent container, else a fallback font kept in
 * act_Font.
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

public class TextCheckButton extends CheckButton
{

	/**
	 * Left, Center and Right share values with W, C and E, so the legal alignment range is 10
	 * through 18.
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

	// object instance data
				
	String Text;						  
	int Alignment;
	Font TextFont;
	String Pattern;
	/**
	 * Inner padding between the border and the caption cell, in pixels; getInsets and both
	 * setInsets overloads use the top, left, bottom, right order of java.awt.Insets.
	 */
	int IPadL,IPadR,IPadT,IPadB;

	Font act_Font;			// actual font (active)
	/**
	 * The font ascent, added to TextY at the end of doArrangement because drawString expects a
	 * baseline rather than a top edge.
	 */
	int TextBase;
	int TextWidth,TextHeight;	// extension of caption
	/**
	 * Caption cell left inside the border and padding; doArrangement fills it in and uses it only
	 * to compute TextX and TextY.
	 */
	int CellWidth,CellHeight;
	int TextX,TextY;			// text coordinates
	int PatternWidth,PatternHeight;

	// constructors
	// ~~~~~~~~~~~~

	public TextCheckButton()
	{
		this("",null,null,null,DefWidth,DefHeight,
			DefAlignment,DefBorderThickness,DefBorderMode,DefBorderColor,
			DefFrameThickness,DefLightColor,DefDarkColor,
			DefUpColor,DefDownColor,
			null,null,null,null);
	}

	public TextCheckButton(String text)
	{
		this(text,null,null,null,DefWidth,DefHeight,
			DefAlignment,DefBorderThickness,DefBorderMode,DefBorderColor,
			DefFrameThickness,DefLightColor,DefDarkColor,
			DefUpColor,DefDownColor,
			null,null,null,null);
	}

	public TextCheckButton(String text,ActionListener actionListener,String actionCommand,CheckButtonGroup group,String quickInfo,QuickInfoManager quickInfoManager)
	{
		this(text,actionListener,actionCommand,group,DefWidth,DefHeight,
			DefAlignment,DefBorderThickness,DefBorderMode,DefBorderColor,
			DefFrameThickness,DefLightColor,DefDarkColor,
			DefUpColor,DefDownColor,
			null,null,quickInfo,quickInfoManager);
	}

	public TextCheckButton(String text,ActionListener actionListener,String actionCommand,CheckButtonGroup group,int alignment,
		Font textFont,Color textColor,String quickInfo,QuickInfoManager quickInfoManager)
	{
		this(text,actionListener,actionCommand,group,DefWidth,DefHeight,
			alignment,DefBorderThickness,DefBorderMode,DefBorderColor,
			DefFrameThickness,DefLightColor,DefDarkColor,
			DefUpColor,DefDownColor,
			textFont,textColor,quickInfo,quickInfoManager);
	}

	// primary constructor
	public TextCheckButton(String text,ActionListener actionListener,String actionCommand,CheckButtonGroup group,int width,int height,
		int alignment,int border_thickness,int border_mode,Color border_color,int frame_thickness,Color light_color,Color dark_color,
		Color up_color,Color down_color,Font textFont,Color textColor,String quickInfo,QuickInfoManager quickInfoManager)
	{
		// Everything except the caption, alignment, font and colour goes to CheckButton, which
		// owns the border, colours, size and group.
		super(actionListener,actionCommand,group,width,height,
			border_thickness,border_mode,border_color,frame_thickness,light_color,dark_color,
			up_color,down_color,quickInfo,quickInfoManager);

		// A null caption is stored as "", so setText's equals call and doCalibration's stringWidth
		// never see null.
		if (text == null) text = "";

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
		
		// With no explicit font, the inherited font is compared by reference with act_Font. With
		// no parent, or a parent without a font, a measurement is needed only while the fallback
		// font has not been created.
		if (TextFont == null) {
			Component c = getParent();
			if (c == null) {
				if (act_Font == null) return true; else return false;
			}
			Font f = c.getFont();
			if (f == null) {
				if (act_Font == null) return true; else return false;
			}
			if (act_Font != f) return true;
		}
		return false;
	}
	
	void doArrangement()
	{
		// Positions depend on TextWidth, TextHeight and TextBase, so measurement must be current
		// first.
		if (Calibration_required) doCalibration();

		// Text calibration
		TextX = Thickness + IPadL + 2;
		TextY = Thickness + IPadT + 2;
		CellWidth = Width - 2 * Thickness - 5 - IPadL - IPadR;
		CellHeight = Height - 2 * Thickness - 5 - IPadT - IPadB;
		// For example, with Thickness 1, no padding, Width 60, Height 20, TextWidth 33 and
		// TextHeight 15, centring gives TextX = 3 + (53 - 33) / 2 = 13 and TextY = 3 + (13 - 15) /
		// 2 = 2. Align_NW has no case, so it keeps the top-left start.
		switch (Alignment) {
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
		TextY += TextBase;
		
		Arrangement_required = false;			// it's done
	}

	void doCalibration()
	{
		// re-calibrate dimension required for text caption
		// ,this method is called by all "paint" methodes needing
		// actual text dimension (getMinimunSize is included)
		FontMetrics fm = getFontMetrics(getFont());
		// The ascent, line height and caption width are all measured with the same getFont()
		// result that paint draws with.
		TextBase = fm.getAscent();
		TextHeight = fm.getHeight() + fm.getLeading(); 
		TextWidth = fm.stringWidth(Text);

		// pattern
		PatternWidth = (Pattern == null) ? 0 : fm.stringWidth(Pattern);
		// The pattern only widens the button, so its height simply follows the caption's.
		PatternHeight = TextHeight;		
				
		Calibration_required = false;
		// New sizes invalidate the cached coordinates, so the next paint also reruns
		// doArrangement.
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
				// Created once and reused, so Calibration_wanted can tell whether the fallback
				// font has already been measured.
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
		return new Insets(IPadT,IPadL,IPadB,IPadR);
	}

	public Dimension getMinimumSize()
	{
		if (Calibration_wanted()) doCalibration();
	
		// The width is the wider of pattern and caption plus the same 2 * Thickness + 5 + padding
		// that doArrangement subtracts, so the text fits the cell exactly. For example, a pattern
		// 40 pixels wide with Thickness 1 and no padding gives 47, unless MinWidth is larger.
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
		// Calibration runs before arrangement because it sets Arrangement_required.
		if (Calibration_required) doCalibration();
		if (Arrangement_required) doArrangement();

		super.paint(g);

		g.setFont(getFont());

		if (isEnabled()) {
		
			g.setColor(getForeground());
			g.drawString(Text,TextX,TextY);
			
		} else {				// emboss text
		
			// A disabled caption is drawn twice: a white copy offset by one pixel, then gray on
			// top, for an embossed look.
			g.setColor(Color.white);
			g.drawString(Text,TextX + 1,TextY + 1);
			g.setColor(Color.gray);
			g.drawString(Text,TextX,TextY);
			
		}
	}

	public void setAlignment(int alignment)
	{
		if ((alignment < Align_Center) || (alignment > Align_NW)) {
			throw new IllegalArgumentException("illegal \"Alignment\" ("+alignment+")");
		}
		// Reassigning the same value is ignored, to avoid a needless repaint.
		if (Alignment == alignment) return;

		Alignment = alignment;
		// no recalibration required, just rearrangement...
		Arrangement_required = true;
		repaint();
	}

	public void setFont(Font f)
	{
		// The comparison is by reference. The font is held in TextFont and not passed to
		// super.setFont. Passing null makes getFont fall back to the parent's or the fallback
		// font.
		if (TextFont != f) {

			TextFont = f;
			Calibration_required = true;
			repaint();
		}
	}

	public void setInsets(Insets i)
	{
		if (i == null) {
			setInsets(0,0,0,0);
			return;
		}
		setInsets(i.top,i.left,i.bottom,i.right);
	}

	public void setInsets(int it, int il, int ib, int ir)
	{
		// Unchanged padding returns early. Changed padding moves the text but does not change its
		// measured size.
		if ((il == IPadL) && (ir == IPadR) && (it == IPadT) && (ib == IPadB)) return;

		IPadL = il; IPadR = ir; IPadT = it; IPadB = ib;

		// re-calibration is not required, just re-arrangement
		Arrangement_required = true;
		repaint();
	}

	public void setPattern(String pattern)			// explicit
	{
		if (pattern == null) {
			if (Pattern == null) return;	// no change
		} else {
			if ((Pattern != null) && Pattern.equals(pattern)) return;	// no change
		}

		Pattern = pattern;

		// If a full measurement is pending anyway, it will compute PatternWidth from the new
		// Pattern. Otherwise only the pattern is measured here.
		if (Calibration_wanted()) return;		// let it happen...

		FontMetrics fm = getFontMetrics(getFont());		
		PatternWidth = (pattern == null) ? 0 : fm.stringWidth(pattern);
		PatternHeight = fm.getHeight() + fm.getLeading();
	}

	public void setText(String text)
	{
		if (text == null) text = "";
		// An identical caption skips remeasuring and repainting.
		if (Text.equals(text)) return;

		Text = text;
		Calibration_required = true;	 // force re-calibration
		repaint();
	}

	protected String paramString()
	{
		String txt = Text;
		// Long captions are cut to 17 characters plus "...", so a 25-character text shows as 20
		// characters.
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
