package rus.net;

/**
 * This exception indicates that the requested operation could not
 * be performed by the underlying socket implementation due to a lack
 * of resources.
 */
public class InsufficientResourcesException extends SocketException {

    /**
     * Constructs a <code>InsufficientResourcesException</code> with
     * no detail associated.
     */
     public InsufficientResourcesException() {}


    /**
     * Constructs a <code>InsufficientResourcesException</code> with
     * the specified detail in the description.
     *
     * @param msg the detail hint about this exception's occurrence.
     */
    public InsufficientResourcesException(String msg) {
        // The detail text is passed unchanged to SocketException; the no-argument constructor
        // leaves the detail to SocketException's default.
        super(msg);
    }

}
