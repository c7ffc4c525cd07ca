package unnamed;

/**
 * Asks for the statuses of the buddies of one IM protocol: im-getstatus.
 */
public final class GetStatusRequest extends NamedBase {
    private String protocol;

    public GetStatusRequest(String protocol) {
        super("im-getstatus");
        this.protocol = protocol;
    }

    public final void writeTo(RequestWriter writer) {
        writer.writeEmptyElement(name, new String[] {"protocol"}, new String[] {protocol});
    }
}
