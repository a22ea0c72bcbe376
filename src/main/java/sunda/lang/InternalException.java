package sunda.lang;

/**
 * Unchecked failure of the networking layer.
 */
public class InternalException extends RuntimeException {

    public InternalException(String s) {
        super(s);
    }

}
