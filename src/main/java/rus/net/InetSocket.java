/*
 * Puts one socket object over the java.net datagram, multicast, server and client sockets, and
 * picks which of them it drives (the Mode) from the first call that needs one, such as accept,
 * connect, joinGroup, recvFrom or sendTo. A single ordered State value, compared numerically,
 * decides which calls are allowed. The receive and send paths claim and release that state under
 * StateLock, so the two directions can be in use together as Busy. When no observer or listener is
 * registered, accept, connect, recvFrom and sendTo block and return their result. When any is
 * registered they only record the request, start or wake a worker thread running run(), return
 * null or 0, and report the outcome as a SocketEvent. bind, listen and setMaxPacketSize are
 * refused once State is past Bound, so they have to come before the calls that make the socket
 * active.
 */
package rus.net;

import java.io.IOException;
import java.io.InputStream;
import java.io.InterruptedIOException;
import java.io.OutputStream;
import java.net.BindException;
import java.net.ConnectException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.MulticastSocket;
import java.net.NoRouteToHostException;
import java.net.ServerSocket;
import java.net.UnknownHostException;

import sunda.lang.FailureException;
import sunda.lang.NotYetImplementedException;
import sunda.util.EventObject;
import sunda.util.EventQueue;

/**
 * Runnable because each of the three worker threads is created with this object as its target;
 * run() tells them apart by comparing the current thread with the worker fields. The six listener
 * callbacks at the end do nothing, which is what lets getObservers hand back this socket when no
 * observer is registered.
 */
public class InetSocket implements Socket, Runnable {

    /**
     * Mode values. Unknown lasts until a call fixes the kind of underlying socket; after that,
     * calls meant for another kind throw NotSupportedException or IllegalStateException.
     */
    static final int Unknown = 0x00;

    static final int UDP_Unicast = 0x01;

    static final int UDP_Multicast = 0x02;

    static final int TCP_Server = 0x03;

    static final int TCP_Client = 0x04;

    /**
     * Bits of SocketFlags, set and cleared by setOptionFlag and read back by getOption and
     * getOptionFlag. NoDelayMask and LingerMask are also pushed to the java.net client socket, in
     * create_TCPClientSocket and in setOptionFlag.
     */
    static final int LoopBackMask =  0x00000001;

    static final int NoDelayMask =   0x00000002;

    static final int AddrReuseMask = 0x00000004;

    static final int PortReuseMask = 0x00000008;

    static final int LingerMask =    0x00000010;

    /**
     * Option levels and names accepted by getOption, setOption and their flag variants.
     * IPPROTO_UDP is accepted as a level, but every name under it is rejected; the socket level
     * itself appears as the literal 65535 in those switches.
     */
    public static final int IPPROTO_IP = 0x00;

    public static final int IPPROTO_TCP = 0x06;

    public static final int IPPROTO_UDP = 0x11;

    /**
     * IP_MULTICAST_TTL is an integer option (0 to 255, kept in MulticastTTL), while
     * IP_MULTICAST_LOOP and TCP_NODELAY are flags. Each has to go through the matching get/set
     * pair; the wrong pair throws IllegalArgumentException.
     */
    public static final int IP_MULTICAST_TTL = 0x03;

    public static final int IP_MULTICAST_LOOP = 0x04;

    public static final int TCP_NODELAY = 0x01;

    /**
     * Preset values for setOption with IP_MULTICAST_TTL. The constructor starts every socket at
     * HostTTL, which is 0.
     */
    public static final int HostTTL = 0;

    public static final int SubnetTTL = 1;

    public static final int SiteTTL = 32;

    public static final int RegionTTL = 64;

    public static final int ContinentTTL = 128;

    public static final int WorldTTL = 255;

    /**
     * Socket states in increasing order, and the code depends on that order through numeric
     * comparisons. At most Bound is the range where bind, listen and setMaxPacketSize are still
     * accepted. Idle through Busy is the working range where streams and peers are available.
     * Anything above Busy makes the worker threads leave their loops.
     */
    public static final int Virginal = 0x00;

    public static final int Bound = 0x01;

    public static final int Listening = 0x02;

    public static final int Connecting = 0x03;

    public static final int Connected = 0x04;

    public static final int Idle = 0x05;

    public static final int Receiving = 0x06;

    public static final int Sending = 0x07;

    /**
     * Receiving and Sending each mark one direction in use, and Busy marks both at once. Finishing
     * a receive turns Busy into Sending, and finishing a send turns Busy into Receiving.
     */
    public static final int Busy = 0x08;

    /**
     * Broken is the highest state close() still acts on. Closing and Closed make a further close()
     * return at once, with no second socketClosed event.
     */
    public static final int Broken = 0x09;

    public static final int Closing = 0x0A;

    public static final int Closed = 0x0B;

    /**
     * Address family, 0 or 2 as checked by the constructor; accept copies it into each socket it
     * creates.
     */
    int Family;

    /**
     * 1 for stream sockets, the only kind that may accept or listen, and 2 for datagram sockets.
     * Many branches test this value rather than Mode.
     */
    int Type;

    /**
     * IPPROTO_TCP or IPPROTO_UDP. When the constructor is given 0, the value follows Type.
     */
    int Protocol;

    /**
     * Local end of the socket. Null lets the java.net constructor choose; an address value of 0
     * binds only the port. getSockName replaces it with the real address once an underlying socket
     * exists.
     */
    InetAddress LocalAddress;

    /**
     * Peer of a stream connection, or the default destination of send for datagram sockets as set
     * by connect. For datagram sockets it may be null.
     */
    InetAddress RemoteAddress;

    /**
     * Multicast group joined through joinGroup, 0 while in none. Only one group is tracked, so
     * joining a different one first leaves this one.
     */
    int MulticastGroup;

    /**
     * Interface stored by setInterface, 0 while unset; getInterface then reports
     * IPAddress.localhost() instead.
     */
    int MulticastInterface;

    /**
     * TTL handed to every multicast send, where it is narrowed to a byte.
     */
    int MulticastTTL;

    /**
     * Connection queue length for the server socket: 5 by default, 1 to 5 through listen. It is
     * read only when create_TCPServerSocket builds that socket.
     */
    int BackLog;

    int SocketFlags;

    /**
     * Stored by setOption under name 4101, which also passes it to setSoTimeout of every
     * underlying socket that exists. accept copies it into new sockets.
     */
    int SendTimeOut;

    /**
     * Passed to setSoTimeout when each underlying socket is created, and again by setOption under
     * name 4102. setSoTimeout counts milliseconds and treats 0 as no limit. An expired timeout
     * reaches blocking callers as TimeOutException.
     */
    int RecvTimeOut;

    /**
     * Passed to setSoLinger, which counts seconds. It only takes effect on the client socket while
     * LingerMask is set.
     */
    int LingerTime;

    /**
     * Upper bound for the length argument of recvFrom and sendTo, and the size of the internal
     * receive buffer. It is 65000 by default and can be set from 100 to 65000 before the socket
     * becomes active.
     */
    int MaxPacketSize;

    /**
     * Current Virginal…Closed value. It is changed under StateLock on the receive and send paths;
     * elsewhere it is read and written under this object's monitor or with no lock.
     */
    int State;

    /**
     * Guards every check and change of State that callers and the worker threads may make at
     * once; it is never held while another lock is taken.
     */
    private final Object StateLock = new Object();

    /**
     * One of Unknown, UDP_Unicast, UDP_Multicast, TCP_Server or TCP_Client.
     */
    int Mode;

    /**
     * Bit 1 allows receiving and bit 2 allows sending. It starts at 3; shutdown clears bits, and
     * reaching 0 closes every underlying socket.
     */
    int Directions;

    /**
     * Worker that runs accept or connect in the background. It is null when not running, and the
     * thread clears it itself when State passes Busy.
     */
    Thread SocketCtrlThread;

    /**
     * Worker that performs receives in the background. The worker holds this thread object's
     * monitor except while it waits, so recvFrom's notify blocks until the worker is idle.
     */
    Thread SocketInThread;

    /**
     * Worker that performs sends in the background, with the same monitor discipline as
     * SocketInThread.
     */
    Thread SocketOutThread;

    /**
     * Internal receive buffer of MaxPacketSize bytes. It is allocated on the first receive that
     * passes a null buffer and reused after that.
     */
    byte [] SocketInBuffer;

    /**
     * Internal one-byte send buffer, used for datagram sends with a null buffer. SendLength is
     * then 0, so an empty datagram goes out.
     */
    byte [] SocketOutBuffer;

    /**
     * Streams of the TCP client socket, fetched when it is created or accepted and reused by every
     * stream read and write.
     */
    InputStream SocketInStream;

    OutputStream SocketOutStream;

    /**
     * Which of these four sockets is used depends on Mode. Each is built by the matching create_
     * method, except the client socket of an accepted connection, which accept takes over from the
     * server socket.
     */
    DatagramSocket UDPSocket;

    MulticastSocket IPMCSocket;

    ServerSocket TCPServerSocket;

    java.net.Socket TCPClientSocket;

    /**
     * Packet for the current datagram receive. recvFrom rebuilds it on each call, so the worker
     * receives into that call's buffer.
     */
    DatagramPacket UDPInPacket;

    /**
     * Packet for the current datagram send, built by sendTo with the resolved destination.
     */
    DatagramPacket UDPOutPacket;

    /**
     * Buffer and length of the current send. The worker reads them after sendTo has returned, so
     * changing the array before dataTransmitted arrives changes what is sent.
     */
    byte [] SendBuffer;

    /**
     * Buffer and length of the current receive. For datagrams the length limits the packet only
     * when the caller supplied the buffer.
     */
    byte [] RecvBuffer;

    int SendLength;

    int RecvLength;

    /**
     * Observers are called directly by submitEvent in the reporting thread; listeners are reached
     * by posting the event. Both arrays start with one slot and grow by four, and the counts give
     * the used prefix.
     */
    SocketListener [] Observer;

    int ObserverCount;

