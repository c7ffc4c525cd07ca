/*
 * Runs a MIDP chat client that starts on a portal canvas configured from application properties
 * and then drives login, rooms, private chats and IM sessions. Background work such as connecting,
 * joining, leaving and exiting goes to MEClientMIDletClosure objects, each given a numeric
 * operation code; the static accessors below let that code reach this object's private state.
 * Server events arrive through incomingEventMessage, which routes them to screens through two
 * shared tables. The chats table maps a channel Address, or a "protocol/login" string for IM, to
 * its screen, and the channels table maps an Address to its channel model. Small typed IM settings
 * are kept in one record store.
 */
package j2me.chatblazer.client;

import java.io.IOException;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.midlet.MIDlet;
import javax.microedition.rms.RecordEnumeration;
import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;

import unnamed.ActionEvent;
import unnamed.AddProfileRequestEvent;
import unnamed.TypedRecord;
import unnamed.ImProtocol;
import unnamed.ImageDownloader;
import unnamed.IncomingBuddyEvent;
import unnamed.IncomingImMessage;
import unnamed.ListenableItem;
import unnamed.PermittedProtocolsEvent;
import unnamed.RecordTypeFilter;
import unnamed.CanvasScreen;
import unnamed.ActionListener;
import unnamed.Address;
import unnamed.BaseChatScreen;
import unnamed.BaseScreen;
import unnamed.RoomListScreen;
import unnamed.CameraCaptureScreen;
import unnamed.ChannelCreatedMessage;
import unnamed.ChannelJoinedEvent;
import unnamed.ChannelListScreen;
import unnamed.ChannelRegistry;
import unnamed.ChatCanvas;
import unnamed.ChatController;
import unnamed.ChatRoomScreen;
import unnamed.ChatScreen;
import unnamed.ChatSession;
import unnamed.ChatUser;
import unnamed.ChatWindow;
import unnamed.ClientSession;
import unnamed.ConnectResult;
import unnamed.ServerResult;
import unnamed.ImageCache;
import unnamed.IncomingMessage;
import unnamed.JoinChannelResult;
import unnamed.ListModelBase;
import unnamed.LoginResult;
import unnamed.LoginScreen;
import unnamed.MenuItem;
import unnamed.MenuPanel;
import unnamed.MessageListener;
import unnamed.OnlineUsersScreen;
import unnamed.ServerEvent;
import unnamed.PortalCanvas;
import unnamed.PresenceNotification;
import unnamed.ProfileInfo;
import unnamed.PrivateChannel;
import unnamed.ProfileForm;
import unnamed.PromptForm;
import unnamed.ReferFriendScreen;
import unnamed.RequestChatEvent;
import unnamed.RequestChatFailed;
import unnamed.ResourceBundle;
import unnamed.RoomChannel;
import unnamed.RotatingMenu;
import unnamed.StringUtils;
import unnamed.BackgroundTask;
import unnamed.TitledPanel;
import unnamed.UiUtil;
import unnamed.ConnectionStatus;
import unnamed.Utils;

/**
 * The app's MIDlet: the portal canvas first, then the chat client that it opens.
 */
public class MEClientMIDlet extends MIDlet implements MessageListener, ActionListener {

    protected void startApp() {
        PortalCanvas portal = new PortalCanvas(this);
        // Each value falls back to the portal's own default when the property is missing.
        portal.baseUrl = getParam("zoneBaseURL", portal.baseUrl);
        portal.listingUrl = getParam("zoneListingURL", portal.listingUrl);
        String cntUrl = getParam("zoneCntURL", null);
        if (cntUrl != null) {
            // The count URL is set only when the property exists, and it ends in the platform
            // string followed by "&type=".
            portal.cntUrl = cntUrl + Utils.getPlatform() + "&type=";
        }
        Display.getDisplay(this).setCurrent(portal);
    }

    public void startAppIM() {
        // start() is used here, while requestApplicationExit calls run() for its first operation.
        new MEClientMIDletClosure(this, 901, null, null).start();
    }

    public void connected(ConnectionStatus state) {
    }

    public void loggedOut(ConnectionStatus state) {
        // Logging out and disconnecting share one path: the session is dropped, each open chat is
        // ended and the logged-out menu is shown.
        connectionLost();
    }

    public void disconnected(ConnectionStatus state) {
        connectionLost();
    }

    public void contactListLoaded(ConnectionStatus state) {
        // Relies on contactListUI having been created in realStartApp.
        contactListUI.contactList.refreshList();
    }

    public void requestExitByZone() {
        notifyDestroyed();
    }

