/*
 * Base of named requests, with a check that a reply element carries the request's own name.
 */
package unnamed;

public abstract class SimpleRequest extends NamedBase {

    public SimpleRequest(String name) {
        super(name);
    }

    public final void checkElement(XmlElement element) throws ParseException {
        // A null element, or one with a different name, throws ParseException.
        if (element == null || !element.name.equals(this.name)) {
            throw new ParseException("Unexpected element: " + (element == null ? "null" : element.name));
        }
    }
}
