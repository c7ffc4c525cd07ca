/*
 * Parses channel-update. An optional cid is parsed when present, site and channel-info are
 * required, and the channel info is handed on by its type.
 */
package unnamed;

public final class ChannelUpdateEvent extends ServerEvent
{

	public final void handleElement(XmlElement el)
		throws ParseException
	{
		validateElement(el);
		String cidAttr;
		if((cidAttr = el.getAttribute("cid")) != null)
			Address.parse(cidAttr);
		el.requireAttribute("site");
		channelInfo = new ChannelInfo(el.requireChild("channel-info"));
		dispatchChannelInfo(channelInfo);
	}

	private void dispatchChannelInfo(ChannelInfo ci)
	{
		// Only types 1 and 2 reach a factory; other types are ignored.
		switch(ci.type)
		{
		case 1:
			RoomChannel.fromValueObject(ci);
			break;

		case 2:
			RoomGroupChannel.fromChannelInfo(ci);
			break;
		}
	}

	private ChannelInfo channelInfo;

	public ChannelUpdateEvent()
	{
		super("channel-update");
	}
}
