/**
 * A callback for session events: an implementer receives each TCSessionEvent through
 * handleSessionEvent and switches on its getID() value.
 */
public interface TCSessionListener {
     /**
      * These copy the values in TCSessionEvent, so implementers can use the short names directly.
      */
     public static final int SessionCreated = TCSessionEvent.SessionCreated,
                             SessionJoined = TCSessionEvent.SessionJoined,
                             SessionLeft = TCSessionEvent.SessionLeft,
                             SessionMoved = TCSessionEvent.SessionMoved,
                             SessionRenamed = TCSessionEvent.SessionRenamed,
                             SessionChanged = TCSessionEvent.SessionChanged,
                             PageSwitched = TCSessionEvent.PageSwitched,
                             UserJoined = TCSessionEvent.UserJoined,
                             UserLeft = TCSessionEvent.UserLeft,
                             DrawingOpened = TCSessionEvent.DrawingOpened,
                             DrawingClosed = TCSessionEvent.DrawingClosed,
                             ChainChanged = TCSessionEvent.ChainChanged;

     /**
      * The event object changes whenever preparedFor runs on it again, so read what is needed
      * during this call.
      */
     public void handleSessionEvent(TCSessionEvent Event);
}
