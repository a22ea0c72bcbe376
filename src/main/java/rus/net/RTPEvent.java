package rus.net;

import sunda.util.EventObject;

//==========================================================================
// Class RTPEvent - an RTP event that gets posted by an RTPSocket
//==========================================================================

public class RTPEvent extends EventObject {


// constants

               public static final int RTPFirst=0;
               public static final int RTPLast=6;

//       RTP-specific RTPEvent ID definitions

               public static final int newSSRCchosen=      0;
               public static final int invalidHeader=      1;
               public static final int newSource=          2;
               public static final int publicCollision=    3;
               public static final int publicLoop=         4;
               public static final int privateCollision=   5;
               public static final int privateLoop=        6;


// instance data

       RTPPacket Packet;
       /**
        * Either of these may be null, because the constructor stores whatever it is given without
        * checking.
        */
       RTPSource Peer;


// methods

public RTPPacket getPacket() {

// Returns the RTPPacket to which the given RTP event refers
//
//    Parameter      : (none)
//                     ----
//    Return Value   : an RTPPacket
//                     ------------
//    Exception      : none
//                     ----

       return this.Packet;
}

public RTPSource getPeer() {

// Returns the RTPSource to which the given RTP event refers
//
//    Parameter      : (none)
//                     ----
//    Return Value   : an RTPSource
//                     ------------
//    Exception      : none
//                     ----

       return this.Peer;
}


// constructors

public RTPEvent(Socket Socket, int ID, RTPPacket Packet, RTPSource Peer) {

// Creates an RTPEvent instance by storing the given "Packet" and "Peer" in
// the instance fields of this class
//
//    Parameter   : Socket      the posting socket
//                  ======
//                  ID          EventID
//                  ==
//                  Packet      an RTPPacket
//                  ======
//                  Peer        an RTPSource
//                  ====

       super(Socket, ID);       // let EventObject store the given EventID

       // These store the references passed in. Changes made later to the packet or peer object
       // show through the getters.
       this.Packet=Packet;      // remember the given RTPPacket
       this.Peer=Peer;          // and the Peer to which it refers
}
}
//***End of File***
