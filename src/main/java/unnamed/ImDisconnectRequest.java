/*
 * Holds the session, protocol and account. writeTo emits them as the cid, protocol and accountName
 * attributes of one empty element.
 */
package unnamed;

/**
 * Disconnects an IM account: im-disconnect.
 */
public final class ImDisconnectRequest extends NamedBase {
    private Address session;
    private String protocol;
    private String accountName;

    public ImDisconnectRequest(Address session, String protocol, String accountName) {
        super("im-disconnect");
        this.session = session;
        this.protocol = protocol;
        this.accountName = accountName;
    }

    public final void writeTo(RequestWriter writer) {
        // Names and values are paired by position, so both arrays must keep the same order.
        writer.writeEmptyElement(name, new String[] {"cid", "protocol", "accountName"},
                new String[] {session.format(), protocol, accountName});
    }
}
