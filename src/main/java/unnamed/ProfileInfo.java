package unnamed;

/**
 * Contains profile information for an IM account
 */
public class ProfileInfo 
{    
    /** User's online account login */
	public String profileLogin;
    /** User's online account protocol */
    public String protocol;
    /** User's profile label */
	public String label;
    /** Name shown in place of the alias and the login */
	public String overrideName;
    /** User's contact list alias */
	public String alias;
    /** User's status */
	public int status = 0;
	/** The flags for the account */
	public int flags;
	
	public ProfileInfo(String protocol, String name) 
	{
		this.protocol = protocol;
		this.profileLogin = name;
	}
	
	public void setStatus(int intNewStatus) 
	{
		status = intNewStatus;
	}
	
	public final boolean isOnline() 
	{
		return (status != 0 && status != 15);
	}
	
	/**
	 * This method creates a profile from the specified message
	 * 
	 * @param xml the message holding the protocol and the profile login
	 * 
	 * @return the new profile
	 * 
	 * @throws ParseException
	 */
    public static ProfileInfo fromMessage(final XmlElement xml) throws ParseException
    {
        final ProfileInfo pi = new ProfileInfo(xml.requireAttribute("protocol"),xml.requireAttribute("profileLogin"));
        return pi;
    }
    
    /**
     * Set the alias of the profile
     * 
     * @param alias the name of the alias
     * 
     */
	public final void setAlias(String alias) 
	{
		this.alias = (alias == null || alias.equals("")) ? null : alias;
	}
    
    public final String getDisplayName() {
        if(overrideName != null) return overrideName;
        if(alias != null && !alias.equals("")) return alias;
        return profileLogin;
    }
     
}
