package unnamed;

/**
 * Support for incrementally searching for a matching node.
 */
public class NodeSearcher {
    /**
     * The root node to search from.
     */
    public TreeNode root;

    /**
     * The listener for results.
     */
    public ItemTreeView listener;

    /**
     * Create a NodeSearcher that searchs the sub-tree rooted at tn.
     */
    public NodeSearcher(final TreeNode tn) {
        this.root = tn;
    }

    /**
     * Reset the searcher. This clears the root node's state and the
     * listener's selection.
     */
    public final void reset() {
        root.clear();
        root.selected = false;

        if (listener != null) {
            listener.setSelected((TreeNode)null);
        }
    }

    /**
     * Find the node whose data is o, if it is currently in the loaded tree.
     */
    public final TreeNode find(final Object o) {
        return findIn(root, o);
    }

    /**
     * Find the node in the given sub-tree whose data is o.
     */
    public final TreeNode findIn(final TreeNode tn, final Object value) {
        TreeNode result = null;

        if (tn.data != null
            && (tn.data == value || tn.data.equals(value))) {
            result = tn;
        } else {
            for (int i = 0; i < tn.getChildCount() && result == null; i++) {
                result = findIn(tn.getChild(i), value);
            }
        }

        return result;
    }

    /**
     * Notification that we are starting to search.
     */
    public final void notifyStart() {
        if (listener != null) {
            listener.onSearchStart();
        }
    }

    /**
     * Notification that the search has ended.
     */
    public final void notifyEnd() {
        if (listener != null) {
            listener.onSearchEnd();
        }
    }
}
