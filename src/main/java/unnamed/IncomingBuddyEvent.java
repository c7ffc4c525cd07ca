/*
 * Parses an im-incomingbuddy event into three arrays. Each im-buddy child becomes a ProfileInfo
 * under the event's protocol, and may also carry one im-newgroup and one im-newcontact child.
 * These are parsed into Group and Contact objects. The results are gathered in Vectors and copied
 * into typed arrays at the end.
 */
package unnamed;

import java.util.Vector;

public class IncomingBuddyEvent extends ServerEvent {

    public String protocol;
    public ProfileInfo buddies[];
    public Group newGroups[];
    public Contact newContacts[];

    public IncomingBuddyEvent() {
        super("im-incomingbuddy");
    }

    public final void handleElement(XmlElement xmlelement)
            throws ParseException {
        xmlelement.getIntAttribute("userID");
        protocol = xmlelement.getAttribute("protocol");
        xmlelement.requireAttribute("accountName");
        XmlElement[] buddyNodes = null;
        buddyNodes = xmlelement.getChildren("im-buddy");
        Vector buddiesVec = new Vector();
        Vector groupsVec = new Vector();
        Vector contactsVec = new Vector();
        XmlElement newGroupsNode = null;
        XmlElement newContactsNode = null;

        for (int i = 0; i < buddyNodes.length; i++) {
            ProfileInfo p = new ProfileInfo(protocol, buddyNodes[i].requireAttribute("profileLogin"));

            // The buddy's contactID is kept in the ProfileInfo's flags field, and profileGroup
            // goes into label.
            p.flags = (buddyNodes[i].getIntAttribute("contactID"));
            p.setStatus(buddyNodes[i].getIntAttribute("status"));
            p.label = (buddyNodes[i].getAttribute("profileGroup"));
            p.setAlias(buddyNodes[i].getAttribute("profileNick"));
            buddiesVec.addElement(p);

            // getChild returns at most one node per buddy, so each buddy adds at most one group
            // and one contact. For example, three buddies of which one has a new group give a
            // newGroups array of length 1.
            if ((newGroupsNode = buddyNodes[i].getChild("im-newgroup")) != null)
                groupsVec.addElement(Group.parse(newGroupsNode));

            if ((newContactsNode = buddyNodes[i].getChild("im-newcontact")) != null)
                contactsVec.addElement(Contact.fromNode(newContactsNode));
        }

        buddies = (ProfileInfo[]) (ProfileInfo[]) ArrayUtil.toArray(buddiesVec,
                new ProfileInfo[buddiesVec.size()]);

        // newGroups and newContacts are assigned only when something was found, so they keep their
        // previous value, possibly null. buddies, by contrast, always gets an array sized to the
        // list.
        if (groupsVec.size() > 0) {
            newGroups = (Group[]) ArrayUtil.toArray(groupsVec, new Group[groupsVec.size()]);
        }

        if (contactsVec.size() > 0) {
            newContacts = (Contact[]) ArrayUtil.toArray(contactsVec, new Contact[contactsVec.size()]);
        }
    }
}
