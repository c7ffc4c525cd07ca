package unnamed;

/**
 * Gets the presence of a given user, if that user is in the contact list.
 */
public final class ObtainPresenceResult extends ServerResult {
    public ObtainPresenceResult() {
        super("ObtainPresenceResult");

        options = new String[] {
            "channel-not-found", "no-permission" };
    }

    /**
     * Parse the results of a presence retrieval, successful or failed.
     */
    public final void parse(final XmlElement msg) throws ParseException {
        if (msg.name.equals("get-presence-ok")) {
            resultCode = 1;
            new PresenceMessage(
                msg.requireChild("presence"));
        } else if (msg.name.equals("get-presence-failed")) {
            resultCode = 2;
            Address.parse(
                msg.getAttribute("channel"));

            selectOption(msg.getAttribute("reason"));
        } else {
            throw new ParseException("Unknown get presence result element: "
                + msg.name);
        }
    }
}
