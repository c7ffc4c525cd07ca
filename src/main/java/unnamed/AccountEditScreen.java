/*
 * Edits one messaging account, chosen by a protocol code, on a single reusable form. loadAccount
 * reads the session's account or makes an empty one. It restores the service choices from the
 * account's settings string and the remember flag from the record store, then swaps the commands
 * and items shown; the "CBE" code gets a phone-number layout instead. commandAction handles cancel
 * and the save commands on the event thread. For commands[0] it records pendingCommand and
 * dispatches this object, so run() later confirms and removes the account in the background.
 * loadAccount must run before any command, since the other methods read contact.
 */
package unnamed;

import j2me.chatblazer.client.MEClientMIDlet;

import javax.microedition.lcdui.AlertType;
import javax.microedition.lcdui.ChoiceGroup;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.Spacer;
import javax.microedition.lcdui.TextField;

public final class AccountEditScreen extends BaseScreen implements BackgroundTask
{

    private TextField addressField;
    private TextField passwordField;
    private ChoiceGroup enabledGroup;
    /**
     * Own profile object fetched for the "CBE" layout; the phone number is written into it before
     * it is sent back with updateProfile.
     */
    private UserProfile request;
    private TextField msisdnField;
    public Form form;
    private ChoiceGroup serviceGroup;
    private ChoiceGroup rememberGroup;
    /**
     * Four commands built in the constructor: [0] leads to account removal in run(), [1] saves a
     * normal account, [2] saves the "CBE" account and [3] cancels.
     */
    private Command commands[];
    /**
     * Command waiting for run(); only commands[0] sets it, and it is cleared at the start of
     * commandAction and in run's finally block.
     */
    private Command pendingCommand;
    /**
     * Account being edited. A null profileLogin marks an account not yet registered, which decides
     * the editable address field, the missing remove command and the add-versus-update choice on
     * save.
     */
    private ListenableItem contact;

    public final Displayable createDisplayable()
    {
        return form;
    }

    public final void loadAccount(String string) throws Exception
    {
        contact = midlet.getSession().getAccount(string);
        // When the session has no such account, a fresh item with a null login stands for a new
        // account.
        if(contact == null)
            contact = new ListenableItem(string, null);
        contact.addListener(midlet.contactListUI.listScreen);
        form.setTitle(bundle.getFormattedString(1009, new Object[] {
            bundle.getString(new StringBuffer().append("5001-").append(string).toString())
        }));
        // Settings hold one character per service entry, so "10" checks only the first entry; a
        // shorter or null string leaves the remaining entries unchecked.
        for(int i = 0; i < serviceGroup.size(); i++)
            serviceGroup.setSelectedIndex(i, contact.settings != null && contact.settings.length() > i && contact.settings.charAt(i) == '1');

        rememberGroup.setSelectedIndex(0, false);
        TypedRecord record;
        // The remember flag lives in record id requireCode(code) + 1 as the code, a tab and "1" or
        // "0". The box is checked only when the stored code matches and the second field is "1";
        // otherwise it stays cleared from the line above.
        if((record = midlet.getRecordStoreData(ImProtocol.requireCode(string) + 1)) != null && record.payload != null)
        {
            String parts[];
            if((parts = StringUtils.split(new String(record.payload), "\t")).length >= 2 && string.equals(parts[0]) && parts[1] != null && parts[1].equals("1"))
                rememberGroup.setSelectedIndex(0, true);
        }
        // The same form serves every account, so all four commands are removed and only the
        // matching ones are added back; cancel is always present.
        for(int j = 0; j < commands.length; j++)
            form.removeCommand(commands[j]);

        form.addCommand(commands[3]);
        // Clears items left from a previous account before the layout is rebuilt.
        form.deleteAll();
        
        if(string.equals("CBE"))
        {
            // 0x20000 is TextField.UNEDITABLE, so the "CBE" address cannot be changed.
            addressField = new TextField(bundle.getString(5005), null, 128, 0x20000);
            msisdnField = new TextField(bundle.getString(5022), null, 14, 0);
            request = midlet.getSession().refreshOwnProfile().profile;
            msisdnField.setString(midlet.getSession().getMsisdn());

            // The enabled box mirrors character 1 of the settings, so "01" checks it;
            // commandAction writes "01" or "00" back the same way.
            if(contact.settings != null && contact.settings.length() >= 2 && contact.settings.charAt(1) == '1')
                enabledGroup.setSelectedIndex(0, true);
            else
                enabledGroup.setSelectedIndex(0, false);

            form.append(addressField);
            form.append(msisdnField);
            form.append(enabledGroup);
            form.addCommand(commands[2]);
        } else
        {
            // A new account gets an editable address and no remove command; an existing one locks
            // the address (UNEDITABLE) and offers commands[0].
            if(contact.profileLogin == null)
            {
                addressField = new TextField(bundle.getString(5005), null, 128, 0);
            } else
            {
                addressField = new TextField(bundle.getString(5005), null, 128, 0x20000);
                form.addCommand(commands[0]);
            }
            form.append(addressField);
            form.append(passwordField);
            form.append(new Spacer(1000, 5));
            form.append(serviceGroup);
            form.append(rememberGroup);
            form.addCommand(commands[1]);
        }
        // Filled after the layout because the address field was just recreated; null values become
        // empty strings.
        addressField.setString(contact.profileLogin == null ? "" : contact.profileLogin);
        passwordField.setString(contact.password == null ? "" : contact.password);
    }

