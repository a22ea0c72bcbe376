/*
 * Check button that paints a filled arrow or square inside the look it inherits from CheckButton.
 * The layout runs lazily in two stages, driven by the inherited Calibration_required and
 * Arrangement_required flags. Calibration builds the polygon in local coordinates from Direction
 * and BaseLength and records its bounding box. Arrangement then computes the interior cell from
 * the border thickness and insets, offsets the box inside the cell by Alignment, and writes the
 * final points. Setters raise only the flag their change needs and repaint. paint and the size
 * queries run whatever stage is pending, calibration first.
 */
package sunda.lite;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Insets;
import java.awt.event.ActionListener;

public class ArrowCheckButton extends CheckButton {

    // constants:

    public static final int  Arrow_C  = 10;     // center
    public static final int  Arrow_N  = 11;     // north
    public static final int  Arrow_NE = 12;     // north east
    public static final int  Arrow_E  = 13;     // east
    public static final int  Arrow_SE = 14;     // south east
    public static final int  Arrow_S  = 15;     // south
    public static final int  Arrow_SW = 16;     // south west
    public static final int  Arrow_W  = 17;     // west
    public static final int  Arrow_NW = 18;     // north west

    public static final int  NoBorder = 0x00;
    public static final int  AngularBorder = 0x01;
    public static final int  RoundBorder = 0x02;

    /**
     * Alignment ids reuse the arrow ids, so both share the same 10 to 18 range check.
     */
    public static final int  Align_C  = Arrow_C;
    public static final int  Align_N  = Arrow_N;
    public static final int  Align_NE = Arrow_NE;
    public static final int  Align_E  = Arrow_E;
    public static final int  Align_SE = Arrow_SE;
    public static final int  Align_S  = Arrow_S;
    public static final int  Align_SW = Arrow_SW;
    public static final int  Align_W  = Arrow_W;
    public static final int  Align_NW = Arrow_NW;

    // default's:

    public static final int DefBorderThickness = 1;
    public static final int DefBorderMode = RoundBorder;
    public static final Color DefBorderColor = Color.black;

    public static final int DefFrameThickness = 1;
    public static final Color DefLightColor = Color.white;
    public static final Color DefDarkColor = Color.darkGray;

    public static final int DefWidth = 15;
    public static final int DefHeight = 15;
    public static final int DefAlignment = Align_C;
    public static final Color DefUpColor = Color.lightGray;
    public static final Color DefDownColor = Color.gray;

    public static final int DefDirection = Arrow_C;
    public static final Color DefArrowColor = Color.black;

    // data members:

    int ArrowWidth;
    int ArrowHeight;

    int Direction;              // arrow orientation
    int BaseLength;             // arrow base dimension
    int Alignment;              // placement requestor
    Color ArrowColor;           // color for the Arrow polygon

    int IPadL;                  // interior paddings
    int IPadR;                  //
    int IPadT;                  //
    int IPadB;                  //

    /**
     * Polygon vertices relative to the bounding box's top-left corner. A triangle uses entries 0
     * to 3, and the square uses 0 to 4, with the first vertex repeated at the end.
     */
    int[] ArrowX = new int[5];  /* arrow keeper */
    int[] ArrowY = new int[5];  /* compare the */
    /**
     * Vertex count given to fillPolygon: 3 for triangles, 4 for the square. The repeated closing
     * entry is therefore never drawn.
     */
    int ArrowN;                 /* ArrowButton */
    int ArrowDX;                /* class      */
    int ArrowDY;

    /**
     * The same vertices in component coordinates, rewritten by shift_Arrow on each arrangement.
     */
    int[] PaintX = new int[5];  /* arrow handler */
    int[] PaintY = new int[5];

    /**
     * Interior rectangle left after removing the border, the fixed margins and the insets;
     * alignment positions the arrow inside it.
     */
    int CellX;                  /* mapping cell */
    int CellY;
    int CellWidth;
    int CellHeight;

    // constructors:

    public ArrowCheckButton(int direction, int baseLength, ActionListener listener, String label, CheckButtonGroup checkButtonGroup, String quickInfo) {
        // Uses all defaults except arrow color and passes a null QuickInfoManager.
        this(direction, baseLength, listener, label, checkButtonGroup, DefWidth, DefHeight, DefAlignment, DefBorderThickness, DefBorderMode, DefBorderColor, DefFrameThickness, DefLightColor, DefDarkColor, DefUpColor, DefDownColor, DefArrowColor, quickInfo, null);
    }

