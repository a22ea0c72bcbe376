package rus.net;

import sunda.lang.NotYetImplementedException;
import sunda.util.EventObject;
import sunda.util.EventQueue;

//==========================================================================
// Class RTCPSocket
//==========================================================================

public class RTCPSocket
             extends    InetSocket
             implements RTCPListener {


// constants


// Constants for getOption() and setOption()

       public static final int  IPPROTO_IP=0;    // IP
       /**
        * The Level values equal the IP protocol numbers: 0 for IP, 6 for TCP and 17 for UDP.
        * IPPROTO_UDP is also what the constructor always hands to InetSocket.
        */
       public static final int IPPROTO_TCP=6;    // for <Level> in getOption()
       public static final int IPPROTO_UDP=17;

       /**
        * The Option values are used together with a Level. initialize passes IP_MULTICAST_TTL at
        * level IPPROTO_IP to apply the constructor's TTL.
        */
       public static final int    IP_MULTICAST_TTL=3; // for <Option> in getOption()
       public static final int   IP_MULTICAST_LOOP=4; // and setOption()
       public static final int TCP_NODELAY=1;         //

// Time-To-Live (TTL) values for multicast transmissions

       public static final int   HostTTL=  0;      // exclusively same host
       /**
        * The constructor accepts any TTL from HostTTL (0) to WorldTTL (255) inclusive, not only
        * these named steps, so a TTL of 100 passes.
        */
       public static final int SubnetTTL=  1;      // same subnet
       public static final int   SiteTTL= 32;      // same site
       public static final int RegionTTL= 64;      // same region
       public static final int ContinentTTL= 128;  // same continent
       public static final int WorldTTL= 255;      // whole earth


// Socket states

       public static final int Virginal=   0;      // nothing yet
       public static final int Bound=      1;      // bound to a local address
       public static final int Listening=  2;      // listening for incoming connection requests
       public static final int Connecting= 3;      // awaiting connection confirmation
       public static final int Connected=  4;      // connected with a peer
       public static final int Idle=       5;      // not in use
       public static final int Receiving=  6;      // receiving data from its peer
       public static final int Sending=    7;      // sending data to its peer
       public static final int Busy=       8;      // in use, but neither sending nor receiving
       public static final int Broken=     9;      // experienced a breakdown
       public static final int Closing=   10;      // closing down itself
       public static final int Closed=    11;      // closed completely

// RTCP modes

       public static final int  explicitRTCP=0;
       /**
        * Mode combines two choices. Bit 0 picks explicit (0) or implicit (1), and bit 1 picks
        * ignore (0) or observe (2). Valid modes are therefore 0 to 3: implicitRTCP | observeRTCP =
        * 3 is the upper bound the constructor checks, and 0 stands for explicit and ignoring at
        * once.
        */
       public static final int  implicitRTCP=1;
       public static final int    ignoreRTCP=0;
       public static final int   observeRTCP=2;

       public static final boolean successful=true;
       public static final boolean unsuccessful=false;


// class data

       public static final int Version=2;       // supported RTP/RTCP version


// instance data

       int               Mode;                  // {explicit|implicit}|{observing|ignoring}
       /**
        * This is set once, through setCompanion, which also copies the companion's Mode and SSRC
        * into this socket.
        */
       RTPSocket         Companion;             // associated RTP socket, if any

       boolean           Padding;               // use padding?
       /**
        * initialize sets this to 0. createPacket and preparePacket stamp it into packets, and
        * setCompanion or setSSRC replace it.
        */
       int               SSRC;                  // unique source identifier

       int               PadLength;             // padding length
       /**
        * The RTCPPacket forms of recv and recvFrom set this, and the byte-array forms clear it.
        * findPacket and the send methods consult it.
        */
       RTCPPacket        InputPacket;           // packet of the last packet-based reception
       /**
        * The RTCPPacket forms of send and sendTo set this, and the byte-array forms clear it. recv
        * and recvFrom refuse a packet equal to it.
        */
       RTCPPacket        OutputPacket;          // packet of the last packet-based transmission

       /**
        * These arrays are dense. Entries sit only at indexes below their count, and slots freed by
        * removal are nulled. When full, an array grows by 4.
        */
       RTCPListener[]    Observer;              // registered Observers
       int               ObserverCount;         // no. of registered Observers
       RTCPListener[]    Listener;              // registered Listeners
       int               ListenerCount;         // no. of registered Listeners

       /**
        * initialize fills index 0 with this socket's own participant. addUser grows the array by
        * 10 when it is full. removeUser shifts later entries down, so indexes returned earlier by
        * addUser move after a removal.
        */
       RTCPUser[]        UserList;              // list of all participants
       int               UserCount;             // no. of participants


// private methods

private final boolean dataReception(SocketEvent E) {

// Checks incoming data
//
// This method is called (*before* sending its Observer(s) a "dataReceived" event)
// every time data comes in from the network and is currently defined to always
// return "true". Returning "false" would keep the event from being seen at all.

       return true;
}

private final boolean dataTransmission(SocketEvent E) {

// Checks outgoing data
//
// This method is called before sending its Observer(s) a "dataTransmitted" event
// and is currently defined to always return "true". Returning "false" would keep
// the event from being seen at all.

       return true;
}

private final void submitEvent(RTCPEvent E) {

// Posts "E" if any Listener objects are registered

       if (ObserverCount > 0) {
           int I;

           for (I=0; I < ObserverCount; I++) {
                switch (E.getId()) {
                }
           }
       }

       // postEvent is called once per event, not once per registered Listener.
       if (this.ListenerCount > 0) {

       // hand over the given RTCPEvent to the event queue...
          E.postEvent();

       }
}


// reimplemented InetSocket methods

protected void submitEvent(SocketEvent E) {

// Scrutinizes the incoming "event", submits it to all the registered "Observer"s,
// and posts it if any "Listener"s are registered
//
// A pending netevent may be rejected by "dataTransmission()" or "dataReception()"
// as to stay unseen by Observers and Listeners.

       if (E.getId() == 4) {                 // dataTransmitted
           // Only ids 4 and 5 go through a check. All other ids always reach Observers and
           // Listeners.
           if (this.dataTransmission(E) == false) {
               return;
           }
       } else

       if (E.getId() == 5) {                 // dataReceived
           if (this.dataReception(E) == false) {
               return;
           }
       }


       // super.ObserverCount, super.Observer and super.ListenerCount are InetSocket's own fields.
       // The RTCPListener arrays of the same names declared in this class hide them, so
       // addObserver and addListener here do not affect this dispatch.
       if (super.ObserverCount > 0) {
           int I;

           for (I=0; I < super.ObserverCount; I++) {
                // Ids without a case, such as 6 or higher, reach no Observer method. They are
                // still posted if Listeners exist.
                switch (E.getId()) {
                case   1:                    // connectionConfirmed
                       super.Observer[I].connectionConfirmed(E);
                       break;
                case   3:                    // connectionLost
                       super.Observer[I].connectionLost(E);
                       break;
                case   2:                    // connectionRequested
                       super.Observer[I].connectionRequested(E);
                       break;
                case   5:                    // dataReceived
                       super.Observer[I].dataReceived(E);
                       break;
                case   4:                    // dataTransmitted
                       super.Observer[I].dataTransmitted(E);
                       break;
                case   0:                    // socketClosed
                       super.Observer[I].socketClosed(E);
                       break;
                }
           }
       }

       if (super.ListenerCount > 0) {

       // hand over the given Event to the event queue...
          E.postEvent();

       }
}


// overridden Socket methods

 public synchronized Socket accept() {

// Accepts an incoming connection request
//
//    Parameter      : void
//                     ----
//    Return Value   : a socket
//                     ----
//    Exception      : NotYetImplementedException
//                     --------------------------

        throw new NotYetImplementedException(
                  "RTCP sockets may not yet accept incoming connection requests");
}

/**
 * A null listener, or one already present by reference, is ignored silently.
 */
public synchronized void addListener(RTCPListener RL) {

// Adds a new listener to the current list of RTCPEvent Listeners registered for
// this socket
//
//    Parameter      : RL       a RTCPListener
//                     ----
//    Return Value   :          (no return value)
//                     ----
//    Exception      : none
//                     ----

       int I;

   if (RL == null) {
       return;

   } else {
       for (I=0; I < ListenerCount; I++) {
            if (Listener[I] == RL) {
                return;
            }
       }
   }

   // When the array is full it is copied into one 4 slots larger. Starting from length 1, the
   // second add yields length 5 and the sixth add yields length 9.
   if (ListenerCount == Listener.length) {
       RTCPListener[] TempListener=new RTCPListener[ListenerCount + 4];

       System.arraycopy(Listener, 0, TempListener, 0, ListenerCount);
       Listener=TempListener;
   }

       Listener[ListenerCount]=RL;
       ListenerCount=ListenerCount + 1;
}

/**
 * This follows the same rules as addListener: null and duplicates by reference are ignored, and
 * the array grows by 4.
 */
public synchronized void addObserver(RTCPListener RL) {

// Adds a new listener to the current list of Observers registered for this
// socket
//
//    Parameter      : RL       a RTCPListener
//                     ----
//    Return Value   :          (no return value)
//                     ----
//    Exception      : none
//                     ----

       int I;

   if (RL == null) {
       return;

   } else {
       for (I=0; I < ObserverCount; I++) {
            if (Observer[I] == RL) {
                return;
            }
       }
   }

   if (ObserverCount == Observer.length) {
       RTCPListener[] TempObserver=new RTCPListener[ObserverCount + 4];

       System.arraycopy(Observer, 0, TempObserver, 0, ObserverCount);
       Observer=TempObserver;
   }

       Observer[ObserverCount]=RL;
       ObserverCount=ObserverCount + 1;
}

/**
 * Unlike the listener lists, null and duplicates throw here. Duplicates are detected by reference
 * only, so two distinct RTCPUser objects with the same SSRC are both accepted. The result is the
 * slot just filled: with only the own entry present, the first call returns 1.
 */
public synchronized int addUser(RTCPUser U) {

// Adds a new participant to the current list of RTCP users
//
//    Parameter      : U        an RTCPUser
//                     ----
//    Return Value   : index    0..
//                     -----
//    Exception      : IllegalArgumentException
//                     -------------------------

       int I;

   if (U == null) {
       throw new IllegalArgumentException(
                 "no \"User\" given");

   } else {

     for (I=0; I < UserCount; I++) {
          if (UserList[I] == U) {
              throw new IllegalArgumentException(
                        "\"User\" is already known");
          }
     }
   }

   // A full list of 10 entries becomes a list of 20.
   if (UserCount == UserList.length) {
       RTCPUser[] TempList=new RTCPUser[UserCount + 10];

       System.arraycopy(UserList, 0, TempList, 0, UserCount);
       UserList=TempList;
   }

       UserList[UserCount]=U;
       UserCount=UserCount + 1;

       return UserCount -1;       // return the list index
}

public void bind(int LocalAddress, int LocalPort) {

// Binds this socket to the given local "address" and "port"
//
//    Parameter      : LocalAddress        IP address
//                     ------------        (zero => not yet specified, default)
//                     LocalPort           port number
//                     ---------
//    Return Value   :             (no return value)
//                     ----
//    Exception      : NotYetImplementedException
//                     --------------------------

        throw new NotYetImplementedException(
                  "RTCP sockets may not yet be bound to an address explicitly");
}

public synchronized void bind(SocketAddress Address) {

// Binds this socket to the given "Address"
//
//    Parameter      : Address      (an SocketAddress)
//                     -------
//    Return Value   : (no return value)
//                     ----
//    Exception      : NotYetImplementedException
//                     --------------------------

        throw new NotYetImplementedException(
                  "RTCP sockets may not yet be bound to an address explicitly");
}

public void connect(int PeerAddress, int PeerPort) {

// Creates an association with the given "PeerAddress" and "PeerPort"
//
//    Parameter      : PeerAddress         IP address
//                     -----------
//                     PeerPort            port number
//                     --------
//    Return Value   :            (no return value)
//                     ----
//    Exception      : NotYetImplementedException
//                     --------------------------

        throw new NotYetImplementedException(
                  "RTCP sockets may not yet be connected to an address explicitly");
}

public synchronized void connect(SocketAddress Peer) {

// Creates an association with the given "Peer"
//
//    Parameter      : Peer     (a SocketAddress)
//                     -------
//    Return Value   : (no return value)
//                     ----
//    Exception      : NotYetImplementedException
//                     --------------------------

        throw new NotYetImplementedException(
                  "RTCP sockets may not yet be connected to an address explicitly");
}

/**
 * The default transfer buffer capacity is 4096 bytes.
 */
public RTCPPacket createPacket() {

// Creates a new RTCP packet with no current content
//
//    Parameter      : void
//                     ----
//    Return Value   : an RTCPPacket
//                     -------------
//    Exception      : none
//                     ----
//
// See "createPacket(int)" for details

       return createPacket(4096);
}

/**
 * The SSRC is copied at creation. A later setSSRC or setCompanion leaves packets already made
 * unchanged; preparePacket restamps them.
 */
public RTCPPacket createPacket(int Capacity) {

// Creates a new RTCP packet with no current content for the given maximum
// "Capacity"
//
//    Parameter      : Capacity           the size of the "Packet's" transfer buffer
//                     --------
//    Return Value   : an RTCPPacket
//                     -------------
//    Exception      : none
//                     ----
//
// The packet's SSRC is preset to this socket's SSRC.

       RTCPPacket P=new RTCPPacket(Capacity);

       P.setSSRC(this.SSRC);

       return P;
}

/**
 * Buffers are matched by array reference, not by content. InputPacket is checked before
 * OutputPacket.
 */
public synchronized RTCPPacket findPacket(byte[] Buffer) {

// Returns the RTCPPacket using the specified buffer
//
//    Parameter      : Buffer
//                     --------
//    Return Value   : an RTCPPacket or null
//                     -------------
//    Exception      : none
//                     ----
//
// Only the current "InputPacket" and "OutputPacket" are searched.

       if (Buffer == null) {
           return null;
       } else
       if (InputPacket != null &&
           InputPacket.Buffer == Buffer) {
           return InputPacket;
       } else
       if (OutputPacket != null &&
           OutputPacket.Buffer == Buffer) {
           return OutputPacket;
       } else {
           return null;
       }
}

/**
 * This is a linear search that returns the first entry whose SSRC matches.
 */
public synchronized int findUser(int SSRC) {

// Returns the UserList index of the specified "SSRC"
//
//    Parameter      : SSRC
//                     ------------
//    Return Value   : index           Position of the desired UserList entry
//                     ---------       (-1 if not found)
//    Exception      : none
//                     ----

       int I;

       for (I=0; I < UserCount; I++) {
            // It relies on every slot below UserCount being non-null, which addUser and removeUser
            // maintain.
            if (UserList[I].getSSRC() == SSRC) {
                return I;
            }
       }

       return -1;
}

public RTPSocket getCompanion() {

// Returns the socket's 'Companion' RTP socket regardless of its "Mode"
//
//    Parameter      : (none)
//                     ----
//    Return Value   : null or an RTPSocket
//                     ----
//    Exception      : none
//                     ----

       return this.Companion;
}

public boolean getPadding() {

// Returns this socket's current Padding setting
//
//    Parameter      : (none)
//                     ----
//    Return Value   : a boolean value
//                     ---------------
//    Exception      : none
//                     ----

       return this.Padding;
}

public int getSSRC() {

// Gets the source identifier
//
//    Parameter      : void
//                     ----
//    Return Value   : an integer
//                     ---------------
//    Exception      : none
//                     ----

       return this.SSRC;
}

public int getVersion() {

// Returns the current RTP/RTCP version number
//
//    Parameter      : (none)
//                     ----
//    Return Value   : an integer
//                     ---------------
//    Exception      : none
//                     ----

       return Version;
}

public synchronized void listen(int Backlog) {

// Listen for incoming connection requests
//
//    Parameter      : Backlog      a positive Integer
//                     -------
//    Return Value   : (no return value)
//                     ----
//    Exception      : NotYetImplementedException
//                     --------------------------

        throw new NotYetImplementedException(
                  "RTCP sockets may not yet listen to incoming connection requests");
}

/**
 * This restamps packets that were created elsewhere or before the SSRC changed. A null packet
 * throws rather than being ignored.
 */
public synchronized void preparePacket(RTCPPacket Packet) {

// Sets the given "Packet"'s SSRC to this socket's SSRC
//
//    Parameter          Packet
//                       ------
//    Return Value   :   (no return value)
//                       ----
//    Exception      :   IllegalArgumentException
//                       -------------------------

   if (Packet == null) {
       throw new IllegalArgumentException(
                 "no \"Packet\" given");

   } else {
       Packet.setSSRC(this.SSRC);  // just in case when caller hasn't done so yet
   }
}


/**
 * RTCPEvents stop here and never reach InetSocket's handling. All other events go to the
 * superclass.
 */
public void processEvent(EventObject E, EventQueue Q) {

// Drops RTCP events and passes the rest to its superclass

   if (E instanceof RTCPEvent) {
       return;
   } else {
       super.processEvent(E, Q);
   }
}


/**
 * The reader is reset and InputPacket is recorded before the receive, so both remain even if
 * recvFrom returns an error code. The whole buffer length is offered, whatever the packet's used
 * length.
 */
public synchronized int recv(RTCPPacket Packet, int InputFlags) {

// Receives a message
//
//    Parameter    : Packet               an RTCPPacket to be received
//                   ------
//                   InputFlags           i.e. U_Peek, U_OutOfBand, or U_DontRoute
//                   ----------
//    Return Value : err_Code or IOBytes
//                   -------------------
//    Exception    : IllegalArgumentException
//                   ---------------------------
//    Comment      : The given packet is remembered as "InputPacket" and must not
//                   be the current "OutputPacket".

     if (Packet == null) {
         // Refusing the current OutputPacket keeps InputPacket and OutputPacket distinct objects,
         // so findPacket maps each buffer to one role.
         throw new IllegalArgumentException(
                   "no \"InputPacket\" given");
     } else
     if (Packet == this.OutputPacket) {
         throw new IllegalArgumentException(
                   "\"InputPacket\" is already in use as \"OutputPacket\"");
     }

       Packet.prepareReading();   // reset the reader to the packet's beginning
       this.InputPacket=Packet;

       return super.recvFrom(Packet.Buffer, Packet.Buffer.length, InputFlags, null);
}

/**
 * This clears InputPacket, so afterwards findPacket no longer reports the last packet-based
 * reception.
 */
public synchronized int recv(byte[] Buffer, int Length, int InputFlags) {

// Receives a message
//
//    Parameter    : byte[]         messages to be received
//                   --------
//                   Length         number of bytes to be received
//                   ------
//                   InputFlags     i.e. U_Peek, U_OutOfBand, or U_DontRoute
//                   ----------
//    Return Value : err_Code or IOBytes
//                   ----------
//    Exception    : none
//                   ----

       this.InputPacket=null;

       return super.recvFrom(Buffer, Length, InputFlags, null);
}

/**
 * This matches recv(RTCPPacket, int) except that From is passed on for the sender address.
 */
public synchronized int recvFrom(RTCPPacket Packet, int InputFlags, SocketAddress From) {

// Receives a message
//
//    Parameter    : Packet               an RTCPPacket to be received
//                   ------
//                   InputFlags           i.e. U_Peek, U_OutOfBand, or U_DontRoute
//                   ----------
//                   From                 sender address on a DGRAM socket
//                   ----
//    Return Value : err_Code or IOBytes
//                   -------------------
//    Exception    : IllegalArgumentException
//                   ---------------------------
//    Comment      : The given packet is remembered as "InputPacket" and must not
//                   be the current "OutputPacket".

     if (Packet == null) {
         throw new IllegalArgumentException(
                   "no \"InputPacket\" given");
     } else
     if (Packet == this.OutputPacket) {
         throw new IllegalArgumentException(
                   "\"InputPacket\" is already in use as \"OutputPacket\"");
     }

       Packet.prepareReading();   // reset the reader to the packet's beginning
       this.InputPacket=Packet;

       return super.recvFrom(Packet.Buffer, Packet.Buffer.length, InputFlags, From);
}

/**
 * This clears InputPacket in the same way as recv(byte[], int, int).
 */
public synchronized int recvFrom(byte[] Buffer, int Length, int InputFlags, SocketAddress From) {

// Receives a message
//
//    Parameter    : byte[]         messages to be received
//                   --------
//                   Length         number of bytes to be received
//                   ------
//                   InputFlags     i.e. U_Peek, U_OutOfBand, or U_DontRoute
//                   ----------
//                   From           sender address on a DGRAM socket
//                   ----
//    Return Value : err_Code or IOBytes
//                   ----------
//    Exception    : none
//                   ----

       this.InputPacket=null;

       return super.recvFrom(Buffer, Length, InputFlags, From);
}

/**
 * Removal shifts later entries down by one, keeping order and density. For example, removing index
 * 1 of 4 moves indexes 2 and 3 to 1 and 2, then nulls index 3. A null or unknown listener is
 * ignored.
 */
public synchronized void removeListener(RTCPListener RL) {

// Removes the specified RTCPListener from the list of listeners registered
// for this socket
//
//    Parameter      : RL       a RTCPListener
//                     ----
//    Return Value   :          (no return value)
//                     ----
//    Exception      : none
//                     ----

     int I;

 if (RL == null) {
     return;

 } else {

  for (I=0; I < ListenerCount; I++) {
       if (Listener[I] == RL) {
           ListenerCount=ListenerCount - 1;
           if (I < ListenerCount) {
               System.arraycopy(Listener, I + 1, this.Listener, I, ListenerCount - I);
           }
           Listener[ListenerCount]=null;  // enable GC
           return;
       }
  }
 }
}

/**
 * This follows the same shifting and nulling as removeListener, applied to the Observer array.
 */
public synchronized void removeObserver(RTCPListener RL) {

// Removes the specified RTCPListener from the list of Observers registered
// for this socket
//
//    Parameter      : RL       a RTCPListener
//                     ----
//    Return Value   :          (no return value)
//                     ----
//    Exception      : none
//                     ----

     int I;

 if (RL == null) {
     return;

 } else {

  for (I=0; I < ObserverCount; I++) {
       if (Observer[I] == RL) {
           ObserverCount=ObserverCount - 1;
           if (I < ObserverCount) {
               System.arraycopy(Observer, I + 1, this.Observer, I, ObserverCount - I);
           }
           this.Observer[ObserverCount]=null;  // enable GC
           return;
       }
  }
 }
}

/**
 * Removing this socket's own current SSRC throws, and an unknown SSRC is ignored. Only the first
 * entry with that SSRC is removed.
 */
public synchronized void removeUser(int SSRC) {

// Removes the participant specified by its "SSRC" (except the socket's own)
// registered in this socket's user list
//
//    Parameter      : SSRC     (a Java int)
//                     ----
//    Return Value   :          (no return value)
//                     ----
//    Exception      : IllegalArgumentException
//                     -------------------------

       int Pos;

 if (SSRC == this.SSRC) {
     throw new IllegalArgumentException(
               "this user itself may not be removed from the list of RTCP participants");
 } else {
     Pos=findUser(SSRC);
 }

 if (Pos < 0) {
     return;

 } else {
     UserCount=UserCount - 1;

     if (Pos < UserCount) {
         System.arraycopy(UserList, Pos + 1, this.UserList, Pos, UserCount - Pos);
     }
 }
     // This is reached only after a removal, because an unknown SSRC has already returned above.
     UserList[UserCount]=null;  // enable GC
}

/**
 * An unpacked packet is packed here before sending. The whole Packet.Buffer.length is handed to
 * sendTo.
 */
public synchronized int send(RTCPPacket Packet, int OutputFlags) {

// Sends a message (*without* sending an address)
//
//    Parameter    : Packet               an RTCPPacket to be sent
//                   ------
//                   OutputFlags          i.e. U_Peek, U_OutOfBand, or U_DontRoute
//                   -----------
//    Return Value : err_Code or IOBytes
//                   -------------------
//    Exception    : IllegalArgumentException
//                   ---------------------------
//    Comment      : The given packet is remembered as "OutputPacket" and must not
//                   be the current "InputPacket".

     if (Packet == null) {
         throw new IllegalArgumentException(
                   "no \"OutputPacket\" given");
     } else
     if (Packet == this.InputPacket) {
         throw new IllegalArgumentException(
                   "\"OutputPacket\" is already in use as \"InputPacket\"");
     }

  if (Packet.isPacked == false) {  // pack() hasn't been called yet...
      Packet.pack();               // prevent the caller from doing so--
  }                                // likely to be forgotten--by doing so himself.

       // OutputPacket is recorded before transmitting, so it stays set even if sendTo returns an
       // error code.
       this.OutputPacket=Packet;

       return super.sendTo(Packet.Buffer, Packet.Buffer.length, OutputFlags, null);
}

/**
 * This clears OutputPacket, so findPacket no longer reports the last packet-based transmission.
 */
public synchronized int send(byte[] Buffer, int Length, int OutputFlags) {

// Sends a message
//
//    Parameter    : byte[]         messages to be sent
//                   --------
//                   Length         number of bytes to be sent
//                   ------
//                   OutputFlags    i.e. U_Peek, U_OutOfBand, or U_DontRoute
//                   -----------
//    Return Value : err_Code or IOBytes
//                   ----------
//    Exception    : none
//                   ----

       this.OutputPacket=null;

       return super.sendTo(Buffer, Length, OutputFlags, null);
}

/**
 * This matches send(RTCPPacket, int) except that Address is passed on as the destination.
 */
public synchronized int sendTo(RTCPPacket Packet, int OutputFlags, SocketAddress Address) {

// Sends a message...
//
//    Parameter    : Packet               an RTCPPacket to be sent
//                   ------
//                   OutputFlags          i.e. U_Peek, U_OutOfBand, or U_DontRoute
//                   -----------
//                   Address              destination address on a DGRAM socket
//                   -------
//    Return Value : err_Code or IOBytes
//                   -------------------
//    Exception    : IllegalArgumentException
//                   ---------------------------
//    Comment      : The given packet is remembered as "OutputPacket" and must not
//                   be the current "InputPacket".

     if (Packet == null) {
         throw new IllegalArgumentException(
                   "no \"OutputPacket\" given");
     } else
     if (Packet == this.InputPacket) {
         throw new IllegalArgumentException(
                   "\"OutputPacket\" is already in use as \"InputPacket\"");
     }

  if (Packet.isPacked == false) {       // pack() hasn't been called yet...
      Packet.pack();                    // prevent the caller from doing so--
  }                                     // likely to be forgotten--just by doing so.

       this.OutputPacket=Packet;

       return super.sendTo(Packet.Buffer, Packet.Buffer.length, OutputFlags, Address);
}

/**
 * This clears OutputPacket in the same way as send(byte[], int, int).
 */
public synchronized int sendTo(byte[] Buffer, int Length, int OutputFlags, SocketAddress Address) {

// Sends a message...
//
//    Parameter    : Buffer               messages to be sent
//                   --------
//                   Length               number of bytes to be sent
//                   ------
//                   OutputFlags          i.e. U_Peek, U_OutOfBand, or U_DontRoute
//                   -----------
//                   Address              destination address on a DGRAM socket
//                   -------
//    Return Value : err_Code or IOBytes
//                   -------------------
//    Exception    : none
//                   ----

       this.OutputPacket=null;

       return super.sendTo(Buffer, Length, OutputFlags, Address);
}

/**
 * S must already name this socket as its companion, so the RTP side has to be linked first. Only
 * then are S's Mode and SSRC adopted, replacing the constructor's Mode and the default SSRC 0.
 */
public void setCompanion(RTPSocket S) {

// Activates the specified RTPSocket "S" as the socket's 'Companion' socket
//
//    Parameter      : S      an RTPSocket
//                     ----
//    Return Value   :        (no return value)
//                     ----
//    Exception      : IllegalArgumentException
//                     -------------------------
//
//   Once assigned, this value cannot be changed anymore!

   if (S == null) {
       throw new IllegalArgumentException("no \"Companion\" socket given");

   } else
   if (Companion != null) {
          throw new IllegalArgumentException("the \"Companion\" socket has already been defined");
   } else
   if (S.getCompanion() != this) {
          throw new IllegalArgumentException("\"Companion\" socket mismatch");
   } else {
          this.Companion=S;

          // These are one-time copies. Later changes to S do not follow, and UserList entries keep
          // the SSRC they were created with.
          this.Mode=S.getMode();
          this.SSRC=S.getSSRC();       // overwrites the RTCPSocket's default
   }
}

public void setPadding(boolean Padding) {

// Activates or deactivates padding
//
//    Parameter      : Padding    false|true
//                     -------
//    Return Value   :          (no return value)
//                     ----
//    Exception      : none
//                     ----

       this.Padding=Padding;
}

/**
 * The new value affects later createPacket and preparePacket calls and the removeUser guard.
 * Existing packets and UserList entries keep their old values.
 */
public void setSSRC(int SSRC) {

// Sets this socket's SSRC value to the specified one
//
//    Parameter      : SSRC   manually defined SSRC value
//                     ----
//    Return Value   :        (no return value)
//                     ----
//    Exception      : none
//                     ----

       this.SSRC=SSRC;
}

/**
 * This changes no state. It only rejects values other than Version (2), and the message shows the
 * supported number, not the rejected one.
 */
public void setVersion(int Version) {

// Checks the given RTP version, only the supported one is accepted
//
//    Parameter      : Version    any valid positive Integer
//                     -------
//    Return Value   :            (no return value)
//                     ----
//    Exception      : IllegalArgumentException
//                     ------------------------

       if (Version != this.Version) {
           throw new IllegalArgumentException("unsupported RTP/RTCP version number ("+ this.Version +")");
       }
}

public String toString() {

// Returns a printable representation of this object
//
//    Parameter    : void
//                   ---
//    Return Value : a String
//                   ---------
//    Exception    : none
//                   ----

       StringBuffer Text=new StringBuffer();

       return Text.toString();
}


// constructors

public RTCPSocket(int Protocol, int LocalAddress, int LocalPort, int PeerAddress, int PeerPort, int TTL, int Mode) {

// Creates an RTCP socket for the given "Protocol", "LocalAddress" and
// "LocalPort", a pre-determined "PeerAddress" and "PeerPort", along with a
// multicast "TTL" value, ready to receive or send RTCP packets
//
//    Parameter   : Protocol     IPPROTO_IP or IPPROTO_UDP (only UDP is supported)
//                  ========
//
//                  LocalAddress
//                  ============ -> IPAddress
//                  LocalPort
//                  ========= -> u_short
//
//                  PeerAddress
//                  =========== -> IPAddress (zero => localhost)
//                  PeerPort
//                  ======== -> u_short
//
//                  TTL        Time-To-Live in multicast transmissions
//                  ===        (0 => HostTTL, 1 => SubnetTTL, ...)
//
//                  Mode       implicitRTCP | explicitRTCP
//                  ====       observeRTCP  |   ignoreRTCP
//
//    Throws      : IllegalArgumentException
//                  ---------------------------
//    Comment     : For multicast transmissions both ports are made odd and are
//                  required to be identical; if one of them is zero, the other
//                  one is used for both.

       super(2, 2, IPPROTO_UDP);

   // IPPROTO_IP (0) is accepted along with IPPROTO_UDP. InetSocket is created with IPPROTO_UDP
   // either way.
   if (Protocol != IPPROTO_IP &&
       Protocol != IPPROTO_UDP) {
       throw new IllegalArgumentException("only UDP is supported yet");
   }

   // The local address must belong to this host. It is checked before the ports.
   if (IPAddress.isLocal(LocalAddress) == false) {
       throw new IllegalArgumentException(
                 "given IP address ("+ IPAddress.inet_ntoa(LocalAddress) +") is not a local one");
   }

     if (LocalPort < 0 || LocalPort > 65535) {
         throw new IllegalArgumentException(
                   "illegal local port number ("+ LocalPort +")");
     }
     if (PeerPort < 0 || PeerPort > 65535) {
         throw new IllegalArgumentException(
                   "illegal remote port number ("+ PeerPort +")");
     }
     // A zero peer is replaced by localhost before the loop check, so a zero peer with equal ports
     // is rejected as sending to itself.
     if (PeerAddress == 0) {
         PeerAddress=IPAddress.localhost();
     }
     // A local peer on the same port would receive this socket's own output. For example,
     // localhost with 5005 on both sides throws.
     if (IPAddress.isLocal(PeerAddress) == true &&
         LocalPort == PeerPort) {                 // no loop allowed!
             throw new IllegalArgumentException("can't send to myself");
     }
     // For a multicast peer, "| 1" moves an even port up to the next odd one: 5004 becomes 5005,
     // and 5005 stays. A zero port is left at zero so that the other side can fill it in.
     if (IPAddress.isMulticast(PeerAddress) == true) {
         if (LocalPort != 0) {
             LocalPort=LocalPort | 1;         // for IP multicast..
         }
         if (PeerPort != 0) {
             PeerPort=PeerPort | 1;           // transmissions
         }
         // One zero side takes the other side's value. Two non-zero ports must match after the OR:
         // 5004 and 5005 both become 5005 and pass, while 5004 and 5006 become 5005 and 5007 and
         // throw. Both zero counts as equal.
         if        (LocalPort == 0 && PeerPort != 0) {
             LocalPort=PeerPort;
         } else
         if        (LocalPort != 0 && PeerPort == 0) {
             PeerPort=LocalPort;
         } else {
           if (LocalPort != PeerPort) {
               throw new IllegalArgumentException("for multicast transmissions \"LocalPort\" and \"PeerPort\" have to be identical");
           }
         }
     }
     if (TTL < HostTTL || TTL > WorldTTL) {
         throw new IllegalArgumentException(
                   "illegal \"TTL\" value ("+ TTL +")");
     }
     // Valid modes are 0 to 3, the combinations of the two mode bits.
     if (Mode < explicitRTCP || Mode > (implicitRTCP | observeRTCP)) {
         throw new IllegalArgumentException(
                   "illegal \"Mode\" value ("+ Mode +")");
     }

       initialize(Mode, 2, Protocol, LocalAddress, LocalPort, PeerAddress, PeerPort, TTL);
}

private final void initialize(int Mode, int IP_Version, int Protocol, int LocalAddress, int LocalPort, int PeerAddress, int PeerPort, int TTL) {

       super.bind(LocalAddress, LocalPort);
       super.connect(PeerAddress, PeerPort);

  // The group join and TTL option apply only to a multicast peer, after bind and connect. For a
  // unicast peer the TTL argument is not used.
  if (IPAddress.isMulticast(PeerAddress) == true) { // for IP multicast transmissions
      joinGroup(PeerAddress);
      setOption(IPPROTO_IP, IP_MULTICAST_TTL, TTL);
  }

        this.Padding=false;
        this.SSRC=0;                          // may be overwritten by Companion's value
        this.PadLength=0;
        // The listener arrays start with one slot and grow by 4 as needed.
        this.Observer=new RTCPListener[1];
        this.ObserverCount=0;
        this.Listener=new RTCPListener[1];
        this.ListenerCount=0;
        // UserList starts with 10 slots, and slot 0 is this participant, hence UserCount 1.
        this.UserList=new RTCPUser[10];
        // This reads this.SSRC, so it must come after the assignment above. The own entry is
        // created with SSRC 0.
        this.UserList[0]=new RTCPUser(SSRC);  // create an entry for this participant itself
        this.UserCount=1;
        this.InputPacket=null;
        this.OutputPacket=null;
        this.Companion=null;
}

}
//***End of File***
