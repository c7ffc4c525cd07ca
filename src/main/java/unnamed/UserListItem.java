/*
 * One contact row in the contact list, with one child slot for each entry of ImProtocol.labels. A
 * slot stays null when the contact has no profile for that label. Collapsed, the row shows the
 * name with a strip of 16-pixel protocol icons on the right. Expanded, it paints each present
 * child indented below it. childAt, findSibling and childCount skip null slots, so the children
 * are numbered by their order among the present items. rebuildItems keeps existing child objects
 * when their profile still exists.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * A contact entry that can be expanded to show its items.
 */
public final class UserListItem extends ChatNode {
    public Contact user;
    /**
     * Indexed in the same order as ImProtocol.labels.
     */
    public ContactListItem[] items;

    public UserListItem(Contact user) {
        this.items = new ContactListItem[ImProtocol.labels.length];
        this.user = user;
        this.rebuildItems();
    }

    public final Dimension measure() {
        Dimension dimension;
        (dimension = new Dimension()).height = Math.max(ContactListView.defaultFont.getHeight(), 16) + 2 + 2;
        if (this.expanded) {
            // Expanded, each profile adds a full row, so three profiles give 20 + 3*20 = 80.
            dimension.height += this.user.getProfileCount() * dimension.height;
        }
        return dimension;
    }

    public final int paint(Graphics g, int x, int y, int width, Viewport viewport) {
        this.top = y;
        ImageCache imageCache = ImageCache.getInstance();
        int left = x;
        int rowHeight;
        int totalHeight = rowHeight = Math.max(g.getFont().getHeight(), 16) + 2 + 2;
        // height holds only the contact's own row; level and the return value include any expanded
        // children.
        this.height = rowHeight;
        int textWidth = width;
        if (this.selected) {
            g.setColor(0);
            g.fillRect(x, y, width - 1, rowHeight - 1);
            g.setColor(12601887);
            g.drawRect(x, y, width - 1, rowHeight - 1);
        }
        g.setColor(16777215);
        if (this.expanded) {
            for (int i = 0; i < this.items.length; i++) {
                if (this.items[i] != null) {
                    // Each child returns its painted height, which stacks the next child below it.
                    totalHeight += this.items[i].paint(g, x + 10, y + totalHeight, width - 10, viewport);
                }
            }
        } else {
            int iconsWidth = this.user.getProfileCount() * 16;
            // The icons are right-aligned. With a width of 120 and two profiles (32 pixels), the
            // icons start at x+86 and the text gets 88 pixels.
            int iconX = left + (textWidth - iconsWidth - 3 + 1);
            textWidth -= iconsWidth;
            for (int k = 0; k < ImProtocol.labels.length; ++k) {
                this.user.getProfileType(ImProtocol.labels[k]);
                int profileType;
                if ((profileType = this.user.getProfileType(ImProtocol.labels[k])) != -1) {
                    Image icon;
                    if ((icon = imageCache.getIcon(ImProtocol.labels[k], profileType)) != null) {
                        g.drawImage(icon, iconX, y + (rowHeight - icon.getHeight()) / 2, 0);
                        iconX += icon.getWidth();
                    }
                }
            }
        }
        // The 6 pixels leave margin on both sides of the name, which is drawn 3 pixels in; 88
        // becomes 82.
        textWidth -= 6;
        g.drawString(
                TruncatedTextBase.truncate(g.getFont(), this.getSortName(), textWidth),
                x + 3,
                y + (rowHeight - g.getFont().getHeight()) / 2,
                0
        );
        this.level = totalHeight;
        return totalHeight;
    }

    public final String getSortName() {
        return this.user.contactName;
    }

    /**
     * Returns the n-th present child, counting from 0, or null when n is past the last one.
     */
    public final ChatNode childAt(int n) {
        for (int i = 0; i < this.items.length; ++i) {
            if (this.items[i] != null) {
                if (n == 0) {
                    return this.items[i];
                }
                --n;
            }
        }
        return null;
    }

    /**
     * The walk starts on chatNode itself. With items [A, null, B], findSibling(A, 1) first counts
     * A (n goes to 0), skips the null, then returns B. A step of 0 returns chatNode. A node that
     * is not a child, or a step that runs past either end, gives null.
     */
    public final ChatNode findSibling(ChatNode chatNode, int n) {
        int index = 0;
        while (index < this.items.length) {
            if (this.items[index] != chatNode) {
                ++index;
            } else {
                if (n > 0) {
                    for (; index < this.items.length; ++index) {
                        if (this.items[index] != null) {
                            if (n == 0) {
                                return this.items[index];
                            }
                            --n;
                        }
                    }
                } else {
                    for (; index >= 0; --index) {
                        if (this.items[index] != null) {
                            if (n == 0) {
                                return this.items[index];
                            }
                            ++n;
                        }
                    }
                }
                return null;
            }
        }
        return null;
    }

    public final int childCount() {
        int n = 0;
        for (int i = 0; i < this.items.length; ++i) {
            if (this.items[i] != null) {
                ++n;
            }
        }
        return n;
    }

    private void rebuildItems() {
        for (int i = 0; i < ImProtocol.labels.length; ++i) {
            ProfileInfo profile;
            if ((profile = this.user.getProfile(ImProtocol.labels[i])) == null) {
                this.items[i] = null;
            } else if (this.items[i] == null) {
                ContactListItem contactListItem;
                (contactListItem = new ContactListItem(profile)).parent = this;
                this.items[i] = contactListItem;
            }
        }
    }
}
