/*
 * Stand-in for MicroEmulator 2.0.4's javax.microedition.lcdui.StringItem, which is never focusable,
 * so the commands added to it (Item.addCommand) never reach the soft keys. This one is focusable
 * while it has commands, and while it has the focus its commands sit on its Form's soft keys (as the
 * emulator's item commands, which it hands to the ItemCommandListener); otherwise it does what the
 * emulator's does.
 */
package javax.microedition.lcdui;

public class StringItem extends Item {
    StringComponent stringComponent;
    private int appearanceMode;

    public StringItem(String label, String text) {
        this(label, text, PLAIN);
    }

    public StringItem(String label, String text, int appearanceMode) {
        super(label);
        this.stringComponent = new StringComponent(text);
        this.appearanceMode = appearanceMode;
    }

    public int getAppearanceMode() {
        return appearanceMode;
    }

    public Font getFont() {
        return Font.getDefaultFont();
    }

    public void setFont(Font font) {
    }

    public void setPreferredSize(int width, int height) {
    }

    public String getText() {
        return stringComponent.getText();
    }

    public void setText(String text) {
        stringComponent.setText(text);
        repaint();
    }

    boolean isFocusable() {
        return !commands.isEmpty();
    }

    void setFocus(boolean focus) {
        super.setFocus(focus);
        for (int i = 0; owner != null && i < commands.size(); i++) {
            Command itemCommand = ((Command) commands.elementAt(i)).getItemCommand(this);
            if (focus) {
                owner.addCommand(itemCommand);
            } else {
                owner.removeCommand(itemCommand);
            }
        }
    }

    int getHeight() {
        return super.getHeight() + stringComponent.getHeight();
    }

    int paint(Graphics g) {
        paintContent(g);
        g.translate(0, super.getHeight());
        stringComponent.paint(g);
        g.translate(0, -super.getHeight());
        if (hasFocus()) {
            g.drawRect(0, 0, owner.getWidth() - 1, getHeight() - 1);
        }
        return getHeight();
    }

    int traverse(int gameKeyCode, int top, int bottom, boolean action) {
        Font font = Font.getDefaultFont();
        if (gameKeyCode == Canvas.UP) {
            if (top > 0) {
                return top % font.getHeight() == 0 ? -font.getHeight() : -(top % font.getHeight());
            }
            return Item.OUTOFITEM;
        }
        if (gameKeyCode == Canvas.DOWN) {
            if (bottom < getHeight()) {
                return getHeight() - bottom < font.getHeight() ? getHeight() - bottom : font.getHeight();
            }
            return Item.OUTOFITEM;
        }
        return 0;
    }
}
