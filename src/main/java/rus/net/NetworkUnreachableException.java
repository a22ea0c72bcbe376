package rus.net;

/**
 * This exception is thrown, if the network is not reachable.
 * This exception may be caused by several reasons:
 * <ul>
 * <li>No route to destination host / network
 * <li>Network shutdown
 * </ul>
 */
public class NetworkUnreachableException extends SocketException
{
    /**
     * Construct a <code>NetworkUnreachableException</code> without
     * any informational details.
     */
    public NetworkUnreachableException() {
        // Covers a missing route as well as a shut-down network; the detail message is the only
        // way to tell the two apart.
        super();
    }
    /**
     * Construct a <code>NetworkUnreachableException</code> and attach
     * the user-defined string as information to this exception.
     * The string may be retrieved by <code>getMessage</code>.
     * @param msg additional user-defined information
     */
    public NetworkUnreachableException(String msg) {
        super(msg);
    }

}
