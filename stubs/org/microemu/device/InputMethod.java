/*
 * Stand-in for MicroEmulator 2.0.4's org.microemu.device.InputMethod, whose validate checks NUMERIC
 * text with Integer.parseInt, so a NUMERIC field takes no number past 32 bits (no 16-digit card number).
 * Here NUMERIC is digits, after an optional minus sign, of any length; otherwise it does what the
 * emulator's does.
 */
package org.microemu.device;

import javax.microedition.lcdui.TextField;

/**
 * Tracks one text field's input mode and listener. Setting a listener picks lowercase letters or
 * digits from the field's constraint. Removing that same listener resets the mode to none.
 * validate accepts empty text or a lone minus sign.
 */
public abstract class InputMethod {
    public static final int INPUT_NONE = 0;
    public static final int INPUT_123 = 1;
    public static final int INPUT_ABC_UPPER = 2;
    public static final int INPUT_ABC_LOWER = 3;

    int inputMode = INPUT_NONE;
    protected InputMethodListener inputMethodListener = null;
    protected int maxSize;

    public abstract void dispose();

    public abstract int getGameAction(int keyCode);

    public abstract int getKeyCode(int gameAction);

    public abstract String getKeyName(int keyCode) throws IllegalArgumentException;

    public void removeInputMethodListener(InputMethodListener l) {
        if (l == inputMethodListener) {
            inputMethodListener = null;
            setInputMode(INPUT_NONE);
        }
    }

    public void setInputMethodListener(InputMethodListener l) {
        inputMethodListener = l;
        switch (l.getConstraints() & TextField.CONSTRAINT_MASK) {
        case TextField.ANY:
        case TextField.EMAILADDR:
        case TextField.URL:
            setInputMode(INPUT_ABC_LOWER);
            break;
        case TextField.NUMERIC:
        case TextField.PHONENUMBER:
        case TextField.DECIMAL:
            setInputMode(INPUT_123);
            break;
        }
    }

    public int getInputMode() {
        return inputMode;
    }

    public void setInputMode(int mode) {
        inputMode = mode;
    }

    public void setMaxSize(int maxSize) {
        this.maxSize = maxSize;
    }

    public static boolean validate(String text, int constraints) {
        if (text == null || text.length() == 0 || text.equals("-")) {
            return true;
        }
        switch (constraints & TextField.CONSTRAINT_MASK) {
        case TextField.NUMERIC:
            for (int i = text.charAt(0) == '-' ? 1 : 0; i < text.length(); i++) {
                if (!Character.isDigit(text.charAt(i))) {
                    return false;
                }
            }
            return true;
        case TextField.DECIMAL:
            try {
                Double.valueOf(text);
            } catch (NumberFormatException e) {
                return false;
            }
            return true;
        default:
            return true;
        }
    }
}
