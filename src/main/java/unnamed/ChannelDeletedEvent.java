package unnamed;

/** 
 * Received whenever a chat channel is deleted.
 */
public final class ChannelDeletedEvent extends ServerEvent 
{
	public int roomId;

	public ChannelDeletedEvent() 
	{
    	super("channel-deleted");
	}
				
    /** 
     * Handles a channel deleted event.
     * 
     * @param message the server's message to the user
     * @throws ParseException thrown when the response from the server could not be processed properly
     */
    public final void handleElement(XmlElement message) throws ParseException 
    {
		//validate the server's message
        validateElement(message);
        
        //parse the channel's address
        Address.parse(message.requireAttribute("cid"));
        message.requireAttribute("site");     
        
        //set the channel's ID
        this.roomId = message.getIntAttributeOrDefault("roomID", 0);
	}
}
