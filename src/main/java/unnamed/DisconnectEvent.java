/*
 * Parses a disconnect event. Its required cid attribute becomes account, and a missing cid fails
 * parsing.
 */
package unnamed;

public final class DisconnectEvent extends ServerEvent {
    public Address account;

    public DisconnectEvent() {
        super("disconnect");
    }

    public final void handleElement(XmlElement element) throws ParseException {
        this.validateElement(element);
        this.account = Address.parse(element.requireAttribute("cid"));
    }
}
