/*
 * Implements an AWT canvas button that draws its own border, bevelled frame and focus rectangle,
 * and turns mouse presses and the Space key into ActionEvents for its registered listeners. The
 * processXxxEvent overrides turn low-level mouse, key and focus events into status codes for
 * updateStatus. After construction, updateStatus is where Feeling, isPressed and hasFocus change,
 * and it also repaints, notifies the quick-info manager and fires the action. Size setters and
 * paint share the stored Width and Height and the Calibration_required and Arrangement_required
 * flags, which paint and doLayout clear before drawing.
 */
package sunda.lite;

import java.awt.AWTEvent;
import java.awt.Canvas;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Rectangle;
import java.awt.SystemColor;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusEvent;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;

public class PushButton extends Canvas implements QuickInfo {

    /**
     * Frame styles for BevelRect.draw; paint itself only picks RaisedFrame, SunkenFrame or
     * FlatFrame.
     */
    public static final int  NoFrame     =  0,
                             RaisedFrame =  1,
                             SunkenFrame =  2,
                             FlatFrame   =  3,
                             GrooveFrame =  4,
                             RidgeFrame  =  5;

    // values of Feeling
    static final int  Cold     =  0,
                      Hot      =  1,
                      Active   =  2,
                      Inactive =  3,

    // status changes handled by updateStatus()
                      becomeCold     =  0,
                      becomeHot      =  1,
                      becomeActive   =  2,
                      becomeInactive =  3,
                      gainFocus      =  4,
                      looseFocus     =  5,
                      pressButton    =  6,
                      releaseButton  =  7,
                      enableButton   =  8,
                      disableButton  =  9,
                      performAction  = 10,
                      MouseMask      = 14;

    /**
     * Border modes; the constructor and setBorderMode reject anything outside 0..2, and NoBorder
     * both skips border drawing and allows a border thickness of zero.
     */
    public static final int  NoBorder      = 0,
                             AngularBorder = 1,
                             RoundBorder   = 2;

    public static final int  DefBorderThickness  = 1,
                             DefBorderMode       = 2;
    public static final Color DefBorderColor     = Color.black;

    public static final int  DefFrameThickness   = 1;
    public static final Color DefLightColor      = Color.white,
                              DefDarkColor       = Color.darkGray;

    public static final int  DefWidth  = 2,
                             DefHeight = 2;
    public static final Color  DefUpColor   = Color.lightGray,
                               DefDownColor = Color.gray;

            /**
             * Requested values of 1 or less are replaced by DefWidth and DefHeight; setSize and
             * setBounds never go below these, while the minimum and preferred sizes can be larger.
             */
            int     MinWidth, MinHeight,             // minimum size of button in total pixels

                    BorderThickness;       // Thickness of the Border around the Rectangle

            int                    BorderMode;             // see public attributes

            Color    BorderColor;           // Color used to draw the Border

            int     FrameThickness;        // Thickness of the Frame around the Rectangle

            Color    LightColor;            // Color of Light Frame
            Color    DarkColor;             // Color of Dark  Frame

/**
 * True exactly while Feeling is Active, because every updateStatus branch that changes Feeling
 * sets both together.
 */
boolean  isPressed;
         int  Feeling;
        // Values of Feeling:  Cold     -- mouse outside and not pressed
                            //  Hot      -- mouse inside  and not pressed
                            //  Active   -- mouse inside  and     pressed
                            //  Inactive -- mouse outside and     pressed

         boolean  hasFocus;

         String   ActionCommand;

