/*
 * Builds a get-profile request and writes it as one empty element. The constructor rejects a null
 * site or username with NullPointerException and an empty one with IllegalArgumentException.
 * writeTo picks which attributes identify the user.
 */
package unnamed;

public final class GetProfileRequest extends NamedBase {

	private String site;
	private String username;
	private int userId;

	public GetProfileRequest(String site, String username) {
		super("get-profile");
		userId = -1;

		if (site == null || username == null) {
			throw new NullPointerException("site and username cannot be null");
		}

		if (site.equals("") || username.equals("")) {
			throw new IllegalArgumentException("site and username cannot be empty");
		} else {
			this.site = site;
			this.username = username;
			return;
		}
	}

	public final void writeTo(RequestWriter xmlwriter) {
		String keys[] = null;
		String values[] = null;
		// With userId at -1, as the constructor leaves it, the element carries site and username.
		// Any other value sends userID alone.
		if (userId != -1) {
			keys = new String[1];
			keys[0] = "userID";

			String strs2[] = new String[1];
			strs2[0] = String.valueOf(userId);
			values = strs2;
		} else {
			keys = new String[2];
			keys[0] = "site";
			keys[1] = "username";

			String strs3[] = new String[2];
			strs3[0] = site;
			strs3[1] = username;
			values = strs3;
		}

		xmlwriter.writeEmptyElement(name, keys, values);
	}
}
