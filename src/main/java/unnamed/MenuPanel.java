/*
 * Draws a popup menu of labelled items, some with icons, and drives it from key events, with
 * nested submenus hanging off items. paint lays the rows out top-down from (x, y), or, when y is
 * negative, anchored to the bottom with a scrolling window and arrows. It then paints whichever
 * submenu is expanded on top of it, recursively. handleKey first forwards keys to an expanded
 * submenu; otherwise it moves selectedIndex, opens submenus or reports the chosen item's index to
 * the listener. paint sets bottomUp and visibleCount, which handleKey's scrolling relies on, so a
 * bottom-anchored menu must be painted before it is navigated.
 */
package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

public class MenuPanel {
    public boolean numbered;
    public String prefix;
    public String title;
    public boolean expanded;
    public Vector items = new Vector();
    /**
     * Position of the highlighted entry in items; handleKey wraps it around the ends unless the
     * menu is bottom-anchored.
     */
    public int selectedIndex;
    /**
     * Set by UP/DOWN handling to tell callers whether the last key actually moved the selection.
     */
    public boolean selectionChanged;
    public ActionListener listener;
    public int labelMode;
    public ChatCanvas canvas;
    public MenuItem backItem;
    /**
     * Set when LEFT is pressed on a menu with a backItem; the parent's handleKey consumes it by
     * collapsing this menu.
     */
    private boolean closeRequested;
    public Component repainter;
    /**
     * Row of the selected item within the visible window in bottom-anchored mode, kept between 0
     * and visibleCount - 1 by handleKey.
     */
    private int scrollOffset;
    private static int ARROW_HALF_WIDTH = 6;
    private static int ARROW_HEIGHT = 5;
    /**
     * Set to true by the first paint with negative y and never reset here; it makes UP/DOWN stop
     * at the ends instead of wrapping.
     */
    private boolean bottomUp = false;
    /**
     * Number of rows that fit in the bottom-anchored layout, computed in paint and used as the
     * scroll limit in handleKey.
     */
    private int visibleCount;

    public MenuPanel(String title, int labelMode, ActionListener actionHandler) {
        this.title = title;
        this.labelMode = labelMode;
        this.listener = actionHandler;
    }

    /**
     * Adds each row's height (the larger of icon and font height, plus 2) to a starting 2, and
     * takes the widest label plus icon width plus 2, then adds a fixed 15 to the width. Example:
     * two text rows with a 12-pixel font give height 2 + 14 + 14 = 30.
     */
    public final Dimension measure(Font font) {
        Dimension d = new Dimension(0, 2);
        for (int i = 0; i < items.size(); ++i) {
            MenuItem o = (MenuItem) items.elementAt(i);
            if (o.label != null) {
                d.width = Math.max(d.width, font.stringWidth(o.label) + (o.image != null ? o.image.getWidth() + 2 : 0));
            }
            if (o.image != null)
                d.height += Math.max(o.image.getHeight(), font.getHeight());
            else
                d.height += font.getHeight();
            d.height += 2;
        }

        d.width += 15;
        return d;
    }