    public String getParam(String key, String def) {
        String value = getAppProperty(key);
        return value != null ? value : def;
    }

    /**
     * Surrounding spaces are trimmed before parsing, so " 5222 " gives 5222. A missing or
     * non-numeric value such as "abc" gives def.
     */
    public int getParam(String key, int def) {
        String value = getAppProperty(key);
        if (value != null) {
            try {
                return Integer.parseInt(value.trim());
            } catch (NumberFormatException e) {
            }
        }
        return def;
    }

    public String currentName;
    public String currentPasswd;
    private ResourceBundle bundle;
    private ChatCanvas canvas;
    private ChatSession client;
    private ClientSession session;
    private ChannelRegistry channelStore;
    private LoginScreen loginScreen;
    private RoomListScreen roomList;
    private ChannelListScreen openChats;
    private TitledPanel mainScreen;
    private BaseScreen currentScreen;
    private Hashtable chats = new Hashtable();
    private Hashtable channels = new Hashtable();
    private Vector early = new Vector(); // room messages with no screen yet: joinChannelOf shows those of the room it joins, drops the rest
    private OnlineUsersScreen chatRequestHook;

    /**
     * These static accessors give same-package code access to private fields without adding public
     * getters.
     */
    static ChatCanvas canvasOf(MEClientMIDlet midlet) {
        return midlet.canvas;
    }

    static ResourceBundle bundleOf(MEClientMIDlet midlet) {
        return midlet.bundle;
    }

    static ChatSession clientOf(MEClientMIDlet midlet) {
        return midlet.client;
    }

    static ClientSession sessionOf(MEClientMIDlet midlet) {
        return midlet.session;
    }

    static void setSession(MEClientMIDlet midlet, ClientSession session) {
        midlet.session = session;
    }

    static ChannelRegistry channelStoreOf(MEClientMIDlet midlet) {
        return midlet.channelStore;
    }

    static int tryConnect(MEClientMIDlet midlet) {
        try {
            ConnectResult result = midlet.client.connect(midlet.getParam("chatHost", "127.0.0.1"),
                    midlet.getParam("chatPort", 0), midlet.getParam("chatBridgeURL", null),
                    midlet.getParam("chatRegion", ""));
            // Returns 0 on success, the server's selected option index on refusal, and -1 if
            // connect throws anything.
            return result.resultCode == 0 ? 0 : result.selectedIndex;
        } catch (Exception e) {
            return -1;
        }
    }

    /**
     * Joins a room and shows its screen, returning 0 on success, the server's option index on
     * refusal, or -1 if the user cancels the password prompt or anything throws. Join success here
     * is result code 1, unlike connect and login, where success is 0.
     */
    static int joinChannelOf(MEClientMIDlet midlet, RoomChannel channel) {
        String password = null;
        try {
            while (true) {
                // The first attempt sends no password. Example: the server refuses with option 1,
                // the user types a password, and the loop repeats the join with it.
                JoinChannelResult result = midlet.session.joinChannel(channel.key, password, false, true);
                if (result.resultCode == 1) {
                    RoomChannel room = result.publicChannel;
                    // An existing screen for the room is reused, so rejoining refreshes it rather
                    // than opening a second one.
                    ChatRoomScreen screen = (ChatRoomScreen) midlet.chats.get(room.key);
                    if (screen == null) {
                        screen = new ChatRoomScreen(midlet);
                    }
                    screen.setChannel(room);
                    midlet.channels.put(room.key, room);
                    // Holding the chats lock keeps live routing in incomingEventMessage, which
                    // takes the same lock per target, from running between registering the screen
                    // and replaying queued messages.
                    synchronized (midlet.chats) {
                        // The room is added to the open-chats list only when put returns null,
                        // meaning it had no screen before.
                        if (midlet.chats.put(room.key, screen) == null) {
                            midlet.openChats.addChannel(screen);
                        }
                        Vector early = midlet.early;
                        // A fresh vector is swapped in before replaying, because replaying calls
                        // incomingEventMessage, which appends messages for channels still without
                        // a screen to midlet.early. Iterating the old vector keeps the loop from
                        // running over its own additions.
                        midlet.early = new Vector();
                        for (int i = 0; i < early.size(); i++) {
                            midlet.incomingEventMessage((ServerEvent) early.elementAt(i));
                        }
                        midlet.early.removeAllElements();
                    }
                    midlet.display(screen);
                    return 0;
                }
                // Option 1 means a password is needed. Any other refusal is returned to the caller
                // as it is.
                if (result.selectedIndex != 1) {
                    return result.selectedIndex;
                }
                password = PromptForm.prompt(midlet, channel.name, midlet.bundle.getString(5020));
                if (password == null) {
                    return -1;
                }
                // Shows the room list again before the next join attempt.
                midlet.display(midlet.roomList);
            }
        } catch (Exception e) {
            return -1;
        } finally {
            // Runs on every exit path, including success, refusal and exceptions, so no dialog of
            // type 2 is left on the canvas.
            midlet.canvas.removeDialogsOfType(2);
        }
    }

