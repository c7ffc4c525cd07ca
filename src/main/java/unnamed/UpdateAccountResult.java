/*
 * Parses the server's reply to an account update into resultCode and the account's new values.
 */
package unnamed;

/**
 * The reply to im-updateaccount: im-updateaccount-ok (0) with the account's new values,
 * or im-updateaccount-fail (1).
 */
public final class UpdateAccountResult extends ServerResult {
    public String protocol;
    public String newName;
    public String newPassword;
    public String nick;
    public String settings;

    public UpdateAccountResult() {
        super("IMUpdateAccountResult");
    }

    public final void parse(XmlElement element) throws ParseException {
        if (element.name.equals("im-updateaccount-ok")) {
            resultCode = 0;
            // protocol is read with requireAttribute, while the other values are read with
            // getAttribute and may be absent.
            protocol = element.requireAttribute("protocol");
            newName = element.getAttribute("newName");
            newPassword = element.getAttribute("newPassword");
            nick = element.getAttribute("nick");
            settings = element.getAttribute("settings");
        } else if (element.name.equals("im-updateaccount-fail")) {
            resultCode = 1;
            // On failure the reason text is mapped to selectedIndex through options.
            selectOption(element.getAttribute("reason"));
        } else {
            // Any other element name is rejected.
            throw new ParseException("Unrecognized name: " + element.name);
        }
    }
}