         String   Info;            // Quick-Info for global ToolTip
         /**
          * May be null; every use in this class checks for null first.
          */
         QuickInfoManager    InfoManager;

public PushButton()
{ this( null, null, 0, 0, 1, 2, DefBorderColor, 1, DefLightColor, DefDarkColor,
                               DefUpColor, DefDownColor, null, null );
}

public PushButton( ActionListener userAction, String userActionCommand, String quickInfo )
{ this( userAction, userActionCommand, 0, 0, 1, 2, DefBorderColor, 1, DefLightColor, DefDarkColor,
                               DefUpColor, DefDownColor, quickInfo, null );
}

public PushButton( ActionListener userAction, String userActionCommand, int borderThickness, int borderMode, int frameThickness, String quickInfo )
{ this( userAction, userActionCommand, 0, 0, borderThickness, borderMode, DefBorderColor, frameThickness, DefLightColor, DefDarkColor,
                               DefUpColor, DefDownColor, quickInfo, null );
}

/**
 * Fills every unset or out-of-range argument with a default, stores the results and then derives
 * Thickness from the stored border and frame thickness.
 */
public PushButton( ActionListener userAction, String userActionCommand, int minWidth, int minHeight, int borderThickness, int borderMode, Color borderColor, int frameThickness, Color lightColor, Color darkColor, Color upColor, Color downColor, String quickInfo, QuickInfoManager infoManager )
{ if ( userAction == null )
       ListenerCount = 0;
  else { Listener[0]   = userAction;
         // Listener already holds a one-slot array here, because field initializers run before the
         // constructor body.
         ListenerCount = 1;
       }
  ActionCommand = userActionCommand;

                  // A value of 0 or 1 becomes the default of 2, so the default constructors end up
                  // with MinWidth and MinHeight of 2.
                  if ( minWidth  <= 1 ) minWidth  = DefWidth;
                  if ( minHeight <= 1 ) minHeight = DefHeight;

                       MinWidth  = minWidth;
                       MinHeight = minHeight;

    // Checked before any thickness defaulting, because the fallback thickness depends on the mode.
    if ( borderMode < 0 || borderMode > 2 )
       throw new IllegalArgumentException( "illegal \"BorderMode\" (" + borderMode + ")" );

                  BorderMode      = borderMode;

      // Thickness below 1 becomes 0 for NoBorder and 1 otherwise; a positive thickness is kept
      // even with NoBorder, and paint then draws no border but still insets the frame by it.
      if ( borderThickness < 1 )
           if ( borderMode == NoBorder )
                borderThickness = 0;
           else borderThickness = DefBorderThickness;

      if ( borderColor == null ) borderColor = DefBorderColor;

                  BorderThickness = borderThickness;
                  BorderColor     = borderColor;

           if ( frameThickness   < 1 ) frameThickness   = DefFrameThickness;
           if ( lightColor == null ) lightColor    = DefLightColor;
           if ( darkColor  == null ) darkColor     = DefDarkColor;
           if ( upColor    == null ) upColor      = DefUpColor;
           if ( downColor  == null ) downColor    = DefDownColor;

                  FrameThickness  = frameThickness;
                  LightColor      = lightColor;
                  DarkColor       = darkColor;
                  UpColor         = upColor;
                  DownColor       = downColor;

    if ( quickInfo == null )
       Info = null;
    else
       Info = quickInfo.trim();
                  InfoManager = infoManager;

	         isPressed   = false;
                 Feeling     = Cold;
                 hasFocus    = false;

           // With the default arguments this is 1 + 1 = 2, the inset used for the focus rectangle,
           // the clip and the minimum size.
           Thickness       = borderThickness+frameThickness;

           // Without these masks AWT would not deliver the events to the processXxxEvent overrides
           // unless listeners were registered.
           enableEvents( AWTEvent.FOCUS_EVENT_MASK | AWTEvent.KEY_EVENT_MASK | AWTEvent.MOUSE_EVENT_MASK | AWTEvent.ACTION_EVENT_MASK );

           // enforce calling of doCalibration() and doArrangement()
                   Calibration_required = true;
                  // Makes the first doLayout or paint run both steps before anything is drawn.
                  Arrangement_required = true;
}

    /**
     * Starts with room for the single constructor listener; addActionListener grows it in steps of
     * four.
     */
    ActionListener[] Listener = new ActionListener[1];
    int                     ListenerCount;
 // because we want to accept one listener as constructor argument

     int                 Thickness;             // = BorderThickness + FrameThickness

     Color                UpColor,               // Color used if button up
                                DownColor;             // Color used if button down

     boolean                Calibration_required;

     // done automagically - user must not care about
     boolean                Arrangement_required;

     /**
      * Stay 0 until setSize or setBounds runs; paint and getSize use these rather than the
      * component's own size.
      */
     int                 Width, Height;         // size stored for detecting modifications

