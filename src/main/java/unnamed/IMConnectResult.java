/*
 * Parses the reply to an IM connect. im-connect-ok sets resultCode 0 and fills accountName,
 * password, nick and an integer status. im-connect-fail sets resultCode 1 and matches its reason
 * against the four options. Any other element name raises ParseException.
 */
package unnamed;

public class IMConnectResult extends ServerResult {

    public String accountName;
    public String password;
    public String nick;
    public int status;

    public IMConnectResult() {
        super("IMConnectResult");

        String[] strings = new String[4];

        strings[0] = "account-not-found";
        strings[1] = "server-error";
        strings[2] = "invalid-protocol";
        strings[3] = "incorrect-password";

        options = strings;
    }

    public final void parse(XmlElement element) throws ParseException {
        if (element.name.equals("im-connect-ok")) {
            resultCode = 0;
            element.getAttribute("protocol");
            accountName = element.requireAttribute("accountName");
            password = element.requireAttribute("password");
            nick = element.getAttribute("nick");
            status = element.getIntAttribute("status");
        } else {
            if (element.name.equals("im-connect-fail")) {
                // Failure here is 1, where ConnectResult uses -1, so callers should test for 0
                // rather than a specific failure value.
                resultCode = 1;
                selectOption(element.getAttribute("reason"));
                return;
            }

            throw new ParseException(new StringBuffer().append("Unrecognized: ").append(element.name).toString());
        }
    }
}
