/*
 * Draws a horizontal or vertical bar whose filled length shows where an integer value lies between
 * a minimum and a maximum. Every constructor funnels into the full one, which checks the
 * orientation and range and clamps the value. The setters clamp again, mark calibration as
 * required and request a repaint. paint runs doCalibration lazily to work out the cell and
 * indicator sizes, then draws the bevelled frame and fills the indicator from the edge that the
 * orientation names.
 */
package sunda.lite;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Insets;

public class ProgressBar extends Control {

    /**
     * Frame styles, handed to Control as the relief argument.
     */
    public static final int NoFrame = 0;
    public static final int RaisedFrame = 1;
    public static final int SunkenFrame = 2;
    public static final int FlatFrame = 3;
    public static final int GrooveFrame = 4;
    public static final int RidgeFrame = 5;
    /**
     * Orientation codes; doCalibration treats codes below 2 as horizontal and the rest as
     * vertical, so the order matters.
     */
    public static final int Rightwards = 0;
    public static final int Leftwards = 1;
    public static final int Downwards = 2;
    public static final int Upwards = 3;

    public static final int DefFrameThickness = 1;
    public static final int DefFrameRelief = 2;
    public static final Color DefLightColor = Color.white;
    public static final Color DefDarkColor = Color.darkGray;
    public static final int DefWidth = 2;
    public static final int DefHeight = 2;
    public static final int DefOrientation = Rightwards;
    public static final int DefMinimum = 0;
    public static final int DefMaximum = 100;

    int Orientation;
    int Minimum;
    int Maximum;
    int Value;
    /**
     * Inner padding between the frame and the indicator cell, one pixel on each side after
     * construction.
     */
    int IPadL;
    int IPadR;
    int IPadT;
    int IPadB;

    /**
     * Indicator cell geometry derived by doCalibration; it is stale after any change until paint
     * recalibrates.
     */
    int CellX;
    int CellY;
    int CellWidth;
    int CellHeight;

    /**
     * Filled length in pixels along the orientation axis, zero when Value equals Minimum.
     */
    int IndicatorSize;

    public ProgressBar() {
        this(DefOrientation,DefMinimum,DefMaximum,DefMinimum,
             DefWidth,DefHeight,DefFrameThickness,DefFrameRelief,
             DefLightColor,DefDarkColor,null);
    }

    public ProgressBar(int orientation, int minimum, int maximum, int value, int style, Color color) {
        // Groove and ridge styles get a frame thickness of 2 and every other style gets 1.
        this(orientation,minimum,maximum,value,
        DefWidth,DefHeight,(style==GrooveFrame||style==RidgeFrame)?2:1,
        style,DefLightColor,DefDarkColor,color, null);
    }

    public ProgressBar(int orientation, int minimum, int maximum, int value,int width, int height, int style, Color color) {
        this(orientation,minimum,maximum,value,width,height,
        (style==GrooveFrame||style==RidgeFrame)?2:1,
        style,DefLightColor,DefDarkColor,color, null);
    }

    public ProgressBar(int orientation, int minimum, int maximum, int value,
    int width, int height, int thickness, int relief, Color color) {
        this(orientation,minimum,maximum,value,width,height,thickness,relief,
        DefLightColor,DefDarkColor,color, null);
    }

    public ProgressBar(int orientation, int minimum, int maximum, int value,
    int width, int height, int thickness, int relief, Color color, Color bk_color) {
        this(orientation,minimum,maximum,value,width,height,thickness,relief,
        DefLightColor,DefDarkColor,color, bk_color);
    }

    public ProgressBar(int orientation, int minimum, int maximum, int value,
    int width, int height, int thickness, int relief,
    Color light, Color dark, Color color) {
        this(orientation,minimum,maximum,value,width,height,thickness,relief,
        light,dark,color, null);
    }

    public ProgressBar(int orientation, int minimum, int maximum, int value,
    int width, int height, int thickness, int relief,
    Color light, Color dark, Color color, Color bk_color) {
        super(width, height, thickness, relief, light, dark, bk_color);
        // Only the four codes Rightwards..Upwards are accepted.
        if ((orientation < 0)||(orientation > Upwards))
           throw new IllegalArgumentException("illegal \"Orientation\" ("+orientation+")");
        Orientation = orientation;
        Minimum = minimum;
        Maximum = maximum;
        // The range must be non-empty, which keeps the divisor in doCalibration above zero.
        if (Minimum >= Maximum)
           throw new IllegalArgumentException("illegal range ("+minimum+"..."+maximum+")");
        // Out-of-range values are clamped, not rejected: with a range of 0..100, -5 becomes 0 and
        // 150 becomes 100.
        Value = min( max(minimum,value), maximum);
        if (color!=null) setForeground(color);
        IPadB = IPadT = IPadR = IPadL = 1;
    }

