/*
 * Builds a request-chat element whose source, target and channel attributes come from three
 * addresses. Source and target are required by the constructor, while the channel may be null.
 */
package unnamed;

public final class RequestChatMessage extends NamedBase
{

    private Address sessionCid;
    private Address targetCid;
    private Address channelCid;

    public RequestChatMessage(Address sessionCid, Address targetCid, Address channelCid)
    {
        super("request-chat");
        if(sessionCid == null || targetCid == null)
        {
            throw new IllegalArgumentException("sessionCID/targetCID cannot be null");
        } else
        {
            this.sessionCid = sessionCid;
            this.targetCid = targetCid;
            this.channelCid = channelCid;
            return;
        }
    }

    public final void writeTo(RequestWriter xmlwritter)
    {
        String attributeNames[] = {"source", "target", "channel"};
        Object attributeValues[] = {sessionCid, targetCid, channelCid};
        // The names and values are parallel arrays: names[i] pairs with values[i], converted to
        // text by toStrings.
        xmlwritter.writeEmptyElement(name, attributeNames, toStrings(attributeValues));
    }
}
