/*
 * Parses the server's reply to a contact update. A success element sets resultCode 0, and a
 * failure element sets 2 and matches its reason against the options list.
 */
package unnamed;

public class ContactUpdateResult extends ServerResult {
    public ContactUpdateResult(int r) {
        this();
        this.resultCode = r;
    }

    public ContactUpdateResult() {
        super("IMUpdateContactResult");
        this.options = new String[]{"contact-not-found"};
    }

    public final void parse(XmlElement xmlElement) throws ParseException {
        if (xmlElement.name.equals("im-updatecontact-ok")) {
            this.resultCode = 0;
            // The name and id are read without being stored; this only checks that the success
            // reply carries them.
            xmlElement.requireAttribute("contactName");
            xmlElement.getIntAttribute("contactID");
            return;
        }
        if (xmlElement.name.equals("im-updatecontact-fail")) {
            this.resultCode = 2;
            selectOption(xmlElement.getAttribute("reason"));
            return;
        }
        // Any other element name is rejected, so a caller never sees a half-filled result.
        throw new ParseException(new StringBuffer().append("Unrecognized name: ").append(xmlElement.name).toString());
    }
}