    /**
     * A negative y selects the bottom-anchored scrolling layout whose lower edge stays at y +
     * height; otherwise every item is drawn top-down from (x, y). Only the last expanded submenu
     * met in the loop is remembered and drawn after this menu.
     */
    public void paint(Graphics g, int width, int height, int x, int y) {
        int x1 = x;
        int y1 = y;
        MenuPanel openMenu = null;
        int openX = 0;
        int openY = 0;
        Dimension openSize = null;
        if (y < 0) {
            bottomUp = true;
            int itemHeight;
            // In this layout every row takes the first item's height, so items must be non-empty
            // or firstElement throws.
            if (((MenuItem) items.firstElement()).image != null)
                itemHeight = 2 + Math.max(((MenuItem) items.firstElement()).image.getHeight(), g.getFont().getHeight());
            else
                itemHeight = 2 + g.getFont().getHeight();

            // Rows fit into the space above y + height after 17 pixels of border and arrow room.
            // Example: height 200, y -50 and row height 18 give (150 - 17) / 18 = 7 rows.
            visibleCount = (height + y - (1 + 2 * (1 + ARROW_HEIGHT + 1 + 1))) / itemHeight;
            // Places the top edge so the rows plus 13 pixels of frame and arrows end at y +
            // height; with the numbers above, 150 - 126 - 13 = 11.
            y1 = (y + height) - (visibleCount * itemHeight) - (1 + 2 * (1 + ARROW_HEIGHT));

            g.setColor(0);
            g.drawRect(x1, y1, width, (height + y) - y1);
            y1++;
            x1++;
            ChatCanvas.fillGradient(g, x1, y1, width - 1, (height + y) - y1 - 1, 0xaaaaaa, 0xffffff);
            y1++;

            // The up arrow is greyed when the first visible row is item 0.
            if (selectedIndex - scrollOffset <= 0)
                g.setColor(0x888888);
            else
                g.setColor(0);
            g.fillTriangle(x + width / 2, y1, x + width / 2 - ARROW_HALF_WIDTH, y1 + ARROW_HEIGHT, x + width / 2 + ARROW_HALF_WIDTH, y1 + ARROW_HEIGHT);

            // The down arrow is greyed once selectedIndex - scrollOffset + visibleCount reaches
            // items.size() - 1.
            if (selectedIndex + (visibleCount - scrollOffset) >= items.size() - 1)
                g.setColor(0x888888);
            else
                g.setColor(0);
            g.fillTriangle(x + width / 2, (y + height) - 1, x + width / 2 - ARROW_HALF_WIDTH, (y + height) - 1 - ARROW_HEIGHT, x + width / 2 + ARROW_HALF_WIDTH, (y + height) - 1 - ARROW_HEIGHT);

            y1 += ARROW_HEIGHT + 1;

            for (int i = 0; i < visibleCount; ++i) {
                // Row i shows items[selectedIndex - scrollOffset + i], so the highlight falls on
                // row scrollOffset.
                MenuItem o = (MenuItem) items.elementAt(selectedIndex + (i - scrollOffset));
                MenuPanel submenu = o.menu;

                // No highlight bar is drawn on an item whose submenu is open, because handleKey
                // then forwards keys into that submenu.
                if (i - scrollOffset == 0 && (submenu == null || !submenu.expanded)) {
                    g.setColor(0x770000);
                    g.fillRect(x1, y1, width - 1, itemHeight);
                    g.setColor(0xffffff);
                } else {
                    g.setColor(0);
                }

                if (o.label != null) {
                    if (o.image != null)
                        ChatCanvas.drawImageWithLabel(g, o.image, o.label, x1 + 1 + 3, y1 + 1, 2);
                    else
                        g.drawString(o.label, x1 + 1 + 3, y1 + 1, 0);
                }

                if (submenu != null) {
                    // Centres the 9-pixel arrow triangle vertically in the row.
                    int yy = y1 + (itemHeight - 9) / 2;
                    int h = 9;
                    g.fillTriangle(x1 + width - 8, yy, x1 + width - 8 + 5, yy + 4, x1 + width - 8, yy + 9);
                    // Undoes the centring offset so y1 is again the row top, which the submenu
                    // placement and the row advance below rely on.
                    y1 = yy - (itemHeight - h) / 2;
                    if (submenu.expanded) {
                        openMenu = submenu;
                        openSize = submenu.measure(g.getFont());
                        // A submenu that would run past the canvas's right edge is pulled left
                        // until its right edge meets that edge; vertically it is raised to end at
                        // y + height, otherwise it starts one pixel above the row.
                        if (x1 + width + openSize.width > canvas.getWidth())
                            openX = canvas.getWidth() - openSize.width;
                        else
                            openX = x1 + width;
                        if (y1 + openSize.height > y + height)
                            openY = (y + height) - openSize.height;
                        else
                            openY = y1 - 1;
                    }
                }

                y1 += itemHeight;
            }
        } else {
            g.setColor(0);
            g.drawRect(x1, y1, width, height - 1);
            x1++;
            y1++;
            ChatCanvas.fillGradient(g, x1, y1, width - 2, height - 2, 0xaaaaaa, 0xffffff);

            for (int i = 0; i < items.size(); ++i) {
                MenuItem o = (MenuItem) items.elementAt(i);
                MenuPanel submenu = o.menu;

                int itemHeight;
                if (o.image != null)
                    itemHeight = 2 + Math.max(o.image.getHeight(), g.getFont().getHeight());
                else
                    itemHeight = 2 + g.getFont().getHeight();


                // Here each row is measured from its own item, so icon rows and text rows can
                // differ in height.
                if (selectedIndex == i && (submenu == null || !submenu.expanded)) {
                    g.setColor(0x770000);
                    g.fillRect(x1, y1, width - 2 + 1, itemHeight);
                    g.setColor(0xffffff);
                } else {
                    g.setColor(0);
                }

                if (o.label != null) {
                    if (o.image != null)
                        ChatCanvas.drawImageWithLabel(g, o.image, o.label, x1 + 1 + 3, y1 + 1, 2);
                    else
                        g.drawString(o.label, x1 + 1 + 3, y1 + 1, 0);
                }

                if (submenu != null) {
                    int yy = y1 + (itemHeight - 9) / 2;
                    int h = 9;
                    g.fillTriangle(x1 + width - 8, yy, x1 + width - 8 + 5, yy + 4, x1 + width - 8, yy + 9);
                    y1 = yy - (itemHeight - h) / 2;
                    if (submenu.expanded) {
                        openMenu = submenu;
                        openSize = submenu.measure(g.getFont());
                        if (x1 + width + openSize.width > canvas.getWidth()) {
                            // A submenu wider than the whole canvas is aligned with this panel's
                            // left edge rather than given a negative x.
                            if (openSize.width > canvas.getWidth()) {
                                openX = x1;
                            } else
                                openX = canvas.getWidth() - openSize.width;
                        } else {
                            openX = x1 + width;
                        }
                        if (y1 + openSize.height > y + height)
                            openY = (y + height) - openSize.height;
                        else
                            openY = y1 - 1;
                    }
                }

                y1 += itemHeight;
            }
        }

        // Painted last so the submenu covers this panel; the call recurses into that submenu's own
        // expanded child.
        if (openMenu != null)
            openMenu.paint(g, openSize.width, openSize.height, openX, openY);
    }

