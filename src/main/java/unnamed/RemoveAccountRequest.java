/*
 * Builds the im-removeaccount request as one empty element with cid, userID, protocol and
 * accountName attributes in that order. The cid is formatted, and userID turned into decimal text,
 * only at write time.
 */
package unnamed;

public final class RemoveAccountRequest extends NamedBase {
    public RemoveAccountRequest(Address cid, int userID, String protocol, String accountName) {
        super("im-removeaccount");
        this.cid = cid;
        this.userId = userID;
        this.protocol = protocol;
        this.accountName = accountName;
    }

    public final void writeTo(RequestWriter xmlWriter) {
        xmlWriter.writeEmptyElement(this.name, new String[]{"cid", "userID", "protocol", "accountName"}, new String[]{
                cid.format(), String.valueOf(userId), protocol, accountName
        });
    }

    private Address cid;
    private int userId;
    private String protocol;
    private String accountName;
}
