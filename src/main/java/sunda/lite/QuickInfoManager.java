/*
 * Declares a manager that shows quick-info text for one target at a time, in display modes
 * selected by the constants below.
 */
package sunda.lite;

public interface QuickInfoManager {

public static final int  NoQuickInfoDisplay      = 0,
                         QuickInfoPopUpDisplay   = 1,
                         QuickInfoMessageDisplay = 2;

public static final int  DefQuickInfoMode        = 1;

public int getQuickInfoMode();

public void setQuickInfoMode( int modeID );


public QuickInfo getQuickInfoTarget();

public void setQuickInfoTarget( QuickInfo src );

public void unsetQuickInfoTarget( QuickInfo trg );

}
