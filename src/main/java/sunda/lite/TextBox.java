/*
 * TextBox is a Box that draws one line of text, aligned left, centered or right, inside a bevel
 * frame. Text width, height and baseline come from the font metrics measured in doCalibration,
 * which then sets Arrangement_required so that doArrangement recomputes the horizontal start
 * TextX. paint runs validate, then a calibration if Calibration_wanted says so, then an
 * arrangement if one is flagged, and only then draws. The setters only update fields, raise the
 * Calibration_required or Arrangement_required flag and call repaint, so the work is deferred to
 * the next paint or size query. An optional pattern string takes part in the size calculation
 * only, so the box can reserve room for a longer text.
 */
package sunda.lite;

import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;

/*
    ==========
    Klasse TextBox
    ==========
    
    Box mit einer einzeiligen, ausrichtbaren Textdarstellung.
*/

///////////////////////
/* Klassendeklaration */
///////////////////////

public class TextBox extends Box {

    /* 'Style'-Kennungen */

    public static final int NoFrame		= 0;
    /**
     * Relief codes stored by the Box constructor and handed to BevelRect.draw in paint.
     */
    public static final int RaisedFrame		= 1;
    public static final int SunkenFrame		= 2;
    public static final int FlatFrame		= 3;
    public static final int GrooveFrame	= 4;
    public static final int RidgeFrame		= 5;

    /* Textalignments */

    public static final int Align_Left		= 17;
    /**
     * Only these three values pass the checks in the constructor and in setAlignment; any other
     * value throws IllegalArgumentException. doArrangement shifts the text only for Center and
     * Right.
     */
    public static final int Align_Center	= 10;
    public static final int Align_Right	= 13;

    /* Vorbesetzungen */

    public static final int DefFrameThickness	= 0;
    public static final int DefFrameRelief	= NoFrame;
    public static final Color DefLightColor	= Color.white;
    public static final Color DefDarkColor	= Color.darkGray;
    public static final int DefAlignment	= Align_Left;

    public static final int DefWidth		= 2;
    public static final int DefHeight	= 2;

    /* Konstruktoren */

    public TextBox () {

	// Delegates with an empty text, the default alignment, no own font and no foreground, so the
	// font comes from the fallback chain in getFont.
	this ("", NoFrame, NoFrame, DefAlignment, DefFrameThickness, DefFrameRelief, DefLightColor, DefDarkColor, null, null, null);

    }

    public TextBox (String value) {

	this (value, NoFrame, NoFrame, DefAlignment, DefFrameThickness, DefFrameRelief, DefLightColor, DefDarkColor, null, null, null);

    }

    public TextBox (String value, int align) {

	this (value, NoFrame, NoFrame, align, DefFrameThickness, DefFrameRelief, DefLightColor, DefDarkColor, null, null, null);

    }

    public TextBox (String value, int align, int frame_relief) {

	this (value, NoFrame, NoFrame, align, DefFrameThickness, frame_relief, DefLightColor, DefDarkColor, null, null, null);

    }

    public TextBox (String value, int align, Font font) {

	this (value, NoFrame, NoFrame, align, DefFrameThickness, DefFrameRelief, DefLightColor, DefDarkColor, null, font, null);

    }

    public TextBox (String value, int align, Font font, Color fg) {

	this (value, NoFrame, NoFrame, align, DefFrameThickness, DefFrameRelief, DefLightColor, DefDarkColor, null, font, fg);

    }

    /**
     * The Box part is built first, so the alignment check below runs only after the superclass
     * constructor has finished.
     */
    public TextBox (String value, int width, int height, int align, int frame_thickness, int frame_relief, Color light_color, Color dark_color, Color background, Font font, Color fg) {

	super (width, height, frame_thickness, frame_relief, light_color, dark_color, background);

	// A null value becomes the empty string, so later calls to equals and length on Text never see
	// null.
	Text = (value == null ? "" : value);

	if (align != Align_Left && align != Align_Center && align != Align_Right) throw new IllegalArgumentException ("illegal \"Alignment\" (" + align + ")");

	Alignment = align;
	TextFont  = font;

	// A null fg keeps whatever foreground the component already has.
	if (fg != null) setForeground (fg);

	Pattern	= null;
        PatternHeight = PatternWidth = 0;

    }

