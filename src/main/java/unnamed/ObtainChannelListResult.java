package unnamed;

import java.util.Vector;

public final class ObtainChannelListResult extends ServerResult 
{
	// the description of the service
	private String siteDescription;
	
	// list of all channels
	private ChannelInfo[] channelInfos;
	// list of the public chat groups
	public RoomChannel[] publicChannels;
	// list of the private chat groups
	private PrivateChannel[] privateChannels;
	// list of the multi-user group chats
	public RoomGroupChannel[] multiChannels;
	
	public ObtainChannelListResult() 
	{
		super("ObtainChannelListResult");
		this.options = new String[] 
		{ 
			"site-does-not-exist", 
			"no-permission", 
		};
	}

	/**
	* Parses the request for the user's list of chats.  The list of chats includes public, private, and multi-user group chats.
	* 
	* @param message the message replied from the server based on the user's request
	* @throws ParseException the message was not valid
	*/
	public final void parse(XmlElement message) throws ParseException 
	{		
		//successfully receive the channel list
		if (message.name.equals("get-channels-ok")) 
		{
			resultCode = 1;
			
			message.getAttribute("site");
			
			// service description if one was made
			siteDescription = message.getAttribute("siteDesc");
			// obtain all of the children in the message corresponding to chat channels
			final XmlElement[] oChannels = message.getChildren("channel-info");
			
			final Vector oAllChannels = new Vector();
			final Vector oPubChannels = new Vector();
			final Vector oMuChannels = new Vector();
			final Vector oPriChannels = new Vector();
			
			//iterate through each of the channels the user possibly has access to
			for (int i = 0; i < oChannels.length; i++) 
			{
				// create a new chan information from the message associated with the channel
				final ChannelInfo oChannelInfo = new ChannelInfo(oChannels[i]);
				oAllChannels.addElement(oChannelInfo);
				
				// the type of chat
				switch (oChannelInfo.type) 
				{
					case 1:
						oPubChannels.addElement(RoomChannel.fromValueObject(oChannelInfo));
						break;
					case 2:
						oMuChannels.addElement(RoomGroupChannel.fromChannelInfo(oChannelInfo));
						break;
					case 4:
						oPriChannels.addElement(PrivateChannel.fromChannelInfo(oChannelInfo));
						break;
				}
			}
				
			channelInfos = new ChannelInfo[oAllChannels.size()];
			oAllChannels.copyInto(channelInfos);
			
			publicChannels = new RoomChannel[oPubChannels.size()];
			oPubChannels.copyInto(publicChannels);
			
			multiChannels = new RoomGroupChannel[oMuChannels.size()];
			oMuChannels.copyInto(multiChannels);
			
			privateChannels = new PrivateChannel[oPriChannels.size()];
			oPriChannels.copyInto(privateChannels);
		}
		//the user couldn't retrieve the list of chats
		else if (message.name.equals("get-channels-failed")) 
		{
			resultCode = 2;
			selectOption(message.getAttribute("reason"));
		} 
		else 
		{
			throw new ParseException("Unknown ObtainChannelList: " + message.name);
		}
	}
}
