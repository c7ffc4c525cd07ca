package unnamed;

/**
 * Thrown when a message from the server does not have the expected form.
 */
public class ParseException extends Exception {
    public ParseException(String s) {
        super(s);
    }
}
