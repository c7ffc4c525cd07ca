/*
 * Validates login parameters in the constructor and stores them in a fixed six-slot array that
 * writeTo emits as attributes of one "login" element.
 */
package unnamed;

public final class LoginRequest extends NamedBase {
	
	private String fields[];
	
	public LoginRequest(Address aDestination, String aUser, int aLoginType, String aDomain, String aPassword, String aSite) {
		
		super("login");
		
		//validate input
		if (aDestination == null || aUser == null || aDomain == null || aDomain.equals(""))
		{
			throw new NullPointerException("RequiredParametersNull");
		}
		else if (aUser.length() < 2 || aUser.length() > 64)
		{
			// Length bounds are inclusive: a 2-character user passes, a 1- or 65-character one
			// throws.
			throw new IllegalArgumentException("InvalidUsernameLength");
		}
		else if (aLoginType < 0)
		{
			throw new IllegalArgumentException("IllegalLoginType: " + aLoginType);
		}
		else if (aPassword != null && (aPassword.length() < 2 || aPassword.length() > 32))
		{
			// A null password skips this check and is stored as null; aSite is never checked.
			throw new IllegalArgumentException("IllegalPasswordLength");
		}
		
		//set login request attributes
		fields = new String[6];
		// Slot order must match the attribute names written in writeTo.
		fields[0] = aDestination.format();
		fields[1] = aUser;
		fields[2] = aPassword;
		fields[3] = String.valueOf(aLoginType);
		fields[4] = aSite;
		fields[5] = aDomain;
    }

    public final void writeTo(RequestWriter output)
                        
    {	// construct a custom XML tag with all of the corresponding attributes
        output.writeEmptyElement(name, new String[] { "", "username", "password", "loginType", "site", "domain"},fields);
    }
}
