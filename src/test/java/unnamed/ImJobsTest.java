/*
 * Drives the client MIDlet through its own screens in the emulator against an in-process chat
 * server, after logging in as alice once in start(). The tests run in name order and share the
 * static server, midlet and canvas, and each job starts from the state the one before left: job2's
 * MSN account is connected in job3, carol accepted in job4 is chatted with in job5, and job6 and
 * job7 delete and hide services. Input goes through canvas.keyPressed and command listeners on the
 * emulator's event thread via serially. Results are read from fields, some private through
 * reflection, and polled by waitFor with a ten-second limit.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static unnamed.EmulatorSupport.command;
import static unnamed.EmulatorSupport.field;
import static unnamed.EmulatorSupport.fireItem;
import static unnamed.EmulatorSupport.startChatServer;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.Socket;
import java.util.Arrays;
import java.util.Vector;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.ChoiceGroup;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.TextBox;
import javax.microedition.lcdui.TextField;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

import chatserver.ChatServer;
import j2me.chatblazer.client.MEClientMIDlet;
import j2me.chatblazer.client.MEClientMIDletClosure;
import unnamed.EmulatorSupport.Condition;

/**
 * The IM jobs, run through the MIDlet's own screens against the chat server stand-in: the contact list,
 * IM accounts, connecting and status, contacts and add-buddy requests, and chats.
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class ImJobsTest {
    /**
     * Started in start() on the MIDlet's chatPort property and stopped in stop(); Peer connects to
     * it as a second user.
     */
    private static ChatServer server;
    private static MEClientMIDlet midlet;
    private static ChatCanvas canvas;

    @BeforeClass
    public static void start() throws Exception {
        // The device arguments ask for a resizable 240 by 320 device before the MIDlet class name.
        midlet = (MEClientMIDlet) EmulatorSupport.startMIDlet("j2me.chatblazer.client.MEClientMIDlet", "--resizableDevice", "240", "320");
        // The port comes from the app properties that startMIDlet loads from MEClient.jad, with 0
        // when chatPort is absent.
        server = startChatServer(midlet.getParam("chatPort", 0));
        midlet.startAppIM();
        // The login Form's items are used by position: 0 username, 1 password, and 2 the item
        // whose default command submits.
        Form login = (Form) waitForCurrent(Form.class);
        ((TextField) login.get(0)).setString("alice");
        ((TextField) login.get(1)).setString("alice1");
        // fireItem calls the item's own ItemCommandListener with its default command, as pressing
        // the item would.
        fireItem(login.get(2));
        // Login finishes on another thread, so a non-null session is the sign that it has
        // completed.
        waitFor(new Condition() { public boolean holds() throws Exception { return midlet.getSession() != null; } });
        // Taken only after login, once the MIDlet has its canvas; every key press and field read
        // below goes through it.
        canvas = midlet.getCanvas();
    }

    @AfterClass
    public static void stop() throws Exception {
        // The null check keeps stop() from failing when start() threw before the server was
        // assigned.
        if (server != null) {
            server.stop();
        }
    }

    @Test
    public void job1OpenTheImList() throws Exception {
        // -4 and -5 are the codes PictureAndReferralTest names RIGHT and FIRE; the one-second
        // pause separates the move from the press.
        key(-4);
        Thread.sleep(1000);
        key(-5);
        waitFor(new Condition() { public boolean holds() throws Exception { return canvas.model == midlet.contactListUI.listScreen; } });
        ContactListView list = midlet.contactListUI.contactList;
        // The list must reach five rows before its first row can be checked as the CBE service.
        waitFor(new Condition() { public boolean holds() throws Exception { return midlet.contactListUI.contactList.items.size() == 5; } });
        assertEquals("CBE", ((ServiceItem) list.items.get(0)).imId);
        assertTrue("CBE is online while logged in", midlet.getSession().getAccount("CBE").isOnline());
        waitFor(new Condition() { public boolean holds() throws Exception { return selected("CBE"); } });
        // the login worker goes on loading the groups after the list shows, and moves the selection as it does
        waitFor(() -> !Thread.getAllStackTraces().values().stream().anyMatch(
                stack -> Arrays.stream(stack).anyMatch(frame -> frame.getClassName().equals(MEClientMIDletClosure.class.getName()))));
        // waitForList also needs no pending action, so later jobs start from a settled list.
        waitForList();
    }

    @Test
    public void job2AddAndEditAnImAccount() throws Exception {
        // -2 is the code moveTo presses to go down; from CBE it selects the MSN row, which the
        // assertion checks.
        key(-2);
        assertTrue(selected("MSN"));
        menu("MSN Messenger account");
        Form form = (Form) waitForCurrent(Form.class);
        assertEquals("MSN Messenger account", form.getTitle());
        // Fields are found by label, not position, so text() fails with the missing label if the
        // form changes.
        text(form, "Username").setString("alice@hotmail.example");
        text(form, "Password").setString("secret");
        command(form, "Save");
        waitForList();
        ListenableItem account = midlet.getSession().getAccount("MSN");
        assertEquals("alice@hotmail.example", account.profileLogin);

        menu("MSN Messenger account");
        form = (Form) waitForCurrent(Form.class);
        text(form, "Password").setString("secret2");
        ((ChoiceGroup) form.get(3)).setSelectedIndex(0, true);
        command(form, "Save");
        waitForList();
        assertEquals("secret2", midlet.getSession().getAccount("MSN").password);
        assertEquals("10", midlet.getSession().getAccount("MSN").settings);

        // The -1 key is pressed once from MSN, and the assertion requires it to land back on CBE.
        key(-1);
        assertTrue(selected("CBE"));
        menu("ChatBlazer account");
        form = (Form) waitForCurrent(Form.class);
        // The form opens with the session's current mobile number, and saving replaces it in the
        // session.
        assertEquals("447700900002", text(form, "Mobile number").getString());
        text(form, "Mobile number").setString("447700900099");
        command(form, "Save");
        waitForList();
        assertEquals("447700900099", midlet.getSession().getMsisdn());
    }

    @Test
    public void job3ConnectSetStatusAndDisconnect() throws Exception {
        key(-2);
        assertTrue(selected("MSN"));
        // Fetched once and held, so the waits below watch the status field of this same account
        // object.
        final ListenableItem account = midlet.getSession().getAccount("MSN");
        menu("Connect MSN Messenger");
        // The status values checked here are 1 after connecting, 2 after Away and 0 after
        // disconnecting.
        waitFor(new Condition() { public boolean holds() throws Exception { return account.status == 1; } });
        waitFor(new Condition() { public boolean holds() throws Exception { return hasMenuItem("Disconnect MSN Messenger") && hasMenuItem("Status"); } });

        // Two labels walk two menu levels: Status opens a submenu in which Away is chosen.
        menu("Status", "Away");
        waitFor(new Condition() { public boolean holds() throws Exception { return account.status == 2; } });

        menu("Disconnect MSN Messenger");
        waitFor(new Condition() { public boolean holds() throws Exception { return account.status == 0 && hasMenuItem("Connect MSN Messenger"); } });
    }

    @Test
    public void job4AddRenameRemoveContactsAndAnswerABuddyRequest() throws Exception {
        // bob logs in first, so the server has a user of that name when alice adds him.
        Peer bob = new Peer("bob", "bob1");
        key(-1);
        assertTrue(selected("CBE"));
        menu("Add ChatBlazer contact");
        Form form = (Form) waitForCurrent(Form.class);
        text(form, "Username").setString("bob");
        command(form, "OK");
        waitForList();
        final ServiceItem cbe = midlet.contactListUI.contactList.findContact("CBE");
        // The new row appears asynchronously, after the server answers the add.
        waitFor(new Condition() { public boolean holds() throws Exception { return row(cbe, "bob") != null; } });

        Peer carol = new Peer("carol", "carol1");
        // carol sends the add request as raw XML for alice on the CBE protocol, and the client
        // shows it as a dialog.
        carol.send("<im-addprofile protocol=\"CBE\" profileLogin=\"alice\"/>");
        waitFor(new Condition() { public boolean holds() throws Exception { return dialog() != null; } });
        assertEquals("carol wants to add you as a ChatBlazer buddy. Accept?", dialog().text);
        // -6 is the code menu() uses to open the left soft key, and here it accepts the dialog.
        key(-6);
        waitFor(new Condition() { public boolean holds() throws Exception { return row(cbe, "carol") != null; } });

        moveTo(row(cbe, "bob"));
        menu("Nickname");
        TextBox box = (TextBox) waitForCurrent(TextBox.class);
        box.setString("Bobby");
        command(box, "OK");
        // row() matches by login or shown name, so the renamed row is still found as "bob" while
        // its sort name becomes "Bobby".
        waitFor(new Condition() { public boolean holds() throws Exception { return row(cbe, "bob").getSortName().equals("Bobby"); } });

        moveTo(row(cbe, "bob"));
        menu("Remove ChatBlazer contact");
        waitFor(new Condition() { public boolean holds() throws Exception { return dialog() != null; } });
        assertEquals("Remove bob?", dialog().text);
        key(-6);
        // Waiting for the dialog to clear as well as the row to go leaves the canvas without a
        // dialog for the next job.
        waitFor(new Condition() { public boolean holds() throws Exception { return row(cbe, "bob") == null && dialog() == null; } });
        bob.close();
        carol.close();
    }

    @Test
    public void job5ChatWithAContact() throws Exception {
        // carol logs in again because job4 closed her socket; her row exists only because job4
        // accepted her request.
        Peer carol = new Peer("carol", "carol1");
        final ServiceItem cbe = midlet.contactListUI.contactList.findContact("CBE");
        // The chat is opened only once carol's contact shows online.
        waitFor(new Condition() { public boolean holds() throws Exception { return row(cbe, "carol").contact.isOnline(); } });
        moveTo(row(cbe, "carol"));
        key(-5);
        // The chat is read from the MIDlet's record of open chats, keyed by protocol and login.
        final ChatScreen chat = (ChatScreen) midlet.getChatUI("CBE", "carol");
        waitFor(new Condition() { public boolean holds() throws Exception { return canvas.model == chat && current() == canvas; } });

        menu("Send message");
        TextBox box = (TextBox) waitForCurrent(TextBox.class);
        // The title uses carol's shown name "Carol", while the server's messages carry her login.
        assertEquals("Message to Carol", box.getTitle());
        box.setString("Hello Carol");
        command(box, "OK");
        // await discards carol's earlier frames, so the first im-incomingmessage after sending
        // must carry this body.
        assertTrue(carol.await("<im-incomingmessage").endsWith("<body>Hello Carol</body></im-incomingmessage>"));
        // The emoticon's menu label is looked up in the MIDlet's bundle under ":)", so the test
        // follows its wording.
        menu("Emoticons", midlet.getBundle().getString(":)"));
        assertTrue(carol.await("<im-incomingmessage").endsWith("<body>:)</body></im-incomingmessage>"));

        carol.send("<im-sendim protocol=\"CBE\" messageType=\"0\"><receiver>alice</receiver><body>Hi Alice</body></im-sendim>");
        waitFor(new Condition() { public boolean holds() throws Exception { return log(chat).endsWith("Carol: Hi Alice"); } });
        // Log lines are joined by '|': alice's text, her emoticon stored as an img markup, then
        // carol's reply.
        assertEquals("alice: Hello Carol|alice: [img id=:)]|Carol: Hi Alice", log(chat));

        menu("Back");
        waitForList();
        // With the chat still open, Send message from the list goes back to the same ChatScreen
        // instead of a new one.
        menu("Send message");
        waitFor(new Condition() { public boolean holds() throws Exception { return canvas.model == chat; } });
        menu("Close");
        waitForList();
        // Close removes the chat from the MIDlet's record, unlike Back.
        assertEquals(null, midlet.getChatUI("CBE", "carol"));

        carol.send("<im-sendim protocol=\"CBE\" messageType=\"0\"><receiver>alice</receiver><body>Still there?</body></im-sendim>");
        waitFor(new Condition() { public boolean holds() throws Exception { return midlet.getChatUI("CBE", "carol") != null; } });
        final ChatScreen reopened = (ChatScreen) midlet.getChatUI("CBE", "carol");
        // An incoming message for a closed chat opens a new screen whose log holds only that
        // message.
        waitFor(new Condition() { public boolean holds() throws Exception { return canvas.model == reopened && log(reopened).equals("Carol: Still there?"); } });
        carol.close();
        menu("Back");
        waitForList();
    }

    @Test
    public void job6DeleteAnImAccount() throws Exception {
        // After job5 the selection can be anywhere, so moveTo walks down to the MSN row.
        moveTo(midlet.contactListUI.contactList.findContact("MSN"));
        menu("MSN Messenger account");
        command(waitForCurrent(Form.class), "Delete");
        Alert confirm = (Alert) waitForCurrent(Alert.class);
        // Delete asks for confirmation in an Alert before the account goes.
        assertEquals("Delete the MSN account?", confirm.getString());
        command(confirm, "Yes");
        waitFor(new Condition() { public boolean holds() throws Exception { return midlet.getSession().getAccount("MSN") == null; } });
        waitForList();
        // With no MSN account the account entry stays in the menu but the Connect entry does not.
        assertTrue(hasMenuItem("MSN Messenger account") && !hasMenuItem("Connect MSN Messenger"));
    }

    @Test
    public void job7HideTheFirstServiceThenPermitNone() throws Exception {
        ContactListView list = midlet.contactListUI.contactList;
        // Presses -1 up to five times until CBE is selected, since the selection left by job6 is
        // not fixed.
        for (int i = 0; i < 5 && !selected("CBE"); i++) {
            key(-1);
        }
        menu("ChatBlazer account");
        final Form form = (Form) waitForCurrent(Form.class);
        ((ChoiceGroup) form.get(2)).setSelectedIndex(0, true);
        // Save runs on the emulator's event thread via serially, unlike the other command calls,
        // which run on the test thread.
        serially(() -> {
            try {
                command(form, "Save");
            } catch (Exception e) {
                throw new RuntimeException(e);
            }
        });
        waitForList();
        assertEquals(null, list.findContact("CBE"));
        // With CBE hidden, the selection must move to whatever row is now first.
        assertTrue("the selection is the first row left", list.selected == list.items.get(0));

        // Replacing the services with an empty array and reloading on the test thread leaves the
        // list with no rows.
        midlet.contactListUI.services = new ImProtocol[0];
        midlet.contactListUI.loadServices();
        assertEquals(0, list.items.size());
    }

    // ------------------------------------------------------------------ helpers

    /** The lines of a chat's log, joined by '|'. */
    static String log(BaseChatScreen chat) throws Exception {
        // messages is private to ChatLogPanel; each element's source field holds the line before
        // layout.
        Vector lines = (Vector) field(chat.chatLog, ChatLogPanel.class, "messages");
        StringBuffer text = new StringBuffer();
        for (int i = 0; i < lines.size(); i++) {
            // Every line except the first gets a '|' before it; lines "a", "b", "c" give "a|b|c",
            // with no trailing separator, unlike EmulatorSupport.log.
            text.append(i == 0 ? "" : "|").append(field(lines.elementAt(i), RichTextLayout.class, "source"));
        }
        return text.toString();
    }

    /**
     * Another user on a plain socket (the client's protocol classes share one message router, so a
     * second ChatSession in this JVM would see the MIDlet's messages): logged in, contact list loaded.
     */
    static final class Peer {
        /**
         * One socket per peer; await reads from in, and send writes to the socket's output stream.
         */
        private final Socket socket;
        private final InputStream in;

        /**
         * Each step waits for its reply, so when the constructor returns the peer is logged in and
         * no later await mistakes those replies.
         */
        Peer(String name, String password) throws Exception {
            socket = new Socket("127.0.0.1", server.port());
            in = socket.getInputStream();
            send("<connect protoVer=\"7.0\" device=\"1\"/>");
            await("<connect-ok");
            send("<login username=\"" + name + "\" password=\"" + password + "\" loginType=\"1\" site=\"CBS1\"/>");
            await("<login-ok");
            send("<im-getcontactlist/>");
            await("<im-getcontactlist-ok");
        }

        void send(String xml) throws Exception {
            // Only the XML bytes are written, with no terminator added.
            socket.getOutputStream().write(xml.getBytes("UTF-8"));
        }

        /** Reads the server's messages up to the first that starts with prefix. */
        String await(String prefix) throws Exception {
            // With the ten-second timeout a silent server makes read throw SocketTimeoutException
            // rather than block.
            socket.setSoTimeout(10000);
            while (true) {
                ByteArrayOutputStream frame = new ByteArrayOutputStream();
                // A frame ends at a zero byte; -1 means the server closed the socket, which fails
                // the test.
                for (int b; (b = in.read()) != 0; ) {
                    if (b < 0) {
                        throw new AssertionError("connection closed while waiting for " + prefix);
                    }
                    frame.write(b);
                }
                String message = frame.toString("UTF-8");
                // Frames that do not start with prefix are dropped, so a later await cannot see
                // them.
                if (message.startsWith(prefix)) {
                    return message;
                }
            }
        }

        void close() throws Exception {
            socket.close();
        }
    }

    /** The buddy row of the service whose login or shown name is name, or null. */
    static ContactListItem row(ServiceItem service, String name) {
        // Scans the service's children in order and returns the first match; null when there is
        // none.
        for (int i = 0; i < service.childCount(); i++) {
            ContactListItem row = (ContactListItem) service.childAt(i);
            if (row.contact.profileLogin.equals(name) || row.getSortName().equals(name)) {
                return row;
            }
        }
        return null;
    }

    static Notification dialog() throws Exception {
        // activeDialog is null while no dialog shows, which the waits on dialog() rely on.
        return (Notification) field(canvas, ChatCanvas.class, "activeDialog");
    }

    static boolean hasMenuItem(String label) throws Exception {
        // Reads the left soft key's top-level items without opening the menu, so it presses no
        // key.
        MenuPanel panel = (MenuPanel) field(canvas, ChatCanvas.class, "leftSoftKey");
        for (int j = 0; j < panel.items.size(); j++) {
            if (((MenuItem) panel.items.elementAt(j)).label.equals(label)) {
                return true;
            }
        }
        return false;
    }

    static void waitForList() throws Exception {
        // All three must hold: canvas on screen, the list as its model and no action pending.
        waitFor(new Condition() { public boolean holds() throws Exception { return current() == canvas && canvas.model == midlet.contactListUI.listScreen
                && midlet.contactListUI.pendingAction == 0; } });
    }

    /** Moves the list's selection down to node. */
    static void moveTo(ChatNode node) throws Exception {
        // At most twenty presses of -2, each moving the selection one row down, and the assertion
        // fails if node is not reached.
        for (int i = 0; i < 20 && midlet.contactListUI.contactList.selected != node; i++) {
            key(-2);
        }
        assertTrue(midlet.contactListUI.contactList.selected == node);
    }

    static boolean selected(String imId) {
        // Compares the selection with findContact's result, so if neither exists both are null and
        // this returns true.
        return midlet.contactListUI.contactList.selected == midlet.contactListUI.contactList.findContact(imId);
    }

    /** Opens the left soft-key menu and walks it: one label a level. */
    static void menu(String... labels) throws Exception {
        // -6 opens the popup, which is then read from the canvas's private popup field.
        key(-6);
        MenuPanel panel = (MenuPanel) field(canvas, ChatCanvas.class, "popup");
        for (int i = 0; i < labels.length; i++) {
            int target = -1;
            for (int j = 0; j < panel.items.size(); j++) {
                // The loop does not stop at a match, so with duplicate labels the last one is
                // chosen.
                if (((MenuItem) panel.items.elementAt(j)).label.equals(labels[i])) {
                    target = j;
                }
            }
            assertTrue("no menu item " + labels[i], target >= 0);
            // Each -2 press moves the popup's selection down one item until it reaches the target.
            while (panel.selectedIndex != target) {
                key(-2);
            }
            MenuItem item = (MenuItem) panel.items.elementAt(target);
            // After firing, the item's submenu becomes the panel for the next label; after the
            // last label it is not used.
            key(-5);
            panel = item.menu;
        }
    }

    static TextField text(Form form, String label) {
        for (int i = 0; i < form.size(); i++) {
            // Only TextFields are matched, and the first with an equal label is returned;
            // label.equals keeps a null label from throwing.
            if (form.get(i) instanceof TextField && label.equals(form.get(i).getLabel())) {
                return (TextField) form.get(i);
            }
        }
        throw new AssertionError("no field " + label);
    }

    static void waitFor(Condition c) throws Exception {
        // The condition is checked before each 50 ms sleep, so one that already holds returns at
        // once; past ten seconds the error names the current displayable.
        long end = System.currentTimeMillis() + 10000;
        while (!c.holds()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out; current: " + current());
            }
            Thread.sleep(50);
        }
    }

    static Displayable current() {
        // The displayable the MIDlet's Display shows now, compared by identity with the canvas in
        // the waits.
        return Display.getDisplay(midlet).getCurrent();
    }

    static Displayable waitForCurrent(final Class type) throws Exception {
        // Waits by class only, and then returns the current displayable.
        waitFor(new Condition() { public boolean holds() throws Exception { return type.isInstance(current()); } });
        return current();
    }

    /** Presses a key on the emulator's event thread, as the device does, and waits until it is handled. */
    static void key(final int code) throws Exception {
        // keyPressed runs on the event thread and key returns once it has run, so later reads see
        // its effect.
        serially(() -> canvas.keyPressed(code));
    }

    /** Runs r on the emulator's event thread, where the device calls the MIDlet's screens, and waits until it has run. */
    static void serially(final Runnable r) throws Exception {
        // A one-element array is a final flag the runnable can set; it is also the lock for wait
        // and notifyAll.
        final boolean[] done = new boolean[1];
        Display.getDisplay(midlet).callSerially(new Runnable() {
            public void run() {
                r.run();
                synchronized (done) {
                    done[0] = true;
                    done.notifyAll();
                }
            }
        });
        synchronized (done) {
            // The while loop covers a run that finished before wait was called and a wakeup before
            // the flag is set.
            while (!done[0]) {
                done.wait();
            }
        }
    }
}
