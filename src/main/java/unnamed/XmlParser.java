/*
 * Turns an XML string into an XmlElement tree: start tags open a new current element and push its
 * parent, end tags pop the parent and attach the finished child, and the root is returned when the
 * tokenizer reports end of document.
 */
package unnamed;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.Stack;

/**
 * Builds XmlElement trees from XML strings using a pull tokenizer,
 * with no schema validation.
 */
public final class XmlParser {
    private XmlElement      current;
    public  XmlTokenizer       tokenizer;
    private Stack           stack;


    public XmlParser() {
        stack = new Stack();
        tokenizer = new XmlTokenizer();
    }


    /**
     * Parses single XML fragment and converts it into XmlElement tree with
     * single root element inside.
     */
    public final XmlElement parse( String xml ) throws IOException , XmlSyntaxException {
        current = null;
        if ( xml == null || xml.equals( "" ) ) throw new XmlSyntaxException( "Null/empty" );

        // The string is encoded as UTF-8 and read back through a UTF-8 reader, so non-ASCII
        // characters reach the tokenizer intact.
        tokenizer.setInput( new InputStreamReader ( new ByteArrayInputStream( xml.getBytes( "UTF-8" ) ),"UTF-8"));
        
        // event types: 1 ends the document, 2 start tag, 3 end tag, 4 text
        for ( int eventType = tokenizer.eventType; eventType != XmlTokenizer.END_DOCUMENT; eventType = tokenizer.next() ) {
            switch ( eventType ) {
            case XmlTokenizer.START_DOCUMENT:
            case XmlTokenizer.END_DOCUMENT:
                break;

            case XmlTokenizer.START_TAG: {
                	XmlElement child = new XmlElement( tokenizer.name.toString() );
                if ( current != null ) stack.push( current );
                for ( int i = 0; i < tokenizer.attributeCount; i++ ) {
                    String value = tokenizer.getAttributeValue( i );
                    // Attributes with an empty value are not stored on the element.
                    if ( value != null && !value.equals( "" ) ) child.setAttribute( tokenizer.getAttributeName( i ), value );
                }
                current = child;
            } break;

            case XmlTokenizer.END_TAG:
                if ( !stack.empty() ) {
                	XmlElement previous = (XmlElement)stack.pop();
                    previous.addChild( current );
                    current = previous;
                }
                break;

            case XmlTokenizer.TEXT:
                // Each text event replaces the element's text, so only the last text run of an
                // element is kept.
                current.text = tokenizer.getText().toString();
                break;
            }
        }
        
        // After the root's end tag the stack is empty, so current is left as the root.
        return current;
    }

}
