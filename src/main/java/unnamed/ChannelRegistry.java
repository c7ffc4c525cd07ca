package unnamed;

import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

public final class ChannelRegistry {
    public ChannelRegistry() {
        rootNode = new SortedList2(null);
        nodesById = new Hashtable();
    }

    public final void addNode(RoomGroupChannel roomGroupChannel) {
        SortedList2 node = new SortedList2(roomGroupChannel);
        nodesById.put(new Integer(roomGroupChannel.roomId), node);
        if (hierarchical) {
            SortedList2 parent;
            if ((parent = getNode(roomGroupChannel.parentId)) == null)
                parent = rootNode;
            parent.addChild(node);
        }
    }

    public final SortedList2 getNode(int code) {
        return (SortedList2) nodesById.get(new Integer(code));
    }

    public final void addRoom(RoomChannel roomChannel) {
        ItemNode header = new ItemNode(roomChannel);
        nodesById.put(new Integer(roomChannel.channelId), header);
        if (hierarchical) {
            SortedList2 parent;
            if ((parent = getNode(roomChannel.parentId)) == null)
                parent = rootNode;
            parent.addChild(header);
        }
    }

    public final void rebuildTree() {
        Vector vector1 = new Vector();
        Enumeration enumeration = nodesById.elements();
        while (enumeration.hasMoreElements())
            vector1.addElement(enumeration.nextElement());

        Vector vector2 = new Vector();
        SortedList2 parentList = rootNode;
        while (parentList != null) {
            for (int i = 0; i < vector1.size(); i++) {
                Result child;
                if ((child = (Result) vector1.elementAt(i)).getCode() == parentList.getLength()) {
                    parentList.addChild(child);
                    if (child instanceof SortedList2)
                        vector2.addElement(child);
                }
            }
            parentList.sortChildren();
            if (vector2.size() > 0) {
                parentList = (SortedList2) vector2.elementAt(0);
                vector2.removeElementAt(0);
            } else
                parentList = null;
        }
    }

    public final Result removeById(int code) {
        Result header;
        if ((header = (Result) nodesById.get(new Integer(code))) != null)
            removeNodeRecursive(header);
        return header;
    }

    private void removeNodeRecursive(Result node) {
        nodesById.remove(new Integer(node.getLength()));
        SortedList2 parent;
        if ((parent = getNode(node.getCode())) != null)
            parent.removeChild(node);
        Vector children;
        if (node instanceof SortedList2 && (children = ((SortedList2) node).children) != null) {
            for (int i = 0; i < children.size(); i++)
                removeNodeRecursive((Result) children.elementAt(i));
        }
    }

    public final Result findNode(int code) {
        return (Result) nodesById.get(new Integer(code));
    }

    private Hashtable nodesById;
    public SortedList2 rootNode;
    public boolean hierarchical;
}
