/*
 * Shows one private conversation and turns menu and key commands into channel actions. The
 * constructor wraps the chat log in a ScrollPanel under a heading and builds a menu whose items
 * carry command ids 1 to 4. Both actionPerformed and the fire key only record the chosen id in
 * pendingAction and hand this object to UiUtil.dispatch. The work itself happens later in run,
 * which reads that id and then clears it. Once the chat has ended, the menu shrinks to the single
 * id 3 item and the fire key no longer opens message entry.
 */
package unnamed;

import j2me.chatblazer.client.MEClientMIDlet;

/**
 * A window for chatting with one or more specific people.
 */
public final class ChatWindow extends BaseChatScreen implements BackgroundTask, ActionListener {
    public PrivateChannel model;
    private ImageLabelComponent chatView;
    private MenuPanel menu;
    /**
     * Command id waiting for run; 0 means nothing is pending.
     */
    private int pendingAction;

    public ChatWindow(MEClientMIDlet midlet, PrivateChannel channel, String desc) {
        super(midlet);
        this.model = channel;
        this.iconName = "pc";
        this.text = model.key.format();
        this.heading = getFormattedString(1003, desc);
        ScrollPanel scrollPanel = new ScrollPanel(chatLog);
        this.chatLog.scroller = scrollPanel;
        this.chatView = new ImageLabelComponent(this.heading, ImageCache.getInstance().get("pc"), scrollPanel);
        this.menu = new MenuPanel(getString(2048), 0, this);
        this.menu.addTextItem(getString(2025), 1);
        this.menu.addTextItem(getString(2038), 2);
        this.menu.addTextItem(getString(2016), 4);
        this.menu.addTextItem(getString(2039), 3);
    }

    public final Component getScreen() {
        return this.chatView;
    }

    public final void update() {
        this.canvas.setSoftKey(this.menu, 1);
    }

    /**
     * Leaves only the id 3 item, which is the one command still offered after the other side has
     * gone or the chat has ended.
     */
    private void resetMenu() {
        this.menu.clear();
        this.menu.addTextItem(getString(2039), 3);
    }


    public final void replyTo(ChatUser user, String messageText) {
        appendMessage(user.username, messageText);
    }

    /**
     * Action 2 or 4 removes the user; action 3 only posts a notice. A count of one or fewer left
     * means no partner remains, so only the id 3 item is kept.
     */
    public final void onContact(int action, ChatUser userData) {
        switch (action) {
            case 2:
            case 4:
                appendMessage(null, getFormattedString(3036, userData.username));
                this.model.removeUser(userData);
                if (this.model.getUserCount() <= 1) {
                    resetMenu();
                    return;
                }
                return;
            case 3:
                appendMessage(null, getFormattedString(3035, userData.username));
                return;
            default:
                return;
        }
    }

    public final void run() throws Exception {
        switch (this.pendingAction) {
            case 1:
                String textInput;
                // A null result or an empty string sends nothing; input is capped at 200
                // characters.
                if ((textInput = TextInputDialog.show(this, getString(2025), null, 200, 0)) != null && textInput.length() > 0) {
                    this.midlet.sendChatMessage(this.model, textInput);
                    break;
                }
                break;
            case 2:
                this.chatLog.clear();
                break;
            case 3:
                // The midlet is notified every time, but the channel is left only if an earlier id
                // 4 command has not already ended the chat.
                this.midlet.privateChatClosed(this);
                if (!this.ended) {
                    this.ended = true;
                    this.midlet.leaveChannel(this.model.key);
                    break;
                }
                break;
            case 4:
                appendMessage(null, getString(3023));
                this.midlet.leaveChannel(this.model.key);
                this.ended = true;
                resetMenu();
                break;
        }
        this.pendingAction = 0;
    }

    /**
     * Only records the id here; the work runs in run once the dispatcher calls it.
     */
    public final void actionPerformed(ActionEvent evt) {
        this.pendingAction = evt.commandId;
        UiUtil.dispatch(this);
    }

    public final void handleEvent(KeyEvent gridCell) {
        // Game action 8 is the MIDP FIRE key; it opens message entry only while the chat is still
        // open.
        if (!this.ended && gridCell.gameAction == 8) {
            this.pendingAction = 1;
            UiUtil.dispatch(this);
        }
    }
}