        /**
         * Runs a pending calibration first, since calibration marks the arrangement as required
         * again.
         */
        void doArrangement()
    { if ( Calibration_required ) doCalibration();

      Arrangement_required = false;
    }

        void doCalibration()
    {
      // Clearing this flag and raising Arrangement_required means a calibration is always followed
      // by an arrangement.
      Calibration_required = false;
          Arrangement_required = true;
    }

    // for generating ActionEvent from mouseclick or key-action
        protected void processActionEvent( ActionEvent userEvent )
    { int  ln = ListenerCount;
      // Dispatching from a copy of the array and a saved count keeps a listener that adds or
      // removes listeners during the callback from shifting the loop.
      ActionListener[]  list = Listener.clone();

           if ( ln==0 ) return;

           // Listeners are called in the order they were added.
           for ( int  i = 0; i < ln; i++ ) list[i].actionPerformed( userEvent );
    }

        protected void processFocusEvent( FocusEvent userFocusEvent )
    {  switch ( userFocusEvent.getID() )
       { case FocusEvent.FOCUS_GAINED: updateStatus(gainFocus,  userFocusEvent);
                                       break;
         case FocusEvent.FOCUS_LOST:   updateStatus(looseFocus, userFocusEvent);
                                       break;
       }

       // Passing the event on keeps focus listeners registered with the component informed.
       super.processFocusEvent( userFocusEvent );
    }

        /**
         * Space press arms the button and Space release fires it, while Escape disarms it so the
         * release does nothing; Space events on a disabled button are not passed on.
         */
        protected void processKeyEvent( KeyEvent userKeyEvent )
    {  switch ( userKeyEvent.getID() )
       { case KeyEvent.KEY_PRESSED:  switch ( userKeyEvent.getKeyCode() )
                                     { case KeyEvent.VK_SPACE:  if ( !isEnabled() ) return;

                                                                // Auto-repeated key presses arrive while already
                                                                // Active and are ignored here.
                                                                if ( Feeling != Active )            // do not redo
                                                                   updateStatus( becomeActive,   userKeyEvent );
                                                                super.processKeyEvent( userKeyEvent );
                                                                return;

                                       // Escape moves Active to Inactive, clearing isPressed, so
                                       // the following Space release finds nothing pressed and
                                       // fires no action.
                                       case KeyEvent.VK_ESCAPE: if ( Feeling == Active )    // undo
                                                                   updateStatus( becomeInactive, userKeyEvent );
                                                                super.processKeyEvent( userKeyEvent );
                                                                return;
                                     }
                                     break;

         case KeyEvent.KEY_RELEASED: if ( userKeyEvent.getKeyCode() == KeyEvent.VK_SPACE )
                                     { if ( !isEnabled() ) return;

                                       // Fires only if the press was not cancelled; a release
                                       // without a matching press does nothing.
                                       if ( isPressed ) updateStatus( performAction, userKeyEvent );
                                     }
       }

       super.processKeyEvent( userKeyEvent );
    }

    /**
     * Tracks the pointer with the four Feeling states; entering and leaving while pressed switch
     * between Active and Inactive, so releasing outside the button does not fire.
     */
    protected void processMouseEvent( MouseEvent userMouseEvent )
    {  switch ( userMouseEvent.getID() )

       { case MouseEvent.MOUSE_PRESSED: if ( !isEnabled() ) return;

                   // A press with none of the MouseMask bits set in the modifiers arms the button;
                   // with any of them set the button becomes Hot and unpressed instead.
                   if ( ( userMouseEvent.getModifiers() & MouseMask ) == 0 )
                        updateStatus( pressButton, userMouseEvent );
                   else updateStatus( releaseButton, userMouseEvent );

                   break;

         case MouseEvent.MOUSE_RELEASED: if ( !isEnabled() ) return;

                                         // Released while still inside and pressed fires the
                                         // action; any other release drops the button to Cold.
                                         if ( isPressed )    // do not redo released button
                                            updateStatus( performAction, userMouseEvent );
                                         else updateStatus( becomeCold, userMouseEvent );
                   break;

         // Only Cold and Inactive react to entering; Hot and Active are already inside states.
         case MouseEvent.MOUSE_ENTERED:  switch ( Feeling )
                                         { case Cold:     updateStatus( becomeHot,      userMouseEvent );
                                                          break;
                                           case Inactive: updateStatus( becomeActive,   userMouseEvent );
                                                          break;
                                         }
                   break;

         // Only the inside states Hot and Active react to leaving.
         case MouseEvent.MOUSE_EXITED: switch ( Feeling )
                                       { case Hot:    updateStatus( becomeCold,     userMouseEvent );
                                                      break;
                                         case Active: updateStatus( becomeInactive, userMouseEvent );
                                                      break;
                                       }
                   break;
       }

       super.processMouseEvent( userMouseEvent );
    }

