/*
 * Builds an "im-addaccount" request holding an account address and four strings, and writes them
 * as attributes of one empty element; the address is formatted only when writeTo runs.
 */
package unnamed;

/** 
 * Class used to add IM accounts.
 */
public final class AddAccountRequest extends NamedBase 
{
	private Address account;
	private String settings;
	private String protocol;
	private String accountName;
	private String password;
	
	public AddAccountRequest(Address oAccount, String oProtocol, String oAccountName, String oPassword, String oSettings) 
	{
		super("im-addaccount");
		this.account = oAccount;
		this.protocol = oProtocol;
		this.accountName = oAccountName;
		this.password = oPassword;
		this.settings = oSettings;
	}
	
	public final void writeTo(RequestWriter output) 
	{
		 // Names pair with values by position, so both arrays must keep the same order.
		 output.writeEmptyElement(name, new String[] { "",
						 "protocol",
						 "accountName",
						 "password",
						 "settings"
						},
						new String[] {
							this.account.format(),
							this.protocol,
							this.accountName,
							this.password,
							this.settings
						});
	}

}
