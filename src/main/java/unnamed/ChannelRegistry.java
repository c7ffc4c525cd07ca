/*
 * Keeps room groups and rooms as tree nodes, indexed by id in nodesById and linked under rootNode.
 * When hierarchical is set, addNode and addRoom attach each new node at once to the group with its
 * parentId. Otherwise only the map is filled, and rebuildTree links the tree later. Groups and
 * rooms share one id map, so a room and a group with the same id replace each other there.
 * removeById drops a node and its subtree from the map and detaches it from its parent.
 */
package unnamed;

import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

public final class ChannelRegistry {
    public ChannelRegistry() {
        rootNode = new RoomGroupNode(null);
        nodesById = new Hashtable();
    }

    public final void addNode(RoomGroupChannel roomGroupChannel) {
        RoomGroupNode node = new RoomGroupNode(roomGroupChannel);
        nodesById.put(new Integer(roomGroupChannel.roomId), node);
        if (hierarchical) {
            RoomGroupNode parent;
            // An unknown parent id, including one for a group not yet added, puts the node under
            // rootNode.
            if ((parent = getNode(roomGroupChannel.parentId)) == null)
                parent = rootNode;
            parent.addChild(node);
        }
    }

    public final RoomGroupNode getNode(int id) {
        return (RoomGroupNode) nodesById.get(new Integer(id));
    }

    public final void addRoom(RoomChannel roomChannel) {
        RoomNode node = new RoomNode(roomChannel);
        nodesById.put(new Integer(roomChannel.channelId), node);
        if (hierarchical) {
            RoomGroupNode parent;
            if ((parent = getNode(roomChannel.parentId)) == null)
                parent = rootNode;
            parent.addChild(node);
        }
    }

    /**
     * Links every registered node under its parent breadth-first. Starting at rootNode, each pass
     * scans all nodes for those whose parent id equals the current group's id, adds them, sorts
     * that group's children, and queues any child groups to be filled next. For example, group 5
     * whose parent id equals rootNode's id, plus a room with parent 5, gives root, then 5, then
     * the room after two passes. A node whose parent id matches no reachable group is never
     * attached.
     */
    public final void rebuildTree() {
        Vector nodes = new Vector();
        Enumeration enumeration = nodesById.elements();
        while (enumeration.hasMoreElements())
            nodes.addElement(enumeration.nextElement());

        Vector groupsToFill = new Vector();
        RoomGroupNode parentList = rootNode;
        while (parentList != null) {
            for (int i = 0; i < nodes.size(); i++) {
                RoomTreeNode child;
                if ((child = (RoomTreeNode) nodes.elementAt(i)).getParentId() == parentList.getId()) {
                    parentList.addChild(child);
                    if (child instanceof RoomGroupNode)
                        groupsToFill.addElement(child);
                }
            }
            parentList.sortChildren();
            if (groupsToFill.size() > 0) {
                parentList = (RoomGroupNode) groupsToFill.elementAt(0);
                groupsToFill.removeElementAt(0);
            } else
                parentList = null;
        }
    }

    public final RoomTreeNode removeById(int id) {
        RoomTreeNode node;
        if ((node = (RoomTreeNode) nodesById.get(new Integer(id))) != null)
            removeNodeRecursive(node);
        return node;
    }

    /**
     * The node leaves the map before its children are visited. Each child's parent lookup
     * therefore finds nothing, so the children vector is not altered during the loop, and the
     * whole subtree leaves the map.
     */
    private void removeNodeRecursive(RoomTreeNode node) {
        nodesById.remove(new Integer(node.getId()));
        RoomGroupNode parent;
        if ((parent = getNode(node.getParentId())) != null)
            parent.removeChild(node);
        Vector children;
        if (node instanceof RoomGroupNode && (children = ((RoomGroupNode) node).children) != null) {
            for (int i = 0; i < children.size(); i++)
                removeNodeRecursive((RoomTreeNode) children.elementAt(i));
        }
    }

    public final RoomTreeNode findNode(int id) {
        return (RoomTreeNode) nodesById.get(new Integer(id));
    }

    private Hashtable nodesById;
    public RoomGroupNode rootNode;
    /**
     * When true, the add methods link nodes into the tree immediately; when false, they only
     * register them in the map.
     */
    public boolean hierarchical;
}