    SocketListener [] Listener;

    int ListenerCount;

    /**
     * Checks the three numbers and sets every field to its starting value. No java.net socket is
     * made here; that waits for the call that fixes Mode.
     */
    public InetSocket(int Family, int Type, int Protocol) {
        if ((Family != 0) && (Family != 2))
            throw new IllegalArgumentException("illegal address family (" + Family + ")");
        this.Family = Family;
        if ((Type < 1) || (Type > 2))
            throw new IllegalArgumentException("illegal socket type (" + Type + ")");
        this.Type = Type;
        // Protocol 0 picks the default for the type: a stream socket (1) gets IPPROTO_TCP and a
        // datagram socket (2) gets IPPROTO_UDP. A nonzero value has to be one of those two.
        if (Protocol == 0)
            switch (this.Type) {
            case 1 :
                this.Protocol = InetSocket.IPPROTO_TCP;
                break;
            case 2 :
                this.Protocol = InetSocket.IPPROTO_UDP;
                break;
            }
        else {
            if ((Protocol != InetSocket.IPPROTO_TCP) && (Protocol != InetSocket.IPPROTO_UDP))
                throw new IllegalArgumentException("illegal protocol (" + Protocol + ")");
            this.Protocol = Protocol;
        }
        LocalAddress = null;
        MulticastGroup = 0;
        // Defaults: a backlog of 5, packets up to 65000 bytes, TTL HostTTL, zero timeouts and
        // linger, and both directions open (Directions 3).
        BackLog = 5;
        RemoteAddress = null;
        MulticastInterface = 0;
        MulticastTTL = InetSocket.HostTTL;
        SocketFlags = 0x00000000;
        MaxPacketSize = 65000;
        SendTimeOut = 0;
        RecvTimeOut = 0;
        LingerTime = 0;
        State = InetSocket.Virginal;
        SocketCtrlThread = null;
        Mode = InetSocket.Unknown;
        SocketInThread = null;
        Directions = 3;
        SocketOutThread = null;
        SocketInBuffer = null;
        SocketInStream = null;
        SocketOutBuffer = null;
        SocketOutStream = null;
        UDPSocket = null;
        UDPInPacket = null;
        IPMCSocket = null;
        UDPOutPacket = null;
        TCPServerSocket = null;
        TCPClientSocket = null;
        SendBuffer = null;
        SendLength = 0;
        RecvBuffer = null;
        RecvLength = 0;
        // One-slot arrays; addListener and addObserver grow them when they fill.
        Observer = new SocketListener[1];
        ObserverCount = 0;
        Listener = new SocketListener[1];
        ListenerCount = 0;
        }

    /**
     * Builds the stream socket to RemoteAddress, first binding LocalAddress when one is set. The
     * java.net.Socket constructor connects before it returns, so this blocks until the connection
     * is made or fails. It then applies RecvTimeOut, linger and no-delay from the current fields
     * and caches both streams; callers turn the IOException subclasses into their own exceptions
     * or event codes.
     */
    private final void create_TCPClientSocket() throws IOException {
        if (LocalAddress == null)
            TCPClientSocket = new java.net.Socket(RemoteAddress.getNetAddress(),
              RemoteAddress.getPort());
        else
            TCPClientSocket = new java.net.Socket(LocalAddress.getNetAddress(),
              LocalAddress.getPort(), RemoteAddress.getNetAddress(),
              RemoteAddress.getPort());
        TCPClientSocket.setSoTimeout(RecvTimeOut);
        // Linger is switched on only when LingerMask is set, and then with LingerTime as its
        // duration.
        if ((SocketFlags & InetSocket.LingerMask) != 0)
            TCPClientSocket.setSoLinger(true, LingerTime);
        if ((SocketFlags & InetSocket.NoDelayMask) != 0)
            TCPClientSocket.setTcpNoDelay(true);
        SocketInStream = TCPClientSocket.getInputStream();
        SocketOutStream = TCPClientSocket.getOutputStream();
        }

    /**
     * Port 0 with a null bind address lets java.net choose a free port on all local addresses;
     * getSockName reads the chosen port later.
     */
    private final void create_TCPServerSocket() throws IOException {
        if (LocalAddress == null)
            TCPServerSocket = new ServerSocket(0, BackLog, null);
        else
            TCPServerSocket = new ServerSocket(LocalAddress.getPort(),
              BackLog, LocalAddress.getNetAddress());
        // This timeout bounds each accept on the server socket; when it expires, accept throws an
        // InterruptedIOException subclass, which callers report as a timeout.
        TCPServerSocket.setSoTimeout(RecvTimeOut);
        }

    /**
     * Three ways to bind: with no local address any port is chosen, with address value 0 the given
     * port is bound on every local address, and otherwise both address and port are used. The
     * interface is set only when setInterface has stored one and LocalAddress exists.
     */
    private final void create_UDPMulticastSocket() throws IOException {
        if (LocalAddress == null)
            IPMCSocket = new MulticastSocket();
        else if (LocalAddress.getAddress() == 0)
            IPMCSocket = new MulticastSocket(LocalAddress.getPort());
        else
            IPMCSocket = new MulticastSocket(new java.net.InetSocketAddress(
              LocalAddress.getNetAddress(), LocalAddress.getPort()));
        IPMCSocket.setSoTimeout(RecvTimeOut);
        // setInterface writes its address into LocalAddress, so this uses the interface chosen
        // there.
        if (MulticastInterface != 0 && LocalAddress != null)
            IPMCSocket.setInterface(LocalAddress.getNetAddress());
        }

    /**
     * Same three binding cases as create_UDPMulticastSocket, for a plain datagram socket.
     */
    private final void create_UDPUnicastSocket() throws IOException {
        if (LocalAddress == null)
            UDPSocket = new DatagramSocket();
        else if (LocalAddress.getAddress() == 0)
            UDPSocket = new DatagramSocket(LocalAddress.getPort());
        else
            UDPSocket = new DatagramSocket(LocalAddress.getPort(),
              LocalAddress.getNetAddress());
        UDPSocket.setSoTimeout(RecvTimeOut);
        }

    /**
     * Calls each observer in the reporting thread, chosen by event id: 0 socketClosed, 1
     * connectionConfirmed, 2 connectionRequested, 3 connectionLost, 4 dataTransmitted, 5
     * dataReceived. An id outside 0 to 5 reaches no observer. When close() reports, observers run
     * while this socket's monitor is held.
     */
    protected void submitEvent(SocketEvent event)
      {
        if (ObserverCount > 0)
            for (int index = 0; index < ObserverCount; index++)
                switch (event.getId()) {
                case 0 :
                    Observer[index].socketClosed(event);
                    break;
                case 1 :
                    Observer[index].connectionConfirmed(event);
                    break;
                case 2 :
                    Observer[index].connectionRequested(event);
                    break;
                case 3 :
                    Observer[index].connectionLost(event);
                    break;
                case 4 :
                    Observer[index].dataTransmitted(event);
                    break;
                case 5 :
                    Observer[index].dataReceived(event);
                    break;
                }
        // Listeners are not called here. The event is posted once when at least one is registered,
        // however many there are, and processEvent does the per-listener dispatch.
        if (ListenerCount > 0)
            event.postEvent();
        }

    /**
     * On first use this fixes Mode to TCP_Server, which only stream sockets allow, and it needs
     * State at most Bound. The server socket is built once and reused by later calls. Without
     * observers or listeners it blocks and returns a new InetSocket for the connection. With them
     * it returns null, and the connection arrives as a connectionRequested event.
     */
    public synchronized Socket accept() {
        if (Mode == InetSocket.Unknown) {
            if (Type != 1)
                throw new NotSupportedException("datagram sockets don't "
                  + "support \"accept\"");
            Mode = InetSocket.TCP_Server;
        } else if (Mode != InetSocket.TCP_Server)
            throw new NotSupportedException("only TCP sockets support "
              + "\"accept\"");
        // Listening is above Bound, so a second accept while one is pending in the worker throws
        // here. Both paths put State back to Bound after each connection, so accept can be
        // repeated.
        if (State > InetSocket.Bound)
            throw new IllegalStateException("unable to \"accept\" connection "
              + "requests on an active socket");
        try {
            if (TCPServerSocket == null)
                create_TCPServerSocket();
        } catch (BindException e) {
            throw new AddressInUseException("unable to create "
              + "TCPServerSocket");
        } catch (IOException e) {
            throw new FailureException("unable to create TCPServerSocket");
            }
        State = InetSocket.Listening;
        // Event mode: the control worker performs the accept. It is started on first use and only
        // woken after that, because a worker that is waiting loops back to check State.
        if (ListenerCount+ObserverCount > 0) {
            if (SocketCtrlThread == null) {
                SocketCtrlThread = new Thread(this);
                SocketCtrlThread.start();
            } else
                synchronized (SocketCtrlThread) {
                    SocketCtrlThread.notify();
                  }
            return null;
        }
        try {
            // The accepted connection gets its own InetSocket with this socket's family, type,
            // protocol, flags, packet size and timeouts. It starts Idle in TCP_Client mode with
            // its streams ready, so it can send and receive at once without calling connect.
            java.net.Socket raw_socket = TCPServerSocket.accept();
            InetSocket inet_socket = new InetSocket(Family, Type, Protocol);
            inet_socket.LocalAddress = new InetAddress(
              raw_socket.getLocalAddress(), raw_socket.getLocalPort());
            inet_socket.RemoteAddress = new InetAddress(
              raw_socket.getInetAddress(), raw_socket.getPort());
            inet_socket.SocketFlags = SocketFlags;
            inet_socket.MaxPacketSize = MaxPacketSize;
            inet_socket.SendTimeOut = SendTimeOut;
            inet_socket.RecvTimeOut = RecvTimeOut;
            inet_socket.State = InetSocket.Idle;
            inet_socket.Mode = InetSocket.TCP_Client;
            inet_socket.TCPClientSocket = raw_socket;
            inet_socket.SocketInStream = raw_socket.getInputStream();
            inet_socket.SocketOutStream = raw_socket.getOutputStream();
            State = InetSocket.Bound;
            return inet_socket;
        } catch (InterruptedIOException e) {
            // The timeout comes from RecvTimeOut, set on the server socket when it was built or
            // later through setOption.
            throw new TimeOutException("timeout during \"accept\"");
        } catch (IOException e) {
            throw new FailureException("\"accept\" failed");
            }
        }

