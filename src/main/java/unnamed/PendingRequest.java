package unnamed;

/**
 * A class that associates a request message with the class of a
 * {@link ServerResult} object that is to respond to request.
 */
public final class PendingRequest {
    /**
     * The result object that must be received to fill this request.
     */
    public final Class responseClass;

    /**
     * The request to send to the server.
     */
    public NamedBase request;

    /**
     * Create a pending request that waits for a result of the given class.
     * @param resultClass the class of the object that must be received to
     * complete the sending of this request.
     */
    public PendingRequest(final Class resultClass) {
        super();

        this.responseClass = resultClass;
    }
}
