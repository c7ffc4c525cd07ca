package unnamed;

// broadcast
// attributes:
//   from
//   channel
//   imageURL
// children:
//   body
public class BroadcastMessage extends ServerEvent {
    private String imageUrl, body;

    public BroadcastMessage() {
	super("broadcast");
    }

    public final void handleElement(XmlElement node) throws ParseException {
	XmlElement child;

	validateElement(node);

	Address.parse(node.requireAttribute("channel"));
	node.getAttribute("from");
	imageUrl = node.getAttribute("imageURL");

	if ((child = node.getChild("body")) != null) {
	    body = child.text;
	}

	// either an image URL or a body is required
	if (((imageUrl == null)  ||  imageUrl.equals(""))
		&&  ((body == null)  ||  body.equals(""))) {
	    // no children specified
	    throw new ParseException("Expected imageURL or body");
	}
    }
}
