/*
 * Parses a malformed-message event: the message attribute is required and the text is read, but
 * nothing is kept.
 */
package unnamed;

public final class MalformedMessage extends ServerEvent {
    public MalformedMessage() {
	super("malformed-message");
    }

    public final void handleElement(XmlElement node) throws ParseException {
	validateElement(node);

	// parsed for validation only
	node.requireAttribute("message");
	node.getText();
    }
}
