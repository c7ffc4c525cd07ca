/*
 * Keeps a static table from message name to class, filled once in the static block, and a static
 * list of waits keyed by result class. dispatch looks up an incoming element's name, builds an
 * instance with the no-argument constructor and fills it from the element. It then hands a result
 * to the first wait for its class, or else passes the result or event to every listener. A caller
 * wanting a reply calls expect before sending, then request to block, or forget to drop the wait;
 * the dispatching and waiting threads meet by synchronizing on the shared PendingRequest object.
 */
package unnamed;

import java.util.Hashtable;
import java.util.Vector;

/**
 * Routes incoming protocol messages to the result or event class registered
 * for their name. Results can be awaited with {@link #request(Class)}, which
 * matches a result to the request by its class only; events and unclaimed
 * results are passed on to the registered listeners.
 */
public final class MessageRouter {
	
    /**
     * Maps each message name to its class; an -ok and a -failed name often share one class, so a
     * wait cannot tell them apart.
     */
    private final static Hashtable messageTypes = new Hashtable();
	/**
	 * There is no duplicate check, so a listener added twice is called twice per message.
	 */
	private final static Vector listeners = new Vector();
	/**
	 * Each entry either has no result yet, for a caller that waits or will wait, or holds a result
	 * that was stored with no wait to take it.
	 */
	private final static Vector pendingRequests = new Vector();
	
	/**
	 * Parses a message into its registered result or event class and delivers it
	 */
	public final static void dispatch(XmlElement msg) {
		// Any failure, from a missing no-argument constructor to an exception in parse or in a
		// listener, reaches the catch below and is only logged, not thrown to the caller.
		try {
			Class cls; 
			// Names with no entry are dropped without logging.
			if ((cls = (Class)messageTypes.get(msg.name)) == null) {
				return;
			}
			// A class counts as a result if it is a ServerResult subtype; the base-class fields
			// are filled with ServerResult on first use unless already set.
			if ((resultBaseClass != null ? resultBaseClass : (resultBaseClass = ServerResult.class)).isAssignableFrom(cls)
					|| (altResultBaseClass != null ? altResultBaseClass : (altResultBaseClass = ServerResult.class)).isAssignableFrom(cls)) {
				ServerResult result = (ServerResult)cls.newInstance();
				result.parse(msg);
				// The match is by exact class, so either reply of an -ok/-failed pair fills the
				// wait; the first entry is taken even if it already holds a stored result, which
				// is then replaced.
				PendingRequest pr = findPending(cls);
				if (pr != null) {
					// If a request is pending, then we don't notify listeners.
					synchronized (pr) {
						// Set and notified under the entry's lock, the same lock request holds
						// while it checks for a result before waiting, so a reply arriving between
						// the check and the wait cannot be missed.
						pr.request = result;
						pr.notifyAll();
					}
					// The filled entry stays queued until request removes it, so a request made
					// after this still returns the result without waiting.
					return;
				} else {
					// Notify listeners
					for (int i=0; i<listeners.size(); i++) {
						MessageListener listener = (MessageListener)listeners.elementAt(i);
						listener.incomingResultMessage(result);
					}
					// If incomplete, save for later
					if (result.complete == false) {
						PendingRequest request = new PendingRequest(cls);
						request.request = result;
						pendingRequests.addElement(request);
					}
				}
			} else if ((eventBaseClass != null ? eventBaseClass : (eventBaseClass = ServerEvent.class)).isAssignableFrom(cls)) {
				// Events are filled through handleElement, always go to every listener and never
				// touch the wait list.
				ServerEvent event = (ServerEvent)cls.newInstance();
				event.handleElement(msg);
				for (int i=0; i<listeners.size(); i++) {
					MessageListener listener = (MessageListener)listeners.elementAt(i);
					listener.incomingEventMessage(event);
				}
			} else {
				// Reached for a registered class that is neither a result nor an event type; the
				// catch below turns it into a log line.
				throw new Exception("UnknownMessage: " + msg.name);
			}
		} catch (Exception e) {
			logError("Error processing message", e);
		}
	}
	
	/**
	 * Writes the message to standard error and, when an exception is given, its stack trace.
	 */
	private static void logError(String msg, Exception e) {
		System.err.println("[ERROR] " + msg);
		if (e != null) e.printStackTrace();
	}
	
	public static void addListener(MessageListener listener) {
		listeners.addElement(listener);
	}
	
	/**
	 * Throws IllegalArgumentException for a class that is not a result type. The scan holds the
	 * list's lock and compares classes with ==, so a subclass does not match.
	 */
	public static PendingRequest findPending(Class resultType) {
		checkResultType(resultType);
		synchronized (pendingRequests) {
			for (int j=0; j<pendingRequests.size(); j++) {
				PendingRequest request = (PendingRequest)pendingRequests.elementAt(j);
				if (request.responseClass == resultType) return request;
			}
		}
		return null;
	}
	
