/*
 * Keeps a growable list of CheckButtons and tracks at most one current button, giving radio-style
 * exclusion. setCurrent unchecks the previous current through its setState, and the buttons call
 * setCurrent whenever their own state changes.
 */
package sunda.lite;

public class CheckButtonGroup
{
    /**
     * Only the first ButtonCount slots are used; when full the array grows by 10, so adding an
     * 11th button copies into 20 slots.
     */
    CheckButton[] ButtonList  = new CheckButton[10];
    int                 ButtonCount = 0;
    CheckButton                 Current = null;

    public CheckButtonGroup ( )
    {
    }

    public void addItem ( CheckButton btn )
    {
        if ( btn == null ) return; 
    
        for ( int i=0; i < ButtonCount; i++ )
              if ( ButtonList[i] == btn )                   // already in use
                   return; 
        
        if ( ButtonCount == ButtonList.length )
        {
             CheckButton[] tmp = new CheckButton[ ButtonCount+10 ];
             System.arraycopy ( ButtonList, 0, tmp, 0, ButtonCount );
             ButtonList = tmp; 
        }    
        
        ButtonList[ButtonCount] = btn;
        ButtonCount++;

        // A button already checked when added becomes current, which unchecks the group's previous
        // current.
        if ( btn.getState ( ) ) setCurrent ( btn );
    }

    public  void deleteItem ( CheckButton  btn )
    {
        if ( btn == null ) return; 
    
        for ( int i=0; i < ButtonCount; i++ )
              if ( ButtonList[i] == btn )
              {
                   // Later entries shift one slot left and the freed last slot is nulled.
                   if ( i < ButtonCount-1 )
                        System.arraycopy ( ButtonList, i+1, ButtonList, i, ButtonCount-1-i );
                   ButtonCount--;
                   ButtonList[ButtonCount] = null;
                   if ( btn == Current ) Current = null;
              }
    }

    public CheckButton getCurrent ( ) { return Current; }

    public void setCurrent ( CheckButton btn )
    {
        // Does not check btn itself; callers set its state before or after calling this.
        if ( btn == Current ) return; 
        if ( Current  != null ) Current.setState ( false );
        Current = btn;
    }
}
