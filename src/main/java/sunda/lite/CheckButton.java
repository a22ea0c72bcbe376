/*
 * Implements a toggle button on top of PushButton: each activation flips a checked flag, repaints,
 * keeps an optional CheckButtonGroup in step and then fires an ActionEvent. The group link makes
 * buttons mutually exclusive, because checking one calls the group's setCurrent, which unchecks
 * the previous current button through its setState. setState changes the flag the same way but
 * fires no event. Painting runs any pending calibration and arrangement, then draws the border, a
 * bevel whose relief depends on the pressed and checked state, and a focus rectangle.
 */
package sunda.lite;

import java.awt.AWTEvent;
import java.awt.Color;
import java.awt.Graphics;
import java.awt.SystemColor;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.InputEvent;

public class CheckButton extends PushButton
{
    /**
     * Border modes and default look values; the shorter constructors pass these defaults on to the
     * full constructor.
     */
    public  static final int         NoBorder = 0;
    public  static final int      AngularBorder = 1;
    public  static final int        RoundBorder = 2;
    public  static final int DefBorderThickness = 1;
    public  static final int      DefBorderMode = RoundBorder;
    public  static final Color    DefBorderColor = Color.black;
    public  static final int    DefFrameThickness = 1;
    public  static final Color     DefLightColor = Color.white;
    public  static final Color      DefDarkColor = Color.darkGray;
    public  static final int             DefWidth = 2;
    public  static final int            DefHeight = 2;
    public  static final Color        DefUpColor = Color.lightGray;
    public  static final Color      DefDownColor = Color.gray;

    /**
     * Group this button reports its checked state to; null means the button toggles on its own.
     */
    CheckButtonGroup ButtonGroup;
    boolean isChecked;
           
    //------------------------------------------------------

    public CheckButton ( )
    {
        // Delegates with no listener, label, group, quick-info text or info manager, so the button
        // starts unchecked and outside any group.
        this( null, null, null,
              0, 0, DefFrameThickness, RoundBorder, DefBorderColor,
              DefFrameThickness, DefLightColor, DefDarkColor, DefUpColor, DefDownColor,
              null, null );
    }
    
    //------------------------------------------------------

    public CheckButton ( ActionListener listener, String label,
                         CheckButtonGroup btGroup, String quickInfoText )
    {
        this( listener, label, btGroup,
              0, 0, DefFrameThickness, RoundBorder, DefBorderColor,
              DefFrameThickness, DefLightColor, DefDarkColor, DefUpColor, DefDownColor,
              quickInfoText, null );
    }
    
    //------------------------------------------------------

    public CheckButton ( ActionListener listener, String label, CheckButtonGroup btGroup,
                         int     borderThickness,
                         int     borderMode,
                         int     frameThickness,
                         String  quickInfoText )
    {
        this( listener, label, btGroup,
              0, 0, borderThickness, borderMode, DefBorderColor,
              frameThickness, DefLightColor, DefDarkColor, DefUpColor, DefDownColor,
              quickInfoText, null );
    }
    
    //------------------------------------------------------

    public CheckButton ( ActionListener listener, String label, CheckButtonGroup btGroup,
                         int     x,
                         int     y,
                         int     borderMode,
                         int     frameThickness,
                         Color   frameColor,
                         int     bevelThickness,
                         Color   lightBevel,  
                         Color   darkBevel,
                         Color   upColor,
                         Color   downColor,
                         String  quickInfoText,
                         QuickInfoManager  infoManager )
    {
        super    ( listener, label, x, y, borderMode, frameThickness, frameColor,
                   bevelThickness, lightBevel, darkBevel, upColor, downColor,
                   quickInfoText, infoManager );

        // The group is stored directly without addItem, so the button is not in the group's list
        // until setCheckButtonGroup adds it; clicks and setState still call the group's
        // setCurrent.
        ButtonGroup = btGroup;
        isChecked    = false;
    }

    //------------------------------------------------------

    protected void updateStatus( int id, AWTEvent e )
    {
         // Only event id 10 is handled here; every other id is passed to PushButton's
         // updateStatus.
         switch ( id )
         {
             case 10:

                 Feeling   = 1;
                 isPressed = false;
                 // Toggling means a second activation unchecks the button, and clearing isPressed
                 // lets the bevel show the checked or plain relief.
                 isChecked = ! isChecked;
                 hasFocus  = true;

                 repaint ( );
         
                 // Checking makes this the current button, and setCurrent unchecks the old one:
                 // with A current, clicking B runs setCurrent(B), which calls A.setState(false);
                 // that call sees A is current and sets the current to null, then the outer
                 // setCurrent overwrites it with B. Unchecking the current button clears the
                 // group's current, so a group can end with nothing checked.
                 if ( ButtonGroup != null )
                      if ( isChecked ) ButtonGroup.setCurrent ( this );
                      else
                           if ( ButtonGroup.getCurrent ( ) == this )
                                ButtonGroup.setCurrent ( null );

                 // The event is sent after the flag and group are updated, so listeners calling
                 // getState see the new value; modifiers come from the triggering InputEvent, or 0
                 // for other event types.
                 super.processActionEvent
                     ( new ActionEvent( this, ActionEvent.ACTION_PERFORMED, ActionCommand,
                                        (e instanceof InputEvent) ? ((InputEvent)e).getModifiers ( ) : 0 ) );
                 break;

             default:
                 
                 super.updateStatus ( id, e );                 
         }
    }