    /**
     * Ignores null and any listener already present, compared by identity. When the array is full
     * it grows by four slots, so capacity runs 1, 5, 9 and so on.
     */
    public synchronized void addListener(SocketListener listener) {
        if (listener == null)
            return;
        for (int index = 0; index < ListenerCount; index++)
            if (Listener[index] == listener)
                                return;
        // Full array: copy the used prefix into a larger one before appending.
        if (ListenerCount == Listener.length) {
            SocketListener [] TmpListener =
              new SocketListener[ListenerCount+4];
            System.arraycopy(Listener, 0, TmpListener, 0, ListenerCount);
            Listener = TmpListener;
            }
        Listener[ListenerCount] = listener;
        ListenerCount++;
        }

    /**
     * Same rules as addListener, for observers that submitEvent calls directly.
     */
    public synchronized void addObserver(SocketListener listener) {
        if (listener == null)
            return;
        for (int index = 0; index < ObserverCount; index++)
            if (Observer[index] == listener)
                                return;
        if (ObserverCount == Observer.length) {
            SocketListener [] TmpObserver =
              new SocketListener[ObserverCount+4];
            System.arraycopy(Observer, 0, TmpObserver, 0, ObserverCount);
            Observer = TmpObserver;
            }
        Observer[ObserverCount] = listener;
        ObserverCount++;
        }

    /**
     * Wraps the numeric address and port in an InetAddress and binds that.
     */
    public void bind(int PeerAddress, int Port) {
        bind(new InetAddress(PeerAddress, Port));
        }

    /**
     * Only records the address; nothing is bound at the operating system until an underlying
     * socket is created. Calling it again while still Bound replaces the earlier address.
     */
    public synchronized void bind(SocketAddress Address) {
        if (Address == null)
            throw new IllegalArgumentException("no address given");
        if (!(Address instanceof InetAddress))
            throw new IllegalArgumentException("given \"Address\" is not of "
              + "class \"rus.net.InetAddress\"");
        if (((InetAddress) Address).isMulticast())
            throw new IllegalArgumentException("multicast destinations are "
              + "not valid local addresses");
        // Address value 0 passes without the locality check and later means any local address with
        // the given port.
        if (!((InetAddress) Address).isLocal()
          && (((InetAddress) Address).getAddress() != 0))
            throw new IllegalArgumentException("given \"Address\" ("
              + Address + ") does not belong to this host");
        // Past Bound an underlying socket may already exist, and it would keep its old address.
        if (State > InetSocket.Bound)
            throw new InvalidStateException("unable to bind a new address to "
              + "an active socket");
        LocalAddress = (InetAddress) Address;
        State = InetSocket.Bound;
        }

    /**
     * Closes the socket once and reports socketClosed. For a lingering close with events in use,
     * both steps are left to the workers.
     */
    public synchronized void close()
      {
        // Closing and Closed are the only states above Broken, so a repeated close does nothing
        // and sends no second event.
        if (State > InetSocket.Broken)
            return;
        // No underlying socket was ever made, so only the state change and the event remain.
        if (Mode == Unknown) {
            State = InetSocket.Closed;
            submitEvent(new SocketEvent(this, 0, 0, null, null, 0, 0, null));
            return;
        }
        // Closing the ServerSocket makes an accept that is blocked in the control worker throw.
        // The worker reports the failure, sees State above Busy and exits.
        if (Mode == TCP_Server) {
            State = InetSocket.Closing;
            try {
                if (TCPServerSocket != null)
                    TCPServerSocket.close();
            } catch (IOException e) { }
            State = InetSocket.Closed;
            submitEvent(new SocketEvent(this, 0, 0, null, null, 0, 0, null));
            return;
        }
        // When LingerMask is set, events are in use and a receive or send is under way (Receiving,
        // Sending or Busy), close only moves to Closing and interrupts the workers. The last
        // worker to leave closes the java.net socket and emits socketClosed. In every other case
        // State becomes Closed here.
        synchronized (StateLock) {
            if ((SocketFlags & LingerMask) != 0)
                if (ListenerCount+ObserverCount > 0)
                    if (State > Idle && State <= Busy) {
                        State = InetSocket.Closing;
                        interruptWorkers();
                        return;
                    }
            State = Closed;
        }
        // An interrupt ends a worker's wait() with InterruptedException. The worker swallows it,
        // rechecks State, finds it above Busy and exits.
        interruptWorkers();
        try {
            switch (Mode) {
            case UDP_Unicast :
                if (UDPSocket != null)
                    UDPSocket.close();
                break;
            case UDP_Multicast :
                if (IPMCSocket != null)
                    IPMCSocket.close();
                break;
            case TCP_Server :
                TCPServerSocket.close();
                break;
            case TCP_Client :
                if (TCPClientSocket != null)
                    TCPClientSocket.close();
                break;
                }
        } catch (IOException e) { }
        // Sent from this thread while the socket's monitor is held, so observers run under that
        // lock.
        submitEvent(new SocketEvent(this, 0, 0, null, null, 0, 0, null));
        }

    /**
     * Wraps the numeric address and port in an InetAddress and connects to that.
     */
    public void connect(int Address, int Port) {
        connect(new InetAddress(Address, Port));
        }

    /**
     * For datagram sockets this only records the default destination. For stream sockets it opens
     * a TCP connection, blocking or through the control worker depending on whether events are in
     * use.
     */
    public synchronized void connect(SocketAddress Address) {
        if (Address != null && !(Address instanceof InetAddress))
            throw new IllegalArgumentException("given \"Address\" is not of "
              + "class \"rus.net.InetAddress\"");
        // Datagram case: null clears the destination, and nothing is sent or bound. For example, a
        // fresh datagram socket connected to a multicast group gets Mode UDP_Multicast and State
        // Connected, and later sends with no destination go to that group.
        if (Type == 2) {
            RemoteAddress = (InetAddress) Address;
            if (Address != null)
                switch (Mode) {
                case Unknown :
                    if (RemoteAddress.isMulticast())
                        Mode = UDP_Multicast;
                    else
                        Mode = UDP_Unicast;
                    break;
                // A socket already in unicast mode refuses multicast destinations; in multicast
                // mode any address is accepted.
                case UDP_Unicast :
                    if (RemoteAddress.isMulticast())
                        throw new IllegalArgumentException("unicast sockets "
                          + "cannot be connected to multicast groups");
                    // default : nothing to do
                    }

            // Raises the state to Connected but never lowers it, so an Idle socket stays Idle.
            if (State < Connected)
                State = Connected;
            return;
            }
        // Stream case: the address and port must both be nonzero, the address must not be
        // multicast, and State must be at most Bound.
        if (Address == null)
            throw new IllegalArgumentException("no address given");
        if (State > Bound)
            throw new InvalidStateException("unable to (re)connect an active "
              + "socket");
        InetAddress addr = (InetAddress) Address;
        // When the address or port is 0 the nested ifs fall through to the incomplete-address
        // exception at the end; a multicast address gets its own exception.
        if ((addr.getAddress() != 0)
          && (addr.getPort() != 0))
            if (!addr.isMulticast()) {
                if (Mode == InetSocket.Unknown)
                    Mode = InetSocket.TCP_Client;
                else if (Mode == InetSocket.TCP_Server)
                    throw new NotSupportedException("socket has already been "
                      + "used to \"accept\" a connection request");
                RemoteAddress = (InetAddress) Address;
                // Connecting marks the attempt for the control worker and blocks a second connect.
                State = InetSocket.Connecting;
                // Event mode: returns at once, and the control worker reports the outcome as a
                // connectionConfirmed event.
                if (ListenerCount + ObserverCount > 0) {
                    if (SocketCtrlThread == null) {
                        SocketCtrlThread = new Thread(this);
                        SocketCtrlThread.start();
                        } else
                            synchronized (SocketCtrlThread) {
                                SocketCtrlThread.notify();
                              }
                    return;
                    }
                // Blocking path: Idle on success. BindException becomes AddressInUseException,
                // ConnectException becomes ConnectionRefusedException, NoRouteToHostException
                // becomes NetworkUnreachableException, and any other IOException becomes
                // FailureException.
                try {
                    create_TCPClientSocket();
                    State = InetSocket.Idle;
                    return;
                } catch (BindException e) {
                    throw new AddressInUseException("address " + LocalAddress
                      + " could not be bound to socket");
                } catch (ConnectException e) {
                    throw new ConnectionRefusedException("unable to connect "
                      + "to " + RemoteAddress);
                } catch (NoRouteToHostException e) {
                    throw new NetworkUnreachableException("destination "
                      + RemoteAddress + " is unreachable");
                } catch (java.net.SocketException e) {
                    throw new FailureException("failed to create a "
                      + "TCPClientSocket");
                } catch (IOException e) {
                    throw new FailureException("failed to create a "
                      + "TCPClientSocket");
                    }
                    } else
                        throw new IllegalArgumentException("multicast "
                          + "destination addresses are not allowed for stream "
                          + "sockets");
        throw new IllegalArgumentException("incomplete \"Address\" given: "
          + addr);
        }

    /**
     * Gives no stream in Unknown mode and refuses datagram sockets. For TCP it needs a working
     * state (Idle to Busy) and an open receive direction, and returns the same stream that the
     * blocking stream read uses.
     */
    public InputStream getInputStream() {
        switch (Mode) {
        case InetSocket.Unknown :
            return null;
        case InetSocket.UDP_Unicast :
        case InetSocket.UDP_Multicast :
            throw new NotYetImplementedException("UDP sockets don't yet have "
              + "an InputStream associated with them");
        case InetSocket.TCP_Server :
        case InetSocket.TCP_Client :
            // A server socket never reaches Idle, so the TCP_Server case always ends in the
            // exception.
            if (State >= InetSocket.Idle && State <= InetSocket.Busy)
                if ((Directions & 1) != 0)
                    return SocketInStream;
            throw new IllegalStateException("socket does not have an "
              + "associated InputStream");
        default :
            return null;
            }
        }