    public ArrowCheckButton(int direction, int baseLength, ActionListener listener, String label, CheckButtonGroup checkButtonGroup, Color arrowColor, String quickInfo) {
        this(direction, baseLength, listener, label, checkButtonGroup, DefWidth, DefHeight, DefAlignment, DefBorderThickness, DefBorderMode, DefBorderColor, DefFrameThickness, DefLightColor, DefDarkColor, DefUpColor, DefDownColor, arrowColor, quickInfo, null);
    }

    public ArrowCheckButton(int direction, int baseLength, ActionListener listener, String label, CheckButtonGroup checkButtonGroup, int width, int height, int alignment, int borderThickness, int borderMode, Color borderColor, int frameThickness, Color lightColor, Color darkColor, Color upColor, Color downColor, Color arrowColor, String quickInfo, QuickInfoManager quickInfoManager) {
        super(listener, label, checkButtonGroup, width, height, borderThickness, borderMode, borderColor, frameThickness, lightColor, darkColor, upColor, downColor, quickInfo, quickInfoManager);

        // Direction is checked only after the CheckButton base has been built, so a bad value
        // throws after base setup.
        if(direction < Arrow_C || direction > Arrow_NW)
            throw new IllegalArgumentException("illegal arrow \"Direction\" ("+direction+")");
        Direction = direction;
        // The length is clamped to at least 4. Calibration halves it and doubles it back, so odd
        // lengths round down: 7 draws as 6.
        BaseLength = max(4, baseLength);

        // 0 lies outside the 10 to 18 range, so it is accepted as a request for the center
        // default.
        if(alignment == 0)
            Alignment = Align_C;
        else if(alignment < Align_C || alignment > Align_NW)
            throw new IllegalArgumentException("illegal \"Alignment\" ("+alignment+")");
        else
            Alignment = alignment;

        ArrowColor = (arrowColor == null) ? DefArrowColor : arrowColor;

        IPadT = IPadL = IPadB = IPadR = 0;
    }

    // service routines:

    void doArrangement() {
        // Offsets depend on ArrowWidth and ArrowHeight, so any pending calibration must run first.
        if(Calibration_required)
            doCalibration();

        // The cell leaves 2 pixels on the leading side and 3 on the trailing side inside the
        // border. For Width 15, Thickness 1 and no insets: CellX is 3 and CellWidth is 15 - 2 - 5
        // = 8.
        CellX = Thickness + 2 + IPadL;
        CellY = Thickness + 2 + IPadT;
        CellWidth = Width - 2 * Thickness - 5 - IPadL - IPadR;
        CellHeight = Height - 2 * Thickness - 5 - IPadT - IPadB;

        // Centered axes take half the spare space, truncated by integer division. With CellWidth 8
        // and ArrowWidth 5, ArrowDX is 1. If the arrow is wider than the cell, the offset goes
        // negative.
        switch(Alignment) {
            case Align_C:
                ArrowDX = (CellWidth - ArrowWidth) / 2;
                ArrowDY = (CellHeight - ArrowHeight) / 2;
                break;
            case Align_N:
                ArrowDX = (CellWidth - ArrowWidth) / 2;
                ArrowDY = 0;
                break;
            case Align_NE:
                ArrowDX = CellWidth - ArrowWidth;
                ArrowDY = 0;
                break;
            case Align_E:
                ArrowDX = CellWidth - ArrowWidth;
                ArrowDY = (CellHeight - ArrowHeight) / 2;
                break;
            case Align_SE:
                ArrowDX = CellWidth - ArrowWidth;
                ArrowDY = CellHeight - ArrowHeight;
                break;
            case Align_S:
                ArrowDX = (CellWidth - ArrowWidth) / 2;
                ArrowDY = CellHeight - ArrowHeight;
                break;
            case Align_SW:
                ArrowDX = 0;
                ArrowDY = CellHeight - ArrowHeight;
                break;
            case Align_W:
                ArrowDX = 0;
                ArrowDY = (CellHeight - ArrowHeight) / 2;
                break;
            case Align_NW:
                ArrowDX = 0;
                ArrowDY = 0;
                break;
        }

        shift_Arrow(CellX + ArrowDX, CellY + ArrowDY);
        Arrangement_required = false;
    }

