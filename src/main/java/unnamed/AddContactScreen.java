/*
 * Collects a contact name in a one-field form and adds it as a profile for the given protocol.
 * commandAction checks the trimmed name, stores it in contactName and hands this object to
 * UiUtil.dispatch; run() then reads contactName, groupIndex and contactId and calls the session's
 * addProfile. On result code 0, run() resyncs the parent's contact list, selects its first item
 * and returns to the parent view; any other code shows an error over the form. goBack always ends
 * with reset(), so groupIndex and contactId drop back to -1 and any caller wanting a group must
 * set groupIndex again before the next add.
 */
package unnamed;

import j2me.chatblazer.client.MEClientMIDlet;

import javax.microedition.lcdui.AlertType;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.TextField;

public final class AddContactScreen extends BaseScreen implements BackgroundTask {

    private Command okCommand;
    private Command cancelCommand;
    private TextField nameField;
    private String protocol;
    public Form form;
    private ChatController parentView;
    private int contactId;
    public int groupIndex;
    private String contactName;

    public AddContactScreen(MEClientMIDlet dlet, ChatController chatcontroller, String s, String s1) {
        super(dlet);
        parentView = chatcontroller;
        protocol = s1;

        form = new Form(s);

        // The label depends on the protocol: "CBE" gets string 5005 and any other protocol gets
        // 5034; s1 must not be null or equals throws here.
        if (s1.equals("CBE"))
            nameField = new TextField(getString(5005), null, 128, TextField.ANY);
        else
            nameField = new TextField(getString(5034), null, 128, TextField.ANY);

        form.append(nameField);

        okCommand = new Command(getString(2021), Command.OK, 0);
        cancelCommand = new Command(getString(2034), Command.CANCEL, 0);
        form.addCommand(okCommand);
        form.addCommand(cancelCommand);
        form.setCommandListener(this);
        // Starts the form blank, with contactId and groupIndex at -1, the same state goBack leaves
        // behind.
        reset();
    }

    public final void commandAction(Command command, Displayable displayable) {
        if (command == cancelCommand)
            goBack();
        else if (command == okCommand) {
            String trimmedNameField = null;

            // A name of only spaces, such as "   ", trims to "" and gets the same error alert as
            // an empty field; the form stays shown.
            if ((trimmedNameField = nameField.getString()) == null || trimmedNameField.trim().equals("")) {
                UiUtil.showAlert(form.getTitle(), getString(4020), AlertType.ERROR, form);
                return;
            }
            contactName = trimmedNameField.trim();

            // contactName must be assigned before this hand-off, because run() reads it rather
            // than the text field.
            UiUtil.dispatch(this);
        }
    }

    private void goBack() {
        midlet.display(parentView);

        reset();
    }

    private void reset() {
        nameField.setString("");
        contactId = -1;
        groupIndex = -1;
    }

    public final Displayable createDisplayable() {
        return form;
    }

    public final void run()
            throws Exception {
        // The info alert is shown over the parent's canvas before the blocking addProfile call, so
        // the user sees progress while it runs.
        UiUtil.showAlert(form.getTitle(),
                getFormattedString(3001,
                        new String[] {
                                midlet.imLongLabel(protocol),
                                contactName }),
                AlertType.INFO,
                parentView.canvas);
        IMAddProfileResult addprofileresult;

        addprofileresult = midlet.getSession().addProfile(protocol, contactName, groupIndex, contactId);

        // Zero is the success code here; the contact list is resynced first so that item 0 is
        // selected from the refreshed entries.
        if (addprofileresult.resultCode == 0) {
            parentView.contactList.syncProtocols();
            parentView.contactList.select(parentView.contactList.items.get(0));

            goBack();
        } else {
            UiUtil.showAlert(form.getTitle(), getString(4005), AlertType.ERROR, form);
        }
    }
}