    public final void commandAction(Command command, Displayable displayable)
    {
        // Cleared first so a command left from an earlier call does not trigger run() again.
        pendingCommand = null;
        // Both texts are read before any branch, because later steps set addressField to null.
        String s = addressField.getString();
        String s1 = passwordField.getString();
        if(command == commands[3])
        {
            // Cancel drops the address field and returns to display 1 without saving.
            addressField = null;
            midlet.display(1, null);
        } else
            try
            {
                // For any non-cancel command on an existing account, contact list action 43 is
                // dispatched before the command itself is handled.
                if(contact.profileLogin != null)
                {
                    midlet.contactListUI.pendingAction = 43;
                    UiUtil.dispatch(midlet.contactListUI);
                }
                if(command == commands[0])
                {
                    // Constraint 0 (ANY) makes the address editable again before the form closes
                    // and run() takes over the removal.
                    addressField.setConstraints(0);
                    pendingCommand = command;
                    closeEditor();
                } else
                {
                    if(command == commands[1])
                    {
                        // When both fields are empty, only the remember flag is stored. The list
                        // is refreshed, its first item selected and the form left, with no server
                        // call.
                        if(s.equals("") && s1.equals(""))
                        {
                            saveRememberFlag(((ProfileInfo) (contact)).protocol);
                            midlet.contactListUI.contactList.refreshList();
                            midlet.setAvailProtocol();
                            midlet.contactListUI.contactList.select(midlet.contactListUI.contactList.items.get(0));
                            addressField = null;
                            midlet.display(1, null);
                            return;
                        }
                        // A new account with both address and password filled goes to
                        // submitNewAccount; a new account with only one of them falls through to
                        // the update path below.
                        if(contact.profileLogin == null && !s.equals("") && !s1.equals(""))
                        {
                            submitNewAccount();
                            return;
                        }
                        try
                        {
                        	// Copies password, remember flag and service flags into contact, then
                        	// sends them with the unchanged login as both old and new login. A
                        	// non-zero result shows an error, but the form still closes.
                        	updateAccount(passwordField.getString());
                            UpdateAccountResult updateResult;
                            if((updateResult = midlet.getSession().updateAccount(contact.protocol, contact.profileLogin, contact.profileLogin, contact.password, contact.settings)).resultCode != 0)
                                UiUtil.showAlert(form.getTitle(), getString(4049), AlertType.ERROR, form);
                            midlet.contactListUI.contactList.refreshList();
                            midlet.setAvailProtocol();
                            addressField = null;
                            midlet.display(1, null);
                        }
                        catch(Exception ex)
                        {
                            UiUtil.showAlert(form.getTitle(), getString(4049), AlertType.ERROR, form);
                        }
                    } else
                    if(command == commands[2])
                    {
                        // Here updateProfile reports success with 1, while updateAccount reports
                        // it with 0.
                        request.setProfileField("msisdn", msisdnField.getString());
                        if(midlet.getSession().updateProfile(request).resultCode != 1)
                            UiUtil.showAlert(form.getTitle(), getString(4049), AlertType.ERROR, form);
                        UpdateAccountResult updateResult;
                        // The enabled box is sent as the settings string "01" or "00". On failure
                        // the form is shown again, yet closeEditor runs afterwards in either case.
                        if((updateResult = midlet.getSession().updateAccount(contact.protocol, contact.profileLogin, contact.profileLogin, contact.password, enabledGroup.isSelected(0) ? "01" : "00")).resultCode != 0)
                        {
                            UiUtil.showAlert(form.getTitle(), getString(4049), AlertType.ERROR, form);
                            midlet.display(this);
                        }
                        closeEditor();
                    }
                }
            }
            catch(Exception ex)
            {
                // Any exception from the session calls ends in the same error alert, message 4049.
                UiUtil.showAlert(form.getTitle(), getString(4049), AlertType.ERROR, form);
            }
        // Only the commands[0] branch sets pendingCommand, so only removal continues in run()
        // through UiUtil.dispatch.
        if(pendingCommand != null)
            UiUtil.dispatch(this);
    }