    void doCalibration() {
        int h, H, D;

        // H is BaseLength rounded down to even, and h is half of it. D scales H by about 1/√2, so
        // a diagonal triangle's long edge is about H. For BaseLength 10: h = 5, H = 10, D =
        // (int)(7.071 + 0.5) = 7.
        h = BaseLength / 2;
        H = h * 2;
        D = (int)(H * 0.7071 + 0.5);

        switch(Direction) {
            case Arrow_C:
                // The last two arguments give the bounding box used for alignment and sizing. For
                // BaseLength 10, Arrow_N yields the apex (5,0) and the base (10,5),(0,5) in a 10
                // by 5 box.
                make_Arrow(4, 0,0, H,0, H,H, 0,H, H, H);
                break;
            case Arrow_N:
                make_Arrow(3, h,0, H,h, 0,h, 0,0, H, h);
                break;
            case Arrow_NE:
                make_Arrow(3, 0,0, D,0, D,D, 0,0, D, D);
                break;
            case Arrow_E:
                make_Arrow(3, 0,0, h,h, 0,H, 0,0, h, H);
                break;
            case Arrow_SE:
                make_Arrow(3, D,0, D,D, 0,D, 0,0, D, D);
                break;
            case Arrow_S:
                make_Arrow(3, 0,0, H,0, h,h, 0,0, H, h);
                break;
            case Arrow_SW:
                make_Arrow(3, 0,0, D,D, 0,D, 0,0, D, D);
                break;
            case Arrow_W:
                make_Arrow(3, h,0, h,H, 0,h, 0,0, h, H);
                break;
            case Arrow_NW:
                make_Arrow(3, 0,0, D,0, 0,D, 0,0, D, D);
                break;
        }

        // A new shape changes the box, so the cell offsets must be recomputed before the next
        // paint.
        Calibration_required = false;
        Arrangement_required = true;
    }

    /**
     * For n == 3, x3 and y3 are ignored and entry 3 closes the triangle with the first vertex.
     * Otherwise entry 4 does.
     */
    private final void make_Arrow(int n, int x0, int y0, int x1, int y1, int x2, int y2, int x3, int y3, int width, int height) {
        ArrowN = n;
        ArrowX[0] = x0;
        ArrowY[0] = y0;
        ArrowX[1] = x1;
        ArrowY[1] = y1;
        ArrowX[2] = x2;
        ArrowY[2] = y2;
        if(n == 3) {
            ArrowX[3] = x0;
            ArrowY[3] = y0;
        } else {
            ArrowX[3] = x3;
            ArrowY[3] = y3;
            ArrowX[4] = x0;
            ArrowY[4] = y0;
        }
        ArrowWidth = width;
        ArrowHeight = height;
    }

    /**
     * All five entries are copied even when only ArrowN of them are drawn.
     */
    private final void shift_Arrow(int dx, int dy) {
        PaintX[0] = ArrowX[0] + dx;
        PaintY[0] = ArrowY[0] + dy;
        PaintX[1] = ArrowX[1] + dx;
        PaintY[1] = ArrowY[1] + dy;
        PaintX[2] = ArrowX[2] + dx;
        PaintY[2] = ArrowY[2] + dy;
        PaintX[3] = ArrowX[3] + dx;
        PaintY[3] = ArrowY[3] + dy;
        PaintX[4] = ArrowX[4] + dx;
        PaintY[4] = ArrowY[4] + dy;
    }

    // operations:

    public int getAlignment() {
        return Alignment;
    }

    public Color getArrowColor() {
        return ArrowColor;
    }

    public int getBaseLength() {
        return BaseLength;
    }

    public int getDirection() {
        return Direction;
    }

    /**
     * Returns a new Insets built from the paddings, so changing it has no effect on the button.
     */
    public Insets getInsets() {
        return new Insets(IPadT, IPadL, IPadB, IPadR);
    }

    /**
     * Arrow box plus the same 2 * Thickness + 5 margin used by the cell, plus the insets, but
     * never less than the inherited minimum. For a BaseLength 10 north arrow with Thickness 1: 10
     * + 7 = 17 wide and 5 + 7 = 12 high.
     */
    public Dimension getMinimumSize() {
        if(Calibration_required)
            doCalibration();

        return new Dimension(max(MinWidth, ArrowWidth + 2 * Thickness + 5 + IPadL + IPadR),
                             max(MinHeight, ArrowHeight + 2 * Thickness + 5 + IPadT + IPadB));
    }