    /**
     * Each status code sets Feeling and isPressed together; focus codes change only hasFocus, and
     * press, release and action codes also set hasFocus to true.
     */
    protected void updateStatus( int  eNew, AWTEvent userEvent )
    { switch ( eNew )
      {      case becomeCold:     Feeling    = Cold;
                                  isPressed  = false;
                                  if ( InfoManager != null ) InfoManager.unsetQuickInfoTarget( this );
                                  return;

             case becomeHot:      Feeling    = Hot;
                                  isPressed  = false;
                                  if ( InfoManager != null ) InfoManager.setQuickInfoTarget( this );
                                  return;

             case becomeActive:   Feeling    = Active;
                                  isPressed  = true;
                                  repaint();
                                  return;

             case becomeInactive: Feeling    = Inactive;
                                  isPressed  = false;
                                  repaint();
                                  return;

             case gainFocus:      hasFocus   = true;
                                  // Only while Cold, that is with the mouse outside, does focus
                                  // alone make the button the quick-info target; entering the
                                  // button with the mouse makes it the target through becomeHot.
                                  if ( Feeling == Cold && InfoManager != null ) InfoManager.setQuickInfoTarget( this );
                                  repaint();
                                  return;

             case looseFocus:     hasFocus   = false;
                                  if ( Feeling == Cold && InfoManager != null ) InfoManager.unsetQuickInfoTarget( this );
                                  repaint();
                                  return;

             case pressButton:    Feeling    = Active;
                                  isPressed  = true;
                                  hasFocus   = true;
                                  repaint();
                                  return;

             case releaseButton:  Feeling     = Hot;
                                  isPressed   = false;
                                  hasFocus    = true;
                                  repaint();
                                  return;

             // An armed button falls back to Hot and any other to Cold, so a button never stays
             // pressed across an enable change.
             case enableButton:   if ( Feeling == Active )
                                       Feeling = Hot;
                                  else Feeling = Cold;
                                  isPressed = false;
                                  repaint();
                                  return;

             case disableButton:  if ( Feeling == Active )
                                       Feeling = Hot;
                                  else Feeling = Cold;
                                  isPressed = false;
                                  repaint();
                                  return;

             // The state is reset and repainted before listeners run, so a listener sees the
             // button already released.
             case performAction:  Feeling    = Hot;
                                  isPressed  = false;
                                  hasFocus   = true;
                                  repaint();
                                  int  modifiers;
                                  // Key and mouse events pass their own modifiers; any other
                                  // event, including null, gives 0.
                                  if ( userEvent instanceof InputEvent )
                                       modifiers = ((InputEvent)userEvent).getModifiers();
                                  else modifiers = 0;
                                  processActionEvent( new ActionEvent( this, ActionEvent.ACTION_PERFORMED, ActionCommand, modifiers ) );
                                  return;
      }
    }


                                                      /**
                                                       * Ignores null and ignores a listener already
                                                       * registered, compared by identity.
                                                       */
                                                      public void addActionListener(
      ActionListener userAction )
      { if ( userAction == null ) return;

            for ( int i = 0; i < ListenerCount; i++ )
            if ( Listener[i] == userAction ) return;

            if ( ListenerCount == Listener.length )
            { // expand ListenerList
              // With the initial one-slot array, the second distinct listener triggers growth to 1
              // + 4 = 5 slots.
              ActionListener[]  newList = new ActionListener[ListenerCount+4];

              System.arraycopy( Listener, 0, newList, 0, ListenerCount );

              Listener = newList;
            }
            Listener[ListenerCount] = userAction;
            ListenerCount++;
      }

