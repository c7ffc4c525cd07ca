/*
 * Stores six fields at construction. writeTo writes them as the attributes of a single empty
 * im-addprofile element, with the two ids as decimal text.
 */
package unnamed;

/**
 * Adds a buddy (an IM profile) to a contact: im-addprofile.
 */
public final class ImAddProfileRequest extends NamedBase {
    private Address session;
    private String protocol;
    private String accountName;
    private String profileLogin;
    private int groupId;
    private int contactId;

    public ImAddProfileRequest(Address session, String protocol, String accountName, String profileLogin,
            int groupId, int contactId) {
        super("im-addprofile");
        this.session = session;
        this.protocol = protocol;
        this.accountName = accountName;
        this.profileLogin = profileLogin;
        this.groupId = groupId;
        this.contactId = contactId;
    }

    public final void writeTo(RequestWriter writer) {
        // The attribute names and values are matched by index; for example, groupId 3 and
        // contactId 7 become groupID="3" and contactID="7".
        writer.writeEmptyElement(name,
                new String[] {"cid", "protocol", "accountName", "profileLogin", "groupID", "contactID"},
                new String[] {session.format(), protocol, accountName, profileLogin,
                        String.valueOf(groupId), String.valueOf(contactId)});
    }
}
