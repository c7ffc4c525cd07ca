/*
 * Builds the leave-channel request for one channel, written as an empty element whose channel
 * attribute holds the formatted address; a null address fails at construction rather than at write
 * time.
 */
package unnamed;

public final class LeaveChannelRequest extends NamedBase {
    public LeaveChannelRequest(Address address) {
        super("leave-channel");
        if (address == null) throw new NullPointerException("channelCID cannot be null");
        this.cids = new String[]{address.format()};
    }

    public final void writeTo(RequestWriter xmlWriter) {
        xmlWriter.writeEmptyElement(this.name, new String[]{"channel"}, this.cids);
    }

    private String[] cids;
}
