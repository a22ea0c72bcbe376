package rus.net;

/**
 * This exception indicates that no permission is granted to perform
 * a certain operation such as creating, destroying or accessing sockets,
 * files or any other resources.
 */
public class NoPermissionException extends SocketException
{

    /**
     * Constructs a <code>NoPermissionException</code> with no
     * detail associated.
     */
    public NoPermissionException() {}

    /**
     * Constructs a <code>NoPermissionException</code> with the
     * specified detail in the description.
     *
     * @param msg the detail hint about this exception's occurrence.
     */
    public NoPermissionException(String msg) {
        // Used for sockets, files and other resources alike; the detail text is handed to
        // SocketException unchanged.
        super(msg);
    }
}
