/*
 * Holds a tree of labelled nodes, each linked to its parent when added through addChild, with
 * navigation by child index and by sibling. Sibling lookup goes through the parent's child vector,
 * so a node without a parent has no siblings.
 */
package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Image;

/**
 * A node of the tree shown by ItemTreeView: the data it stands for, its label and icon,
 * and its child nodes. visible means the node is expanded.
 */
public final class TreeNode {
    public Object data;
    public String label;
    public Image icon;
    public TreeNode parent;
    public boolean enabled = true;
    public boolean selected;
    public boolean visible;
    public ImageFormItem renderer;
    private Vector children = new Vector();

    public TreeNode(Object data, String label, Image icon) {
        this.data = data;
        this.label = label;
        this.icon = icon;
    }

    public final int getChildCount() {
        return children.size();
    }

    public final TreeNode getChild(int index) {
        return (TreeNode) children.elementAt(index);
    }

    /** The number of child nodes, with all their descendants when deep. */
    public final int countChildren(boolean deep) {
        // A node with two children, one of which has three children of its own, counts 2 when
        // shallow and 5 when deep.
        int count = children.size();
        for (int i = 0; deep && i < children.size(); i++) {
            count += getChild(i).countChildren(true);
        }
        return count;
    }

    public final TreeNode getFirstChild() {
        return children.isEmpty() ? null : (TreeNode) children.firstElement();
    }

    public final TreeNode getLastChild() {
        return children.isEmpty() ? null : (TreeNode) children.lastElement();
    }

    public final TreeNode getNextSibling() {
        if (parent == null) {
            return null;
        }
        // indexOf finds this node by equals, which for TreeNode is identity; for the last child
        // the index equals the size, so the result is null.
        int index = parent.children.indexOf(this) + 1;
        return index < parent.children.size() ? parent.getChild(index) : null;
    }

    public final TreeNode getPreviousSibling() {
        if (parent == null) {
            return null;
        }
        // For the first child the index is -1, so the result is null.
        int index = parent.children.indexOf(this) - 1;
        return index >= 0 ? parent.getChild(index) : null;
    }

    public final void addChild(TreeNode child) {
        // The child's parent link is overwritten, but the child is not removed from any earlier
        // parent's list, so a node added under two parents appears in both lists.
        child.parent = this;
        children.addElement(child);
    }

    /** Removes the child node that stands for data. */
    public final void removeChild(Object data) {
        for (int i = 0; i < children.size(); i++) {
            TreeNode child = getChild(i);
            // Matches by identity first, then by equals; only the first match is removed and has
            // its parent link cleared, and no match leaves the list unchanged.
            if (child.data == data || (child.data != null && child.data.equals(data))) {
                child.parent = null;
                children.removeElementAt(i);
                return;
            }
        }
    }

    public final void clear() {
        // Children removed here keep their parent link.
        children.removeAllElements();
    }
}
