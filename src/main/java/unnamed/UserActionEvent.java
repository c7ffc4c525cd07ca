/*
 * Parses a user-action event: the sender, the channels or whisper pairs it applies to, and the
 * action text. getChannels returns the channel addresses as an array.
 */
package unnamed;

import java.util.Vector;

public final class UserActionEvent extends ServerEvent {

	public Address from;
	private Vector channels = new Vector();
	private Vector whispers = new Vector();
	public String action;

	public UserActionEvent() {
		super("user-action");
	}

	public final void handleElement(XmlElement m) throws ParseException {
		validateElement(m);
		from = Address.parse(m.requireAttribute("from"));
		XmlElement[] nodes;
		// Channel children take precedence: whisper children are read only when there are no
		// channel children, and an element with neither throws.
		if ((nodes = m.getChildren("channel")).length > 0) {
			for (int j = 0; j < nodes.length; j++) {
				Address cid = Address.parse(nodes[j]
						.requireAttribute("cid"));
				channels.addElement(cid);
			}
		} else if ((nodes = m.getChildren("whisper")).length > 0) {
			for (int s = 0; s < nodes.length; s++) {
				String whisperId = nodes[s].getAttribute("cid");
				String channelId = nodes[s].getAttribute("channel");
				// Each whisper must carry both cid and channel, which are stored together as an
				// AddressPair.
				if (whisperId == null) {
					throw new ParseException("Missing cid");
				} else if (channelId == null) {
					throw new ParseException("Missing channel");
				}
				whispers.addElement(new AddressPair(Address
						.parse(whisperId), Address.parse(channelId)));
			}
		} else {
			throw new ParseException("Expected channel/whisper");
		}
		// The action child is required, and it is read after the targets.
		action = m.requireChild("action").text;
		XmlElement userExtra;
		if ((userExtra = m.getChild("user")) != null) {
			new ChatUser(userExtra);
		}
	}

	public final Address[] getChannels() {
		// copyInto fills a new array on each call, so changes to the returned array do not reach
		// the stored list.
		Address[] cids = new Address[channels.size()];
		channels.copyInto(cids);
		return cids;
	}

}
