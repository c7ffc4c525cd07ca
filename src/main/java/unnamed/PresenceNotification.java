/*
 * Handles the presence server event by building a PresenceMessage from the element. The getters
 * expose its channel, users, type (as getFlags) and reason (as getIndex), so they need
 * handleElement to have run first.
 */
package unnamed;

public final class PresenceNotification extends ServerEvent {
    public PresenceNotification() {
        super("presence");
    }

    public final void handleElement(XmlElement xmlElement) throws ParseException {
        this.validateElement(xmlElement);
        this.data = new PresenceMessage(xmlElement);
    }

    public final Address getCid() {
        return this.data.channel;
    }

    public final ChatUser[] getUsers() {
        return this.data.users;
    }

    public final int getFlags() {
        return this.data.type;
    }

    public final int getIndex() {
        return this.data.reason;
    }

    private PresenceMessage data;
}
