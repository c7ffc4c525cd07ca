/*
 * Reads the server's answer to a login. A login-ok element sets resultCode 0 and takes cid,
 * username and an optional role. A login-failed element sets resultCode -1 and picks its reason
 * through selectOption from options. Any other element name throws ParseException.
 */
package unnamed;

public final class LoginResult extends ServerResult {
    public LoginResult() {
        super("LoginResult");
        this.options = new String[]{"incorrect-password", "auth-failed", "user-banned", "user-limit-exceeded", "user-type-not-allowed", "site-does-not-exist", "user-cid-not-found", "name-in-use", "unknown-login-type", "profanity-in-name", "name-reserved", "already-loggedin", "domain-not-allowed", "ip-not-allowed", "illegal-username", "subscribe-server-fail", "subscribe-fail", "subscribe-ok", "send-sms"};
    }

    public final void parse(XmlElement xmlElement) throws ParseException {
        if (xmlElement.name.equals("login-ok")) {
            this.resultCode = 0;
            this.cid = Address.parse(xmlElement.requireAttribute("cid"));
            this.username = xmlElement.requireAttribute("username");
            // A missing role attribute keeps the current field value, which is 0 on a new instance
            // since the constructor never sets it.
            this.role = xmlElement.getIntAttributeOrDefault("role", this.role);
            return;
        }
        if (xmlElement.name.equals("login-failed")) {
            this.resultCode = -1;
            this.selectOption(xmlElement.getAttribute("reason"));
            return;
        }
        throw new ParseException(new StringBuffer().append("Unknown LoginResult: ").append(xmlElement.name).toString());
    }

    public Address cid;
    public int role;
    public String username;
}
