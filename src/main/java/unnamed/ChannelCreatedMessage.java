/*
 * Parses a channel-created server event. It validates the element, requires the cid and site
 * attributes, reads channel-info and converts it into a text channel for type 1 or a group channel
 * for type 2; any other type leaves both null.
 */
package unnamed;

public final class ChannelCreatedMessage extends ServerEvent
{
    private ChannelInfo channelInfo;
    public RoomChannel textChannel;
    public RoomGroupChannel groupChannel;

    public ChannelCreatedMessage()
    {
        super("channel-created");
    }

    public final int getChannelType()
    {
        // Returns 0 until handleElement has parsed a channel.
        if(channelInfo == null)
            return 0;
        else
            return channelInfo.type;
    }

    public final void handleElement(XmlElement element) throws ParseException
    {
        validateElement(element);
        Address.parse(element.requireAttribute("cid"));
        element.requireAttribute("site");
        channelInfo = new ChannelInfo(element.requireChild("channel-info"));
        switch(channelInfo.type)
        {
        case 1: // '\001'
            textChannel = RoomChannel.fromValueObject(channelInfo);
            break;
        case 2: // '\002'
            groupChannel = RoomGroupChannel.fromChannelInfo(channelInfo);
            break;
        }
    }

}