	/** 
	 * Returns the result of the given type. If none is queued yet, this
	 * waits up to one minute for it to arrive and throws
	 * RequestTimeoutException if it does not.
	 */
	public static NamedBase request(Class resultType) throws RequestTimeoutException {
		// Reuses the first entry for the class, which may be an expect wait or a stored result,
		// and otherwise appends a fresh wait. For example, expect(X) runs, the request goes out,
		// the reply fills the entry, and request(X) then returns it without waiting.
		checkResultType(resultType);
		
		PendingRequest req = findPending(resultType);
		if (req == null) {
			req = new PendingRequest(resultType);
			pendingRequests.addElement(req);
		}
		synchronized (req) {
			if (req.request == null) {
				try {
					// A single timed wait of 60000 ms with no loop: an interrupt or a spurious
					// wake-up ends it early, and the null check below then reports a timeout.
					req.wait(60000L);
				} catch (InterruptedException intEx) {}
			}
		}
		// The entry is removed whether filled or not, so a reply arriving after a timeout no
		// longer finds it and, with no other wait for the class, goes to listeners.
		pendingRequests.removeElement(req);
		if (req.request == null) {
			throw new RequestTimeoutException(req.responseClass.getName());
		}

		return req.request;
	}
	
	/** Registers the wait for a result of the given type before its request goes out, so that a quick reply finds it; results stored before then came for no waiting request and are dropped, not taken for its reply. */
	public static void expect(Class resultType) {
		PendingRequest req;
		while ((req = findPending(resultType)) != null && req.request != null) pendingRequests.removeElement(req);
		// An empty wait already queued for the class stays, and findPending keeps returning that
		// earlier entry.
		pendingRequests.addElement(new PendingRequest(resultType));
	}

	/** Drops a wait that expect registered and no reply filled. */
	public static void forget(Class resultType) {
		// Only the first entry for the class is checked; a filled one is left so request can still
		// collect its result.
		PendingRequest req = findPending(resultType);
		if (req != null && req.request == null) {
			pendingRequests.removeElement(req);
		}
	}

	/**
	 * Returns quietly for any ServerResult subtype and otherwise throws IllegalArgumentException
	 * naming the base class.
	 */
	public static void checkResultType(Class cls) {
		if ((resultBaseClass != null ? resultBaseClass : (resultBaseClass = ServerResult.class)).isAssignableFrom(cls)) {
			return;
		}
		throw new IllegalArgumentException("Not is-a " + (resultBaseClass != null ? resultBaseClass : (resultBaseClass = ServerResult.class)).getName());
	}
	
	/**
	 * Each field holds the class for one group of message names; the static block fills it on
	 * first use unless it is already set.
	 */
	public static Class connectResultClass;
	public static Class loginResultClass;
	public static Class disconnectClass;
	public static Class loggedOutClass;
	public static Class pingClass;
	public static Class malformedMessageClass;
	public static Class getChannelsResultClass;
	public static Class joinResultClass;
	public static Class getPresenceResultClass;
	public static Class leaveResultClass;
	public static Class channelClosedClass;
	public static Class channelCreatedClass;
	public static Class channelDeletedClass;
	public static Class channelJoinedClass;
	public static Class channelOpenedClass;
	public static Class channelPurgedClass;
	public static Class channelUpdateClass;
	public static Class kickedClass;
	public static Class presenceClass;
	public static Class createChannelResultClass;
	public static Class deleteChannelResultClass;
	public static Class getProfileResultClass;
	public static Class saveProfileResultClass;
	public static Class profanityDetectedClass;
	public static Class userGaggedClass;
	public static Class userActionClass;
	public static Class requestChatClass;
	public static Class requestChatFailedClass;
	public static Class messageClass;
	public static Class broadcastClass;
	public static Class ypPremiumChatClass;
	public static Class imPermittedClass;
	public static Class imGetAccountListClass;
	public static Class imAddAccountClass;
	public static Class imRemoveAccountClass;
	public static Class imUpdateAccountClass;
	public static Class imConnectClass;
	public static Class imDisconnectClass;
	public static Class imGetContactListClass;
	public static Class imAddGroupClass;
	public static Class imUpdateGroupClass;
	public static Class imRemoveGroupClass;
	public static Class imAddProfileClass;
	public static Class removeContactClass;
	public static Class imUpdateContactClass;
	public static Class imRemoveProfileClass;
	public static Class imGetStatusClass;
	public static Class imIncomingMessageClass;
	public static Class imIncomingBuddyClass;
	public static Class imAddProfileRequestClass;
	/**
	 * These base types decide how dispatch treats a class: both result fields default to
	 * ServerResult and the event field to ServerEvent.
	 */
	public static Class resultBaseClass;
	public static Class altResultBaseClass;
	public static Class eventBaseClass;

