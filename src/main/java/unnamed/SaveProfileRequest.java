/*
 * Builds the save-profile request that stores a user profile for a site and writes it as XML
 * through RequestWriter. The constructor checks its arguments and stores the single profile.
 * writeTo then emits the outer element, one user-profile element per profile and a profile-field
 * element for each of that profile's fields.
 */
package unnamed;

import java.util.Enumeration;
import java.util.Vector;

public final class SaveProfileRequest extends NamedBase {
   private final Address cid;
   private String site;
   private Vector profiles = new Vector();

   public SaveProfileRequest(Address cid, String site, UserProfile profile) {
      super("save-profile");
      // A null site or profile throws NullPointerException and an empty site throws
      // IllegalArgumentException; cid may be null.
      if (site != null && profile != null) {
         if (site.equals("")) {
            throw new IllegalArgumentException("site cannot be empty");
         } else {
            this.profiles.addElement(profile);
            this.cid = cid;
            this.site = site;
         }
      } else {
         throw new NullPointerException("site and profile cannot be null");
      }
   }

   public final void writeTo(RequestWriter out) {
      String[] attNames = null;
      String[] attVals = null;
      // The cid attribute is written only when a cid was given, so the name array and the value
      // array always stay the same length.
      if (this.cid != null) {
         attNames = new String[]{"cid", "site"};
         attVals = new String[]{this.cid.format(), this.site};
      } else {
         attNames = new String[]{"site"};
         attVals = new String[]{this.site};
      }

      out.openElement(this.name, attNames, attVals);

      for(int i = 0; i < this.profiles.size(); ++i) {
         UserProfile profile;
         out.openElement("user-profile", new String[]{"username", "password", "alias", "avatar"}, new String[]{(profile = (UserProfile)this.profiles.elementAt(i)).username, profile.userPassword, profile.alias, profile.avatar});
         Enumeration fieldNames = profile.getFieldNames();

         while(fieldNames.hasMoreElements()) {
            String name;
            // Each field name from getFieldNames is looked up again to fetch its value.
            String value = profile.getProfileField(name = (String)fieldNames.nextElement()).value;
            out.writeTextElement("profile-field", new String[]{"name"}, new String[]{name}, value);
         }

         out.closeElement();
      }

      out.closeElement();
   }
}
