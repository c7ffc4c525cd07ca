/*
 * Stand-in for MicroEmulator 2.0.4's javax.microedition.lcdui.Display, whose setCurrent(Alert, next)
 * makes the alert current at once, ahead of the screens set current before it and still queued, and
 * without hiding the screen shown before it: a Form's focused TextField then keeps the keyboard, and
 * the keys of the screens after the alert go to it. Here setCurrent(Alert, next) goes through the
 * event queue in turn, as setCurrent(Displayable) does, and hides the screen shown before the alert.
 * The emulator's EventDispatcher.put reads its scheduled paint twice while its dispatch thread clears it
 * under another lock, so a repaint from a thread of the MIDlet can throw a NullPointerException: here
 * repaint then puts its paint again. Otherwise it does what the emulator's does.
 */
package javax.microedition.lcdui;

import java.util.Timer;
import java.util.TimerTask;

import javax.microedition.lcdui.game.GameCanvas;
import javax.microedition.midlet.MIDlet;

import org.microemu.DisplayAccess;
import org.microemu.GameCanvasKeyAccess;
import org.microemu.MIDletBridge;
import org.microemu.device.DeviceFactory;
import org.microemu.device.ui.DisplayableUI;
import org.microemu.device.ui.EventDispatcher;

public class Display {
    public static final int LIST_ELEMENT = 1;
    public static final int CHOICE_GROUP_ELEMENT = 2;
    public static final int ALERT = 3;
    public static final int COLOR_BACKGROUND = 0;
    public static final int COLOR_FOREGROUND = 1;
    public static final int COLOR_HIGHLIGHTED_BACKGROUND = 2;
    public static final int COLOR_HIGHLIGHTED_FOREGROUND = 3;
    public static final int COLOR_BORDER = 4;
    public static final int COLOR_HIGHLIGHTED_BORDER = 5;

    private Displayable current;
    private final Accessor accessor = new Accessor();
    private final EventDispatcher eventDispatcher;
    private final Timer timer = new Timer();

    Display() {
        eventDispatcher = DeviceFactory.getDevice().getUIFactory().createEventDispatcher(this);
        timer.scheduleAtFixedRate(new Tick(), 0, Ticker.PAINT_TIMEOUT);
    }

    public static Display getDisplay(MIDlet m) {
        DisplayAccess access = MIDletBridge.getMIDletAccess(m).getDisplayAccess();
        if (access == null) {
            Display display = new Display();
            MIDletBridge.getMIDletAccess(m).setDisplayAccess(display.accessor);
            return display;
        }
        return access.getDisplay();
    }

    public Displayable getCurrent() {
        return current;
    }

    public void setCurrent(final Displayable next) {
        if (next == null) {
            return;
        }
        eventDispatcher.put(eventDispatcher.new ShowNotifyEvent(new Runnable() {
            public void run() {
                if (next instanceof Alert) {
                    showAlert((Alert) next, current);
                    return;
                }
                hideCurrent();
                next.showNotify(Display.this);
                current = next;
                setScrollUp(false);
                setScrollDown(false);
                next.repaint();
            }
        }));
    }

    /**
     * Unlike MIDP's Display, which throws NullPointerException for a null alert or next screen and
     * IllegalArgumentException when next is an Alert, this stub checks neither argument, so a null
     * alert fails only later, on the dispatch thread.
     */
    public void setCurrent(final Alert alert, final Displayable next) {
        eventDispatcher.put(eventDispatcher.new ShowNotifyEvent(new Runnable() {
            public void run() {
                showAlert(alert, next);
            }
        }));
    }

    private void showAlert(Alert alert, Displayable next) {
        Alert.nextDisplayable = next;
        if (current != alert) {
            hideCurrent();
        }
        current = alert;
        alert.showNotify(this);
        alert.repaint();
        if (alert.getTimeout() != Alert.FOREVER) {
            new Thread(new AlertTimeout(alert)).start();
        }
    }

    private void hideCurrent() {
        final Displayable shown = current;
        if (shown != null) {
            eventDispatcher.put(eventDispatcher.new HideNotifyEvent(new Runnable() {
                public void run() {
                    shown.hideNotify(Display.this);
                }
            }));
        }
    }

    /**
     * This is empty in this stub. MIDP's setCurrentItem makes the item's screen current and moves
     * the focus to the item, and it throws IllegalStateException when the item has no owner or
     * belongs to an Alert.
     */
    public void setCurrentItem(Item item) {
    }

    public void callSerially(Runnable runnable) {
        eventDispatcher.put(runnable);
    }

    /**
     * The backlight is never lit: the stub always answers false, as MIDP does only for a device
     * whose backlight cannot be controlled.
     */
    public boolean flashBacklight(int duration) {
        return false;
    }

