/*
 * Builds and handles the login form: a name field, a password field shown unless loginType is 2, a
 * login link item and a back command. createDisplayable builds the form once and returns the same
 * Form afterwards, so the alerts that return to it and fillFields all act on one set of fields.
 * Activating the link checks the input, stores the name and password on the midlet, and calls
 * connect after showing a progress alert.
 */
package unnamed;

import j2me.chatblazer.client.MEClientMIDlet;

import javax.microedition.lcdui.AlertType;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.Item;
import javax.microedition.lcdui.ItemCommandListener;
import javax.microedition.lcdui.StringItem;
import javax.microedition.lcdui.TextField;

public final class LoginScreen extends BaseScreen implements CommandListener, ItemCommandListener {
    private Form form;
    private TextField nameField;
    private TextField passwordField;
    private int loginType;
    private StringItem loginLink;

    public LoginScreen(MEClientMIDlet midlet) {
        super(midlet);
    }

    public final Displayable createDisplayable() {
        if (this.form != null) return this.form;

        form = new Form(getString(1011));
        int textInputMode = TextField.ANY;
        // With a Login application property, both fields get the MIDP UNEDITABLE flag (0x20000)
        // and the password is also masked with PASSWORD (0x10000); otherwise only the password is
        // masked.
        if (midlet.getAppProperty("Login", null) != null) {
            nameField = new TextField(getString(5018), "", 64, textInputMode | 0x20000);
            passwordField = new TextField(getString(5020), "", 64, textInputMode | 0x30000);
        } else {
            nameField = new TextField(getString(5018), "", 64, textInputMode);
            passwordField = new TextField(getString(5020), "", 64, textInputMode | 0x10000);
        }
        form.append(nameField);
        // loginType defaults to 3; with 2, the password field is left off the form, yet its text
        // is still read on login.
        loginType = midlet.getParam("loginType", 3);
        if (loginType != 2) form.append(passwordField);

        loginLink = new StringItem(null, getString(2017), 2);
        Command cmd;
        loginLink.addCommand(cmd = new Command(getString(2017), 8, 0));
        loginLink.setItemCommandListener(this);
        loginLink.setDefaultCommand(cmd);
        form.append(loginLink);
        form.addCommand(new Command(getString(2033), 2, 1));
        form.setCommandListener(this);
        return form;
    }

    public final void commandAction(Command command, Displayable displayable) {
        if (command.getCommandType() == 2) this.midlet.showMainScreen();
    }

    public final void commandAction(Command command, Item item) {
        if (item == loginLink) {
            String name = nameField.getString().trim();
            String password = passwordField.getString();
            // The name is trimmed first, so a name of only spaces counts as empty; names shorter
            // than 2 characters get message 4018 formatted with 2.
            if (name.equals("")) {
                UiUtil.showAlert(getString(4001), getString(4020), AlertType.ERROR, createDisplayable());
                return;
            }
            if (name.length() < 2) {
                UiUtil.showAlert(getString(4001), getFormattedString(4018, String.valueOf(2)), AlertType.ERROR, createDisplayable());
                return;
            }
            // Only loginType 1 demands a non-empty password.
            if (loginType == 1) if (password.length() == 0) {
                UiUtil.showAlert(getString(4001), getString(4022), AlertType.ERROR, createDisplayable());
                return;
            }
            midlet.currentName = name;
            // An empty password is stored as null.
            midlet.currentPasswd = password.equals("") ? (String) null : password;
            UiUtil.showAlertWithGauge(getString(5008), getString(3013), AlertType.INFO, createDisplayable(), 5000, null);
            midlet.connect(this, 0);
        }
    }

    /**
     * Uses the fields built by createDisplayable, so that method must have run first.
     */
    public final void fillFields(String name, String password) {
        nameField.setString(name);
        passwordField.setString(password);
        // Focusing the link when a name is given lets its default command fire on a single
        // selection.
        if (name != null) midlet.getDisplay().setCurrentItem(loginLink);
    }
}
