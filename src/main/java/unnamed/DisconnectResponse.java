package unnamed;

public final class DisconnectResponse extends OptionField {
    public Address account;

    public DisconnectResponse() {
        super("disconnect");
    }

    public final void handleElement(XmlElement element) throws ParseException {
        this.validateElement(element);
        this.account = Address.parse(element.requireAttribute("cid"));
    }
}
