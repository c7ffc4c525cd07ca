package unnamed;

/**
 * Ends the connection session: disconnect with the connection CID.
 */
public final class DisconnectRequest extends NamedBase {
    private Address session;

    public DisconnectRequest(Address session) {
        super("disconnect");
        this.session = session;
    }

    public final void writeTo(RequestWriter writer) {
        writer.writeEmptyElement(name, new String[] {"cid"}, toStrings(new Object[] {session}));
    }
}