    static void runSubscribe(MEClientMIDlet midlet) {
        runSubscribeFallback(midlet);
    }

    static void runSubscribeFallback(MEClientMIDlet midlet) {
        // Any type 4 dialog is removed first, so only one of these messages is shown at a time.
        midlet.canvas.removeDialogsOfType(4);
        midlet.canvas.showDialog(midlet.bundle.getString(4051), 1, 0, 4, 0);
    }

    /**
     * The order of steps matters. The bundle must be loaded before the static UI contexts and
     * string lookups use it, icons before screens draw them, and the canvas and client before the
     * screens and display() need them.
     */
    public void realStartApp() throws IOException {
        bundle = ResourceBundle.load(getClass().getResourceAsStream("/cb7me-en.txt"));
        ChatCanvas.strings = UiUtil.appContext = bundle;
        UiUtil.midlet = this;
        ImageCache.getInstance().loadIcons("/img/QVGA/icons.png", "room,roomGroup,pc,al-info,al-error,al-confirm", null, 16, 16);
        ImageCache.getInstance().loadIcons("/img/QVGA/menu.png", "login,rooms,im,chats,logout,exit,refer", null, 32, 32);
        // The emoticon names are registered in BaseChatScreen.emoticons along with their icons.
        ImageCache.getInstance().loadIcons("/img/QVGA/emoticon.png", ":),:(,;),:P", BaseChatScreen.emoticons, 16, 16);
        loadImIcons();
        canvas = new ChatCanvas(false);
        canvas.setFullScreenMode(true);
        canvas.setMidlet(this);
        client = new ChatSession();
        // This object listens to the client for both connection state and server events.
        client.addMidlet(this);
        client.addListener(this);
        channelStore = new ChannelRegistry();
        loginScreen = new LoginScreen(this);
        contactListUI = new ChatController(this);
        roomList = new RoomListScreen(this);
        openChats = new ChannelListScreen(this);
        mainScreen = new TitledPanel(this);
        loginScreen.createDisplayable();
        // A "Login" property pre-fills the user name and leaves the password empty.
        String login = getAppProperty("Login", null);
        if (login != null) {
            loginScreen.fillFields(login, "");
        }
        display(loginScreen);
    }

    public int doLogin(String name, String password) {
        try {
            // An empty password is sent as null. The login type defaults to 3.
            LoginResult result = client.login(name, getParam("loginType", 3), getParam("chatHost", "127.0.0.1"),
                    password.length() == 0 ? null : password, getParam("site", ""));
            // Returns 0 on success, the server's option index on failure, or -1 on any exception.
            return result.resultCode == 0 ? 0 : result.selectedIndex;
        } catch (Exception e) {
            return -1;
        }
    }

    public void processLoggedIn() {
        // The session must be set before showMainScreen, because the menu it builds depends on
        // whether session is null.
        session = client.roster;
        // Clears any leftover connection and progress dialogs of types 4 and 1 before the menu
        // appears.
        canvas.removeDialogsOfType(4);
        canvas.removeDialogsOfType(1);
        showMainScreen();
        session.loadAccounts();
        contactListUI.services = getPermittedIMProtocols();
        contactListUI.loadServices();
    }

    public void requestApplicationExit() {
        // Operation 102, the same one the logout command uses, runs to completion on this thread
        // before operation 903 is started.
        new MEClientMIDletClosure(this, 102, null, null).run();
        new MEClientMIDletClosure(this, 903, null, null).start();
    }

    public ChatCanvas getCanvas() {
        return canvas;
    }

    public ResourceBundle getBundle() {
        return bundle;
    }

    public ClientSession getSession() {
        return session;
    }

    public ChannelRegistry getChannelStore() {
        return channelStore;
    }

    public Display getDisplay() {
        return Display.getDisplay(this);
    }

    public Displayable getCurrentDisplayable() {
        return getDisplay().getCurrent();
    }

    public String getAppProperty(String key, String def) {
        String value = getAppProperty(key);
        return value != null ? value : def;
    }

