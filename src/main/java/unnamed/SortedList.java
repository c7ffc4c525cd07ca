/*
 * Stores items in a Vector sorted by insertion, with index access and clearing.
 */
package unnamed;

import java.util.Vector;

/**
 * A list kept in the order of its comparator.
 */
public final class SortedList {
    private Vector items = new Vector();
    private Comparator comparator;

    public SortedList(Comparator comparator) {
        this.comparator = comparator;
    }

    /**
     * Walks back from the end past greater elements, so a new item goes after any equal ones, and
     * adding items already in order costs one comparison each.
     */
    public final void addElement(Object item) {
        int i = items.size();
        while (i > 0 && comparator.compare(items.elementAt(i - 1), item) > 0) i--;
        items.insertElementAt(item, i);
    }

    public final Object elementAt(int index) {
        return items.elementAt(index);
    }

    public final int size() {
        return items.size();
    }

    public final void removeAllElements() {
        items.removeAllElements();
    }
}