     // inherited methods from java.awt.Component
     public void doLayout()
     {
         // Call Calibration and Arrangement if needed
         if ( Calibration_required ) doCalibration();
         // The first call already clears Arrangement_required after calibrating; the second check
         // catches an arrangement flagged without calibration.
         if ( Arrangement_required ) doArrangement();
     }

     // accessor methods
     public final String getActionCommand()
     { return ActionCommand;
     }

     public final Color getBorderColor()
     { return BorderColor;
     }

     public final int getBorderMode()
     { return BorderMode;
     }

     public final int getBorderThickness()
     { return BorderThickness;
     }

     public final Color getDarkColor()
     { return DarkColor;
     }

     public final Color getDownColor()
     { return DownColor;
     }

     public final int getFrameThickness()
     { return FrameThickness;
     }


     public final Color getLightColor()
     { return LightColor;
     }

        /**
         * With the default thickness 2 this gives max(2, 9) = 9 in each direction, leaving room
         * for the frame and the focus rectangle.
         */
        public Dimension getMinimumSize()
    { return new Dimension( max( MinWidth,  2*Thickness+5 ), max( MinHeight, 2*Thickness+5 ) );
    }

        public Dimension getPreferredSize()
    { return new Dimension( max( MinWidth,  2*Thickness+5 ), max( MinHeight, 2*Thickness+5 ) );
    }

     public String getQuickInfo()
     { return Info;
     }

     public QuickInfoManager getQuickInfoManager()
     { return InfoManager;
     }

     /**
      * Reports the clamped size stored by setSize and setBounds, which is 0x0 before either has
      * run.
      */
     public final Dimension getSize()
     { return new Dimension( Width, Height );
     }

     public final int getThickness()
     { return Thickness;
     }

     public final Color getUpColor()
     { return UpColor;
     }

         // requires update() -- flicker reduction
     public void paint( Graphics G )
     { if ( Calibration_required ) doCalibration();
       // Clears pending flags here too, because paint can run before any doLayout.
       if ( Arrangement_required ) doArrangement();

           // borders
       if ( BorderThickness <= 0 || BorderMode == NoBorder );
        else { G.setColor( BorderColor );
               // The four single-pixel lines stop one pixel short of each end, leaving the four
               // corner pixels undrawn.
               G.drawLine( 1, 0, Width-2, 0 );                      // top
               G.drawLine( 0, 1, 0, Height-2 );                     // left
               G.drawLine( Width-1, 1, Width-1, Height-2 );         // right
               G.drawLine( 1, Height-1, Width-2, Height-1 );        // bottom
               // Thicker borders fill inward from the outline; for BorderThickness 3 and Width 40
               // the top band is fillRect(1, 1, 38, 2), covering rows 1 and 2 under the outline at
               // row 0.
               if ( BorderThickness > 1 )
               { G.fillRect( 1, 1, Width-2, BorderThickness-1 );    // top
                 G.fillRect( 1, BorderThickness, BorderThickness-1, Height-2*BorderThickness );     // left
                 G.fillRect( Width-BorderThickness, BorderThickness, BorderThickness-1, Height-2*BorderThickness );     // right
                 G.fillRect( 1, Height-BorderThickness, Width-2, BorderThickness-1 );    // bottom
               }
        }

       if ( FrameThickness <= 0 );
        else {
               // Enabled buttons use the raised or sunken bevel with UpColor or DownColor by
               // isPressed; disabled buttons get a flat frame in the system control colour.
               if ( isEnabled() )
                    BevelRect.draw( G,
                                    BorderThickness, BorderThickness, Width-2*BorderThickness, Height-2*BorderThickness,
                                    FrameThickness, (isPressed ? SunkenFrame : RaisedFrame),
                                    LightColor, DarkColor, (isPressed ? DownColor : UpColor) );
               else BevelRect.draw( G,
                                    BorderThickness, BorderThickness, Width-2*BorderThickness, Height-2*BorderThickness,
                                    FrameThickness, FlatFrame, SystemColor.control );
             }

       if ( hasFocus )
       { G.setColor( Color.darkGray );
         // drawRect covers width+1 pixels, so for Thickness 2 and Width 40 it spans x 3..36,
         // leaving one free pixel between it and the frame that ends at x 1 and starts at x 38.
         G.drawRect( Thickness+1, Thickness+1, Width-2*Thickness-3, Height-2*Thickness-3 );
       }

           // Leaves G clipped to the area inside the focus rectangle, so anything drawn with G
           // after this call stays there; for Thickness 2 and Width 40 the clip is x 4 with width
           // 32.
           G.clipRect( Thickness+2, Thickness+2, Width-2*Thickness-4, Height-2*Thickness-4 );

     }

