/*
 * Holds one key press: its raw key code and the game action mapped from it.
 */
package unnamed;

public final class KeyEvent extends Event {
    public int keyCode;
    public int gameAction;

    public KeyEvent(int keyCode, int gameAction) {
        this.keyCode = keyCode;
        this.gameAction = gameAction;
    }
}
