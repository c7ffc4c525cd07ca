package unnamed;

/**
 * Thrown by XmlTokenizer when the input is not well-formed XML.
 */
public class XmlSyntaxException extends Exception {
    public XmlSyntaxException(String s) {
        super(s);
    }
}