    /**
     * An unset interface reports IPAddress.localhost() rather than 0.
     */
    public int getInterface() {
        if (MulticastInterface == 0)
            return IPAddress.localhost();
        else
            return MulticastInterface;
        }

    /**
     * Returns a copy of the used prefix, so callers can iterate while others add or remove
     * listeners; null when there are none.
     */
    public synchronized SocketListener [] getListeners() {
        if (ListenerCount == 0)
            return null;
        SocketListener [] listener = new SocketListener[ListenerCount];
        System.arraycopy(Listener, 0, listener, 0, ListenerCount);
        return listener;
        }

    public int getMaxPacketSize() {
        return MaxPacketSize;
        }

    /**
     * Never returns null or an empty array. With no observers it returns a one-element array
     * holding this socket, whose callbacks do nothing.
     */
    public synchronized SocketListener [] getObservers() {
        if (ObserverCount == 0) {
            SocketListener [] observer = new SocketListener[1];
            observer[0] = this;
            return observer;
            } else {
                SocketListener [] observer = new SocketListener[ObserverCount];
                System.arraycopy(Observer, 0, observer, 0, ObserverCount);
                return observer;
                }
        }

    /**
     * Integer view of every option. Flags read as 1 when set and 0 when clear, and unknown levels
     * or names throw. Under level 65535, name 128 gives LingerTime, 4 and 512 give the two reuse
     * flags, 4101 gives SendTimeOut and 4102 gives RecvTimeOut, names that getOptionFlag's
     * messages call SO_SNDTIMEO and SO_RCVTIMEO.
     */
    public int getOption(int Level, int Name)
      {
        switch (Level) {
        case InetSocket.IPPROTO_IP :
            switch (Name) {
            case InetSocket.IP_MULTICAST_TTL :
                return MulticastTTL;
            case InetSocket.IP_MULTICAST_LOOP :
                // A set loopback flag reads as TCP_NODELAY, whose value is 1, like the other set
                // flags.
                if ((SocketFlags & LoopBackMask) != 0)
                    return TCP_NODELAY;
                else
                    return 0;
            default :
                throw new IllegalArgumentException("invalid IP option name "
                  + Name);
                }
        // No break is needed between the cases: every inner branch returns or throws.
        case InetSocket.IPPROTO_TCP :
            switch (Name) {
            case InetSocket.TCP_NODELAY :
                if ((SocketFlags & NoDelayMask) != 0)
                    return TCP_NODELAY;
                else
                    return 0;
            default :
                throw new IllegalArgumentException("invalid TCP option name "
                  + Name);
                }
        case InetSocket.IPPROTO_UDP :
            throw new IllegalArgumentException("invalid UDP option name "
              + Name);
        case 65535 :
            switch (Name) {
            case 128 :
                return LingerTime;
            case 4 :
                if ((SocketFlags & AddrReuseMask) != 0)
                    return 1;
                else
                    return 0;
            case 512 :
                if ((SocketFlags & PortReuseMask) != 0)
                    return 1;
                else
                    return 0;
            case 4101 :
                return SendTimeOut;
            case 4102 :
                return RecvTimeOut;
            default :
                throw new IllegalArgumentException("invalid socket option "
                  + "name " + Name);
                }
        default :
            throw new IllegalArgumentException("invalid socket option level "
              + Level);
            }
        }

    /**
     * Boolean view of the bit options. Integer options (the TTL and the two timeouts) throw, which
     * steers callers to getOption.
     */
    public boolean getOptionFlag(int Level, int Name)
      {
        switch (Level) {
        case InetSocket.IPPROTO_IP :
            switch (Name) {
            case InetSocket.IP_MULTICAST_TTL :
                throw new IllegalArgumentException("\"IP_MULTICAST_TTL\" is "
                  + "not an option flag");
            case InetSocket.IP_MULTICAST_LOOP :
                if ((SocketFlags & LoopBackMask) == 0)
                    return false;
                else
                    return true;
            default :
                throw new IllegalArgumentException("invalid IP option name "
                  + Name);
                }
        case InetSocket.IPPROTO_TCP :
            switch (Name) {
            case InetSocket.TCP_NODELAY :
                if ((SocketFlags & NoDelayMask) == 0)
                    return false;
                else
                    return true;
            default :
                throw new IllegalArgumentException("invalid TCP option name "
                  + Name);
                }
        case InetSocket.IPPROTO_UDP :
            throw new IllegalArgumentException("invalid UDP option name "
              + Name);
        case 65535 :
            switch (Name) {
            case 128 :
                if ((SocketFlags & LingerMask) == 0)
                    return false;
                else
                    return true;
            case 4 :
                if ((SocketFlags & AddrReuseMask) == 0)
                    return false;
                else
                    return true;
            case 512 :
                if ((SocketFlags & PortReuseMask) == 0)
                    return false;
                else
                    return true;
            case 4101 :
                throw new IllegalArgumentException("\"SO_SNDTIMEO\" is not"
                  + " an option flag");
            case 4102 :
                throw new IllegalArgumentException("\"SO_RCVTIMEO\" is not"
                  + " an option flag");
            default :
                throw new IllegalArgumentException("invalid socket option "
                  + "name " + Name);
                }
        default :
            throw new IllegalArgumentException("invalid socket option level "
              + Level);
            }
        }

    /**
     * Mirrors getInputStream for the send direction (bit 2 of Directions).
     */
    public OutputStream getOutputStream() {
        switch (Mode) {
        case InetSocket.Unknown :
            return null;
        case InetSocket.UDP_Unicast :
        case InetSocket.UDP_Multicast :
            throw new NotYetImplementedException("UDP sockets don't yet have "
              + "an OutputStream associated with them");
        case InetSocket.TCP_Server :
        case InetSocket.TCP_Client :
            if (State >= InetSocket.Idle && State <= InetSocket.Busy)
                if ((Directions & 2) != 0)
                    return SocketOutStream;
            throw new IllegalStateException("socket does not have an "
              + "associated OutputStream");
        default :
            return null;
            }
        }

    /**
     * Available in Connected through Busy, which covers connected datagram sockets and connected
     * or accepted stream sockets. It returns the stored RemoteAddress object itself, not a copy.
     */
    public SocketAddress getPeerName() {
        if (State >= Connected && State <= Busy)
            return RemoteAddress;
        else
            throw new IllegalStateException("socket does not have an "
              + "associated peer");
        }

    /**
     * When LocalAddress is missing or incomplete, it is replaced by the real address of the
     * underlying socket. For example, after binding port 0 the port chosen by the system is
     * returned. Without an underlying socket LocalAddress comes back unchanged, possibly null.
     */
    public SocketAddress getSockName()
      {
        if (LocalAddress == null
          || LocalAddress.getAddress() == 0
          || LocalAddress.getPort() == 0)
            switch (Mode) {
            case UDP_Unicast :
                if (UDPSocket != null) {
                    LocalAddress = new InetAddress(
                      UDPSocket.getLocalAddress(), UDPSocket.getLocalPort());
                    }
                break;
            case UDP_Multicast :
                if (IPMCSocket != null) {
                    LocalAddress = new InetAddress(
                      IPMCSocket.getLocalAddress(), IPMCSocket.getLocalPort());
                    }
                break;
            case TCP_Server :
                if (TCPServerSocket != null) {
                    LocalAddress = new InetAddress(
                      TCPServerSocket.getInetAddress(),
                      TCPServerSocket.getLocalPort());
                }
                break;
            case TCP_Client :
                if (TCPClientSocket != null) {
                    LocalAddress = new InetAddress(
                      TCPClientSocket.getLocalAddress(),
                      TCPClientSocket.getLocalPort());
                }
                break;
            // default : nothing to do now
                }
        return LocalAddress;
        }

    /**
     * Unsynchronized read, so the value may already be stale when a worker is changing it.
     */
    public int getState() {
        return State;
        }

    /**
     * Joins one multicast group. The group must be a multicast address, and the socket must be a
     * datagram socket not in unicast mode. Before the socket is working, the multicast socket is
     * created first (bound as LocalAddress says) and the state becomes Idle. A socket in another
     * group leaves it first, so at most one group is joined: joined to A, joinGroup(B) leaves A,
     * joins B and records B.
     */
    public synchronized void joinGroup(int Group)
      {
        if (!IPAddress.isMulticast(Group))
            throw new IllegalArgumentException("\"Group\" is not a valid "
              + "multicast group address");
        if (Mode == InetSocket.Unknown) {
            if (Type != 2)
                throw new NotSupportedException("stream sockets don't "
                  + "support \"joinGroup\" calls");
            Mode = InetSocket.UDP_Multicast;
            } else if (Mode != InetSocket.UDP_Multicast)
                    throw new NotSupportedException("unicast sockets don't "
                      + "support \"joinGroup\" calls");
        // Below Idle no multicast socket exists yet, so it is created before joining.
        if (State < Idle) {
            try {
                create_UDPMulticastSocket();
                } catch (BindException e) {
                    throw new AddressInUseException("unable to bind local "
                      + "address " + LocalAddress);
                    } catch (java.net.SocketException e) {
                        throw new FailureException("unable to create a "
                          + "multicast socket");
                        } catch (IOException e) {
                            throw new FailureException("unable to create a "
                              + "multicast socket");
                            }
            State = InetSocket.Idle;
            } else
                if (MulticastGroup != 0
                  && MulticastGroup != Group)
                    try {
                        // The numeric group is turned into a java.net.InetAddress through
                        // IPAddress.toString and getByName.
                        java.net.InetAddress group =
                          java.net.InetAddress.getByName(
                          IPAddress.toString(MulticastGroup));
                        IPMCSocket.leaveGroup(group);
                        } catch (UnknownHostException e) {
                            } catch (IOException e) {
                                throw new FailureException("unable to leave "
                                  + "current multicast address group");
                                }
        try {
            java.net.InetAddress group = java.net.InetAddress.getByName(
              IPAddress.toString(Group));
            IPMCSocket.joinGroup(group);
            } catch (UnknownHostException e) {
                } catch (IOException e) {
                    throw new FailureException("unable to join multicast "
                      + "address group");
                    }
        MulticastGroup = Group;
        }

