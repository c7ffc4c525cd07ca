/*
 * Holds one person's IM profiles, keyed by protocol, and builds them from XML through fromNode.
 * addProfile writes the contact id into each profile's flags. For the CBE protocol it also sets
 * the profile's alias to contactName, and setContactName keeps that alias in step later on.
 */
package unnamed;

import java.util.Hashtable;

public final class Contact {

    public int contactId;
    public int groupId;

    public String contactName;

    /**
     * Keys are protocol strings, so adding a second profile for the same protocol replaces the
     * first.
     */
    private Hashtable profiles = new Hashtable();

    public Contact(int contactId, String contactName) {
        this.contactId = contactId;
        this.contactName = contactName;
    }

    public final void addProfile(ProfileInfo profile) {
        if ("CBE".equals(profile.protocol)) {
            // The CBE profile takes the contact name as its alias
            profile.setAlias(contactName);
        }

        profile.flags = contactId;
        profiles.put(profile.protocol, profile);
    }

    public final ProfileInfo getProfile(String protocol) {
        return (ProfileInfo)profiles.get(protocol);
    }

    public final int getProfileCount() {
        return profiles.size();
    }

    /**
     * Returns the status of the profile for the given protocol, or -1 if the contact has no such
     * profile.
     */
    public final int getProfileType(String protocol) {
        ProfileInfo profileInfo;

        if ((profileInfo = getProfile(protocol)) == null) {
            return -1;
        }
        else {
            return profileInfo.status;
        }
    }

    /**
     * contactName is required; each im-profile child is added in document order, so a later child
     * with the same protocol overrides an earlier one.
     */
    public static Contact fromNode(XmlElement node) throws ParseException {
        XmlElement[] profileElements;
        Contact  ret;

        ret = new Contact(node.getIntAttribute("contactID"),
                          node.requireAttribute("contactName"));

        ret.groupId = node.getIntAttribute("groupID");

        profileElements = node.getChildren("im-profile");

        for (int i = 0;  i < profileElements.length;  i++) {
            ret.addProfile(ProfileInfo.fromMessage(profileElements[i]));
        }

        return ret;
    }

    public final void removeProfile(String protocol) {
        profiles.remove(protocol);
    }

    public final void setContactName(String contactName) {
        this.contactName = contactName;

        if (getProfile("CBE") != null) {
            getProfile("CBE").setAlias(contactName);
        }
    }

}
