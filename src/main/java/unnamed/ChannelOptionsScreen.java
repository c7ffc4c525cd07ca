/*
 * Builds a form once and checks the name when the create command fires, then passes this task to
 * UiUtil.dispatch. run, the BackgroundTask side, calls createChannel on the session. Success
 * returns to the previous screen; failure shows an error alert over the form. The form and its
 * fields are reused, so entered text stays across visits.
 */
package unnamed;

import j2me.chatblazer.client.MEClientMIDlet;

import javax.microedition.lcdui.AlertType;
import javax.microedition.lcdui.Choice;
import javax.microedition.lcdui.ChoiceGroup;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.TextField;

/**
 * Creates a room: its name, an optional password and whether it is private.
 */
public final class ChannelOptionsScreen extends BaseScreen implements BackgroundTask {
    private Form form;
    private TextField nameField;
    private TextField passwordField;
    private ChoiceGroup options;
    private Command createCommand;

    public ChannelOptionsScreen(MEClientMIDlet midlet) {
        super(midlet);
    }

    public final Displayable createDisplayable() {
        // Built only on the first call; later calls return the same form, keeping the typed
        // values.
        if (form == null) {
            form = new Form(getString(2046));
            nameField = new TextField(getString(5050), "", 32, TextField.ANY);
            passwordField = new TextField(getString(5020), "", 16, TextField.PASSWORD);
            options = new ChoiceGroup(null, Choice.MULTIPLE);
            options.append(getString(5051), null);
            form.append(nameField);
            form.append(passwordField);
            form.append(options);
            createCommand = new Command(getString(2021), Command.OK, 0);
            form.addCommand(createCommand);
            form.addCommand(new Command(getString(2033), Command.BACK, 1));
            form.setCommandListener(this);
        }
        return form;
    }

    public final void commandAction(Command command, Displayable displayable) {
        if (command == createCommand) {
            // Trimmed names under 2 characters are refused. For example " a " trims to "a", length
            // 1, so the alert shows string 4018 formatted with "2" and nothing is sent.
            if (nameField.getString().trim().length() < 2) {
                UiUtil.showAlert(getString(4001), getFormattedString(4018, String.valueOf(2)), AlertType.ERROR, form);
                return;
            }
            UiUtil.dispatch(this);
        } else {
            super.commandAction(command, displayable);
        }
    }

    public final void run() throws Exception {
        String password = passwordField.getString();
        // An empty password is sent as null, and option 0, the form's only choice, gives the
        // private flag.
        CreateChannelResult result = midlet.getSession().createChannel(nameField.getString().trim(),
                password.length() == 0 ? null : password, options.isSelected(0), -1);
        // resultCode 1 is the create-channel-ok case of CreateChannelResult.
        if (result.resultCode == 1) {
            midlet.display(previousScreen);
        } else {
            UiUtil.showAlert(getString(4001), getFormattedString(4050, String.valueOf(result.selectedIndex)),
                    AlertType.ERROR, form);
        }
    }
}