    /**
     * Rejects non-multicast values and, in multicast mode, any group other than the one joined,
     * then leaves the current group. With no group joined (0), any multicast value passes.
     */
    public void leaveGroup(int Group) {
        if (!IPAddress.isMulticast(Group))
            throw new IllegalArgumentException("\"Group\" is not a valid "
              + "multicast group address");
        if (Mode == InetSocket.UDP_Multicast && MulticastGroup != 0
          && MulticastGroup != Group)
            throw new IllegalArgumentException("illegal multicast group "
              + "address " + IPAddress.toString(Group));
        leaveGroup();
        }

    /**
     * Fixes Mode the same way joinGroup does. If the multicast socket does not exist yet, it
     * creates it, goes Idle and returns without leaving anything, so MulticastGroup stays as it
     * was.
     */
    public synchronized void leaveGroup()
      {
        if (Mode == InetSocket.Unknown) {
            if (Type != 2)
                throw new NotSupportedException("stream sockets don't "
                  + "support \"joinGroup\"");
            Mode = InetSocket.UDP_Multicast;
            } else if (Mode != InetSocket.UDP_Multicast)
                throw new NotSupportedException("unicast sockets don't "
                  + "support \"leaveGroup\" calls");
        if (State < Idle) {
            try {
                create_UDPMulticastSocket();
                } catch (BindException e) {
                    throw new AddressInUseException("unable to bind local "
                      + "address " + LocalAddress);
                    } catch (java.net.SocketException e) {
                        throw new FailureException("unable to create a "
                          + "multicast socket");
                        } catch (IOException e) {
                            throw new FailureException("unable to create a "
                              + "multicast socket");
                            }
            State = InetSocket.Idle;
            return;
        }
        // Leaves the recorded group, if any, and then records that no group is joined.
        if (MulticastGroup != 0)
            try {
                java.net.InetAddress group =
                  java.net.InetAddress.getByName(IPAddress.toString(
                  MulticastGroup));
                IPMCSocket.leaveGroup(group);
                } catch (UnknownHostException e) {
                    } catch (IOException e) {
                        throw new FailureException("unable to leave multicast "
                          + "address group");
                        }
        MulticastGroup = 0;
        }

    /**
     * Accepts a backlog of 1 to 5 and only records it; accept builds the server socket from it on
     * its first call. A listen after that first accept changes nothing on the existing socket.
     * Example: listen(3) then accept gives a queue of 3, while listen(0) or listen(6) throws
     * IllegalArgumentException.
     */
    public synchronized void listen(int backlog) {
        if ((backlog >= 1) && (backlog <= 5))
            {
            if (Mode == InetSocket.Unknown) {
                if (Type != 1)
                    throw new NotSupportedException("datagram sockets don't "
                      + "support \"listen\"");
                Mode = InetSocket.TCP_Server;
                } else if (Mode != InetSocket.TCP_Server)
                    throw new NotSupportedException("only TCP sockets support "
                      + "\"listen\"");
            if (State > Bound)
                throw new IllegalStateException("unable to \"listen\" on an "
                  + "active socket");
            BackLog = backlog;
                } else
                    throw new IllegalArgumentException("invalid \"BackLog\" "
                      + "size " + backlog);
        }

    /**
     * Listener-side dispatch of a posted event, using the same id-to-callback mapping as
     * submitEvent. Objects that are not SocketEvents are ignored.
     */
    public void processEvent(EventObject event,
      EventQueue queue)
      {
        if (!(event instanceof SocketEvent))
            return;
        if (ListenerCount > 0)
            for (int index = 0; index < ListenerCount; index++)
                switch (event.getId()) {
                case 0 :
                    Listener[index].socketClosed((SocketEvent) event);
                    break;
                case 1 :
                    Listener[index].connectionConfirmed((SocketEvent) event);
                    break;
                case 2 :
                    Listener[index].connectionRequested((SocketEvent) event);
                    break;
                case 3 :
                    Listener[index].connectionLost((SocketEvent) event);
                    break;
                case 4 :
                    Listener[index].dataTransmitted((SocketEvent) event);
                    break;
                case 5 :
                    Listener[index].dataReceived((SocketEvent) event);
                    break;
                    }
        }

    /**
     * recvFrom with no origin, so the sender's address is not reported.
     */
    public int recv(byte [] buffer, int length, int flags) {
        return recvFrom(buffer, length, flags, null);
        }

    /**
     * Receives one datagram, or one read from the stream, into buffer, or into the internal buffer
     * when buffer is null. In blocking mode it returns the byte count and fills origin; with
     * events in use it returns 0 and the worker reports dataReceived. The receive direction is
     * claimed under StateLock first and released on every blocking exit after that point.
     */
    public synchronized int recvFrom(byte [] buffer, int length, int flags,
      SocketAddress origin)
      {
        // Length must satisfy 0 ≤ length ≤ buffer length (when a buffer is given) ≤ MaxPacketSize.
        // With defaults, a 1500-byte buffer with length 2000 throws.
        if (length < 0
          || buffer != null && length > buffer.length
          || length > MaxPacketSize)
            throw new IllegalArgumentException("invalid \"Length\" "
              + length);
        // Only the low three flag bits are accepted: 5 passes, and 8 or 9 throws.
        if ((flags & ~7) != 0)
            throw new IllegalArgumentException("invalid \"Flags\" "
              + flags);
        if (origin != null && !(origin instanceof InetAddress))
            throw new IllegalArgumentException("\"Origin\" is not of type "
              + "\"rus.net.InetAddress\"");
        // First I/O on a socket with no underlying socket. A datagram socket gets a Mode from
        // RemoteAddress and its socket is created here. A stream socket can only obtain its socket
        // through connect or accept, so it throws.
        if (State < Idle) {
            if (Mode == Unknown) {
                if (Type == 2)
                    if (RemoteAddress != null && RemoteAddress.isMulticast())
                        Mode = UDP_Multicast;
                    else
                        Mode = UDP_Unicast;
                else
                    Mode = TCP_Client;
                }
            switch (Mode) {
            case UDP_Unicast :
                try {
                    create_UDPUnicastSocket();
                    } catch (BindException e) {
                        throw new AddressInUseException("unable to bind "
                          + "local address " + LocalAddress);
                        } catch (java.net.SocketException e) {
                            throw new FailureException("unable to create a "
                              + "unicast socket");
                            } catch (IOException e) {
                                throw new FailureException("unable to create "
                                  + "a unicast socket");
                                }
                break;
            case UDP_Multicast :
                try {
                    create_UDPMulticastSocket();
                    } catch (BindException e) {
                        throw new AddressInUseException("unable to bind "
                          + "local address " + LocalAddress);
                        } catch (java.net.SocketException e) {
                            throw new FailureException("unable to create a "
                              + "multicast socket");
                            } catch (IOException e) {
                                throw new FailureException("unable to create "
                                  + "a multicast socket");
                                }
                break;
            case TCP_Server :
                throw new IllegalStateException("TCP server sockets cannot be"
                  + " used for actual IO");
            case TCP_Client :
                throw new IllegalStateException("socket is not yet connected"
                  );
                // default : nothing to do now
                }
            State = Idle;
            }
        // Claims the receive direction atomically against a concurrent send. Idle becomes
        // Receiving and Sending becomes Busy; Receiving or Busy throws, so only one receive is
        // outstanding at a time.
        synchronized (StateLock) {
            if (State > Busy || (Directions & 1) == 0)
                throw new IllegalStateException("socket is unable to receive data"
                  );
            if (State == Receiving || State == Busy)
                throw new IllegalStateException("socket is already receiving data"
                  );
            State = (State == Sending) ? Busy : Receiving;
        }
        // Datagram buffers: a null buffer uses the internal buffer, with the packet allowed the
        // full MaxPacketSize, and only while no send is also under way (State Receiving). A
        // caller's buffer limits the packet to length.
        if (Type == 2) {
            if (buffer == null) {
                if (State == Receiving) {
                    if (SocketInBuffer == null)
                        SocketInBuffer = new byte[MaxPacketSize];
                    RecvBuffer = SocketInBuffer;
                    RecvLength = length;
                    UDPInPacket = new DatagramPacket(RecvBuffer, MaxPacketSize
                      );
                    } else
                        throw new IllegalStateException("socket is already "
                          + "busy");
            } else {
                RecvBuffer = buffer;
                RecvLength = length;
                UDPInPacket = new DatagramPacket(buffer, length);
                }
        } else {
            // Zero-length stream read: release the direction and return 0 without touching the
            // stream.
            if (length == 0) {
                endReceive();
                return 0;
            }
            if (buffer == null) {
                if (SocketInBuffer == null)
                    SocketInBuffer = new byte[MaxPacketSize];
                RecvBuffer = SocketInBuffer;
                RecvLength = length;
            } else {
                RecvBuffer = buffer;
                RecvLength = length;
                }
            }
        // Event mode: start the receive worker on first use, or wake it, and return 0.
        if (ListenerCount+ObserverCount > 0) {
            if (SocketInThread == null) {
                SocketInThread = new Thread(this);
                SocketInThread.start();
            } else
                synchronized (SocketInThread) {
                    SocketInThread.notify();
                  }
            return 0;
        }
        int amount;
        try {
            if (Type == 2) {
                if (Mode == UDP_Unicast)
                    UDPSocket.receive(UDPInPacket);
                else
                    IPMCSocket.receive(UDPInPacket);
                amount = UDPInPacket.getLength();
                // origin is filled in place: the caller's InetAddress fields are overwritten with
                // the sender's address and port.
                if (origin != null) {
                  ((InetAddress) origin).NetAddress = UDPInPacket.getAddress();
                  ((InetAddress) origin).Address = IPAddress.fromBytes(
                    ((InetAddress) origin).NetAddress.getAddress());
                  ((InetAddress) origin).Port = UDPInPacket.getPort();
                  }
            } else {
                // InputStream.read returns -1 at end of stream, and that value is returned
                // unchanged. For streams, origin receives a copy of RemoteAddress's fields.
                amount = SocketInStream.read(RecvBuffer, 0, RecvLength);
                if (origin != null) {
                  ((InetAddress) origin).NetAddress =
                    RemoteAddress.NetAddress;
                  ((InetAddress) origin).Address = RemoteAddress.Address;
                  ((InetAddress) origin).Port = RemoteAddress.Port;
                  }
                }
        } catch (InterruptedIOException e) {
            // Releasing the direction before throwing keeps later calls from being refused as
            // already receiving.
            endReceive();
            throw new TimeOutException("timeout during receive");
        } catch (IOException e) {
            endReceive();
            throw new FailureException("unable to receive datagram");
            }
        // Busy returns to Sending; any other state returns to Idle.
        synchronized (StateLock) {
            State = (State == Busy) ? Sending : Idle;
        }
        return amount;
        }

