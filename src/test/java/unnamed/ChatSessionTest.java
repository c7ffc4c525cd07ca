/*
 * Tests the client session layer over a loopback socket, with the test acting as the chat server.
 * Each client call runs on its own thread through Call, because the call blocks until an answer
 * arrives. The test reads the request with Peer.read, compares its exact XML and writes the reply
 * with Peer.answer, and Call.get then collects the result. JUnit makes a fresh instance, and so a
 * fresh Peer on a free port, for each test, and close shuts both of its sockets afterwards. One
 * test checks XmlParser on nested elements of the same name.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.FutureTask;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * ChatSession and ClientSession against a socket peer that plays the chat server: each request is read
 * as the client writes it, and answered with a NUL-ended frame.
 */
public class ChatSessionTest {
    /**
     * The user cid that the fake server returns in login-ok; the client must put it in the cid
     * attribute of every later request.
     */
    private static final String USER = "testuser@srv/CBS1";

    private final Peer peer;
    private final ChatSession session = new ChatSession();

    public ChatSessionTest() throws IOException {
        peer = new Peer();
    }

    @BeforeClass
    public static void device() {
        EmulatorSupport.start();
    }

    @After
    public void close() throws IOException {
        peer.server.close();
        if (peer.socket != null) peer.socket.close();
    }

    @Test
    public void connectLoginRoomListAndJoin() throws Exception {
        loggedIn();
        assertEquals(USER, session.roster.userChannel.format());

        Call<ObtainChannelListResult> list = call(() -> session.roster.fetchChannelListByIds(new int[] {1, 2}));
        assertEquals("<get-channels cid=\"" + USER + "\" site=\"CBS1\" depth=\"1\"><type>1</type><type>2</type></get-channels>",
                peer.read());
        peer.answer("<get-channels-ok site=\"CBS1\">"
                + "<channel-info cid=\"lobby@srv/CBS1\" type=\"2\" roomID=\"1\" name=\"Lobby\"/>"
                + "<channel-info cid=\"onetoone@srv/CBS1\" type=\"1\" roomID=\"2\" parentID=\"1\" name=\"One to One\"/>"
                + "</get-channels-ok>");
        ObtainChannelListResult rooms = list.get();
        assertEquals(1, rooms.resultCode);
        assertEquals(1, rooms.multiChannels[0].roomId);
        assertEquals("One to One", rooms.publicChannels[0].name);
        assertEquals(1, rooms.publicChannels[0].parentId);

        Call<JoinChannelResult> join = call(() -> session.roster.joinChannelByName("One to One", null, false, true));
        assertEquals("<join-channel cid=\"" + USER + "\" channel=\"\" password=\"\" silent=\"false\" history=\"true\">"
                + "<channel-name>One to One</channel-name></join-channel>", peer.read());
        peer.answer("<join-ok><channel-info cid=\"onetoone@srv/CBS1\" type=\"1\" roomID=\"2\" name=\"One to One\"/>"
                + "<presence channel=\"onetoone@srv/CBS1\" type=\"join\">"
                + "<user cid=\"" + USER + "\" username=\"testuser\" status=\"1\" role=\"1\"/>"
                + "<user cid=\"bob@srv/CBS1\" username=\"bob\" status=\"2\" role=\"1\"/></presence></join-ok>");
        JoinChannelResult joined = join.get();
        assertEquals(1, joined.resultCode);
        assertEquals("onetoone@srv/CBS1", joined.publicChannel.key.format());
        assertEquals(2, joined.publicChannel.getItems().length);

        session.disconnect();
        assertEquals("<disconnect cid=\"conn1@srv\"/>", peer.read());
    }

