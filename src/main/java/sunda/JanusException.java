package sunda;

/**
 * Thrown by destroy() in application mode when the program does not end at once: the window
 * stays open.
 */
public class JanusException extends RuntimeException {

    public JanusException() {
        super();
    }

}
