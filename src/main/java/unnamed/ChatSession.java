package unnamed;

import j2me.chatblazer.client.MEClientMIDlet;

import java.io.IOException;
import java.util.Vector;

/**
 * This class conveys user interface calls to the server.
 */
public final class ChatSession implements MessageListener {
    /**
     * The network connection to the server.
     */
    private ServerConnection connection;

    /**
     * The identifying session for this client.
     */
    private Address session;

    /**
     * The roster of all users and contacts.
     */
    public ClientSession roster;

    /**
     * The midlets for the clients connected via this session.
     */
    private Vector midlets = new Vector();

    /**
     * The listeners for incoming messages.
     */
    private Vector listeners = new Vector();

    /**
     * The password logged in with.
     */
    public String loginPassword;

    /**
     * The cached result class expected for the connect request.
     */
    public static Class connectResultClass;

    /**
     * The cached result class expected for the login request.
     */
    public static Class loginResultClass;

    /**
     * The cached class of the event that ends the connection.
     */
    public static Class disconnectEventClass;

    /**
     * The cached class of the kick notice.
     */
    public static Class kickEventClass;

    /**
     * The cached class of the event that is answered with a ping.
     */
    public static Class pingEventClass;

    /**
     * Construct a new, empty session.
     */
    public ChatSession() {
        // ensure that this session listens for incoming requests.
        MessageRouter.addListener(this);
    }

    /**
     * Opens the connection to the server and sends the connect request.
     * @param host the host to connect to
     * @param port the port to connect to
     * @param bridgeUrl the HTTP bridge URL used when no socket can be opened
     * @param region the value sent with the connect request
     * @throws IOException the connection error
     */
    public ConnectResult connect(final String host, final int port,
            final String bridgeUrl, final String region)
            throws IOException, RequestTimeoutException {
        session = null;
        if (connection != null) {
            connection.close();
            connection = null;
        }

        try {
            connection = new ServerConnection(host, port, bridgeUrl);
            connection.listener = this;
        } catch (Throwable t) {
            throw new IOException(t.toString());
        }

        connection.start();
            // send the connect request
        ConnectResult connectResult;
        connectResult = (ConnectResult) sendRequestExpecting(
            new ConnectRequest(region),
            ChatSession.connectResultClass == null ?
                (ChatSession.connectResultClass = ConnectResult.class)
                : ChatSession.connectResultClass);
        if (connectResult.resultCode == 0) {
            // save the session handle.
            session = connectResult.clientId;
        }

        return connectResult;
    }

    /**
     * Log a user in.
     * @param username the user name to log in as
     * @param loginType the login type sent with the request
     * @param domain the domain sent with the request
     * @param password the password of the user
     * @param site the site to log in to
     */
    public LoginResult login(final String username,
            final int loginType, final String domain,
            final String password, final String site)
            throws IOException, RequestTimeoutException {
        if (!isConnected()) {
            throw new RuntimeException("NotConnected");
        }
        LoginResult loginResult;
        loginResult = (LoginResult) sendRequestExpecting(
            new LoginRequest(session, username, loginType,
                domain, password, site),
            ChatSession.loginResultClass == null ?
                (ChatSession.loginResultClass = LoginResult.class)
                : ChatSession.loginResultClass);

        if (loginResult.resultCode == 0) {
            loginPassword = password;
            roster = new ClientSession(this, loginResult.cid,
                site,
                new ChatUser(loginResult.cid, loginResult.username,
                    1, loginResult.role));
        }

        return loginResult;
    }

    /**
     * Report whether this session has been successfully established.
     * @return whether this session has been successfully established.
     */
    public boolean isConnected() {
        return session != null;
    }

    /**
     * Report whether the roster has been downloaded.
     * @return whether the roster has been downloaded.
     */
    public boolean isRosterLoaded() {
        return roster != null;
    }

    /**
     * Reset the state of this connection to indicate that it is down.
     */
    private void clearState(final boolean notifyWindow) {
        roster = null;

        if (notifyWindow) {
            dispatchStatus(new ConnectionStatus(this, 2));
        }
    }

    /**
     * Access the logged-in user's CID.
     * @return the user's CID, or null when nobody is logged in
     */
    private Address getUserChannel() {
        return roster != null ? roster.userChannel : null;
    }

    /**
     * Close any current connections.
     */
    private void closeConnection() {
        if (roster != null) {
            clearState(false);
        }

        session = null;
        if (connection != null) {
            connection.close();
        }
        connection = null;
    }

    /**
     * Send a request to the server.
     * @param request the request object
     */
    public void sendRequest(final NamedBase request)
            throws IOException {
        if (connection != null) {
            connection.send(request);
        } else {
            throw new IOException("NotConnected");
        }
    }

    /**
     * Send and wait for a specific response from the server.
     * @param request the request object
     * @param responseClass the expected class of the response
     * @return the response object received from the server
     */
    public NamedBase sendRequestExpecting(final NamedBase request,
            final Class responseClass)
            throws RequestTimeoutException, IOException {
        // Fail when the connection is not established
        if (connection != null) {
            return connection.sendAndAwait(request, responseClass);
        } else {
            throw new RuntimeException("NotConnected");
        }
    }

    /**
     * Close the connection.
     */
    public void disconnect() throws IOException {
        try {
            if (connection != null) {
                sendRequest(new DisconnectRequest(session));
            }
        } finally {
            closeConnection();
        }
    }

    /**
     * Log the user out of this session.
     */
    public void logout() throws IOException {
        sendRequest(new LogoutRequest(getUserChannel()));

        if (roster != null) {
            clearState(false);
        }
    }

