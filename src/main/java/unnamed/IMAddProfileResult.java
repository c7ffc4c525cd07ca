/*
 * Parses the im-addprofile reply. The ok form sets resultCode 0 and reads the protocol, contact
 * id, login and status, plus an optional new group and new contact. The fail form sets resultCode
 * 1 and selects the reason.
 */
package unnamed;

public class IMAddProfileResult extends ServerResult {

	public String protocol;
	public int contactId;
	public String profileLogin;
	public int status;
	public Group newGroup;
	public Contact newContact;

	public IMAddProfileResult() {
		super("IMAddProfileResult");
	}

	public final void parse(XmlElement m) throws ParseException {
		if (m.name.equals("im-addprofile-ok")) {
			resultCode = 0;
			protocol = m.getAttribute("protocol");
			// accountName must be present, but its value is not kept.
			m.requireAttribute("accountName");
			contactId = m.getIntAttribute("contactID");
			profileLogin = m.requireAttribute("profileLogin");
			status = m.getIntAttribute("status");
			XmlElement existinggroup;
			// newGroup and newContact stay null when their child elements are absent.
			if ((existinggroup = m.getChild("im-newgroup")) != null) {
				newGroup = new Group(existinggroup
						.getIntAttribute("groupID"), existinggroup
						.requireAttribute("groupName"));
			}
			XmlElement existingcontact;
			if ((existingcontact = m.getChild("im-newcontact")) != null) {
				newContact = new Contact(existingcontact
						.getIntAttribute("contactID"), existingcontact
						.requireAttribute("contactName"));
				// The new contact's groupID is read after construction and set on its groupId
				// field.
				newContact.groupId = existingcontact.getIntAttribute("groupID");
			}
		} else if (m.name.equals("im-addprofile-fail")) {
			resultCode = 1;
			String reason = m.getAttribute("reason");
			selectOption(reason);
		} else {
			throw new ParseException("Unrecognized name: " + m.name);
		}
	}

}
