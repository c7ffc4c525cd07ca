/*
 * Builds a presence notification from an XML element at construction: an optional channel address,
 * a required type, an optional reason and one ChatUser per user child.
 */
package unnamed;

/**
 * PresenceMessage used for notifications on presence changes.
 */
public final class PresenceMessage extends SimpleRequest {
    public Address channel;
    public ChatUser[] users;
    public int type;
    public static final String[] typeNames = new String[] {
                "login", "logout", "join", "leave",
                "update", };
    private static final String[] reasonNames = new String[] {
                "profile", "AVStatus", "profanity-kicked", "admin-kicked" };
    public int reason = 0;
    public PresenceMessage( XmlElement element ) throws ParseException {
    	super( "presence" );
        parseBody( element );
    }


    /**
     * Parses supplied XmlElement as PresenceMessage body and sets
     * own fields (type, channel etc) accordingly.
     */
    private void parseBody( XmlElement element ) throws ParseException {
        checkElement( element );
        String attr = element.getAttribute( "channel" );
        if ( attr != null ) channel = Address.parse( attr );
        attr = element.requireAttribute( "type" );
        // type is the 1-based index into typeNames, so "join" gives 3 and an unknown type leaves
        // 0.
        for( int i = 0; i < typeNames.length; i++ ) if ( attr.equals( typeNames[ i ] ) ) { type = i + 1;  break; }
        attr = element.getAttribute( "reason" );
        // reason is matched the same way, e.g. "admin-kicked" gives 4, and stays 0 when absent or
        // unknown.
        if ( attr != null ) for( int i = 0; i < reasonNames.length; i++ )
        if ( attr.equals( reasonNames[ i ] ) ) { reason = i + 1; break; }
        XmlElement[] userItems = element.getChildren( "user" );
        // An element with no user children yields an empty array rather than null.
        users = new ChatUser[ userItems.length ];
        for( int i = 0; i < userItems.length; i++ ) users[ i ] = new ChatUser( userItems[ i ] );
    }

}
