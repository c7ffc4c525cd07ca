/*
 * Holds one chat user: an address key, username, status, role, and an optional profile and
 * options. It is built either directly with argument checks or from a user XML element, and
 * getSortName makes it sort by username.
 */
package unnamed;

public final class ChatUser extends AccountKey implements SortNamed {
    public ChatUser(Address address, String username, int status, int role) {
        super(address);
        this.key = address;
        // Rejects a null or empty username, a negative status and a role of zero or below; note
        // that the XML path below accepts role 0.
        if (username == null || username.equals("")) throw new IllegalArgumentException("username");
        if (status < 0) throw new IllegalArgumentException((new StringBuffer()).append("status= ").append(status).toString());
        if (role <= 0) throw new IllegalArgumentException((new StringBuffer()).append("roleType= ").append(role).toString());
        this.username = username;
        this.status = status;
        this.role = role;
    }

    public ChatUser(XmlElement xmlElement) throws ParseException {
        parse(xmlElement);
    }

    private void parse(XmlElement xmlElement) throws ParseException {
        if (!xmlElement.name.equals("user"))
            throw new ParseException((new StringBuffer()).append("Expected user/").append(xmlElement.name).toString());
        String attribute;
        // The cid attribute is optional; key is set from it only when it is present.
        if ((attribute = xmlElement.getAttribute("cid")) != null) key = Address.parse(attribute);
        username = xmlElement.requireAttribute("username");
        status = xmlElement.getIntAttribute("status");
        if (status < 0)
            throw new ParseException((new StringBuffer()).append("status = ").append(status).toString());
        role = xmlElement.getIntAttribute("role");
        // Parsed roles must lie in 0..4096 inclusive, so 4096 passes and 4097 throws.
        if (role < 0 || role > 4096)
            throw new ParseException((new StringBuffer()).append("role = ").append(role).toString());
        xmlElement.getBooleanAttribute("hasAV");
        if ((attribute = xmlElement.getAttribute("talk")) != null) {
            attribute.equals("true");
        }
        XmlElement profileElement;
        // Profile and options stay null unless their child elements are present.
        if ((profileElement = xmlElement.getChild("user-profile")) != null) {
            profile = new UserProfile();
            profile.readFields(profileElement);
        }
        XmlElement optionsElement;
        if ((optionsElement = xmlElement.getChild("user-options")) != null) {
            options = new UserOptions();
            options.parse(optionsElement);
        }
    }

    public final String getSortName() {
        return username;
    }

    public int status;
    public UserProfile profile;
    public int role;
    public String username;
    private UserOptions options;
}
