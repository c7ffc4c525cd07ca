/*
 * Handles a yp-premium-chat element by running validateElement on it alone; no attribute values
 * are kept.
 */
package unnamed;

/**
 * yp-premium-chat notice from the server.
 */
public final class PremiumChatEvent extends ServerEvent {
    public PremiumChatEvent() {
        super("yp-premium-chat");
    }

    public final void handleElement(XmlElement element) throws ParseException {
        validateElement(element);
    }
}
