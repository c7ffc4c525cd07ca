/*
 * Registry node for a single room: each accessor reads the wrapped RoomChannel, and the channel is
 * also passed up to the base class so the room list can return it as the selected item.
 */
package unnamed;

public final class RoomNode
        extends RoomTreeNode
{

        public RoomChannel room;

        public RoomNode(RoomChannel c)
        {
		super(c);
		room = c;
        }

        public final int getParentId()
        {
                return room.parentId;
        }

        public final int getId()
        {
                return room.channelId;
        }

        public final String getName()
        {
                return room.name;
        }

        public final int getOrder()
        {
                return room.order;
        }
}
