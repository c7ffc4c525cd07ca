/*
 * Unchecked exception that carries only a message.
 */
package unnamed;

public final class ProtocolException extends RuntimeException {

	public ProtocolException(String message) {
		super(message);
	}

}
