/*
 * Drives the chat client MIDlet in the emulator through a fixed series of user jobs, from logging
 * in to exiting. It presses keys on the canvas and fires commands on lcdui screens, then checks
 * each outcome by polling the display and the canvas model. The test methods share static state
 * and depend on each other. The job numbers in their names make NAME_ASCENDING run them in order,
 * and each test starts on the screen the previous one left. A chat server started from
 * EmulatorSupport listens on port 18001, and Peer sockets play the other users.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static unnamed.EmulatorSupport.attr;
import static unnamed.EmulatorSupport.command;
import static unnamed.EmulatorSupport.field;
import static unnamed.EmulatorSupport.fireItem;
import static unnamed.EmulatorSupport.log;
import static unnamed.EmulatorSupport.startChatServer;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.Socket;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.List;
import javax.microedition.lcdui.StringItem;
import javax.microedition.lcdui.TextBox;
import javax.microedition.lcdui.TextField;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;
import org.microemu.MIDletBridge;

import chatserver.ChatServer;
import j2me.chatblazer.client.MEClientMIDlet;
import unnamed.EmulatorSupport.Condition;

/**
 * The chat client's jobs through the MIDlet's own screens and closure, against the chat server stand-in;
 * the other user (bob) is a plain socket client of the stand-in.
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class ChatClientJobsTest {
    /**
     * Key codes handed straight to canvas.keyPressed.
     */
    private static final int FIRE = -5, UP = -1, DOWN = -2, RIGHT = -4, LEFT_SOFT = -6, RIGHT_SOFT = -7;
    /**
     * Static so that later tests can use them: job1 starts the server, job5 sets the peer and
     * lobby, and job7 sets me, which job8 then uses.
     */
    private static ChatServer server;
    private static MEClientMIDlet midlet;
    private static ChatCanvas canvas;
    private static Peer bob;
    private static String lobby;
    private static String me;

    @BeforeClass
    public static void start() throws Exception {
        // Waiting for the first Form guarantees the MIDlet has built its UI before the canvas is
        // taken.
        midlet = (MEClientMIDlet) EmulatorSupport.startMIDlet("j2me.chatblazer.client.MEClientMIDlet", "--resizableDevice", "240", "320");
        midlet.startAppIM();
        waitForCurrent(Form.class);
        canvas = midlet.getCanvas();
    }

    @AfterClass
    public static void stop() throws Exception {
        // server is still null if job1 failed before starting it.
        if (server != null) server.stop();
    }

    @Test
    public void job1LogInAndItsFailures() throws Exception {
        // No server is running yet, so this first attempt fails to connect and shows a dialog; the
        // left soft key then leaves it.
        logIn("testuser", "testuser");
        waitForDialog("Could not connect to the server.");
        key(LEFT_SOFT);

        server = startChatServer(18001);
        // An empty name is caught on the client and shown as an Alert, while a wrong password
        // comes back from the server as a canvas dialog.
        logIn("", "");
        Alert alert = (Alert) waitForCurrent(Alert.class);
        assertEquals("Please enter your name.", alert.getString());
        command(alert, "OK");
        logIn("testuser", "wrong");
        waitForDialog("Incorrect password.");
        key(LEFT_SOFT);
        logIn("testuser", "testuser");
        waitFor(new Condition() { public boolean holds() { return midlet.getSession() != null && canvas.model instanceof TitledPanel; } });
    }

    @Test
    public void job2MainScreenAndTheWayBack() throws Exception {
        key(FIRE);
        waitFor(new Condition() { public boolean holds() { return canvas.model instanceof RoomListScreen; } });
        key(RIGHT_SOFT);
        waitFor(new Condition() { public boolean holds() { return canvas.model instanceof TitledPanel; } });
    }

    @Test
    public void job3RoomListAndJoinWithPassword() throws Exception {
        key(FIRE);
        selectRoom("Private Lounge");
        key(FIRE);
        Form prompt = (Form) waitForCurrent(Form.class);
        assertEquals("Private Lounge", prompt.getTitle());
        ((TextField) prompt.get(0)).setString("nope");
        command(prompt, "OK");
        waitForDialog("Incorrect password.");
        key(LEFT_SOFT);
        key(FIRE);
        prompt = (Form) waitForCurrent(Form.class);
        ((TextField) prompt.get(0)).setString("letmein");
        command(prompt, "OK");
        waitForRoom("Room: Private Lounge");
    }

    @Test
    public void job4CreateRoom() throws Exception {
        menu("Room list");
        waitFor(new Condition() { public boolean holds() { return canvas.model instanceof RoomListScreen; } });
        menu("Create room");
        Form form = (Form) waitForCurrent(Form.class);
        ((TextField) form.get(0)).setString("Test Den");
        command(form, "OK");
        selectRoom("Test Den");
    }

    @Test
    public void job5RoomChat() throws Exception {
        Peer carol = new Peer("carol", "carol1");
        // A third user posts a line and waits for the server to echo it back before disconnecting.
        // The line is therefore already in the room when the client joins, and it must show up in
        // the log.
        carol.send("<message cid=\"" + carol.cid + "\"><channel cid=\"" + carol.join("Lobby") + "\"/><body>said before you came</body></message>");
        carol.await("said before you came");
        carol.socket.close();
        selectRoom("Lobby");
        key(FIRE);
        final ChatRoomScreen room = waitForRoom("Room: Lobby");
        waitFor(new Condition() { public boolean holds() throws Exception { return log(room).contains("said before you came"); } });
        bob = new Peer("bob", "bob1");
        // The room id is kept for job6 and job7, which need it for chat requests.
        lobby = bob.join("Lobby");
        waitForLog(room, "bob has joined the room.");
        bob.send("<message cid=\"" + bob.cid + "\"><channel cid=\"" + lobby + "\"/><body>hi from bob</body></message>");
        waitForLog(room, "bob: hi from bob");

        key(FIRE);
        TextBox box = (TextBox) waitForCurrent(TextBox.class);
        box.setString("hello bob");
        command(box, "OK");
        bob.await("<body>hello bob</body>");
        // The first entry of the emoticon menu reaches the peer as ":)".
        menu("Emoticons");
        key(FIRE);
        bob.await("<body>:)</body>");

        menu("Users");
        List users = (List) waitForCurrent(List.class);
        // The user list must show the peer first and the local user second.
        assertEquals("bob", users.getString(0));
        assertEquals("testuser", users.getString(1));
        command(users, "Back");
        waitFor(new Condition() { public boolean holds() { return current() == canvas; } });
        menu("Clear");
        waitFor(new Condition() { public boolean holds() throws Exception { return log(room).length() == 0; } });
    }

    @Test
    public void job6UsersProfileAndPrivateRequest() throws Exception {
        menu("Users");
        final List users = (List) waitForCurrent(List.class);
        users.setSelectedIndex(0, true);
        command(users, "View profile");
        // The profile form must show the peer's data; the test checks a filled item and an empty
        // one.
        final Form profile = (Form) waitFor(new Condition() { public boolean holds() { return current() instanceof Form && "Profile of bob".equals(current().getTitle()); } });
        assertEquals("York", ((StringItem) profile.get(2)).getText());
        assertEquals("", ((StringItem) profile.get(0)).getText());
        command(profile, "Back");

        command(waitForCurrent(List.class), "Private chat");
        Form premium = (Form) waitFor(new Condition() { public boolean holds() { return current() instanceof Form && "Premium chat".equals(current().getTitle()); } });
        ((TextField) premium.get(0)).setString("testuser@example.org");
        command(premium, "OK");
        Alert sent = (Alert) waitFor(new Condition() { public boolean holds() {
            return current() instanceof Alert && ((Alert) current()).getString().equals("Thank you. Your e-mail address has been sent."); } });
        // The wait gives the client time to replace the notice; the assertion fails if the notice
        // did not stay on screen.
        Thread.sleep(500);
        assertSame("the notice stays over the screen set current before it", sent, current());
        command(sent, "OK");
        command(waitForCurrent(List.class), "Private chat");
        // The peer accepts the client's private chat request with reply="1", using the source id
        // from the request. The client must then open a ChatWindow on the canvas.
        String request = bob.await("<request-chat ");
        bob.send("<request-chat-reply source=\"" + attr(request, "source") + "\" target=\"" + bob.cid + "\" channel=\"" + lobby + "\" reply=\"1\"/>");
        waitFor(new Condition() { public boolean holds() { return canvas.model instanceof ChatWindow && current() == canvas; } });
        assertEquals("Private chat: bob", ((ChatWindow) canvas.model).heading);
    }

    @Test
    public void job7PrivateChat() throws Exception {
        final ChatWindow chat = (ChatWindow) canvas.model;
        // The client's own channel id, used later to address a chat request to it and, in job8, to
        // spot its leave notice.
        me = midlet.getSession().userChannel.format();
        // The channel-joined notice gives the peer the cid of the private channel, which it needs
        // to reply.
        String joined = bob.await("<channel-joined>");
        String channel = attr(joined, "cid");
        key(FIRE);
        TextBox box = (TextBox) waitForCurrent(TextBox.class);
        box.setString("just us");
        command(box, "OK");
        bob.await("<body>just us</body>");
        bob.send("<message cid=\"" + bob.cid + "\"><channel cid=\"" + channel + "\"/><body>indeed</body></message>");
        waitForLog(chat, "bob: indeed");

        key(RIGHT_SOFT);
        // Open chats is reached from the main panel. Its list is first left with Back, then
        // reopened to switch back to the private chat.
        rotateTo("Open chats");
        key(FIRE);
        List chats = (List) waitForCurrent(List.class);
        assertEquals("Open chats", chats.getTitle());
        command(chats, "Back");
        rotateTo("Open chats");
        key(FIRE);
        chats = (List) waitForCurrent(List.class);
        chats.setSelectedIndex(indexOf(chats, "Private chat: bob"), true);
        command(chats, "OK");
        waitFor(new Condition() { public boolean holds() { return canvas.model == chat && current() == canvas; } });

        menu("Clear");
        waitFor(new Condition() { public boolean holds() throws Exception { return log(chat).length() == 0; } });
        // Leave must send a leave presence to the peer; Close then shows the user list.
        menu("Leave");
        bob.await("type=\"leave\"");
        menu("Close");
        waitForCurrent(List.class);

        // Now the peer asks for a private chat. Refusing with the right soft key must make the
        // server send request-chat-failed with target-refused.
        bob.send("<request-chat source=\"" + bob.cid + "\" target=\"" + me + "\" channel=\"" + lobby + "\"/>");
        waitForDialog("bob wants to chat with you privately. Accept?");
        key(RIGHT_SOFT);
        assertTrue(bob.await("<request-chat-failed").contains("reason=\"target-refused\""));
    }

    @Test
    public void job8LogOutAndExit() throws Exception {
        key(RIGHT_SOFT);
        rotateTo("Log out");
        key(FIRE);
        // Logging out must clear the session and send the peer a leave presence carrying this
        // user's cid.
        waitFor(new Condition() { public boolean holds() { return midlet.getSession() == null; } });
        bob.await("type=\"leave\"><user cid=\"" + me);
        rotateTo("Exit");
        key(FIRE);
        // Exit is complete once the emulator no longer reports this MIDlet as current; the test
        // fails after 15 s.
        for (long end = System.currentTimeMillis() + 15000; MIDletBridge.getCurrentMIDlet() == midlet; Thread.sleep(50)) {
            assertTrue("the MIDlet did not end", System.currentTimeMillis() < end);
        }
    }

    // ------------------------------------------------------------------ helpers

    static Displayable waitFor(Condition c) throws Exception {
        // Polls every 50 ms for up to 15 s. It returns the displayable that is current once the
        // condition holds. On timeout the error names the current screen, the canvas model and the
        // queued dialogs.
        long end = System.currentTimeMillis() + 15000;
        while (!c.holds()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out; current: " + current() + (current() instanceof Alert ? " " + ((Alert) current()).getString() : "") + ", model: " + canvas.model + ", dialogs: " + dialogs());
            }
            Thread.sleep(50);
        }
        return current();
    }

    static Displayable current() {
        return Display.getDisplay(midlet).getCurrent();
    }

    static Displayable waitForCurrent(final Class type) throws Exception {
        // isInstance means subclasses of type also match.
        return waitFor(new Condition() { public boolean holds() { return type.isInstance(current()); } });
    }

    static String dialogs() {
        // Joins the texts of the queued dialogs as "[A][B]"; it returns "" when the queue is null
        // or empty.
        StringBuffer b = new StringBuffer();
        for (int i = 0; ChatCanvas.pendingDialogs != null && i < ChatCanvas.pendingDialogs.size(); i++) {
            b.append('[').append(((Notification) ChatCanvas.pendingDialogs.elementAt(i)).text).append(']');
        }
        return b.toString();
    }

    static void waitForDialog(final String text) throws Exception {
        // Only the dialog queued last is compared, and only while the canvas is on screen.
        waitFor(new Condition() { public boolean holds() { return current() == canvas && dialogs().endsWith("[" + text + "]"); } });
    }

    static ChatRoomScreen waitForRoom(final String title) throws Exception {
        waitFor(new Condition() { public boolean holds() {
            return current() == canvas && canvas.model instanceof ChatRoomScreen && title.equals(((ChatRoomScreen) canvas.model).heading); } });
        return (ChatRoomScreen) canvas.model;
    }

    static void waitForLog(final BaseChatScreen screen, final String line) throws Exception {
        // The appended line break means the text must end a line of the log.
        waitFor(new Condition() { public boolean holds() throws Exception { return log(screen).contains(line + "\n"); } });
    }

    static void key(int code) throws Exception {
        // Calls keyPressed directly rather than through the emulator's input, and then gives the
        // MIDlet 100 ms to react.
        canvas.keyPressed(code);
        Thread.sleep(100);
    }

    /** Opens the canvas screen's left soft-key menu and chooses the item labelled label. */
    static void menu(String label) throws Exception {
        // Reads the private popup field by reflection, then presses DOWN at most once per item
        // until the wanted label is selected.
        key(LEFT_SOFT);
        MenuPanel menu = (MenuPanel) field(canvas, "popup");
        for (int i = 0; i < menu.items.size() && !((MenuItem) menu.items.elementAt(menu.selectedIndex)).label.equals(label); i++) {
            key(DOWN);
        }
        key(FIRE);
    }

    static void rotateTo(final String label) throws Exception {
        // Waits for the main panel and reads its private menu. It presses RIGHT at most once per
        // item, pausing 600 ms after each press, and then asserts that the label was reached.
        waitFor(new Condition() { public boolean holds() { return canvas.model instanceof TitledPanel && current() == canvas; } });
        MenuPanel menu = (MenuPanel) field(canvas.model, "menu");
        for (int i = 0; i < menu.items.size() && !menu.getSelectedItem().label.equals(label); i++) {
            key(RIGHT);
            Thread.sleep(600);
        }
        assertEquals(label, menu.getSelectedItem().label);
    }

    /** Walks the room tree with the keys until the node whose label starts with name is selected. */
    static void selectRoom(final String name) throws Exception {
        waitFor(new Condition() { public boolean holds() throws Exception {
            return canvas.model instanceof RoomListScreen && ((ItemTreeView) field(canvas.model, "treeView")).selectedItem != null; } });
        ItemTreeView tree = (ItemTreeView) field(canvas.model, "treeView");
        // First up to 10 UP presses move back toward the top of the tree. Then up to 30 steps
        // follow: RIGHT on a node with children whose visible flag is false, DOWN otherwise.
        for (int i = 0; i < 10 && !tree.selectedItem.label.startsWith(name); i++) key(UP);
        for (int i = 0; i < 30 && !tree.selectedItem.label.startsWith(name); i++) {
            key(tree.selectedItem.getChildCount() > 0 && !tree.selectedItem.visible ? RIGHT : DOWN);
        }
        assertTrue(tree.selectedItem.label + " focus " + field(field(canvas, "root"), EventDispatcher.class, "focused") + " popup " + field(canvas, "popup") + " dialogs " + dialogs(), tree.selectedItem.label.startsWith(name));
    }

    static void logIn(String name, String password) throws Exception {
        // When the canvas is on screen, the login form is opened through the main panel's "Log in"
        // item. The login form takes the name in item 0 and the password in item 1, and firing
        // item 2 submits it.
        if (waitFor(new Condition() { public boolean holds() { return current() instanceof Form || current() == canvas; } }) == canvas) {
            rotateTo("Log in");
            key(FIRE);
        }
        Form login = (Form) waitForCurrent(Form.class);
        ((TextField) login.get(0)).setString(name);
        ((TextField) login.get(1)).setString(password);
        fireItem(login.get(2));
    }

    static int indexOf(List list, String text) {
        for (int i = 0; i < list.size(); i++) {
            if (list.getString(i).equals(text)) return i;
        }
        // Fails with the missing text when no entry matches.
        throw new AssertionError(text);
    }

    /** Another user, as a plain socket client of the stand-in: writes bare elements, reads NUL-ended ones. */
    static final class Peer {
        final Socket socket = new Socket("127.0.0.1", 18001);
        final InputStream in = socket.getInputStream();
        final OutputStream out = socket.getOutputStream();
        final String cid;

        Peer(String name, String password) throws Exception {
            socket.setSoTimeout(15000);
            send("<connect protoVer=\"7.0\" region=\"GB\"/>");
            String conn = attr(await("<connect-ok"), "cid");
            send("<login cid=\"" + conn + "\" username=\"" + name + "\" password=\"" + password
                    + "\" loginType=\"1\" site=\"CBS1\" domain=\"127.0.0.1\"/>");
            cid = attr(await("<login-ok"), "cid");
        }

        String join(String room) throws Exception {
            send("<join-channel cid=\"" + cid + "\" silent=\"false\" history=\"false\"><channel-name>" + room + "</channel-name></join-channel>");
            // Returns the channel cid taken from the join-ok answer.
            return attr(await("<join-ok"), "cid");
        }

        void send(String xml) throws Exception {
            out.write(xml.getBytes("UTF-8"));
            out.flush();
        }

        /** Reads messages until one contains text, and returns it. */
        String await(String text) throws Exception {
            // Each frame runs up to a NUL byte, which makes read return 0 and end the inner loop.
            // Frames without text are dropped, and end of stream fails the test.
            while (true) {
                ByteArrayOutputStream message = new ByteArrayOutputStream();
                int b;
                while ((b = in.read()) > 0) message.write(b);
                if (b < 0) throw new AssertionError("closed while waiting for " + text);
                String s = message.toString("UTF-8");
                if (s.contains(text)) return s;
            }
        }
    }
}
