package unnamed;

/**
 * Creates a {JoinChannelResult} that determines if a user successfully joined a channel.
 * <ul>
 * <li>join-ok/join-failed<br>
 *  <ul>
 *  <li>possible reasons for a fail:
 *   <ul>	
 *   <li>password-required</li>
 * 	 <li>incorrect-password</li>
 * 	 <li>channel-not-found</li>
 * 	 <li>no-permission</li>
 * 	 <li>channel-closed</li>
 * 	 <li>already-joined</li>	 
 *   </ul>
 *  </li>
 *  </ul>
 * </li>
 * </ul>
 */
public final class JoinChannelResult extends ServerResult 
{
	//the user's public chat group based on the RoomChannel
	public RoomChannel publicChannel;
	//the user's private chat based on the PrivateChannel
	public PrivateChannel privateChannel;
		
	public JoinChannelResult() 
	{
		super("JoinChannelResult");
		this.options = StringUtils.split("password-required,incorrect-password,channel-not-found,no-permission,channel-closed," +
				"already-joined", ",");
	}

	/** 
	 * Parse a {JoinChannelResult} and determines what channel to join based on the {ChannelInfo} and {PresenceMessage}.
	 * If the user did successfully join a channel, the channel information for a public (RoomChannel) and 
	 * private (PrivateChannel) chat is generated.  Otherwise, we find out why the user wasn't able to join this chat.
	 * 
	 * @param message the response to the user's join channel request
	 * @throws ParseException the user's response could not be handled
	 */
	public final void parse(XmlElement message) throws ParseException 
	{		
		//the user was successfully able to join the chat
		if (message.name.equals("join-ok")) 
		{
			resultCode = 1;
			
			//generate the chat information based on the returned channel-info element
			ChannelInfo oChannelInfo = new ChannelInfo(message.requireChild("channel-info"));
			
			//generate the users in the channel based on the returned presence element
			final PresenceMessage PresenceInfo = new PresenceMessage(message.requireChild("presence"));
			
			switch (oChannelInfo.type)
			{
				//public chat
				case 1:
					publicChannel = RoomChannel.fromValueObject(oChannelInfo);
					publicChannel.addUsers(PresenceInfo.users);
					break;
				//private chat
				case 4:
					privateChannel = PrivateChannel.fromChannelInfo(oChannelInfo);
					privateChannel.addUsers(PresenceInfo.users);
					break;
				default:
					throw new ParseException("Unrecognized channel type: " + oChannelInfo.type);
			}
		}
		//the user couldn't join the chat
		else if (message.name.equals("join-failed")) 
		{	
			resultCode = 2;
			selectOption(message.getAttribute("reason"));
			
			//get the channel attribute
			Address.parse(message.getAttribute("channel"));			
		} 
		else 
		{
			throw new ParseException("Unknown JoinChannelResult: " + message.name);
		}
	}
}
