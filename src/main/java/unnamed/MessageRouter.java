package unnamed;

import java.util.Hashtable;
import java.util.Vector;

/**
 * Routes incoming protocol messages to the result or event class registered
 * for their name. Results can be awaited with {@link #request(Class)}, which
 * matches a result to the request by its class only; events and unclaimed
 * results are passed on to the registered listeners. The classes are loaded
 * by name through reflection.
 */
public final class MessageRouter {
	
    private final static Hashtable messageTypes = new Hashtable();
	private final static Vector listeners = new Vector();
	private final static Vector pendingRequests = new Vector();
	
	/**
	 * Parses a message into its registered result or event class and delivers it
	 */
	public final static void dispatch(Message msg) {
		try {
			Class cls; 
			if ((cls = (Class)messageTypes.get(msg.name)) == null) {
				return;
			}
			if ((resultBaseClass != null ? resultBaseClass : (resultBaseClass = loadClass("hd"))).isAssignableFrom(cls)
					|| (altResultBaseClass != null ? altResultBaseClass : (altResultBaseClass = loadClass("dd"))).isAssignableFrom(cls)) {
				hd result = (hd)cls.newInstance();
				result.parse(msg);
				PendingRequest pr = findPending(cls);
				if (pr != null) {
					// If a request is pending, then we don't notify listeners.
					synchronized (pr) {
						pr.request = result;
						pr.notifyAll();
					}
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
			} else if ((eventBaseClass != null ? eventBaseClass : (eventBaseClass = loadClass("fq"))).isAssignableFrom(cls)) {
				fq event = (fq)cls.newInstance();
				event.handleElement(msg);
				for (int i=0; i<listeners.size(); i++) {
					MessageListener listener = (MessageListener)listeners.elementAt(i);
					listener.incomingEventMessage(event);
				}
			} else {
				throw new Exception("UnknownMessage: " + msg.name);
			}
		} catch (Exception e) {
			logError("Error processing message", e);
		}
	}
	
	private static void logError(String msg, Exception e) {
		System.err.println("[ERROR] " + msg);
		if (e != null) e.printStackTrace();
	}
	
	public static void addListener(MessageListener listener) {
		listeners.addElement(listener);
	}
	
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
	 * RequestFailedException if it does not.
	 */
	public static ClientRequest request(Class resultType) throws RequestFailedException {
		checkResultType(resultType);
		
		PendingRequest req = findPending(resultType);
		if (req == null) {
			req = new PendingRequest(resultType);
			pendingRequests.addElement(req);
			synchronized (req) {
				try {
					req.wait(60000L);
				} catch (InterruptedException intEx) {}
			}
		}
		if (req.request == null) {
			throw new RequestFailedException(req.responseClass.getName());
		}

		pendingRequests.removeElement(req);
		return req.request;
	}
	
	public static void checkResultType(Class cls) {
		if ((resultBaseClass != null ? resultBaseClass : (resultBaseClass = loadClass("hd"))).isAssignableFrom(cls)) {
			return;
		}
		throw new IllegalArgumentException("Not is-a " + (resultBaseClass != null ? resultBaseClass : (resultBaseClass = loadClass("hd"))).getName());
	}
	
	public static Class connectOkClass;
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
	public static Class resultBaseClass;
	public static Class altResultBaseClass;
	public static Class eventBaseClass;

	static {
		messageTypes.put("connect-failed", connectOkClass != null ? connectOkClass : (connectOkClass = loadClass("o")));
		messageTypes.put("connect-ok", connectOkClass != null ? connectOkClass : (connectOkClass = loadClass("o")));
		messageTypes.put("login-failed", loginResultClass != null ? loginResultClass : (loginResultClass = loadClass("gm")));
		messageTypes.put("login-ok", loginResultClass != null ? loginResultClass : (loginResultClass = loadClass("gm")));
		messageTypes.put("disconnect", disconnectClass != null ? disconnectClass : (disconnectClass = loadClass("fe")));
		messageTypes.put("logged-out", loggedOutClass != null ? loggedOutClass : (loggedOutClass = loadClass("m")));
		messageTypes.put("ping", pingClass != null ? pingClass : (pingClass = loadClass("bu")));
		messageTypes.put("malformed-message", malformedMessageClass != null ? malformedMessageClass : (malformedMessageClass = loadClass("ho")));
		messageTypes.put("get-channels-ok", getChannelsResultClass != null ? getChannelsResultClass : (getChannelsResultClass = loadClass("cl")));
		messageTypes.put("get-channels-failed", getChannelsResultClass != null ? getChannelsResultClass : (getChannelsResultClass = loadClass("cl")));
		messageTypes.put("join-ok", joinResultClass != null ? joinResultClass : (joinResultClass = loadClass("br")));
		messageTypes.put("join-failed", joinResultClass != null ? joinResultClass : (joinResultClass = loadClass("br")));
		messageTypes.put("get-presence-ok", getPresenceResultClass != null ? getPresenceResultClass : (getPresenceResultClass = loadClass("dx")));
		messageTypes.put("get-presence-failed", getPresenceResultClass != null ? getPresenceResultClass : (getPresenceResultClass = loadClass("dx")));
		messageTypes.put("leave-ok", leaveResultClass != null ? leaveResultClass : (leaveResultClass = loadClass("ao")));
		messageTypes.put("leave-failed", leaveResultClass != null ? leaveResultClass : (leaveResultClass = loadClass("ao")));
		messageTypes.put("channel-closed", channelClosedClass != null ? channelClosedClass : (channelClosedClass = loadClass("bd")));
		messageTypes.put("channel-created", channelCreatedClass != null ? channelCreatedClass : (channelCreatedClass = loadClass("aw")));
		messageTypes.put("channel-deleted", channelDeletedClass != null ? channelDeletedClass : (channelDeletedClass = loadClass("cd")));
		messageTypes.put("channel-joined", channelJoinedClass != null ? channelJoinedClass : (channelJoinedClass = loadClass("fg")));
		messageTypes.put("channel-opened", channelOpenedClass != null ? channelOpenedClass : (channelOpenedClass = loadClass("gz")));
		messageTypes.put("channel-purged", channelPurgedClass != null ? channelPurgedClass : (channelPurgedClass = loadClass("gl")));
		messageTypes.put("channel-update", channelUpdateClass != null ? channelUpdateClass : (channelUpdateClass = loadClass("u")));
		messageTypes.put("kicked", kickedClass != null ? kickedClass : (kickedClass = loadClass("ge")));
		messageTypes.put("presence", presenceClass != null ? presenceClass : (presenceClass = loadClass("gq")));
		messageTypes.put("create-channel-ok", createChannelResultClass != null ? createChannelResultClass : (createChannelResultClass = loadClass("ad")));
		messageTypes.put("create-channel-failed", createChannelResultClass != null ? createChannelResultClass : (createChannelResultClass = loadClass("ad")));
		messageTypes.put("delete-channel-failed", deleteChannelResultClass != null ? deleteChannelResultClass : (deleteChannelResultClass = loadClass("bg")));
		messageTypes.put("delete-channel-ok", deleteChannelResultClass != null ? deleteChannelResultClass : (deleteChannelResultClass = loadClass("bg")));
		messageTypes.put("get-profile-failed", getProfileResultClass != null ? getProfileResultClass : (getProfileResultClass = loadClass("em")));
		messageTypes.put("get-profile-ok", getProfileResultClass != null ? getProfileResultClass : (getProfileResultClass = loadClass("em")));
		messageTypes.put("save-profile-failed", saveProfileResultClass != null ? saveProfileResultClass : (saveProfileResultClass = loadClass("go")));
		messageTypes.put("save-profile-ok", saveProfileResultClass != null ? saveProfileResultClass : (saveProfileResultClass = loadClass("go")));
		messageTypes.put("profanity-detected", profanityDetectedClass != null ? profanityDetectedClass : (profanityDetectedClass = loadClass("he")));
		messageTypes.put("user-gagged", userGaggedClass != null ? userGaggedClass : (userGaggedClass = loadClass("bj")));
		messageTypes.put("user-action", userActionClass != null ? userActionClass : (userActionClass = loadClass("ec")));
		messageTypes.put("request-chat", requestChatClass != null ? requestChatClass : (requestChatClass = loadClass("cw")));
		messageTypes.put("request-chat-failed", requestChatFailedClass != null ? requestChatFailedClass : (requestChatFailedClass = loadClass("en")));
		messageTypes.put("message", messageClass != null ? messageClass : (messageClass = loadClass("ae")));
		messageTypes.put("broadcast", broadcastClass != null ? broadcastClass : (broadcastClass = loadClass("hk")));
		messageTypes.put("yp-premium-chat", ypPremiumChatClass != null ? ypPremiumChatClass : (ypPremiumChatClass = loadClass("cn")));
		Object[][] arr = new Object[][] { 
				{ imPermittedClass != null ? imPermittedClass : (imPermittedClass = loadClass("er")), "im-permittedim" },
				{ imGetAccountListClass != null ? imGetAccountListClass : (imGetAccountListClass = loadClass("bk")), "im-getaccountlist-ok", "im-getaccountlist-fail" },
				{ imAddAccountClass != null ? imAddAccountClass : (imAddAccountClass = loadClass("ev")), "im-addaccount-ok", "im-addaccount-fail" },
				{ imRemoveAccountClass != null ? imRemoveAccountClass : (imRemoveAccountClass = loadClass("hf")), "im-removeaccount-ok", "im-removeaccount-fail" },
				{ imUpdateAccountClass != null ? imUpdateAccountClass : (imUpdateAccountClass = loadClass("db")), "im-updateaccount-ok", "im-updateaccount-fail" },
				{ imConnectClass != null ? imConnectClass : (imConnectClass = loadClass("i")), "im-connect-ok", "im-connect-fail" },
				{ imDisconnectClass != null ? imDisconnectClass : (imDisconnectClass = loadClass("eb")), "im-disconnect-ok", "im-disconnect-fail" },
				{ imGetContactListClass != null ? imGetContactListClass : (imGetContactListClass = loadClass("cz")), "im-getcontactlist-ok", "im-getcontactlist-fail" },
				{ imAddGroupClass != null ? imAddGroupClass : (imAddGroupClass = loadClass("ag")), "im-addgroup-ok", "im-addgroup-fail" },
				{ imUpdateGroupClass != null ? imUpdateGroupClass : (imUpdateGroupClass = loadClass("am")), "im-updategroup-ok", "im-updategroup-fail" },
				{ imRemoveGroupClass != null ? imRemoveGroupClass : (imRemoveGroupClass = loadClass("w")), "im-removegroup-ok", "im-removegroup-fail" },
				{ imAddProfileClass != null ? imAddProfileClass : (imAddProfileClass = loadClass("ed")), "im-addprofile-ok", "im-addprofile-fail" },
				{ removeContactClass != null ? removeContactClass : (removeContactClass = loadClass("hq")), "im-removecontact-ok", "im-removecontact-fail" },
				{ imUpdateContactClass != null ? imUpdateContactClass : (imUpdateContactClass = loadClass("gf")), "im-updatecontact-ok", "im-updatecontact-fail" },
				{ imRemoveProfileClass != null ? imRemoveProfileClass : (imRemoveProfileClass = loadClass("dq")), "im-removeprofile-ok", "im-removeprofile-fail" },
				{ imGetStatusClass != null ? imGetStatusClass : (imGetStatusClass = loadClass("ca")), "im-getstatus-ok", "im-getstatus-failed" },
				{ imIncomingMessageClass != null ? imIncomingMessageClass : (imIncomingMessageClass = loadClass("g")), "im-incomingmessage" },
				{ imIncomingBuddyClass != null ? imIncomingBuddyClass : (imIncomingBuddyClass = loadClass("s")), "im-incomingbuddy" },
				{ imAddProfileRequestClass != null ? imAddProfileRequestClass : (imAddProfileRequestClass = loadClass("cu")), "im-addprofilerequest" }
		};
		for (int j=0; j<arr.length; j++) {
			for (int k=1; k<arr[j].length; k++) {
				messageTypes.put(arr[j][k], arr[j][0]);
			}
		}
	}

	private static Class loadClass(String name) {
		Class res;
		try {
			res = Class.forName(name);
		} catch (ClassNotFoundException cnfe) {
			throw new NoClassDefFoundError(cnfe.getMessage());
		}
		return res;
	}

}
