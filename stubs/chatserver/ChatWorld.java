/*
 * Stands in for the chat server: everything it knows, kept in memory (users, room groups,
 * rooms and private chats, who is in which, profiles, IM accounts, contact lists), and
 * the answer to each request of the chat client, worked out from the request.
 * Users come from users.txt and rooms from rooms.txt (formats in ChatServer).
 */
package chatserver;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

final class ChatWorld {
    static final String HOST = "chat.local";
    static final String[] IM_PROTOCOLS = { "CBE", "MSN", "YIM", "AIM", "ICQ" };

    static final class User {
        final String name;
        String password;
        String alias;
        String avatar;
        final int role;
        boolean premium;
        final int userId;
        final Map<String, String> fields = new LinkedHashMap<String, String>();
        Client client;
        String site;
        int cbeStatus;
        String cbeSettings = "00";
        final List<ImAccount> accounts = new ArrayList<ImAccount>();
        final Map<Integer, ContactGroup> groups = new LinkedHashMap<Integer, ContactGroup>();
        final Map<Integer, Contact> contacts = new LinkedHashMap<Integer, Contact>();
        final List<BuddyRequest> pendingRequests = new ArrayList<BuddyRequest>();

        User(String name, String password, int role, boolean premium, String alias, int userId) {
            this.name = name;
            this.password = password;
            this.role = role;
            this.premium = premium;
            this.alias = alias;
            this.userId = userId;
        }

        String cid() {
            return name + "@" + HOST + "/" + (site != null ? site : "");
        }

        boolean online() {
            return client != null;
        }

        ImAccount account(String protocol) {
            for (ImAccount a : accounts) if (a.protocol.equals(protocol)) return a;
            return null;
        }

        /** This user's own login on the given IM service (CBE: the user name). */
        String login(String protocol) {
            if ("CBE".equals(protocol)) return name;
            ImAccount a = account(protocol);
            return a != null ? a.accountName : null;
        }
    }

    static final class ImAccount {
        final User owner;
        final String protocol;
        String accountName;
        String password;
        String nick;
        String settings;
        boolean connected;
        int status = 1;

        ImAccount(User owner, String protocol, String accountName, String password, String settings) {
            this.owner = owner;
            this.protocol = protocol;
            this.accountName = accountName;
            this.password = password;
            this.nick = accountName;
            this.settings = settings;
        }
    }

    static final class ContactGroup {
        final int id;
        String name;

        ContactGroup(int id, String name) {
            this.id = id;
            this.name = name;
        }
    }

    static final class Contact {
        final int id;
        String name;
        int groupId;
        final Map<String, Profile> profiles = new LinkedHashMap<String, Profile>();

        Contact(int id, String name, int groupId) {
            this.id = id;
            this.name = name;
            this.groupId = groupId;
        }
    }

    /** One buddy (an IM login on one service) under a contact. */
    static final class Profile {
        final String protocol;
        String login;
        /** The buddy agreed to be added; only then is the buddy's status shown. */
        boolean authorized;

        Profile(String protocol, String login) {
            this.protocol = protocol;
            this.login = login;
        }
    }

    static final class BuddyRequest {
        final String protocol;
        final User requester;
        final String requesterLogin;
        final String targetLogin;
        /** The connection that was last asked, so that one connection is asked once. */
        Client askedOn;

        BuddyRequest(String protocol, User requester, String requesterLogin, String targetLogin) {
            this.protocol = protocol;
            this.requester = requester;
            this.requesterLogin = requesterLogin;
            this.targetLogin = targetLogin;
        }
    }

    /** A room group (type 2), a room (type 1) or a private chat (type 4). */
    static final class Channel {
        final int id;
        final int type;
        final String name;
        final int parentId;
        final String password;
        final int userLimit;
        final boolean hidden;
        final User creator;
        final List<Client> members = new ArrayList<Client>();
        final LinkedList<XmlNode> history = new LinkedList<XmlNode>();

        Channel(int id, int type, String name, int parentId, String password, int userLimit, boolean hidden, User creator) {
            this.id = id;
            this.type = type;
            this.name = name;
            this.parentId = parentId;
            this.password = password;
            this.userLimit = userLimit;
            this.hidden = hidden;
            this.creator = creator;
        }

        String cid(String site) {
            String prefix = type == 2 ? "group" : type == 4 ? "private" : "room";
            return prefix + id + "@" + HOST + "/" + site;
        }
    }

    static final class ChatRequest {
        final User source;
        final User target;
        final String channelCid;

        ChatRequest(User source, User target, String channelCid) {
            this.source = source;
            this.target = target;
            this.channelCid = channelCid;
        }
    }

    final Map<String, User> users = new LinkedHashMap<String, User>();
    final Map<Integer, Channel> channels = new LinkedHashMap<Integer, Channel>();
    final List<ChatRequest> chatRequests = new ArrayList<ChatRequest>();
    String site = "CBS1";
    String siteDesc = "";
    private int nextChannelId = 1;
    private int nextContactId = 1;
    private int nextGroupId = 1;
    private int nextConn = 1;

    // ------------------------------------------------------------------ data files

    void loadUsers(File file) throws IOException {
        int lineNo = 0;
        for (String line : readLines(file)) {
            lineNo++;
            if (line.trim().length() == 0 || line.trim().startsWith("#")) continue;
            String[] p = line.split("\\|", -1);
            if (p.length < 5) throw new IOException(file + ":" + lineNo + ": expected name|password|role|premium|alias|fields");
            User u = new User(p[0].trim(), p[1].trim(), Integer.parseInt(p[2].trim()),
                    p[3].trim().equalsIgnoreCase("yes"), p[4].trim(), 1000 + users.size() + 1);
            if (p.length > 5) {
                for (String f : p[5].split(";")) {
                    int eq = f.indexOf('=');
                    if (eq > 0) u.fields.put(f.substring(0, eq).trim(), f.substring(eq + 1).trim());
                }
            }
            if (u.fields.containsKey("avatar")) u.avatar = u.fields.remove("avatar");
            ContactGroup g = new ContactGroup(nextGroupId++, "Buddies");
            u.groups.put(g.id, g);
            users.put(u.name.toLowerCase(), u);
        }
    }

    void loadRooms(File file) throws IOException {
        int lineNo = 0;
        int group = -1;
        for (String line : readLines(file)) {
            lineNo++;
            if (line.trim().length() == 0 || line.trim().startsWith("#")) continue;
            String[] p = line.split("\\|", -1);
            String kind = p[0].trim();
            if (kind.equals("site") && p.length >= 2) {
                site = p[1].trim();
                siteDesc = p.length > 2 ? p[2].trim() : "";
            } else if (kind.equals("group") && p.length >= 2) {
                Channel g = new Channel(nextChannelId++, 2, p[1].trim(), -1, null, 0, false, null);
                channels.put(g.id, g);
                group = g.id;
            } else if (kind.equals("room") && p.length >= 2) {
                int limit = p.length > 2 && p[2].trim().length() > 0 ? Integer.parseInt(p[2].trim()) : 0;
                String pw = p.length > 3 && p[3].trim().length() > 0 ? p[3].trim() : null;
                Channel r = new Channel(nextChannelId++, 1, p[1].trim(), group, pw, limit, false, null);
                channels.put(r.id, r);
            } else {
                throw new IOException(file + ":" + lineNo + ": expected site|..., group|... or room|...");
            }
        }
    }

