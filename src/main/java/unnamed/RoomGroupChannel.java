/*
 * Holds a room folder's address, room id, parent id, order and name, and is built only by
 * fromChannelInfo from type 2 channel info.
 */
package unnamed;

/**
 * A folder of rooms (channel type 2) in the channel tree.
 */
public final class RoomGroupChannel extends ListModelBase {
    public int roomId;
    public int parentId;
    public int order;
    public String name;

    private RoomGroupChannel(Address address, int roomId, String name) {
        super(address, 2);
        this.roomId = roomId;
        this.name = name;
    }

    /**
     * A folder holds no users, so this returns an empty array every time.
     */
    public final ChatUser[] getItems() {
        return new ChatUser[0];
    }

    public static RoomGroupChannel fromChannelInfo(ChannelInfo chanInfo) {
        if (chanInfo == null) throw new NullPointerException("Value object is null");
        if (chanInfo.type != 2) throw new IllegalArgumentException("Channel is not a room group");
        RoomGroupChannel group = new RoomGroupChannel(chanInfo.account, chanInfo.roomId, chanInfo.name2);
        // parentId and order are set after construction because the constructor takes only the
        // address, room id and name.
        group.parentId = chanInfo.parentId;
        group.order = chanInfo.order;
        return group;
    }
}
