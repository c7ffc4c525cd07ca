/*
 * Parses the im-disconnect reply. The ok form sets resultCode 0 after requiring accountName, the
 * fail form sets 1 and selects the reason option, and any other element throws.
 */
package unnamed;

public class IMDisconnectResult extends ServerResult {

	public IMDisconnectResult() {
		super("IMDisconnectResult");
	}

	public final void parse(XmlElement m) throws ParseException {
		if (m.name.equals("im-disconnect-ok")) {
			resultCode = 0;
			m.getAttribute("protocol");
			m.requireAttribute("accountName");
		} else if (m.name.equals("im-disconnect-fail")) {
			resultCode = 1;
			String reason = m.getAttribute("reason");
			selectOption(reason);
		} else {
			throw new ParseException("Unrecognized name: " + m.name);
		}
	}

}
