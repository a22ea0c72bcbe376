/*
 * Acts as a QuickInfoManager that tracks one target and keeps a copy of its quick-info text, read
 * when the target is set.
 */
package sunda.lite;

public class StatusBar extends Box implements QuickInfoManager {

public static final int  NoQuickInfoDisplay      = 0,
                         QuickInfoPopUpDisplay   = 1,
                         QuickInfoMessageDisplay = 2;

public static final int  DefQuickInfoMode        = 1;

         int        InfoMode = DefQuickInfoMode;
         QuickInfo  InfoTarget = null;
         String     TargetInfo = null;   // quick info text of the current target

     public int getQuickInfoMode()
     { return InfoMode;
     }

     public QuickInfo getQuickInfoTarget()
     { return InfoTarget;
     }

     /**
      * Rejects modes outside 0..2 and stores any other value, whether or not a target is set.
      */
     public void setQuickInfoMode(
                                  int  modeID
                                 )
     { if ( modeID < 0 || modeID > 2 )
            throw new IllegalArgumentException( "illegal \"QuickInfoMode\" " + modeID );

       if ( InfoMode == modeID ) return;

       if ( TargetInfo != null )
          { InfoMode = modeID;
            return;
          }

       InfoMode = modeID;
     }

     /**
      * A null source is ignored; otherwise the target is replaced and its text read again, so
      * calling again with the same source refreshes the stored text.
      */
     public void setQuickInfoTarget(
                                    QuickInfo  src
                                   )
     { if ( src == null ) return;

       if ( TargetInfo != null && InfoTarget == src ) {}

       InfoTarget = src;
       TargetInfo = src.getQuickInfo();
     }

     /**
      * Clears the state only when trg is the current target, so a late unset from another
      * component leaves the current target in place.
      */
     public void unsetQuickInfoTarget(
                                      QuickInfo  trg
                                     )
     { if ( trg == null ) return;

       if ( InfoTarget == trg )
          { InfoTarget = null;
            TargetInfo = null;
          }
     }

}
