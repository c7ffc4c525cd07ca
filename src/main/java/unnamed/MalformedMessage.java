package unnamed;

public final class MalformedMessage extends ProtocolCommand {
    public MalformedMessage() {
	super("malformed-message");
    }

    public final void handleElement(XmlElement node) throws ProtocolException2 {
	validateElement(node);

	// parsed for validation only
	node.requireAttribute("message");
	node.getText();
    }
}