    /**
     * Same computation as getMinimumSize, so preferred and minimum sizes always match.
     */
    public Dimension getPreferredSize() {
        if(Calibration_required)
            doCalibration();

        return new Dimension(max(MinWidth, ArrowWidth + 2 * Thickness + 5 + IPadL + IPadR),
                             max(MinHeight, ArrowHeight + 2 * Thickness + 5 + IPadT + IPadB));
    }

    public void paint(Graphics g) {
        if(Calibration_required)
            doCalibration();

        // Arrangement comes after calibration, because calibration can set Arrangement_required.
        if(Arrangement_required)
            doArrangement();

        // The button body is painted first so the arrow lands on top of it.
        super.paint(g);

        if(isEnabled()) {
            g.setColor(ArrowColor);
            g.fillPolygon(PaintX, PaintY, ArrowN);
        } else {
            // Disabled look: a white copy one pixel down and right, then a gray copy at the normal
            // place. The second shift also restores PaintX and PaintY to their arranged position.
            g.setColor(Color.white);
            shift_Arrow(CellX + ArrowDX + 1, CellY + ArrowDY + 1);
            g.fillPolygon(PaintX, PaintY, ArrowN);
            g.setColor(Color.gray);
            shift_Arrow(CellX + ArrowDX, CellY + ArrowDY);
            g.fillPolygon(PaintX, PaintY, ArrowN);
        }
    }

    public void setAlignment(int alignment) {
        // 0 maps to center, as in the constructor. The comparison runs after the mapping, so
        // passing 0 while already centered changes nothing.
        if(alignment == 0)
            alignment = Align_C;
        else if(alignment < Align_C || alignment > Align_NW)
            throw new IllegalArgumentException("illegal \"Alignment\" ("+alignment+")");

        if(Alignment != alignment) {
            Alignment = alignment;
            // Alignment moves the arrow but keeps its shape, so only arrangement reruns.
            Arrangement_required = true;
            repaint();
        }
    }

    public void setArrowColor(Color color) {
        // Repaints even when the color is unchanged. Null falls back to the default.
        ArrowColor = (color == null) ? DefArrowColor : color;
        repaint();
    }

    public void setBaseLength(int baseLength) {
        // The comparison uses the clamped value, so 2 and 3 both become 4 and leave a length of 4
        // untouched.
        int length = max(4, baseLength);
        if(BaseLength != length) {
            BaseLength = length;
            // A new length changes the shape, so calibration reruns; it then raises the
            // arrangement flag itself.
            Calibration_required = true;
            repaint();
        }
    }

    public void setDirection(int direction) {
        if(direction < Arrow_C || direction > Arrow_NW)
            throw new IllegalArgumentException("illegal arrow \"Direction\" ("+direction+")");

        if(Direction != direction) {
            Direction = direction;
            // A new direction picks a different polygon, so full calibration is needed.
            Calibration_required = true;
            repaint();
        }
    }

    public void setInsets(Insets insets) {
        // Null resets all four paddings to zero.
        if(insets == null)
            setInsets(0, 0, 0, 0);
        else
            setInsets(insets.top, insets.left, insets.bottom, insets.right);
    }

    /**
     * The argument order matches Insets: top, left, bottom, right. Any change forces only
     * rearrangement, since the arrow's shape is unaffected.
     */
    public void setInsets(int top, int left, int bottom, int right) {
        if(left != IPadL || right != IPadR || top != IPadT || bottom != IPadB) {
            IPadL = left;
            IPadR = right;
            IPadT = top;
            IPadB = bottom;
            Arrangement_required = true;
            repaint();
        }
    }

    protected String paramString() {
        // getRGB includes alpha, so an opaque color prints with a leading ff: black gives
        // ff000000.
        return super.paramString()+","+"Direction="+Direction+","+"BaseLength="+BaseLength+","+"Alignment="+Alignment+","+"ArrowColor=#"+Integer.toHexString(ArrowColor.getRGB())+","+"Insets(TLBR)="+IPadT+":"+IPadL+":"+IPadB+":"+IPadR;
    }

    private static final int max(int a, int b) {
        if(a > b)
            return a;
        else
            return b;
    }

    private static final int max(int a, int b, int c) {
        if(a > b) {
            if(a > c)
                return a;
            else
                return c;
        } else if(b > c)
            return b;
        else
            return c;
    }

}