    //------------------------------------------------------

    public  CheckButtonGroup getCheckButtonGroup ( ) { return ButtonGroup; }

    //------------------------------------------------------

    public  boolean getState ( ) { return isChecked; }

    //------------------------------------------------------

    public  Object[]  getSelectedObjects ( ) { return null; }

    //------------------------------------------------------

        public void paint ( Graphics g )
        {
            // Pending calibration and arrangement from Control run first, so the sizes and
            // thicknesses used below are up to date.
            if ( Calibration_required )      doCalibration   ( );
            if ( Arrangement_required ) doArrangement( );

            if ( BorderThickness > 0 && BorderMode != NoBorder )																														
            {
                g.setColor     ( BorderColor );
                // Each edge line stops one pixel short of the corners, leaving the corner pixels
                // unpainted; this runs for every mode except NoBorder.
                g.drawLine ( 1,         0,               Width-2,     0 );
                g.drawLine ( 0,         1,               0, Height-2 );
                g.drawLine ( Width-1,  1,               Width-1, Height-2 );
                g.drawLine ( 1,         Height-1, Width-2, Height-1 );           	       	

                if ( BorderThickness > 1 )
                {
                    // Thicker borders add inner strips of BorderThickness-1 pixels; for Width 20
                    // and BorderThickness 3 the top strip is fillRect(1, 1, 18, 2), covering rows
                    // 1 and 2 just inside the outer line.
                    g.fillRect( 1,         1,   			     Width-2,                             BorderThickness-1 ); // top
                    g.fillRect( 1,         BorderThickness,  BorderThickness-1,                   Height-2*BorderThickness ); // left
                    g.fillRect( Width-BorderThickness,  BorderThickness,  BorderThickness-1,      Height-2*BorderThickness ); // right
                    g.fillRect( 1,         Height-BorderThickness,         Width-2,               BorderThickness-1 ); // bottom
                }																						
            }

            // The bevel sits inside the border; when enabled, relief is 2 while pressed, otherwise
            // 3 when checked and 1 when neither, and DownColor replaces the first colour when
            // checked and the last colour when pressed. Disabled buttons use relief 3 with the
            // system control colour.
            if ( FrameThickness > 0 ) 
                if ( isEnabled ( ) )
                    BevelRect.draw ( g, BorderThickness, BorderThickness, Width-2*BorderThickness, Height-2*BorderThickness,
                                     FrameThickness, isPressed ? 2 : isChecked ? 3 : 1, 
                                     isChecked ? DownColor : LightColor, DarkColor, isPressed ? DownColor : UpColor );
                else
                     BevelRect.draw ( g, BorderThickness, BorderThickness, Width-2*BorderThickness, Height-2*BorderThickness,
                                      FrameThickness, 3, LightColor, SystemColor.control );

           // The focus mark is a dark grey rectangle inset one pixel past Thickness on every side.
           if ( hasFocus )
           {
               g.setColor ( Color.darkGray );
               g.drawRect ( Thickness+1, Thickness+1, Width-2*Thickness-3, Height-2*Thickness-3 );
           }

           // Narrows the clip of g to the area inside the focus rectangle, so anything drawn later
           // with this Graphics stays within it.
           g.clipRect ( Thickness+2, Thickness+2, Width-2*Thickness-4, Height-2*Thickness-4 );
        }

    //------------------------------------------------------

    public  void  setCheckButtonGroup ( CheckButtonGroup btGroup )
    {
        // Returning early when the group is unchanged avoids removing and re-adding the button,
        // which would clear and then reset the group's current button.
        if ( ButtonGroup == btGroup ) return;
              
        // Leaving the old group first lets deleteItem drop this button as that group's current
        // one.
        if ( ButtonGroup != null )
             ButtonGroup.deleteItem ( this );

        ButtonGroup = btGroup;

        // addItem makes this button the new group's current if it is already checked, which
        // unchecks whatever was checked there.
        if ( ButtonGroup != null )
             ButtonGroup.addItem ( this );        
    }

    //------------------------------------------------------

    public  void  setState ( boolean checked )
    {
        // The early return on an unchanged state ends the call-back chain when the group's
        // setCurrent reaches a button that is already unchecked.
        if ( isChecked == checked ) return;

        isChecked = checked;

        // Group handling matches a click, but no ActionEvent is fired for changes made through
        // this method.
        if ( ButtonGroup != null )
             if ( isChecked )
                  ButtonGroup.setCurrent ( this );
             else
                  if ( ButtonGroup.getCurrent ( ) == this )
                       ButtonGroup.setCurrent ( null );

        repaint ( );
    }

    //------------------------------------------------------

    protected String paramString ( )
    {
        // Reports only whether a group is attached, not which one.
        return ( super.paramString ( ) + "," + "CheckButtonGroup" + ((ButtonGroup == null) ? "==null" : "!=null") );
    }

}
