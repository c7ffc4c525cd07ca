/*
 * Base of the registry nodes shown in the room tree; RoomListScreen reads channel to choose icons
 * and to join.
 */
package unnamed;

import java.util.Vector;

public abstract class RoomTreeNode 
{
	public ListModelBase channel;
   
	public RoomTreeNode(ListModelBase channel)
    {
    	this.channel = channel;
    }
	
	public abstract int getParentId();
	public abstract int getOrder();
	public abstract int getId();
	
    public void reset()
    {
    }
    
    /**
     * Null marks a node without children, so the room list does not recurse into it.
     */
    public Vector getItems()
    {
    	return null;
    }

    public abstract String getName();
    
}
