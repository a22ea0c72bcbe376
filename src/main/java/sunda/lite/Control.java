/*
 * Adds deferred layout to a BevelRect component: size and frame changes set Arrangement_required,
 * and doLayout or a subclass's paint later runs doCalibration and doArrangement. Calibration
 * always requests a new arrangement, so the flags clear in the order calibration, then
 * arrangement. Sizes are clamped to MinWidth and MinHeight, and null bounds or sizes and a
 * negative thickness raise IllegalArgumentException.
 */
package sunda.lite;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Rectangle;

public class Control extends BevelRect
{
    public Control ( int thickness, int relief, int width, int height, 
                               Color darkInner, Color bright, Color darkOuter )
    {
       super( thickness, relief, width, height, darkInner, bright, darkOuter );
    }

    boolean Calibration_required=true;

    boolean Arrangement_required=true;

    /**
     * Runs calibration first if it is still pending, then clears the arrangement flag.
     */
    void  doArrangement ( ) { if ( Calibration_required ) doCalibration ( ); Arrangement_required=false; }

    /**
     * Clearing calibration sets Arrangement_required, so every recalibration is followed by a new
     * arrangement.
     */
    void    doCalibration ( ) { Calibration_required=false; Arrangement_required=true; }

    public void doLayout ( ) { if ( Calibration_required ) doCalibration ( ); if ( Arrangement_required ) doArrangement ( ); }

    public void setBounds ( int left, int top, int width, int height )
    {

        if ( width  < MinWidth  ) width  = MinWidth;
        if ( height < MinHeight ) height = MinHeight;

        // The superclass gets the clamped bounds before the size check, so a pure move still
        // reaches it; only a size change requests a new arrangement.
        super.setBounds ( left, top, width, height );

        if ( Width == width && Height == height ) return;

        Width = width;
        Height = height;
        Arrangement_required=true;
    }

    public void setBounds ( Rectangle r )
    {
        if ( r != null ) setBounds( r.x, r.y, r.width, r.height );
        else
            throw new IllegalArgumentException ( "no \"Bounds\" given" );
    }

    public void setFrameThickness ( int thickness )
    {
        if ( thickness >= 0 )
        {
             if ( FrameRelief > 3 )
             {
                  // Reliefs above 3 need at least 2 pixels and any other nonzero relief at least
                  // 1; relief 4 with thickness 1 becomes 2, while relief 0 allows 0.
                  if ( thickness < 2 ) thickness = 2;
             }
             else
                  if ( FrameRelief != 0 && thickness < 1 )
                       thickness = 1;

             if ( FrameThickness != thickness )
             {
                  FrameThickness = thickness;
                  Arrangement_required=true;
                  repaint ( );
             }
        }
        else
             throw new IllegalArgumentException ( "illegal \"FrameThickness\" (" +thickness+ ")" );
    }

    public void setSize ( int width, int height )
    {
        if ( width  < MinWidth  ) width  = MinWidth;
        if ( height < MinHeight ) height = MinHeight;

        // Unlike setBounds, an unchanged size returns before the superclass call.
        if ( Width == width && Height == height ) return;

        super.setSize ( width, height );
        Width = width;
        Height = height;
        Arrangement_required=true;
    }

    public void setSize ( Dimension newSize )
    {
        if ( newSize != null ) setSize( newSize.width, newSize.height );
        else
            throw new IllegalArgumentException ( "no \"Size\" given" );
    }
}