    /* Gespeicherte Eigenschaften */

    String Text;
    int Alignment;
    Font TextFont;
    String Pattern;

    /* Gesetzte Eigenschaften */

    Font act_Font;

    /* Gemessene Eigenschaften */

    int TextBase;
    int TextWidth;
    int TextHeight;

    int CellWidth;
    int CellHeight;

    int TextX;
    int TextY;

    int PatternWidth;
    int PatternHeight;

    //////////////////////////
    /* paketinterne Methoden */
    //////////////////////////

    boolean Calibration_wanted ()
/*
    -----------------------------------------------------------------
    stellt fest, ob eine Neumessung erwünscht ist
    -----------------------------------------------------------------
*/
    {

    // With an own TextFont, only the explicit flag counts. Without one, act_Font, the font last
    // measured, is compared with the parent's current font.
    if (Calibration_required)		 return true;

    if (TextFont == null) {

		Component m = this.getParent ();
		Font g_font = (m != null ? m.getFont () : (Font) null);

		// With no parent font, a font measured earlier is kept, and a measurement is wanted only
		// if none has been done yet.
		if (g_font == null && act_Font != null) return false;

		if (g_font == null) return true;

		// This is an identity test, so an equal but distinct Font object from the parent still
		// triggers a new measurement.
		if (act_Font == g_font) return false;

		return true;

    }

    return false ;

}

    void doArrangement ()
/*
    -----------------------------------------------------------------
    bestimmt die Textposition gemäß der eingestellten Ausrichtung
    -----------------------------------------------------------------
*/
    {

	// A pending calibration runs first, because positioning needs the current TextWidth.
	if (Calibration_required) doCalibration ();

	// The text cell leaves 2*FrameThickness+2 pixels on each side. For example, Width 100 and
	// FrameThickness 1 give TextX 4 and CellWidth 92. A 40-pixel text then starts at 30 when
	// centered and at 56 when right-aligned.
	TextX	= 2 * FrameThickness + 2; /* Linker Rand für den Text */
	CellWidth	= Width -4 * FrameThickness - 4;

	switch (Alignment) {

	    case Align_Center :
		TextX += (CellWidth - TextWidth) / 2;
		break;

	    case Align_Right :
		TextX += CellWidth - TextWidth;
		break;

	}

	// When the text is wider than the cell, the offset goes negative. For example, right-aligning
	// a 120-pixel text gives 4+(92-120) = -24, which is clamped to FrameThickness, here 1.
	if (TextX < FrameThickness) TextX	= FrameThickness; /* Not enough room for the text */

	Arrangement_required = false;

    }

    void doCalibration ()
/*
    -----------------------------------------------------------------
    veranlaßt eine Neumessung relevanter Objekteigenschaften
    -----------------------------------------------------------------
*/
    {

	// act_Font records the measured font only when there is no own font, and that is what
	// Calibration_wanted compares against.
	Font f = this.getFont ();
	if (TextFont == null) act_Font = f;
	FontMetrics fm = this.getFontMetrics (f);

	TextBase	= fm.getAscent ();

	// PatternHeight copies this line height; the pattern only adds width.
	TextHeight	= fm.getHeight () + fm.getLeading ();
	TextWidth	= fm.stringWidth (Text);

	PatternWidth	= (Pattern == null ? 0 : fm.stringWidth (Pattern));
        PatternHeight	= TextHeight;

	Calibration_required = false;

	// New measurements can change TextWidth, so the position must be recomputed before the next
	// draw.
	Arrangement_required = true;

    }

    /* 'public'-Methoden */

