/*
 * Holds an index and a selection flag; the constructor stores only the index.
 */
package unnamed;

public final class ConnectionStatus {
    public int index;
    public boolean selected;

    public ConnectionStatus(ChatSession session, int index) {
        this.index = index;
    }
}
