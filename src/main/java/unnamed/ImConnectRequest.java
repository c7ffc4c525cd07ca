/*
 * Builds an "im-connect" request from an account address, protocol, account name and password, and
 * writes them plus a fixed access attribute as one empty element; the address is formatted at
 * write time.
 */
package unnamed;

/** 
 *  A request that connects a user to an IM service with a username and password.
 *  
 */
public final class ImConnectRequest extends NamedBase 
{

	private Address account;
    private String protocol;
    private String accountName;
    private String password;
    
    public ImConnectRequest(Address oAccount, String oProtocol, String oAccountName, String oPassword) 
	{
    	super("im-connect");
		this.account = oAccount;
		this.protocol = oProtocol;
		this.accountName = oAccountName;
		this.password = oPassword;
    }
    
    public final void writeTo(RequestWriter oPacket) 
	{
		final String[] oAttNames = new String[] {
				"",
				"protocol",
				"accountName",
				"password",
				"access"
		};
		// Values pair by index with oAttNames, so both arrays must change together.
		final String[] oAttValues = new String[] {
				this.account.format(),
				this.protocol,
				this.accountName,
				this.password,
				String.valueOf(1)
		};
		
		oPacket.writeEmptyElement(this.name, oAttNames, oAttValues);
	}

}