    public String[] getParamAsArray(String key) {
        // The fallback lookup uses the key with dots turned into underscores, so "a.b" tries "a.b"
        // and then "a_b". The fallback is read even when the first key exists. Returns null if
        // neither is set; otherwise the value is split on commas.
        String value = getAppProperty(key, getAppProperty(key.replace('.', '_')));
        return value != null ? StringUtils.split(value, ",") : null;
    }

    public void display(BaseScreen screen) {
        // A null screen means going back to the main menu.
        if (screen == null) {
            showMainScreen();
            return;
        }
        Displayable displayable = screen.createDisplayable();
        // Screens drawn on the shared canvas must install their model on it. The contact list
        // supplies its inner listScreen, and every other canvas screen is its own model.
        if (displayable == canvas) {
            CanvasScreen handler = screen == contactListUI ? contactListUI.listScreen : (CanvasScreen) screen;
            canvas.setModel(handler);
            handler.update();
        }
        // currentScreen becomes the previousScreen of a private chat window opened later by a
        // ChannelJoinedEvent.
        currentScreen = screen;
        getDisplay().setCurrent(displayable);
    }

    public void display(Displayable displayable) {
        getDisplay().setCurrent(displayable);
    }

    public void display(int what, Object arg) {
        // Only codes 1 (contact list) and 6 (room list) do anything. For 6, arg becomes the room
        // list's back target.
        switch (what) {
        case 1:
            display(contactListUI);
            break;
        case 6:
            roomList.previousScreen = (BaseScreen) arg;
            display(roomList);
            // For a flat channel store, the room list is filled by starting operation 201 after it
            // is shown.
            if (!channelStore.hierarchical) {
                new MEClientMIDletClosure(this, 201, roomList, null).start();
            }
            break;
        }
    }

    public void showMainScreen() {
        // The menu is rebuilt on every call, so it always matches the current login state. Each
        // MenuItem id is handled by the matching case in actionPerformed.
        RotatingMenu menu = new RotatingMenu(null, 0, this);
        menu.repainter = mainScreen;
        ImageCache images = ImageCache.getInstance();
        // Logged out, the menu offers login and exit. Logged in, it offers rooms, IM, chats,
        // refer, logout and exit.
        if (session == null) {
            menu.addItem(new MenuItem(4, bundle.getString(2017), images.getImage("login")));
        } else {
            menu.addItem(new MenuItem(2, bundle.getString(1008), images.getImage("rooms")));
            menu.addItem(new MenuItem(1, bundle.getString(2060), images.getImage("im")));
            menu.addItem(new MenuItem(3, bundle.getString(1005), images.getImage("chats")));
            menu.addItem(new MenuItem(8, bundle.getString(2102), images.getImage("refer")));
            menu.addItem(new MenuItem(5, bundle.getString(2061), images.getImage("logout")));
        }
        menu.addItem(new MenuItem(6, bundle.getString(2062), images.getImage("exit")));
        // The panel's command id 7 comes back through actionPerformed and redraws this same menu.
        mainScreen.setup(menu, bundle.getString(1020), new MenuPanel(bundle.getString(2063), 7, this));
        canvas.setModel(mainScreen);
        mainScreen.update();
        getDisplay().setCurrent(canvas);
    }

    public void actionPerformed(ActionEvent event) {
        // The ids match the MenuItem ids set in showMainScreen and the MenuPanel's id 7.
        switch (event.commandId) {
        case 1:
            new MEClientMIDletClosure(this, 401, null, null).start();
            break;
        case 2:
            display(6, null);
            break;
        case 3:
            display(openChats);
            break;
        case 4:
            display(loginScreen);
            break;
        case 5:
            // Runs operation 102 on this thread and then clears every chat table and the
            // open-chats list. The session field is left as it is.
            new MEClientMIDletClosure(this, 102, null, null).run();
            chats.clear();
            channels.clear();
            openChats.clear();
            showMainScreen();
            break;
        case 6:
            requestApplicationExit();
            break;
        case 7:
            showMainScreen();
            break;
        case 8:
            display(new ReferFriendScreen(this));
            break;
        }
    }

    public void connect(BaseScreen screen, int mode) {
        // mode does not change anything here. A connecting dialog is shown over the main menu
        // while operation 101 runs with the given screen.
        showMainScreen();
        canvas.showDialog(bundle.getString(3013), 0, 0, 0, 1);
        new MEClientMIDletClosure(this, 101, screen, null).start();
    }

    public void channelSelected(ListModelBase channel, RoomListScreen screen, Displayable back) {
        // Only room channels start a join, through operation 202. Selecting any other list entry
        // does nothing here.
        if (channel instanceof RoomChannel) {
            new MEClientMIDletClosure(this, 202, screen, channel).start();
        }
    }

