/*
 * Chat screen for one room: it shows the room's message log under a heading and offers a soft-key
 * menu whose entries carry command ids. actionPerformed and the fire key only store the chosen id
 * in pendingAction and queue the screen with UiUtil.dispatch; run later performs the matching
 * action and resets the id to 0. setChannel binds the room and clears the log, and endChat marks
 * the chat ended, which stops the fire key from opening message entry.
 */
package unnamed;

import j2me.chatblazer.client.MEClientMIDlet;

public final class ChatRoomScreen extends BaseChatScreen implements BackgroundTask, ActionListener {
   private RoomChannel channel;
   private OnlineUsersScreen usersScreen;
   private ImageLabelComponent view;
   private int pendingAction;
   private MenuPanel menu;

   public ChatRoomScreen(MEClientMIDlet midlet) {
      super(midlet);
      this.heading = "";
      this.text = "room";
      ScrollPanel scrollPanel = new ScrollPanel(this.chatLog);
      this.chatLog.scroller = scrollPanel;
      this.view = new ImageLabelComponent(this.heading, ImageCache.getInstance().getImage(this.text), scrollPanel);
      // Each id here is handled by run: 1 types a message, 3 sends a picture, 5 lists users, 2
      // shows screen 6, 6 clears the log and 4 leaves the room.
      this.menu = new MenuPanel(this.getString(2048), 0, this);
      this.menu.addTextItem(this.getString(2025), 1);
      this.menu.addTextItem(this.getString(2054), 3);
      ImageCache imageCache = ImageCache.getInstance();
      MenuItem submenuItem = new MenuItem(7, this.getString(2052), null);
      MenuPanel submenu = new MenuPanel(null, 0, this);

      // Quick messages get command ids starting at 10
      for(int i = 0; i < this.emoticons.size(); ++i) {
         submenu.addItem(new MenuItem(i + 10,
           this.bundle.getString((String)this.emoticons.elementAt(i)),
           imageCache.getImage((String)this.emoticons.elementAt(i))));
      }

      submenuItem.setMenu(submenu);
      this.menu.addItem(submenuItem);
      this.menu.addTextItem(this.getString(2029), 5);
      this.menu.addTextItem(this.getString(2036), 2);
      this.menu.addTextItem(this.getString(2038), 6);
      this.menu.addTextItem(this.getString(2016), 4);
   }

   public final void setChannel(RoomChannel channel) {
      // Binding a room clears the ended flag so the fire key works again, and the previous room's
      // log is cleared.
      this.ended = false;
      this.channel = channel;
      this.heading = this.getFormattedString(5007, channel == null ? "" : channel.name);
      this.view.setText(this.heading);
      this.chatLog.clear();
      this.update();
   }

   public final void showMessage(ChatUser user, String message) {
      this.appendMessage(user.username, message);
   }

   public final void showError(ChatUser user, String message) {
      this.appendMessage(null, this.getFormattedString(7002, new String[]{user.username, message}));
   }

   /**
    * Contact types 2, 3 and 4 each add a system line with the user's name; other types are
    * ignored.
    */
   public final void onContact(int type, ChatUser user) {
      switch(type) {
         case 2:
            this.appendMessage(null, this.getFormattedString(3038, user.username));
            break;
         case 3:
            this.appendMessage(null, this.getFormattedString(3034, user.username));
            return;
         case 4:
            this.appendMessage(null, this.getFormattedString(3037, user.username));
         default:
            return;
      }
   }

   public final Component getScreen() {
      return this.view;
   }

   public final void update() {
      this.canvas.setSoftKey(this.menu, 1);
   }

   public final void run() throws Exception {
      switch(this.pendingAction) {
         case 1:
            String message;
            // Blocks until the dialog closes; a cancelled (null) or empty entry sends nothing, and
            // input is limited to 200 characters.
            if ((message = TextInputDialog.show(this, this.getString(2025), null, 200, 0)) != null && message.length() > 0) {
               this.midlet.sendChatMessage(this.channel, message);
            }
            break;
         case 2:
            this.midlet.display(6, this);
            break;
         case 3:
            this.midlet.showSendPictureUI(this.channel.key, null, null, this, null);
            break;
         case 4:
            this.midlet.leaveChannel(this.channel.key);
            break;
         case 5:
            // The users screen is created once and reused, with its back target and item list
            // refreshed each time.
            if (this.usersScreen == null) {
               this.usersScreen = new OnlineUsersScreen(this.midlet);
            }

            this.usersScreen.previousScreen = this;
            this.midlet.display(this.usersScreen);
            this.usersScreen.setItems(this.channel);
            break;
         case 6:
            this.chatLog.clear();
            break;
         default:
            int i;
            // Ids from 10 up index the quick messages, so id 12 sends the third one; out-of-range
            // ids do nothing.
            if (this.pendingAction >= 10 && (i = this.pendingAction - 10) < this.emoticons.size()) {
               message = (String)this.emoticons.elementAt(i);
               this.midlet.sendChatMessage(this.channel, message);
            }
      }

      // Cleared after every action so a stale id is not repeated.
      this.pendingAction = 0;
   }

   public final void endChat() {
      this.ended = true;
      this.appendMessage(null, this.getString(3010));
      this.update();
   }

   public final void actionPerformed(ActionEvent event) {
      this.pendingAction = event.commandId;
      UiUtil.dispatch(this);
   }

   public final void handleEvent(KeyEvent keyEvent) {
      // Game action 8 (FIRE) starts message entry like menu id 1, but only while the chat has not
      // ended.
      if (!this.ended && keyEvent.gameAction == 8) {
         this.pendingAction = 1;
         UiUtil.dispatch(this);
      }
   }
}
