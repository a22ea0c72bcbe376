package rus.net;

/**
 * This exception indicates that the socket implementation does
 * not support certain features. You may encounter this exception,
 * for example,<br>
 * <ul>
 * <li>attempting to set socket options not supported
 * <li>attempting to create unsupported socket (protocol) types
 * </ul>
 */
public class NotSupportedException extends SocketException {


    /**
     * Constructs a <code>NotSupportedException</code> with no
     * detail message associated.
     */
    public NotSupportedException() {}

    /**
     * Constructs a <code>NotSupportedException</code> with the specified
     * detail message string in the description.
     *
     * @param msg the detail hint about this exception's occurrence.
     */
    public NotSupportedException(String msg) {
        // Covers unsupported socket options as well as unsupported socket or protocol types; the
        // detail text goes unchanged to SocketException.
        super(msg);
    }
}
