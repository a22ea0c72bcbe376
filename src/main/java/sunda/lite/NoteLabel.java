/*
 * Displays one or more lines of read-only text inside an optional bevelled frame, placed at one of
 * nine compass alignments. Text arrives either as one string split on newline characters or as an
 * array of lines; both paths end with the Text array plus parallel per-line width and position
 * arrays of the same length. Measuring and placing are cached in two stages: doCalibration
 * measures lines with the current font and then requests arrangement, and doArrangement turns
 * those measures, frame thickness, insets and component size into baseline coordinates. Setters
 * only raise the relevant flag and repaint, and paint runs whichever stage is pending before
 * drawing.
 */
package sunda.lite;

import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Insets;

public final class NoteLabel extends Control
{
    /**
     * Frame relief codes accepted by the constructors as frameRelief or relief and passed on to
     * the superclass constructor.
     */
    public static final int NoFrame=0;
    public static final int RaisedFrame=1;
    public static final int SunkenFrame=2;
    public static final int FlatFrame=3;
    public static final int GrooveFrame=4;
    public static final int RidgeFrame=5;

    /**
     * Align_Left, Align_Center and Align_Right equal Align_W, Align_C and Align_E, so they take
     * the west, centre and east branches in doArrangement.
     */
    public static final int Align_Left=17;
    public static final int Align_Center=10;
    public static final int Align_Right=13;
    /**
     * Valid alignments form the closed range 10 to 18: centre, then the eight compass points
     * clockwise from north. Every range check tests against Align_Center and Align_NW.
     */
    public static final int Align_C= 10;
    public static final int Align_N= 11;
    public static final int Align_NE= 12;
    public static final int Align_E= 13;
    public static final int Align_SE= 14;
    public static final int Align_S= 15;
    public static final int Align_SW= 16;
    public static final int Align_W= 17;
    public static final int Align_NW= 18;

    /**
     * Defaults used by the shorter constructors: zero frame thickness, no relief, and white and
     * dark grey bevel colours.
     */
    public static final int DefFrameThickness=0;
    public static final int DefFrameRelief=NoFrame;
    public static final Color DefLightColor=Color.white;
    public static final Color DefDarkColor=Color.darkGray;


    public static final int DefAlignment=Align_Center;
    public static final int DefWidth = 2;
    public static final int DefHeight = 2;

    /**
     * Inner padding in pixels between frame and text, set through setInsets and reported by
     * getInsets. Each side adds to the size reported by getMinimumSize and getPreferredSize and
     * shrinks the cell used in doArrangement.
     */
    int       IPadL;
    int       IPadR;
    int       IPadT;
    int       IPadB; 
    /**
     * Lines to draw, with TextCount set to Text.length by every constructor and setter. Null lines
     * are stored as empty strings.
     */
    String[]  Text;
    int       TextCount;
    int       Alignment;
    Font      TextFont;
    String    Pattern;
    /**
     * Fallback font created lazily by getFont when neither TextFont nor a parent font is
     * available. Calibration_wanted compares it by reference with the parent's font.
     */
    Font      act_Font;
    /**
     * Measurements from doCalibration: the ascent as TextBase, the line height, each line's width,
     * and the block size given by the widest line and TextCount lines.
     */
    int       TextBase;
    int[]     TextWidth;
    int       TextHeight;
    /**
     * Positions from doArrangement: the top-left of the text block, the space left inside frame
     * and insets, and each line's drawing origin, where TextY holds baselines.
     */
    int       ContentX;
    int       ContentY;
    int       ContentWidth;
    int       ContentHeight;
    int       CellWidth;
    int       CellHeight;
    int[]     TextX;
    int[]     TextY;
    /**
     * Size of the optional pattern string in the current font. The size methods take the wider of
     * pattern and text, so a pattern can hold the reported width up even for shorter text.
     */
    int       PatternWidth;
    int       PatternHeight;

