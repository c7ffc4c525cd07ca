/*
 * Shows a channel's users in an exclusive List and offers profile viewing and private chat.
 * createDisplayable builds the list once, and setItems, getSelectedUser and commandAction use it,
 * so it must run first. setItems fills the SortedList users and then appends names in that same
 * order, so a list index maps directly into users. A private chat request registers this screen
 * for "PC" messages and records pendingUser. onMessage then reacts to a RequestChatFailed for that
 * user, either with an alert or, for reason index 9, with an e-mail form whose send command calls
 * registerPremium.
 */
package unnamed;

import j2me.chatblazer.client.MEClientMIDlet;

import javax.microedition.lcdui.AlertType;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.List;
import javax.microedition.lcdui.TextField;

public final class OnlineUsersScreen extends BaseScreen {

    private Command profileCommand;
    private Command privateChatCommand;
    private List userList;
    private SortedList users;
    private ListModelBase channel;
    private ChatUser pendingUser;
    private Form messageForm;
    private TextField messageField;
    private Command sendCommand;
    private Displayable returnScreen;

    public OnlineUsersScreen(MEClientMIDlet dlet) {
        super(dlet);
        // The comparator fixes the order of users, and the visible List copies that order.
        users = new SortedList(new CaseInsensitiveComparator());
    }

    public final Displayable createDisplayable() {
        // Built lazily, and only once; later calls return the same List with its commands and
        // listener.
        if (userList == null) {
            userList = new List(bundle.getString(1006), List.EXCLUSIVE);
            profileCommand = new Command(bundle.getString(2028), Command.SCREEN, 0);
            privateChatCommand = new Command(bundle.getString(2022), Command.SCREEN, 1);
            userList.addCommand(profileCommand);
            userList.addCommand(privateChatCommand);
            // The Back command is not kept in a field, so it falls through to super.commandAction.
            userList.addCommand(new Command(bundle.getString(2033), Command.BACK, 2));
            userList.setCommandListener(this);
        }

        return userList;
    }

    public final void commandAction(Command command, Displayable displayable) {
        ChatUser user;
        // The selection is read before the command is checked; it is null when no row is selected.
        user = getSelectedUser();

        if (command == profileCommand && user != null)
        {

            ProfileForm profileform = ProfileForm.getInstance(midlet);

            UiUtil.showAlertWithGauge(bundle.getString(1007),
                    getFormattedString(3026, user.username),
                    AlertType.INFO, profileform.form, 30000, null);
            // previousScreen is set before the profile is requested, so the form can return to
            // this screen.
            profileform.previousScreen = this;

            midlet.getUserProfile(user, profileform);

        } else if (command == privateChatCommand && channel != null && user != null) {
            // No request is sent when the selected user's key equals the session's userChannel.
            if (!user.key.equals(midlet.getSession().userChannel)) {
	            pendingUser = user;
	            // The hook and pendingUser are set before the request goes out, so a
	            // RequestChatFailed reply reaches onMessage and can be matched to this user.
	            midlet.addMessageHook("PC", this);
	            UiUtil.showAlertWithGauge(bundle.getString(5003),
	                    bundle.getFormattedString(3030,
	                            user.username),
	                            AlertType.INFO, createDisplayable(), 30000, null);
	            // A false return replaces the waiting alert with an error alert.
	            if (!midlet.requestPrivateChat(user.key, channel.key)) {
	                UiUtil.showAlert(bundle.getString(4001),
	                        bundle.getString(4023),
	                        AlertType.ERROR,
	                        createDisplayable());
	            }
            }
        } else if (command == sendCommand) {
            // The only check is for an "@": "a@b" is registered, while "ab" gets alert 4101 and no
            // registration.
            if (messageField.getString() != null && messageField.getString().indexOf("@") != -1) // just a little validation
            {
                try {
                    midlet.getSession().registerPremium(messageField.getString());
                } catch (Exception caughtexception) {
                    UiUtil.showAlertWithGauge(bundle.getString(5003),
                            bundle.getString(4006),
                            AlertType.ERROR, createDisplayable(), 3000, null);
                    midlet.display(returnScreen);
                    return;
                }
            } else {
                UiUtil.showAlertWithGauge(bundle.getString(5003),
                        bundle.getString(4101),
                        AlertType.INFO, createDisplayable(), 3000, null);
            }

            midlet.display(returnScreen);

            // The same "@" test chooses whether the confirmation alert 3056 follows the return to
            // returnScreen.
            if (messageField.getString() != null && messageField.getString().indexOf("@") != -1) {
                UiUtil.showAlertWithGauge(bundle.getString(5003),
                        bundle.getString(3056),
                        AlertType.INFO, createDisplayable(), 3000, null);
            }
        } else {
            super.commandAction(command, displayable);
        }
    }

    private ChatUser getSelectedUser()  {
        if (userList.getSelectedIndex() >= 0) {
            return (ChatUser) users.elementAt(userList.getSelectedIndex());
        } else {
            return null;
        }
    }

    public final void setItems(ListModelBase model) {
        channel = model;
        // Both collections are cleared together to keep their indices aligned; if the model has no
        // items, the list ends up empty.
        userList.deleteAll();
        users.removeAllElements();
        ChatUser[] chatUsers;

        if ((chatUsers = model.getItems()) != null) {
            for (int i = 0; i < chatUsers.length; i++) {
                users.addElement(chatUsers[i]);
            }
        }

        for (int i = 0; i < users.size(); i++) {
            userList.append(((ChatUser) users.elementAt(i)).username, null);
        }
    }

    public final void onMessage(ServerEvent event) {
        if (event instanceof RequestChatFailed) {
            RequestChatFailed requestchatfailed = (RequestChatFailed) event;

            // Failures for other targets, or when no request is pending, are ignored.
            if (pendingUser != null && pendingUser.key.equals(requestchatfailed.target)) {
                // Reason index 9 opens the e-mail form; any other reason shows alert 3031 naming
                // the user.
                if (requestchatfailed.getIndex() == 9) {
                    messageForm = new Form(bundle.getString(1019));
                    messageField = new TextField(getString(5034), null, 100, TextField.EMAILADDR);
                    sendCommand = new Command(getString(2021),
                                                Command.OK, 0);
                    messageForm.append(messageField);
                    messageForm.addCommand(sendCommand);
                    messageForm.setCommandListener(this);
                    // The current screen is captured before the form is shown, so the send command
                    // can return to it.
                    returnScreen = midlet.getCurrentDisplayable();

                    midlet.display(messageForm);
                } else {
                    UiUtil.showAlertWithGauge(bundle.getString(5003),
                            bundle.getFormattedString(3031,
                                    pendingUser.username),
                            AlertType.INFO, createDisplayable(), 3000, null);
                }
            }
        }
    }
}
