/*
 * Carries XML messages between client and chat server over either a raw socket or an HTTP bridge.
 * The constructor tries a socket first and falls back to probing the bridge URL, setting httpMode
 * when the bridge is used. Outgoing requests are rendered by one shared RequestWriter and sent
 * right away. Incoming text is read by run on its own thread, as NUL-terminated socket frames or
 * from an inbox filled by HTTP replies and polls, then parsed and handed to MessageRouter.
 * sendAndAwait pairs requests with results through MessageRouter. start must be called once, and
 * close is final.
 */
package unnamed;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.util.Hashtable;
import java.util.Vector;

import javax.microedition.io.Connector;
import javax.microedition.io.HttpConnection;
import javax.microedition.io.SocketConnection;

public final class ServerConnection implements Runnable {
    private SocketConnection socket;
    private InputStream input;
    private OutputStream output;
    /**
     * Holds decoded messages from HTTP replies until run takes them; it is also the monitor run
     * waits on between polls.
     */
    private Vector inbox = new Vector();
    /**
     * Holds the ClassRef objects of sendAndAwait callers waiting for an earlier request with the
     * same result class to finish.
     */
    private Vector waiters = new Vector();
    private boolean closed;
    private Thread thread;
    private RequestWriter builder = new RequestWriter();
    /**
     * Counts consecutive failed passes of run; every pass that completes resets it to 0, and more
     * than 3 closes the connection.
     */
    private int errorCount;
    private XmlParser parser;
    public ChatSession listener;
    private boolean httpMode;
    private String url;
    /**
     * Holds the session id from the first bridge reply carrying id; it is null until then and
     * again after close.
     */
    private String sessionId;

    public ServerConnection(String host, int port, String bridgeUrl) throws Exception {
        parser = new XmlParser();
        thread = new Thread(this, getClass().getName());
        url = bridgeUrl;
        try {
            // A socket is tried only with a host and a port in 1..65535; if opening fails and a
            // bridge URL exists, socket stays null and the bridge is probed.
            if (host != null && port > 0 && port < 65536) {
                socket = (SocketConnection) Connector.open((new StringBuffer()).append("socket://").append(host).append(":").append(port).toString());
                input = socket.openInputStream();
                output = socket.openOutputStream();
            }
        } catch (IOException ioexception) {
            if (bridgeUrl == null) throw ioexception;
        }
        if (socket == null) {
            // Probes the bridge with a read-only request and requires HTTP 200 before enabling
            // httpMode; the probe connection is closed right away.
            HttpConnection httpConnection = (HttpConnection) Connector.open(bridgeUrl, Connector.READ);
            int responseCode = httpConnection.getResponseCode();
            httpConnection.openInputStream().close();
            httpConnection.close();
            if (responseCode != HttpConnection.HTTP_OK) throw new IOException((new StringBuffer()).append("Cannot connect to URL: ").append(bridgeUrl).toString());
            httpMode = true;
        }
    }

    /**
     * Parse failures other than IOException are dropped so one bad message does not end the read
     * loop; an IOException closes the connection.
     */
    private void handleMessage(String s) {
        try {
            MessageRouter.dispatch(parser.parse(s));
        } catch (IOException _ex) {
            close();
        } catch (Exception _ex) {}
    }

    /**
     * Setting closed and clearing thread first makes run's loop condition fail on its next check.
     * Stream close errors are ignored and queued inbox messages are discarded. Afterwards, start
     * and send throw IllegalStateException.
     */
    public final void close() {
        closed = true;
        thread = null;
        sessionId = null;
        try {
            if (input != null) input.close();
            if (output != null) output.close();
            if (socket != null) socket.close();
        } catch (Exception _ex) {}
        input = null;
        output = null;
        socket = null;
        inbox.removeAllElements();
    }

    public final void start() {
        if (closed) throw new IllegalStateException("Closed");
        // A Thread can be started only once, so a second call throws from Thread.start.
        thread.start();
    }

    public final void send(NamedBase namedBase) throws IOException {
        String buf;
        if (closed) throw new IllegalStateException("Closed");
        buf = null;
        // builder is shared, so rendering, copying and resetting all happen under its lock to keep
        // concurrent senders from mixing output.
        synchronized (builder) {
            namedBase.writeTo(this.builder);
            buf = builder.toString();
            builder.reset();
        }
        if (httpMode) {
            // Until the bridge has handed out a session id, the send adds wait=1 so the reply can
            // carry the id.
            sendHttp(buf, sessionId == null);
            return;
        }

        writeRaw(buf);
    }