    /**
     * Removes the first entry equal by identity; null and unknown listeners are ignored. Later
     * entries shift left and the freed last slot is nulled: removing a from [a,b,c] leaves
     * [b,c,null] with count 2. The array never shrinks.
     */
    public synchronized void removeListener(SocketListener listener) {
        if (listener == null)
            return;
        for (int index = 0; index < ListenerCount; index++)
            if (Listener[index] == listener) {
                ListenerCount--;
                if (index < ListenerCount)
                    System.arraycopy(Listener, index+1, Listener, index,
                      ListenerCount-index);
                Listener[ListenerCount] = null;
                return;
            }
        }

    /**
     * Same removal scheme as removeListener, for observers.
     */
    public synchronized void removeObserver(SocketListener listener) {
        if (listener == null)
            return;
        for (int index = 0; index < ObserverCount; index++)
            if (Observer[index] == listener)  {
                ObserverCount--;
                if (index < ObserverCount)
                    System.arraycopy(Observer, index+1, Observer, index,
                      ObserverCount-index);
                Observer[ObserverCount] = null;
                return;
            }
        }

    /**
     * Body of all three workers, told apart by thread identity. Each role loops: it does the work
     * its State value asks for and reports it as an event. When State has passed Busy it clears
     * its own field and exits; otherwise it waits on its own thread object for the next notify.
     * Each holds its own monitor throughout except inside wait.
     */
    public final void run()
      {
        // Control role, started by accept or connect.
        if (Thread.currentThread() == SocketCtrlThread)
            synchronized (SocketCtrlThread) {
                while (true) {
                    switch (State) {
                    case InetSocket.Listening :
                        try {
                            // Builds the accepted socket the same way the blocking accept does.
                            java.net.Socket raw_socket = TCPServerSocket.accept();
                            InetSocket inet_socket = new InetSocket(Family,
                              Type, Protocol);
                            inet_socket.LocalAddress = new InetAddress(
                              raw_socket.getLocalAddress(),
                              raw_socket.getLocalPort());
                            inet_socket.RemoteAddress = new InetAddress(
                              raw_socket.getInetAddress(),
                              raw_socket.getPort());
                            inet_socket.SocketFlags = SocketFlags;
                            inet_socket.MaxPacketSize = MaxPacketSize;
                            inet_socket.SendTimeOut = SendTimeOut;
                            inet_socket.RecvTimeOut = RecvTimeOut;
                            inet_socket.State = InetSocket.Idle;
                            inet_socket.Mode = InetSocket.TCP_Client;
                            inet_socket.TCPClientSocket = raw_socket;
                            inet_socket.SocketInStream =
                              raw_socket.getInputStream();
                            inet_socket.SocketOutStream =
                              raw_socket.getOutputStream();
                            State = InetSocket.Bound;
                            // Reported as id 2 (connectionRequested) with code 0 and the new
                            // socket as the fourth argument. State went back to Bound first so the
                            // receiver can call accept again.
                            submitEvent(new SocketEvent(this,
                              2, 0,
                              inet_socket, null, 0, 0, RemoteAddress));
                        } catch (InterruptedIOException e) {
                            // A timed-out accept reports code 12 with no socket; other I/O
                            // failures report code 13.
                            submitEvent(new SocketEvent(this,
                              2,
                              12, null, null, 0, 0,
                              RemoteAddress));
                        } catch (java.net.SocketException e) {
                            submitEvent(new SocketEvent(this,
                              2,
                              13, null, null, 0, 0,
                              RemoteAddress));
                        } catch (IOException e) {
                            submitEvent(new SocketEvent(this,
                              2,
                              13, null, null, 0, 0,
                              RemoteAddress));
                            }
                        break;
                    // Background connect, reported as id 1 (connectionConfirmed) with code 0 on
                    // success.
                    case InetSocket.Connecting :
                        try {
                            create_TCPClientSocket();
                            State = InetSocket.Idle;
                            submitEvent(new SocketEvent(this,
                              1, 0, null, null,
                              0, 0, RemoteAddress));
                        } catch (BindException e) {
                            // Failure codes for a connect: BindException 7, NoRouteToHostException
                            // 8, ConnectException 9, anything else 13.
                            submitEvent(new SocketEvent(this,
                              1,
                              7, null, null, 0, 0,
                              RemoteAddress));
                        } catch (ConnectException e) {
                            submitEvent(new SocketEvent(this,
                              1,
                              9, null, null, 0, 0,
                              RemoteAddress));
                        } catch (NoRouteToHostException e) {
                            submitEvent(new SocketEvent(this,
                              1,
                              8, null, null, 0, 0,
                              RemoteAddress));
                        } catch (java.net.SocketException e) {
                            submitEvent(new SocketEvent(this,
                              1,
                              13, null, null, 0, 0,
                              RemoteAddress));
                        } catch (IOException e) {
                            submitEvent(new SocketEvent(this,
                              1,
                              13, null, null, 0, 0,
                              RemoteAddress));
                            }
                        break;
                        // default : nothing to do now
                        }
                    // Leaves only once State has passed Busy, meaning a close has happened.
                    // Otherwise it stays alive for the next request.
                    if (State > InetSocket.Busy) {
                        SocketCtrlThread = null;
                        return;
                    }
                    try {
                        // Waits for the next notify from accept or connect. An interrupt only
                        // sends it round the loop to recheck State.
                        SocketCtrlThread.wait();
                    } catch (InterruptedException e) { }
        }	    }
        // Receiver role, started or woken by recvFrom after it has claimed the receive direction.
        if (Thread.currentThread() == SocketInThread)
            synchronized (SocketInThread) {
                int amount = 0;
                // One origin object is created for this worker and overwritten for every datagram,
                // and it goes out in each dataReceived event.
                InetAddress origin = new InetAddress(0, 0
                  );
                while (true) {
                    // Acts only while a receive is claimed (Receiving or Busy); in any other state
                    // it goes straight to the exit check or to waiting.
                    switch (State) {
                    case InetSocket.Receiving :
                    case InetSocket.Busy :
                        try {
                            if (Type == 2) {
                                if (Mode == UDP_Unicast)
                                    UDPSocket.receive(UDPInPacket);
                                else
                                    IPMCSocket.receive(UDPInPacket);
                                amount = UDPInPacket.getLength();
                                origin.NetAddress = UDPInPacket.getAddress();
                                origin.Address = IPAddress.fromBytes(
                                  origin.NetAddress.getAddress());
                                origin.Port = UDPInPacket.getPort();
                            } else {
                                // For streams the event carries RemoteAddress itself as origin.
                                amount = SocketInStream.read(RecvBuffer, 0,
                                  RecvLength);
                                origin = RemoteAddress;
                                }
                            // A close() meanwhile has put State above Busy: it stays there.
                            synchronized (StateLock) {
                                if (State <= Busy)
                                    State = (State == Busy) ? Sending : Idle;
                            }
                            // dataReceived (id 5) carries RecvBuffer and the byte count; for
                            // streams the count is -1 at end of stream.
                            submitEvent(new SocketEvent(this,
                              5, 0, null, RecvBuffer,
                              amount, 0, origin));
                        } catch (java.net.SocketException e) {
                            // A SocketException reports code 12; any other IOException, timeouts
                            // included, reports code 13.
                            submitEvent(new SocketEvent(this,
                              5,
                              12, null, RecvBuffer, amount, 0,
                              origin));
                        } catch (IOException e) {
                            submitEvent(new SocketEvent(this,
                              5,
                              13, null, RecvBuffer,
                              amount, 0, origin));
                            }
                        break;
                        }
                    // Exit path. During a lingering close (Closing), the worker that leaves last
                    // closes the java.net socket and emits socketClosed, whichever direction it
                    // served.
                    if (State > InetSocket.Busy) {
                        SocketInThread = null;
                        if (State == InetSocket.Closing
                          && SocketOutThread == null) {
                            try {
                                if (Type == 2) {
                                    if (UDPSocket != null)
                                        UDPSocket.close();
                                    if (IPMCSocket != null)
                                        IPMCSocket.close();
                                } else
                                    TCPClientSocket.close();
                            } catch (IOException e) { }
                            submitEvent(new SocketEvent(this,
                              0, 0, null, null, 0, 0, null));
                        }
                        return;
                    }
                    try {
                        // Waits for recvFrom's next notify.
                        SocketInThread.wait();
                    } catch (InterruptedException e) { }
        }	    }
        // Sender role: any thread that is neither of the two above runs this block, using
        // SocketOutThread as its monitor.
        synchronized (SocketOutThread) {
            int amount;
            while (true) {
                amount = 0;
                switch (State) {
                // Acts only while a send is claimed (Sending or Busy).
                case InetSocket.Sending :
                case InetSocket.Busy :
                    try {
                        if (Type == 2) {
                            if (Mode == UDP_Unicast)
                                UDPSocket.send(UDPOutPacket);
                            else
                                IPMCSocket.send(UDPOutPacket,
                                  (byte) MulticastTTL);
                            // A datagram reports the packet length; a stream write reports
                            // SendLength once write has returned.
                            amount = UDPOutPacket.getLength();
                        } else {
                            SocketOutStream.write(SendBuffer, 0, SendLength);
                            amount = SendLength;
                            }
                        // Releases the send half: Busy returns to Receiving, and Sending becomes
                        // Idle. A state above Busy set by close is left alone.
                        synchronized (StateLock) {
                            if (State <= Busy)
                                State = (State == Busy) ? Receiving : Idle;
                        }
                        submitEvent(new SocketEvent(this,
                          4, 0, null, SendBuffer,
                          amount, 0, RemoteAddress));
                    } catch (InterruptedIOException e) {
                        // A timeout reports code 12; a SocketException or other IOException
                        // reports code 13. amount stays 0 on failure.
                        submitEvent(new SocketEvent(this,
                          4, 12,
                          null, SendBuffer, amount, 0, RemoteAddress));
                    } catch (java.net.SocketException e) {
                        submitEvent(new SocketEvent(this,
                          4,
                          13, null, SendBuffer, amount, 0,
                          RemoteAddress));
                    } catch (IOException e) {
                        submitEvent(new SocketEvent(this,
                          4,
                          13, null, SendBuffer, amount, 0,
                          RemoteAddress));
                        }
                    break;
                        }
                // Mirror of the receiver's exit. Whichever worker finds the other already gone
                // does the final close during a lingering close.
                if (State > InetSocket.Busy) {
                    SocketOutThread = null;
                    if (State == InetSocket.Closing && SocketInThread == null) {
                        try {
                            if (Type == 2) {
                                if (UDPSocket != null)
                                    UDPSocket.close();
                                if (IPMCSocket != null)
                                    IPMCSocket.close();
                            } else
                                TCPClientSocket.close();
                        } catch (IOException e) { }
                        submitEvent(new SocketEvent(this,
                          0, 0, null, null, 0, 0, null));
                        }
                    return;
                }
                try {
                    SocketOutThread.wait();
                } catch (InterruptedException e) { }
        }	    }
        }

