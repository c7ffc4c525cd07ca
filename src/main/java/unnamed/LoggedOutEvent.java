/*
 * Parses a logged-out event: it validates the element, reads the client address from cid and
 * matches an optional reason against duplicate-login or server-shutdown. getIndex exposes the
 * selected index.
 */
package unnamed;

public final class LoggedOutEvent extends ServerEvent {

    public Address clientId;

    public LoggedOutEvent() {
        super("logged-out");

        String[] strings = new String[2];
        strings[0] = "duplicate-login";
        strings[1] = "server-shutdown";
        options = strings;
    }

    // Parses the logged-out element and selects the reason option, if one is given
    public final void handleElement(XmlElement element)
            throws ParseException {
        validateElement(element);

        clientId = Address.parse(element.requireAttribute("cid"));

        String reasonText;

        // Without a reason attribute, selectOption is not called and index keeps its prior value.
        if ((reasonText = element.getAttribute("reason")) != null)
            selectOption(reasonText);
    }

    public final int getIndex() {
        return index;
    }
}
