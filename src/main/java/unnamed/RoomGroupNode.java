package unnamed;

import java.util.Vector;

public final class RoomGroupNode
        extends Result {

	private RoomGroupChannel group;

	public RoomGroupNode(RoomGroupChannel group) {
		super(group);
		this.group = group;
	}

    public Vector children = new Vector();

    public final void addChild(Result child)
    {
        children.addElement(child);
    }

    public final void removeChild(Result child) {
        children.removeElement(child);
    }

    public final int getCode() {
		if (group == null) {
			return -1;
		} else {
			return group.parentId;
		}
	}

    public final int getLength() {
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

    // insertion sort by getCount()
    public final void sortChildren()
    {
	Result tempChild, child;

        for (int i = 1; i < children.size(); ++i)
          {
          tempChild = (Result)children.elementAt(i);
          for (int j = 0; j < i; j++) 
            {
            child = (Result)children.elementAt(j);
            if (tempChild.getCount() < child.getCount()) 
              {
              children.removeElementAt(i);
              children.insertElementAt(tempChild, j);
              break;
              }
            }
          }
    }

    public final int getCount()
    {//sorting order
	return group.order;
    }

}
