/*
 * Unchecked SocketException subtype offering no-argument and message constructors, with no extra
 * state.
 */
package rus.net;

public class TimeOutException extends SocketException {

    public TimeOutException() {
        super();
    }

    public TimeOutException(String message) {
        super(message);
    }

}
