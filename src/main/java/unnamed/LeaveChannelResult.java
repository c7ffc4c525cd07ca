/*
 * Turns the server's answer to a leave request into a numeric result code, reading only the
 * element name plus the reason attribute on failure.
 */
package unnamed;

/**
 * The reply to leave-channel: leave-ok (1) or leave-failed (2).
 */
public final class LeaveChannelResult extends ServerResult {
    public LeaveChannelResult() {
        super("LeaveChannelResult");
    }

    public final void parse(XmlElement element) throws ParseException {
        if (element.name.equals("leave-ok")) {
            resultCode = 1;
        } else if (element.name.equals("leave-failed")) {
            resultCode = 2;
            selectOption(element.getAttribute("reason"));
        } else {
            // Any other element name is rejected rather than leaving the previous result code in
            // place.
            throw new ParseException("Unknown LeaveChannelResult: " + element.name);
        }
    }
}
