/*
 * Builds a create-channel request and writes it as a single empty element whose attributes carry
 * every setting. Only the site, name, password, privacy and parent are supplied by the caller.
 */
package unnamed;

/**
 * Request to create a channel.
 */
public final class CreateChannelCommand extends NamedBase {
    private int type;
    /**
     * A value of -1 is the default when no parent is given; the constructor always overwrites it.
     */
    private int parentId = -1;
    private int userLimit;
    private String channelName;
    private String password;
    private boolean permanent;
    private boolean isPrivate;
    private String site;

    public CreateChannelCommand(String site, String channelName, String password, boolean isPrivate, int parentId) {
        super("create-channel");
        // A site is required, so an empty string fails in the same way as null.
        if (site == null || site.equals("")) {
            throw new IllegalArgumentException("Site null/empty");
        }
        // The type is fixed at 1 and the channel is never permanent; userLimit is never set, so it
        // goes out as 0.
        this.type = 1;
        this.site = site;
        this.channelName = channelName;
        this.password = password;
        this.permanent = false;
        this.isPrivate = isPrivate;
        this.parentId = parentId;
    }

    public final void writeTo(RequestWriter writer) {
        // The names and values are parallel arrays, so an attribute added to one must go at the
        // same position in the other.
        writer.writeEmptyElement(
                this.name,
                new String[]{"type", "site", "name", "password", "permanent", "private", "parentID", "userLimit"},
                new String[]{
                        String.valueOf(this.type),
                        this.site,
                        this.channelName,
                        this.password,
                        String.valueOf(this.permanent),
                        String.valueOf(this.isPrivate),
                        String.valueOf(this.parentId),
                        String.valueOf(this.userLimit)
                }
        );
    }
}
