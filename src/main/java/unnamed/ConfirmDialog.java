/*
 * Builds a CONFIRMATION alert with no timeout, adds one command for each flag bit set, and blocks
 * in wait until commandAction records a button and calls notifyAll. Afterwards the screen shown
 * before the alert is restored. The dialog is both the listener and the lock, so the wait and the
 * write of the result share one monitor.
 */
package unnamed;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.AlertType;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;

/**
 * A question in a modal alert. The buttons are the flags of a canvas dialog (1 yes, 2 no, 4 ok,
 * 8 cancel); showAndWait blocks the calling thread and returns the flag of the button chosen.
 */
public final class ConfirmDialog implements CommandListener {
    /**
     * The three tables are parallel: index i gives a button's flag, its label string id and its
     * command type.
     */
    private static final int[] BUTTONS = { 1, 2, 4, 8 };
    private static final int[] LABELS = { 9001, 9002, 9003, 9004 };
    private static final int[] TYPES = { Command.OK, Command.CANCEL, Command.OK, Command.CANCEL };

    private Command[] commands = new Command[BUTTONS.length];
    private int result;

    private ConfirmDialog() {
    }

    public static int showAndWait(String title, String text, int flags, Display display) {
        ConfirmDialog dialog = new ConfirmDialog();
        Displayable previous = display.getCurrent();
        Alert alert = new Alert(title, text, null, AlertType.CONFIRMATION);
        alert.setTimeout(Alert.FOREVER);
        for (int i = 0; i < BUTTONS.length; i++) {
            // For example, flags 3 (1|2) adds only the yes and no commands, with priorities 0 and
            // 1.
            if ((flags & BUTTONS[i]) > 0) {
                dialog.commands[i] = new Command(ChatCanvas.strings.getString(LABELS[i]), TYPES[i], i);
                alert.addCommand(dialog.commands[i]);
            }
        }
        alert.setCommandListener(dialog);
        synchronized (dialog) {
            display.setCurrent(alert);
            while (dialog.result == 0) {
                try {
                    dialog.wait();
                } catch (InterruptedException e) {
                    // An interrupt ends the wait early, and the method then returns 0.
                    break;
                }
            }
        }
        if (previous != null) {
            display.setCurrent(previous);
        }
        return dialog.result;
    }

    public final synchronized void commandAction(Command c, Displayable d) {
        for (int i = 0; i < commands.length; i++) {
            if (c == commands[i]) {
                result = BUTTONS[i];
            }
        }
        notifyAll();
    }
}
