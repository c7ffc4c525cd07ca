/*
 * Runs the client's connect, login, room-list and join sequence against an in-process ChatServer,
 * once over the socket and once through the HTTP bridge. Each test starts a fresh server on free
 * ports with pings off and stops it after disconnecting the client, so no session outlives its
 * test. The bridge test gives connect a port with nothing listening plus the server's bridge URL,
 * so connect can only reach the server by falling back to the bridge.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.net.InetAddress;
import java.net.ServerSocket;

import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;

import chatserver.ChatServer;

/**
 * TestClient's path through ChatSession (connect, log in, room list, join "One to One") against the
 * chat server stand-in, over its socket and, with the socket port refused, over its HTTP bridge.
 */
public class TestClientPathTest {
    private ChatServer server;
    /**
     * JUnit 4 makes a new test instance for each test, so each test gets its own session.
     */
    private final ChatSession client = new ChatSession();

    @BeforeClass
    public static void device() {
        EmulatorSupport.start();
    }

    @Before
    public void startServer() throws Exception {
        // Port 0 for both socket and HTTP takes free ports; the users and rooms files are resolved
        // from the working directory.
        server = ChatServer.startInProcess(0, 0, new File("stubs/chatserver/users.txt"), new File("stubs/chatserver/rooms.txt"));
    }

    @After
    public void stopServer() throws Exception {
        // The client disconnects before the server stops, so the server does not see its socket or
        // session fail.
        client.disconnect();
        server.stop();
    }

    @Test
    public void overTheSocket() throws Exception {
        runTestClientPath(server.port(), null);
    }

    @Test
    public void overTheHttpBridgeWhenTheSocketIsRefused() throws Exception {
        // Binds a free loopback port and closes it at once, leaving a port number on which
        // connects should be refused.
        ServerSocket closed = new ServerSocket(0, 1, InetAddress.getByName("127.0.0.1"));
        int refusedPort = closed.getLocalPort();
        closed.close();
        runTestClientPath(refusedPort, server.bridgeUrl());
    }

    private void runTestClientPath(int port, String bridgeUrl) throws Exception {
        // connect and login are expected to give 0, while the channel list and join below are
        // expected to give 1.
        assertEquals(0, client.connect("127.0.0.1", port, bridgeUrl, "GB").resultCode);
        assertEquals(0, client.login("testuser", 1, "127.0.0.1", "testuser", "CBS1").resultCode);
        assertTrue(client.isRosterLoaded());

        ObtainChannelListResult list = client.roster.fetchChannelList();
        assertEquals(1, list.resultCode);
        assertEquals("One to One", list.publicChannels[0].name);
        // The public room must point at the group listed above it in rooms.txt.
        assertEquals(list.multiChannels[0].roomId, list.publicChannels[0].parentId);

        JoinChannelResult joined = client.roster.joinChannelByName("One to One", null, false, true);
        assertEquals(1, joined.resultCode);
        assertEquals("One to One", joined.publicChannel.name);
        // The joining user is expected to be the room's first listed member.
        assertEquals("testuser", joined.publicChannel.getItems()[0].username);
    }
}
