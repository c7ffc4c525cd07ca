/*
 * Reads the answer to a profile save. A save-profile-ok element sets resultCode 1 after requiring
 * a cid parsed by Address.parse. A save-profile-failed element sets resultCode 2 and picks one of
 * the three options as its reason. Any other element throws ParseException.
 */
package unnamed;

public final class SaveProfileResult extends ServerResult {
    public SaveProfileResult() {
        super("SaveProfileResult");
        options = new String[]{"profile-error", "no-permission", "database-error"};
    }

    public final void parse(XmlElement xmlElement) throws ParseException {
        if (xmlElement.name.equals("save-profile-ok")) {
            resultCode = 1;
            Address.parse(xmlElement.requireAttribute("cid"));
        } else if (xmlElement.name.equals("save-profile-failed")) {
            resultCode = 2;
            selectOption(xmlElement.getAttribute("reason"));
        } else {
            throw new ParseException(new StringBuffer().append("Unknown SaveProfileResult: ").append(xmlElement.name).toString());
        }
    }
}
