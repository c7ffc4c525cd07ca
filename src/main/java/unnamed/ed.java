package unnamed;

public class ed extends hd {

	public String protocol;
	public int contactId;
	public String profileLogin;
	public int status;
	public ChannelGroup newGroup;
	public ChannelList newContact;

	public ed() {
		super("IMAddProfileResult");
	}

	public final void parse(Message m) throws ParseException {
		if (m.name.equals("im-addprofile-ok")) {
			resultCode = 0;
			protocol = m.getAttribute("protocol");
			m.requireAttribute("accountName");
			contactId = m.getIntAttribute("contactID");
			profileLogin = m.requireAttribute("profileLogin");
			status = m.getIntAttribute("status");
			Message existinggroup;
			if ((existinggroup = m.getChild("im-newgroup")) != null) {
				newGroup = new ChannelGroup(existinggroup
						.getIntAttribute("groupID"), existinggroup
						.requireAttribute("groupName"));
			}
			Message existingcontact;
			if ((existingcontact = m.getChild("im-newcontact")) != null) {
				newContact = new ChannelList(existingcontact
						.getIntAttribute("contactID"), existingcontact
						.requireAttribute("contactName"));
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
