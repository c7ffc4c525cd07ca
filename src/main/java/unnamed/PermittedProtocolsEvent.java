/*
 * Parses the server's list of permitted protocols: after validateElement checks the element, each
 * type child's text is converted with ImProtocol.fromLabel and stored in protocols in document
 * order, replacing any earlier array.
 */
package unnamed;

/**
 * Server list of IM protocols permitted to the user.
 */
public final class PermittedProtocolsEvent extends ServerEvent {
    public PermittedProtocolsEvent() { super( "im-permittedim" ); }

    public ImProtocol[] protocols;


    public final void handleElement( XmlElement element ) throws ParseException {
        validateElement( element );
        XmlElement[] add = element.getChildren( "type" );
        protocols = new ImProtocol[ add.length ];
        for( int i = 0; i < add.length; i++ ) protocols[ i ] = ImProtocol.fromLabel( add[ i ].text );
    }

}