    public int getAlignment ()
/*
    -----------------------------------------------------------------
    liefert die Ausrichtung (Alignment) des internen Textes
    -----------------------------------------------------------------
*/
    {

	return Alignment;

    }

    public Font getFont ()
/*
    -----------------------------------------------------------------
    liefert das eigene Textfont, sonst das des Elternobjekts oder
    ein Ersatzfont
    -----------------------------------------------------------------
*/
    {

	if (TextFont != null) return TextFont;

	Component   m = this.getParent ();
	Font g_font = (m != null ? m.getFont () : (Font) null);
	
	if (g_font == null) {

		// The fallback font is created once and cached in act_Font. Repeated calls therefore
		// return the same object, which keeps the identity test in Calibration_wanted stable.
		return (act_Font != null ? act_Font : (act_Font = new Font ("Helvetica", Font.BOLD, 12)));

	}

	return g_font;

    }

    public Dimension getMinimumSize ()
/*
    -----------------------------------------------------------------
    liefert die minimalen Abmaße der Komponente
    -----------------------------------------------------------------
*/
    {

    // Validation and measurement come first, so the sizes below use the current text metrics.
    if (!this.isValid ())	this.validate ();
    if (Calibration_required) doCalibration ();

    Dimension a = super.getMinimumSize ();

    // The wider of pattern and text gets 2*FrameThickness+4 added and is compared with the Box
    // width; the frame and the left and right paddings are then added again, with MinWidth as the
    // floor. For example, TextWidth 40, no pattern, FrameThickness 1, paddings 0 and a Box width
    // of 0 give 46 and then 48.
    a.width = max (MinWidth, max (a.width, max (PatternWidth, TextWidth) + 2 * FrameThickness + 4) + 2 * FrameThickness + IPadL + IPadR);
    // The text height is added on top of the Box height rather than compared with it.
    a.height = max (MinHeight, a.height + TextHeight + 2 * FrameThickness + IPadT + IPadB);

    return a;

}

    public String getPattern ()
/*
    -----------------------------------------------------------------
    liefert das gesetzte Muster
    -----------------------------------------------------------------
*/
    {

	return Pattern;

    }

    public Dimension getPreferredSize ()
/*
    -----------------------------------------------------------------
    liefert die bevorzugten Abmaße der Komponente
    -----------------------------------------------------------------
*/
    {

    if (!this.isValid ()) this.validate ();
    if (Calibration_required) doCalibration ();

    Dimension a = super.getPreferredSize ();

    // Same formula as getMinimumSize, so the two differ only where the Box base sizes differ.
    a.width = max (MinWidth, max (a.width, max (PatternWidth, TextWidth) + 2 * FrameThickness + 4) + 2 * FrameThickness + IPadL + IPadR);
    a.height = max (MinHeight, a.height + TextHeight + 2 * FrameThickness + IPadT + IPadB);

    return a;

}

    public String getText ()
/*
    -----------------------------------------------------------------
    liefert den aktuellen Objekttext
    -----------------------------------------------------------------
*/
    {

	return Text;

    }

    public void paint (Graphics g)
/*
    -----------------------------------------------------------------
    zeichnet den Rahmen und den Text
    -----------------------------------------------------------------
*/
    {

	if (!this.isValid ())		this.validate ();
	// Calibration goes before arrangement because doCalibration sets Arrangement_required, and the
	// new widths must feed the positioning.
	if (Calibration_wanted ())	doCalibration ();
	if (Arrangement_required) doArrangement ();

	// The frame covers the whole area first. Then a background strip, two pixels wider than the
	// text on each side and TextHeight tall from the top, clears the text area.
	BevelRect.draw (g, 0, 0, Width, Height, FrameThickness, FrameRelief, LightColor, DarkColor, getBackground ());

	g.setColor (getBackground ());
	g.fillRect (TextX - 2, 0, TextWidth + 4, TextHeight);

	g.setFont (this.getFont ());
	// When disabled, a white copy offset by one pixel under a gray copy gives an engraved look.
	if (this.isEnabled ()) {

	    g.setColor (getForeground ());
					g.drawString (Text, TextX, TextBase);

	} else {

	    g.setColor (Color.white);
				    g.drawString (Text, TextX + 1, TextBase + 1);
	    g.setColor (Color.gray);
					g.drawString (Text, TextX, TextBase);

	}

    }

