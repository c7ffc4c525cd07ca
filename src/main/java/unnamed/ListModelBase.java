package unnamed;

public abstract class ListModelBase extends AccountKey {
    public int      count;

    public ListModelBase(Address chan, int count) {
        super(chan);
        this.count = count;
    }

    /**
     * Get the items of this list.
     *
     * @return The items of this list
     */
    public abstract ChatUser[] getItems();

}
