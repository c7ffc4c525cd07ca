package unnamed;

/**
 * Thrown by XmlPullParser when the input is not well-formed XML.
 */
public class NestedException extends Exception {
    public NestedException(String s) {
        super(s);
    }
}
