/*
 * Writes an im-updatecontact request as one empty element. The element carries the formatted
 * client address as cid, the contactID as a decimal string and the contactName, in that attribute
 * order.
 */
package unnamed;

public final class UpdateContactRequest extends NamedBase
{

    private Address clientId;
    private int contactId;
    private String contactName;

    public UpdateContactRequest(Address clientid, int contactId, String contactName) {
        super("im-updatecontact");
        clientId = clientid;
        this.contactId = contactId;
        this.contactName = contactName;
    }

    public final void writeTo(RequestWriter xmlwriter)
    {
        String[] keys = new String[3];
        keys[0] = "cid";
        keys[1] = "contactID";
        keys[2] = "contactName";

        String[] args = new String[3];
        args[0] = clientId.format();
        args[1] = String.valueOf(contactId);
        args[2] = contactName;

        xmlwriter.writeEmptyElement(name, keys, args);
    }
}
