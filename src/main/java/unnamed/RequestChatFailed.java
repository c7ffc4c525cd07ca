/*
 * Holds a server notice that a chat request failed: handleElement validates the element, passes an
 * optional reason to selectOption against the nine listed reason strings, and parses the required
 * target attribute into an Address.
 */
package unnamed;

/**
 * RequestChatFailed is sent by the server when a chat request fails.
 */
public final class RequestChatFailed extends ServerEvent {
    public RequestChatFailed() {
        super("request-chat-failed");
        options = new String[] {
                          "channel-not-found",
                          "user-not-found",
                          "session-limit-exceeded",
                          "av-not-allowed",
                          "target-refused",
                          "target-busy",
                          "not-in-channel",
                          "not-my-buddy",
                          "not-premium-user" };
    }

    public Address target;

    public final void handleElement( XmlElement element ) throws ParseException {
        validateElement( element );
        String attr = element.getAttribute( "reason" );
        if ( attr != null ) selectOption( attr ); 
        String nodeCatID = element.getAttribute( "channel" );
        if ( nodeCatID != null ) Address.parse( nodeCatID );
        // target is the only attribute read with requireAttribute; reason and channel are
        // optional.
        target = Address.parse( element.requireAttribute( "target" ) );
    }

}
