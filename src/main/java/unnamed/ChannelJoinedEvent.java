/*
 * Parses channel-joined into a room or a private chat, plus a presence list of users, and fills
 * the channel with those users when it is asked for. handleElement must run first, because the
 * getters rely on channelType and presence, which it sets.
 */
package unnamed;

public final class ChannelJoinedEvent extends ServerEvent {
    private ChannelInfo channelInfo;
    private PresenceMessage presence;
    public int channelType;
    private RoomChannel room = null;
    private PrivateChannel privateChat = null;

    public ChannelJoinedEvent() {
        super("channel-joined");
    }

    public final void handleElement(XmlElement element) throws ParseException {
        this.validateElement(element);
        XmlElement infoElement;
        // channel-info is optional; without it channelType stays 0 and both getters throw.
        if ((infoElement = element.getChild("channel-info")) != null) {
            this.channelInfo = new ChannelInfo(infoElement);
        }

        if (this.channelInfo != null) {
            this.channelType = this.channelInfo.type;
            // Type 2 and any other type build no channel object.
            switch (this.channelType) {
                case 1:
                    this.room = RoomChannel.fromValueObject(this.channelInfo);
                    break;
                case 4:
                    this.privateChat = PrivateChannel.fromChannelInfo(this.channelInfo);
            }
        }

        // presence is required and is parsed even when channel-info is missing.
        this.presence = new PresenceMessage(element.requireChild("presence"));
    }

    public final RoomChannel getRoom() {
        if (this.channelType != 1) {
            throw new ProtocolException("channel is not a room.");
        } else {
            if (this.room != null) {
                // Each call passes the presence users to addUsers.
                this.room.addUsers(this.getMembers());
            }

            return this.room;
        }
    }

    public final PrivateChannel getPrivateChat() {
        if (this.channelType != 4) {
            throw new ProtocolException("channel is not a private chat.");
        } else {
            if (this.privateChat != null) {
                this.privateChat.addUsers(this.getMembers());
            }

            return this.privateChat;
        }
    }

    private ChatUser[] getMembers() {
        return this.presence.users;
    }
}
