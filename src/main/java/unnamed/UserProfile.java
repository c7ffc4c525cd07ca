/*
 * Holds a user's account data and named profile fields read from a user-profile element.
 * readFields fills the attributes and adds a ProfileField for every child whose text is not blank.
 * setProfileField adds or replaces one field by name. Fields are keyed by name, so a later field
 * with the same name replaces an earlier one.
 */
package unnamed;

import java.util.Enumeration;
import java.util.Hashtable;

/**
 * <code>UserProfile</code> represents profile associated with a user.
 */
public final class UserProfile {
    public String username;
    public String userPassword;
    public String avatar;
    public String alias;
    public Hashtable profileFields = new Hashtable();
    public int userId;

    public final void readFields(XmlElement xmlElement) throws ParseException {
        if (!xmlElement.name.equals("user-profile")) {
            throw new ParseException(new StringBuffer().append("Expect: user-profile/").append(xmlElement.name).toString());
        }
        this.username = xmlElement.getAttribute("username");
        // A missing userID becomes -1.
        this.userId = xmlElement.getIntAttributeOrDefault("userID", -1);
        this.userPassword = xmlElement.getAttribute("password");
        // The accessAll flag and role are read but not stored.
        xmlElement.getBooleanAttribute("accessAll");
        this.avatar = xmlElement.getAttribute("avatar");
        this.alias = xmlElement.getAttribute("alias");
        xmlElement.getIntAttributeOrDefault("role", 0);
        XmlElement[] fields = xmlElement.getChildren("profile-field");
        if (fields != null) {
            for (int i = 0; i < fields.length; i++) {
                // Every profile-field needs a name attribute; its type may be null.
                String name = fields[i].requireAttribute("name");
                String type = fields[i].getAttribute("type");
                String value = fields[i].text;
                // Fields that are empty or only whitespace are left out, so getProfileField
                // returns null for them.
                if (value != null && !value.trim().equals("")) {
                    this.profileFields.put(name, new ProfileField(name, value, type));
                }
            }
        }
    }

    public final ProfileField getProfileField(String name) {
        return (ProfileField) this.profileFields.get(name);
    }

    public final void setProfileField(String name, Object value) {
        // The value is stored as its toString text with type 1. A null value is not accepted,
        // because toString is called on it.
        putField(new ProfileField(name, value.toString(), 1));
    }

    private void putField(ProfileField field) {
        this.profileFields.put(field.name, field);
    }

    public final Enumeration getFieldNames() {
        return this.profileFields.keys();
    }
}