                                                      /**
                                                       * Removes the first entry identical to oldListener
                                                       * by shifting the later ones left; an unknown or
                                                       * null listener changes nothing.
                                                       */
                                                      public void removeActionListener(
        ActionListener oldListener )
        { if ( oldListener == null ) return;

          for ( int i = 0; i < ListenerCount; i++ )

          if ( Listener[i] == oldListener )
          { ListenerCount--;
            // Removing index 0 of three: the count drops to 2, entries 1..2 move to 0..1, and slot
            // 2 is then cleared.
            if ( i >= ListenerCount );
             else System.arraycopy( Listener, i+1, Listener, i, ListenerCount-i );

            // Clearing the vacated slot keeps the array from holding a reference to the removed
            // listener.
            Listener[ListenerCount] = null;
            return;
          }
        }


     // modifier methods
     public void setActionCommand(
                                  String userActionCommand
                                )
     { ActionCommand = userActionCommand;
     }

     public void setBorderColor(
                                Color borderColor
                               )
     { if ( borderColor == null )
            BorderColor  = DefBorderColor;
       else BorderColor  = borderColor;

            repaint();
     }

     /**
      * Reapplies the current thickness so it meets the minimum of the new mode, for example 0 with
      * NoBorder becomes 1 after switching to RoundBorder.
      */
     public void setBorderMode(
                               int  N
                              )
     { if ( N < 0 || N > 2 )
          throw new IllegalArgumentException( "illegal \"BorderMode\" (" + N + ")" );

       BorderMode = N;

       setBorderThickness(BorderThickness);
     }

     public void setBorderThickness(
                                    int  N
                                   )
     { if ( N < 0 )
          throw new IllegalArgumentException( "illegal \"BorderThickness\" (" + N + ")" );

        // For NoBorder with N 0 the result is 0; for the other modes N 0 becomes 1, and a positive
        // N is kept as given.
        int  I = (BorderMode==NoBorder ? 0 : 1);  // minimum border thickness

        // Thickness, the arrangement flag and the repaint change only when the effective value
        // differs.
        if ( BorderThickness != ( I = max( I, N ) ) )
           { BorderThickness = I;

                Thickness       = BorderThickness + FrameThickness;

                // done automagically - user must not care about
                Arrangement_required = true;

                repaint();
             }

     }

     /**
      * Clamps to MinWidth and MinHeight before passing the bounds on, then flags an arrangement
      * only when the stored size actually changes.
      */
     public void setBounds( int  newLeft, int  newTop, int  newWidth, int  newHeight )

     { if ( newWidth  < MinWidth  ) newWidth  = MinWidth;
       if ( newHeight < MinHeight ) newHeight = MinHeight;

       super.setBounds( newLeft, newTop, newWidth, newHeight );

       if ( Width != newWidth || Height != newHeight )
         {Width  = newWidth;
          Height = newHeight;

          // flag our doing
          Arrangement_required = true;
         }
     }

     public void setBounds( Rectangle newBounds )
     { if ( newBounds == null )
            throw new IllegalArgumentException( "no \"Bounds\" given" );

       setBounds( newBounds.x, newBounds.y, newBounds.width, newBounds.height );
     }

     public final void setDarkColor(
                                    Color newDarkColor
                                   )
     { if ( newDarkColor == null )
            DarkColor  = DefDarkColor;
       else DarkColor  = newDarkColor;

            repaint();
     }

     public void setDownColor(
                              Color downColor
                             )
     { if ( downColor == null )
            DownColor  = DefDownColor;
       else DownColor  = downColor;

            repaint();
     }

     /**
      * Skips the status reset when the state does not change, so a repeated call does not clear an
      * armed press.
      */
     public void setEnabled(
                            boolean  newState
                           )
     { if ( isEnabled() == newState ) return;

       super.setEnabled( newState );

       // No input event exists here, so updateStatus receives null.
       updateStatus( ( newState ? enableButton : disableButton ), null );
     }

