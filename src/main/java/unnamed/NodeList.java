/*
 * Keeps an ordered list of child ChatNodes and stacks them vertically. With a group it also draws
 * a header row showing the group name and, only while expanded, its children indented 10 pixels
 * below it; with no group it draws just the children. measure and paint follow the same rules, so
 * the measured height matches the painted one, and paint records its start y in top and the
 * painted height in level.
 */
package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;

/**
 * A list of ChatNodes. Without a group it is the top level of the ContactListView;
 * with one it is a row for the group with a UserListItem for each of its members.
 */
public final class NodeList extends ChatNode {
    public Group group;
    private Vector nodes = new Vector();

    public NodeList(Group group) {
        this.group = group;
    }

    public final int size() {
        return nodes.size();
    }

    public final ChatNode get(int index) {
        return (ChatNode) nodes.elementAt(index);
    }

    public final void add(ChatNode node) {
        // Adding sets the child's parent to this list; remove leaves that link in place.
        node.parent = this;
        nodes.addElement(node);
    }

    public final void remove(ChatNode node) {
        nodes.removeElement(node);
    }

    public final void clear() {
        nodes.removeAllElements();
    }

    /** Rebuilds the member rows of the group. */
    public final void refresh() {
        // Only a list with a group rebuilds: its rows are replaced by one UserListItem per member,
        // in getMembers order, while a list without a group keeps its children.
        if (group != null) {
            clear();
            Contact[] members = group.getMembers();
            for (int i = 0; i < members.length; i++) {
                add(new UserListItem(members[i]));
            }
        }
    }

    public final int childCount() {
        return nodes.size();
    }

    public final ChatNode childAt(int index) {
        return index >= 0 && index < nodes.size() ? get(index) : null;
    }

    public final ChatNode findSibling(ChatNode node, int step) {
        // indexOf gives -1 for a node not in the list, so contains is checked as well; otherwise
        // step 1 would return the first node. Example: three nodes, node at index 2, step 1 gives
        // 3, out of range, so null.
        int i = nodes.indexOf(node) + step;
        return nodes.contains(node) && i >= 0 && i < nodes.size() ? get(i) : null;
    }

    public final Dimension measure() {
        Dimension size = new Dimension();
        if (group != null) {
            // Header height is the larger of the font height and 16, plus 2 pixels above and 2
            // below; a 14-pixel font gives 16 + 4 = 20.
            size.height = Math.max(ContactListView.defaultFont.getHeight(), 16) + 2 + 2;
        }
        if (group == null || expanded) {
            for (int i = 0; i < nodes.size(); i++) {
                size.height += get(i).measure().height;
            }
        }
        return size;
    }

    public final int paint(Graphics g, int x, int y, int width, Viewport viewport) {
        this.top = y;
        int total = 0;
        if (group != null) {
            total = paintRow(g, x, y, width);
            // The name is cut to the row width minus 6 and centered vertically in the header
            // height that paintRow returned.
            g.drawString(TruncatedTextBase.truncate(g.getFont(), getSortName(), width - 6),
                         x + 3, y + (total - g.getFont().getHeight()) / 2, 0);
            x += 10;
            width -= 10;
        }
        if (group == null || expanded) {
            for (int i = 0; i < nodes.size(); i++) {
                // Each child draws at the running offset and returns its own height, which is
                // added to total.
                total += get(i).paint(g, x, y + total, width, viewport);
            }
        }
        this.level = total;
        return total;
    }

    public final String getSortName() {
        return group == null ? null : group.name;
    }
}
