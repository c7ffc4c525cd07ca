/*
 * Stands in for the chat server that the chat client (ServerConnection) talks to.
 * Listens on 127.0.0.1 only: XML elements over TCP (the client writes bare elements with
 * no terminator; every server message ends with one NUL byte), and, in the same process,
 * the HTTP bridge the client falls back to (POST msg=..&wait=1, then id=..; the answer is
 * id=<sid>&msg0=..&msg1=.., each message URL-encoded in UTF-8).
 *
 * java chatserver.ChatServer [-port 18001] [-http 18080] [-bridge /cb7app/httpbridge]
 *                            [-users stubs/chatserver/users.txt] [-rooms stubs/chatserver/rooms.txt]
 *                            [-ping 60]
 * -port 0 / -http 0 take free ports; -http -1 turns the bridge off; -ping 0 sends no pings.
 *
 * users.txt, one user a line:  name|password|role|premium(yes/no)|alias|field=value;field=value...
 *   (the field "avatar" is the profile's avatar; all others are profile fields, e.g. msisdn, email)
 * rooms.txt, one entry a line: site|ID|description, group|name, room|name|userLimit|password
 *   (a room belongs to the group above it; userLimit 0 = none; an empty password = open room)
 * Lines starting with # are comments.
 */
package chatserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.concurrent.Executors;
import java.util.concurrent.LinkedBlockingQueue;

public final class ChatServer {
    final ChatWorld world = new ChatWorld();
    private ServerSocket listener;
    private HttpServer http;
    private final Map<String, HttpClient> httpClients = new HashMap<String, HttpClient>();
    private final List<TcpClient> tcpClients = new ArrayList<TcpClient>();
    private volatile boolean stopped;
    private String bridgePath = "/cb7app/httpbridge";
    private int pingSeconds = 60;

    public static void main(String[] args) throws Exception {
        int port = 18001;
        int httpPort = 18080;
        File users = new File("stubs/chatserver/users.txt");
        File rooms = new File("stubs/chatserver/rooms.txt");
        ChatServer server = new ChatServer();
        for (int i = 0; i < args.length; i++) {
            String a = args[i];
            String v = i + 1 < args.length ? args[i + 1] : null;
            if (a.equals("-port") && v != null) { port = Integer.parseInt(v); i++; }
            else if (a.equals("-http") && v != null) { httpPort = Integer.parseInt(v); i++; }
            else if (a.equals("-bridge") && v != null) { server.bridgePath = v; i++; }
            else if (a.equals("-users") && v != null) { users = new File(v); i++; }
            else if (a.equals("-rooms") && v != null) { rooms = new File(v); i++; }
            else if (a.equals("-ping") && v != null) { server.pingSeconds = Integer.parseInt(v); i++; }
            else {
                System.err.println("usage: chatserver.ChatServer [-port N] [-http N|-1] [-bridge PATH] [-users FILE] [-rooms FILE] [-ping SECONDS]");
                System.exit(2);
            }
        }
        server.start(port, httpPort, users, rooms);
    }

    /** Starts a stand-in in this process, with no pings; ports 0 take free ones. */
    public static ChatServer startInProcess(int port, int httpPort, File users, File rooms) throws IOException {
        ChatServer server = new ChatServer();
        server.pingSeconds = 0;
        server.start(port, httpPort, users, rooms);
        return server;
    }

    void start(int port, int httpPort, File users, File rooms) throws IOException {
        world.loadUsers(users);
        world.loadRooms(rooms);
        InetAddress loopback = InetAddress.getByName("127.0.0.1");
        listener = new ServerSocket(port, 50, loopback);
        log("chat server stand-in: " + world.users.size() + " users, " + world.channels.size() + " room groups/rooms, site "
                + world.site + "; socket on 127.0.0.1:" + listener.getLocalPort());
        if (httpPort >= 0) {
            http = HttpServer.create(new InetSocketAddress(loopback, httpPort), 50);
            http.createContext(bridgePath, new Bridge());
            http.setExecutor(Executors.newCachedThreadPool(daemons("chatserver-http")));
            http.start();
            log("HTTP bridge on http://127.0.0.1:" + http.getAddress().getPort() + bridgePath);
        }
        daemon(new Runnable() {
            public void run() {
                acceptLoop();
            }
        }, "chatserver-accept").start();
        daemon(new Runnable() {
            public void run() {
                housekeeping();
            }
        }, "chatserver-housekeeping").start();
    }

    public int port() {
        return listener.getLocalPort();
    }

    public int httpPort() {
        return http == null ? -1 : http.getAddress().getPort();
    }

    public String bridgeUrl() {
        return http == null ? null : "http://127.0.0.1:" + httpPort() + bridgePath;
    }

    public void stop() {
        stopped = true;
        try {
            listener.close();
        } catch (IOException e) {
            log("closing the listener: " + e);
        }
        if (http != null) http.stop(0);
        synchronized (tcpClients) {
            for (TcpClient c : tcpClients) c.close();
        }
        log("chat server stand-in stopped");
    }

    // ------------------------------------------------------------------ logging

