/*
 * Holds a session address and a contact id, and writes them as one empty im-removecontact element
 * with cid set to the formatted address and contactID set to the id in decimal.
 */
package unnamed;

/**
 * Removes a contact: im-removecontact.
 */
public final class RemoveContactRequest extends NamedBase {
    private Address session;
    private int contactId;

    public RemoveContactRequest(Address session, int contactId) {
        super("im-removecontact");
        this.session = session;
        this.contactId = contactId;
    }

    public final void writeTo(RequestWriter writer) {
        writer.writeEmptyElement(name, new String[] {"cid", "contactID"},
                new String[] {session.format(), String.valueOf(contactId)});
    }
}