    public boolean vibrate(int duration) {
        return DeviceFactory.getDevice().vibrate(duration);
    }

    public boolean isColor() {
        return DeviceFactory.getDevice().getDeviceDisplay().isColor();
    }

    public int numColors() {
        return DeviceFactory.getDevice().getDeviceDisplay().numColors();
    }

    public int numAlphaLevels() {
        return DeviceFactory.getDevice().getDeviceDisplay().numAlphaLevels();
    }

    /**
     * The colours here are fixed whatever the device's display is. A specifier outside
     * COLOR_BACKGROUND to COLOR_HIGHLIGHTED_BORDER falls to the default colour, where MIDP throws
     * IllegalArgumentException.
     */
    public int getColor(int colorSpecifier) {
        switch (colorSpecifier) {
        case COLOR_BACKGROUND:
        case COLOR_HIGHLIGHTED_FOREGROUND:
        case COLOR_HIGHLIGHTED_BORDER:
            return 0xFFFFFF;
        default:
            return 0x000000;
        }
    }

    public int getBorderStyle(boolean highlighted) {
        return highlighted ? Graphics.DOTTED : Graphics.SOLID;
    }

    /**
     * This stub always gives 0, for every type including an invalid one. MIDP gives a size for
     * LIST_ELEMENT, CHOICE_GROUP_ELEMENT and ALERT and throws IllegalArgumentException for any
     * other type. getBestImageHeight does the same as this method.
     */
    public int getBestImageWidth(int imageType) {
        return 0;
    }

    public int getBestImageHeight(int imageType) {
        return 0;
    }

    static int getGameAction(int keyCode) {
        return DeviceFactory.getDevice().getInputMethod().getGameAction(keyCode);
    }

    static int getKeyCode(int gameAction) {
        return DeviceFactory.getDevice().getInputMethod().getKeyCode(gameAction);
    }

    static String getKeyName(int keyCode) {
        return DeviceFactory.getDevice().getInputMethod().getKeyName(keyCode);
    }

    boolean isShown(Displayable d) {
        return current != null && current == d;
    }

    void repaint(Displayable d, int x, int y, int width, int height) {
        if (current == d) {
            try {
                eventDispatcher.put(eventDispatcher.new PaintEvent(x, y, width, height));
            } catch (NullPointerException taken) {
                // the dispatch thread took the scheduled paint between put's two reads of it: nothing is scheduled now
                eventDispatcher.put(eventDispatcher.new PaintEvent(x, y, width, height));
            }
        }
    }

    void serviceRepaints() {
        if (EventDispatcher.EVENT_DISPATCHER_NAME.equals(Thread.currentThread().getName())) {
            DeviceFactory.getDevice().getDeviceDisplay().repaint(0, 0, current.getWidth(), current.getHeight());
        } else {
            eventDispatcher.serviceRepaints();
        }
    }

    void setScrollDown(boolean state) {
        DeviceFactory.getDevice().getDeviceDisplay().setScrollDown(state);
    }

    void setScrollUp(boolean state) {
        DeviceFactory.getDevice().getDeviceDisplay().setScrollUp(state);
    }

    /** Dismisses the alert shown when a timed alert's time is up. */
    private class AlertTimeout implements Runnable {
        private final Alert alert;

        AlertTimeout(Alert alert) {
            this.alert = alert;
        }

        public void run() {
            try {
                Thread.sleep(alert.getTimeout());
            } catch (InterruptedException e) {
                return;
            }
            Displayable d = current;
            if (d instanceof Alert && ((Alert) d).time != Alert.FOREVER) {
                d.getCommandListener().commandAction((Command) d.getCommands().get(0), d);
            }
        }
    }

    /** Moves the current screen's ticker and running indefinite gauges on, through the event queue. */
    private class Tick extends TimerTask {
        public void run() {
            eventDispatcher.put(new Runnable() {
                public void run() {
                    Displayable d = current;
                    if (d == null) {
                        return;
                    }
                    Ticker ticker = d.getTicker();
                    if (ticker != null) {
                        synchronized (ticker) {
                            if (ticker.resetTextPosTo != -1) {
                                ticker.textPos = ticker.resetTextPosTo;
                                ticker.resetTextPosTo = -1;
                            }
                            ticker.textPos -= Ticker.PAINT_MOVE;
                        }
                        repaint(d, 0, 0, d.getWidth(), d.getHeight());
                    }
                    if (d instanceof Alert) {
                        step(((Alert) d).indicator);
                    } else if (d instanceof Form) {
                        Item[] items = ((Form) d).items;
                        for (int i = 0; i < items.length; i++) {
                            if (items[i] instanceof Gauge) {
                                step((Gauge) items[i]);
                            }
                        }
                    }
                }
            });
        }

