package unnamed;

public final class ItemNode
        extends Result
{

        public RoomChannel item;

        public ItemNode(RoomChannel c)
        {
		super(c);
		item = c;
        }

        public final int getCode()
        {
                return item.parentId;
        }

        public final int getLength()
        {
                return item.channelId;
        }

        public final String getName()
        {
                return item.name;
        }

        public final int getCount()
        {
                return item.capacity;
        }
}
