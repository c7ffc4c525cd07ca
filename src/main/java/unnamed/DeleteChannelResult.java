/*
 * Parses a delete-channel reply: delete-channel-ok sets resultCode 1 after requiring site and a
 * parseable cid; delete-channel-failed sets 2 and maps the reason onto options; any other element
 * name throws ParseException.
 */
package unnamed;

public final class DeleteChannelResult extends ServerResult {

	public DeleteChannelResult() {
		super("DeleteChannelResult");
		// The order of these reasons is what selectOption matches the failure reason against.
		options = new String[] { "channel-not-found", "no-permission", "site-does-not-exist" };
	}
	
	public final void parse(XmlElement deleteChannelElement)
	        throws ParseException 
	{
	    if (deleteChannelElement.name.equals("delete-channel-ok")) {
           	resultCode = 1;
	        deleteChannelElement.requireAttribute("site");
	        Address.parse(
	                deleteChannelElement.requireAttribute("cid"));
	        deleteChannelElement.getIntAttributeOrDefault("roomID", 0);
	    } else if (deleteChannelElement.name.equals("delete-channel-failed")) {
	        resultCode = 2;
	        selectOption(deleteChannelElement.getAttribute("reason"));
	    } else
	        throw new ParseException(
	                (new StringBuffer()).append("Unknown DeleteChannelResult: ").append(deleteChannelElement.name).toString());
	}

}