    @Test
    public void failureAnswersGiveTheirCodeAndReason() throws Exception {
        // A failed login gives resultCode -1 and selectedIndex 1 and leaves roster null, and a
        // retry on the same connection succeeds. A join refused with password-required gives 2 and
        // 1.
        Call<ConnectResult> connect = call(() -> session.connect("127.0.0.1", peer.port(), null, "GB"));
        peer.read();
        peer.answer("<connect-ok cid=\"conn1@srv\"/>");
        assertEquals(0, connect.get().resultCode);

        Call<LoginResult> login = call(() -> session.login("testuser", 1, "example.org", "wrong", "CBS1"));
        peer.read();
        peer.answer("<login-failed reason=\"incorrect-password\"/>");
        LoginResult refused = login.get();
        assertEquals(-1, refused.resultCode);
        assertEquals(1, refused.selectedIndex);
        assertNull(session.roster);

        login = call(() -> session.login("testuser", 1, "example.org", "secret12", "CBS1"));
        peer.read();
        peer.answer("<login-ok cid=\"" + USER + "\" username=\"testuser\" role=\"1\"/>");
        assertEquals(0, login.get().resultCode);

        Call<JoinChannelResult> join = call(() -> session.roster.joinChannel(Address.parse("vip@srv/CBS1"), null, false, true));
        assertEquals("<join-channel cid=\"" + USER + "\" channel=\"vip@srv/CBS1\" password=\"\" silent=\"false\" history=\"true\">"
                + "</join-channel>", peer.read());
        peer.answer("<join-failed reason=\"password-required\" channel=\"vip@srv/CBS1\"/>");
        JoinChannelResult denied = join.get();
        assertEquals(2, denied.resultCode);
        assertEquals(1, denied.selectedIndex);
    }

    @Test
    public void unansweredRequestFailsAndTheNextOneIsAnswered() throws Exception {
        loggedIn();
        Call<ObtainChannelListResult> list = call(() -> session.roster.fetchChannelList());
        peer.read();
        // Interrupting the Call thread interrupts the callable running on it, which must end as a
        // RequestTimeoutException wrapped by the FutureTask.
        list.interrupt(); // ends the 60 s wait for the answer early
        try {
            list.get();
            throw new AssertionError("no failure");
        } catch (ExecutionException e) {
            assertTrue(e.getCause() instanceof RequestTimeoutException);
        }

        list = call(() -> session.roster.fetchChannelList());
        assertEquals("<get-channels cid=\"" + USER + "\" site=\"CBS1\" depth=\"1\"/>", peer.read());
        peer.answer("<get-channels-ok site=\"CBS1\"/>");
        assertEquals(1, list.get().resultCode);
    }

    @Test
    public void aLateAnswerNeitherBlocksNorAnswersTheNextRequestOfItsType() throws Exception {
        loggedIn();
        Call<ObtainChannelListResult> list = call(() -> session.roster.fetchChannelList());
        peer.read();
        list.interrupt();
        try {
            list.get();
        } catch (ExecutionException e) {
            assertTrue(e.getCause() instanceof RequestTimeoutException);
        }
        // The failure answer arrives after its caller has given up. The loop waits until
        // findPending is non-null, and the fresh request that follows must get the ok answer,
        // result 1, not the late failure.
        peer.answer("<get-channels-failed reason=\"no-permission\"/>");
        while (MessageRouter.findPending(ObtainChannelListResult.class) == null) Thread.sleep(10);

        list = call(() -> session.roster.fetchChannelList());
        peer.read();
        peer.answer("<get-channels-ok site=\"CBS1\"/>");
        assertEquals(1, list.get().resultCode);
    }

    @Test
    public void emptyFramesBetweenMessagesDoNotCloseTheConnection() throws Exception {
        loggedIn();
        // Each answer adds a second NUL, so the client gets an empty frame before every logged-out
        // frame, four times, and must still serve the next request.
        for (int i = 0; i < 4; i++) peer.answer("\0<logged-out cid=\"other@srv/CBS1\"/>");
        Call<ObtainChannelListResult> list = call(() -> session.roster.fetchChannelList());
        peer.read();
        peer.answer("<get-channels-ok site=\"CBS1\"/>");
        assertEquals(1, list.get().resultCode);
    }

