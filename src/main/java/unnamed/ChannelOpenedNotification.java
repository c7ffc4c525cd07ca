/*
 * Handles the channel-opened server event by validating the element and then requiring its cid and
 * site attributes, with cid read through Address.parse.
 */
package unnamed;

public final class ChannelOpenedNotification extends ServerEvent {
    public ChannelOpenedNotification() {
        super("channel-opened");
    }

    public final void handleElement(XmlElement xmlElement) throws ParseException {
        this.validateElement(xmlElement);
        Address.parse(xmlElement.requireAttribute("cid"));
        String attribute = xmlElement.requireAttribute("site");
    }
}