    private static List<String> readLines(File file) throws IOException {
        List<String> lines = new ArrayList<String>();
        BufferedReader r = new BufferedReader(new InputStreamReader(new FileInputStream(file), "UTF-8"));
        try {
            String line;
            while ((line = r.readLine()) != null) lines.add(line);
        } finally {
            r.close();
        }
        return lines;
    }

    // ------------------------------------------------------------------ plumbing

    synchronized int newConnectionId() {
        return nextConn++;
    }

    static void log(String s) {
        ChatServer.log(s);
    }

    void send(Client c, XmlNode msg) {
        if (c == null || c.closed) return;
        String xml = msg.toString();
        log("-> " + c.label() + " " + ChatServer.shorten(xml));
        c.deliver(xml);
    }

    synchronized void handle(Client c, XmlNode m) {
        log("<- " + c.label() + " " + ChatServer.shorten(ChatServer.maskPasswords(m.toString())));
        String n = m.name;
        try {
            if (n.equals("connect")) connect(c, m);
            else if (n.equals("login")) login(c, m);
            else if (n.equals("logout")) logout(c);
            else if (n.equals("disconnect")) disconnect(c, m);
            else if (n.equals("ping")) log(c.label() + " answered the ping");
            else if (c.user == null) notLoggedIn(c, m);
            else if (n.equals("get-channels")) getChannels(c, m);
            else if (n.equals("join-channel")) join(c, m);
            else if (n.equals("leave-channel")) leave(c, m);
            else if (n.equals("get-presence")) getPresence(c, m);
            else if (n.equals("create-channel")) createChannel(c, m);
            else if (n.equals("message")) message(c, m);
            else if (n.equals("user-action")) userAction(c, m);
            else if (n.equals("get-profile")) getProfile(c, m);
            else if (n.equals("save-profile")) saveProfile(c, m);
            else if (n.equals("register-premium")) registerPremium(c, m);
            else if (n.equals("request-chat")) requestChat(c, m);
            else if (n.equals("request-chat-reply")) requestChatReply(c, m);
            else if (n.equals("im-getaccountlist")) imGetAccountList(c);
            else if (n.equals("im-addaccount")) imAddAccount(c, m);
            else if (n.equals("im-updateaccount")) imUpdateAccount(c, m);
            else if (n.equals("im-removeaccount")) imRemoveAccount(c, m);
            else if (n.equals("im-connect")) imConnect(c, m);
            else if (n.equals("im-disconnect")) imDisconnect(c, m);
            else if (n.equals("im-getcontactlist")) imGetContactList(c);
            else if (n.equals("im-addprofile")) imAddProfile(c, m);
            else if (n.equals("im-addprofilereply")) imAddProfileReply(c, m);
            else if (n.equals("im-removeprofile")) imRemoveProfile(c, m);
            else if (n.equals("im-removecontact")) imRemoveContact(c, m);
            else if (n.equals("im-updatecontact")) imUpdateContact(c, m);
            else if (n.equals("im-getstatus")) imGetStatus(c, m);
            else if (n.equals("im-setstatus")) imSetStatus(c, m);
            else if (n.equals("im-sendim")) imSendIm(c, m);
            else malformed(c, m, "unknown request");
        } catch (RuntimeException e) {
            log("!! " + c.label() + " " + n + ": " + e);
            malformed(c, m, String.valueOf(e.getMessage()));
        }
    }

    private void malformed(Client c, XmlNode m, String why) {
        log(c.label() + " " + m.name + ": " + why);
        send(c, new XmlNode("malformed-message").attr("message", m.name).text(why));
    }

    /** Requests that need a logged-in user get their own failure answer before login. */
    private void notLoggedIn(Client c, XmlNode m) {
        String n = m.name;
        log(c.label() + " " + n + " refused: not logged in");
        if (n.equals("get-channels")) send(c, new XmlNode("get-channels-failed").attr("reason", "no-permission"));
        else if (n.equals("join-channel")) send(c, new XmlNode("join-failed").attr("reason", "no-permission").attr("channel", channelCidOrName(m)));
        else if (n.equals("leave-channel")) send(c, new XmlNode("leave-failed").attr("reason", "no-permission").attr("channel", m.get("channel")));
        else if (n.equals("create-channel")) send(c, new XmlNode("create-channel-failed").attr("reason", "no-permission"));
        else if (n.equals("get-profile")) send(c, new XmlNode("get-profile-failed").attr("reason", "no-permission"));
        else if (n.equals("save-profile")) send(c, new XmlNode("save-profile-failed").attr("reason", "no-permission"));
        else if (n.equals("get-presence")) send(c, new XmlNode("get-presence-failed").attr("reason", "no-permission").attr("channel", m.get("channel")));
        else if (n.equals("im-getstatus")) send(c, new XmlNode("im-getstatus-failed").attr("reason", "not-logged-in"));
        else if (n.startsWith("im-") && !n.equals("im-setstatus") && !n.equals("im-sendim") && !n.equals("im-addprofilereply"))
            send(c, new XmlNode(n + "-fail").attr("reason", "not-logged-in"));
    }

    // ------------------------------------------------------------------ connection and login

    private void connect(Client c, XmlNode m) {
        if (c.connCid != null) {
            send(c, new XmlNode("connect-failed").attr("reason", "already-connected"));
            return;
        }
        String ver = m.get("protoVer");
        if (ver != null && !ver.startsWith("7.")) {
            log(c.label() + " protocol version " + ver + " refused");
            send(c, new XmlNode("connect-failed").attr("reason", "version-incompatible"));
            return;
        }
        c.connCid = "conn" + c.id + "@" + HOST;
        log(c.label() + " connected over " + c.kind() + " (region " + m.get("region") + ", device " + m.get("device") + ")");
        send(c, new XmlNode("connect-ok").attr("cid", c.connCid));
    }

