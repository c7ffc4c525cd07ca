/*
 * Builds a join-channel request and writes it as one element whose attributes are the session
 * address, the optional channel address, the password and the silent and history flags, followed
 * by an optional channel-name child.
 */
package unnamed;

public final class JoinChannelCommand extends NamedBase {
    private String[] args;
    private String channelName;

    public JoinChannelCommand(Address cid,
        Address CID, String password, boolean silent, String channelName,
        boolean history) {
        super("join-channel");
        // The session address is required, and the channel must be given by address, by name, or
        // both.
        if ((cid == null) || ((CID == null) && (channelName == null))) {
            throw new IllegalArgumentException("sessionCID/channelCID+channelName cannot be null");
        }
        if (CID != null) {
            this.args = new String[]{ cid.format(), CID.format(), password, String.valueOf(silent),
                String.valueOf(history) };
        } else {
            this.args = new String[]{ cid.format(), null, password, String.valueOf(silent),
                String.valueOf(history) };
        }
        this.channelName = channelName;
    }

    public final void writeTo(RequestWriter writer) {
        writer.openElement(this.name, new String[]{"cid", "channel", "password", "silent", "history"}, this.args);
        if (channelName != null) {
            writer.writeTextElement("channel-name", channelName);
        }
        writer.closeElement();
    }
}
