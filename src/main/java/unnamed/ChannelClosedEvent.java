/*
 * Validates a channel-closed event element, failing unless cid parses as an address and site is
 * present.
 */
package unnamed;

public final class ChannelClosedEvent extends ServerEvent {

	public ChannelClosedEvent() {
		super("channel-closed");
	}

	public final void handleElement(XmlElement element) throws ParseException {
		validateElement(element);
		Address.parse(element.requireAttribute("cid"));
		element.requireAttribute("site");
	}

}