    /**
     * sendTo with RemoteAddress, so for datagrams the destination set by connect is used.
     */
    public int send(byte [] buffer, int length, int flags) {
        return sendTo(buffer, length, flags, RemoteAddress);
        }

    /**
     * Sends one datagram, or writes length bytes to the stream. In blocking mode it returns the
     * count; with events in use it returns 0 and the worker reports dataTransmitted. Validation
     * and lazy socket creation follow the same rules as recvFrom.
     */
    public synchronized int sendTo(byte [] buffer, int length, int flags,
      SocketAddress destination)
      {
        // Same length and flag rules as recvFrom.
        if (length < 0
          || buffer != null && length > buffer.length
          || length > MaxPacketSize)
            throw new IllegalArgumentException("invalid \"Length\" "
              + length);
        if ((flags & ~7) != 0)
            throw new IllegalArgumentException("invalid \"Flags\" "
              + flags);
        if (destination != null && !(destination instanceof InetAddress))
            throw new IllegalArgumentException("\"Destination\" is not of "
              + "type \"rus.net.InetAddress\"");
        // First I/O: a datagram socket gets its Mode and socket here; a stream socket must have
        // been connected or accepted.
        if (State < Idle) {
            if (Mode == Unknown) {
                if (Type == 2)
                    if (RemoteAddress != null && RemoteAddress.isMulticast())
                        Mode = UDP_Multicast;
                    else
                        Mode = UDP_Unicast;
                else
                    Mode = TCP_Client;
                }
            switch (Mode) {
            case UDP_Unicast :
                try {
                    create_UDPUnicastSocket();
                    } catch (BindException e) {
                        throw new AddressInUseException("unable to bind "
                          + "local address " + LocalAddress);
                        } catch (java.net.SocketException e) {
                            throw new FailureException("unable to create a "
                              + "unicast socket");
                            } catch (IOException e) {
                                throw new FailureException("unable to create "
                                  + "a unicast socket");
                                }
                break;
            case UDP_Multicast:
                try {
                    create_UDPMulticastSocket();
                    } catch (BindException e) {
                        throw new AddressInUseException("unable to bind "
                          + "local address " + LocalAddress);
                        } catch (java.net.SocketException e) {
                            throw new FailureException("unable to create a "
                              + "multicast socket");
                            } catch (IOException e) {
                                throw new FailureException("unable to create "
                                  + "a multicast socket");
                                }
                break;
            case TCP_Server :
                throw new IllegalStateException("TCP server sockets cannot be"
                  + " used for actual IO");
            case TCP_Client :
                throw new IllegalStateException("socket is not yet connected"
                  );
                // default : nothing to do now
                }
            State = Idle;
            }
        // Claims the send direction atomically against a concurrent receive: Idle becomes Sending
        // and Receiving becomes Busy, while Sending or Busy throws.
        synchronized (StateLock) {
            if (State > Busy || (Directions & 2) == 0)
                throw new IllegalStateException("socket is unable to send data");
            if (State == Sending || State == Busy)
                throw new IllegalStateException("socket is already sending data");
            State = (State == Receiving) ? Busy : Sending;
        }
        // A null buffer sends an empty datagram through the internal one-byte buffer, and only
        // while no receive is under way.
        if (Type == 2) {
            if (buffer == null) {
                if (State == Sending) {
                    if (SocketOutBuffer == null)
                        SocketOutBuffer = new byte[1];
                    SendBuffer = SocketOutBuffer;
                    SendLength = 0;
                    } else
                        throw new IllegalStateException("socket is already "
                          + "busy");
            } else {
                SendBuffer = buffer;
                SendLength = length;
                }
            // A missing destination falls back to RemoteAddress, and if that is null too the call
            // throws.
            if (destination == null && (destination = RemoteAddress) == null)
                throw new IllegalArgumentException("no \"Destination\" given"
                  );
            // Address or port 0 cannot be sent to. For example, a destination with a valid address
            // but port 0 throws here.
            if (((InetAddress) destination).getAddress() == 0
              || ((InetAddress) destination).getPort() == 0)
                throw new IllegalArgumentException("incomplete specification "
                  + "for the \"Destination\"");
            UDPOutPacket = new DatagramPacket(SendBuffer, SendLength,
              ((InetAddress) destination).getNetAddress(),
              ((InetAddress) destination).getPort());
        } else {
            // Nothing to write on a stream: release the direction and return 0.
            if (length == 0 || buffer == null) {
                endSend();
                return 0;
            }
            SendBuffer = buffer;
            SendLength = length;
            }
        // Event mode: start the send worker on first use, or wake it, and return 0.
        if (ListenerCount + ObserverCount > 0) {
            if (SocketOutThread == null) {
                SocketOutThread = new Thread(this);
                SocketOutThread.start();
            } else
                synchronized (SocketOutThread) {
                    SocketOutThread.notify();
                  }
            return 0;
        }
        int amount;
        if (Type == 2) {
            try {
                if (Mode == UDP_Unicast)
                    UDPSocket.send(UDPOutPacket);
                else
                    IPMCSocket.send(UDPOutPacket, (byte) MulticastTTL);
                amount = UDPOutPacket.getLength();
            } catch (InterruptedIOException e) {
                endSend();
                throw new TimeOutException("timeout while sending");
            } catch (IOException e) {
                endSend();
                throw new FailureException("unable to send datagram");
                }
        } else {
            try {
                // Sockets from connect or accept already have the stream cached; it is fetched
                // here only when missing.
                if (SocketOutStream == null)
                    SocketOutStream = TCPClientSocket.getOutputStream();
                SocketOutStream.write(SendBuffer, 0, SendLength);
                amount = SendLength;
            } catch (InterruptedIOException e) {
                endSend();
                throw new TimeOutException("timeout while sending");
            } catch (java.net.SocketException e) {
                endSend();
                throw new FailureException("unable to send data");
            } catch (IOException e) {
                endSend();
                throw new FailureException("unable to send data");
                }
            }
        // Busy returns to Receiving; any other state returns to Idle.
        synchronized (StateLock) {
            State = (State == Busy) ? Receiving : Idle;
        }
        return amount;
        }

    /**
     * Chooses the interface for multicast. Null or address value 0 picks IPAddress.localhost();
     * otherwise the address must belong to this host. The choice is also written into
     * LocalAddress, as a new address with port 0 or by replacing the address field of the existing
     * one, so a socket created later binds to it. An existing multicast socket switches interface
     * at once.
     */
    public synchronized void setInterface(InetAddress Address) {
        if (Address == null) {
            MulticastInterface = IPAddress.localhost();
            return;
            }
        if (!(Address instanceof InetAddress))
            throw new IllegalArgumentException("given \"Address\" is not of "
              + "type \"rus.net.InetAddress\"");
        // Address value 0 stands for the local host here, as it does in getInterface.
        if (Address.getAddress() == 0)
            MulticastInterface = IPAddress.localhost();
        else
            MulticastInterface = Address.getAddress();
        if (!Address.isLocal())
            throw new IllegalArgumentException("given \"Address\" ("
              + Address + ") does not belong to this host");
        // Port 0 leaves the port for java.net to choose when the socket is created.
        if (LocalAddress == null)
            LocalAddress = new InetAddress(MulticastInterface,
              0);
        else
            LocalAddress.Address = MulticastInterface;
        // A socket that already exists gets the new interface immediately instead of waiting for
        // recreation.
        if (IPMCSocket != null) {
            try {
                IPMCSocket.setInterface(LocalAddress.getNetAddress());
                } catch (java.net.SocketException e) {
                    }
            }
        }

