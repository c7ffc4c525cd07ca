/*
 * A full-screen menu with an optional bold title above it. setup must supply the menu before paint
 * or a key event, because both use it. update puts an action soft key that sends command id 9 back
 * to this panel on soft key 1, and the given back menu on soft key 2. The FIRE key and command 9
 * both activate the selected menu item, and any other key is passed to the menu.
 */
package unnamed;

import j2me.chatblazer.client.MEClientMIDlet;

import javax.microedition.lcdui.Graphics;

public final class TitledPanel extends PanelScreen implements ActionListener {
    private String title;
    private MenuPanel menu;
    public MEClientMIDlet midlet;
    private MenuPanel backMenu;

    public TitledPanel(MEClientMIDlet mEClientMIDlet) {
        super(null);
        this.midlet = mEClientMIDlet;
    }

    public final void paint(Graphics g) {
        g.setFont(UiUtil.boldFont(g.getFont()));
        if (this.title != null) {
            g.setColor(0xFFFFFF);
            ChatCanvas.drawOutlinedText(g, this.title, 0, 6, this.getWidth(), 0, 1, 1, 0);
        }
        // The menu paints over the whole panel, starting at the top-left corner.
        this.menu.paint(g, this.getWidth(), this.getHeight2(), 0, 0);
    }

    public final void handleEvent(KeyEvent gridCell) {
        // Game action 8 is FIRE, which chooses the highlighted item.
        if (gridCell.gameAction == 8) {
            if (this.menu != null) {
                this.menu.activateSelected();
                return;
            }
        } else {
            this.menu.handleKey(gridCell.keyCode, gridCell.gameAction);
        }
    }

    public final void update() {
        // A fresh soft-key menu is built on every update; its id 9 comes back through
        // actionPerformed.
        this.midlet.getCanvas().setSoftKey(new MenuPanel(this.midlet.getBundle().getString(2047), 9, this), 1);
        this.midlet.getCanvas().setSoftKey(this.backMenu, 2);
    }

    public final void actionPerformed(ActionEvent actionEvent) {
        if (actionEvent.commandId == 9 && this.menu != null) {
            this.menu.activateSelected();
        }
    }

    /**
     * The title may be null, in which case paint draws only the menu.
     */
    public final void setup(MenuPanel m, String t, MenuPanel b) {
        this.menu = m;
        this.backMenu = b;
        this.title = t;
    }
}
