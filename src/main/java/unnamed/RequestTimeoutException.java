/*
 * Checked exception that carries only a message string and adds no fields.
 */
package unnamed;

public final class RequestTimeoutException extends Exception {
    public RequestTimeoutException(String s) {
        super(s);
    }
}
