/*
 * Parses a user-options element into two tables of public and private options. Each options
 * attribute is split on "&" into pairs and each pair on "=" into key and value. For example,
 * "a=1&b=2" stores a→1 and b→2. An element with another name raises ParseException.
 */
package unnamed;

import java.util.Hashtable;

public final class UserOptions {

    private Hashtable publicOptions;
    private Hashtable privateOptions;

    public UserOptions() {
        publicOptions = new Hashtable();
        privateOptions = new Hashtable();
    }

    public final void parse(XmlElement element) throws ParseException {
        if (!element.name.equals("user-options")) {
            throw new ParseException(new StringBuffer().append("Expected user-options, not ").append(element.name).toString());
        }

        element.getAttribute("username");
        element.getIntAttributeOrDefault("userID", -1);

        String s;

        if ((s = element.getAttribute("public-options")) != null) {
            String as[];
            String[] parts;
            as = StringUtils.split(s, "&");

            // A repeated key keeps its last value, because Hashtable.put replaces earlier entries;
            // an absent attribute leaves the table as it was.
            for (int i = 0; i < as.length; i++) {
                parts = StringUtils.split(as[i], "=");

                publicOptions.put(parts[0], parts[1]);
            }
        }

        if ((s = element.getAttribute("private-options")) != null) {
            String as[];
            String[] parts;
            as = StringUtils.split(s, "&");

            for (int i = 0; i < as.length; i++) {
                parts = StringUtils.split(as[i], "=");

                privateOptions.put(parts[0], parts[1]);
            }
        }
    }
}
