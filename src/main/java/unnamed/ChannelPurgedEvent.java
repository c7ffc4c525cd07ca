/*
 * Checks a channel-purged element: cid must parse as an Address and site must exist. Nothing is
 * kept.
 */
package unnamed;

public final class ChannelPurgedEvent extends ServerEvent {

    public ChannelPurgedEvent() {
        super("channel-purged");
    }

    public final void handleElement(XmlElement element) throws ParseException {
        
        validateElement(element);
        
        String channelId = element.requireAttribute("cid");
        
        Address.parse(channelId);
        
        element.requireAttribute("site");
    }
}