    /**
     * Accepts 100 to 65000 and only while State is at most Bound, before any buffer is sized from
     * it. Example: 50 or 70000 throws IllegalArgumentException.
     */
    public void setMaxPacketSize(int size) {
        if (size >= 100 && size <= 65000) {
            if (State > InetSocket.Bound)
                throw new IllegalStateException("unable to define "
                  + "\"MaxPacketSize\" for an active socket");
            MaxPacketSize = size;
            } else
                throw new IllegalArgumentException("illegal \"MaxPacketSize\""
                  + " " + size);
        }

    /**
     * Sets integer options; flag options throw and must go through setOptionFlag. Under level
     * 65535, names 4101 and 4102 store SendTimeOut and RecvTimeOut and pass the value to
     * setSoTimeout on each underlying socket that exists.
     */
    public void setOption(int Level, int Name, int Value)
      {
        switch (Level) {
        case InetSocket.IPPROTO_IP :
            switch (Name) {
            case InetSocket.IP_MULTICAST_TTL :
                // The TTL is checked against 0 to 255 and used on the next multicast send.
                if (Value >= 0 && Value <= 255)
                    MulticastTTL = Value;
                else
                    throw new IllegalArgumentException("illegal TTL value "
                      + Value);
                break;
            case InetSocket.IP_MULTICAST_LOOP :
                throw new IllegalArgumentException("\"IP_MULTICAST_LOOP\" is"
                  + " an option flag");
            default :
                throw new IllegalArgumentException("invalid IP option name "
                  + Name);
                }
            break;
        // This level needs no break after its switch, because every branch throws.
        case InetSocket.IPPROTO_TCP :
            switch (Name) {
            case InetSocket.TCP_NODELAY :
                throw new IllegalArgumentException("\"TCP_NODELAY\" is an "
                  + "option flag");
            default :
                throw new IllegalArgumentException("invalid TCP option name "
                  + Name);
                }
        case InetSocket.IPPROTO_UDP :
            throw new IllegalArgumentException("invalid UDP option name "
              + Name);
        case 65535 :
            switch (Name) {
            case 128 :
                // Linger must be non-negative. An existing client socket receives it together with
                // the current LingerMask state, so while the flag is clear the value is only
                // stored.
                if (Value >= 0) {
                    LingerTime = Value;
                    try {
                        if (TCPClientSocket != null)
                            TCPClientSocket.setSoLinger(
                              ((SocketFlags & InetSocket.LingerMask) != 0),
                              Value);
                      } catch (java.net.SocketException e) {
                            }
                } else
                    throw new IllegalArgumentException("illegal linger value "
                      + Value);
                break;
            case 4 :
                throw new IllegalArgumentException("\"SO_REUSEADDR\" is an "
                  + "option flag");
            case 512 :
                throw new IllegalArgumentException("\"SO_REUSEPORT\" is an "
                  + "option flag");
            // Negative timeouts are rejected before the field changes, so an invalid value leaves
            // the old one in place.
            case 4101 :
                if (Value >= 0) {
                    SendTimeOut = Value;
                    try {
                        if (UDPSocket != null)
                            UDPSocket.setSoTimeout(Value);
                        if (IPMCSocket != null)
                            IPMCSocket.setSoTimeout(Value);
                        if (TCPServerSocket != null)
                            TCPServerSocket.setSoTimeout(Value);
                        if (TCPClientSocket != null)
                            TCPClientSocket.setSoTimeout(Value);
                      } catch (java.net.SocketException e) {
                            }
                } else
                    throw new IllegalArgumentException("illegal TimeOut value "
                      + Value);
                break;
            case 4102 :
                if (Value >= 0) {
                    RecvTimeOut = Value;
                    try {
                        if (UDPSocket != null)
                            UDPSocket.setSoTimeout(Value);
                        if (IPMCSocket != null)
                            IPMCSocket.setSoTimeout(Value);
                        if (TCPServerSocket != null)
                            TCPServerSocket.setSoTimeout(Value);
                        if (TCPClientSocket != null)
                            TCPClientSocket.setSoTimeout(Value);
                      } catch (java.net.SocketException e) {
                            }
                } else
                    throw new IllegalArgumentException("illegal TimeOut value "
                      + Value);
                break;
            default :
                throw new IllegalArgumentException("invalid socket option "
                  + "name " + Name);
                }
            break;
        default :
            throw new IllegalArgumentException("invalid socket option level "
              + Level);
            }
        }

    /**
     * Sets or clears one bit of SocketFlags; integer options throw and must go through setOption.
     */
    public void setOptionFlag(int Level, int Name, boolean Value)
      {
        switch (Level) {
        case InetSocket.IPPROTO_IP :
            switch (Name) {
            case InetSocket.IP_MULTICAST_TTL :
                throw new IllegalArgumentException("\"IP_MULTICAST_TTL\" is "
                  + "not an option flag");
            case InetSocket.IP_MULTICAST_LOOP :
                if (Value)
                    SocketFlags = SocketFlags | LoopBackMask;
                else
                    SocketFlags = SocketFlags & ~LoopBackMask;
                break;
            default :
                throw new IllegalArgumentException("invalid IP option name "
                  + Name);
                }
            break;
        case InetSocket.IPPROTO_TCP :
            switch (Name) {
            case InetSocket.TCP_NODELAY :
                if (Value) {
                    SocketFlags = SocketFlags | NoDelayMask;
                } else
                    SocketFlags = SocketFlags & ~NoDelayMask;
                // An existing client socket takes the new no-delay setting at once; later sockets
                // read it from SocketFlags when created.
                try {
                    if (TCPClientSocket != null)
                        TCPClientSocket.setTcpNoDelay(Value);
                  } catch (java.net.SocketException e) {
                        }
                break;
            default :
                throw new IllegalArgumentException("invalid TCP option name "
                  + Name);
                }
            break;
        case InetSocket.IPPROTO_UDP :
            throw new IllegalArgumentException("invalid UDP option name "
              + Name);
        case 65535 :
            switch (Name) {
            case 128 :
                // Besides setting linger on the client socket, this flag decides whether close()
                // lets pending background I/O finish through the Closing state.
                if (Value)
                    SocketFlags = SocketFlags | LingerMask;
                else
                    SocketFlags = SocketFlags & ~LingerMask;
                try {
                    if (TCPClientSocket != null)
                        TCPClientSocket.setSoLinger(
                          ((SocketFlags & InetSocket.LingerMask) != 0),
                          LingerTime);
                  } catch (java.net.SocketException e) {
                    }
                break;
            // The two reuse flags are recorded in SocketFlags, where getOption and getOptionFlag
            // read them.
            case 4 :
                if (Value)
                    SocketFlags = SocketFlags | AddrReuseMask;
                else
                    SocketFlags = SocketFlags & ~AddrReuseMask;
                break;
            case 512 :
                if (Value)
                    SocketFlags = SocketFlags | PortReuseMask;
                else
                    SocketFlags = SocketFlags & ~PortReuseMask;
                break;
            case 4101 :
                throw new IllegalArgumentException("\"SO_SNDTIMEO\" is not "
                  + "an option flag");
            case 4102 :
                throw new IllegalArgumentException("\"SO_RCVTIMEO\" is not "
                  + "an option flag");
            default :
                throw new IllegalArgumentException("invalid socket option "
                  + "name " + Name);
                }
            break;
        default :
            throw new IllegalArgumentException("invalid socket option level "
              + Level);
            }
        }

    /**
     * Direction 1 clears the receive bit and keeps sending, 2 does the reverse, 3 clears both, and
     * 0 changes nothing. Example: from 3, shutdown(1) leaves 2 so later receives throw, and a
     * following shutdown(2) leaves 0.
     */
    public synchronized void shutdown(int Direction)
      {
        switch (Direction) {
        case 0 :
            break;
        case 1 :
            Directions = Directions & 2;
            break;
        case 2 :
            Directions = Directions & 1;
            break;
        case 3 :
            Directions = 0;
            break;
        default :
            throw new IllegalArgumentException("illegal \"Direction\" "
              + Direction);
            }
        // With both directions gone every underlying socket is closed and State becomes Closed. No
        // socketClosed event is sent and the worker threads are not interrupted.
        if (Directions == 0) {
            try {
                if (UDPSocket != null)
                    UDPSocket.close();
                if (IPMCSocket != null)
                    IPMCSocket.close();
                if (TCPServerSocket != null)
                    TCPServerSocket.close();
                if (TCPClientSocket != null)
                    TCPClientSocket.close();
            } catch (IOException e) { }
            State = InetSocket.Closed;
            }
        }

    public String toString() {
        return "";
        }

    /**
     * No-op callbacks; they are what gets invoked when this socket stands in as its own observer.
     */
    public void socketClosed(SocketEvent event) { }

    public void connectionConfirmed(SocketEvent event) { }

    public void connectionRequested(SocketEvent event) { }

    public void connectionLost(SocketEvent event) { }

    public void dataTransmitted(SocketEvent event) { }

    public void dataReceived(SocketEvent event) { }

    /**
     * Each field is read once into a local because the worker may set its own field to null at any
     * moment.
     */
    private void interruptWorkers() {
        Thread worker = SocketInThread;
        if (worker != null)
            worker.interrupt();
        worker = SocketOutThread;
        if (worker != null)
            worker.interrupt();
        }

    /**
     * Releases the receive half: Busy returns to Sending, and any other state becomes Idle.
     */
    private void endReceive() {
        synchronized (StateLock) {
            State = (State == Busy) ? Sending : Idle;
            }
        }

    /**
     * Releases the send half: Busy returns to Receiving, and any other state becomes Idle.
     */
    private void endSend() {
        synchronized (StateLock) {
            State = (State == Busy) ? Receiving : Idle;
            }
        }

    /**
     * Returns the larger of the two values, or Number2 when they are equal.
     */
    final long max(long Number1, long Number2) {
        return (Number1 > Number2) ? Number1 : Number2;
        }

    }
