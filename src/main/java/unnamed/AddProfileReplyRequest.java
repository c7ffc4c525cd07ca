/*
 * Holds a reply to another user's add-profile request and writes it as a single empty XML element.
 * Integers are written in decimal and the add flag as "true" or "false". The destination account
 * is written through its own format(). No field can change after construction, so each reply needs
 * a new object.
 */
package unnamed;

/**
 * Request that answers another user's request to add a profile.
 */
public final class AddProfileReplyRequest extends NamedBase 
{
    private Address account;
    private int reply;
    private int userId;
    private String protocol;
	private String requester;
    private int requesterId;
    private int contactId;
    private int groupId; 
    private boolean addRequest;
    
    public AddProfileReplyRequest(Address oDestination, String oProtocol, String oRequester, int oReplyArg, int oRequesterId, 
    		int oUserId, int oContactId, int oGroupId, boolean oAddRequest) 
    {
    	super("im-addprofilereply");
		this.account = oDestination;
		this.protocol = oProtocol;
		this.requester = oRequester;
		this.reply = oReplyArg;
		this.requesterId = oRequesterId;
		this.userId = oUserId;
		this.contactId = oContactId;
		this.groupId = oGroupId;
		this.addRequest = oAddRequest;
	}
	
    /**
     * The name and value arrays are matched by position, so the formatted account pairs with the
     * first name. A new attribute needs an entry at the same index in both arrays.
     */
    public final void writeTo(RequestWriter output) 
    {
		 output.writeEmptyElement(name, new String[] { "",
						 "protocol",
						 "requester",
						 "reply",
						 "requesterID",
						 "userID",
						 "contactID",
						 "groupID",
						 "addReq"
						},
						new String[] {
							this.account.format(),
							this.protocol,
							this.requester,
							String.valueOf(this.reply),
							String.valueOf(this.requesterId),
							String.valueOf(this.userId),
							String.valueOf(this.contactId),
							String.valueOf(this.groupId),
							String.valueOf(this.addRequest)
						});
	}


	
}
