/*
 * A shared, read-only screen that shows a user's profile. The constructor builds form fields from
 * up to five midlet parameters, "profile.field.0" to "profile.field.4". Each parameter holds a
 * type, then two entries that become the binding's key and label, and for radio or checkbox
 * fields, further value-and-label pairs. Each binding is kept by key so that loadProfile can match
 * profile fields by name, fill them in, blank private fields when the profile belongs to another
 * user, and then display the form.
 */
package unnamed;

import j2me.chatblazer.client.MEClientMIDlet;

import java.util.Enumeration;
import java.util.Hashtable;

import javax.microedition.lcdui.Choice;
import javax.microedition.lcdui.ChoiceGroup;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.DateField;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.StringItem;
import javax.microedition.lcdui.TextField;

public final class ProfileForm extends BaseScreen {
	public Form form;
	private Hashtable fieldsByName = new Hashtable();
	private static ProfileForm instance;
	private static String realKey = "real";
	private static String emailKey = "email";
	private static String genderKey = "gender";
	private static String dobKey = "dob";

	private ProfileForm(MEClientMIDlet midlet, boolean editable) {
		super(midlet);
		form = new Form("");

		// Stops at the first missing index and skips entries with fewer than three parts. If only
		// fields 0, 1 and 3 are defined, just 0 and 1 are loaded.
		for (int i = 0; i < 5; i++) {
			String[] cfg = midlet.getParamAsArray("profile.field." + i);
			if (cfg == null) {
				break;
			}

			if (cfg.length < 3) {
				continue;
			}

			FormFieldBinding binding = new FormFieldBinding(cfg[1], cfg[2]);
			// With editable false, every field becomes a plain StringItem whatever its type, so
			// the type branches below are not used.
			if (!editable) {
				binding.item = new StringItem(binding.label, "");
			} else {
				if (cfg[0].equals("text")) {
					binding.item = new TextField(binding.label, "", 64,
							TextField.ANY);
				} else if (cfg[0].equals("radio") || cfg[0].equals("checkbox")) {
					ChoiceGroup choiceGroup = new ChoiceGroup(cfg[2], cfg[0]
							.equals("radio") ? Choice.EXCLUSIVE
							: Choice.MULTIPLE);
					// Remaining entries come in (value, label) pairs
					int j = 3;
					int k = 0;

					// For ["radio", key, label, "m", "Male", "f", "Female"], j=3 adds "Male" with
					// choice "0"->"m", and j=5 adds "Female" with "1"->"f". A trailing odd entry
					// is ignored.
					while (j < cfg.length - 1) {
						choiceGroup.append(cfg[j + 1], null);
						binding.addChoice(String.valueOf(k), cfg[j]);
						j += 2;
						++k;
					}

					binding.item = choiceGroup;
				} else if (cfg[0].equals("date")) {
					binding.item = new DateField(binding.label,
							DateField.DATE);
				} else if (cfg[0].equals("email")) {
					binding.item = new TextField(binding.label, "", 64,
							TextField.EMAILADDR);
				} else {
					// In editable mode an unknown type drops the field completely.
					binding = null;
				}
			}

			if (binding != null) {
				fieldsByName.put(binding.key, binding);
				form.append(binding.item);
			}
		}

		form.addCommand(new Command(bundle.getString(2033),
				Command.BACK, 0));
		form.setCommandListener(this);
	}

	public final Displayable createDisplayable() {
		return form;
	}

	/**
	 * Builds the form once, as read-only, using the midlet from the first call. Later calls reuse
	 * it and keep the values of the last profile loaded.
	 */
	public static ProfileForm getInstance(MEClientMIDlet midlet) {
		if (instance == null) {
			instance = new ProfileForm(midlet, false);
		}

		return instance;
	}

	public final void loadProfile(UserProfile profile) {
		System.out.println("userprofileloaded()");
		// Update title
		String title = bundle.getFormattedString(1004, profile.username);
		form.setTitle(title);

		// Load profile fields
		for (Enumeration e = profile.profileFields.keys(); e.hasMoreElements();) {
			String fieldName = (String) e.nextElement();
			FormFieldBinding field = (FormFieldBinding) fieldsByName.get(fieldName);
			if (field == null) {
				continue;
			}
			field.setValue(profile.getProfileField(fieldName).value);

			// Private fields are hidden for other users' profiles
			String username = midlet.currentName;
			// When the profile is not the logged-in user's own, the email, gender, date of birth
			// and real name fields are cleared right after being set.
			if (!username.equals(profile.username)
					&& (field.key.equals(emailKey)
							|| field.key.equals(genderKey)
							|| field.key.equals(dobKey) || field.key
							.equals(realKey))) {
				field.setValue("");
			}
		}

		midlet.display(this);
	}

}