    public void getUserProfile(ChatUser user, ProfileForm form) {
        new MEClientMIDletClosure(this, 301, form, user).start();
    }

    public boolean requestPrivateChat(Address user, Address channel) {
        try {
            // true only means the request was sent without an IOException. The other user's answer
            // arrives later as an event.
            session.requestChat(user, channel);
            return true;
        } catch (IOException e) {
            return false;
        }
    }

    public void showSendPictureUI(Address channel, String ownLogin, ProfileInfo buddy, BaseScreen back, ChatScreen listener) {
        try {
            CameraCaptureScreen camera = new CameraCaptureScreen(this, listener);
            camera.shareContact = channel;
            camera.setShareTarget(ownLogin, buddy);
            camera.previousScreen = back;
            display(camera);
        } catch (Exception e) {
            // A failure while setting up the camera is shown as an error dialog containing the
            // exception message.
            canvas.showDialog(bundle.getFormattedString(4038, e.getMessage()), 1, 0, 4, 0);
        }
    }

    public void addMessageHook(String kind, OnlineUsersScreen screen) {
        // Only one hook is kept, and it receives RequestChatFailed events. A later call replaces
        // it.
        chatRequestHook = screen;
    }

    public void sendChatMessage(ListModelBase channel, String text) {
        try {
            // The message is addressed to this one channel. If an IOException occurs, nothing is
            // sent and nothing is reported.
            session.sendChannelMessage(null, text, new Address[] { channel.key });
        } catch (IOException e) {
        }
    }

    public void leaveChannel(Address channel) {
        try {
            // Errors from the server are ignored so the local screen is removed anyway.
            session.leaveChannel(channel);
        } catch (Exception e) {
        }
        // Only leaving a chat room returns to the room list; otherwise the current display stays
        // as it is.
        if (removeChat(channel) instanceof ChatRoomScreen) {
            display(6, null);
        }
    }

    public void privateChatClosed(ChatWindow window) {
        removeChat(window.model.key);
        // Goes back to the screen that was current when the window opened, or to the main menu if
        // there was none.
        if (window.previousScreen != null) {
            display(window.previousScreen);
        } else {
            showMainScreen();
        }
    }

    private Object removeChat(Address channel) {
        Object screen = chats.remove(channel);
        channels.remove(channel);
        // The open-chats list is rebuilt from the remaining chats rather than having one entry
        // removed.
        openChats.clear();
        for (Enumeration e = chats.elements(); e.hasMoreElements();) {
            openChats.addChannel((BaseChatScreen) e.nextElement());
        }
        return screen;
    }

    /**
     * Returns the channel member with this address. If none matches, it returns a new user named
     * by the address's string form, so a message from someone not in the member list still gets a
     * sender.
     */
    private static ChatUser findUser(ListModelBase channel, Address key) {
        ChatUser[] users = channel.getItems();
        for (int i = 0; i < users.length; i++) {
            if (users[i].key.equals(key)) {
                return users[i];
            }
        }
        return new ChatUser(key, key.toString(), 0, 1);
    }

    private void connectionLost() {
        // The session is cleared first so showMainScreen builds the logged-out menu. The chat
        // tables keep their entries.
        session = null;
        for (Enumeration e = chats.elements(); e.hasMoreElements();) {
            ((BaseChatScreen) e.nextElement()).endChat();
        }
        showMainScreen();
        canvas.showDialog(bundle.getString(3010), 1, 0, 4, 0);
    }