    private void writeRaw(String s) throws IOException {
        byte[] buf = s.getBytes("UTF-8");
        // Locking output keeps writes from two threads from interleaving within one message.
        synchronized (output) {
            output.write(buf, 0, buf.length);
            output.flush();
        }
    }

    /**
     * Posts one form-encoded message. For example, with waitForAnswer set and no session yet, the
     * body is msg=<encoded text>&wait=1, and a later send adds &id=<sessionId> instead. Any
     * non-empty reply body is parsed into inbox.
     */
    private void sendHttp(String s, boolean waitForAnswer) throws IOException {
        StringBuffer stringBuffer;
        stringBuffer = new StringBuffer("msg=");
        stringBuffer.append(StringUtils.urlEncode(s));
        if (waitForAnswer) stringBuffer.append("&wait=1");
        if (sessionId != null) {
            stringBuffer.append("&id=");
            stringBuffer.append(sessionId);
        }
        byte[] bytes = stringBuffer.toString().getBytes();
        HttpConnection connection = (HttpConnection) Connector.open(url, Connector.READ_WRITE);
        writePost(connection, bytes);
        s = readBody(connection);
        if (s != null) parseHttpResponse(s);
        connection.close();
    }

    /**
     * The reply is a query-style string. Pairs with no '=' or an empty key or value are skipped,
     * since eq must lie in 1..length-2. The first id seen sets sessionId once; other pairs,
     * including later ids, go into params. Messages are then queued as msg0, msg1, and so on,
     * until the first missing index or 1000, each decoded as UTF-8. For example,
     * id=7&msg0=x&msg1=y queues x, then y, and sets sessionId to 7 if none was set.
     */
    private void parseHttpResponse(String s) throws UnsupportedEncodingException {
        String[] pairs = StringUtils.split(s, "&");
        Hashtable params = new Hashtable();
        for (int i = 0; i < pairs.length; i++) {
            int eq = pairs[i].indexOf('=');
            if (eq <= 0 || eq >= pairs[i].length() - 1) continue;

            String key = pairs[i].substring(0, eq);
            String value = pairs[i].substring(eq + 1);

            if (key.equals("id") && sessionId == null)
                sessionId = value;
            else
                params.put(key, value);
        }

        String msg;
        int n = 0;
        while (n < 1000 &&
                (msg = (String) params.get((new StringBuffer()).append("msg").append(n).toString())) != null) {
            inbox.addElement(StringUtils.urlDecode(msg, "UTF-8"));
            n++;
        }
        // Wakes run if it is waiting on inbox.
        synchronized (inbox) {
            if (inbox.size() > 0) inbox.notifyAll();
        }
    }

    /**
     * Reads the whole body byte by byte; an empty body yields null, and any other body becomes
     * text in the platform default encoding.
     */
    private static String readBody(HttpConnection httpconnection) throws IOException {
        DataInputStream datainputstream = httpconnection.openDataInputStream();
        ByteArrayOutputStream bytearrayoutputstream = new ByteArrayOutputStream();
        int i = datainputstream.read();
        while (i != -1) {
            bytearrayoutputstream.write(i);
            i = datainputstream.read();
        }
        datainputstream.close();
        if (bytearrayoutputstream.size() == 0) return null;

        else return bytearrayoutputstream.toString();
    }

    /**
     * All headers, including a Content-Length equal to the byte count, are set before the output
     * stream is opened, because HttpConnection accepts header changes only while still in its
     * setup state.
     */
    private static void writePost(HttpConnection httpconnection, byte[] abyte0) throws IOException {
        httpconnection.setRequestMethod("POST");
        httpconnection.setRequestProperty("User-Agent", "Profile/MIDP-2.0 Configuration/CLDC-1.1");
        httpconnection.setRequestProperty("Content-Language", "en-US");
        httpconnection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
        httpconnection.setRequestProperty("Content-Length", String.valueOf(abyte0.length));
        httpconnection.setRequestProperty("Connection", "close");
        DataOutputStream dataoutputstream = httpconnection.openDataOutputStream();
        dataoutputstream.write(abyte0);
        dataoutputstream.close();
    }