	static {
		messageTypes.put("connect-failed", connectResultClass != null ? connectResultClass : (connectResultClass = ConnectResult.class));
		messageTypes.put("connect-ok", connectResultClass != null ? connectResultClass : (connectResultClass = ConnectResult.class));
		messageTypes.put("login-failed", loginResultClass != null ? loginResultClass : (loginResultClass = LoginResult.class));
		messageTypes.put("login-ok", loginResultClass != null ? loginResultClass : (loginResultClass = LoginResult.class));
		messageTypes.put("disconnect", disconnectClass != null ? disconnectClass : (disconnectClass = DisconnectEvent.class));
		messageTypes.put("logged-out", loggedOutClass != null ? loggedOutClass : (loggedOutClass = LoggedOutEvent.class));
		messageTypes.put("ping", pingClass != null ? pingClass : (pingClass = PingRequest.class));
		messageTypes.put("malformed-message", malformedMessageClass != null ? malformedMessageClass : (malformedMessageClass = MalformedMessage.class));
		messageTypes.put("get-channels-ok", getChannelsResultClass != null ? getChannelsResultClass : (getChannelsResultClass = ObtainChannelListResult.class));
		messageTypes.put("get-channels-failed", getChannelsResultClass != null ? getChannelsResultClass : (getChannelsResultClass = ObtainChannelListResult.class));
		messageTypes.put("join-ok", joinResultClass != null ? joinResultClass : (joinResultClass = JoinChannelResult.class));
		messageTypes.put("join-failed", joinResultClass != null ? joinResultClass : (joinResultClass = JoinChannelResult.class));
		messageTypes.put("get-presence-ok", getPresenceResultClass != null ? getPresenceResultClass : (getPresenceResultClass = ObtainPresenceResult.class));
		messageTypes.put("get-presence-failed", getPresenceResultClass != null ? getPresenceResultClass : (getPresenceResultClass = ObtainPresenceResult.class));
		messageTypes.put("leave-ok", leaveResultClass != null ? leaveResultClass : (leaveResultClass = LeaveChannelResult.class));
		messageTypes.put("leave-failed", leaveResultClass != null ? leaveResultClass : (leaveResultClass = LeaveChannelResult.class));
		messageTypes.put("channel-closed", channelClosedClass != null ? channelClosedClass : (channelClosedClass = ChannelClosedEvent.class));
		messageTypes.put("channel-created", channelCreatedClass != null ? channelCreatedClass : (channelCreatedClass = ChannelCreatedMessage.class));
		messageTypes.put("channel-deleted", channelDeletedClass != null ? channelDeletedClass : (channelDeletedClass = ChannelDeletedEvent.class));
		messageTypes.put("channel-joined", channelJoinedClass != null ? channelJoinedClass : (channelJoinedClass = ChannelJoinedEvent.class));
		messageTypes.put("channel-opened", channelOpenedClass != null ? channelOpenedClass : (channelOpenedClass = ChannelOpenedNotification.class));
		messageTypes.put("channel-purged", channelPurgedClass != null ? channelPurgedClass : (channelPurgedClass = ChannelPurgedEvent.class));
		messageTypes.put("channel-update", channelUpdateClass != null ? channelUpdateClass : (channelUpdateClass = ChannelUpdateEvent.class));
		messageTypes.put("kicked", kickedClass != null ? kickedClass : (kickedClass = KickNotice.class));
		messageTypes.put("presence", presenceClass != null ? presenceClass : (presenceClass = PresenceNotification.class));
		messageTypes.put("create-channel-ok", createChannelResultClass != null ? createChannelResultClass : (createChannelResultClass = CreateChannelResult.class));
		messageTypes.put("create-channel-failed", createChannelResultClass != null ? createChannelResultClass : (createChannelResultClass = CreateChannelResult.class));
		messageTypes.put("delete-channel-failed", deleteChannelResultClass != null ? deleteChannelResultClass : (deleteChannelResultClass = DeleteChannelResult.class));
		messageTypes.put("delete-channel-ok", deleteChannelResultClass != null ? deleteChannelResultClass : (deleteChannelResultClass = DeleteChannelResult.class));
		messageTypes.put("get-profile-failed", getProfileResultClass != null ? getProfileResultClass : (getProfileResultClass = ObtainProfileResult.class));
		messageTypes.put("get-profile-ok", getProfileResultClass != null ? getProfileResultClass : (getProfileResultClass = ObtainProfileResult.class));
		messageTypes.put("save-profile-failed", saveProfileResultClass != null ? saveProfileResultClass : (saveProfileResultClass = SaveProfileResult.class));
		messageTypes.put("save-profile-ok", saveProfileResultClass != null ? saveProfileResultClass : (saveProfileResultClass = SaveProfileResult.class));
		messageTypes.put("profanity-detected", profanityDetectedClass != null ? profanityDetectedClass : (profanityDetectedClass = ProfanityMessage.class));
		messageTypes.put("user-gagged", userGaggedClass != null ? userGaggedClass : (userGaggedClass = UserGaggedEvent.class));
		messageTypes.put("user-action", userActionClass != null ? userActionClass : (userActionClass = UserActionEvent.class));
		messageTypes.put("request-chat", requestChatClass != null ? requestChatClass : (requestChatClass = RequestChatEvent.class));
		messageTypes.put("request-chat-failed", requestChatFailedClass != null ? requestChatFailedClass : (requestChatFailedClass = RequestChatFailed.class));
		messageTypes.put("message", messageClass != null ? messageClass : (messageClass = IncomingMessage.class));
		messageTypes.put("broadcast", broadcastClass != null ? broadcastClass : (broadcastClass = BroadcastMessage.class));
		messageTypes.put("yp-premium-chat", ypPremiumChatClass != null ? ypPremiumChatClass : (ypPremiumChatClass = PremiumChatEvent.class));
		// Each row holds a class first, then every message name routed to it.
		Object[][] arr = new Object[][] { 
				{ imPermittedClass != null ? imPermittedClass : (imPermittedClass = PermittedProtocolsEvent.class), "im-permittedim" },
				{ imGetAccountListClass != null ? imGetAccountListClass : (imGetAccountListClass = AccountListResult.class), "im-getaccountlist-ok", "im-getaccountlist-fail" },
				{ imAddAccountClass != null ? imAddAccountClass : (imAddAccountClass = AddAccountResult.class), "im-addaccount-ok", "im-addaccount-fail" },
				{ imRemoveAccountClass != null ? imRemoveAccountClass : (imRemoveAccountClass = RemoveAccountResult.class), "im-removeaccount-ok", "im-removeaccount-fail" },
				{ imUpdateAccountClass != null ? imUpdateAccountClass : (imUpdateAccountClass = UpdateAccountResult.class), "im-updateaccount-ok", "im-updateaccount-fail" },
				{ imConnectClass != null ? imConnectClass : (imConnectClass = IMConnectResult.class), "im-connect-ok", "im-connect-fail" },
				{ imDisconnectClass != null ? imDisconnectClass : (imDisconnectClass = IMDisconnectResult.class), "im-disconnect-ok", "im-disconnect-fail" },
				{ imGetContactListClass != null ? imGetContactListClass : (imGetContactListClass = GroupListResult.class), "im-getcontactlist-ok", "im-getcontactlist-fail" },
				{ imAddGroupClass != null ? imAddGroupClass : (imAddGroupClass = AddGroupResult.class), "im-addgroup-ok", "im-addgroup-fail" },
				{ imUpdateGroupClass != null ? imUpdateGroupClass : (imUpdateGroupClass = UpdateGroupResult.class), "im-updategroup-ok", "im-updategroup-fail" },
				{ imRemoveGroupClass != null ? imRemoveGroupClass : (imRemoveGroupClass = RemoveGroupResult.class), "im-removegroup-ok", "im-removegroup-fail" },
				{ imAddProfileClass != null ? imAddProfileClass : (imAddProfileClass = IMAddProfileResult.class), "im-addprofile-ok", "im-addprofile-fail" },
				{ removeContactClass != null ? removeContactClass : (removeContactClass = RemoveContactResult.class), "im-removecontact-ok", "im-removecontact-fail" },
				{ imUpdateContactClass != null ? imUpdateContactClass : (imUpdateContactClass = ContactUpdateResult.class), "im-updatecontact-ok", "im-updatecontact-fail" },
				{ imRemoveProfileClass != null ? imRemoveProfileClass : (imRemoveProfileClass = RemoveProfileResult.class), "im-removeprofile-ok", "im-removeprofile-fail" },
				{ imGetStatusClass != null ? imGetStatusClass : (imGetStatusClass = ImGetStatusResult.class), "im-getstatus-ok", "im-getstatus-failed" },
				{ imIncomingMessageClass != null ? imIncomingMessageClass : (imIncomingMessageClass = IncomingImMessage.class), "im-incomingmessage" },
				{ imIncomingBuddyClass != null ? imIncomingBuddyClass : (imIncomingBuddyClass = IncomingBuddyEvent.class), "im-incomingbuddy" },
				{ imAddProfileRequestClass != null ? imAddProfileRequestClass : (imAddProfileRequestClass = AddProfileRequestEvent.class), "im-addprofilerequest" }
		};
		for (int j=0; j<arr.length; j++) {
			// Starts at 1 to skip the class in column 0, so each remaining name maps to that row's
			// class.
			for (int k=1; k<arr[j].length; k++) {
				messageTypes.put(arr[j][k], arr[j][0]);
			}
		}
	}
}
