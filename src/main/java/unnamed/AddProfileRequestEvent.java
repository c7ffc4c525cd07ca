package unnamed;

/**
 * Another IM user asks to add this user as a buddy: im-addprofilerequest, answered with
 * im-addprofilereply.
 */
public final class AddProfileRequestEvent extends ServerEvent {
    public String protocol;
    public String requester;
    public int requesterId;

    public AddProfileRequestEvent() {
        super("im-addprofilerequest");
    }

    public final void handleElement(XmlElement element) throws ParseException {
        validateElement(element);
        protocol = element.getAttribute("protocol");
        requester = element.requireAttribute("requester");
        requesterId = element.getIntAttributeOrDefault("requesterID", 0);
    }
}