    public final MenuItem getSelectedItem() {
        MenuItem result = null;
        if ((selectedIndex >= 0 && selectedIndex < items.size()))
            result = (MenuItem) items.elementAt(selectedIndex);
        return result;
    }

    public void addItem(MenuItem item) {
        items.addElement(item);
    }

    /**
     * Keys go to an expanded submenu first. Afterwards a close request collapses it; otherwise
     * this menu's expanded copies the submenu's. Choosing an item deep in the tree therefore
     * collapses every level on the way back up.
     */
    public void handleKey(int keyCode, int action) {
        MenuPanel submenu = getSelectedSubmenu();
        if (submenu != null && submenu.expanded) {
            submenu.handleKey(keyCode, action);
            if (submenu.closeRequested) {
                submenu.closeRequested = false;
                submenu.expanded = false;
            } else
                expanded = submenu.expanded;
            return;
        }
        if (action == Canvas.UP) {
            // Bottom-anchored menus refuse to move past the first item and report no change.
            if (bottomUp && selectedIndex == 0) {
                selectionChanged = false;
                return;
            }
            // While the selection is below the window's top row only scrollOffset moves; at row 0
            // the window itself scrolls.
            if (scrollOffset > 0)
                scrollOffset--;
            --selectedIndex;
            if (selectedIndex < 0)
                selectedIndex = items.size() - 1;
            selectionChanged = true;
        } else if (action == Canvas.DOWN) {
            if (bottomUp && selectedIndex >= items.size() - 1) {
                selectionChanged = false;
                return;
            }
            // Mirror of UP: the offset grows until the selection sits on the last visible row.
            if (scrollOffset < visibleCount - 1)
                scrollOffset++;
            ++selectedIndex;
            if (selectedIndex >= items.size())
                selectedIndex = 0;
            selectionChanged = true;
        } else if (action == Canvas.RIGHT && submenu != null) {
            submenu.expanded = true;
        } else if (action == Canvas.LEFT) {
            // LEFT only requests closing; the parent menu performs the collapse on its next
            // handleKey pass.
            if (backItem != null) {
                closeRequested = true;
            }
        } else if (action == Canvas.FIRE || keyCode == -6) {
            // -6: left soft key
            if (submenu != null) {
                // FIRE or key -6 on an item with a submenu opens it as RIGHT does. On a leaf it
                // collapses this menu and reports the item's own index field, not its position, to
                // the listener.
                submenu.expanded = true;
            } else {
                expanded = false;
                MenuItem o = getSelectedItem();
                if (listener != null && o != null)
                    listener.actionPerformed(new ActionEvent(null, o.index));
            }
        }
    }

    private MenuPanel getSelectedSubmenu() {
        MenuPanel submenu = null;
        MenuItem o = getSelectedItem();
        if (o != null)
            submenu = o.menu;
        return submenu;
    }

    /**
     * Recursion follows only the currently selected item's submenu, before selectedIndex is reset
     * to 0; submenus under other items keep their state.
     */
    public final void resetSelection() {
        MenuPanel submenu = getSelectedSubmenu();
        if (submenu != null)
            submenu.resetSelection();
        selectedIndex = 0;
        scrollOffset = 0;
        expanded = false;
    }

    public final int getItemCount() {
        return items.size();
    }

    public final void clear() {
        items.removeAllElements();
    }

    public final void addTextItem(String label, int id) {
        addItem(new MenuItem(id, label, null));
    }

    public final void removeItem(int index) {
        items.removeElementAt(index);
    }

    /**
     * Sends the same event as FIRE on a leaf but leaves expanded unchanged.
     */
    public final void activateSelected() {
        MenuItem item = getSelectedItem();
        if (listener != null && item != null) {
            listener.actionPerformed(new ActionEvent(null, item.index));
        }
    }

    public final void clearAll() {
        items.removeAllElements();
    }

    /**
     * Returns prefix plus a key hint for item indices 1 to 6, only when numbered is set and
     * labelMode is non-zero; every other case yields null. Example: index 5 gives prefix followed
     * by two asterisks.
     */
    public final String formatLabel(MenuItem item) {
        if (numbered && labelMode != 0) {
            switch (item.index) {
                case 1:
                    return new StringBuffer().append(prefix).append("*1").toString();

                case 2:
                    return new StringBuffer().append(prefix).append("*2").toString();

                case 3:
                    return new StringBuffer().append(prefix).append("*3").toString();

                case 4:
                    return new StringBuffer().append(prefix).append("*4").toString();

                case 5:
                    return new StringBuffer().append(prefix).append("**").toString();

                case 6:
                    return new StringBuffer().append(prefix).append("*0").toString();

                default:
                    return null;
            }
        }
        return null;
    }
}
