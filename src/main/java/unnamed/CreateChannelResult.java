package unnamed;

/**
 * Parses the reply to a create-channel request. A success reply carries a site
 * attribute and a channel-info child; a failure reply carries one of the
 * reasons illegal-type, site-does-not-exist, no-permission, name-in-use,
 * room-limit-exceeded, profanity-detected, already-created-av,
 * parent-not-found or save-failed.
 */

public final class CreateChannelResult extends ServerResult {
	private ChannelInfo channelInfo;

	public CreateChannelResult() {
		super("CreateChannelResult");
		options = StringUtils.split("illegal-type,site-does-not-exist,"
				+ "no-permission,name-in-use,room-limit-exceeded,"
				+ "profanity-detected,already-created-av,"
				+ "parent-not-found,save-failed", ",");
	}

	public final void parse(XmlElement element) throws ParseException {
		if (element.name.equals("create-channel-ok")) {
			// 1 = success
			this.resultCode = 1;
			element.requireAttribute("site");
			XmlElement infoElement = element.requireChild("channel-info");
			this.channelInfo = new ChannelInfo(infoElement);
			switch (this.channelInfo.type) {
				case 1 :
					RoomChannel.fromValueObject(this.channelInfo);
					return;
				case 2 :
					RoomGroupChannel.fromChannelInfo(this.channelInfo);
					break;
			}

		} else if (element.name.equals("create-channel-failed")) {
			// 2 = failed
			this.resultCode = 2;
			this.selectOption(element.getAttribute("reason"));
		} else {
			throw new ParseException(
					"Unknown CreateChannelResult: " + element.name);
		}
	}
}
