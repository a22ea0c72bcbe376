/*
 * Unchecked SocketException subtype offering no-argument and message constructors, with no extra
 * state.
 */
package rus.net;

public class TooLargeException extends SocketException {

    public TooLargeException() {
        super();
    }

    public TooLargeException(String message) {
        super(message);
    }

}
