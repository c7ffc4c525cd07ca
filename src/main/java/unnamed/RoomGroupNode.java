/*
 * Wraps a RoomGroupChannel as a tree node with a Vector of child nodes. Its id, parent id and name
 * come from the channel, and fall back to -1, -1 and an empty string when the channel is null.
 */
package unnamed;

import java.util.Vector;

public final class RoomGroupNode
        extends RoomTreeNode {

	private RoomGroupChannel group;

	public RoomGroupNode(RoomGroupChannel group) {
		super(group);
		this.group = group;
	}

    public Vector children = new Vector();

    public final void addChild(RoomTreeNode child)
    {
        children.addElement(child);
    }

    public final void removeChild(RoomTreeNode child) {
        children.removeElement(child);
    }

    public final int getParentId() {
		if (group == null) {
			return -1;
		} else {
			return group.parentId;
		}
	}

    public final int getId() {
		if (group == null) {
			return -1;
		} else {
			return group.roomId;
		}
	}

    public final String getName() {
		if (group == null) {
			return "";
		} else {
			return group.name;
		}
	}

    public final Vector getItems() {
        return children;
    }

    public final void reset()
    {
        children.removeAllElements();
    }

    // insertion sort by getOrder()
    public final void sortChildren()
    {
	RoomTreeNode tempChild, child;

        // Each child from index 1 onward moves in front of the first earlier child that has a
        // larger order, so children with equal orders keep their relative order. For example,
        // orders 3,1,2 become 1,3,2 after the first step and 1,2,3 after the second.
        for (int i = 1; i < children.size(); ++i)
          {
          tempChild = (RoomTreeNode)children.elementAt(i);
          for (int j = 0; j < i; j++) 
            {
            child = (RoomTreeNode)children.elementAt(j);
            if (tempChild.getOrder() < child.getOrder()) 
              {
              children.removeElementAt(i);
              children.insertElementAt(tempChild, j);
              break;
              }
            }
          }
    }

    public final int getOrder()
    {//sorting order
	return group.order;
    }

}