     /**
      * Unlike the border, a frame thickness of zero is rejected.
      */
     public void setFrameThickness(
                                   int  N
                                  )
     { if ( N <= 0 )
            throw new IllegalArgumentException( "illegal \"FrameThickness\" (" + N + ")" );

       if ( FrameThickness != N )
          {FrameThickness = N;
           Thickness      = BorderThickness + N;

           // done automagically - user must not care about
           Arrangement_required = true;

           repaint();
          }
     }

     public final void setLightColor(
                                     Color newLightColor
                                    )
     { if ( newLightColor == null )
            LightColor  = DefLightColor;
       else LightColor  = newLightColor;

            repaint();
     }

     /**
      * Re-registering as the current target makes the manager read the new text again.
      */
     public void setQuickInfo(
                              String newInfo
                             )
     {  if ( newInfo == null )
           Info = null;
        else Info = newInfo.trim();

        if ( InfoManager != null && InfoManager.getQuickInfoTarget() == this ) // trigger updating of Popup Info
           InfoManager.setQuickInfoTarget( this );
     }

     /**
      * Gives up the target on the old manager before switching, if this button is currently its
      * target.
      */
     public void setQuickInfoManager(
                                     QuickInfoManager  newInfoManager
                                    )
     { if ( InfoManager == newInfoManager ) return;

       if ( InfoManager != null && InfoManager.getQuickInfoTarget() == this )
            InfoManager.setQuickInfoTarget( null );

       InfoManager = newInfoManager;
     }

     public void setSize(
                         int  newWidth,
                         int  newHeight
                        )
     { if ( newWidth  < MinWidth  ) newWidth  = MinWidth;
       if ( newHeight < MinHeight ) newHeight = MinHeight;

       // super.setSize runs only when the clamped size differs from the stored one.
       if ( Width != newWidth || Height != newHeight )
          {super.setSize(newWidth,newHeight);  // trigger AWT-Resizing
           Width  = newWidth;
           Height = newHeight;

           // done automagically - user must not care about
           Arrangement_required = true;
          }
     }

     public void setSize(Dimension newSize)
     { if ( newSize == null )
            throw new IllegalArgumentException( "no \"Size\" given" );

       setSize( newSize.width, newSize.height );
     }

     public void setUpColor(
                            Color newUpColor
                           )
     { if ( newUpColor == null )
            UpColor  = DefUpColor;
       else UpColor  = newUpColor;

            repaint();
     }

     // inherited methods from java.awt.Component
        public final void update(Graphics G)
    { paint( G );
    }

        /**
         * Colours print with Integer.toHexString of getRGB, which includes the alpha byte, so
         * opaque black shows as ff000000; a null Info prints as "null" inside quotes.
         */
        protected String paramString()
        { return super.paramString() + ","
                 + "ActionCommand=" + ( ActionCommand==null ? "(null)" : "\"" + ActionCommand + "\"" ) + ","
                 + "MinSize" + "=" + MinWidth + "x" + MinHeight + ","
                 + "BorderThickness" + "=" + BorderThickness + ","
                 + "BorderMode" + "=" + BorderMode + ","
                 + "BorderColor" + "=#" + Integer.toHexString(BorderColor.getRGB()) + ","
                 + "FrameThickness" + "=" + FrameThickness + ","
                 + "LightColor" + "=#" + Integer.toHexString(LightColor.getRGB()) + ","
                 + "DarkColor"  + "=#" + Integer.toHexString(DarkColor.getRGB()) + ","
                 + "UpColor" + "=#" + Integer.toHexString(UpColor.getRGB()) + ","
                 + "DownColor" + "=#" + Integer.toHexString(DownColor.getRGB()) + ","
                 + "QuickInfo" + "=" + "\"" + Info + "\"";
        }

    // helper methods not directly belonging to AWT package
    private static final int max( int i, int j )
    { if ( i > j ) return i; else return j;
    }

    private static final int max( int i, int j, int k )
    { if ( i > j )
           if ( i > k ) return i; else return k;
      else if ( j > k ) return j; else return k;
    }

 }
