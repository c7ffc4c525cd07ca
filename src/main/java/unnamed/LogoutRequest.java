package unnamed;

/**
 * A request to log a user out of the server.
 */
public final class LogoutRequest extends NamedBase {
    private Address session;

    /**
     * Create a new request to log the given client/user id out.
     */
    public LogoutRequest(final Address clientId) {
        super("logout");

        this.session = clientId;
    }

    /**
     * Writes the logout request to the given writer.
     */
    public final void writeTo(final RequestWriter message) {
        message.writeEmptyElement(name, new String[] {"cid" },
                new String[] {session.format() });
    }
}
