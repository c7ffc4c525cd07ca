/*
 * Builds an im-updateaccount request for one account. writeTo writes a single empty element named
 * by this.name with six attributes. The attribute names and values are paired by array position:
 * cid from account.format(), then protocol, account name, new name, new password and settings.
 */
package unnamed;

public final class UpdateAccountRequest extends NamedBase {
    private Address account;
    private String protocol;
    private String accountName;
    private String newPassword;
    private String newName;
    private String settings;

    public UpdateAccountRequest(Address account, String protocol, String accountName, String newName, String newPassword, String settings) {
        super("im-updateaccount");
        this.account = account;
        this.protocol = protocol;
        this.accountName = accountName;
        this.newName = newName;
        this.newPassword = newPassword;
        this.settings = settings;
    }

    public final void writeTo(RequestWriter writer) {
        writer.writeEmptyElement(this.name, new String[]{"cid", "protocol", "accountName", "newName", "newPassword", "settings"}, new String[]{this.account.format(), this.protocol, this.accountName, this.newName, this.newPassword, this.settings});
    }
}
