/*
 * parse fills the groups and contacts arrays from the ok reply, or records the failure reason; the
 * getters return whatever parse last left. Both arrays start empty, so they are never null, even
 * after a failure reply.
 */
package unnamed;

/**
 * The reply to im-getcontactlist: im-getcontactlist-ok (0) with an im-group element per group
 * and an im-contact element per contact, or im-getcontactlist-fail (1).
 */
public final class GroupListResult extends ServerResult {
    private Group[] categories = new Group[0];
    private Contact[] contacts = new Contact[0];

    public GroupListResult() {
        super("IMGetContactListResult");
    }

    public final void parse(XmlElement element) throws ParseException {
        if (element.name.equals("im-getcontactlist-ok")) {
            // Here 0 means success, unlike CreateChannelResult, where success is 1.
            resultCode = 0;
            XmlElement[] groups = element.getChildren("im-group");
            categories = new Group[groups.length];
            // Groups and contacts are kept in the order their elements appear.
            for (int i = 0; i < groups.length; i++) categories[i] = Group.parse(groups[i]);
            XmlElement[] items = element.getChildren("im-contact");
            contacts = new Contact[items.length];
            for (int i = 0; i < items.length; i++) contacts[i] = Contact.fromNode(items[i]);
        } else if (element.name.equals("im-getcontactlist-fail")) {
            resultCode = 1;
            selectOption(element.getAttribute("reason"));
        } else {
            throw new ParseException("Unrecognized name: " + element.name);
        }
    }

    public final Group[] getCategories() {
        return categories;
    }

    public final Contact[] getContacts() {
        return contacts;
    }
}
