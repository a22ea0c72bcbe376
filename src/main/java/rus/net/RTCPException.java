package rus.net;

/**
 * This exception indicates that the requested operation could not
 * be performed by the underlying socket implementation due to a
 * malfunction/misuse of the RTCP sublayer.
 */
public class RTCPException extends SocketException {

    /**
     * Constructs a <code>RTCPException</code> with no
     * detail message associated.
     */
    public RTCPException() {}

    /**
     * Constructs a <code>RTCPException</code> with the specified
     * detail message string in the description.
     *
     * @param msg the detail hint about this exception's occurrence.
     */
    public RTCPException(String msg) {
         // The detail text is passed unchanged to SocketException; the type itself marks a fault
         // or misuse in the RTCP sublayer.
         super(msg);
    }
}