    /**
     * Each short constructor delegates to one of the full constructors, placing the label at 0,0
     * with no frame and default bevel colours, and passing null for background, font and
     * foreground.
     */
    public NoteLabel(
    )
    {
        this(
            "",
            0  ,
            0  ,
            DefAlignment,
            DefFrameThickness,
            DefFrameRelief,
            DefLightColor,
            DefDarkColor,
            null,   // Background
            null,   // Font
            null    // Foreground
        );
    }
    public NoteLabel(
        String text
    )
    {
        this(
            text        ,
            0           ,
            0           ,
            DefAlignment,
            DefFrameThickness,
            DefFrameRelief,
            DefLightColor,
            DefDarkColor,
            null,   // Background
            null,   // Font
            null    // Foreground
        );
    }
    public NoteLabel(
        String text     ,
        int    alignment
    )
    {
        this(
            text        ,
            0           ,
            0           ,
            alignment   ,
            DefFrameThickness,
            DefFrameRelief,
            DefLightColor,
            DefDarkColor,
            null,   // Background
            null,   // Font
            null    // Foreground
        );
    }
    public NoteLabel(
        String text     ,
        int    alignment,
        int    relief
    )
    {
        this(
            text        ,
            0           ,
            0           ,
            alignment   ,
            DefFrameThickness,
            relief      ,
            DefLightColor,
            DefDarkColor,
            null,   // Background
            null,   // Font
            null    // Foreground
        );
    }
    public NoteLabel(
        String text     ,
        int    alignment,
        Font   textFont
    )
    {
        this(
            text        ,
            0           ,
            0           ,
            alignment   ,
            DefFrameThickness,
            DefFrameRelief,
            DefLightColor,
            DefDarkColor,
            null,           // Background
            textFont,
            null    // Foreground
        );
    }
    public NoteLabel(
        String text      ,
        int    alignment ,
        Font   textFont  ,
        Color  textColor
    )
    {
        this(
            text        ,
            0           ,
            0           ,
            alignment   ,
            DefFrameThickness,
            DefFrameRelief,
            DefLightColor,
            DefDarkColor,
            null,           // Background
            textFont,
            textColor
        );
    }
    /**
     * Builds the label from a single string. Null or empty input becomes one empty line; otherwise
     * the string is split on newlines in two passes, first counting lines to size the array, then
     * filling it.
     */
    public NoteLabel(
        String text              ,
        int    x                 ,
        int    y                 ,
        int    alignment         ,
        int    frameThickness    ,
        int    frameRelief       ,
        Color  lightColor        ,
        Color  darkColor         ,
        Color  background        ,
        Font   textFont          ,
        Color  foreground
    )
    {
        super(
            x,
            y,
            frameThickness,
            frameRelief,
            lightColor,
            darkColor,
            background
        );

        if(
            (text == null) ||
            (text.equals(""))
        )
        {
            Text = new String[1];
            Text[0] = "";
            TextCount = 1;
        }
        else
        {
            int i=0;
            int n=text.length();
            int k=0;
            int l=1;

            // Count lines
            while(
                k<n
            )
            {
                // indexOf returns -1 when no newline remains, so k becomes 0 and the loop stops;
                // otherwise k moves past the newline and one more line is counted. For "a\nb" the
                // count ends at 2.
                k = text.indexOf('\n', k)+1;

                if(
                    k==0
                )
                {
                    break;
                }

                l++;
            }

            Text = new String[l];

            k=0;
            l=0;

            // Split text as separate lines
            while(
                k<n
            )
            {
                // Each pass takes the text from k up to the next newline, and when none is left
                // the remainder becomes the last line. For "a\n\nb" this yields "a", "" and "b".
                i = text.indexOf('\n', k);

                if(
                    i==-1
                )
                {
                    Text[l] = text.substring(k);

                    break;
                }

                if(
                    i==k
                )
                {
                    Text[l] = "";
                }
                else
                {
                    Text[l] = text.substring(k, i);
                }

                k = i+1;

                l++;
            }

            // A trailing newline leaves the last line unset
            if(
                Text[Text.length-1] == null
            )
            {
                Text[Text.length-1] = "";
            }

            TextCount = Text.length;
        }

        // The alignment is checked only after the text is parsed, so an out-of-range value such as
        // 9 or 19 throws IllegalArgumentException and the constructor does not complete.
        if(
            (
                (alignment<Align_Center) ||
                (alignment>Align_NW)
            )
        )
        {
            throw new IllegalArgumentException(
                "illegal \"Alignment\" ("+alignment+")"
                );
        }

        Alignment=alignment;

        // A null font leaves TextFont unset, so getFont falls back to the parent's font or the
        // built-in fallback.
        TextFont = textFont;

        // A null foreground skips setForeground, leaving whatever foreground the component already
        // reports.
        if(
            foreground != null
        )
        {
            setForeground(foreground);
        }

        Pattern = null;

        PatternHeight = 0;
        PatternWidth = 0;

        // The three per-line arrays are sized to TextCount here and filled later by doCalibration
        // and doArrangement.
        TextX = new int[TextCount];
        TextWidth = new int[TextCount];
        TextY = new int[TextCount];

        IPadB = 0;
        IPadT = 0;
        IPadR = 0;
        IPadL = 0;
    }
    public NoteLabel(
        String[] lines
    )
    {
        this(
            lines,
            0  ,
            0  ,
            DefAlignment,
            DefFrameThickness,
            DefFrameRelief,
            DefLightColor,
            DefDarkColor,
            null,   // Background
            null,   // Font
            null    // Foreground
        );
    }
    public NoteLabel(
        String[] lines    ,
        int      alignment
    )
    {
        this(
            lines,
            0  ,
            0  ,
            alignment,
            DefFrameThickness,
            DefFrameRelief,
            DefLightColor,
            DefDarkColor,
            null,   // Background
            null,   // Font
            null    // Foreground
        );
    }
    public NoteLabel(
        String[] lines    ,
        int      alignment,
        int      relief
    )
    {
        this(
            lines     ,
            0         ,
            0         ,
            alignment ,
            DefFrameThickness,
            relief    ,
            DefLightColor,
            DefDarkColor,
            null,   // Background
            null,   // Font
            null    // Foreground
        );
    }
    public NoteLabel(
        String[] lines    ,
        int      alignment,
        Font     textFont
    )
    {
        this(
            lines     ,
            0         ,
            0         ,
            alignment ,
            DefFrameThickness,
            DefFrameRelief,
            DefLightColor,
            DefDarkColor,
            null,           // Background
            textFont ,
            null    // Foreground
        );
    }
    public NoteLabel(
        String[] lines     ,
        int      alignment ,
        Font     textFont  ,
        Color    textColor
    )
    {
        this(
            lines     ,
            0         ,
            0         ,
            alignment ,
            DefFrameThickness,
            DefFrameRelief,
            DefLightColor,
            DefDarkColor,
            null,           // Background
            textFont ,
            textColor
        );
    }
    /**
     * Builds the label from ready-made lines, copying the references into a new array and
     * replacing null entries with empty strings. A null array gives one empty line, and an empty
     * array gives zero lines.
     */
    public NoteLabel(
        String[] lines            ,
        int      x                ,
        int      y                ,
        int      alignment        ,
        int      frameThickness   ,
        int      frameRelief      ,
        Color    lightColor       ,
        Color    darkColor        ,
        Color    background       ,
        Font     textFont         ,
        Color    foreground
    )
    {
        super(
            x,
            y,
            frameThickness,
            frameRelief,
            lightColor,
            darkColor,
            background
        );

        if(
            lines == null
        )
        {
            Text = new String[1];
            Text[0] = "";
            TextCount = 1;
        }
        else
        {
            int i;

            TextCount = lines.length;
            Text = new String[TextCount];

            for(
                i=0; 
                i<TextCount;
                i++
            )
            {
                if(
                    lines[i] == null
                )
                {
                    Text[i] = "";
                }
                else
                {
                    Text[i] = lines[i];
                }
            }
        }

        if(
            (
                (alignment<Align_Center) ||
                (alignment>Align_NW)
            )
        )
        {
            throw new IllegalArgumentException(
                "illegal \"Alignment\" ("+alignment+")"
                );
        }

        Alignment=alignment;

        TextFont = textFont;

        if(
            foreground != null
        )
        {
            setForeground(foreground);
        }

        Pattern = null;

        PatternHeight = 0;
        PatternWidth = 0;

        TextX = new int[TextCount];
        TextWidth = new int[TextCount];
        TextY = new int[TextCount];

        IPadB = 0;
        IPadT = 0;
        IPadR = 0;
        IPadL = 0;
    }
    /**
     * Decides whether measurements must be redone before sizing or painting. A pending
     * Calibration_required flag returns true first, and an explicit TextFont returns false.
     * Otherwise the inherited font may have changed: with no parent or no parent font, calibration
     * is wanted only until act_Font exists, and with a parent font it is skipped only when
     * act_Font is that same Font object, compared by reference.
     */
    boolean Calibration_wanted(
    )
    {
        if(
            Calibration_required
        )
        {
            return(
                true
            );
        }

        if(
            TextFont!=null
        )
        {
            return(
                false
            );
        }

        Component parent = getParent();

        if(
            parent==null
        )
        {
            if(
                act_Font != null
            )
            {
                return(
                    false
                );
            }

            return(
                true
            );
        }

        Font fnt = parent.getFont();

        if(
            fnt == null
        )
        {
            if(
                act_Font!=null
            )
            {
                return(
                    false
                );
            }

            return(
                true
            );
        }

        if(
            act_Font == fnt
        )
        {
            return(
                false
            );
        }

        return(
            true
        );
    }
    /**
     * Places the measured text block inside the component. The cell is the area left after frame
     * thickness and insets on both sides, and the alignment shifts the block's top-left within it.
     * Example: Width 100, FrameThickness 2, no insets and ContentWidth 40 give CellWidth 96 and,
     * for centre alignment, ContentX 2+(96-40)/2 = 30. A cell smaller than the block makes the
     * shift negative, pushing text past the left or top edge.
     */
    void doArrangement(
    )
    {

        // Measurements must be current first, since the offsets below use ContentWidth,
        // ContentHeight and TextBase.
        if(
            Calibration_required
        )
        {
            doCalibration();
        }


        ContentX = FrameThickness+IPadL;
        ContentY = FrameThickness+IPadT;
        CellWidth = Width-FrameThickness*2-IPadL-IPadR;
        CellHeight = Height-FrameThickness*2-IPadT-IPadB;


        switch(
            Alignment
        )
        {
        case Align_C:

            ContentX += (CellWidth-ContentWidth)/2;
            ContentY += (CellHeight-ContentHeight)/2;

            break;

        case Align_N:

            ContentX += (CellWidth-ContentWidth)/2;

            break;

        case Align_NE:

            ContentX += CellWidth-ContentWidth;

            break;

        case Align_E:

            ContentX += CellWidth-ContentWidth;
            ContentY += (CellHeight-ContentHeight)/2;

            break;

        case Align_SE:

            ContentX += CellWidth-ContentWidth;
            ContentY += CellHeight-ContentHeight;

            break;

        case Align_S:

            ContentX += (CellWidth-ContentWidth)/2;
            ContentY += CellHeight-ContentHeight;

            break;

        case Align_SW:

            ContentY += CellHeight-ContentHeight;

            break;

        case Align_W:

            ContentY += (CellHeight-ContentHeight)/2;

            break;

        // North-west needs no offset because ContentX and ContentY already sit at the cell's
        // top-left corner.
        case Align_NW:
            break;
        }

        // Adding the ascent turns the block's top edge into the first line's baseline, which is
        // the y coordinate drawString expects.
        ContentY += TextBase;

        // Each line is then aligned inside the block by its own width: centred, flush right or
        // flush left according to the horizontal part of the alignment.
        switch(
            Alignment
        )
        {
        case Align_C:
        case Align_N:
        case Align_S:

            for(
                int i=0;
                i<TextCount;
                i++
            )
            {
                TextX[i] =
                    ContentX+((ContentWidth-TextWidth[i])/2);
            }

            break;

        case Align_E:
        case Align_NE:
        case Align_SE:

            for(
                int i=0;
                i<TextCount;
                i++
            )
            {
                TextX[i] =
                    ContentX+(ContentWidth-TextWidth[i]);
            }

            break;

        case Align_W:
        case Align_NW:
        case Align_SW:

            for(
                int i=0;
                i<TextCount;
                i++
            )
            {
                TextX[i] =
                    ContentX;
            }

            break;
        }

        // Later baselines step down by TextHeight, so three lines with height 15 sit at ContentY,
        // ContentY+15 and ContentY+30.
        TextY[0] =
            ContentY;

        for(
            int i=1;
            i<TextCount;
            i++
        )
        {
            TextY[i] =
                TextY[i-1]+
                TextHeight;
        }

        // Clearing the flag lets paint skip this work until a setter or doCalibration raises it
        // again.
        Arrangement_required = false;
    }
    /**
     * Measures every line with the metrics of getFont(): ascent, line height and each width,
     * keeping the widest as ContentWidth. Example: widths 30 and 50 with height 15 give
     * ContentWidth 50 and ContentHeight 30. The pattern is measured with the same font, and
     * arrangement is requested because every position depends on these values.
     */
    void doCalibration(
    )
    {
        Font fnt = getFont();

        FontMetrics
        fnt_Metrics = getFontMetrics(fnt);

        TextBase = fnt_Metrics.getAscent();
        TextHeight=fnt_Metrics.getHeight();
        ContentWidth=0;

        for(
            int i=0;
            i<TextCount;
            i++
        )
        {
            TextWidth[i] =
                fnt_Metrics.stringWidth(Text[i]);

            if(
                ContentWidth<TextWidth[i]
            )
            {
                ContentWidth=TextWidth[i];
            }
        }

        ContentHeight = TextCount*TextHeight;

        PatternWidth=
            Pattern==null
            ?
            0
            :
            fnt_Metrics.stringWidth(Pattern)
            ;

        PatternHeight=TextHeight;

        Calibration_required = false;
        Arrangement_required = true;
    }
    /**
     * By default, the text is centered, horizontally and vertically.
     * @return Returns the alignment.
     */
    public int getAlignment()
    {
        return(
            Alignment
            );
    }
    /**
     * Resolves the font in order: explicit TextFont, then the parent's font, then a bold 12-point
     * Helvetica created once and cached in act_Font. Calibration and paint both call this, so
     * measuring and drawing go through the same resolution.
     */
    public Font getFont(
    )
    {
        if(
            TextFont != null
        )
        {
            return(
                TextFont
                );
        }

        Component parent = getParent();
        Font fnt = null;

        if(
            parent!=null
        )
        {
            fnt = parent.getFont();
        }

        if(
            fnt == null
        )
        {
            if(
                act_Font == null
            )
            {
                act_Font = new Font("Helvetica", Font.BOLD, 12);
            }

            return(
                act_Font
                );
        }

        return(
            fnt
            );
    }
    /**
     * By default, no insets.
     * 
     * @return Returns the insets.
     */
    public Insets getInsets()
    {
        // A new Insets is built from the padding fields on each call, in the top, left, bottom,
        // right order the Insets constructor takes.
        return(
            new Insets(
                IPadT,
                IPadL,
                IPadB,
                IPadR
                )
            );
    }
    public int getLineCount()
    {
        return(
            TextCount
            );
    }
    public Dimension getMinimumSize()
    {
        if(
            Calibration_wanted()
        )
        {
            doCalibration();
        }

        return new Dimension(
            max(
                MinWidth,
                max(PatternWidth, ContentWidth)+
                FrameThickness*2+
                IPadL+IPadR
            ),
            max(
                MinHeight,
                ContentHeight+
                FrameThickness*2+
                IPadT+IPadB
            )
        );
    }
    public String getPattern()
    {
        return(
            Pattern
            );
    }
    /**
     * Computes the same size as getMinimumSize, by the same steps.
     */
    public Dimension getPreferredSize()
    {
        if(
            Calibration_wanted()
        )
        {
            doCalibration();
        }

        return new Dimension(
            max(
                MinWidth,
                max(PatternWidth, ContentWidth)+
                FrameThickness*2+
                IPadL+IPadR
            ),
            max(
                MinHeight,
                ContentHeight+
                FrameThickness*2+
                IPadT+IPadB
            )
        );
    }
    /**
     * Rebuilds one string by joining the lines with newline characters; the buffer is presized to
     * the total characters plus TextCount-1 separators. Text that had a trailing newline comes
     * back with it, since its final empty line is rejoined.
     */
    public String getText(
    )
    {
        int i, l;

        l=TextCount-1;

        for(
            i=0;
            i<TextCount;
            i++
        )
        {
            l += Text[i].length();
        }

        StringBuffer sb = new StringBuffer(l);

        sb.append(Text[0]);

        for(
            i=1;
            i<TextCount;
            i++
        )
        {
            sb.append('\n');
            sb.append(Text[i]);
        }

        return sb.toString();
    }
    /**
     * Returns a new array holding the same line strings, so callers can change the array without
     * affecting the label.
     */
    public String[] getTextLines()
    {
        String[] lines = new String[TextCount];
        int i;

        for(
            i=0; 
            i<TextCount;
            i++
        )
        {
            lines[i] = Text[i];
        }

        return lines;
    }
    /**
     * Brings measurements and positions up to date, draws the bevelled frame over the whole
     * component, then the text. Enabled text is drawn once in the foreground colour; disabled text
     * is drawn twice, white shifted one pixel right and down under grey, for an engraved look.
     */
    public void paint(
        Graphics g
    )
    {
        if(
            Calibration_wanted()
        )
        {
            doCalibration();
        }

        if(
            Arrangement_required
        )
        {
            doArrangement();
        }

        BevelRect.draw(
            g,
            0            ,
            0            ,
            Width        ,
            Height       ,
            FrameThickness,
            FrameRelief   ,
            LightColor  ,
            DarkColor   ,
            getBackground()
        );

        g.setFont(getFont());

        if(
            isEnabled() == true
        )
        {
            int i;

            g.setColor(getForeground());

            for(
                i=0;
                i<TextCount;
                i++
            )
            {
                g.drawString(Text[i], TextX[i], TextY[i]);
            }
        }
        else
        {
            for(
                int i=0;
                i<TextCount;
                i++
            )
            {
                g.setColor(Color.white);
                g.drawString(Text[i], TextX[i]+1, TextY[i]+1);
                g.setColor(Color.gray);
                g.drawString(Text[i], TextX[i], TextY[i]);
            }
        }
    }
    /**
     * By default, the text is centered, horizontally and vertically.
     * 
     * @param k The alignment to set.
     */
    public void setAlignment(
        int k
    )
    {
        // Rejects values outside 10 to 18 just as the constructors do; an unchanged value causes
        // no rearrangement or repaint.
        if(
            (
                (k<Align_Center) ||
                (k>Align_NW)
            )
        )
        {
            throw new IllegalArgumentException(
                "illegal \"Alignment\" ("+k+")"
                );
        }

        if(
            Alignment != k
        )
        {
            Alignment = k;
            // Only positions depend on alignment, so measurements are kept and just the
            // arrangement is redone.
            Arrangement_required = true;
            
            repaint();
        }
    }
    /**
     * Compares by reference, so an equal but distinct Font still triggers recalibration. Passing
     * null clears TextFont and hands the choice back to getFont's parent and fallback fonts.
     */
    public void setFont(
        Font fnt
    )
    {
        /**
         * Can use this method to get back to default font.
         */
        if(
            TextFont != fnt
        )
        {
            TextFont = fnt;
            // A new font changes every width and height, so full calibration is requested rather
            // than just arrangement.
            Calibration_required = true;
            
            repaint();
        }
    }
    /**
     * By default, no insets.
     * 
     * @param r The insets to set.
     */
    public void setInsets(
        Insets r
    )
    {
        // A null Insets resets all four sides to zero.
        if(
            r == null
        )
        {
            setInsets(0, 0, 0, 0);

            return;
        }
        
        setInsets(r.top, r.left, r.bottom, r.right);
    }
    /**
     * By default, no insets.
     * 
     * @param top
     * @param left
     * @param bottom
     * @param right
     */
    public void setInsets(
         int top,
         int left,
         int bottom,
         int right
    )
    {
        // Fields change and a repaint is requested only when some side actually differs; padding
        // alters positions but not text measurements, so only arrangement is flagged.
        if(
            (right != IPadR) ||
            (top != IPadT) ||
            (bottom != IPadB) ||
            (left != IPadL)
        )
        {
            IPadL = left;
            IPadR = right;
            IPadT = top;
            IPadB = bottom;

            Arrangement_required = true;
            
            repaint();
        }
    }
    /**
     * Stores a sample string whose width can widen the reported size. Equal patterns, including
     * null to null, return early. When calibration is pending the width is left for doCalibration;
     * otherwise it is measured at once with the current font, and a null pattern gives width 0.
     */
    public void setPattern(
        String pattern
    )
    {
        if(
            (pattern == null)?
            (Pattern == null)
            :
            pattern.equals(Pattern)
        )
        {
            return;
        }
        
        Pattern = pattern;

        if(
            Calibration_wanted()
        )
        {
            return;
        }

        FontMetrics
        fnt_Metrics = getFontMetrics(getFont());

        PatternWidth =
            (pattern == null)
            ?
            0
            :
            fnt_Metrics.stringWidth(pattern);

        PatternHeight =
            fnt_Metrics.getHeight()+
            fnt_Metrics.getLeading();
    }
    /**
     * Replaces the text using the same two-pass newline split as the string constructor, then
     * reallocates the per-line arrays to the new count and requests calibration, since widths and
     * block height depend on the lines.
     */
    public void setText(
        String text
    )
    {
        if(
            text != null
        )
        {
            int i=0;
            int n=text.length();
            int k=0;
            int l;

            // Starting the count at 1 means a string with no newline, including an empty one,
            // gives a single line.
            TextCount=1;

            while(
                k<n
            )
            {
                k = text.indexOf('\n', k)+1;

                if(
                    k==0
                )
                {
                    break;
                }

                TextCount++;
            }

            Text = new String[TextCount];

            k=0;
            l=0;

            while(
                k<n
            )
            {
                i = text.indexOf('\n', k);

                if(
                    i==-1
                )
                {
                    Text[l] = text.substring(k);

                    break;
                }

                if(
                    i==k
                )
                {
                    Text[l] = "";
                }
                else
                {
                    Text[l] = text.substring(k, i);
                }

                k = i+1;
                l++;
            }

            // An empty text or a trailing newline leaves the last line unset
            if(
                Text[TextCount-1] == null
            )
            {
                Text[TextCount-1] = "";
            }
        }
        else
        {
            Text = new String[1];
            Text[0] = "";
            TextCount = 1;
        }

        TextX = new int[TextCount];
        TextWidth = new int[TextCount];
        TextY = new int[TextCount];

        Calibration_required = true;
        repaint();
    }
    /**
     * Copies line references into a new array with null entries turned into empty strings, then
     * resizes the per-line arrays and requests calibration. A null array gives one empty line.
     */
    public void setTextLines(
        String[] lines
    )
    {
        if(
            lines == null
        )
        {
            Text = new String[1];
            Text[0] = "";
            TextCount = 1;
        }
        else
        {
            int i;

            TextCount = lines.length;
            Text = new String[TextCount];

            for(
                i=0; 
                i<TextCount;
                i++
            )
            {
                if(
                    lines[i] == null
                )
                {
                    Text[i] = "";
                }
                else
                {
                    Text[i] = lines[i];
                }
            }
        }

        TextX = new int[TextCount];
        TextWidth = new int[TextCount];
        TextY = new int[TextCount];

        Calibration_required = true;

        repaint();
    }
    /**
     * Returns the parameter string. 
     *
     * @return the parameter string
     */
    protected String
    paramString()
    {
        // Extends the superclass description with line count, alignment code, insets in top, left,
        // bottom, right order, the resolved font, and the foreground as hexadecimal ARGB, for
        // example ff000000 for opaque black.
        return(
            super.paramString()+","+
            "Text="+
            (
                (TextCount == 1)?
                "(one line)":
                "("+TextCount+" lines)"
            )+","+
            "Alignment="+Alignment+","+
            "Insets(TLBR)="+
            IPadT+":"+IPadL+":"+IPadB+":"+IPadR+","+
            "TextFont="+getFont()+","+
            "TextColor=#"+Integer.toHexString(getForeground().getRGB())
            );
    }
    /**
     * Integer helpers for the size calculations; when both values are equal, the second argument
     * is returned.
     */
    private final int max(
        int a,
        int b
    )
    {
        if(
            a>b
        )
        {
            return(
                a
                );
        }

        return(
            b
            );
    }
    /**
     * Returns the largest of three values by comparing a with b, then the larger of those with c.
     */
    private final int max(
        int a,
        int b,
        int c
    )
    {
        if(
            a>b
        )
        {
            if(
                a>c
            )
            {
                return(
                    a
                    );
            }

            return(
                c
                );
        }

        if(
            b>c
        )
        {
            return(
                b
                );
        }

        return(
            c
            );
    }
    private final int min(
        int a,
        int b
    )
    {
        if(
            a<b
        )
        {
            return(
                a
                );
        }

        return(
            b
            );
    }
}
