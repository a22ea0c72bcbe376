/**
 * A mutable session event that a single object can carry again and again. Each preparedFor
 * overload sets the ID and the session, sets either the user or the page and nulls the other, logs
 * the ID's name through TCDebug and returns the same object, so it can go straight to the
 * listeners. The getters expose the four fields and clear empties them. Listeners such as
 * TCSessionDialog switch on getID() against the constants here.
 */
public class TCSessionEvent {
     /**
      * IDs run 0 to 11 in sequence; TCSessionListener copies them, so a new ID has to be added
      * there too, and to each preparedFor switch if it should be logged.
      */
     public static final int SessionCreated = 0,
                             SessionJoined = 1,
                             SessionLeft = 2,
                             SessionMoved = 3,
                             SessionRenamed = 4,
                             SessionChanged = 5,
                             PageSwitched = 6,
                             UserJoined = 7,
                             UserLeft = 8,
                             DrawingOpened = 9,
                             DrawingClosed = 10,
                             ChainChanged = 11;

     /**
      * Package-visible; within this class only preparedFor and clear write these fields.
      */
     int       Id;
     TCSession Session;
     TCUser    User;
     TCPage    Page;

     public void clear() {
          // 0 is also the value of SessionCreated, so a cleared event reads as that ID.
          Id = 0;
          Session = null;
          User = null;
          Page = null;
     }

     public int getID() {
          return Id;
     }

     public TCPage getPage() {
          return Page;
     }

     public TCSession getSession() {
          return Session;
     }

     public TCUser getUser() {
          return User;
     }

     public TCSessionEvent preparedFor(int Id, TCSession Session) {
          // Each known ID prints one debug line; an ID outside 0..11 matches no case and is stored
          // without logging.
          switch (Id) {
               case SessionCreated:
                    TCDebug.printInfo("  ^SessionCreated");
                    break;
               case SessionJoined:
                    TCDebug.printInfo("  ^SessionJoined");
                    break;
               case SessionLeft:
                    TCDebug.printInfo("  ^SessionLeft");
                    break;
               case SessionMoved:
                    TCDebug.printInfo("  ^SessionMoved");
                    break;
               case SessionRenamed:
                    TCDebug.printInfo("  ^SessionRenamed");
                    break;
               case SessionChanged:
                    TCDebug.printInfo("  ^SessionChanged");
                    break;
               case PageSwitched:
                    TCDebug.printInfo("  ^PageSwitched");
                    break;
               case UserJoined:
                    TCDebug.printInfo("  ^UserJoined");
                    break;
               case UserLeft:
                    TCDebug.printInfo("  ^UserLeft");
                    break;
               case DrawingOpened:
                    TCDebug.printInfo("  ^DrawingOpened");
                    break;
               case DrawingClosed:
                    TCDebug.printInfo("  ^DrawingClosed");
                    break;
               case ChainChanged:
                    TCDebug.printInfo("  ^ChainChanged");
                    break;
          }

          this.Id = Id;
          this.Session = Session;
          // User and Page are reset, so nothing from an earlier use of this object carries into
          // the new event.
          User = null;
          Page = null;

          // Returning this lets the caller prepare and dispatch in one expression; the next
          // preparedFor changes the same object, so a listener that keeps it sees later values.
          return this;
     }

     public TCSessionEvent preparedFor(int Id, TCSession Session, TCUser User) {
          switch (Id) {
               case SessionCreated:
                    TCDebug.printInfo("  ^SessionCreated");
                    break;
               case SessionJoined:
                    TCDebug.printInfo("  ^SessionJoined");
                    break;
               case SessionLeft:
                    TCDebug.printInfo("  ^SessionLeft");
                    break;
               case SessionMoved:
                    TCDebug.printInfo("  ^SessionMoved");
                    break;
               case SessionRenamed:
                    TCDebug.printInfo("  ^SessionRenamed");
                    break;
               case SessionChanged:
                    TCDebug.printInfo("  ^SessionChanged");
                    break;
               case PageSwitched:
                    TCDebug.printInfo("  ^PageSwitched");
                    break;
               case UserJoined:
                    TCDebug.printInfo("  ^UserJoined");
                    break;
               case UserLeft:
                    TCDebug.printInfo("  ^UserLeft");
                    break;
               case DrawingOpened:
                    TCDebug.printInfo("  ^DrawingOpened");
                    break;
               case DrawingClosed:
                    TCDebug.printInfo("  ^DrawingClosed");
                    break;
               case ChainChanged:
                    TCDebug.printInfo("  ^ChainChanged");
                    break;
          }

          this.Id = Id;
          this.Session = Session;
          // This variant keeps the user and nulls the page.
          this.User = User;
          Page = null;

          return this;
     }

     public TCSessionEvent preparedFor(int Id, TCSession Session, TCPage Page) {
          switch (Id) {
               case SessionCreated:
                    TCDebug.printInfo("  ^SessionCreated");
                    break;
               case SessionJoined:
                    TCDebug.printInfo("  ^SessionJoined");
                    break;
               case SessionLeft:
                    TCDebug.printInfo("  ^SessionLeft");
                    break;
               case SessionMoved:
                    TCDebug.printInfo("  ^SessionMoved");
                    break;
               case SessionRenamed:
                    TCDebug.printInfo("  ^SessionRenamed");
                    break;
               case SessionChanged:
                    TCDebug.printInfo("  ^SessionChanged");
                    break;
               case PageSwitched:
                    TCDebug.printInfo("  ^PageSwitched");
                    break;
               case UserJoined:
                    TCDebug.printInfo("  ^UserJoined");
                    break;
               case UserLeft:
                    TCDebug.printInfo("  ^UserLeft");
                    break;
               case DrawingOpened:
                    TCDebug.printInfo("  ^DrawingOpened");
                    break;
               case DrawingClosed:
                    TCDebug.printInfo("  ^DrawingClosed");
                    break;
               case ChainChanged:
                    TCDebug.printInfo("  ^ChainChanged");
                    break;
          }

          this.Id = Id;
          this.Session = Session;
          User = null;
          // Only this variant keeps a page; the user is nulled.
          this.Page = Page;

          return this;
     }
}