    public void incomingEventMessage(ServerEvent event) {
        // Every event first goes through IM handling, then through the room and private-chat
        // routing below.
        imEventMessage(event);
        if (event instanceof IncomingMessage) {
            IncomingMessage message = (IncomingMessage) event;
            Address[] targets = message.getChannels();
            // Each target channel is handled on its own. A message to a channel without a screen
            // is queued in early once for each such target.
            for (int i = 0; i < targets.length; i++) synchronized (chats) {
                Object screen = chats.get(targets[i]);
                if (screen == null) {
                    early.addElement(message);
                } else if (screen instanceof ChatRoomScreen) {
                    ((ChatRoomScreen) screen).showMessage(findUser((ListModelBase) channels.get(targets[i]), message.from), sharedPicture(message.body));
                } else if (screen instanceof ChatWindow) {
                    ((ChatWindow) screen).replyTo(findUser((ListModelBase) channels.get(targets[i]), message.from), message.body);
                }
            }
        } else if (event instanceof PresenceNotification) {
            // Membership changes apply only when the channel has a screen. For rooms, flag 3 adds
            // users and flags 2 or 4 remove them. For private channels, only flag 3 adds users.
            // The screen is told about every user, whatever the flag.
            PresenceNotification presence = (PresenceNotification) event;
            Address cid = presence.getCid();
            BaseChatScreen screen = cid == null ? null : (BaseChatScreen) chats.get(cid);
            Object channel = cid == null ? null : channels.get(cid);
            ChatUser[] users = presence.getUsers();
            for (int i = 0; screen != null && i < users.length; i++) {
                if (channel instanceof RoomChannel) {
                    if (presence.getFlags() == 3) {
                        ((RoomChannel) channel).addUser(users[i]);
                    } else if (presence.getFlags() == 2 || presence.getFlags() == 4) {
                        ((RoomChannel) channel).removeUser(users[i]);
                    }
                } else if (presence.getFlags() == 3) {
                    ((PrivateChannel) channel).addUser(users[i]);
                }
                // onContact runs after the model has been updated, so the screen sees the new
                // member list.
                screen.onContact(presence.getFlags(), users[i]);
            }
        } else if (event instanceof ChannelJoinedEvent) {
            ChannelJoinedEvent joined = (ChannelJoinedEvent) event;
            // Only channel type 4, a private chat, opens a window here.
            if (joined.channelType == 4) {
                PrivateChannel channel = joined.getPrivateChat();
                String desc = channel.name;
                ChatUser[] users = channel.getItems();
                for (int i = 0; i < users.length; i++) {
                    // The title becomes the username of the last member who is not this user.
                    // Example: members [self, bob] give "bob". With no other member, the channel
                    // name stays.
                    if (!users[i].key.equals(session.userChannel)) {
                        desc = users[i].username;
                    }
                }
                ChatWindow window = new ChatWindow(this, channel, desc);
                window.previousScreen = currentScreen;
                chats.put(channel.key, window);
                channels.put(channel.key, channel);
                openChats.addChannel(window);
                display(window);
            }
        } else if (event instanceof RequestChatEvent) {
            final RequestChatEvent request = (RequestChatEvent) event;
            // The prompt runs as a dispatched task because showDialog returns the user's choice
            // and so waits for it.
            UiUtil.dispatch(new BackgroundTask() {
                public void run() throws Exception {
                    String name = request.source.toString();
                    // The request's address is replaced by a member's username if any known
                    // channel holds that user; the last match wins.
                    for (Enumeration e = channels.elements(); e.hasMoreElements();) {
                        ChatUser[] users = ((ListModelBase) e.nextElement()).getItems();
                        for (int i = 0; i < users.length; i++) {
                            if (users[i].key.equals(request.source)) {
                                name = users[i].username;
                            }
                        }
                    }
                    getDisplay().setCurrent(canvas);
                    int reply = canvas.showDialog(bundle.getFormattedString(3060, name), 2, 0, 3, 0);
                    // Choice 1 accepts and sends 1. Any other choice declines and sends 0.
                    session.replyToChatRequest(request.source, request.channel, reply == 1 ? 1 : 0, request.premium);
                }
            });
        } else if (event instanceof RequestChatFailed) {
            if (chatRequestHook != null) {
                chatRequestHook.onMessage(event);
            }
        } else if (event instanceof ChannelCreatedMessage) {
            ChannelCreatedMessage created = (ChannelCreatedMessage) event;
            // New rooms are added only in hierarchical mode, and only when the message carries a
            // text channel. The room list is then told through item action 21.
            if (channelStore.hierarchical && created.textChannel != null) {
                channelStore.addRoom(created.textChannel);
                roomList.onItemAction(21, created.textChannel);
            }
        }
    }

    public void incomingResultMessage(ServerResult result) {
    }

    public ChatController contactListUI;
    public BaseChatScreen currentPage;

    /**
     * Name of the record store that holds one record per IM data type.
     */
    private static final String IM_STORE = "cb7me-im";
    private static final int IM_STATUS_COUNT = 19;

    /**
     * Builds one icon name per protocol and status, in order "label-0" to "label-18" for the first
     * protocol, then the next. With labels [A, B] this gives "A-0,...,A-18,B-0,...,B-18".
     */
    private void loadImIcons() throws IOException {
        StringBuffer names = new StringBuffer();
        for (int i = 0; i < ImProtocol.labels.length; i++) {
            for (int status = 0; status < IM_STATUS_COUNT; status++) {
                names.append(names.length() == 0 ? "" : ",").append(ImProtocol.labels[i]).append('-').append(status);
            }
        }
        ImageCache.getInstance().loadIcons("/img/QVGA/imstatus.png", names.toString(), null, 16, 16);
    }