    /**
     * Shared exit: drops the address field, refreshes the contact list and its protocols, and
     * returns to display 1.
     */
    private void closeEditor()
    {
        addressField = null;
        midlet.contactListUI.contactList.refreshList();
        midlet.contactListUI.contactList.syncProtocols();
        midlet.display(1, null);
    }

    public final void run()
    {
        try
        {
            // Removal proceeds only when the dialog returns 1. The protocol's contact node is
            // emptied and the available protocols updated before the server call, and the node is
            // emptied again once removeAccount returns 0.
            if(pendingCommand == commands[0])
            {
                if(ConfirmDialog.showAndWait(form.getTitle(), getFormattedString(3017, ((ProfileInfo) (contact)).protocol), 3, midlet.getDisplay()) == 1)
                {
                    midlet.contactListUI.contactList.findContact(((ProfileInfo) (contact)).protocol).clearItems();
                    midlet.setAvailProtocol();
                    UiUtil.showAlertWithGauge(form.getTitle(), getFormattedString(3018, ((ProfileInfo) (contact)).protocol), AlertType.INFO, form, -2, null);
                    String s = ((ProfileInfo) (contact)).protocol;
                    RemoveAccountResult removeResult;
                    if((removeResult = midlet.getSession().removeAccount(((ProfileInfo) (contact)).protocol, contact.profileLogin)).resultCode == 0)
                    {
                        ServiceItem contactItem;
                        (contactItem = midlet.contactListUI.contactList.findContact(s)).clearItems();
                        addressField = null;
                        midlet.display(1, null);
                    }
                }
            } else
            if(pendingCommand == commands[1])
                try
                {
                	// Same save sequence as the commands[1] branch of commandAction. On success
                	// the password field is refreshed, but display 1 is shown afterwards in both
                	// outcomes.
                	updateAccount(passwordField.getString());
                    UpdateAccountResult updateResult;
                    if((updateResult = midlet.getSession().updateAccount(contact.protocol, contact.profileLogin, contact.profileLogin, contact.password, contact.settings)).resultCode == 0)
                    {
                        passwordField.setString(contact.password);
                        midlet.display(this);
                    } else
                    {
                        UiUtil.showAlert(form.getTitle(), getString(4049), AlertType.ERROR, form);
                    }
                    addressField = null;
                    midlet.display(1, null);
                }
                catch(Exception exception)
                {
                    midlet.logError("updateIMAccount failed", exception);
                    UiUtil.showAlert(form.getTitle(), getString(4049), AlertType.ERROR, form);
                }
        }
        catch(Exception exception)
        {
            exception.printStackTrace();
            // Failures outside the inner try, such as the dialog or removeAccount throwing, show
            // message 4006 instead of 4049.
            UiUtil.showAlert(form.getTitle(), getString(4006), AlertType.ERROR, form);
        }
        finally
        {
            // Cleared in every outcome so a later commandAction starts with no pending work.
            pendingCommand = null;
        }
    }