    /**
     * Sends a request and blocks until MessageRouter returns a result of resultClass. If a call
     * for the same class is already pending, this caller parks a ClassRef in waiters and waits on
     * it. It waits only when the second findPending still sees an entry whose request field is
     * null. The class is always registered with expect before sending and removed with forget
     * afterwards, even if send or request throws.
     */
    public final NamedBase sendAndAwait(NamedBase request, Class resultClass) throws RequestTimeoutException, IOException {
        MessageRouter.checkResultType(resultClass);
        PendingRequest pendingrequest = MessageRouter.findPending(resultClass);
        ClassRef classref;
        if (pendingrequest != null) {
            classref = new ClassRef(resultClass);
            synchronized (classref) {
                waiters.addElement(classref);
                try {
                    pendingrequest = MessageRouter.findPending(resultClass);
                    // An interrupt ends the wait early, and the call goes on to send.
                    if (pendingrequest != null && pendingrequest.request == null) classref.wait();
                } catch (InterruptedException _ex) {
                } finally {
                    waiters.removeElement(classref);
                }
            }
        }
        MessageRouter.expect(resultClass);
        try {
            send(request);
            return MessageRouter.request(resultClass);
        } finally {
            MessageRouter.forget(resultClass);
            // findWaiter returns the first waiter registered for this class, so only that caller
            // is woken; each caller waits on its own ClassRef.
            classref = findWaiter(resultClass);
            if (classref != null)
                synchronized (classref) {
                    classref.notifyAll();
                }
        }
    }

    /**
     * Matches on identity of the Class object and scans while holding the waiters lock.
     */
    private ClassRef findWaiter(Class resultClass) {
        synchronized (waiters) {
            for (int j = 0; j < waiters.size(); j++) {
                ClassRef classref = (ClassRef) waiters.elementAt(j);
                if (classref.type == resultClass) return classref;
            }

            return null;
        }
    }

    /**
     * Loops until close, or until thread no longer refers to the running thread. In httpMode, a
     * pass takes a queued message, else waits up to 3 seconds for one. If there is still none and
     * a session exists, it polls the bridge with just id=<sessionId>, and the reply refills inbox
     * for later passes. In socket mode, a pass blocks reading one frame. A throwing pass counts as
     * a failure unless closed; the fourth consecutive failure closes the connection and sends the
     * listener a ConnectionStatus built with 1.
     */
    public final void run() {
        String message = null;
        Thread thread = Thread.currentThread();
        while (!closed && this.thread == thread) {
            try {
                if (httpMode) {
                    message = dequeueMessage();
                    if (message == null) {
                        synchronized (inbox) {
                            inbox.wait(3000L);
                        }
                        message = dequeueMessage();
                        if (message == null && sessionId != null && !closed) {
                            HttpConnection httpConnection = (HttpConnection) Connector.open(url, Connector.READ_WRITE);
                            StringBuffer stringBuffer;
                            (stringBuffer = new StringBuffer("id=")).append(sessionId);
                            writePost(httpConnection, stringBuffer.toString().getBytes());
                            String body;
                            if ((body = readBody(httpConnection)) != null) parseHttpResponse(body);
                            httpConnection.close();
                        }
                    }
                } else {
                    message = readSocketMessage();
                }
                if (message != null) this.handleMessage(message);
                // Any pass that finishes without throwing, even one with no message, clears the
                // failure count.
                errorCount = 0;
            } catch (Exception _ex) {
                if (!closed) this.errorCount++;
            } finally {
                if (errorCount > 3) {
                    close();
                    listener.dispatchStatus(new ConnectionStatus(listener, 1));
                }
            }
        }
    }

    private String dequeueMessage() {
        String message = null;
        synchronized (inbox) {
            if (inbox.size() > 0) {
                message = (String) inbox.elementAt(0);
                inbox.removeElementAt(0);
            }
        }
        return message;
    }

    private String readSocketMessage() throws IOException {
        byte[] buffer = new byte[1024];
        int index = 0;
        int b = 0;
        // Reads one NUL-terminated frame byte by byte and drops the NUL; the loop also stops at
        // end of stream or once the connection is closed. The buffer doubles when one free slot
        // remains, e.g. from 1024 to 2048 after 1023 bytes.
        while (b != -1 && !closed && (b = input.read()) != 0 /* NUL terminator */) {
            if (b != -1) {
                buffer[index++] = (byte) b;
                if (index >= buffer.length - 1) {
                    buffer = growArray(buffer, buffer.length);
                }
            }
        }
        // An empty frame, or end of stream before any byte, throws so run counts a failure; at end
        // of stream every pass then fails, and the connection closes after four.
        if (index == 0) throw new IOException("NoData");
        return new String(buffer, 0, index, "UTF-8");
    }

    /**
     * Returns a copy of buffer with extra zeroed bytes appended; passing the current length
     * doubles the size.
     */
    private static byte[] growArray(byte[] buffer, int extra) {
        byte[] newBuffer = new byte[buffer.length + extra];
        System.arraycopy(buffer, 0, newBuffer, 0, buffer.length);
        return newBuffer;
    }
}
