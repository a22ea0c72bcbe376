/*
 * Unchecked base exception; TimeOutException and TooLargeException extend it.
 */
package rus.net;

public class SocketException extends RuntimeException {

    public SocketException() {
        super();
    }

    public SocketException(String message) {
        super(message);
    }

}
