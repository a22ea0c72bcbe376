package rus.net;

/**
 * This exception may be thrown in case a method is called for an object in
 * an invalid state.
 */
public class InvalidStateException extends SocketException
{
    /**
     * Construct a <code>InvalidStateException</code> without any
     * informational details.
     */
    public InvalidStateException()
    {
        // Explicit call to the no-argument SocketException constructor; used when a method meets
        // an object in the wrong state.
        super();
    }

    /**
     * Construct a <code>InvalidStateException</code> and attach
     * the user-defined string as information to this exception.
     * The string may be retrieved by <code>getMessage</code>.
     * @param msg additional user-defined information
     */
    public InvalidStateException(String msg)
    {
        super(msg);
    }
}
