package unnamed;

public class ContactUpdateResult extends IMResult {
    public ContactUpdateResult(int r) {
        this();
        this.result = r;
    }

    public ContactUpdateResult() {
        super("IMUpdateContactResult");
        this.options = new String[]{"contact-not-found"};
    }

    public final void parse(XmlElement xmlElement) throws ProtocolException2 {
        if (xmlElement.name.equals("im-updatecontact-ok")) {
            this.result = 0;
            xmlElement.requireAttribute("contactName");
            xmlElement.getIntAttribute("contactID");
            return;
        }
        if (xmlElement.name.equals("im-updatecontact-fail")) {
            this.result = 2;
            selectOption(xmlElement.getAttribute("reason"));
            return;
        }
        throw new ProtocolException2(new StringBuffer().append("Unrecognized name: ").append(xmlElement.name).toString());
    }
}
