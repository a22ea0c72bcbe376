package sunda.lang;

/**
 * Unchecked failure of the networking layer.
 */
public class FailureException extends RuntimeException {

    public FailureException(String s) {
        super(s);
    }

}
