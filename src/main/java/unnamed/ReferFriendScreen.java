/*
 * Collects the user's name, a friend's name and an email in a form and submits them as a referral.
 * OK passes this BackgroundTask to UiUtil.dispatch, and run() performs the submission; Cancel
 * returns to previousScreen. run checks the three fields, shows a progress alert and POSTs them
 * with the session username and language to the referFriendURL parameter. It then returns to the
 * previous screen, or shows an error alert over the form.
 */
package unnamed;

import j2me.chatblazer.client.MEClientMIDlet;

import javax.microedition.lcdui.AlertType;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.TextField;

public final class ReferFriendScreen extends BaseScreen implements BackgroundTask {
    private Form form;
    private TextField yourNameField;
    private TextField emailField;
    private TextField friendNameField;
    private Command okCommand;
    private Command cancelCommand;

    public ReferFriendScreen(MEClientMIDlet midlet) {
        super(midlet);
        yourNameField = new TextField(getString(5108), null, 100, TextField.ANY);
        emailField = new TextField(getString(5109), null, 100, TextField.EMAILADDR);
        friendNameField = new TextField(getString(5110), null, 100, TextField.ANY);
        okCommand = new Command(getString(2101), Command.OK, 0);
        cancelCommand = new Command(getString(2034), Command.CANCEL, 1);

        form = new Form(getString(2102));
        form.addCommand(okCommand);
        form.addCommand(cancelCommand);
        form.setCommandListener(this);
        form.append(yourNameField);
        // The form shows the fields in the order name, friend's name, email, whatever order they
        // were created in.
        form.append(friendNameField);
        form.append(emailField);
    }

    public final Displayable createDisplayable() {
        return this.form;
    }

    public final void commandAction(Command command, Displayable displayable) {
        if (command == this.okCommand) {
            UiUtil.dispatch(this);
        } else if (command.getCommandType() == Command.CANCEL) {
            this.midlet.display(this.previousScreen);
        }
    }

    public final void run() throws Exception {
        String yourName = this.yourNameField.getString();
        String friendName = this.friendNameField.getString();
        String email = this.emailField.getString();
        // All three fields must contain non-whitespace text; otherwise message 4103 is shown and
        // nothing is sent.
        if (!yourName.trim().equals("") && !friendName.trim().equals("") && !email.trim().equals("")) {
            try {
                UiUtil.showAlertWithGauge(this.form.getTitle(), this.getString(3102), AlertType.INFO, this.form, 30000, null);
                HttpRequest request;
                (request = new HttpRequest(this.midlet.getParam("referFriendURL", null))).method = "POST";
                request.addParameter("serviceCode", "0");
                request.addParameter("yourName", yourName);
                request.addParameter("friendName", friendName);
                request.addParameter("email", email);
                request.addParameter("username", this.midlet.getSession().username);
                request.addParameter("lang", this.midlet.getAppProperty("lang", "en"));
                request.execute();
                // Any status other than 200 counts as failure and shows the same message 4104 as a
                // thrown exception.
                if (request.responseCode != 200) {
                    UiUtil.showAlert(this.form.getTitle(), this.getString(4104), AlertType.ERROR, this.form);
                    return;
                }

                String response;
                // Success also needs "ok" anywhere in the body; the bytes are decoded with the
                // platform default encoding.
                if ((response = new String(request.responseBody)).indexOf("ok") == -1) {
                    UiUtil.showAlert(this.form.getTitle(), this.getString(4104), AlertType.ERROR, this.form);
                    return;
                }

                this.midlet.display(this.previousScreen);
            } catch (Exception e) {
                UiUtil.showAlert(this.form.getTitle(), this.getString(4104), AlertType.ERROR, this.form);
                return;
            }

        } else {
            UiUtil.showAlert(this.form.getTitle(), this.getString(4103), AlertType.ERROR, this.form);
        }
    }

}