    /**
     * Handle incoming event messages.
     * @param notice the event message received
     */
    public void incomingEventMessage(final ServerEvent notice) {
        boolean notifyMIDlet = true;

        if (notice instanceof LoggedOutEvent) {
            LoggedOutEvent logout = (LoggedOutEvent) notice;

            if (getUserChannel() != null
                    && getUserChannel().equals(logout.clientId)) {
                clearState(true);
            }
        } else if (notice.getClass().equals(disconnectEventClass == null ?
            (ChatSession.disconnectEventClass = DisconnectEvent.class)
            : ChatSession.disconnectEventClass)) {
            DisconnectEvent disconnect;
            disconnect = (DisconnectEvent) notice;

            if (disconnect.account.equals(session)) {
                // Remote death.
                closeConnection();
            }
        } else if (notice.getClass().equals(kickEventClass == null ?
            (ChatSession.kickEventClass = KickNotice.class)
            : ChatSession.kickEventClass)) {
            KickNotice kick = (KickNotice) notice;

            if (!kick.channelOnly
                    && kick.kickedUser.equals(getUserChannel())) {
                clearState(true);
            }
        } else if (notice.getClass().equals(pingEventClass == null ?
            (ChatSession.pingEventClass = PingRequest.class)
            : ChatSession.pingEventClass)) {
            notifyMIDlet = false;

            try {
                // response to ping
                sendRequest(new PingReply());
            } catch (IOException x) {
            }
        } else if (notice instanceof PresenceNotification) {
            PresenceNotification presence;
            presence = (PresenceNotification) notice;

            ChatUser[] buddy = presence.getUsers();
            ProfileInfo contact;

            for (int i = 0; i < buddy.length; i++) {
                contact = roster.findContact("CBE", buddy[i].username);

                if (contact != null) {
                    contact.setStatus(buddy[i].status);
                }
            }
        } else if (notice instanceof PermittedProtocolsEvent) {
            PermittedProtocolsEvent protocolResult;
            protocolResult = (PermittedProtocolsEvent) notice;
            roster.profiles = protocolResult.protocols;
        } else if (notice instanceof IncomingBuddyEvent) {
            IncomingBuddyEvent buddyEvent = (IncomingBuddyEvent) notice;
            Group[] groups = buddyEvent.newGroups;

            if (groups != null) {
                for (int i = 0; i < groups.length; i++) {
                    roster.cacheCategory(groups[i]);
                }
            }

            // create new contact groups
            Contact[] contactGroups = buddyEvent.newContacts;

            if (contactGroups != null) {
                for (int i = 0; i < contactGroups.length; i++) {
                    Group category = roster.getCategoryById(
                            contactGroups[i].groupId);

                    if (category == null) {
                        Group[] categories;
                        categories = roster.getCategories();

                        if (categories.length > 0) {
                            category = categories[0];
                        } else {
                            category = new Group(
                                contactGroups[i].groupId, "Default");
                            roster.cacheCategory(category);
                        }
                    }

                    category.addMember(contactGroups[i]);
                    roster.cacheGroup(contactGroups[i]);
                }
            }

            ProfileInfo[] buddies = buddyEvent.buddies;
            ProfileInfo contact;

            for (int i = 0; i < buddies.length; i++) {
                contact = roster.findContact(buddyEvent.protocol,
                    buddies[i].profileLogin);

                if (contact == null) {
                    roster.applyContactToGroup(buddies[i]);
                } else {
                    contact.setStatus(buddies[i].status);
                    contact.label = buddies[i].label;
                    contact.setAlias(buddies[i].alias);
                }
            }
        }

        if (notifyMIDlet) {
            for (int i = 0; i < listeners.size(); i++) {
                ((MessageListener) listeners.elementAt(i))
                    .incomingEventMessage(notice);
            }
        }
    }

    /**
     * Handle incoming result messages.
     * @param result the result message received
     */
    public void incomingResultMessage(final ServerResult result) {
        if (result instanceof IMAddProfileResult) {
            roster.applyAddedProfile((IMAddProfileResult) result);
            result.markComplete();
        } else if (result instanceof UpdateAccountResult) {
            roster.applyAccountUpdate((UpdateAccountResult) result);
            result.markComplete();
        }

        for (int i = 0; i < listeners.size(); i++) {
            ((MessageListener) listeners.elementAt(i))
                .incomingResultMessage(result);
        }
    }

    /**
     * Add a MEClientMIDlet to the list.
     * @param midlet the midlet to add to the list
     */
    public void addMidlet(final MEClientMIDlet midlet) {
        midlets.addElement(midlet);
    }

    /**
     * Add a listener to the list.
     * @param listener the listener to add to the list
     */
    public void addListener(final MessageListener listener) {
        listeners.addElement(listener);
    }

    /**
     * Iterate through the midlets and dispatch a new pending state.
     * @param state the pending state new device state
     */
    public void dispatchStatus(final ConnectionStatus state) {
        MEClientMIDlet midlet;

        for (int i = 0; i < midlets.size(); i++) {
            midlet = (MEClientMIDlet) midlets.elementAt(i);

            // Dispatch to the login screen.
            switch (state.index) {
                case 3:
                    midlet.connected(state);
                    break;
                case 2:
                    midlet.loggedOut(state);
                    break;
                case 1:
                    closeConnection();
                    midlet.disconnected(state);
                    break;
                case 4:
                    midlet.contactListLoaded(state);
                    break;
                default:
                    break;
            }
        }
    }
}