    static void log(String s) {
        synchronized (System.out) {
            System.out.println(new SimpleDateFormat("HH:mm:ss.SSS").format(new Date()) + " [chatserver] " + s);
            System.out.flush();
        }
    }

    static String shorten(String s) {
        return s.length() > 400 ? s.substring(0, 400) + "..." : s;
    }

    static String maskPasswords(String xml) {
        return xml.replaceAll("([Pp]assword)=\"[^\"]+\"", "$1=\"***\"");
    }

    private static Thread daemon(Runnable r, String name) {
        Thread t = new Thread(r, name);
        t.setDaemon(true);
        return t;
    }

    private static java.util.concurrent.ThreadFactory daemons(final String name) {
        return new java.util.concurrent.ThreadFactory() {
            public Thread newThread(Runnable r) {
                return daemon(r, name);
            }
        };
    }

    private void housekeeping() {
        long lastPing = System.currentTimeMillis();
        while (!stopped) {
            try {
                Thread.sleep(1000);
            } catch (InterruptedException e) {
                return;
            }
            long now = System.currentTimeMillis();
            if (pingSeconds > 0 && now - lastPing >= pingSeconds * 1000L) {
                lastPing = now;
                world.pingAll();
            }
            List<HttpClient> stale = new ArrayList<HttpClient>();
            synchronized (httpClients) {
                for (HttpClient c : httpClients.values()) if (now - c.lastSeen > 60000) stale.add(c);
                for (HttpClient c : stale) httpClients.remove(c.sid);
            }
            for (HttpClient c : stale) {
                log(c.label() + " HTTP session " + c.sid + " not polled for 60 s");
                world.dropClient(c);
            }
        }
    }

    // ------------------------------------------------------------------ TCP

    private void acceptLoop() {
        while (!stopped) {
            try {
                Socket s = listener.accept();
                final TcpClient c = new TcpClient(world.newConnectionId(), s);
                synchronized (tcpClients) {
                    tcpClients.add(c);
                }
                log(c.label() + " socket connection from " + s.getRemoteSocketAddress());
                daemon(new Runnable() {
                    public void run() {
                        c.readLoop();
                    }
                }, "chatserver-" + c.label()).start();
                daemon(new Runnable() {
                    public void run() {
                        c.writeLoop();
                    }
                }, "chatserver-" + c.label() + "-out").start();
            } catch (IOException e) {
                if (!stopped) log("accept failed: " + e);
            }
        }
    }

    private final class TcpClient extends Client {
        private final Socket socket;
        private final LinkedBlockingQueue<String> out = new LinkedBlockingQueue<String>();
        private static final String END = "\u0000end";

        TcpClient(int id, Socket socket) {
            super(id);
            this.socket = socket;
        }

        String kind() {
            return "tcp";
        }

        void deliver(String xml) {
            out.add(xml);
        }

        void close() {
            closed = true;
            out.add(END);
            try {
                socket.close();
            } catch (IOException e) {
                log(label() + " close: " + e);
            }
        }

        void writeLoop() {
            try {
                OutputStream os = socket.getOutputStream();
                while (true) {
                    String xml = out.take();
                    if (xml == END) break;
                    byte[] b = xml.getBytes("UTF-8");
                    os.write(b);
                    os.write(0);
                    os.flush();
                }
            } catch (Exception e) {
                if (!closed) log(label() + " write failed: " + e);
            }
        }

        void readLoop() {
            byte[] buf = new byte[4096];
            int len = 0;
            try {
                InputStream in = socket.getInputStream();
                while (true) {
                    if (len == buf.length) {
                        byte[] bigger = new byte[buf.length * 2];
                        System.arraycopy(buf, 0, bigger, 0, len);
                        buf = bigger;
                    }
                    int n = in.read(buf, len, buf.length - len);
                    if (n < 0) break;
                    len += n;
                    int[] f;
                    while ((f = XmlNode.frame(buf, 0, len)) != null) {
                        String xml = new String(buf, f[0], f[1] - f[0], "UTF-8");
                        System.arraycopy(buf, f[1], buf, 0, len - f[1]);
                        len -= f[1];
                        XmlNode m;
                        try {
                            m = XmlNode.parse(xml);
                        } catch (RuntimeException e) {
                            log(label() + " sent XML that does not parse (" + e.getMessage() + "): " + shorten(xml));
                            continue;
                        }
                        world.handle(this, m);
                    }
                    int skip = 0;
                    while (skip < len && (buf[skip] == 0 || buf[skip] <= ' ')) skip++;
                    if (skip > 0) {
                        System.arraycopy(buf, skip, buf, 0, len - skip);
                        len -= skip;
                    }
                }
                log(label() + " closed the socket");
            } catch (IOException e) {
                if (!closed) log(label() + " read failed: " + e);
            } finally {
                world.dropClient(this);
                close();
                synchronized (tcpClients) {
                    tcpClients.remove(this);
                }
            }
        }
    }

    // ------------------------------------------------------------------ HTTP bridge

    private final class HttpClient extends Client {
        final String sid;
        final LinkedList<String> queue = new LinkedList<String>();
        volatile long lastSeen = System.currentTimeMillis();

