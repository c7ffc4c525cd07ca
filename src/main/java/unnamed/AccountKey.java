package unnamed;

/**
 * Something identified by a CID: a user or a channel.
 */
public class AccountKey {
    public Address key;

    public AccountKey() {
    }

    public AccountKey(Address key) {
        this.key = key;
    }
}
