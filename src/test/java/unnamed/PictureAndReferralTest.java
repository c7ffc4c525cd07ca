/*
 * Drives refer-a-friend and picture sharing through the MIDlet's screens, after start() logs alice
 * in and connects bob as a raw socket client that joins Lobby. The chat server and an HttpServer
 * serving PortalServer run on the ports the MIDlet's properties name. Tests run in name order and
 * share static state: job2 stores roomPicture, which job3 has bob send back. Keys here call
 * keyPressed on the test thread and then sleep, and waits poll for fifteen seconds. Bob's side is
 * read by hear, which skips frames until one starts with the wanted prefix.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static unnamed.EmulatorSupport.attr;
import static unnamed.EmulatorSupport.command;
import static unnamed.EmulatorSupport.field;
import static unnamed.EmulatorSupport.fireItem;
import static unnamed.EmulatorSupport.log;
import static unnamed.EmulatorSupport.startChatServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.URL;
import java.util.List;
import java.util.Map;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.TextField;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;
import org.microemu.device.DeviceFactory;
import org.microemu.device.InputMethod;

import com.sun.net.httpserver.HttpServer;

import chatserver.ChatServer;
import j2me.chatblazer.client.MEClientMIDlet;
import portalserver.PortalServer;
import unnamed.EmulatorSupport.Condition;

/**
 * Refer a friend and the camera picture, through the MIDlet's screens, against the chat and portal
 * stand-ins on the ports that MEClient.jad names; the other user (bob) is a plain socket client of the stand-in.
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class PictureAndReferralTest {
    /**
     * Key codes passed straight to canvas.keyPressed.
     */
    private static final int FIRE = -5, DOWN = -2, RIGHT = -4, LEFT_SOFT = -6;
    private static MEClientMIDlet midlet;
    private static ChatCanvas canvas;
    private static ChatServer chat;
    private static HttpServer portal;
    private static PortalServer portalHandler;
    private static Socket bob;
    /**
     * Set by job2 to the stored name of the room picture and sent back by bob in job3.
     */
    private static String roomPicture;

    @BeforeClass
    public static void start() throws Exception {
        midlet = (MEClientMIDlet) EmulatorSupport.startMIDlet("j2me.chatblazer.client.MEClientMIDlet", "--resizableDevice", "240", "320");
        int chatPort = midlet.getParam("chatPort", 0);
        chat = startChatServer(chatPort);
        // The portal listens on the port of the picShareURL property, so the client's uploads
        // reach this handler.
        int portalPort = new URL(midlet.getParam("picShareURL", null)).getPort();
        portalHandler = new PortalServer(portalPort, new File("stubs/portalserver/data"));
        // A backlog of 0 lets HttpServer use its default.
        portal = HttpServer.create(new InetSocketAddress("127.0.0.1", portalPort), 0);
        // The root context sends every path to portalHandler, whose private lists the tests read.
        portal.createContext("/", portalHandler);
        portal.start();

        midlet.startAppIM();
        Form login = (Form) waitFor(Form.class);
        ((TextField) login.get(0)).setString("alice");
        ((TextField) login.get(1)).setString("alice1");
        fireItem(login.get(2));
        canvas = midlet.getCanvas();
        // The TitledPanel model is the main menu that rotateTo walks.
        waitFor(new Condition() { public boolean holds() { return midlet.getSession() != null && canvas.model instanceof TitledPanel; } });

        bob = new Socket("127.0.0.1", chatPort);
        // The fifteen-second read timeout lets hear fail with SocketTimeoutException instead of
        // blocking forever.
        bob.setSoTimeout(15000);
        send("<connect protoVer=\"7.0\" region=\"GB\"/>");
        // The cid from connect-ok goes into the login, and login-ok's cid is used to join Lobby.
        String conn = attr(hear("<connect-ok"), "cid");
        send("<login cid=\"" + conn + "\" username=\"bob\" password=\"bob1\" loginType=\"1\" site=\"CBS1\" domain=\"127.0.0.1\"/>");
        String cid = attr(hear("<login-ok"), "cid");
        send("<join-channel cid=\"" + cid + "\" silent=\"false\" history=\"false\"><channel-name>Lobby</channel-name></join-channel>");
        // Waiting for join-ok makes bob a Lobby member before job2 posts there.
        hear("<join-ok");
    }

    @AfterClass
    public static void stop() throws Exception {
        // bob's socket is closed before the servers stop.
        bob.close();
        chat.stop();
        portal.stop(0);
    }

    @Test
    public void job1ReferAFriend() throws Exception {
        rotateTo("Refer a friend");
        key(FIRE);
        Form form = (Form) waitFor(Form.class);
        assertEquals("Refer a friend", form.getTitle());
        // The form has focus once the input method has a listener; keyboard() returns to null
        // while the alert shows.
        waitFor(new Condition() { public boolean holds() throws Exception { return keyboard() != null; } });
        command(form, "Send");
        Alert empty = alert("Please fill in all the fields.");
        waitFor(new Condition() { public boolean holds() throws Exception { return keyboard() == null; } });
        command(empty, "OK");
        waitFor(new Condition() { public boolean holds() throws Exception { return keyboard() != null; } });

        // An email without an '@' is expected to bring the not-sent alert instead of a referral.
        fill(form, "Alice", "Bob", "bob.example.org");
        command(form, "Send");
        command(alert("Your referral could not be sent."), "OK");

        fill(form, "Alice", "Bob", "bob@example.org");
        command(form, "Send");
        waitFor(new Condition() { public boolean holds() { return current() == canvas && canvas.model instanceof TitledPanel; } });
        // Reads the portal handler's private referrals; the first recorded entry must be the one
        // that succeeded.
        List referrals = (List) field(portalHandler, PortalServer.class, "referrals");
        Map referral = (Map) referrals.get(0);
        assertEquals("Bob", referral.get("friendName"));
        assertEquals("bob@example.org", referral.get("email"));
        assertEquals("alice", referral.get("username"));
    }

    @Test
    public void job2PictureToARoom() throws Exception {
        rotateTo("Chat rooms");
        key(FIRE);
        waitFor(new Condition() { public boolean holds() throws Exception {
            return canvas.model instanceof RoomListScreen && ((ItemTreeView) field(canvas.model, RoomListScreen.class, "treeView")).selectedItem != null; } });
        ItemTreeView tree = (ItemTreeView) field(canvas.model, RoomListScreen.class, "treeView");
        // Up to thirty presses: RIGHT on a row with children and visible false, otherwise DOWN,
        // until a label starts with "Lobby".
        for (int i = 0; i < 30 && !tree.selectedItem.label.startsWith("Lobby"); i++) {
            key(tree.selectedItem.getChildCount() > 0 && !tree.selectedItem.visible ? RIGHT : DOWN);
        }
        key(FIRE);
        waitFor(new Condition() { public boolean holds() { return current() == canvas && canvas.model instanceof ChatRoomScreen; } });

        final ChatRoomScreen room = (ChatRoomScreen) canvas.model;
        roomPicture = takeAndSendPicture();
        // bob hears the room message whose body is "picShare=" followed by the stored name.
        assertTrue(hear("<message from=").contains("<body>picShare=" + roomPicture + "</body>"));
        InputStream picture = new URL(midlet.getParam("picShareBase", null) + roomPicture).openStream();
        // 0x89 is the first byte of the PNG signature, so the name resolves to stored image data
        // under picShareBase.
        assertEquals(0x89, picture.read());
        picture.close();
        waitFor(new Condition() { public boolean holds() throws Exception { return log(room).contains("alice: \n[img id=" + roomPicture + "]"); } });
    }

    @Test
    public void job3PictureInAnImChatAndOneThatComesBack() throws Exception {
        // Opens an IM chat with bob on CBE directly, without the contact list.
        midlet.startIMSession(new ProfileInfo("CBE", "bob"));
        waitFor(new Condition() { public boolean holds() { return current() == canvas && canvas.model instanceof ChatScreen; } });
        final ChatScreen chatScreen = (ChatScreen) canvas.model;

        String name = takeAndSendPicture();
        String im = hear("<im-incomingmessage");
        assertTrue(im, im.contains("sender=\"alice\" receiver=\"bob\" messageType=\"2\"><body>picShare=" + name + "</body>"));
        assertTrue(log(chatScreen).contains("alice: \n[img id=" + name + "]"));

        // bob sends job2's picture name back, and the chat log shows it as an image line from bob.
        send("<im-sendim protocol=\"CBE\" sender=\"bob\" messageType=\"2\"><receiver>alice</receiver><body>picShare=" + roomPicture + "</body></im-sendim>");
        waitFor(new Condition() { public boolean holds() throws Exception { return log(chatScreen).contains("bob: \n[img id=" + roomPicture + "]"); } });
    }

    /** From a chat screen: the menu's Send picture, the camera's snapshot and Send; returns the stored name. */
    private static String takeAndSendPicture() throws Exception {
        // Remembered so the final wait can tell when the client has returned to this screen.
        final Displayable chatScreen = current();
        key(LEFT_SOFT);
        MenuPanel menu = (MenuPanel) field(canvas, ChatCanvas.class, "popup");
        // DOWN is pressed until the popup's selected item is Send picture.
        while (!((MenuItem) menu.items.elementAt(menu.selectedIndex)).label.equals("Send picture")) {
            key(DOWN);
        }
        key(FIRE);
        // The camera is any Canvas other than the chat canvas, and its Take picture command shows
        // a preview Form.
        command(waitFor(new Condition() { public boolean holds() { return current() instanceof Canvas && current() != canvas; } }), "Take picture");
        Form preview = (Form) waitFor(Form.class);
        // The portal's stored-picture count is read before Say, because the name returned is
        // derived from it.
        int stored = ((Map) field(portalHandler, PortalServer.class, "pictures")).size();
        command(preview, "Say");
        waitFor(new Condition() { public boolean holds() { return current() == chatScreen; } });
        // With n pictures stored before Say the name is "pic" + (n + 1) + ".png"; 0 stored gives
        // pic1.png, and job3 after job2's one gives pic2.png.
        return "pic" + (stored + 1) + ".png";
    }

    // ------------------------------------------------------------------ helpers

    static Displayable waitFor(Condition c) throws Exception {
        // Polls every 50 ms until the condition holds, failing after fifteen seconds with the
        // current displayable and canvas model.
        for (long end = System.currentTimeMillis() + 15000; !c.holds(); Thread.sleep(50)) {
            assertTrue("timed out; current: " + current() + ", model: " + (canvas == null ? null : canvas.model),
                    System.currentTimeMillis() < end);
        }
        return current();
    }

    static Displayable waitFor(final Class type) throws Exception {
        return waitFor(new Condition() { public boolean holds() { return type.isInstance(current()); } });
    }

    static void send(String xml) throws Exception {
        bob.getOutputStream().write(xml.getBytes("UTF-8"));
    }

    /** Reads bob's NUL-ended messages until one starts with start, and returns it. */
    static String hear(String start) throws Exception {
        while (true) {
            ByteArrayOutputStream message = new ByteArrayOutputStream();
            // A frame ends at the first byte that is not positive, so a NUL byte and end of stream
            // both end it.
            for (int b; (b = bob.getInputStream().read()) > 0; ) {
                message.write(b);
            }
            String s = message.toString("UTF-8");
            // Frames with other starts are dropped, so a later hear cannot see them.
            if (s.startsWith(start)) return s;
        }
    }

    static Displayable current() {
        return Display.getDisplay(midlet).getCurrent();
    }

    static void key(int code) throws Exception {
        // Runs the key on the test thread and sleeps 100 ms rather than waiting for the event
        // thread.
        canvas.keyPressed(code);
        Thread.sleep(100);
    }

    static void rotateTo(String label) throws Exception {
        waitFor(new Condition() { public boolean holds() { return canvas.model instanceof TitledPanel && current() == canvas; } });
        MenuPanel menu = (MenuPanel) field(canvas.model, TitledPanel.class, "menu");
        // At most one RIGHT press per menu item, each followed by 600 ms, and the assertion fails
        // if the label is not reached.
        for (int i = 0; i < menu.items.size() && !menu.getSelectedItem().label.equals(label); i++) {
            key(RIGHT);
            Thread.sleep(600);
        }
        assertEquals(label, menu.getSelectedItem().label);
    }

    static void fill(Form form, String... values) throws Exception {
        // Values go to the form's fields by position, after the form is current again.
        waitFor(new Condition() { public boolean holds() { return current() instanceof Form; } });
        for (int i = 0; i < values.length; i++) {
            ((TextField) form.get(i)).setString(values[i]);
        }
    }

    /** The text field that the device's keys go to now, if any. */
    static Object keyboard() throws Exception {
        // The input method's private listener, which is null when no text field takes keys.
        return field(DeviceFactory.getDevice().getInputMethod(), InputMethod.class, "inputMethodListener");
    }

    static Alert alert(final String text) throws Exception {
        // Waits for an Alert whose text is exactly text, and returns it so the test can press its
        // command.
        return (Alert) waitFor(new Condition() { public boolean holds() {
            return current() instanceof Alert && ((Alert) current()).getString().equals(text); } });
    }
}
