package unnamed;

/**
 * Indicates whether a given profile account was deleted.
 */
public class RemoveProfileResult extends ServerResult {
    public RemoveProfileResult() {
        super("IMRemoveProfileResult");
    }

    /**
     * Parse the status of the remove operation. If successful, then
     * the server has deleted the profile. If unsuccessful, then it indicates
     * why the operation failed.
     */
    public final void parse(final XmlElement msg) throws ParseException {
        if (msg.name.equals("im-removeprofile-ok")) {
            resultCode = 0;
            msg.requireAttribute("protocol");
            msg.requireAttribute("accountName");
            msg.requireAttribute("profileLogin");
            msg.getIntAttribute("contactID");
        } else if (msg.name.equals("im-removeprofile-fail")) {
            resultCode = 1;
            selectOption(msg.getAttribute("reason"));
        } else {
            throw new ParseException("Unrecognized name: "
                + msg.name);
        }
    }
}