    private void login(Client c, XmlNode m) {
        String username = m.get("username");
        String password = m.get("password");
        String loginSite = m.get("site");
        int loginType = m.getInt("loginType", 1);
        String reason = null;
        User u = username == null ? null : users.get(username.toLowerCase());
        if (c.connCid == null) reason = "user-cid-not-found";
        else if (c.user != null) reason = "already-loggedin";
        else if (loginSite == null || !loginSite.equals(site)) reason = "site-does-not-exist";
        else if (loginType < 1 || loginType > 3) reason = "unknown-login-type";
        else if (u == null) reason = "auth-failed";
        else if (!passwordMatches(u.password, password)) reason = "incorrect-password";
        if (reason != null) {
            log(c.label() + " login of " + username + " failed: " + reason);
            send(c, new XmlNode("login-failed").attr("reason", reason));
            return;
        }
        if (u.client != null) {
            Client old = u.client;
            log(u.name + " logs in again: the older connection " + old.label() + " is logged out");
            send(old, new XmlNode("logged-out").attr("cid", u.cid()).attr("reason", "duplicate-login"));
            logoutUser(old);
        }
        u.site = loginSite;
        u.client = c;
        u.cbeStatus = 1;
        c.user = u;
        c.contactListLoaded = false;
        c.permittedSent = false;
        log(u.name + " logged in on " + c.label() + " as " + u.cid());
        send(c, new XmlNode("login-ok").attr("cid", u.cid()).attr("username", u.name).attr("role", u.role));
        notifyCbeWatchers(u, "login");
    }

    /** The client sends the password as typed, or as an MD5 hex digest of it. */
    static boolean passwordMatches(String stored, String given) {
        if (stored == null || given == null) return false;
        return stored.equals(given) || md5(stored).equalsIgnoreCase(given);
    }

