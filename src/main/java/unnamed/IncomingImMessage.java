/*
 * Parses im-incomingmessage. protocol, sender and messageType are kept, receiver must be present
 * but is not stored, and the body text is taken when a body child exists.
 */
package unnamed;

/**
 * An incoming message received from the IM server.
 */
public class IncomingImMessage extends ServerEvent {
    public int messageType;
    public String protocol;
    public String sender;
    public String body;

    public IncomingImMessage() {
        super("im-incomingmessage");
    }

    public final void handleElement(XmlElement messageElement) throws ParseException {
        this.protocol = messageElement.getAttribute("protocol");
        this.sender = messageElement.requireAttribute("sender");
        // Required only as a check; a missing receiver throws.
        messageElement.requireAttribute("receiver");
        this.messageType = messageElement.getIntAttribute("messageType");
        XmlElement textElement;
        // Without a body child, body stays null.
        if ((textElement = messageElement.getChild("body")) != null) {
            this.body = textElement.text;
        }
        messageElement.getChild("action");
    }
}