        private void step(Gauge gauge) {
            if (gauge != null && gauge.hasIndefiniteRange() && gauge.getValue() == Gauge.CONTINUOUS_RUNNING) {
                gauge.updateIndefiniteFrame();
            }
        }
    }

    /** The emulator's side of this display: keys, pointer, commands and painting reach the current screen here. */
    private class Accessor implements DisplayAccess {
        public Display getDisplay() {
            return Display.this;
        }

        public void commandAction(Command c, Displayable d) {
            if (c.isRegularCommand()) {
                CommandListener listener = d == null ? null : d.getCommandListener();
                if (listener != null) {
                    listener.commandAction(c, d);
                }
            } else {
                Item item = c.getFocusedItem();
                ItemCommandListener listener = item.getItemCommandListener();
                if (listener != null) {
                    listener.commandAction(c.getOriginalCommand(), item);
                }
            }
        }

        public void keyPressed(int keyCode) {
            key(keyCode, 0);
        }

        public void keyRepeated(int keyCode) {
            key(keyCode, 2);
        }

        public void keyReleased(int keyCode) {
            key(keyCode, 1);
        }

        /** type 0 pressed, 1 released, 2 repeated; a GameCanvas records its game keys first. */
        private void key(final int keyCode, final int type) {
            Displayable d = current;
            if (type != 2 && d instanceof GameCanvas) {
                GameCanvas canvas = (GameCanvas) d;
                GameCanvasKeyAccess access = MIDletBridge.getGameCanvasKeyAccess(canvas);
                int gameAction = canvas.getGameAction(keyCode);
                if (gameAction != 0) {
                    if (type == 0) {
                        access.recordKeyPressed(canvas, gameAction);
                    } else {
                        access.recordKeyReleased(canvas, gameAction);
                    }
                    if (access.suppressedKeyEvents(canvas)) {
                        return;
                    }
                }
            }
            eventDispatcher.put(new Runnable() {
                public void run() {
                    Displayable shown = current;
                    if (shown == null) {
                        return;
                    }
                    if (type == 0) {
                        shown.keyPressed(keyCode);
                    } else if (type == 1) {
                        shown.keyReleased(keyCode);
                    } else {
                        shown.keyRepeated(keyCode);
                    }
                }
            });
        }

        public void pointerPressed(int x, int y) {
            pointer(EventDispatcher.PointerEvent.POINTER_PRESSED, x, y);
        }

        public void pointerReleased(int x, int y) {
            pointer(EventDispatcher.PointerEvent.POINTER_RELEASED, x, y);
        }

        public void pointerDragged(int x, int y) {
            pointer(EventDispatcher.PointerEvent.POINTER_DRAGGED, x, y);
        }

        private void pointer(final short type, final int x, final int y) {
            if (current == null) {
                return;
            }
            eventDispatcher.put(eventDispatcher.new PointerEvent(new Runnable() {
                public void run() {
                    if (type == EventDispatcher.PointerEvent.POINTER_PRESSED) {
                        current.pointerPressed(x, y);
                    } else if (type == EventDispatcher.PointerEvent.POINTER_RELEASED) {
                        current.pointerReleased(x, y);
                    } else {
                        current.pointerDragged(x, y);
                    }
                }
            }, type, x, y));
        }

        public void paint(Graphics g) {
            if (current != null) {
                try {
                    current.paint(g);
                } catch (Throwable t) {
                    t.printStackTrace();
                }
                g.translate(-g.getTranslateX(), -g.getTranslateY());
            }
        }

        public boolean isFullScreenMode() {
            return current instanceof Canvas && ((Canvas) current).fullScreenMode;
        }

        public void serviceRepaints() {
            Display.this.serviceRepaints();
        }

        public Displayable getCurrent() {
            return current;
        }

        public DisplayableUI getCurrentUI() {
            return current == null ? null : current.ui;
        }

        public void setCurrent(Displayable d) {
            Display.this.setCurrent(d);
        }

        public void sizeChanged() {
            if (current != null) {
                if (current instanceof GameCanvas) {
                    current.width = -1;
                    current.height = -1;
                    MIDletBridge.getGameCanvasKeyAccess((GameCanvas) current).initBuffer();
                }
                current.sizeChanged(Display.this);
            }
        }

        public void repaint() {
            Displayable d = current;
            if (d != null) {
                Display.this.repaint(d, 0, 0, d.getWidth(), d.getHeight());
            }
        }

        public void clean() {
            if (current != null) {
                current.hideNotify();
            }
            eventDispatcher.cancel();
            timer.cancel();
        }
    }
}
