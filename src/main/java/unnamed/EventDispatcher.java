package unnamed;

import j2me.chatblazer.client.MEClientMIDlet;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * The root component of the ChatCanvas: holds the current screen, paints it over the
 * canvas banner into backBuffer, and hands key events to the focused component.
 * The screen gets the content area; backBuffer reaches down to the bottom of the canvas,
 * so the banner is behind the soft-key bar too.
 */
public final class EventDispatcher extends CompositeComponent {
    public Image backBuffer;
    public MEClientMIDlet midlet;
    private ChatCanvas canvas;
    private Component focused;

    public EventDispatcher(ChatCanvas canvas) {
        this.canvas = canvas;
    }

    /** Shows screen in place of the current one. */
    public final void add(Component screen) {
        children.removeAllElements();
        focused = null;
        super.add(screen);
    }

    /**
     * Takes the canvas's content area and lays the screen out in it; a new screen's first
     * focusable component gets the focus.
     */
    public final void refresh() {
        int width = canvas.getWidth();
        int height = canvas.getHeight();
        if (backBuffer == null || backBuffer.getWidth() != width || backBuffer.getHeight() != height) {
            backBuffer = Image.createImage(width, height);
        }
        setBounds(0, 0, width, canvas.getContentHeight());
        super.refresh();
        if (focused == null) {
            focusAfter(null);
        }
    }

    public final void paint(Graphics g) {
        Graphics bg = backBuffer.getGraphics();
        bg.setColor(0);
        bg.fillRect(0, 0, backBuffer.getWidth(), backBuffer.getHeight());
        if (canvas.banner != null) {
            bg.drawImage(canvas.banner, 0, 0, Graphics.TOP | Graphics.LEFT);
        }
        super.paint(bg);
    }

    public final void dispatchKey(int keyCode, int gameAction) {
        KeyEvent event = new KeyEvent(keyCode, gameAction);
        if (focused != null) {
            focused.handleEvent(event);
        } else {
            handleEvent(event);
        }
    }

    public final void notifyParent(Component target) {
        canvas.repaint();
    }

    /** A focus event (513) moves the key focus to its component. */
    public final void passEvent(Task task) {
        if (task instanceof FocusEvent && ((FocusEvent) task).commandId == 513) {
            focused = ((FocusEvent) task).source;
            focused.onMessage((FocusEvent) task);
            canvas.repaint();
        }
    }
}
