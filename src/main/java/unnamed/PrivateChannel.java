/*
 * Holds a private chat's name and its users in a Hashtable keyed by each ChatUser's key.
 * fromChannelInfo is the only way to build one, and it accepts only type 4 channel info. getItems
 * copies the table's values into a new array in the table's enumeration order, which has no
 * defined sorting.
 */
package unnamed;

import java.util.Enumeration;
import java.util.Hashtable;

/**
 * A private chat (channel type 4) and the users in it.
 */
public final class PrivateChannel extends ListModelBase {
    public String name;
    public Hashtable users = new Hashtable();

    private PrivateChannel(Address address, String name) {
        super(address, 4);
        this.name = name;
    }

    public final void addUser(ChatUser chatUser) {
        // Adding a user whose key is already present replaces the earlier entry, so a duplicate
        // never raises the count.
        users.put(chatUser.key, chatUser);
    }

    public final void addUsers(ChatUser[] chatUsers) {
        for (int i = 0; i < chatUsers.length; i++) addUser(chatUsers[i]);
    }

    public final boolean removeUser(ChatUser chatUser) {
        return users.remove(chatUser.key) != null;
    }

    public final int getUserCount() {
        return users.size();
    }

    public final ChatUser[] getItems() {
        ChatUser[] items = new ChatUser[users.size()];
        int i = 0;
        for (Enumeration e = users.elements(); e.hasMoreElements(); i++)
            items[i] = (ChatUser) e.nextElement();
        return items;
    }

    public static PrivateChannel fromChannelInfo(ChannelInfo chanInfo) {
        if (chanInfo == null) throw new NullPointerException("Value object is null");
        if (chanInfo.type != 4) throw new IllegalArgumentException("Channel is not a private chat");
        return new PrivateChannel(chanInfo.account, chanInfo.name2);
    }
}
