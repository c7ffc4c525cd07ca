/*
 * Turns a profile reply into a result: get-profile-ok sets resultCode 0 and fills a new
 * UserProfile from the required user-profile child, get-profile-failed sets -1 and passes its
 * reason to selectOption against three fixed reasons, and other names throw ParseException.
 */
package unnamed;

public final class ObtainProfileResult extends ServerResult {
  public ObtainProfileResult() {
    super( "ObtainProfileResult" );
    options = new String[] { "user-not-found", "no-permission", "database-error" };
  }

  public UserProfile profile;


  public final void parse( XmlElement element ) throws ParseException {
    if ( element.name.equals( "get-profile-ok" ) ) {
      resultCode = 0; 
      profile = new UserProfile();
      profile.readFields( element.requireChild( "user-profile" ) ); 
    } else if ( element.name.equals( "get-profile-failed" ) ) {
      resultCode = -1; 
      selectOption( element.getAttribute( "reason" ) );
    } else throw new ParseException( "Unknown ObtainProfileResult: "+element.name );
  }

}
