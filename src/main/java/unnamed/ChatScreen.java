/*
 * Presents a one-to-one chat with a single profile. The constructor builds a heading, a scrollable
 * chat log view and a soft-key menu whose item ids select the actions. A menu choice or the fire
 * key only stores an id in actionCode and passes the screen to UiUtil.dispatch; run then reads
 * that shared field to decide what to do. Incoming messages, contact changes and loaded images
 * append lines to the chat log, and endChat cuts the menu down to a single exit entry.
 */
package unnamed;

import j2me.chatblazer.client.MEClientMIDlet;

import javax.microedition.lcdui.Image;

public final class ChatScreen extends BaseChatScreen implements BackgroundTask, ActionListener {

  private MenuPanel menu;
  private ImageLabelComponent chatView;
  public ListenableItem contact;
  public ProfileInfo profile;
  private int actionCode;

  public ChatScreen(MEClientMIDlet midlet, ListenableItem contact, ProfileInfo profile, String key)
  {
    super(midlet);

    this.contact = contact;
    this.profile = profile;
    this.text = key;

    // The heading is format 1010 filled with the profile's display name and the bundle string
    // keyed "5001-" plus the protocol; the cast means contact must be a ProfileInfo, or a
    // ClassCastException is thrown.
    heading = getFormattedString(1010,
            new String[] {
                    this.profile.getDisplayName(),
                    bundle.getString("5001-" + ((ProfileInfo)this.contact).protocol) });

    this.iconName = ((ProfileInfo)this.contact).protocol;

    ScrollPanel p2 = new ScrollPanel(this.chatLog);
    // The chat log keeps a reference to the scroll panel that wraps it.
    this.chatLog.scroller = p2;

    chatView = new ImageLabelComponent(heading,
            ImageCache.getInstance().loadImage(this.iconName, 1),
            p2);

    // The item ids here match the cases in run: 0 composes a message, 3 sends a picture, 4 opens
    // the emoticon submenu, 2 calls midlet.display and 1 closes the session.
    menu = new MenuPanel(getString(2048), 0, this);
    menu.addTextItem(getString(2026), 0);
    menu.addTextItem(getString(2054), 3);

    ImageCache cache = ImageCache.getInstance();

    MenuItem canned = new MenuItem(4, getString(2052), null);
    MenuPanel cannedPanel = new MenuPanel(null, 0, this);

    // Each emoticon gets the id 10 plus its index, so run can recover the index by subtracting 10;
    // for example, the emoticon at index 2 gets id 12.
    for (int x = 0; x < emoticons.size(); x++)
    {
      cannedPanel.addItem(new MenuItem(10 + x, bundle.getString((String)emoticons.elementAt(x)), cache.getImage((String)emoticons.elementAt(x))));
    }

    canned.setMenu(cannedPanel);
    menu.addItem(canned);

    menu.addTextItem(getString(2033), 2);
    menu.addTextItem(getString(2039), 1);
  }

  public final Component getScreen()
  {
    return chatView;
  }

  public final void update()
  {
    // The menu is reinstalled on soft key 1 on every update, which also shows the reduced menu
    // after endChat.
    canvas.setSoftKey(menu, 1);
  }

  public final void run() throws Exception
  {
    switch (actionCode)
    {
      case 0:
        // A cancelled (null) or empty input sends nothing.
        String newText = TextInputDialog.show(this, getFormattedString(5041,
                profile.getDisplayName()), null, 200, 0);

        if (newText != null && newText.length() > 0)
        {
          try
          {
            // On success, the text is echoed into the log under contact.profileLogin; if sendIm
            // throws, error string 4009 is logged and the chat ends.
            midlet.getSession().sendIm(profile.protocol,
                    new String[] {profile.profileLogin},
                    0, newText);

            appendMessage(contact.profileLogin, newText);
          }
          catch (Exception e)
          {
            appendMessage(null, getString(4009));
            endChat();
          }
        }

        break;

      case 1: // exit
        midlet.imSessionClosed(this);
        break;

      case 2:
        midlet.display(1, this);
        break;

      case 3: // send picture
        midlet.showSendPictureUI(null, contact.profileLogin, profile, this, this);
        break;

      default:
        int which;

        // Ids that match no case above and fall outside the emoticon list do nothing; for example,
        // id 12 with five emoticons sends the emoticon at index 2 as plain message text.
        if (actionCode >= 10 && (which = actionCode - 10) < emoticons.size())
        {
          String str = (String)emoticons.elementAt(which);

          try
          {
            midlet.getSession().sendIm(profile.protocol,
                    new String[] {profile.profileLogin},
                    0, str);

            appendMessage(contact.profileLogin, str);
          }
          catch (Exception e)
          {
            appendMessage(null, getString(4009));
            endChat();
          }
        }

        break;
    }
  }

  public final void actionPerformed(ActionEvent e)
  {
    // The id must be stored before dispatching, because run takes it from this field and not from
    // the event.
    actionCode = e.commandId;
    UiUtil.dispatch(this);
  }

  public final void handleEvent(KeyEvent event)
  {
    // Key presses are ignored once the chat has ended; game action 8 (FIRE) opens the compose
    // dialog, the same as menu id 0.
    if (!ended)
    {
      if (event.gameAction == 8)
      {
        actionCode = 0;
        UiUtil.dispatch(this);
      }
    }
  }

  /**
   * Setting ended blocks further key handling, and only the exit item (id 1) stays in the menu.
   */
  public final void endChat()
  {
    ended = true;
    menu.clear();
    menu.addTextItem(getString(2039), 1);
  }

  public final void onMessage(String user, int messageType, String message)
  {
    switch (messageType)
    {
      case 0:
        appendMessage(user, message);
        break;
      // The "picShare=" prefix is 9 characters long, so substring(9) gives the image name; for
      // example, "picShare=a.png" fetches picShareBase + "a.png". An img token is logged only when
      // loadImage returns true.
      case 2: // pics
        if (message.startsWith("picShare="))
        {
          String base = midlet.getParam("picShareBase", "");
          String name =message.substring(9);

          if (midlet.loadImage(name, base + name))
          {
            appendMessage(user, "\n[img id=" + name + "]");
          }
        }
        break;
      default:
        break;
    }
  }

  /**
   * Only action 2 is handled: it logs format 3038 with the username and ends the chat.
   */
  public final void onContact(int action, ChatUser user)
  {
    switch (action)
    {
      case 2:
        appendMessage(null, getFormattedString(3038, user.username));
        endChat();
        break;
    }
  }

  /**
   * The image is cached under its name so the img token in the log can resolve it, and the line is
   * attributed to the contact.
   */
  public final void onImageLoaded(String name, Image image)
  {
    ImageCache.getInstance().putImage(name, image);
    appendMessage(contact.profileLogin, "\n[img id=" + name + "]");
  }

}
