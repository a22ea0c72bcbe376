/*
 * Declares a BSD-style socket contract. It holds address family, protocol family, socket type,
 * option, message flag, shutdown and TTL constants. Its operations run from bind, listen, accept
 * and connect through send, recv, sendTo, recvFrom and shutdown. Because it extends
 * SocketListener, a socket can itself take the six socket event callbacks, and it also extends
 * EventSpeaker. Listeners and observers are kept as two separate groups, each with its own add,
 * remove and get methods.
 */
package rus.net;

import sunda.util.EventSpeaker;

public interface Socket extends SocketListener, EventSpeaker {

    // socket type constants:

    int AF_UNSPEC = 0;
    int AF_UNIX   = 1;
    int AF_INET   = 2;

    int PF_UNSPEC = 0;
    int PF_UNIX   = 1;
    int PF_INET   = 2;

    int SOCK_STREAM = 1;
    int SOCK_DGRAM  = 2;


    // socket option constants:

    int SOL_SOCKET = 0xFFFF;
    int SO_REUSEADDR = 0x0004;
    int SO_LINGER = 0x0080;

    int SO_REUSEPORT = 0x0200;

    int SO_SNDTIMEO = 0x1005;
    int SO_RCVTIMEO = 0x1006;


    // recv/send flag constants:

    int MSG_OOB    = 0x1;   // process out-of-band data
    int MSG_PEEK   = 0x2;   // peek at incoming message
    int MSG_DONTROUTE
                   = 0x4;   // send without using routing tables
    /**
     * Equals MSG_OOB | MSG_PEEK | MSG_DONTROUTE, so it can serve as a mask covering the three
     * flags.
     */
    int MSG_FLAGS  = 0x7;   // all of the above flags


    // shutdown constants:

    int SD_NONE = 0;

    int SD_IN   = 1;        // shutdown(1) equals shutdown(BSD)'s 0

    int SD_OUT  = 2;        // shutdown(2) equals shutdown(BSD)'s 1

    int SD_BOTH = SD_IN|SD_OUT;     // shutdown(3) equals shutdown(BSD)'s 2


    // defined value constants:

    int TTL_HOST      = 0x00;
    int TTL_SUBNET    = 0x01;
    int TTL_SITE      = 0x20;
    int TTL_REGION    = 0x40;
    int TTL_CONTINENT = 0x80;
    int TTL_WORLD     = 0xff;

    int SOMAXCONN = 5;


    // operations:

    Socket accept();

    void addListener(SocketListener listener);

    void addObserver(SocketListener observer);

    void bind(SocketAddress porgue_address);

    void close();

    void connect(SocketAddress porgue_peer);

    SocketListener[] getListeners();

    SocketListener[] getObservers();

    int getOption(int level, int name);

    boolean getOptionFlag(int level, int name);

    SocketAddress getPeerName();

    SocketAddress getSockName();

    void listen(int porgue_backlog);

    int recv(byte[] betweenKnownBounds, int start, int n);

    int recvFrom(byte[] betweenKnownBounds, int start, int n, SocketAddress porgue_from);

    void removeListener(SocketListener listener);

    void removeObserver(SocketListener observer);

    int send(byte[] betweenKnownBounds, int start, int n);

    int sendTo(byte[] betweenKnownBounds, int start, int n, SocketAddress porgue_to) ;

    void setOption(int level, int name, int value);

    void setOptionFlag(int level, int name, boolean value);

    void shutdown(int how);

    /**
     * Redeclared from Object; every implementing class already has it, so this adds no obligation.
     */
    String toString();

}