    public void setAlignment (int align)
/*
    -----------------------------------------------------------------
    setzt die Ausrichtung (Alignment) des internen Textes
    -----------------------------------------------------------------
*/
    {

	if (align != Align_Left && align != Align_Center && align != Align_Right) throw new IllegalArgumentException ("illegal \"Alignment\" (" + align + ")");

	// Alignment does not change the metrics, so only an arrangement is requested, and only when
	// the value actually changes.
	if (Alignment != align) {

		Alignment = align;

		Arrangement_required = true;

		this.repaint ();

	}

    }

    public void setFont (Font font)
/*
    -----------------------------------------------------------------
    setzt ein neues objekt-eigenes Textfont
    -----------------------------------------------------------------
*/
    {

	// The fonts are compared by reference. A new font changes the metrics and so forces a full
	// calibration.
	if (TextFont != font) {

	    TextFont = font;

	    Calibration_required = true;

	    this.repaint ();

	}

    }

    public void setPattern (String pattern)
/*
    -----------------------------------------------------------------
    setzt ein neues Muster, dessen Abmaße in die Größenberechnung
    eingehen; null entfernt das Muster
    -----------------------------------------------------------------
*/
    {

	// Nothing happens when the pattern stays null or an equal string is set again.
	if (pattern == null) {

		if (Pattern == null) return;

	} else {

		if (Pattern != null && Pattern.equals (pattern)) return;

	}

	Pattern = pattern;

	// While a calibration is pending, the method returns here, leaving PatternWidth to
	// doCalibration, and no repaint is requested.
	if (Calibration_wanted ()) return;

	FontMetrics fm = getFontMetrics (this.getFont ());

	PatternWidth	= (pattern == null ? 0 : fm.stringWidth (pattern));
        // The height uses the same formula as TextHeight in doCalibration.
        PatternHeight	= fm.getHeight () + fm.getLeading ();

	this.repaint ();

    }

    public void setText (String text)
/*
    -----------------------------------------------------------------
    gibt der Komponente einen neuen Text
    -----------------------------------------------------------------
*/
    {

	// Null is stored as the empty string. The content comparison skips both remeasuring and
	// repainting when the text is unchanged.
	if (text == null) text = "";

	if (!Text.equals (text)) {

	    Text = text;

	    Calibration_required = true;

	    this.repaint ();

	}

    }

    protected String paramString ()
/*
    -----------------------------------------------------------------
    liefert einen String, der die Komponente näher beschreibt
    -----------------------------------------------------------------
*/
    {

	// A text longer than 20 characters is cut to its first 17 plus "...", which is 20 characters
	// in all. The foreground is printed as hexadecimal ARGB.
	return super.paramString () + ","
	     + "Text=\"" + (Text.length () > 20 ? (Text.substring (0, 17) + "...") : Text) + "\","
	     + "Alignment=" + Alignment + ","
	     + "TextFont=" + getFont () + ","
	     + "TextColor=#" + Integer.toHexString (getForeground ().getRGB ());

    }

    ////////////////////////////////////
    /* private Hilfsmethoden */
    ////////////////////////////////////

    private final int max (int x, int y) {

	// Used in the size formulas of getMinimumSize and getPreferredSize.
	return (x > y ? x : y);

    }

    private final int max (int x, int y, int z) {

	return (x > y ? (x > z ? x : z) : (y > z ? y : z));

    }

    private final int min (int x, int y) {

	return (x < y ? x : y);

    }

}

/////////////////////////
/* Klassenterminierung */
/////////////////////////

/* EOF */
