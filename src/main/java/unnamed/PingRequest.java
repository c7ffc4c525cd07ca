package unnamed;

/**
 * Handles the ping event sent by the server.
 */
public final class PingRequest extends ServerEvent 
{
	public PingRequest() 
	{
		super("ping");
    }
	
    /** 
     * Handles a ping event from the server.
     * 
     * @param message the server's message to the user
     * @throws ParseException thrown when the response from the server could not be processed properly
     */
    public final void handleElement(XmlElement message) throws ParseException
    {
    	//validate the server's message
        validateElement(message);
    }
}