    static String md5(String s) {
        try {
            byte[] d = MessageDigest.getInstance("MD5").digest(s.getBytes("UTF-8"));
            StringBuilder sb = new StringBuilder();
            for (byte b : d) sb.append(String.format("%02x", b & 0xff));
            return sb.toString();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    private void logout(Client c) {
        if (c.user == null) {
            log(c.label() + " logout without login");
            return;
        }
        log(c.user.name + " logs out");
        logoutUser(c);
    }

    private void disconnect(Client c, XmlNode m) {
        log(c.label() + " disconnects (" + m.get("cid") + ")");
        dropClient(c);
        c.close();
    }

    /** The transport is gone or the client said disconnect: forget all about it. */
    synchronized void dropClient(Client c) {
        if (c.closed) return;
        if (c.user != null) logoutUser(c);
        c.closed = true;
        log(c.label() + " connection closed");
    }

    private void logoutUser(Client c) {
        User u = c.user;
        if (u == null) return;
        for (Channel ch : new ArrayList<Channel>(c.channels)) leaveChannel(c, ch, true);
        for (ImAccount a : u.accounts) {
            if (a.connected) {
                a.connected = false;
                notifyImWatchers(a);
            }
        }
        for (ChatRequest r : new ArrayList<ChatRequest>(chatRequests)) {
            if (r.source == u || r.target == u) chatRequests.remove(r);
        }
        u.cbeStatus = 0;
        u.client = null;
        c.user = null;
        c.contactListLoaded = false;
        notifyCbeWatchers(u, "logout");
    }

    // ------------------------------------------------------------------ rooms

    private XmlNode channelInfo(Channel ch) {
        return new XmlNode("channel-info").attr("cid", ch.cid(site)).attr("type", ch.type).attr("roomID", ch.id)
                .attr("parentID", ch.parentId).attr("order", ch.id).attr("userCount", ch.members.size())
                .attr("name", ch.name).attr("needPassword", ch.password != null ? "true" : null);
    }

    private XmlNode userNode(User u) {
        return new XmlNode("user").attr("cid", u.cid()).attr("username", u.name)
                .attr("status", u.online() ? Math.max(u.cbeStatus, 0) : 0).attr("role", u.role);
    }

    private XmlNode presence(Channel ch, String type, List<User> who) {
        XmlNode p = new XmlNode("presence").attr("channel", ch == null ? null : ch.cid(site)).attr("type", type);
        for (User u : who) p.add(userNode(u));
        return p;
    }

    private List<User> membersOf(Channel ch) {
        List<User> r = new ArrayList<User>();
        for (Client m : ch.members) if (m.user != null) r.add(m.user);
        return r;
    }

    private Channel channelByCid(String cid) {
        if (cid == null) return null;
        for (Channel ch : channels.values()) if (ch.cid(site).equals(cid)) return ch;
        return null;
    }

    private Channel roomByName(String name) {
        if (name == null) return null;
        for (Channel ch : channels.values()) if (ch.type == 1 && ch.name.equalsIgnoreCase(name.trim())) return ch;
        return null;
    }

    private String channelCidOrName(XmlNode m) {
        String cid = m.get("channel");
        if (cid != null) return cid;
        String name = m.childText("channel-name");
        String user = name == null ? "unknown" : name.replaceAll("[^A-Za-z0-9]", "").toLowerCase();
        return (user.length() == 0 ? "unknown" : user) + "@" + HOST + "/" + site;
    }

    private void getChannels(Client c, XmlNode m) {
        String s = m.get("site");
        if (s != null && !s.equals(site)) {
            send(c, new XmlNode("get-channels-failed").attr("reason", "site-does-not-exist"));
            return;
        }
        List<Integer> types = new ArrayList<Integer>();
        for (XmlNode t : m.children("type")) {
            try {
                types.add(Integer.valueOf(t.text.trim()));
            } catch (Exception e) {
                log(c.label() + " ignores channel type " + t.text);
            }
        }
        XmlNode ok = new XmlNode("get-channels-ok").attr("site", site).attr("siteDesc", siteDesc);
        int rooms = 0, groups = 0;
        for (Channel ch : channels.values()) {
            if (!types.isEmpty() && !types.contains(ch.type)) continue;
            if (ch.type == 4 && !c.channels.contains(ch)) continue;
            if (ch.hidden && ch.creator != c.user && !c.channels.contains(ch)) continue;
            ok.add(channelInfo(ch));
            if (ch.type == 2) groups++;
            else rooms++;
        }
        log(c.label() + " room list: " + groups + " groups, " + rooms + " rooms" + (types.isEmpty() ? "" : " (types " + types + ")"));
        send(c, ok);
    }

    private void join(Client c, XmlNode m) {
        String cid = m.get("channel");
        String name = m.childText("channel-name");
        Channel ch = cid != null ? channelByCid(cid) : roomByName(name);
        String password = m.get("password");
        String reason = null;
        if (ch == null || ch.type == 2) reason = "channel-not-found";
        else if (c.channels.contains(ch)) reason = "already-joined";
        else if (ch.type == 4) reason = "no-permission";
        else if (ch.password != null && password == null) reason = "password-required";
        else if (ch.password != null && !ch.password.equals(password)) reason = "incorrect-password";
        else if (ch.userLimit > 0 && ch.members.size() >= ch.userLimit) reason = "channel-closed";
        if (reason != null) {
            log(c.label() + " cannot join " + (cid != null ? cid : "'" + name + "'") + ": " + reason);
            send(c, new XmlNode("join-failed").attr("reason", reason).attr("channel", ch != null ? ch.cid(site) : channelCidOrName(m)));
            return;
        }
        boolean silent = m.getBool("silent");
        boolean history = m.getBool("history");
        ch.members.add(c);
        c.channels.add(ch);
        log(c.user.name + " joined '" + ch.name + "' (" + ch.members.size() + " users)");
        send(c, new XmlNode("join-ok").add(channelInfo(ch)).add(presence(ch, "join", membersOf(ch))));
        if (!silent) {
            List<User> me = new ArrayList<User>();
            me.add(c.user);
            for (Client o : ch.members) if (o != c) send(o, presence(ch, "join", me));
        }
        if (history) for (XmlNode h : ch.history) send(c, h);
    }

    private void leave(Client c, XmlNode m) {
        String cid = m.get("channel");
        Channel ch = channelByCid(cid);
        if (ch == null || !c.channels.contains(ch)) {
            log(c.label() + " cannot leave " + cid + ": not in it");
            send(c, new XmlNode("leave-failed").attr("reason", ch == null ? "channel-not-found" : "not-in-channel").attr("channel", cid));
            return;
        }
        leaveChannel(c, ch, false);
        send(c, new XmlNode("leave-ok").attr("channel", cid));
    }

    private void leaveChannel(Client c, Channel ch, boolean loggingOut) {
        ch.members.remove(c);
        c.channels.remove(ch);
        log(c.user.name + " left '" + ch.name + "'" + (loggingOut ? " (logout)" : ""));
        List<User> me = new ArrayList<User>();
        me.add(c.user);
        for (Client o : ch.members) send(o, presence(ch, "leave", me));
        if (ch.type == 4 && ch.members.isEmpty()) {
            channels.remove(ch.id);
            log("private chat '" + ch.name + "' closed");
        }
    }

    private void getPresence(Client c, XmlNode m) {
        Channel ch = channelByCid(m.get("channel"));
        if (ch == null) {
            send(c, new XmlNode("get-presence-failed").attr("reason", "channel-not-found").attr("channel", channelCidOrName(m)));
            return;
        }
        send(c, new XmlNode("get-presence-ok").add(presence(ch, "update", membersOf(ch))));
    }

    private void createChannel(Client c, XmlNode m) {
        int type = m.getInt("type", 1);
        String name = m.get("name");
        String s = m.get("site");
        int parent = m.getInt("parentID", -1);
        String reason = null;
        if (type != 1 && type != 2) reason = "illegal-type";
        else if (s == null || !s.equals(site)) reason = "site-does-not-exist";
        else if (name == null || name.trim().length() == 0) reason = "save-failed";
        else if (parent != -1 && (channels.get(parent) == null || channels.get(parent).type != 2)) reason = "parent-not-found";
        else {
            for (Channel ch : channels.values()) if (ch.type != 4 && ch.name.equalsIgnoreCase(name.trim())) reason = "name-in-use";
        }
        if (reason != null) {
            log(c.user.name + " cannot create '" + name + "': " + reason);
            send(c, new XmlNode("create-channel-failed").attr("reason", reason));
            return;
        }
        Channel ch = new Channel(nextChannelId++, type, name.trim(), parent, m.get("password"), m.getInt("userLimit", 0),
                m.getBool("private"), c.user);
        channels.put(ch.id, ch);
        log(c.user.name + " created " + (type == 2 ? "room group" : "room") + " '" + ch.name + "' as " + ch.cid(site)
                + (ch.password != null ? " (password)" : "") + (ch.hidden ? " (private)" : ""));
        send(c, new XmlNode("create-channel-ok").attr("site", site).add(channelInfo(ch)));
        if (!ch.hidden) {
            for (User u : users.values()) {
                if (u.online()) {
                    send(u.client, new XmlNode("channel-created").attr("cid", ch.cid(site)).attr("site", site).add(channelInfo(ch)));
                }
            }
        }
    }

    private List<Channel> targetChannels(Client c, XmlNode m) {
        List<Channel> r = new ArrayList<Channel>();
        for (XmlNode t : m.children("channel")) {
            Channel ch = channelByCid(t.get("cid"));
            if (ch != null && c.channels.contains(ch)) r.add(ch);
            else log(c.label() + " is not in " + t.get("cid") + ": nothing relayed there");
        }
        return r;
    }

    private void message(Client c, XmlNode m) {
        String body = m.childText("body");
        if (body == null || body.length() == 0) {
            log(c.user.name + " sent an empty message: nothing relayed");
            return;
        }
        for (Channel ch : targetChannels(c, m)) {
            XmlNode out = new XmlNode("message").attr("from", c.user.cid()).add(new XmlNode("channel").attr("cid", ch.cid(site)))
                    .addText("body", body);
            log(c.user.name + " says in '" + ch.name + "': " + body + " (to " + ch.members.size() + " users)");
            for (Client o : ch.members) send(o, out);
            ch.history.add(out);
            if (ch.history.size() > 10) ch.history.removeFirst();
        }
    }

    private void userAction(Client c, XmlNode m) {
        String action = m.childText("action");
        if (action == null || action.length() == 0) {
            log(c.user.name + " sent an empty action: nothing relayed");
            return;
        }
        for (Channel ch : targetChannels(c, m)) {
            XmlNode out = new XmlNode("user-action").attr("from", c.user.cid()).add(new XmlNode("channel").attr("cid", ch.cid(site)))
                    .addText("action", action).add(userNode(c.user));
            log(c.user.name + " action in '" + ch.name + "': " + action + " (to " + ch.members.size() + " users)");
            for (Client o : ch.members) send(o, out);
        }
    }

    // ------------------------------------------------------------------ profiles and premium

    private User userByName(String name) {
        return name == null ? null : users.get(name.toLowerCase());
    }

    private User userById(int id) {
        for (User u : users.values()) if (u.userId == id) return u;
        return null;
    }

    private User userByCid(String cid) {
        if (cid == null) return null;
        int at = cid.indexOf('@');
        return at > 0 ? userByName(cid.substring(0, at)) : null;
    }

    private void getProfile(Client c, XmlNode m) {
        String name = m.get("username");
        User u = name != null ? userByName(name) : userById(m.getInt("userID", -1));
        if (u == null) {
            log(c.user.name + " asked for the profile of unknown user " + (name != null ? name : m.get("userID")));
            send(c, new XmlNode("get-profile-failed").attr("reason", "user-not-found"));
            return;
        }
        XmlNode p = new XmlNode("user-profile").attr("username", u.name).attr("userID", u.userId).attr("alias", u.alias)
                .attr("avatar", u.avatar).attr("role", u.role);
        for (Map.Entry<String, String> f : u.fields.entrySet()) {
            if (f.getValue().length() > 0) p.add(new XmlNode("profile-field").attr("name", f.getKey()).text(f.getValue()));
        }
        log(c.user.name + " reads the profile of " + u.name + " (" + u.fields.size() + " fields)");
        send(c, new XmlNode("get-profile-ok").add(p));
    }

    private void saveProfile(Client c, XmlNode m) {
        XmlNode p = m.child("user-profile");
        if (p == null || m.get("site") == null || !site.equals(m.get("site"))) {
            send(c, new XmlNode("save-profile-failed").attr("reason", "profile-error"));
            return;
        }
        if (!c.user.name.equalsIgnoreCase(p.get("username") == null ? "" : p.get("username"))) {
            log(c.user.name + " may not save the profile of " + p.get("username"));
            send(c, new XmlNode("save-profile-failed").attr("reason", "no-permission"));
            return;
        }
        User u = c.user;
        if (p.attrs.containsKey("alias")) u.alias = p.get("alias");
        if (p.attrs.containsKey("avatar")) u.avatar = p.get("avatar");
        if (p.get("password") != null && p.get("password").length() >= 2) u.password = p.get("password");
        for (XmlNode f : p.children("profile-field")) {
            String key = f.get("name");
            if (key == null) continue;
            if (f.text == null || f.text.trim().length() == 0) u.fields.remove(key);
            else u.fields.put(key, f.text);
        }
        log(u.name + " saved the profile: alias=" + u.alias + " fields=" + u.fields);
        send(c, new XmlNode("save-profile-ok").attr("cid", u.cid()));
    }

    private void registerPremium(Client c, XmlNode m) {
        String email = m.get("email");
        if (email == null || email.indexOf('@') < 1) {
            log(c.user.name + " register-premium without a valid e-mail (" + email + "): ignored");
            return;
        }
        c.user.premium = true;
        c.user.fields.put("email", email);
        if (m.get("msisdn") != null) c.user.fields.put("msisdn", m.get("msisdn"));
        log(c.user.name + " registered as premium user with e-mail " + email);
    }

    // ------------------------------------------------------------------ private chats

    private void requestChat(Client c, XmlNode m) {
        User target = userByCid(m.get("target"));
        String channel = m.get("channel");
        String reason = null;
        if (!c.user.premium) reason = "not-premium-user";
        else if (target == null || !target.online() || target == c.user) reason = "user-not-found";
        else if (channel != null && channelByCid(channel) != null && !c.channels.contains(channelByCid(channel))) reason = "not-in-channel";
        if (reason != null) {
            log(c.user.name + " private chat request to " + m.get("target") + " refused: " + reason);
            send(c, new XmlNode("request-chat-failed").attr("target", m.get("target") != null ? m.get("target") : c.user.cid())
                    .attr("channel", channel).attr("reason", reason));
            return;
        }
        chatRequests.add(new ChatRequest(c.user, target, channel));
        log(c.user.name + " asks " + target.name + " for a private chat");
        send(target.client, new XmlNode("request-chat").attr("source", c.user.cid()).attr("target", target.cid())
                .attr("channel", channel).attr("premium", c.user.premium ? "true" : null));
    }

    private void requestChatReply(Client c, XmlNode m) {
        User requester = userByCid(m.get("source"));
        ChatRequest req = null;
        for (ChatRequest r : chatRequests) if (r.source == requester && r.target == c.user) req = r;
        if (req == null) {
            log(c.user.name + " answered a private chat request that is not pending (" + m.get("source") + ")");
            return;
        }
        chatRequests.remove(req);
        int reply = m.getInt("reply", 0);
        if (reply != 1) {
            String reason = reply == 3 ? "target-busy" : "target-refused";
            log(c.user.name + " declines the private chat with " + requester.name + " (" + reason + ")");
            if (requester.online()) {
                send(requester.client, new XmlNode("request-chat-failed").attr("target", c.user.cid()).attr("channel", req.channelCid)
                        .attr("reason", reason));
            }
            return;
        }
        if (!requester.online()) {
            log(c.user.name + " accepts, but " + requester.name + " has gone");
            return;
        }
        Channel ch = new Channel(nextChannelId++, 4, requester.name + " & " + c.user.name, -1, null, 2, true, requester);
        channels.put(ch.id, ch);
        for (Client member : new Client[] { requester.client, c }) {
            ch.members.add(member);
            member.channels.add(ch);
        }
        log(c.user.name + " accepts: private chat '" + ch.name + "' opened as " + ch.cid(site));
        XmlNode joined = new XmlNode("channel-joined").add(channelInfo(ch)).add(presence(ch, "join", membersOf(ch)));
        for (Client member : ch.members) send(member, joined);
    }

    // ------------------------------------------------------------------ IM accounts

    static boolean knownProtocol(String p) {
        for (String s : IM_PROTOCOLS) if (s.equals(p)) return true;
        return false;
    }

    /** The IM account (or, for CBE, the user) behind a login on a service. */
    private ImAccount accountOf(String protocol, String login) {
        if (login == null) return null;
        for (User u : users.values()) {
            for (ImAccount a : u.accounts) if (a.protocol.equals(protocol) && a.accountName.equalsIgnoreCase(login)) return a;
        }
        return null;
    }

    private User ownerOf(String protocol, String login) {
        if ("CBE".equals(protocol)) return userByName(login);
        ImAccount a = accountOf(protocol, login);
        return a == null ? null : a.owner;
    }

    /** Status of a buddy as its watchers see it: 0 while offline. */
    private int statusOf(String protocol, String login) {
        if ("CBE".equals(protocol)) {
            User u = userByName(login);
            return u != null && u.online() ? u.cbeStatus : 0;
        }
        ImAccount a = accountOf(protocol, login);
        return a != null && a.connected && a.owner.online() ? a.status : 0;
    }

    private void sendPermitted(Client c) {
        if (c.permittedSent) return;
        c.permittedSent = true;
        XmlNode p = new XmlNode("im-permittedim");
        for (String s : IM_PROTOCOLS) p.addText("type", s);
        send(c, p);
    }

    private void imGetAccountList(Client c) {
        User u = c.user;
        XmlNode ok = new XmlNode("im-getaccountlist-ok");
        ok.add(new XmlNode("im-account").attr("protocol", "CBE").attr("accountName", u.name).attr("nick", u.alias)
                .attr("settings", u.cbeSettings));
        for (ImAccount a : u.accounts) {
            ok.add(new XmlNode("im-account").attr("protocol", a.protocol).attr("accountName", a.accountName)
                    .attr("password", a.password).attr("nick", a.nick).attr("settings", a.settings));
        }
        log(u.name + " lists IM accounts: " + u.accounts.size() + " besides CBE");
        send(c, ok);
        sendPermitted(c);
    }

    private void imAddAccount(Client c, XmlNode m) {
        User u = c.user;
        String protocol = m.get("protocol");
        String name = m.get("accountName");
        String password = m.get("password");
        String reason = null;
        if (!knownProtocol(protocol) || "CBE".equals(protocol)) reason = "invalid-protocol";
        else if (name == null) reason = "account-name-required";
        else if (password == null) reason = "password-required";
        else if (u.account(protocol) != null) reason = "account-exists";
        else if (accountOf(protocol, name) != null) reason = "account-in-use";
        if (reason != null) {
            log(u.name + " cannot add " + protocol + " account " + name + ": " + reason);
            send(c, new XmlNode("im-addaccount-fail").attr("reason", reason));
            return;
        }
        ImAccount a = new ImAccount(u, protocol, name, password, m.get("settings"));
        u.accounts.add(a);
        log(u.name + " added " + protocol + " account " + name);
        send(c, new XmlNode("im-addaccount-ok").attr("protocol", protocol).attr("accountName", name).attr("password", password));
    }

    private void imUpdateAccount(Client c, XmlNode m) {
        User u = c.user;
        String protocol = m.get("protocol");
        if ("CBE".equals(protocol)) {
            if (m.get("settings") != null) u.cbeSettings = m.get("settings");
            log(u.name + " updated the CBE account settings to " + u.cbeSettings);
            send(c, new XmlNode("im-updateaccount-ok").attr("protocol", "CBE").attr("accountName", u.name).attr("newName", u.name)
                    .attr("nick", u.alias).attr("settings", u.cbeSettings));
            return;
        }
        ImAccount a = u.account(protocol);
        String newName = m.get("newName");
        String reason = null;
        if (a == null || (m.get("accountName") != null && !a.accountName.equalsIgnoreCase(m.get("accountName")))) reason = "account-not-found";
        else if (newName != null && !newName.equalsIgnoreCase(a.accountName) && accountOf(protocol, newName) != null) reason = "account-in-use";
        if (reason != null) {
            log(u.name + " cannot update " + protocol + " account " + m.get("accountName") + ": " + reason);
            send(c, new XmlNode("im-updateaccount-fail").attr("reason", reason));
            return;
        }
        if (newName != null && !newName.equals(a.accountName)) {
            for (User o : users.values()) {
                for (Contact ct : o.contacts.values()) {
                    Profile p = ct.profiles.get(protocol);
                    if (p != null && p.login.equalsIgnoreCase(a.accountName)) p.login = newName;
                }
            }
            if (a.nick == null || a.nick.equals(a.accountName)) a.nick = newName;
            a.accountName = newName;
        }
        if (m.get("newPassword") != null) a.password = m.get("newPassword");
        if (m.get("settings") != null) a.settings = m.get("settings");
        log(u.name + " updated " + protocol + " account " + a.accountName + " (settings " + a.settings + ")");
        send(c, new XmlNode("im-updateaccount-ok").attr("protocol", protocol).attr("accountName", a.accountName)
                .attr("newName", a.accountName).attr("newPassword", a.password).attr("nick", a.nick).attr("settings", a.settings));
    }

    private void imRemoveAccount(Client c, XmlNode m) {
        User u = c.user;
        String protocol = m.get("protocol");
        ImAccount a = u.account(protocol);
        if (a == null || (m.get("accountName") != null && !a.accountName.equalsIgnoreCase(m.get("accountName")))) {
            log(u.name + " cannot remove " + protocol + " account " + m.get("accountName") + ": not found");
            send(c, new XmlNode("im-removeaccount-fail").attr("reason", "account-not-found"));
            return;
        }
        if (a.connected) {
            a.connected = false;
            notifyImWatchers(a);
        }
        u.accounts.remove(a);
        log(u.name + " removed " + protocol + " account " + a.accountName);
        send(c, new XmlNode("im-removeaccount-ok").attr("protocol", protocol).attr("accountName", a.accountName));
    }

    private void imConnect(Client c, XmlNode m) {
        User u = c.user;
        String protocol = m.get("protocol");
        String name = m.get("accountName");
        if ("CBE".equals(protocol)) {
            log(u.name + " connects the CBE service (always on while logged in)");
            send(c, new XmlNode("im-connect-ok").attr("protocol", "CBE").attr("accountName", u.name).attr("password", "*")
                    .attr("nick", u.alias).attr("status", u.cbeStatus));
            return;
        }
        ImAccount a = u.account(protocol);
        String reason = null;
        if (!knownProtocol(protocol)) reason = "invalid-protocol";
        else if (a == null || name == null || !a.accountName.equalsIgnoreCase(name)) reason = "account-not-found";
        else if (!passwordMatches(a.password, m.get("password"))) reason = "incorrect-password";
        if (reason != null) {
            log(u.name + " cannot connect " + protocol + " account " + name + ": " + reason);
            send(c, new XmlNode("im-connect-fail").attr("reason", reason));
            return;
        }
        a.connected = true;
        if (a.status == 0 || a.status == 15) a.status = 1;
        log(u.name + " connected " + protocol + " account " + a.accountName + " (status " + a.status + ")");
        send(c, new XmlNode("im-connect-ok").attr("protocol", protocol).attr("accountName", a.accountName).attr("password", a.password)
                .attr("nick", a.nick).attr("status", a.status));
        notifyImWatchers(a);
        sendBuddyStatuses(c, protocol);
        deliverBuddyRequests(c);
    }

    private void imDisconnect(Client c, XmlNode m) {
        User u = c.user;
        String protocol = m.get("protocol");
        if ("CBE".equals(protocol)) {
            send(c, new XmlNode("im-disconnect-ok").attr("protocol", "CBE").attr("accountName", u.name));
            return;
        }
        ImAccount a = u.account(protocol);
        if (a == null) {
            send(c, new XmlNode("im-disconnect-fail").attr("reason", "account-not-found"));
            return;
        }
        a.connected = false;
        log(u.name + " disconnected " + protocol + " account " + a.accountName);
        send(c, new XmlNode("im-disconnect-ok").attr("protocol", protocol).attr("accountName", a.accountName));
        notifyImWatchers(a);
    }

    // ------------------------------------------------------------------ contact list

    private XmlNode contactNode(String element, Contact ct) {
        XmlNode n = new XmlNode(element).attr("contactID", ct.id).attr("contactName", ct.name).attr("groupID", ct.groupId);
        for (Profile p : ct.profiles.values()) n.add(new XmlNode("im-profile").attr("protocol", p.protocol).attr("profileLogin", p.login));
        return n;
    }

    private void imGetContactList(Client c) {
        User u = c.user;
        XmlNode ok = new XmlNode("im-getcontactlist-ok");
        for (ContactGroup g : u.groups.values()) ok.add(new XmlNode("im-group").attr("groupID", g.id).attr("groupName", g.name));
        for (Contact ct : u.contacts.values()) ok.add(contactNode("im-contact", ct));
        log(u.name + " loads the contact list: " + u.groups.size() + " groups, " + u.contacts.size() + " contacts");
        send(c, ok);
        c.contactListLoaded = true;
        sendPermitted(c);
        deliverBuddyRequests(c);
    }

    private void imAddProfile(Client c, XmlNode m) {
        User u = c.user;
        String protocol = m.get("protocol");
        String login = m.get("profileLogin");
        String own = u.login(protocol);
        User target = ownerOf(protocol, login);
        String reason = null;
        if (!knownProtocol(protocol)) reason = "invalid-protocol";
        else if (own == null) reason = "account-not-found";
        else if (login == null || target == null) reason = "profile-not-found";
        else if (target == u) reason = "cannot-add-self";
        else if (findProfile(u, protocol, login) != null) reason = "profile-exists";
        if (reason != null) {
            log(u.name + " cannot add " + protocol + " buddy " + login + ": " + reason);
            send(c, new XmlNode("im-addprofile-fail").attr("reason", reason));
            return;
        }
        String canonical = "CBE".equals(protocol) ? target.name : accountOf(protocol, login).accountName;
        XmlNode ok = new XmlNode("im-addprofile-ok").attr("protocol", protocol).attr("accountName", own)
                .attr("profileLogin", canonical).attr("status", 0);
        Contact ct = placeProfile(u, protocol, canonical, m.getInt("groupID", -1), m.getInt("contactID", -1), ok);
        ok.attrs.put("contactID", String.valueOf(ct.id));
        log(u.name + " added " + protocol + " buddy " + canonical + " under contact '" + ct.name + "'; asking " + target.name);
        send(c, ok);
        BuddyRequest req = new BuddyRequest(protocol, u, own, canonical);
        for (BuddyRequest r : new ArrayList<BuddyRequest>(target.pendingRequests)) {
            if (r.requester == u && r.protocol.equals(protocol)) target.pendingRequests.remove(r);
        }
        target.pendingRequests.add(req);
        if (target.online() && target.client.contactListLoaded) deliverBuddyRequests(target.client);
    }

    /**
     * Puts a buddy under an existing contact, or under a new contact in an existing or new
     * group; new groups and contacts are added to the answer as im-newgroup / im-newcontact.
     */
    private Contact placeProfile(User u, String protocol, String login, int groupId, int contactId, XmlNode answer) {
        Contact ct = u.contacts.get(contactId);
        if (ct == null) {
            ContactGroup g = u.groups.get(groupId);
            if (g == null && !u.groups.isEmpty()) g = u.groups.values().iterator().next();
            if (g == null) {
                g = new ContactGroup(nextGroupId++, "Buddies");
                u.groups.put(g.id, g);
                answer.add(new XmlNode("im-newgroup").attr("groupID", g.id).attr("groupName", g.name));
            }
            ct = new Contact(nextContactId++, login, g.id);
            u.contacts.put(ct.id, ct);
            ct.profiles.put(protocol, new Profile(protocol, login));
            answer.add(contactNode("im-newcontact", ct));
        } else {
            ct.profiles.put(protocol, new Profile(protocol, login));
        }
        return ct;
    }

    private Profile findProfile(User u, String protocol, String login) {
        for (Contact ct : u.contacts.values()) {
            Profile p = ct.profiles.get(protocol);
            if (p != null && p.login.equalsIgnoreCase(login)) return p;
        }
        return null;
    }

    private Contact contactOf(User u, Profile p) {
        for (Contact ct : u.contacts.values()) if (ct.profiles.get(p.protocol) == p) return ct;
        return null;
    }

    private void deliverBuddyRequests(Client c) {
        User u = c.user;
        if (u == null || !c.contactListLoaded) return;
        for (BuddyRequest r : u.pendingRequests) {
            String own = u.login(r.protocol);
            if (own == null || r.askedOn == c) continue;
            r.askedOn = c;
            log("asking " + u.name + " whether " + r.requester.name + " (" + r.protocol + " " + r.requesterLogin + ") may add them");
            send(c, new XmlNode("im-addprofilerequest").attr("protocol", r.protocol).attr("accountName", own)
                    .attr("requester", r.requesterLogin).attr("requesterID", r.requester.userId).attr("userID", u.userId));
        }
    }

    private void imAddProfileReply(Client c, XmlNode m) {
        User u = c.user;
        String protocol = m.get("protocol");
        String requesterLogin = m.get("requester");
        BuddyRequest req = null;
        for (BuddyRequest r : u.pendingRequests) {
            if (r.protocol.equals(protocol) && r.requesterLogin.equalsIgnoreCase(requesterLogin == null ? "" : requesterLogin)) req = r;
        }
        if (req == null) {
            log(u.name + " answered a buddy request that is not pending (" + protocol + " " + requesterLogin + ")");
            return;
        }
        u.pendingRequests.remove(req);
        boolean accept = m.getInt("reply", 0) == 1;
        User requester = req.requester;
        Profile p = findProfile(requester, protocol, req.targetLogin);
        if (!accept) {
            log(u.name + " declines to be " + requester.name + "'s " + protocol + " buddy");
            return;
        }
        log(u.name + " accepts " + requester.name + " as " + protocol + " buddy");
        if (p != null) {
            p.authorized = true;
            Client rc = requester.client;
            if (rc != null && rc.contactListLoaded && watches(requester, protocol)) {
                send(rc, buddyEvent(requester, protocol, p, contactOf(requester, p), statusOf(protocol, p.login), null));
            }
        }
        if (m.getBool("addReq") && findProfile(u, protocol, req.requesterLogin) == null) {
            XmlNode placed = new XmlNode("placed");
            Contact ct = placeProfile(u, protocol, req.requesterLogin, m.getInt("groupID", -1), m.getInt("contactID", -1), placed);
            Profile back = ct.profiles.get(protocol);
            back.authorized = true;
            log(u.name + " adds " + requester.name + " (" + protocol + " " + req.requesterLogin + ") back under contact '" + ct.name + "'");
            send(c, buddyEvent(u, protocol, back, ct, watches(u, protocol) ? statusOf(protocol, back.login) : 0, placed));
        }
    }

    /** im-incomingbuddy for one buddy of a watcher, with any new group/contact it needs. */
    private XmlNode buddyEvent(User watcher, String protocol, Profile p, Contact ct, int status, XmlNode placed) {
        XmlNode b = new XmlNode("im-buddy").attr("profileLogin", p.login).attr("contactID", ct.id).attr("status", status)
                .attr("profileNick", nickOf(protocol, p.login));
        if (placed != null) for (XmlNode n : placed.children) b.add(n);
        return new XmlNode("im-incomingbuddy").attr("userID", watcher.userId).attr("protocol", protocol)
                .attr("accountName", watcher.login(protocol) != null ? watcher.login(protocol) : watcher.name).add(b);
    }

    private String nickOf(String protocol, String login) {
        if ("CBE".equals(protocol)) {
            User o = userByName(login);
            return o == null ? null : o.alias;
        }
        ImAccount a = accountOf(protocol, login);
        return a == null ? null : a.nick;
    }

    /** Whether a user sees buddies' statuses on a service now: CBE while logged in, others while the account is connected. */
    private boolean watches(User u, String protocol) {
        if (!u.online()) return false;
        if ("CBE".equals(protocol)) return true;
        ImAccount a = u.account(protocol);
        return a != null && a.connected;
    }

    private void imRemoveProfile(Client c, XmlNode m) {
        User u = c.user;
        String protocol = m.get("protocol");
        Contact ct = u.contacts.get(m.getInt("contactID", -1));
        Profile p = ct == null ? null : ct.profiles.get(protocol);
        if (p == null || (m.get("profileLogin") != null && !p.login.equalsIgnoreCase(m.get("profileLogin")))) {
            log(u.name + " cannot remove " + protocol + " buddy " + m.get("profileLogin") + ": not found");
            send(c, new XmlNode("im-removeprofile-fail").attr("reason", "profile-not-found"));
            return;
        }
        ct.profiles.remove(protocol);
        log(u.name + " removed " + protocol + " buddy " + p.login + " from contact '" + ct.name + "'");
        send(c, new XmlNode("im-removeprofile-ok").attr("protocol", protocol).attr("accountName", u.login(protocol) != null ? u.login(protocol) : u.name)
                .attr("profileLogin", p.login).attr("contactID", ct.id));
    }

    private void imRemoveContact(Client c, XmlNode m) {
        User u = c.user;
        Contact ct = u.contacts.remove(m.getInt("contactID", -1));
        if (ct == null) {
            log(u.name + " cannot remove contact " + m.get("contactID") + ": not found");
            send(c, new XmlNode("im-removecontact-fail").attr("reason", "contact-not-found"));
            return;
        }
        log(u.name + " removed contact '" + ct.name + "' (" + ct.profiles.size() + " buddies)");
        send(c, new XmlNode("im-removecontact-ok").attr("contactID", ct.id));
    }

    private void imUpdateContact(Client c, XmlNode m) {
        User u = c.user;
        Contact ct = u.contacts.get(m.getInt("contactID", -1));
        String name = m.get("contactName");
        if (ct == null || name == null) {
            log(u.name + " cannot rename contact " + m.get("contactID") + ": not found");
            send(c, new XmlNode("im-updatecontact-fail").attr("reason", "contact-not-found"));
            return;
        }
        ct.name = name;
        log(u.name + " renamed contact " + ct.id + " to '" + name + "'");
        send(c, new XmlNode("im-updatecontact-ok").attr("contactName", name).attr("contactID", ct.id));
    }

    // ------------------------------------------------------------------ statuses and messages

    private void imGetStatus(Client c, XmlNode m) {
        User u = c.user;
        String protocol = m.get("protocol") != null ? m.get("protocol") : "CBE";
        if (!knownProtocol(protocol)) {
            send(c, new XmlNode("im-getstatus-failed").attr("reason", "invalid-protocol"));
            return;
        }
        XmlNode p = new XmlNode("presence").attr("type", "update");
        boolean sees = watches(u, protocol);
        for (Contact ct : u.contacts.values()) {
            Profile pr = ct.profiles.get(protocol);
            if (pr == null) continue;
            int status = sees && pr.authorized ? statusOf(protocol, pr.login) : 0;
            User owner = ownerOf(protocol, pr.login);
            p.add(new XmlNode("user").attr("cid", "CBE".equals(protocol) && owner != null ? owner.cid() : null)
                    .attr("username", pr.login).attr("status", status).attr("role", owner != null ? owner.role : 1));
        }
        log(u.name + " asks the " + protocol + " statuses: " + p.children.size() + " buddies");
        send(c, new XmlNode("im-getstatus-ok").add(p));
    }

    private void imSetStatus(Client c, XmlNode m) {
        User u = c.user;
        int status = m.getInt("status", -1);
        if (status < 0 || status > 18) {
            log(u.name + " status " + m.get("status") + " ignored");
            return;
        }
        String protocol = m.get("protocol");
        if (m.get("accountName") == null || "CBE".equals(protocol)) {
            u.cbeStatus = status;
            log(u.name + " sets the CBE status to " + status);
            notifyCbeWatchers(u, "update");
        }
        for (ImAccount a : u.accounts) {
            if (m.get("accountName") == null ? a.connected : a.protocol.equals(protocol)) {
                a.status = status;
                log(u.name + " sets the " + a.protocol + " status of " + a.accountName + " to " + status);
                notifyImWatchers(a);
            }
        }
    }

    private void imSendIm(Client c, XmlNode m) {
        User u = c.user;
        String protocol = m.get("protocol");
        String sender = u.login(protocol);
        String body = m.childText("body");
        int type = m.getInt("messageType", 0);
        if (sender == null) {
            log(u.name + " has no " + protocol + " account: IM not sent");
            return;
        }
        if (!"CBE".equals(protocol) && !u.account(protocol).connected) {
            log(u.name + "'s " + protocol + " account is not connected: IM not sent");
            return;
        }
        for (XmlNode r : m.children("receiver")) {
            String to = r.text;
            User owner = ownerOf(protocol, to);
            if (owner == null || !watches(owner, protocol)) {
                log("IM from " + sender + " to " + protocol + " " + to + " not delivered: " + (owner == null ? "unknown" : "offline"));
                continue;
            }
            log("IM " + protocol + " " + sender + " -> " + to + " (" + owner.name + "): " + body);
            send(owner.client, new XmlNode("im-incomingmessage").attr("protocol", protocol).attr("sender", sender)
                    .attr("receiver", owner.login(protocol)).attr("messageType", type).addText("body", body));
        }
    }

    /** Users who have u as an authorized CBE buddy see u log in, out and change status. */
    private void notifyCbeWatchers(User u, String type) {
        List<User> me = new ArrayList<User>();
        me.add(u);
        for (User w : users.values()) {
            if (w == u || !w.online() || !w.client.contactListLoaded) continue;
            Profile p = findProfile(w, "CBE", u.name);
            if (p == null || !p.authorized) continue;
            send(w.client, presence(null, type, me));
        }
    }

    private void notifyImWatchers(ImAccount a) {
        int status = a.connected && a.owner.online() ? a.status : 0;
        for (User w : users.values()) {
            if (w == a.owner || !watches(w, a.protocol) || !w.client.contactListLoaded) continue;
            Profile p = findProfile(w, a.protocol, a.accountName);
            if (p == null || !p.authorized) continue;
            send(w.client, buddyEvent(w, a.protocol, p, contactOf(w, p), status, null));
        }
    }

    /** After connecting an account: the statuses of that service's buddies in one im-incomingbuddy. */
    private void sendBuddyStatuses(Client c, String protocol) {
        User u = c.user;
        if (!c.contactListLoaded) return;
        XmlNode ev = null;
        for (Contact ct : u.contacts.values()) {
            Profile p = ct.profiles.get(protocol);
            if (p == null || !p.authorized) continue;
            XmlNode one = buddyEvent(u, protocol, p, ct, statusOf(protocol, p.login), null);
            if (ev == null) ev = one;
            else ev.add(one.children.get(0));
        }
        if (ev != null) send(c, ev);
    }

    /** Periodic keep-alive for socket clients; the client answers with its own ping. */
    synchronized void pingAll() {
        for (User u : users.values()) {
            if (u.online() && u.client.kind().equals("tcp")) send(u.client, new XmlNode("ping"));
        }
    }
}
