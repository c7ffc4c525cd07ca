/*
 * Reads a kick notice element and keeps only the kicked user and whether the kick was for this
 * channel only. The source, the channel and the ban flag are parsed and then dropped.
 */
package unnamed;

/**
 * Field received when a user has been kicked from the channel.
 */
public final class KickNotice extends ServerEvent {
    public Address kickedUser;
    public boolean channelOnly;

    public KickNotice() {
        super("kicked");
        options = new String[]{"profanity", "mod-kicked", "admin-kicked"};
    }

    public final void handleElement(XmlElement kickElement) throws ParseException {
        validateElement(kickElement);
        this.kickedUser = Address.parse(kickElement.requireAttribute("user"));
        // The result is thrown away; the call only makes the source address go through parsing.
        Address.parse(kickElement.requireAttribute("source"));
        String targetAttr;
        if ((targetAttr = kickElement.getAttribute("channel")) != null) {
            Address.parse(targetAttr);
        }
        String reasonAttr;
        if ((reasonAttr = kickElement.getAttribute("reason")) != null) {
            // The reason is looked up among the three options; if it is absent, no option is
            // selected.
            selectOption(reasonAttr);
        }
        kickElement.getBooleanAttribute("ban");
        this.channelOnly = kickElement.getBooleanAttribute("channelOnly");
    }

    public final int getIndex() {
        return this.index;
    }
}
