/*
 * Parses the reply to a group update into resultCode and, on success, a Group built from the
 * element.
 */
package unnamed;

/**
 * The reply to im-updategroup: im-updategroup-ok (0) with the group's new name, or
 * im-updategroup-fail (1).
 */
public final class UpdateGroupResult extends ServerResult {
    public Group group;

    public UpdateGroupResult() {
        super("IMUpdateGroupResult");
    }

    public final void parse(XmlElement element) throws ParseException {
        if (element.name.equals("im-updategroup-ok")) {
            resultCode = 0;
            group = Group.parse(element);
        } else if (element.name.equals("im-updategroup-fail")) {
            resultCode = 1;
            // A failure reason becomes a 1-based selectedIndex when it matches one of the options.
            selectOption(element.getAttribute("reason"));
        } else {
            throw new ParseException("Unrecognized name: " + element.name);
        }
    }
}