    public ImProtocol[] getPermittedIMProtocols() {
        // Never returns null. Without a session or profiles, it returns an empty array.
        return session == null || session.profiles == null ? new ImProtocol[0] : session.profiles;
    }

    public void setAvailProtocol() {
        contactListUI.services = getPermittedIMProtocols();
        contactListUI.contactList.syncProtocols();
    }

    /**
     * The account's settings string holds one '0' or '1' flag per index. Index 0 is auto-connect
     * and index 1 is hide-service. Example: "10" means auto-connect on and hide off. It returns
     * false with no session, no account, no settings or a string too short.
     */
    private boolean imSetting(String imId, int index) {
        ListenableItem account = session == null ? null : session.getAccount(imId);
        return account != null && account.settings != null && account.settings.length() > index && account.settings.charAt(index) == '1';
    }

    public boolean checkAutoConnect(String imId) {
        return imSetting(imId, 0);
    }

    public boolean checkHideService(String imId) {
        return imSetting(imId, 1);
    }

    public String imLongLabel(String imId) {
        // Long labels are bundle keys of the form "5001-" followed by the IM id.
        return bundle.getString("5001-" + imId);
    }

    /**
     * Opens the store, creating it if needed, and returns the first record the type filter
     * accepts. The payload is the whole stored record, whose first byte is the type written by
     * saveRecordStoreData. Returns null when no record matches or the store fails, and the store
     * is always closed.
     */
    public TypedRecord getRecordStoreData(int type) {
        RecordStore store = null;
        try {
            store = RecordStore.openRecordStore(IM_STORE, true);
            RecordEnumeration records = store.enumerateRecords(new RecordTypeFilter(type), null, false);
            if (records.hasNextElement()) {
                int id = records.nextRecordId();
                TypedRecord record = new TypedRecord(id, type);
                record.setPayload(store.getRecord(id));
                return record;
            }
        } catch (RecordStoreException e) {
            logError("getRecordStoreData", e);
        } finally {
            closeStore(store);
        }
        return null;
    }

    public void saveRecordStoreData(int type, String data) {
        RecordStore store = null;
        try {
            store = RecordStore.openRecordStore(IM_STORE, true);
            // Layout: byte 0 holds the type and the rest holds the text in the platform's default
            // encoding. Example: type 2 and "ab" give 3 bytes, [2, 'a', 'b']. A type outside
            // -128..127 wraps when cast to byte.
            byte[] text = data.getBytes();
            byte[] record = new byte[text.length + 1];
            record[0] = (byte) type;
            System.arraycopy(text, 0, record, 1, text.length);
            RecordEnumeration records = store.enumerateRecords(new RecordTypeFilter(type), null, false);
            // The first matching record is overwritten, so each type keeps at most one record
            // written through this method.
            if (records.hasNextElement()) {
                store.setRecord(records.nextRecordId(), record, 0, record.length);
            } else {
                store.addRecord(record, 0, record.length);
            }
        } catch (RecordStoreException e) {
            logError("saveRecordStoreData", e);
        } finally {
            closeStore(store);
        }
    }

    /**
     * Accepts null, for a store that failed to open, and ignores errors on close.
     */
    private static void closeStore(RecordStore store) {
        if (store != null) {
            try {
                store.closeRecordStore();
            } catch (RecordStoreException e) {
            }
        }
    }

    public void logError(String text, Exception e) {
        System.out.println("[ERROR] " + text + ": " + e);
    }

    /**
     * IM chats share the chats table with room and private chats, but under string keys. Example:
     * protocol "X" and login "user1" give "X/user1".
     */
    private static String imChatKey(String protocol, String login) {
        return protocol + "/" + login;
    }

    public BaseChatScreen getChatUI(String protocol, String login) {
        return (BaseChatScreen) chats.get(imChatKey(protocol, login));
    }

    public void startIMSession(ProfileInfo buddy) {
        String key = imChatKey(buddy.protocol, buddy.profileLogin);
        ChatScreen chat = new ChatScreen(this, session.getAccount(buddy.protocol), buddy, key);
        // A chat already stored under the same key is replaced in the table.
        chats.put(key, chat);
        openChats.addChannel(chat);
        chat.update();
        // currentPage marks the IM chat last opened. imSessionClosed clears it when that chat
        // closes.
        currentPage = chat;
        display(chat);
    }

