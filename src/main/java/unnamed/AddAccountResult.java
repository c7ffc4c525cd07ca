/*
 * Reads an IM account-add reply into resultCode: an ok element sets 0 and takes the required
 * accountName, a fail element sets 1 and hands its reason to selectOption, and any other element
 * name throws ParseException.
 */
package unnamed;

public class AddAccountResult extends ServerResult {
  public AddAccountResult() { super( "IMAddAccountResult" ); }

    public String accountName;



  public final void parse( XmlElement element ) throws ParseException {
    if ( element.name.equals( "im-addaccount-ok" ) ) {
        resultCode = 0;
        element.getAttribute( "protocol" );
        accountName = element.requireAttribute( "accountName" );
        element.requireAttribute( "password" );
    } else if ( element.name.equals( "im-addaccount-fail" ) ) {
        resultCode = 1;
        String cause = element.getAttribute( "reason" );
        selectOption( cause );
    } else throw new ParseException( "Unrecognized: "+element.name ); 
  }
}
