/*
 * Immutable event carrying the outcome of one socket action: an event id, an error status, an
 * optional second socket, a data buffer with its transfer count, flags and a peer address. The
 * constructor checks the source, the id range and the count before storing anything, and the
 * getters only read the stored values. The six event ids line up with the six SocketListener
 * callbacks, from SocketClosed at 0 to DataReceived at 5.
 */
package rus.net;

import sunda.util.EventObject;

public class SocketEvent extends EventObject {

    // event id constants:

    public static final int SocketFirst =  0;
    /**
     * Both bounds are inclusive, so the constructor accepts ids 0 through 5.
     */
    public static final int SocketLast  =  5;

    public static final int SocketClosed = 0; // unsolicited!
    public static final int ConnectionConfirmed = 1;
    public static final int ConnectionRequested = 2;
    public static final int ConnectionLost = 3; // maybe: ConnectionClosed
    public static final int DataTransmitted = 4;
    public static final int DataReceived = 5;

    // socket error constants:

    public static final int NoError = 0;

    public static final int InvalidState = 1;
    public static final int InsufficientResources = 2;
    public static final int NoPermission = 3;
    public static final int NotSupported = 4;

    public static final int NoSuchInterface = 5;
    public static final int AddressInUse = 6;
    public static final int AddressNotAvailable = 7;
    public static final int NetworkUnreachable = 8;

    public static final int ConnectionRefused = 9;
    public static final int TooLarge = 10;
    public static final int Busy = 11;
    public static final int TimeOut = 12;

    public static final int Failure = 13;

    // data members:

    int Status;
    Socket IOSocket;
    byte[] Buffer;
    int BytesTransferred;
    int Flags;
    SocketAddress PeerName;

    // constructors:

    public SocketEvent(Socket source, int type, int error, Socket peerSocket, byte[] data, int count, int flags, SocketAddress peer) {
        // Java requires the super call first, so the null check on source can only run after
        // EventObject has already received it.
        super(source, type);
        if(source == null)
            throw new IllegalArgumentException("no event \"Source\" given");
        if(type < SocketFirst || type > SocketLast)
            throw new IllegalArgumentException("illegal event id ("+type+")");
        // The error value is stored as given and is not checked against the error constants below.
        Status = error;
        // The second socket is stored apart from the event source.
        IOSocket = peerSocket;
        Buffer = data;
        // The count must fit the buffer. A null buffer allows only 0. A buffer of length 10
        // accepts counts 0 to 10, while 11 or -1 throw.
        if(data == null) {
            if(count != 0)
                throw new IllegalArgumentException("illegal transfer count ("+count+")");
        } else {
            if(count < 0 || count > data.length)
                throw new IllegalArgumentException("illegal transfer count ("+count+")");
        }
        BytesTransferred = count;
        Flags = flags;
        PeerName = peer;
    }

    // operations:

    public byte[] getBuffer() {
        return Buffer;
    }

    public int getBytesTransferred() {
        return BytesTransferred;
    }

    public int getFlags() {
        return Flags;
    }

    public Socket getIOSocket() {
        return IOSocket;
    }

    public SocketAddress getPeerName() {
        return PeerName;
    }

    public int getStatus() {
        return Status;
    }

}
