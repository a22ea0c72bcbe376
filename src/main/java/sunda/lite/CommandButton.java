/*
 * Implements a push button that stays pressed after firing its action until clearBusy or
 * setBusy(false) releases it. updateStatus maps event ids 0 to 10 to changes of Feeling, isPressed
 * and hasFocus, and shows or hides quick-info through InfoManager. While busy, press and release
 * ids are ignored and isPressed follows isBusy. Id 10 marks the button busy and fires an
 * ActionEvent; the busy setters later reset Feeling and the pressed look.
 */
package sunda.lite;

import java.awt.AWTEvent;
import java.awt.Color;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.InputEvent;

public class CommandButton extends PushButton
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

    public CommandButton ( )
    {
        // Delegates with default border, bevel and colours and no listener, text, quick-info text
        // or info manager.
        this( null, null, 0, 0,
              DefBorderThickness, DefBorderMode, DefBorderColor,
              DefFrameThickness, DefLightColor, DefDarkColor, DefUpColor, DefDownColor,
              null, null );
    }
    
    //------------------------------------------------------

    public CommandButton ( ActionListener listener, String buttonText, String quickInfoText )
    {
        this( listener, buttonText, 0, 0,
              DefBorderThickness, DefBorderMode, DefBorderColor,
              DefFrameThickness, DefLightColor, DefDarkColor, DefUpColor, DefDownColor,
              quickInfoText, null );
    }
    
    //------------------------------------------------------

    public CommandButton ( ActionListener listener, String buttonText,
                           int     borderThickness,
                           int     borderMode,
                           int     frameThickness,
                           String  quickInfoText )
    {
        this( listener, buttonText, 0, 0,
              borderThickness, borderMode, DefBorderColor,
              frameThickness, DefLightColor, DefDarkColor, DefUpColor, DefDownColor,
              quickInfoText, null );
    }
    
    //------------------------------------------------------

    public CommandButton ( ActionListener  listener,
                           String          buttonText,
                           int             xPos,
                           int             yPos,
                           int             borderThickness,
                           int             borderMode,
                           Color           borderColor,
                           int             frameThickness,
                           Color           lightBevel,
                           Color           darkBevel,
                           Color           upColor,
                           Color           downColor,
                           String          quickInfoText,
                           QuickInfoManager  infoManager )
    {
        super( listener, buttonText, xPos, yPos,
               borderThickness, borderMode, borderColor,
               frameThickness, lightBevel, darkBevel, upColor, downColor,
               quickInfoText, infoManager );
    }

    //------------------------------------------------------

    boolean isBusy = false;

    protected void updateStatus( int id, AWTEvent e )
    {
         // Unlike CheckButton, ids not listed here are ignored rather than passed to PushButton.
         switch ( id )
         {
             case 0:

                 Feeling   = 0;
                 // isPressed follows isBusy, so a busy button keeps its pressed look while Feeling
                 // changes.
                 isPressed = isBusy;

                 // Id 0 removes this button as the quick-info target and id 1 sets it.
                 if ( InfoManager != null ) InfoManager.unsetQuickInfoTarget ( this );

                 break;

             case 1:
         
                 Feeling   = 1;
                 isPressed = isBusy;

                 if ( InfoManager != null ) InfoManager.setQuickInfoTarget ( this );

                 break;

             case 2:

                 // Press and release ids 2, 3, 6 and 7 do nothing while busy, so the pressed look
                 // cannot be changed by input.
                 if ( isBusy ) break;

                 Feeling   = 2;
                 isPressed = true;

                 repaint ( );
                 
                 break;

             case 3:

                 if ( isBusy ) break;

                 Feeling   = 3;
                 isPressed = false;

                 repaint ( );
                 
                 break;

             case 4:

                 hasFocus = true;

                 // Focus ids 4 and 5 change the quick-info target only when Feeling is 0.
                 if ( Feeling == 0 && InfoManager != null )
                      InfoManager.setQuickInfoTarget ( this );

                 break;

             case 5:
         
                 hasFocus = false;

                 if ( Feeling == 0 && InfoManager != null )
                      InfoManager.unsetQuickInfoTarget ( this );

                 break;

             case 6:

                 if ( isBusy ) break;

                 Feeling   = 2;
                 isPressed = true;
                 hasFocus  = true;

                 repaint ( );
                 
                 break;

             case 7:

                 if ( isBusy ) break;

                 Feeling   = 1;
                 isPressed = false;
                 hasFocus  = true;

                 repaint ( );
                 
                 break;

             case 8:
         
                 // Feeling 2 drops to 1 and any other value to 0; for example Feeling 3 after a
                 // release becomes 0.
                 Feeling   = ( Feeling == 2 ) ? 1 : 0;
                 isPressed = isBusy;

                 repaint ( );
                 
                 break;

             case 9:

                 Feeling   = ( Feeling == 2 ) ? 1 : 0;
                 isPressed = isBusy;
                 
                 repaint ( );

                 break;

             case 10:

                 // the button stays pressed until clearBusy() or setBusy(false) is called
                 Feeling   = 1;
                 // Setting isBusy also makes ids 2, 3, 6 and 7 ignored from now on.
                 isPressed = true;
                 hasFocus  = true;
                 isBusy    = true;

                 repaint ( );

                 // The event fires after the busy state is set, so a listener can call clearBusy
                 // during the event to release the button at once.
                 super.processActionEvent
                     ( new ActionEvent( this, ActionEvent.ACTION_PERFORMED, ActionCommand,
                                        (e instanceof InputEvent) ? ((InputEvent)e).getModifiers ( ) : 0 ) );
                 break;

             default:
                 break;
         }
    }

    //------------------------------------------------------

    public void clearBusy ( )
    {
        // Does nothing when not busy; otherwise it maps Feeling the same way as ids 8 and 9 and
        // clears the pressed look.
        if ( ! isBusy ) return;
        isBusy    = false;
        Feeling   = ( Feeling == 2 ) ? 1 : 0;
        isPressed = isBusy;
        repaint ( );
    }

    //------------------------------------------------------

    public boolean getBusy ( ) { return isBusy; }

    //------------------------------------------------------

    public void setBusy ( boolean value )
    {
        // setBusy(true) shows the pressed, busy state without firing an action; like clearBusy it
        // maps Feeling 2 to 1 and any other value to 0.
        if ( isBusy == value ) return;
        isBusy    = value;
        Feeling   = ( Feeling == 2 ) ? 1 : 0;
        isPressed = isBusy;
        repaint ( );
    }

}
