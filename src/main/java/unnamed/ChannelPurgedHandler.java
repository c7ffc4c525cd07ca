package unnamed;

public final class ChannelPurgedHandler extends OptionField {

    public ChannelPurgedHandler() {
        super("channel-purged");
    }

    public final void handleElement(XmlElement element) throws ParseException {
        
        validateElement(element);
        
        String channelId = element.requireAttribute("cid");
        
        Address.parse(channelId);
        
        element.requireAttribute("site");
    }
}