    /**
     * Copies the typed password into contact, stores the remember flag and rebuilds settings from
     * the service boxes, before the caller sends contact to the session.
     */
    private void updateAccount(String string)
    {
        contact.password = string;
        saveRememberFlag(((ProfileInfo) (contact)).protocol);
        contact.settings = buildStatusFlags();
    }

    // one '1' or '0' per entry of the service choice group
    private String buildStatusFlags()
    {
        String s = "";
        // With two entries where only the second is checked, the string grows from "" to "0" to
        // "01".
        for(int i = 0; i < serviceGroup.size(); i++)
            if(serviceGroup.isSelected(i))
                s = new StringBuffer().append(s).append("1").toString();
            else
                s = new StringBuffer().append(s).append("0").toString();

        return s;
    }

    private void saveRememberFlag(String string)
    {
        // For example, a protocol code with the remember box checked is saved as that code, a tab
        // and "1" at record id requireCode(code) + 1, the layout loadAccount reads back.
        midlet.saveRecordStoreData(ImProtocol.requireCode(string) + 1, new StringBuffer().append(string).append("\t").append(rememberGroup.isSelected(0) ? "1" : "0").toString());
    }

    private void submitNewAccount()
    {
        try
        {
            // When addAccount returns false, nothing follows: no alert, and the form stays open.
            if(midlet.getSession().addAccount(((ProfileInfo) (contact)).protocol, addressField.getString(), passwordField.getString(), buildStatusFlags()))
            {
                UiUtil.showAlert(form.getTitle(), getString(3021), AlertType.INFO, form);
                saveRememberFlag(((ProfileInfo) (contact)).protocol);
                midlet.contactListUI.contactList.refreshList();
                midlet.setAvailProtocol();
                midlet.display(1, null);
                // When checkAutoConnect allows it, the code is stored in autoConnectAccount, the
                // new account's node is selected and contact list action 41 is dispatched.
                if(midlet.checkAutoConnect(((ProfileInfo) (contact)).protocol))
                {
                    midlet.contactListUI.autoConnectAccount = ((ProfileInfo) (contact)).protocol;
                    midlet.contactListUI.contactList.select((ChatNode) midlet.contactListUI.contactList.findContact(((ProfileInfo) (contact)).protocol));
                    midlet.contactListUI.pendingAction = 41;
                    UiUtil.dispatch(midlet.contactListUI);
                }
            }
        }
        catch(Exception exception)
        {
            exception.printStackTrace();
            UiUtil.showAlert(form.getTitle(), getString(4049), AlertType.ERROR, form);
        }
    }

    public AccountEditScreen(MEClientMIDlet clientmidlet)
    {
        super(clientmidlet);
        // Every widget and command is built once here and reused by each loadAccount call; 65536
        // is TextField.PASSWORD and choice type 2 is MULTIPLE.
        commands = new Command[4];
        form = new Form("");
        addressField = new TextField(bundle.getString(5005), null, 128, 0);
        passwordField = new TextField(bundle.getString(5010), null, 128, 65536);
        enabledGroup = new ChoiceGroup(bundle.getString(5031), 2, new String[] {
            bundle.getString(5033)
        }, null);
        serviceGroup = new ChoiceGroup(bundle.getString(5031), 2, new String[] {
            getString(5032), getString(5033)
        }, null);
        rememberGroup = new ChoiceGroup(bundle.getString(5042), 2, new String[] {
            getString(5037)
        }, null);
        commands[0] = new Command(bundle.getString(2042), 8, 0);
        commands[1] = new Command(bundle.getString(2050), 8, 0);
        commands[2] = new Command(bundle.getString(2050), 8, 0);
        // Command type 3 is CANCEL, while the other three use type 8 (ITEM).
        commands[3] = new Command(bundle.getString(2034), 3, 0);
        // The screen is its own listener, so every command reaches commandAction.
        form.setCommandListener(this);
    }
}
