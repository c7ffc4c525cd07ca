package unnamed;

import java.util.Vector;

/**
 * A chat line said in one or more channels: message, with a channel element per
 * channel and the text in body.
 */
public final class ChannelMessageRequest extends NamedBase {
    private String body;
    private String type;
    private Address session;
    private Vector channels = new Vector();

    public ChannelMessageRequest(String body, String type, Address session) {
        super("message");
        this.body = body;
        this.type = type;
        this.session = session;
    }

    public final void addChannel(Address channel) {
        channels.addElement(channel);
    }

    public final void writeTo(RequestWriter writer) {
        writer.openElement(name, new String[] {"cid", "type"}, new String[] {session.format(), type});
        for (int i = 0; i < channels.size(); i++) {
            writer.writeEmptyElement("channel", new String[] {"cid"},
                    new String[] {((Address) channels.elementAt(i)).format()});
        }
        writer.writeTextElement("body", body);
        writer.closeElement();
    }
}
