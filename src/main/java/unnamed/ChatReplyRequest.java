/*
 * Holds three addresses, an int and a string for a "request-chat-reply" request and writes them as
 * attributes of one empty element.
 */
package unnamed;

public final class ChatReplyRequest extends NamedBase 
{
	private Address source;
	private Address target;
	private Address channel;
	private int reply;
	private String premium;
	
    public ChatReplyRequest(Address oSourceAddress, Address oTargetAddress, Address oChannelAddress, int oACLLevel, String oRequesterId) 
    {
    	super("request-chat-reply");
    	this.source = oSourceAddress;
    	this.target = oTargetAddress;
    	this.reply = oACLLevel;
    	this.channel = oChannelAddress;
		this.premium = oRequesterId;
	}
	
    public final void writeTo(RequestWriter oPacket) 
	{
		final String[] oAttNames = new String[] {
				"source",
				"target",
				"channel",
				"reply",
				"premium"
		};
		// Values are kept as Objects and passed through toStrings; only reply is converted here,
		// so 3 is written as "3".
		final Object[] oAttValues = new Object[] {
				this.source,
				this.target,
				this.channel,
				String.valueOf(this.reply),
				this.premium
		};
		
		oPacket.writeEmptyElement(name, oAttNames, toStrings(oAttValues));
	}

}
