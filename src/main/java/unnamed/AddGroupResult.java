/*
 * Turns one XML reply element into a result. Success sets code 0 and parses the group from the
 * same element. Failure sets code 1 and picks an option from the reason attribute. Any other
 * element name throws ParseException.
 */
package unnamed;

/**
 * The reply to im-addgroup: im-addgroup-ok (0) with the new group, or im-addgroup-fail (1).
 */
public final class AddGroupResult extends ServerResult {
    public Group group;

    public AddGroupResult() {
        super("IMAddGroupResult");
    }

    public final void parse(XmlElement element) throws ParseException {
        if (element.name.equals("im-addgroup-ok")) {
            resultCode = 0;
            group = Group.parse(element);
        } else if (element.name.equals("im-addgroup-fail")) {
            resultCode = 1;
            selectOption(element.getAttribute("reason"));
        } else {
            throw new ParseException("Unrecognized name: " + element.name);
        }
    }
}
