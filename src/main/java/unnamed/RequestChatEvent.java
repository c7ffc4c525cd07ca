/*
 * Reads a request-chat element once validateElement has run: source and target are required and
 * parsed as addresses, while channel and premium are optional.
 */
package unnamed;

/**
 * Another user asks for a private chat: request-chat, answered with request-chat-reply.
 */
public final class RequestChatEvent extends ServerEvent {
    public Address source;
    public Address target;
    public Address channel;
    public String premium;

    public RequestChatEvent() {
        super("request-chat");
    }

    public final void handleElement(XmlElement element) throws ParseException {
        validateElement(element);
        source = Address.parse(element.requireAttribute("source"));
        target = Address.parse(element.requireAttribute("target"));
        String attr;
        // With no channel attribute the field keeps its earlier value, whereas premium is
        // overwritten by whatever getAttribute returns.
        if ((attr = element.getAttribute("channel")) != null) channel = Address.parse(attr);
        premium = element.getAttribute("premium");
    }
}
