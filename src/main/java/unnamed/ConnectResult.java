/*
 * Parses the server's reply to a connect request. A connect-ok element sets resultCode 0 and reads
 * the client address from its cid attribute. A connect-failed element sets -1 and matches its
 * reason against the options table. Any other element name raises ParseException.
 */
package unnamed;

public final class ConnectResult extends ServerResult {

    public Address clientId;

    public ConnectResult() {
        super("ConnectResult");

        // The failure reasons are stored in options in this order for selectOption to match the
        // reason attribute against.
        String[] strings = new String[5];
        strings[0] = "ip-not-allowed";
        strings[1] = "service-suspended";
        strings[2] = "user-limit-exceeded";
        strings[3] = "already-connected";
        strings[4] = "version-incompatible";

        options = strings;
    }

    public final void parse(XmlElement element) throws ParseException {

        if (element.name.equals("connect-ok")) {
            resultCode = 0;
            clientId = Address.parse(element.requireAttribute("cid"));
            return;
        }
        if (element.name.equals("connect-failed")) {
            resultCode = -1;
            selectOption(element.getAttribute("reason"));
            return;
        } else {
            throw new ParseException(new StringBuffer().append("Unknown ConnectResult: ").append(element.name).toString());
        }
    }
}
