package unnamed;

/**
 * The answer to the server's ping.
 */
public final class PingReply extends NamedBase {
    public PingReply() {
        super("ping");
    }

    public final void writeTo(RequestWriter writer) {
        writer.writeEmptyElement(name);
    }
}
