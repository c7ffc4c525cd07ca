/*
 * Holds the session address, protocol, account name, profile login, profile group and contact id
 * of a buddy to remove, and writes them all as one empty im-removeprofile element.
 */
package unnamed;

/**
 * Removes a buddy (an IM profile) from a contact: im-removeprofile.
 */
public final class RemoveProfileRequest extends NamedBase {
    private Address session;
    private String protocol;
    private String accountName;
    private String profileLogin;
    private String profileGroup;
    private int contactId;

    public RemoveProfileRequest(Address session, String protocol, String accountName, String profileLogin,
            String profileGroup, int contactId) {
        super("im-removeprofile");
        this.session = session;
        this.protocol = protocol;
        this.accountName = accountName;
        this.profileLogin = profileLogin;
        this.profileGroup = profileGroup;
        this.contactId = contactId;
    }

    public final void writeTo(RequestWriter writer) {
        // Attribute names and values are paired by position, so both arrays must keep the same
        // order and length; cid carries the formatted session address and contactID the id in
        // decimal.
        writer.writeEmptyElement(name,
                new String[] {"cid", "protocol", "accountName", "profileLogin", "profileGroup", "contactID"},
                new String[] {session.format(), protocol, accountName, profileLogin, profileGroup,
                        String.valueOf(contactId)});
    }
}
