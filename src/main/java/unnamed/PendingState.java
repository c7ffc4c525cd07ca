package unnamed;

public final class PendingState {
    public int index;
    public boolean selected;

    public PendingState(ChatSession session, int index) {
        this.index = index;
    }
}
