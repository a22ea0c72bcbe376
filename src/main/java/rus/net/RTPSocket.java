/*
 * Implements an RTP endpoint on top of a UDP InetSocket. The constructor checks and adjusts the
 * protocol, ports, TTL and mode. initialize then binds and connects, joins a multicast group when
 * needed, draws a random SSRC and starting sequence number, and records this socket as entry 0 of
 * the source table. Outgoing packets are stamped from the socket's SSRC, marker, payload type and
 * sequence counter by createPacket or preparePacket, then packed and sent by send or sendTo.
 * Incoming data reaches submitEvent as a socket event, where dataReception registers unknown SSRCs
 * and resolves SSRC collisions, if need be by giving this socket a new SSRC. The source, collider,
 * observer and listener tables are arrays paired with counts and grown on demand, and an RTCP
 * companion socket is created, linked and closed with this socket in implicit mode.
 */
package rus.net;

import java.util.Date;
import java.util.Random;

import sunda.lang.InternalException;
import sunda.lang.NotYetImplementedException;
import sunda.util.EventObject;
import sunda.util.EventQueue;

/**
 * Serves both as the RTP socket and as an RTPListener; its listener callbacks below only print a
 * line naming the event.
 */
public class RTPSocket extends InetSocket implements RTPListener
  {

  
  /*---------------------------  IPPROTO_IP constants  -------------------- */
  
  public static final int IPPROTO_IP = 0;
  /**
   * The constructor accepts only IPPROTO_IP or IPPROTO_UDP as protocol, so IPPROTO_TCP is rejected
   * there.
   */
  public static final int IPPROTO_TCP = 6;
  public static final int IPPROTO_UDP = 17;
  /**
   * Option numbers passed to setOption at level IPPROTO_IP; initialize sets IP_MULTICAST_TTL only
   * when the peer is a multicast group.
   */
  public static final int IP_MULTICAST_TTL = 3;
  public static final int IP_MULTICAST_LOOP = 4;

  /*---------------------------  IPPROTO_TCP constants  ------------------- */
  
  public static final int TCP_NODELAY = 1;
  
  /*---------------------------  TTL constants  --------------------------- */
  
  public static final int HostTTL       =   0;
  /**
   * Named TTL values, all inside the 0 to 255 range the constructor accepts for its TTL argument.
   */
  public static final int SubnetTTL     =   1;
  public static final int SiteTTL       =  32;
  public static final int RegionTTL     =  64;
  public static final int ContinentTTL  = 128;
  public static final int WorldTTL      = 255;
  
  /*---------------------------  State constants  ------------------------- */
  
  public static final int Virginal    = 0;
  public static final int Bound       = 1;
  public static final int Listening   = 2;
  public static final int Connecting  = 3;
  public static final int Connected   = 4;
  public static final int Idle        = 5;
  public static final int Receiving   = 6;
  public static final int Sending     = 7;
  public static final int Busy        = 8;
  public static final int Broken      = 9;
  public static final int Closing     = 10;
  public static final int Closed      = 11;
 
  /*---------------------------  RTCP mode constants  --------------------- */

  public static final int explicitRTCP  = 0x00;
  /**
   * The mode constants are bit flags: bit 0 selects implicit over explicit RTCP, and bit 1 selects
   * observing over ignoring. explicitRTCP and ignoreRTCP are both 0 and mean that the bit is
   * clear, so Mode 3 is implicitRTCP combined with observeRTCP.
   */
  public static final int implicitRTCP  = 0x01;
  
  public static final int ignoreRTCP    = 0x00;
  public static final int observeRTCP   = 0x02;
  
  /*---------------------------  some boolean constants  ------------------ */
  
  public static final boolean successful    = true;
  /**
   * Return values of dataReception and dataTransmission, which submitEvent turns into an event
   * status.
   */
  public static final boolean unsuccessful  = false;
  
  /*---------------------------  version constant  ------------------------ */
  
  public static final int Version = 2;

  /*---------------------------  RTP-specific variables  ------------------ */

  int Mode;
                                      // this RTP socket's operating mode
                                      // (valid OR'ed values: "explicitRTCP",
                                      // "implicitRTCP", "ignoreRTCP", and
                                      // "observeRTCP")

  RTCPSocket Companion;
                                      // RTP-companion socket for RTCP PDUs

  boolean Padding;
                                      // padding
  boolean Extension;
                                      // extension
  
  int SSRC;
                                      // synchronization source identifier

  boolean Marker;
                                      // marker
  int PayloadType;
                                      // payload type
  int SequenceNumber;
                                      // packet sequence number

  int PadLength;
                                      // pad length

  RTPPacket InputPacket;
                                      // current incoming RTP/RTCP packet
  RTPPacket OutputPacket;
                                      // current outgoing RTP/RTCP packet

  RTPListener[] Observer;
                                      // currently registered RTP event observers
  int ObserverCount;
                                      // number of registered observers
  
  RTPListener[] Listener;
                                      // currently registered RTP event listeners
  int ListenerCount;
                                      // number of registered listeners      

  RTPSource[] SourceList;
                                      // list of local & remote RTP sources
  int SourceCount;
                                      // number of known RTP sources

  RTPSource[] ColliderList;
                                      // list of all surplus SSRCs used remotely
                                      // or by "local colliders"
  int ColliderCount;
                                      // number of known "colliders"

  Random RandomGenerator;
                                      // generator for random numbers

  
  /*--------------------------------  Constructors  ----------------------- */

  public RTPSocket(int          Protocol,
                      int          LocalAddress,
                      int          LocalPort,
                      int          PeerAddress,
                      int          PeerPort,
                      int          TTL,
                      int          Mode)
    {
    // The base socket is built before any argument is checked, so an invalid argument throws only
    // after that call has run.
    super(2,2,IPPROTO_UDP);

    // Protocol 0 passes as well as 17, and the value is handed unchanged to initialize and from
    // there to any RTCP companion.
    if ((Protocol == IPPROTO_IP) || (Protocol == IPPROTO_UDP))             //| check protocol... |
      ;
    else
      throw new IllegalArgumentException ("only UDP is supported yet");

    // The local address must belong to this host; the port checks below allow 0 as well as 1 to
    // 65535.
    if (IPAddress.isLocal (LocalAddress))
      ;
    else                                                                           //| check local stuff |
      throw new IllegalArgumentException ("given IP address ("
                                   + IPAddress.inet_ntoa (LocalAddress)
                                   + ") is not a local one");
    
    if ((LocalPort >= 0) && (LocalPort <= 65535))
      ;
    else
      throw new IllegalArgumentException ("illegal local port number ("
                                          + LocalPort + ")");

    if ((PeerPort >= 0) && (PeerPort <= 65535))                                    //| check remote      |
      ;                                                                            //|       stuff       |
    else
      throw new IllegalArgumentException ("illegal remote port number ("
                                          + PeerPort + ")");

    // A peer address of 0 is replaced by localhost, so the self-send test below also applies to
    // that case.
    if (PeerAddress == 0)
      PeerAddress = IPAddress.localhost ();
    // Rejects a local peer on the local port, e.g. localhost with both ports 5004, and also both
    // ports 0. This test runs before the multicast port adjustment below.
    if (IPAddress.isLocal (PeerAddress) && (LocalPort == PeerPort))
      throw new IllegalArgumentException ("can't send to myself");

    // For a multicast peer both ports are forced even by clearing bit 0, e.g. 5005 becomes 5004; a
    // port of 0 is left alone so it can be filled from the other one.
    if (IPAddress.isMulticast (PeerAddress))
      {
      if (LocalPort != 0)                                                          //| clean ports for   |
        LocalPort &= 0xfffffffe;                                                //|   multicasting    |
      if (PeerPort != 0)
        PeerPort &= 0xfffffffe;
      // After masking, a single zero port takes the other's value (LocalPort 0 and PeerPort 5007
      // end as 5006 and 5006). Two nonzero ports must match, and two zero ports pass unchanged.
      if ((LocalPort == 0) && (PeerPort != 0))
        LocalPort = PeerPort;
      else if ((LocalPort != 0) && (PeerPort == 0))
        PeerPort = LocalPort;
      else if (LocalPort != PeerPort)
        throw new IllegalArgumentException ("for multicast transmissions \""+
                                            "LocalPort\" and \"PeerPort\" have " +
                                            "to be identical");
      };

    // TTL is checked for unicast peers too, because it is also handed to the companion socket.
    if ((TTL < 0) || (TTL > 255))                                        //| also check TTL    |
      throw new IllegalArgumentException ("illegal \"TTL\" value ("+TTL+")");

    // Any OR of implicitRTCP and observeRTCP gives 0 to 3; larger values carry unknown bits and
    // are rejected.
    if ((Mode < 0) || (Mode > 3))                                                //| and the Mode      |
      throw new IllegalArgumentException ("illegal \"Mode\" value ("+Mode+")");

      
    // Passes on the ports as adjusted above, so the multicast cleanup also reaches bind, connect
    // and the companion.
    initialize (Mode, 2, Protocol, 
                LocalAddress, LocalPort, PeerAddress, PeerPort, TTL);    //| initialize itself |
    }

  
  /*---------------------------- Initialization stuff  ------------------- */
  
  private final void initialize (int Mode, int Type, int Protocol,
                                 int LocalAddress, int LocalPort,
                                 int PeerAddress,  int PeerPort,
                                 int TTL)
    {
    // Order matters here. bind and connect come before group membership and the TTL option,
    // SourceCount is zeroed before newSSRC runs, and SSRC and SequenceNumber are set before entry
    // 0 of SourceList is built from them.
    this.Mode = Mode;
    // Seeded apart for each socket (not from the clock alone, which gives two sockets made in the
    // same millisecond the same SSRC); supplies the SSRC and the initial sequence number.
    RandomGenerator = new Random ();                                         //| a random generator|

    // Calls the base class directly because this class's own bind and connect overloads throw
    // NotYetImplementedException.
    super.bind    (new InetAddress (LocalAddress, LocalPort));               //| bind the socket   |
    super.connect (new InetAddress (PeerAddress,  PeerPort));                //| and connect it    |
                                                                             //| or set it up for  |
    if (IPAddress.isMulticast (PeerAddress))                                 //|     multicast     |
      {
      // Joining the group and setting the multicast TTL only happen for a multicast peer; a
      // unicast peer gets no TTL option here.
      joinGroup (PeerAddress);
      setOption (IPPROTO_IP, IP_MULTICAST_TTL, TTL);
      };

    // Must be 0 before newSSRC is called: SourceList is still null at that point, and with
    // SourceCount 0 the check loop in newSSRC never reads it, so any nonzero random value is
    // taken.
    SourceCount = 0;                                                         //| reset number of   |
                                                                             //|   used sources    |
    Padding        = false;                                                  //| operating details |
    // Padding and Extension are kept as socket settings with getters and setters, but none of the
    // packet methods here write them into a packet.
    Extension      = false;                                                  //| for control data  |
    SSRC           = newSSRC ();
    Marker         = false;
    PayloadType    = 0;
    // Keeps only the low 16 bits of a random int, so the first sequence number lies in 0 to 65535.
    // Packets then start one above it, because newSequenceNumber increments before returning.
    SequenceNumber = (RandomGenerator.nextInt () & 0x0000ffff);
    PadLength      = 0;

    // Observer and listener arrays start with one slot and are grown by four in addObserver and
    // addListener.
    Observer      = new RTPListener [1];
    ObserverCount = 0;                                                       //| prepare the RTP   |
    Listener      = new RTPListener [1];                                     //|   event and       |
    ListenerCount = 0;                                                       //|   source storages |

    // Entry 0 is reserved for this socket: newSSRC does not compare it, removeSource refuses its
    // SSRC, setSSRC rebuilds it, and newSequenceNumber counts wraps on it.
    SourceList  = new RTPSource [10];
    SourceList [0] = new RTPSource ((InetAddress)getSockName (), SSRC,       //| register          |
                                           SequenceNumber);                  //|   this socket now |
    SourceList [0].validate ();                                              //|   as a source     |
    // Counts the own entry, so findSource and newSSRC see exactly one source after setup.
    SourceCount = 1;

    // The collider table starts with ten slots and grows by ten in addCollider.
    ColliderList  = new RTPSource [10];
    ColliderCount = 0;
    
    // Both start empty. recv and send set them to the caller's packet, their byte-array forms
    // clear them again, and dataReception creates InputPacket from the event buffer when it is
    // null.
    InputPacket  = null;
    OutputPacket = null;                                                     //| packet buffers    |

    // In implicit mode a companion RTCPSocket is built with local port 0 and the peer port rounded
    // down to even (PeerPort 5007 gives 5006), plus the same address, TTL and mode.
    if ((Mode & implicitRTCP) != 0)                                          //| any companion     |
      {                                                                      //|   RTCPSocket?     |
      Companion = new RTCPSocket (Protocol, LocalAddress, 0,
                                  PeerAddress, PeerPort & 0xfffffffe,        //| create and set    |
                                  TTL, Mode);                                //|   it up           |
      // The companion shares this socket's current SSRC and gets a reference back to this socket.
      Companion.setSSRC (SSRC);
      Companion.setCompanion (this);
      // With observeRTCP also set (Mode 3), the companion is registered through the InetSocket
      // addObserver; the cast makes the call resolve against that class's overloads rather than
      // the RTPListener overload declared below.
      if ((Mode & observeRTCP) != 0)                                         //| want to watch its |
        ((InetSocket) this).addObserver (Companion);                         //|   performance?    |
      }
    else
      Companion = null;
    }

  
  /*---------------------------- Other protected methods  ---------------- */
  
  protected void    submitEvent (RTPEvent Event)
    {
    // An RTP event is posted only while ListenerCount is above zero; with no listeners it is
    // dropped, and the observer loop calls no observer for any event id.
    int   tt;                                                        //| temporary integer |

    if (ObserverCount > 0)                                           //| there're observers|
      {
      for (tt = 0;  tt < ObserverCount;  tt++)                       //| no event kind is  |
        switch (Event.getId ())                                      //|   passed on to    |
          {                                                          //|   observers yet   |
          default:
              break;
          }
      }
    else                                                             //| no observers;     |
      ;                                                              //|   nothing to do   |
    
    if (ListenerCount > 0)                                           //| there're listeners|
      Event.postEvent ();                                            //|   post the event  |
    else                                                             //| otherwise (w/o    |
      ;                                                              //|   listeners)      |
    }

  /**
   * RTP processing runs before any observer sees the event, so a failed reception or transmission
   * already carries status 13 when observers and listeners get it. Ids 0 to 5 map to the observer
   * callbacks below, and other ids reach only the listeners.
   */
  protected void    submitEvent (SocketEvent Event)
    {
    int   tt;                                                        //| temporary integer |

    switch (Event.getId ())                                          //| receive and       |
      {                                                              //|   transmit data   |
      case 5 :                                                       //| data received     |
        // A rejected incoming packet is not dropped from the socket event; only its status
        // changes.
        if (!dataReception (Event))
          Event.Status = 13;
        break;

      case 4 :                                                       //| data transmitted  |
        if (!dataTransmission (Event))
          Event.Status = 13;
        break;
      }

    // Uses the base class's observer and listener tables, not the RTP Observer and Listener arrays
    // of this class.
    if (super.ObserverCount > 0)                                     //| notify the socket |
      {                                                              //|   observers       |
      for (tt = 0;  tt < super.ObserverCount;  tt++)
        switch (Event.getId ())
          {
          case 0:
            super.Observer [tt].socketClosed (Event);
            break;
          case 1:
            super.Observer [tt].connectionConfirmed (Event);
            break;
          case 2:
            super.Observer [tt].connectionRequested (Event);
            break;
          case 3:
            super.Observer [tt].connectionLost (Event);
            break;
          case 4:
            super.Observer [tt].dataTransmitted (Event);
            break;
          case 5:
            super.Observer [tt].dataReceived (Event);
            break;
          }
      }

    if (super.ListenerCount > 0)                                     //| post the event to |
      Event.postEvent ();                                            //|   the listeners   |
    }
  
  /**
   * Returns unsuccessful for a bad header, for a known remote SSRC arriving from a new address, or
   * for this socket's SSRC arriving from a known collider address. Otherwise it updates the
   * sender's sequence and timing records and returns successful.
   */
  private final boolean dataReception (SocketEvent Event)            // receive data
    {
    RTPSource     Sender;                                            //| source of a pack  |
      
    // With no current input packet (after a byte-array recv) a new RTPPacket wraps the event
    // buffer. Otherwise the event must refer to the buffer of the packet given to recv, and that
    // packet is re-read with the transferred byte count.
    if (InputPacket == null)
      InputPacket = new RTPPacket (Event.getBuffer (),
                                       Event.getBytesTransferred ());
    else if (InputPacket.Buffer != Event.getBuffer ())                     //| prepare the input |
      throw new InternalException ("buffer for incoming data " +         //|   packet          |
                                  "does not match the current "+
                                  "\"InputPacket\"");
    else
      InputPacket.prepareReading (Event.getBytesTransferred ());

    // An invalid header is reported with the packet but without a source, and the sender table is
    // left untouched.
    if (!InputPacket.validHeader ())                                       //| is it an invalid  |
      {                                                                    //|   header?         |
      submitEvent (new RTPEvent (this, RTPEvent.invalidHeader,
                                   InputPacket, null));

      return unsuccessful;
      };
      
    // The lookup is by SSRC alone; the sender's address is compared only afterwards.
    int     Index = findSource (InputPacket.SSRC);                 //| find the source   |

    if (Index < 0)                                                         //| is it a completely|
      {                                                                    //|   new source?     |
      // An unknown SSRC is recorded under the packet's source address and sequence number, then
      // announced with a newSource event.
      Sender = new RTPSource ((InetAddress)Event.getPeerName (),
                                   InputPacket.SSRC,
                                   InputPacket.SequenceNumber);

      addSource (Sender);                                                  //| register it and   |
                                                                           //|   submit events   |
      submitEvent (new RTPEvent (this, RTPEvent.newSource,
                                   InputPacket, Sender));
      }
    else                                                                   //| otherwise check   |
      {
      // Known SSRC and the same address is a normal packet. This includes index 0 when the packet
      // carries this socket's own SSRC and address.
      Sender = SourceList [Index];

      if (Sender.getAddress ().equals (Event.getPeerName ()))              //| incoming address  |
        ;                                                                  //|   still the same? |
      else if (Index != 0)
        {
        // A remote source's SSRC seen from a different address is reported as publicCollision, and
        // the packet is rejected without changing the table.
        submitEvent (new RTPEvent (this, RTPEvent.publicCollision,
                                     InputPacket, Sender));

        return unsuccessful;
        }
      else if (findCollider ((InetAddress)Event.getPeerName ())            //| any collider with |
                 >= 0)                                                     //|   this address?   |
        return unsuccessful;
      else                                                                 //| "local collider"  |
        {
        // Another host is using this socket's SSRC. This socket moves to a fresh SSRC, which
        // rebuilds entry 0 and raises newSSRCchosen, and the sender is stored under the old SSRC.
        setSSRC (newSSRC ());

        Sender = new RTPSource ((InetAddress)Event.getPeerName (),
                                     InputPacket.SSRC,
                                     InputPacket.SequenceNumber);
        // The same RTPSource object goes into both tables: later packets from it match the source
        // table, and a further clash on this socket's new SSRC from that address is dropped by the
        // findCollider test above.
        addCollider (Sender);
        addSource (Sender);
        }
      }                                                                    //| update sequence   |
                                                                           //|   numbers and     |
    Sender.updateSequenceNumber (InputPacket.SequenceNumber);              //|   timing details  |
    // Pairs the packet's timestamp with the local clock value from getTimeStamp.
    Sender.updateTiming (InputPacket.TimeStamp, getTimeStamp ());

    // Reached for new senders, for matching senders and after a local collision, so every accepted
    // packet updates its sender's records.
    return successful;
    }

  /**
   * Called for data-transmitted events; it does no RTP work here and always reports success, so
   * status 13 is never set on that path.
   */
  private final boolean dataTransmission (SocketEvent Event)         // transmit data
    {
    return successful;
    }
  
  
  /*---------------------------- RTP Socket methods from the base class -- */

  public synchronized Socket
                accept          ()
    {
    // Incoming connection requests are not accepted; the socket is connected to its peer once, in
    // the constructor.
    throw new NotYetImplementedException ("RTP sockets may not yet accept "+
                                         "incoming connection requests");
    }
  
  /**
   * Appends a collider and returns its index, e.g. with 10 stored the 11th add grows the array to
   * 20 and returns 10. A null argument or an object already stored (compared by reference) throws.
   */
  public synchronized int
                addCollider     (RTPSource Collider)
    {
    RTPSource[]  tempColliderList;                         //| temporary RTPSource store
    int             tt;
    
    if (Collider != null)                                                  //| check requirements:
      {
      for (tt = 0;  tt < ColliderCount;  tt++)
        if (ColliderList [tt] == Collider)
          throw new IllegalArgumentException ("\"Collider\" is already " +
                                              "known");

      if (ColliderCount == ColliderList.length)                            //| is the registry   |
        {                                                                  //|   full?           |
        tempColliderList = new RTPSource [ColliderCount + 10];              //| create a new one  |

        System.arraycopy (ColliderList, 0,                                 //| and copy the old  |
                          tempColliderList, 0,
                          ColliderCount);

        ColliderList = tempColliderList;
        }

      ColliderList [ColliderCount] = Collider;                              //| register the      |
      ColliderCount++;                                                     //|   collider        |

      // The returned index stays valid only until removeCollider shifts later entries down.
      return (ColliderCount - 1);
      }
    else
      throw new IllegalArgumentException ("no \"Collider\" given");
    }
  
  /**
   * Registration is idempotent: null and an already registered listener (compared by reference)
   * are ignored silently, unlike addSource and addCollider, which throw.
   */
  public synchronized void
                addListener     (RTPListener Listener)
    {
    RTPListener[]  tempListener;                          //| temporary listener store
    int             tt;
    
    if (Listener == null)                                            //| has a listener    |
      return;                                                        //|   been given?     |

    for (tt = 0;  tt < ListenerCount;  tt++)                        //| is it already     |
      if (this.Listener [tt] == Listener)                           //|   registered?     |
        return;

    if (ListenerCount == this.Listener.length)                        //| is the listeners  |
      {                                                              //|   array full?     |
      // Starting from one slot, the second listener grows the array to five slots and keeps the
      // first entry.
      tempListener = new RTPListener [ListenerCount + 4];            //| create a new one  |

      System.arraycopy (this.Listener, 0, tempListener, 0,           //| and copy the old  |
                        ListenerCount);

      this.Listener = tempListener;
      }

    this.Listener [ListenerCount] = Listener;                        //| register it       |
    ListenerCount++;
    }
  
  /**
   * Same rules as addListener, applied to the RTP observer table.
   */
  public synchronized void
                addObserver     (RTPListener Observer)
    {
    RTPListener[]  tempObserver;                       //| temporary observer store
    int             tt;
    
    if (Observer == null)                                            //| has an observer   |
      return;                                                        //|   been given?     |

    for (tt = 0;  tt < ObserverCount;  tt++)                       //| is this observer  |
      if (this.Observer [tt] == Observer)                           //|   already         |
        return;                                                      //|   registered?     |

    if (ObserverCount == this.Observer.length)                        //| is the array      |
      {                                                              //|   full?           |
      tempObserver = new RTPListener [ObserverCount + 4];           //| create a new one  |

      System.arraycopy (this.Observer, 0, tempObserver, 0,           //| and copy the old  |
                        ObserverCount);

      this.Observer = tempObserver;
      }

    this.Observer [ObserverCount] = Observer;                        //| register it       |
    ObserverCount++;
    }
  
  /**
   * Appends a source and returns its index. Only object identity is checked here, so two distinct
   * objects with the same SSRC are both accepted and findSource returns the earlier one.
   */
  public synchronized int
                addSource       (RTPSource Source)
    {
    RTPSource[]  tempSourceList;                           //| temporary RTPSource store
    int             tt;
    
    if (Source != null)                                                    //| check requirements:
      {
      for (tt = 0;  tt < SourceCount;  tt++)
        if (SourceList [tt] == Source)
          throw new IllegalArgumentException ("\"Source\" is already "+
                                              "known");

      if (SourceCount == SourceList.length)                                //| is the registry   |
        {                                                                  //|   full?           |
        // Ten slots are added at a time, so the 11th source grows the table from 10 to 20 slots.
        tempSourceList = new RTPSource [SourceCount + 10];                  //| create a new one  |

        System.arraycopy (SourceList, 0,                                   //| and copy the old  |
                          tempSourceList, 0,
                          SourceCount);

        SourceList = tempSourceList;
        }

      SourceList [SourceCount] = Source;                                    //| register the      |
      SourceCount++;                                                       //|   source          |

      return (SourceCount - 1);
      }
    else
      throw new IllegalArgumentException ("no \"Source\" given");
    }
  
  /**
   * Both bind overloads throw; the socket is bound once, in initialize, through the base class.
   */
  public void   bind            (int    LocalAddress,
                                    int    LocalPort)
    {
    throw new NotYetImplementedException ("RTP sockets may not yet "+
                                         "be bound to an address explicitly");
    }
  
  public synchronized void
                bind            (SocketAddress    LocalName)
    {
    throw new NotYetImplementedException ("RTP sockets may not yet "+
                                         "be bound to an address explicitly");
    }
  
  /**
   * The companion is closed first, and only when Mode has implicitRTCP, the case in which
   * initialize created it; a companion attached by setCompanion in explicit mode is left open.
   */
  public synchronized void
                close           ()
    {
    if ((Companion != null) && ((Mode & implicitRTCP) != 0))                //| close any RTCP    |
      Companion.close ();                                                  //|   companion?      |
    else
      ;
    
    super.close ();                                                  //| close itself      |
    }
  
  /**
   * Both connect overloads throw; the peer is fixed by initialize through the base class.
   */
  public void   connect         (int    Address,
                                    int    Port)
    {
    throw new NotYetImplementedException ("RTP sockets may not yet "+
                                         "be connected to an " +
                                         "address explicitly");
    }
  
  public synchronized void
                connect         (SocketAddress Address)
    {
    throw new NotYetImplementedException ("RTP sockets may not yet "+
                                         "be connected to an " +
                                         "address explicitly");
    }

  /**
   * Advances the socket's sequence counter (65535 wraps to 0) and builds a packet from the current
   * SSRC, payload type and marker.
   */
  public RTPPacket
                createPacket    (int              TimeStamp,
                                    int              Capacity)
    {
    SequenceNumber = newSequenceNumber ();
    
    return (new RTPPacket (SSRC, SequenceNumber, PayloadType, Capacity,
                             Marker, TimeStamp));
    }

  /**
   * Uses the caller's sequence number cut to 16 bits (70000 becomes 4464) and leaves the socket's
   * own counter unchanged.
   */
  public RTPPacket
                createPacket    (int              InitialSeqN,
                                    int              TimeStamp,
                                    int              Capacity)
    {
    return (new RTPPacket (SSRC, (InitialSeqN & 0x0000ffff),
                             PayloadType, Capacity,
                             Marker, TimeStamp));
    }
  
  /**
   * Matches by buffer identity, not by content; a null buffer or one belonging to neither current
   * packet yields null.
   */
  public synchronized RTPPacket
                findPacket      (byte[]          Buffer)
    {
    if (Buffer == null)                                              //| is the buffer a   |
      return null;                                                   //|   dummy?          |

    if ((InputPacket != null) && (InputPacket.Buffer == Buffer))     //| is it the current |
      return InputPacket;                                            //|   incoming packet?|
    else if ((OutputPacket != null) &&
             (OutputPacket.Buffer == Buffer))                        //| well, maybe the   |
      return OutputPacket;                                           //|   out-packet?     |
    else
      return null;
    }

  /**
   * Linear search by address equality that returns the first matching index, or -1 when none
   * matches.
   */
  public synchronized int
                findCollider    (InetAddress CollidersAddress)
    {
    int   tt;                                                        //| temporary iterator|
      
    for (tt = 0;  tt < ColliderCount;  tt++)                          //| check each        |
      if (ColliderList [tt].getAddress ().equals (CollidersAddress))  //|   collider        |
        return tt;

    return -1;                                                        //| none with this    |
    }                                                                 //|   address is      |
                                                                      //|   known           |
  public synchronized int
                findSource      (int    SourcesSSRC)
    {
    // Linear search by SSRC. Because entry 0 is this socket, its own SSRC yields 0, which
    // dataReception uses to detect other hosts sending with it.
    int    tt;                                                       //| temporary iterator|

    for (tt = 0;  tt < SourceCount;  tt++)                           //| check each        |
      if (SourceList [tt].getSSRC () == SourcesSSRC)                 //|   source          |
        return tt;

    return -1;                                                        //| no source with    |
    }                                                                 //|   this SSRC is    |
                                                                      //|   known           |
  public RTCPSocket
                getCompanion    ()
    {
    return Companion;
    }

  public boolean
                getExtension    ()
    {
    return Extension;
    }
  
  public boolean
                getMarker       ()
    {
    return Marker;
    }
  
  public int    getMode         ()
    {
    return Mode;
    }
  
  public boolean
                getPadding      ()
    {
    return Padding;
    }
  
  public int    getPayloadType  ()
    {
    return PayloadType;
    }

  public int    getSequenceNumber
                                ()
    {
    return SequenceNumber;
    }
  
  public int    getSSRC         ()
    {
    return SSRC;
    }
  
  public int
                getTimeStamp        ()
    {
    // Wall-clock milliseconds shifted right by 16, i.e. units of 65536 ms; e.g. 131072 ms since
    // the epoch gives 2, and the cast keeps the low 32 bits of the shifted value.
    return (int)((new Date ().getTime () >>> 16) & 0xFFFFFFFF);
    }

  public int
                getVersion      ()
    {
    return Version;
    }
  
  public synchronized void
                listen          (int    QueueLength)
    {
    throw new NotYetImplementedException ("RTP sockets may not yet "+
                                         "listen to incoming connection " +
                                         "requests");
    }

  /**
   * Increments and wraps: 65535 becomes 0, and entry 0's CycleCount grows by 65536 so the extended
   * count keeps rising. Callers also assign the result to SequenceNumber, which already holds it.
   */
  public synchronized int
                newSequenceNumber ()
    {
    SequenceNumber++;

    if (SequenceNumber == 65536)
      {
      SourceList [0].CycleCount += 65536;
      SequenceNumber = 0;
      };

    return SequenceNumber;
    }
  
  /**
   * Draws random ints until one is nonzero and differs from the SSRC of every source from index 1
   * on; entry 0 is not compared.
   */
  public synchronized int
                newSSRC          ()
    {
    int        local = 0;
    int    tt;

    while (true)
      {
      local = RandomGenerator.nextInt ();                            //| get a random      |
                                                                     //|   number          |
      
      for (tt = 1;  tt < SourceCount;  tt++)                         //| check all SSRCs   |
        if (SourceList [tt].SSRC == local)                           //|   that are used by|
          {                                                          //|   other sources   |
          // Zero marks a rejected draw, so a clash forces another round and 0 itself is never
          // returned.
          local = 0;
      
          break;
          };

      if (local != 0)
        break;
      }
    
    return local;
    }
  
  /**
   * Reuses an existing packet: advances the sequence counter, then overwrites SSRC, marker,
   * payload type, sequence number and timestamp with the socket's current values.
   */
  public synchronized void
                preparePacket   (RTPPacket        OutputPacket,
                                    int              TimeStamp)
    {
    if (OutputPacket != null)
      {
      SequenceNumber = newSequenceNumber ();                         //| update the sequence
                                                                     //|   number          |

      OutputPacket.setSSRC (SSRC);
      OutputPacket.setMarker (Marker);
      OutputPacket.setPayloadType (PayloadType);                     //| set up the        |
      OutputPacket.setSequenceNumber (SequenceNumber);               //|   control data    |
      OutputPacket.setTimeStamp (TimeStamp);
      }
    else                                                                   //| no packet given   |
      throw new IllegalArgumentException ("no \"Packet\" given");        //|   by the caller   |
    }

  /**
   * Writes the given sequence number masked to 16 bits (70000 becomes 4464) and does not change
   * the socket's counter.
   */
  public synchronized void
                preparePacket   (RTPPacket        OutputPacket,
                                    int              SequenceNumber,
                                    int              TimeStamp)
    {
    if (OutputPacket != null)
      {                                                              //| set up the        |
                                                                     //|   control data    |
      OutputPacket.setSSRC (SSRC);
      OutputPacket.setMarker (Marker);
      OutputPacket.setPayloadType (PayloadType);
      OutputPacket.setSequenceNumber (SequenceNumber & 0x0000ffff);
      OutputPacket.setTimeStamp (TimeStamp);
      }
    else                                                                  //| no packet given   |
      throw new IllegalArgumentException ("no \"Packet\" given");       //|   by the caller   |
    }
  
  /**
   * Non-RTP events go to the base class, while RTPEvents are handled no further at this point.
   */
  public void   processEvent    (EventObject      Event,
                                    EventQueue       Queue)
    {
    if (Event instanceof RTPEvent)
      {
      // RTP events are not processed here
      }
    else
      super.processEvent (Event, Queue);
    }
  
  /**
   * Makes the packet the current input before receiving into its whole buffer, so a following data
   * event reuses it in dataReception. The same object may not be the current output packet, and
   * prepareReading() is not called here, unlike recvFrom.
   */
  public synchronized int
                recv            (RTPPacket        InputPacket,
                                    int              Flags)
    {
    if (InputPacket != null)                                         //| is a "current"    |
      {                                                              //|   packet given?   |
      if (InputPacket != OutputPacket)
        this.InputPacket = InputPacket;
      else
        throw new IllegalArgumentException ("\"InputPacket\" is " +
                                            "already in use as " +
                                            "\"OutputPacket\"");
      }
    else                                                             //| no packet given   |
      throw new IllegalArgumentException ("no \"InputPacket\" "+     //|   by the caller   |
                                          "given");

    return super.recvFrom (InputPacket.Buffer, InputPacket.Buffer.length,
                              Flags, null);                          //| call "recvFrom"   |
    }                                                                //|   and return      |

    /**
     * Clears the current input packet, so a later data-received event wraps Buffer in a new
     * RTPPacket.
     */
    public synchronized int
                recv            (byte[] Buffer,
                                    int Length, int Flags)
    {
    InputPacket = null;

    return super.recvFrom (Buffer, Length, Flags, null);             //| call "recvFrom"   |
    }                                                                //|   and return      |

  /**
   * Same as recv with a packet, except that the packet is reset with prepareReading() first and
   * Source is passed to the base call.
   */
  public synchronized int
                recvFrom        (RTPPacket        InputPacket,
                                    int              Flags,
                                    SocketAddress    Source)
    {
    if (InputPacket != null)                                         //| is a "current"    |
      {                                                              //|   packet given?   |
      if (InputPacket != OutputPacket)
        {
        InputPacket.prepareReading ();                               //| prepare it for    |
                                                                     //|   reading         |
        this.InputPacket = InputPacket;
        }
      else
        throw new IllegalArgumentException ("\"InputPacket\" is " +
                                            "already in use as " +
                                            "\"OutputPacket\"");
      }
    else                                                             //| no packet given   |
      throw new IllegalArgumentException ("no \"InputPacket\" "+     //|   by the caller   |
                                          "given");

    return super.recvFrom (InputPacket.Buffer, InputPacket.Buffer.length,
                           Flags, Source);                           //| call "recvFrom"   |
    }                                                                //|   and return      |

  /**
   * Clears the current input packet before a plain byte-array receive, so findPacket no longer
   * maps any buffer to an input packet.
   */
  public synchronized int
                recvFrom        (byte[]           Buffer,
                                    int                 Length,
                                    int                 Flags,
                                    SocketAddress    Source)
    {
    InputPacket = null;

    return super.recvFrom (Buffer, Length, Flags, Source);           //| call "recvFrom"   |
    }                                                                //|   and return      |
  
  /**
   * Removes by index and shifts later entries down; e.g. with 3 colliders, removing index 0 moves
   * entries 1 and 2 to slots 0 and 1 and clears slot 2. An index outside 0 to ColliderCount-1
   * throws.
   */
  public synchronized void
                removeCollider  (int    CollidersIndex)
    {
    if ((CollidersIndex >= 0) && (CollidersIndex < ColliderCount))   //| check index value |
      {
      ColliderCount--;

      if (CollidersIndex < ColliderCount)
        System.arraycopy (ColliderList, CollidersIndex + 1,
                             ColliderList, CollidersIndex,
                             ColliderCount - CollidersIndex);
                             
      ColliderList [ColliderCount] = null;
      }
    else
      throw new IllegalArgumentException ("illegal collider " +
                                          "position ("+
                                          CollidersIndex+")");
    }
  
  /**
   * Removes the first entry equal by reference and closes the gap; a listener that was never
   * registered is ignored.
   */
  public synchronized void
                removeListener  (RTPListener ExListener)
    {
    int    tt;
    
    for (tt = 0;  tt < ListenerCount; tt++)
      if (ExListener == Listener [tt])                               //| has this listener |
        {                                                            //|   been found?     |
        ListenerCount--;

        if (tt < ListenerCount)
        System.arraycopy (Listener, tt+1,                            //| delete it from the|
                          Listener, tt,                              //|   listeners array |
                          ListenerCount-tt);

        Listener[ListenerCount] = null;

        break;
        };
    }
  
  /**
   * Same removal rule as removeListener, applied to the RTP observer table.
   */
  public synchronized void
                removeObserver  (RTPListener ExObserver)
    {
    int           tt;
    
    for (tt = 0;  tt < ObserverCount; tt++)
      if (ExObserver == Observer [tt])                               //| has this observer |
        {                                                            //|   been found?     |
        ObserverCount--;

        if (tt < ObserverCount)
          System.arraycopy (Observer, tt+1,                          //| delete it from the|
                            Observer, tt,                            //|   observers array |
                            ObserverCount-tt);

        Observer [ObserverCount] = null;

        break;
        };
    }
  
  /**
   * Removes by SSRC, not by index. Passing this socket's own SSRC throws, while an unknown SSRC is
   * ignored.
   */
  public synchronized void
                removeSource    (int     SourcesSSRC)
    {
    int    tt;
    
    if (SourcesSSRC != SSRC)
      tt = findSource (SourcesSSRC);
    else
      throw new IllegalArgumentException ("this socket itself may " +
                                          "not be removed from the " +
                                          "list of RTP sources");
                                         
    if (tt >= 0)
      {
      SourceCount--;

      // Entries after the removed one move down by one, so indexes earlier returned by addSource
      // can change.
      if (tt < SourceCount)
        System.arraycopy (SourceList, tt + 1,
                             SourceList, tt,
                             SourceCount - tt);
                             
      SourceList [SourceCount] = null;
      }
    }
  
  /**
   * Packs the packet when needed, makes it the current output, and sends getLength() bytes of its
   * buffer to the connected peer. The same object may not be the current input packet.
   */
  public synchronized int
                send            (RTPPacket        OutputPacket,
                                    int              Flags)
    {
    if (OutputPacket != null)                                        //| is a "current"    |
      {                                                              //|   packet given?   |
      if (OutputPacket != InputPacket)
        {                                                            //|   is it already   |
        if (!OutputPacket.isPacked)                                  //|   packed?         |
          OutputPacket.pack ();

        this.OutputPacket = OutputPacket;
        }
      else
        throw new IllegalArgumentException ("\"OutputPacket\" is " +
                                            "already in use as " +
                                            "\"InputPacket\"");
      }
    else                                                             //| no packet given   |
      throw new IllegalArgumentException ("no \"OutputPacket\" "+    //|   by the caller   |
                                          "given");

    return super.sendTo (OutputPacket.Buffer, OutputPacket.getLength (),
                           Flags, null);                             //| call "sendTo"     |
    }                                                                //|   and return      |

  /**
   * Clears the current output packet before a plain byte-array send, so findPacket no longer maps
   * any buffer to it.
   */
  public synchronized int
                send            (byte[] Buffer,
                                    int Length, int Flags)
    {
    OutputPacket = null;

    return super.sendTo (Buffer, Length, Flags, null);               //| call "sendTo"     |
    }                                                                //|   and return      |

  /**
   * Same as send with a packet, but Destination is passed to the base sendTo.
   */
  public synchronized int
                sendTo          (RTPPacket        OutputPacket,
                                    int              Flags,
                                    SocketAddress    Destination)
    {
    if (OutputPacket != null)                                        //| is there a        |
      {                                                              //|   "current"       |
      if (OutputPacket != InputPacket)                               //|   packet given    |
        {
        if (!OutputPacket.isPacked)                                  //|   and is it       |
          OutputPacket.pack ();                                      //|   packed?         |

        this.OutputPacket = OutputPacket;
        }
      else                                                           //| buffers identical?|
        throw new IllegalArgumentException ("\"OutputPacket\" is " +
                                            "already in use as " +
                                            "\"InputPacket\"");
      }
    else                                                             //| no packet given   |
      throw new IllegalArgumentException ("no \"OutputPacket\" " +
                                          "given");

    return super.sendTo (OutputPacket.Buffer, OutputPacket.getLength (),
                           Flags,                                    //| finally call      |
                           Destination);                             //|   "sendTo"        |
    }                                                                //|   and return      |
  
  public synchronized int
                sendTo          (byte[] Buffer,
                                    int Length, int Flags,
                                    SocketAddress Destination)
    {
    OutputPacket = null;                                             //| forget the last   |
                                                                     //|   "current"       |
                                                                     //|   packet          |

    return super.sendTo (Buffer, Length, Flags,                      //| finally call      |
                           Destination);                             //|   "sendTo"        |
    }                                                                //|   and return      |
  
  /**
   * Only one companion can be set, and it must not be null; the companion is given a reference
   * back to this socket.
   */
  public void   setCompanion    (RTCPSocket Companion)
    {
    if (Companion == null)                                           //| check existence   |
      throw new IllegalArgumentException ("no \"Companion\" socket "+
                                          "given");
    else if (this.Companion != null)
      throw new IllegalArgumentException ("the \"Companion\" socket " +
                                          "has already been defined");

    this.Companion = Companion;                                      //| set companion     |
    Companion.setCompanion (this);                                   //| backwards         |
    }

  public void   setExtension    (boolean Extension)
    {
    this.Extension = Extension;
    }
  
  public void   setMarker       (boolean Marker)
    {
    this.Marker = Marker;
    }
  
  public void   setPadding      (boolean Padding)
    {
    this.Padding = Padding;
    }
  
  /**
   * Accepts 0 to 127, e.g. 96 is stored and 128 throws; the stored value goes into every packet
   * made or prepared afterwards.
   */
  public void   setPayloadType  (int    PayloadType)
    {
    if (  (PayloadType < 0) ||
         (PayloadType > 127) ||
         (PayloadType == 200) ||
         (PayloadType == 201) )
      throw new IllegalArgumentException ("illegal \"PayloadType\" (" +      
                                          PayloadType + ")");

    this.PayloadType = PayloadType;
    }

  /**
   * Accepts 0 to 65535 only; the next packet from createPacket or the two-argument preparePacket
   * gets this value plus one.
   */
  public void   setSequenceNumber
                                (int    SequenceNumber)
    {
    if ((SequenceNumber >= 0) && (SequenceNumber <= 65535))          //| is the given val- |
      this.SequenceNumber = SequenceNumber;                          //|   ue a valid sq-  |
    else                                                             //|   number?         |
      throw new IllegalArgumentException ("illegal \"SequenceNumber\" (" +
                                          SequenceNumber + ")");
    }
  
  /**
   * Setting the current SSRC again does nothing, and an SSRC held by any known source throws.
   * Otherwise entry 0 is rebuilt with the new SSRC and the current sequence number, and a
   * newSSRCchosen event carrying that entry is submitted.
   */
  public void   setSSRC         (int    SSRC)
    {
    int Index;                                                       //| an index value    |

    if (this.SSRC == SSRC)                                           //| nothing changes   |
      return;
    else if ((Index = findSource (SSRC)) < 0)                        //| SSRC still unused?|
      {
      this.SSRC = SSRC;
      SourceList [0] = new RTPSource ((InetAddress)getSockName (),   //| re-register this  |
                                           SSRC, SequenceNumber);    //|   socket as a     |
      SourceList [0].validate ();                                    //|   source          |

      // The event reaches listeners only if any are registered, as submitEvent posts nothing
      // otherwise.
      submitEvent (new RTPEvent (this, RTPEvent.newSSRCchosen,
                                   null, SourceList [0]));
      }
    else                                                             //| SSRC already used |
      throw new IllegalArgumentException ("given \"SSRC\" (" +       //|   by another      |
                                          SSRC + ") is already "+    //|   source          |
                                          "in use");
    }
  
  /**
   * Only validates: any value other than 2 throws, and nothing is stored.
   */
  public void   setVersion       (int    Version)
    {
    if (Version != this.Version)
      throw new IllegalArgumentException ("unsupported RTP/RTCP " +
                                          "version number " +
                                          "("+this.Version+")");
    }

  public String toString         ()
    {
    return "";
    }
  

  
  /*--------------------------------  RTPEvent handling  ------------------ */
  
  public void   newSSRCchosen   (RTPEvent Event)
    {
    // Each RTPListener callback of this class only prints one line to standard output and does not
    // use the event.
    System.out.println ("RTP error: newSSRCchosen");
    }

  public void   invalidHeader   (RTPEvent Event)
    {
    System.out.println ("RTP error: invalidHeader");
    }

  public void   newSource       (RTPEvent Event)
    {
    System.out.println ("RTP error: newSource");
    }

  public void   publicCollision (RTPEvent Event)
    {
    System.out.println ("RTP error: publicCollision");
    }

  public void   publicLoop      (RTPEvent Event)
    {
    System.out.println ("RTP error: publicLoop");
    }

  public void   privateCollision(RTPEvent Event)
    {
    System.out.println ("RTP error: privateCollision");
    }

  public void   privateLoop     (RTPEvent Event)
    {
    System.out.println ("RTP error: privateLoop");
    }

  
  /*--------------------------------  Some utility methods  --------------- */

  final
  int max (int Number1, int Number2)
    {
    // When the values are equal, Number2 is returned, which has the same value.
    if (Number1 > Number2)
      return Number1;
    else
      return Number2;
    }
  }