    @Test
    public void removingAContactThatIsNotCachedGivesTheServersResult() throws Exception {
        loggedIn();
        // Contact 7 was never fetched, so the result must come from the server's answer, 0.
        Call<RemoveContactResult> remove = call(() -> session.roster.removeContact(7));
        assertEquals("<im-removecontact cid=\"" + USER + "\" contactID=\"7\"/>", peer.read());
        peer.answer("<im-removecontact-ok contactID=\"7\"/>");
        assertEquals(0, remove.get().resultCode);
    }

    @Test
    public void anElementInsideOneOfTheSameNameStaysItsChild() throws Exception {
        // The inner a must be found as a child of the outer a, and b as one child of the outer a.
        XmlElement root = new XmlParser().parse("<a><a x=\"1\"/><b/></a>");
        assertEquals("1", root.getChild("a").getAttribute("x"));
        assertEquals(1, root.getChildren("b").length);
    }

    /**
     * Connects and logs in, checking the exact request XML; "conn1@srv" becomes the connection cid
     * that disconnect sends later.
     */
    private void loggedIn() throws Exception {
        Call<ConnectResult> connect = call(() -> session.connect("127.0.0.1", peer.port(), null, "GB"));
        assertEquals("<connect protoVer=\"7.0\" requestEncryption=\"false\" device=\"1\" region=\"GB\"/>", peer.read());
        peer.answer("<connect-ok cid=\"conn1@srv\"/>");
        ConnectResult connected = connect.get();
        assertEquals(0, connected.resultCode);
        assertTrue(session.isConnected());

        Call<LoginResult> login = call(() -> session.login("testuser", 1, "example.org", "secret12", "CBS1"));
        assertEquals("<login username=\"testuser\" password=\"secret12\" loginType=\"1\" site=\"CBS1\" domain=\"example.org\"/>",
                peer.read());
        peer.answer("<login-ok cid=\"" + USER + "\" username=\"testuser\" role=\"1\"/>");
        assertEquals(0, login.get().resultCode);
    }

    /** A client call running on its own thread, as the server's answer comes while it waits. */
    static final class Call<T> extends Thread {
        private final FutureTask<T> task;

        Call(Callable<T> callable) {
            task = new FutureTask<T>(callable);
        }

        public void run() {
            task.run();
        }

        T get() throws Exception {
            return task.get(10, TimeUnit.SECONDS);
        }
    }

    static <T> Call<T> call(Callable<T> callable) {
        Call<T> c = new Call<T>(callable);
        c.start();
        return c;
    }

    /** The server end: reads one whole element per request and answers with a NUL-ended frame. */
    static final class Peer {
        /**
         * Port 0 picks a free port and the socket is bound to loopback only. The connection is
         * accepted on the first read, because the client connects only once connect runs; accept
         * and reads each time out after 10 s.
         */
        final ServerSocket server = new ServerSocket(0, 1, InetAddress.getByName("127.0.0.1"));
        Socket socket;
        private InputStream in;
        private OutputStream out;

        Peer() throws IOException {
        }

        int port() {
            return server.getLocalPort();
        }

        /**
         * Finds the end of one element by depth: "<" followed by anything but "/" adds 1, while
         * "</" and "/>" each subtract 1. For "<a><b/></a>" the depth goes 1, 2, 1, 0, and the
         * following '>' returns. Each byte is taken as one char.
         */
        String read() throws IOException {
            if (socket == null) {
                server.setSoTimeout(10000);
                socket = server.accept();
                socket.setSoTimeout(10000);
                in = socket.getInputStream();
                out = socket.getOutputStream();
            }
            StringBuilder xml = new StringBuilder();
            int depth = 0;
            int prev = 0;
            while (true) {
                int c = in.read();
                if (c < 0) throw new EOFException(xml.toString());
                xml.append((char) c);
                if (prev == '<') depth += c == '/' ? -1 : 1;
                else if (prev == '/' && c == '>') depth--;
                if (depth == 0 && c == '>') return xml.toString();
                prev = c;
            }
        }

        void answer(String xml) throws IOException {
            // The NUL ends the frame, as the client expects.
            out.write((xml + "\0").getBytes("UTF-8"));
            out.flush();
        }
    }
}
