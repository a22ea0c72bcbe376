package sunda.lang;

/**
 * Unchecked failure of the networking layer.
 */
public class NotYetImplementedException extends RuntimeException {

    public NotYetImplementedException(String s) {
        super(s);
    }

}