        HttpClient(int id, String sid) {
            super(id);
            this.sid = sid;
        }

        String kind() {
            return "http";
        }

        void deliver(String xml) {
            synchronized (queue) {
                queue.add(xml);
                queue.notifyAll();
            }
        }

        void close() {
            closed = true;
            synchronized (httpClients) {
                httpClients.remove(sid);
            }
        }

        /** Takes the queued messages; waits up to waitMillis for the first one. */
        List<String> drain(long waitMillis) {
            synchronized (queue) {
                long until = System.currentTimeMillis() + waitMillis;
                long left;
                while (queue.isEmpty() && (left = until - System.currentTimeMillis()) > 0) {
                    try {
                        queue.wait(left);
                    } catch (InterruptedException e) {
                        break;
                    }
                }
                List<String> r = new ArrayList<String>(queue);
                queue.clear();
                return r;
            }
        }
    }

    private final class Bridge implements HttpHandler {
        private final Random random = new Random();

        public void handle(HttpExchange ex) throws IOException {
            try {
                if (!"POST".equalsIgnoreCase(ex.getRequestMethod())) {
                    log("HTTP bridge " + ex.getRequestMethod() + " " + ex.getRequestURI() + " -> 200 (bridge is up)");
                    reply(ex, 200, "");
                    return;
                }
                Map<String, String> form = parseForm(readAll(ex.getRequestBody()));
                String sid = form.get("id");
                HttpClient c;
                if (sid == null) {
                    synchronized (httpClients) {
                        do {
                            sid = Long.toHexString(random.nextLong() & Long.MAX_VALUE);
                        } while (httpClients.containsKey(sid));
                        c = new HttpClient(world.newConnectionId(), sid);
                        httpClients.put(sid, c);
                    }
                    log(c.label() + " HTTP bridge session " + sid + " opened");
                } else {
                    synchronized (httpClients) {
                        c = httpClients.get(sid);
                    }
                    if (c == null) {
                        log("HTTP bridge: unknown session " + sid + " -> 404");
                        reply(ex, 404, "");
                        return;
                    }
                }
                c.lastSeen = System.currentTimeMillis();
                String msg = form.get("msg");
                if (msg != null) {
                    String xml = decodeClientUrl(msg);
                    try {
                        world.handle(c, XmlNode.parse(xml));
                    } catch (RuntimeException e) {
                        log(c.label() + " sent XML that does not parse (" + e.getMessage() + "): " + shorten(xml));
                    }
                }
                List<String> msgs = c.drain("1".equals(form.get("wait")) ? 5000 : 0);
                StringBuilder body = new StringBuilder("id=").append(c.sid);
                for (int i = 0; i < msgs.size(); i++) {
                    body.append("&msg").append(i).append('=').append(URLEncoder.encode(msgs.get(i), "UTF-8"));
                }
                if (!msgs.isEmpty() || msg != null) {
                    log(c.label() + " HTTP " + (msg != null ? "send" : "poll") + ": " + msgs.size() + " message(s) in the answer");
                }
                reply(ex, 200, body.toString());
            } catch (RuntimeException e) {
                log("HTTP bridge error: " + e);
                reply(ex, 500, "");
            }
        }

        private void reply(HttpExchange ex, int code, String body) throws IOException {
            byte[] b = body.getBytes("UTF-8");
            ex.getResponseHeaders().set("Content-Type", "application/x-www-form-urlencoded");
            ex.getResponseHeaders().set("Connection", "close");
            ex.sendResponseHeaders(code, b.length == 0 ? -1 : b.length);
            OutputStream os = ex.getResponseBody();
            os.write(b);
            os.close();
        }
    }

    private static String readAll(InputStream in) throws IOException {
        ByteArrayOutputStream bos = new ByteArrayOutputStream();
        byte[] b = new byte[4096];
        int n;
        while ((n = in.read(b)) > 0) bos.write(b, 0, n);
        in.close();
        return new String(bos.toByteArray(), "ISO-8859-1");
    }

    private static Map<String, String> parseForm(String body) {
        Map<String, String> r = new HashMap<String, String>();
        for (String pair : body.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) r.put(pair.substring(0, eq), pair.substring(eq + 1));
        }
        return r;
    }

    /**
     * Undoes the client's URL encoding: '+' is a space, %XX is the character with that
     * (Latin-1) code, %uXXXX is the character with that UTF-16 code.
     */
    public static String decodeClientUrl(String s) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < s.length(); i++) {
            char c = s.charAt(i);
            if (c == '+') {
                sb.append(' ');
            } else if (c == '%' && i + 5 < s.length() && (s.charAt(i + 1) == 'u' || s.charAt(i + 1) == 'U')) {
                sb.append((char) Integer.parseInt(s.substring(i + 2, i + 6), 16));
                i += 5;
            } else if (c == '%' && i + 2 < s.length()) {
                sb.append((char) Integer.parseInt(s.substring(i + 1, i + 3), 16));
                i += 2;
            } else {
                sb.append(c);
            }
        }
        return sb.toString();
    }
}
