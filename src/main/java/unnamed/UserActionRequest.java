package unnamed;

import java.util.Vector;

/**
 * A user action shown in one or more channels: user-action, with a channel element per
 * channel and the text in action.
 */
public final class UserActionRequest extends NamedBase {
    private Address session;
    private String action;
    private Vector channels = new Vector();

    public UserActionRequest(Address session, String action) {
        super("user-action");
        this.session = session;
        this.action = action;
    }

    public final void addChannel(Address channel) {
        channels.addElement(channel);
    }

    public final void writeTo(RequestWriter writer) {
        writer.openElement(name, new String[] {"cid"}, new String[] {session.format()});
        for (int i = 0; i < channels.size(); i++) {
            writer.writeEmptyElement("channel", new String[] {"cid"},
                    new String[] {((Address) channels.elementAt(i)).format()});
        }
        writer.writeTextElement("action", action);
        writer.closeElement();
    }
}
