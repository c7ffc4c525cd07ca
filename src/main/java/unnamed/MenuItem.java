/*
 * Holds one menu entry's index, label, image and angle, and can link the entry to a panel that
 * records it as its back item.
 */
package unnamed;

import javax.microedition.lcdui.Image;

public final class MenuItem {
    public MenuPanel menu;
    public double angle;
    public String label;
    public int index;
    public Image image;

    public MenuItem(int index, String label, Image image) {
        this.label = label;
        this.index = index;
        this.image = image;
    }

    // The extra text argument is ignored.
    public MenuItem(int index, String label, Image image, String caption) {
        this(index, label, image);
    }

    /**
     * Also points the panel's backItem at this entry, so menu must be non-null.
     */
    public final void setMenu(MenuPanel menu) {
        this.menu = menu;
        this.menu.backItem = this;
    }

    public final String toString() {
        return "[QMenuItem: label=" + this.label + ",angleOfOrigin="
            + Math.toDegrees(this.angle) + "]";
    }
}
