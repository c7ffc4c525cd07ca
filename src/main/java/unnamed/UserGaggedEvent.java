/*
 * Parses a user-gagged event and collects the addresses given in its target children.
 */
package unnamed;

import java.util.Vector;

public final class UserGaggedEvent extends ServerEvent {

    private Vector targets = new Vector();

    public UserGaggedEvent() {
        super("user-gagged");
    }

    public final void handleElement(XmlElement elem)
        throws ParseException {
        // An element with the wrong name throws before any attribute is read.
        this.validateElement(elem);

        Address cid = Address.parse(elem.requireAttribute("channel"));
        boolean enabled = elem.getBooleanAttribute("enabled");
        XmlElement[] ches = elem.getChildren("target");
        for (int i = 0; i < ches.length; i++) {
            String s = ches[i].getText();
            // A target of * is skipped, so only concrete addresses go into targets, and an element
            // without target children leaves the list empty.
            if (s.equals("*")) {
                continue;
            }
            Address target = Address.parse(s);
            targets.addElement(target);
        }
    }
}
