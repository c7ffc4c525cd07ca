package unnamed;

/**
 * Gets the status for a particular IM account.
 * 
 * <ul>
 * <li>im-getstatus-ok: carries a presence element</li>
 * <li>im-getstatus-failed: carries a reason</li>
 * </ul>
 */
public class ImGetStatusResult extends ServerResult
{
	//Array of presence information related to the user
	public ChatUser[] presences;

	public ImGetStatusResult()
	{
		super("IMGetStatusResult");
	}

	/**
	 * Parses the im-getstatus message. On success the presence of the IM account is read,
	 * on failure the reason is selected.
	 */
	public final void parse(XmlElement message) throws ParseException
    {
        if (message.name.equals("im-getstatus-ok"))
        {
        	// successful retrieval of an IM account's presence information
			resultCode = 0;
			final PresenceMessage oPresence = new PresenceMessage(message.getChild("presence"));
			presences = oPresence.users;
        } 
        else if (message.name.equals("im-getstatus-failed"))
        {
        	// cannot retrieve the presence information
			resultCode = 1;
			selectOption(message.getAttribute("reason"));
        } 
        else
        {
            throw new ParseException("Unrecognized: " + message.name);
        }
    }
}
