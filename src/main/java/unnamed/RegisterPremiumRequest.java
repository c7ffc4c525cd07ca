/*
 * Writes an account, email and phone number as the cid, email and msisdn attributes of an empty
 * register-premium element.
 */
package unnamed;

public final class RegisterPremiumRequest extends NamedBase
{

	public final void writeTo(RequestWriter w)
	{
		w.writeEmptyElement(name, new String[] {
			"cid", "email", "msisdn"
		}, new String[] {
			account.format(), email, msisdn
		});
	}

	public Address account;
	public String email;
	public String msisdn;

	public RegisterPremiumRequest(Address _account, String _email, String _msisdn)
	{
		super("register-premium");
		account = _account;
		email = _email;
		msisdn = _msisdn;
	}
}