    /**
     * Subtracts the frame on both sides and the padding from the control size. For example, Width
     * 100 with thickness 1 and padding 1 gives CellX 2 and CellWidth 96.
     */
    void doCalibration() {
        CellX = FrameThickness+IPadL;
        CellY = FrameThickness+IPadT;
        CellWidth = Width-2*FrameThickness-IPadL-IPadR;
        CellHeight = Height-2*FrameThickness-IPadT-IPadB;
        if (Value==Minimum) {
           IndicatorSize = 0;
        } else {
           if (Orientation<2) {
              // Otherwise the length is proportional and truncated by integer division: a value of
              // 25 in 0..100 with CellWidth 96 gives 96*25/100 = 24.
              IndicatorSize = (Value==Maximum)?CellWidth:CellWidth*(Value-Minimum)/(Maximum-Minimum);
           } else {
              IndicatorSize = (Value==Maximum)?CellHeight:CellHeight*(Value-Minimum)/(Maximum-Minimum);
           }
        }
        Calibration_required = false;
    }

    public Insets getInsets() {
        return new Insets(IPadT,IPadL,IPadB,IPadR);
    }

    public final int getMaximum() {
        return Maximum;
    }

    /**
     * Minimum and preferred size both report the MinWidth and MinHeight kept by Control.
     */
    public Dimension getMinimumSize() {
        return new Dimension( MinWidth, MinHeight);
    }

    public final int getMinimum() {
        return Minimum;
    }

    public Dimension getPreferredSize() {
        return new Dimension( MinWidth, MinHeight);
    }

    public final int getValue() {
        return Value;
    }

    public void paint(Graphics g) {
        // Geometry is recomputed only when a setter has flagged it, so repeated repaints reuse the
        // stored sizes.
        if (Calibration_required) doCalibration();
        BevelRect.draw(g,0,0,Width,Height,FrameThickness,FrameRelief,LightColor,DarkColor,getBackground());
        if (IndicatorSize>0) {
           g.setColor(getForeground());
           switch (Orientation) {
                  case Rightwards:
                       g.fillRect(CellX,CellY,IndicatorSize-1,CellHeight-1);
                       break;
                  case Leftwards:
                       // Leftwards fills from the right edge of the cell inward, so the indicator
                       // starts at CellX+CellWidth-IndicatorSize.
                       g.fillRect(CellX+CellWidth-IndicatorSize,CellY,IndicatorSize-1,CellHeight-1);
                       break;
                  case Downwards:
                       g.fillRect(CellX,CellY,CellWidth-1,IndicatorSize-1);
                       break;
                  case Upwards:
                       // Upwards fills from the bottom of the cell, mirroring Leftwards on the
                       // vertical axis.
                       g.fillRect(CellX,CellY+CellHeight-IndicatorSize,CellWidth-1,IndicatorSize-1);
           }
        }
    }

    public void setInsets(Insets ipad) {
        // A null Insets resets the padding to zero on all sides.
        if (ipad==null)
           setInsets(0,0,0,0);
        else
           setInsets(ipad.top,ipad.left,ipad.bottom,ipad.right);
    }

    public void setInsets(int top, int left, int bottom, int right) {
        // Recalibration and repaint happen only when at least one side actually changes.
        if ((left!=IPadL)||(right!=IPadR)||(top!=IPadT)||(bottom!=IPadB)) {
           IPadL = left;
           IPadR = right;
           IPadT = top;
           IPadB = bottom;
           Calibration_required = true;
           repaint();
        }
    }

    public final void setMaximum(int maximum) {
        // The new maximum must stay above the current minimum, and Value is re-clamped into the
        // narrowed range.
        if (Minimum>=maximum)
           throw new IllegalArgumentException("illegal \"Maximum\" ("+maximum+")");
        Maximum = maximum;
        Value = min( max(Minimum,Value), maximum);
        Calibration_required = true;
        repaint();
    }

    public final void setMinimum(int minimum) {
        // The new minimum must stay below the current maximum; otherwise nothing is changed.
        if (minimum>=Maximum)
           throw new IllegalArgumentException("illegal \"Minimum\" ("+minimum+")");
        Minimum = minimum;
        Value = min( max(minimum,Value), Maximum);
        Calibration_required = true;
        repaint();
    }

    /**
     * Any int is accepted and pulled into Minimum..Maximum, so callers need no range check of
     * their own.
     */
    public final void setValue(int value) {
        Value = min( max(Minimum,value), Maximum);
        Calibration_required = true;
        repaint();
    }

    /**
     * Appends the range, the value, the foreground as hex ARGB and the padding in
     * top:left:bottom:right order.
     */
    protected String paramString() {
        return super.paramString()+","+
        "Minimum="+Minimum+","+"Maximum="+Maximum+","+
        "Value="+Value+","+
        "DrawColor="+((getForeground()==null)?"null":"#"+Integer.toHexString(getForeground().getRGB()))+","+
        "Insets(TLBR)="+IPadT+":"+IPadL+":"+IPadB+":"+IPadR;
    }

    /**
     * Local integer helpers used for clamping values into the range.
     */
    private final int max(int a, int b) {
       if (a>b) return a; else return b;
    }

    private final int max(int a, int b, int c) {
       if (a>b) {
          if (a>c) return a; else return c;
       } else {
          if (b>c) return b; else return c;
       }
    }

    private final int min(int a, int b) {
       if (a<b) return a; else return b;
    }

}
