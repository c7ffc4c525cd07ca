package unnamed;

import java.util.Vector;

public final class ec extends fq {

	public ChannelId from;
	private Vector channels = new Vector();
	private Vector whispers = new Vector();
	public String action;

	public ec() {
		super("user-action");
	}

	public final void handleElement(Message m) throws ParseException {
		parseCommon(m);
		from = ChannelId.parse(m.requireAttribute("from"));
		Message[] nodes;
		if ((nodes = m.getChildren("channel")).length > 0) {
			for (int j = 0; j < nodes.length; j++) {
				ChannelId cid = ChannelId.parse(nodes[j]
						.requireAttribute("cid"));
				channels.addElement(cid);
			}
		} else if ((nodes = m.getChildren("whisper")).length > 0) {
			for (int s = 0; s < nodes.length; s++) {
				String whisperId = nodes[s].getAttribute("cid");
				String channelId = nodes[s].getAttribute("channel");
				if (whisperId == null) {
					throw new ParseException("Missing cid");
				} else if (channelId == null) {
					throw new ParseException("Missing channel");
				}
				whispers.addElement(new ChannelWhisper(ChannelId
						.parse(whisperId), ChannelId.parse(channelId)));
			}
		} else {
			throw new ParseException("Expected channel/whisper");
		}
		action = m.requireChild("action").text;
		Message userExtra;
		if ((userExtra = m.getChild("user")) != null) {
			new UserInfo(userExtra);
		}
	}

	public final ChannelId[] getChannels() {
		ChannelId[] cids = new ChannelId[channels.size()];
		channels.copyInto(cids);
		return cids;
	}

}
