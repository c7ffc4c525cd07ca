package unnamed;

public final class RoomNode
        extends Result
{

        public RoomChannel room;

        public RoomNode(RoomChannel c)
        {
		super(c);
		room = c;
        }

        public final int getCode()
        {
                return room.parentId;
        }

        public final int getLength()
        {
                return room.channelId;
        }

        public final String getName()
        {
                return room.name;
        }

        public final int getCount()
        {
                return room.capacity;
        }
}