    public void imSessionClosed(ChatScreen chat) {
        // Removes the entry keyed by the chat's text field, then rebuilds the open-chats list from
        // what remains.
        chats.remove(chat.text);
        openChats.clear();
        for (Enumeration e = chats.elements(); e.hasMoreElements();) {
            openChats.addChannel((BaseChatScreen) e.nextElement());
        }
        if (currentPage == chat) {
            currentPage = null;
        }
        // Closing an IM chat always returns to the contact list.
        display(1, null);
    }

    public void connectIM(ListenableItem account, String imId) throws Exception {
        // Exceptions from the connect call propagate to the caller. A non-zero result shows an
        // error naming the service. The protocol list is synced either way.
        if (session.connectAccount(account).resultCode != 0) {
            canvas.showDialog(bundle.getFormattedString(4048, imLongLabel(imId)), 1, 0, 4, 0);
        }
        contactListUI.contactList.syncProtocols();
    }

    public void closeChatSession(String imId) {
        // Ends each IM chat on this protocol, but its entry stays in the chats table.
        for (Enumeration e = chats.elements(); e.hasMoreElements();) {
            Object chat = e.nextElement();
            if (chat instanceof ChatScreen && ((ChatScreen) chat).profile.protocol.equals(imId)) {
                ((ChatScreen) chat).endChat();
            }
        }
    }

    public boolean loadImage(String name, String url) {
        ImageDownloader loader = new ImageDownloader();
        loader.url = url;
        // run() is called directly, so the download finishes on this thread before image is
        // checked.
        loader.run();
        if (loader.image == null) {
            return false;
        }
        ImageCache.getInstance().putImage(name, loader.image);
        return true;
    }

    private String sharedPicture(String body) {
        // "picShare=" is 9 characters, so the rest is the picture name. Example: "picShare=p1.jpg"
        // loads picShareBase + "p1.jpg" and returns "\n[img id=p1.jpg]". If loading fails or the
        // prefix is absent, the original body is returned.
        if (body.startsWith("picShare=")) {
            String name = body.substring(9);
            if (loadImage(name, getParam("picShareBase", "") + name)) {
                return "\n[img id=" + name + "]";
            }
        }
        return body;
    }

    private void imEventMessage(ServerEvent event) {
        // IM events are ignored until both the login session and the contact-list controller
        // exist.
        if (session == null || contactListUI == null) {
            return;
        }
        if (event instanceof IncomingImMessage) {
            IncomingImMessage message = (IncomingImMessage) event;
            // A message with no protocol is filed under "CBE".
            String protocol = message.protocol == null ? "CBE" : message.protocol;
            // The first message from a sender opens a chat, using the known contact if there is
            // one. The second lookup then always finds the screen that was just stored.
            if (getChatUI(protocol, message.sender) == null) {
                ProfileInfo buddy = session.findContact(protocol, message.sender);
                startIMSession(buddy != null ? buddy : new ProfileInfo(protocol, message.sender));
            }
            ChatScreen chat = (ChatScreen) getChatUI(protocol, message.sender);
            chat.onMessage(chat.profile.getDisplayName(), message.messageType, message.body);
        } else if (event instanceof IncomingBuddyEvent || event instanceof PresenceNotification) {
            contactListUI.contactList.syncProtocols();
        } else if (event instanceof PermittedProtocolsEvent) {
            UiUtil.dispatch(new BackgroundTask() {
                public void run() {
                    // Services are reloaded only when the count of permitted protocols changes.
                    // Example: 2 known and 3 now reloads; 2 and 2 does not.
                    if (contactListUI.services == null || contactListUI.services.length != getPermittedIMProtocols().length) {
                        contactListUI.services = getPermittedIMProtocols();
                        contactListUI.loadServices();
                    }
                }
            });
        } else if (event instanceof AddProfileRequestEvent) {
            final AddProfileRequestEvent request = (AddProfileRequestEvent) event;
            UiUtil.dispatch(new BackgroundTask() {
                public void run() throws Exception {
                    getDisplay().setCurrent(canvas);
                    int reply = canvas.showDialog(bundle.getFormattedString(3061,
                            new String[] { request.requester, imLongLabel(request.protocol) }), 2, 0, 3, 0);
                    // Choice 1 sends reply 1 with the add flag true. Any other choice sends 0 and
                    // false. Both trailing ids are sent as -1.
                    session.replyToAddProfile(request.protocol, request.requester, reply == 1 ? 1 : 0, request.requesterId, -1, -1, reply == 1);
                }
            });
        }
    }

    protected void pauseApp() {
    }

    protected void destroyApp(boolean unconditional) {
    }
}
