package unnamed;

/**
 * The answer to the server's ping.
 */
public final class PingRequest2 extends NamedBase {
    public PingRequest2() {
        super("ping");
    }

    public final void writeTo(RequestWriter writer) {
        writer.writeEmptyElement(name);
    }
}
