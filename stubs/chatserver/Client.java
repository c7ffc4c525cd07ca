/*
 * Stands in for the chat server: one client connection to it (a TCP socket or an HTTP
 * bridge session) and what the server knows about that connection.
 */
package chatserver;

import java.util.LinkedHashSet;
import java.util.Set;

abstract class Client {
    final int id;
    /** The connection CID handed out by connect-ok; null until the client has connected. */
    String connCid;
    /** The logged-in user; null before login and after logout. */
    ChatWorld.User user;
    final Set<ChatWorld.Channel> channels = new LinkedHashSet<ChatWorld.Channel>();
    boolean contactListLoaded;
    boolean permittedSent;
    volatile boolean closed;

    Client(int id) {
        this.id = id;
    }

    /** Hands one server message to the transport (framed by the transport: NUL for TCP, msgN for HTTP). */
    abstract void deliver(String xml);

    /** Closes the transport; the world has already forgotten the client. */
    abstract void close();

    abstract String kind();

    String label() {
        return "c" + id + (user != null ? "(" + user.name + ")" : "");
    }
}
