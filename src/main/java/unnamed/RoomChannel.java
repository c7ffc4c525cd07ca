/*
 * Models one chat room: the id, name, parent group, ordering, user count and password flag copied
 * from a ChannelInfo, plus the users currently in it, keyed by address. Instances come only from
 * fromValueObject, which accepts only info of type 1.
 */
package unnamed;

import java.util.Enumeration;
import java.util.Hashtable;

public final class RoomChannel extends ListModelBase {
    private RoomChannel(Address address, int i, String s) {
        super(address, 1);
        users = new Hashtable();
        channelId = i;
        name = s;
    }

    public final void addUser(ChatUser chatUser) {
        // Users are keyed by chatUser.key, so adding a user whose key is already present replaces
        // the earlier entry.
        users.put(chatUser.key, chatUser);
    }

    public final void addUsers(ChatUser[] ac) {
        for (int i = 0; i < ac.length; i++) addUser(ac[i]);
    }

    public final boolean removeUser(ChatUser chatUser) {
        if (users.remove(chatUser.key) != null) return true;

        else return false;
    }

    public final ChatUser getUser(Address address) {
        return (ChatUser) users.get(address);
    }

    /**
     * Copies the users into a new array in Hashtable enumeration order, so the result has no fixed
     * order.
     */
    public final ChatUser[] getItems() {
        ChatUser[] ac = new ChatUser[users.size()];
        int i = 0;
        for (Enumeration enumeration = users.elements(); enumeration.hasMoreElements(); i++)
            ac[i] = (ChatUser) enumeration.nextElement();

        return ac;
    }

    private void loadFrom(ChannelInfo chanInfo) {
        order = chanInfo.order;
        parentId = chanInfo.parentId;
        // hidden takes the needPassword flag.
        hidden = chanInfo.needPassword;
        userCount = chanInfo.userCount;
    }

    public static RoomChannel fromValueObject(ChannelInfo chanInfo) {
        if (chanInfo == null) throw new NullPointerException("Value object is null");
        if (chanInfo.type != 1) throw new IllegalArgumentException("Channel is not a room");
        RoomChannel roomChannel;
        (roomChannel = new RoomChannel(chanInfo.account, chanInfo.roomId, chanInfo.name2)).loadFrom(chanInfo);
        return roomChannel;
    }

    public int channelId;
    public int parentId;
    public int order;
    public int userCount;
    public String name;
    public Hashtable users;
    public boolean hidden;
}
