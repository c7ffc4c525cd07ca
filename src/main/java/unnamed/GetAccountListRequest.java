package unnamed;

/**
 * Request for the IM account list of a user.
 */
public final class GetAccountListRequest extends NamedBase {
    private Address	account;
    private int         userId;

    /**
     * Constructs GetAccountListRequest for given account address and user id.
     */
    public GetAccountListRequest( Address account, int userId ) {
        super( "im-getaccountlist" );
        this.account = account;
        this.userId = userId;
    }


    /** Writes parameters as attribute to specified RequestWriter. */
    public final void writeTo( RequestWriter writer ) {
        writer.writeEmptyElement( name,
            new String[]{ "cid", "userID" }, 
            new String[]{ account.format(), String.valueOf( userId ) } );
    }
}
