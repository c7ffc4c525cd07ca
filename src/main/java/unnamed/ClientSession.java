/*
 * Holds one signed-in user's state on a ChatSession and turns user actions into server requests.
 * Request/response methods build a request, block in sendRequestExpecting for the expected result
 * class, and on resultCode 0 update local caches: accounts keyed by protocol, categories keyed by
 * id, and contacts keyed by contact id. Send-only methods use sendRequest and await nothing.
 * profileUserId stays 0 until refreshOwnProfile succeeds, and loadAccounts, loadGroups,
 * removeAccount and replyToAddProfile send whatever value it holds, so the profile refresh should
 * come first.
 */
package unnamed;

import java.io.IOException;
import java.util.Enumeration;
import java.util.Hashtable;

public final class ClientSession {
	/**
	 * One ListenableItem per protocol string; caching a second account for the same protocol
	 * replaces the first.
	 */
	private Hashtable accountsByProtocol = new Hashtable();
	/**
	 * Group objects keyed by Integer of Group.id; filled by loadGroups and applyAddedProfile.
	 */
	private Hashtable categoriesById = new Hashtable();
	/**
	 * Holds Contact objects keyed by Integer of contactId, despite the name; every contact scan in
	 * this class walks this table.
	 */
	private Hashtable groupsById = new Hashtable();
	public Address userChannel;
	public String username;
	/**
	 * Set only by refreshOwnProfile on a successful reply; 0 before that.
	 */
	private int profileUserId;
	private ChatSession connection;
	private String site;
	/**
	 * Reset at the start of each loadGroups call and set only after a complete successful load.
	 */
	private boolean groupsLoaded;
	public ImProtocol[] profiles;
	
	/**
	 * Same path as fetchChannelList, but the request carries only the given channel ids.
	 */
	public final ObtainChannelListResult fetchChannelListByIds(int[] channelIds) throws RequestTimeoutException, IOException {
		GetChannelsRequest request = 
				GetChannelsRequest.create(userChannel.format(), site, 1, channelIds);
		return sendChannelListRequest(request);
	}
	
	public final ObtainChannelListResult fetchChannelList()
			throws RequestTimeoutException, IOException {
		GetChannelsRequest request = 
				GetChannelsRequest.create(userChannel.format(), site, 1);
		return sendChannelListRequest(request);
	}

	/**
	 * Shared sender for both channel-list requests; blocks until the matching result arrives or
	 * the call throws.
	 */
	private ObtainChannelListResult sendChannelListRequest(GetChannelsRequest request)
			throws RequestTimeoutException, IOException {
		// The conditional stores ObtainChannelListResult.class in the static field on first use
		// and reuses it afterwards; every request method below caches its result class the same
		// way.
		ObtainChannelListResult response = (ObtainChannelListResult)
				connection.sendRequestExpecting(request, channelListClass == null ?
						(channelListClass = ObtainChannelListResult.class) : channelListClass);
		return response;
	}
		
	/**
	 * Joins by address, so the request's channel-name slot is null.
	 */
	public final JoinChannelResult joinChannel(Address channel, String password, boolean silent, boolean history)
			throws RequestTimeoutException, IOException {
		JoinChannelCommand request =
			new JoinChannelCommand(userChannel, channel, password, silent, null, history);
		JoinChannelResult response = (JoinChannelResult)
			connection.sendRequestExpecting(request, joinResultClass == null ? (joinResultClass = JoinChannelResult.class) : joinResultClass);
		return response;
	}
	
	/**
	 * Joins by name, so the request's address slot is null; otherwise identical to joinChannel.
	 */
	public final JoinChannelResult joinChannelByName(String channelName, 
			String password, boolean silent, boolean history)
			throws RequestTimeoutException, IOException {
		JoinChannelCommand request =
			new JoinChannelCommand(userChannel, null, password, silent, channelName, history);
		JoinChannelResult response = (JoinChannelResult)
			connection.sendRequestExpecting(request, joinResultClass == null ? (joinResultClass = JoinChannelResult.class) : joinResultClass);
		return response;
	}

	public final LeaveChannelResult leaveChannel(Address address)
			throws RequestTimeoutException, IOException {
		LeaveChannelRequest leaveChannelRequest = new LeaveChannelRequest(address);
		LeaveChannelResult response = (LeaveChannelResult)connection.sendRequestExpecting(
				leaveChannelRequest, leaveResultClass == null ?
				(leaveResultClass = LeaveChannelResult.class) : leaveResultClass);
		return response;
	}

	/**
	 * Creation is scoped to this session's site and the given parent id.
	 */
	public final CreateChannelResult createChannel(String channelName, String password, boolean isPrivate, int parentId)
			throws RequestTimeoutException, IOException {
		CreateChannelCommand command = new CreateChannelCommand(site, channelName, password, isPrivate, parentId);
		CreateChannelResult result = (CreateChannelResult)connection.sendRequestExpecting(command,
			createChannelResultClass == null ? (createChannelResultClass = CreateChannelResult.class) : createChannelResultClass);
		return result;
	}

	public final ObtainProfileResult fetchProfile(String query)
			throws RequestTimeoutException, IOException {
		GetProfileRequest request = new GetProfileRequest(site, query);
		ObtainProfileResult result = (ObtainProfileResult)
			connection.sendRequestExpecting(request, getProfileResultClass == null ?
				(getProfileResultClass = ObtainProfileResult.class) : getProfileResultClass);
		return result;
	}

	/**
	 * Rejects a profile whose username differs from the session user before anything is sent; a
	 * null profile.username fails with NullPointerException at equals.
	 */
	public final SaveProfileResult updateProfile(UserProfile profile)
			throws RequestTimeoutException, IOException {
		if (!profile.username.equals(this.username))
			throw new java.lang.IllegalArgumentException("profile does not belong to user.");
		SaveProfileRequest request = new SaveProfileRequest(userChannel, site, profile);
		SaveProfileResult result = (SaveProfileResult)
			connection.sendRequestExpecting(request, saveProfileResultClass == null ? (saveProfileResultClass = SaveProfileResult.class):
				saveProfileResultClass);
		return result;
	}

	/**
	 * Stores the server-side user id only when a reply arrives and its resultCode is 0; the
	 * response is returned either way, possibly null.
	 */
	public final ObtainProfileResult refreshOwnProfile()
			throws RequestTimeoutException, IOException {
		ObtainProfileResult response;
		if ((response = fetchProfile(username)) != null && response.resultCode == 0)
			this.profileUserId = response.profile.userId;
		return response;
	}

	/**
	 * Fails fast on a null or empty target list; every address is added to one request, so a
	 * single message goes to all listed channels.
	 */
	public final void sendChannelMessage(String type, String message, Address[] callIds)
			throws IOException {
		if (callIds == null || callIds.length == 0)
			throw new java.lang.IllegalArgumentException(
				"channelCIDs cannot be null/empty");

		ChannelMessageRequest request =
			new ChannelMessageRequest(message, type, userChannel);
		for (int i = 0; i < callIds.length; i++)
			request.addChannel(callIds[i]);

		connection.sendRequest(request);
	}

	/**
	 * Send-only: any reply arrives through the connection's listeners, not as a return value.
	 */
	public final void requestChat(Address target, Address channel)
			throws java.io.IOException {
		connection.sendRequest(new RequestChatMessage(userChannel,
				target, channel));
	}

	public final void replyToChatRequest(Address requester, Address channel, int reply, String premium) throws java.io.IOException{
		connection.sendRequest(new ChatReplyRequest(requester, userChannel, channel,
				  reply, premium));
	}
	
	
	public final void setImStatus(String protocol, String account, int status) throws java.io.IOException{
		connection.sendRequest(new SetStatusRequest(userChannel, protocol, account, status));
	}
	

	/**
	 * Same pattern as sendChannelMessage: one request carries the action for all listed channels.
	 */
	public final void sendUserAction(String action, Address[] callIds) throws java.io.IOException {
		if (callIds == null || callIds.length == 0)
			throw new java.lang.IllegalArgumentException("channelCIDs cannot be null/empty");
		UserActionRequest request = new UserActionRequest(this.userChannel, action);
		for (int i = 0; i < callIds.length; i++)
			request.addChannel(callIds[i]);
		connection.sendRequest(request);
	}
	
	/**
	 * Returns null when no account is cached for the protocol.
	 */
	public final ListenableItem getAccount(String protocol) {
		return (ListenableItem) accountsByProtocol.get(protocol);
	}
	
	private void cacheAccount(ListenableItem contactStatus) {
		accountsByProtocol.put(contactStatus.protocol, contactStatus);
	}

	/**
	 * Returns true only when the reply code is 0 and all entries were processed; any exception,
	 * including a timeout, is swallowed and yields false.
	 */
	public final boolean loadAccounts() {
		boolean result = false;
		try {
			AccountListResult response = (AccountListResult) 
				connection.sendRequestExpecting(new GetAccountListRequest(userChannel, profileUserId), accountListResultClass == null ?
					(accountListResultClass = AccountListResult.class) : accountListResultClass);
			if (response.resultCode == 0) {
				ListenableItem[] accounts = response.getAccounts();
				for (int i = 0; i < accounts.length; i++) {
					// The CBE entry cached by the constructor is kept and only its settings are
					// copied, so its status set at construction survives the reload.
					if (accounts[i].protocol.equals("CBE"))
						getAccount("CBE").settings = accounts[i].settings;
					else
						cacheAccount(accounts[i]);
				}
				result = true;
			}
		} catch (Exception ignored) {}
		return result;
	}

	/**
	 * Returns false on a nonzero result code without touching the cache.
	 */
	public final boolean addAccount(String protocol, String accountName, String password, String settings)
			throws RequestTimeoutException, IOException {
		
		boolean result = false;
		AddAccountResult response = 
			(AddAccountResult)connection.sendRequestExpecting(
				new AddAccountRequest(userChannel, protocol, accountName, password, settings),
					addAccountResultClass == null ? (addAccountResultClass = AddAccountResult.class)
					: addAccountResultClass);

		if (response.resultCode == 0) {
			// The cached entry uses the account name returned by the server, not necessarily the
			// one requested.
			ListenableItem contactStatus =
					new ListenableItem(protocol, response.accountName);
			contactStatus.password = password;
			contactStatus.settings = settings;
			
			cacheAccount(contactStatus);
			result = true;
		}
		return result;
	}

	/**
	 * On success the local entry is dropped by protocol alone, whatever account name was passed.
	 */
	public final RemoveAccountResult removeAccount(String protocol, String account)
			throws RequestTimeoutException, IOException {
		RemoveAccountResult response = (RemoveAccountResult) connection.sendRequestExpecting(new RemoveAccountRequest(
			userChannel, profileUserId, protocol, account),
				removeAccountResultClass == null ? (removeAccountResultClass = RemoveAccountResult.class)
				: removeAccountResultClass);
		if (response.resultCode == 0)
			accountsByProtocol.remove(protocol);
		return response;
	}

	public final UpdateAccountResult updateAccount(String protocol, String accountName, String newName, String newPassword, String settings)
			throws RequestTimeoutException, IOException {
		UpdateAccountRequest request = new UpdateAccountRequest(userChannel, protocol, accountName, newName, newPassword, settings);
		UpdateAccountResult response = (UpdateAccountResult) connection.sendRequestExpecting(request,
			updateAccountResultClass == null ? (updateAccountResultClass = UpdateAccountResult.class)
			: updateAccountResultClass);
		if (response.resultCode == 0)
			applyAccountUpdate(response);
		return response;
	}

	/**
	 * Public so an update received elsewhere can be applied too; an update for an uncached
	 * protocol is ignored.
	 */
	public final void applyAccountUpdate(UpdateAccountResult response) {
		ListenableItem contact = getAccount(response.protocol);
		if (contact != null) {
			contact.profileLogin = response.newName;
			contact.password = response.newPassword;
			contact.setAlias(response.nick);
			contact.settings = response.settings;
		}
	}

	/**
	 * On success the cached account for the protocol is updated from the reply, which may be a
	 * different object from the contact argument.
	 */
	public final IMConnectResult connectAccount(ListenableItem contact)
			throws RequestTimeoutException, IOException {
		IMConnectResult response = (IMConnectResult) connection.sendRequestExpecting(new ImConnectRequest(userChannel,
				contact.protocol, contact.profileLogin, contact.password),
				imConnectResultClass == null ? (imConnectResultClass = IMConnectResult.class)
				: imConnectResultClass);
		if (response.resultCode == 0) {
			ListenableItem updatedContact = getAccount(contact.protocol);
			if (updatedContact != null) {
				updatedContact.profileLogin = response.accountName;
				updatedContact.password = response.password;
				updatedContact.setAlias(response.nick);
				updatedContact.setStatus(response.status);
			}
		}
		return response;
	}

	/**
	 * On success the passed account and every cached contact's profile on that protocol are set to
	 * status 0.
	 */
	public final void disconnectAccount(ListenableItem contact)
			throws RequestTimeoutException, IOException {
		IMDisconnectResult response = (IMDisconnectResult) 
			connection.sendRequestExpecting(new ImDisconnectRequest(userChannel,
				contact.protocol, contact.profileLogin), imDisconnectResultClass == null ?
				(imDisconnectResultClass = IMDisconnectResult.class) : imDisconnectResultClass);
		if (response.resultCode == 0) {
			contact.setStatus(0);
			for (Enumeration e = groupsById.elements(); e.hasMoreElements();) {
				ProfileInfo info = ((Contact) e.nextElement()).getProfile(
						contact.protocol);
				if (info != null)
					info.setStatus(0);
			}
		}
	}

	/**
	 * Returns false on a nonzero code or any exception; the caches are not cleared first, so a
	 * reload overwrites entries with the same ids and keeps the rest.
	 */
	public final boolean loadGroups() {
		try {
			groupsLoaded = false;
			GroupListResult response = (GroupListResult)connection
					.sendRequestExpecting(new GetContactListRequest(userChannel,
							profileUserId), contactListResultClass == null ?
							(contactListResultClass = GroupListResult.class) : contactListResultClass);
			if (response.resultCode
					== 0) {
				// Categories are cached before contacts so that each contact can find its category
				// in the loop below.
				Group[] categories = response.getCategories();
				int val;
				for (val = 0; val < categories.length; ++val)
					this.cacheCategory(categories[val]);
				Contact[] groups = response.getContacts();
				for (val = 0; val < groups.length; ++val) {
					// A contact whose category is unknown is not attached to any category but is
					// still cached.
					Group category = this.getCategoryById(groups[val].groupId);
					if (category != null)
						category.addMember(groups[val]);
					this.cacheGroup(groups[val]);
				}
				// The connection is notified only after both caches are filled and before the flag
				// is set.
				this.connection.dispatchStatus(new ConnectionStatus(this.connection, 4));
				groupsLoaded= true;
			}
		} catch (Exception ignored) {}
		return groupsLoaded;

	}

	/**
	 * A fresh Integer works as the lookup key because Hashtable matches keys by equals, not
	 * identity.
	 */
	public final Group getCategoryById(int id) {
		return (Group) categoriesById.get(new Integer(id));
	}
	
	public final void cacheGroup(Contact contact) {
		groupsById.put(new Integer(contact.contactId), contact);
	}

	public final void cacheCategory(Group category) {
		categoriesById.put(new Integer(category.id), category);
	}

	/**
	 * Looks the contact up by the profile's flags value; if none is cached, nothing changes.
	 */
	public final void applyContactToGroup(ProfileInfo contact) {
		Contact group = this.getGroupById(contact.flags);
		if (group != null) {
			group.addProfile(contact);
		}

	}
	
	/**
	 * Snapshot array sized to the current category count; later cache changes do not affect it.
	 */
	public final Group[] getCategories() {
		return (Group[]) ArrayUtil.toArray(categoriesById, new Group[categoriesById.size()]);
	}

	/**
	 * Throws IllegalStateException before sending if no account is cached for the protocol, since
	 * the request needs its login.
	 */
	public final IMAddProfileResult addProfile(String protocol, String account, int groupId, int contactId) 
			throws RequestTimeoutException, IOException {
		ProfileInfo contact = getAccount(protocol);
		if (contact == null)
			throw new java.lang.IllegalStateException("NoAccountCannotAddProfile");
		IMAddProfileResult response = (IMAddProfileResult) connection.sendRequestExpecting(
			new ImAddProfileRequest(userChannel, protocol, contact.profileLogin, account, groupId, contactId),
				addProfileResultClass == null ? (addProfileResultClass = IMAddProfileResult.class) :
				addProfileResultClass);
		if (response.resultCode == 0)
			applyAddedProfile(response);
		return response;
	}

	/**
	 * Applies a successful add: any new category is cached first so a new contact can be placed in
	 * it. Example: newGroup with id 7 and newContact with groupId 7 cache category 7, find it, add
	 * the contact to it and cache the contact. With no new contact, an existing contact with
	 * signal.contactId must be cached or IllegalStateException is thrown.
	 */
	public final void applyAddedProfile(IMAddProfileResult signal) {
		Group category = signal.newGroup;
		if (category != null)
			cacheCategory(category);
		Contact group = signal.newContact;
		if (group == null) {
			if ((group = getGroupById(signal.contactId)) == null)
				throw new java.lang.IllegalStateException("ContactNotFound: " + signal.contactId);
		} else {
			category = getCategoryById(group.groupId);
			if (category == null)
				throw new java.lang.IllegalStateException("GroupNotFound: " + group.groupId);
			category.addMember(group);
			cacheGroup(group);
		}
		// The profile is built from the reply fields and attached with the reported status.
		ProfileInfo profile = new ProfileInfo(signal.protocol, signal.profileLogin);
		profile.setStatus(signal.status);
		group.addProfile(profile);
	}

	public final Contact getGroupById(int groupId) {
		return (Contact) groupsById.get(new Integer(groupId));
	}

	/**
	 * CBE always counts; other networks match by label in profiles, and a null profiles array
	 * gives false.
	 */
	public final boolean hasAccount(String network) {
		if ("CBE".equals(network))
			return true;
		if (profiles != null) {
			for (int i = 0; i < profiles.length; i++) {
				if (profiles[i].label.equals(network))
					return true;
			}
		}
		return false;
	}

	/**
	 * On success the contact is removed from the cache and from its category; an uncached id
	 * changes only the server side.
	 */
	public final RemoveContactResult removeContact(int groupId)
			throws RequestTimeoutException, IOException {
		RemoveContactResult response = 
			(RemoveContactResult)connection.sendRequestExpecting(new RemoveContactRequest(userChannel, groupId),
				removeContactResultClass == null ? (removeContactResultClass = RemoveContactResult.class)
				: removeContactResultClass);
		if (response.resultCode == 0) {
			Contact group = (Contact) groupsById.remove(new Integer(groupId));
	        Group category = group == null ? null : getCategoryById(group.groupId);
	        if (category != null)
	        	category.removeMember(groupId);
		}
        return response;
	}

	/**
	 * Both the protocol's account and the cached contact must exist, checked before anything is
	 * sent; on success only the profile for that protocol is removed from the contact.
	 */
	public final RemoveProfileResult deleteImProfile(ProfileInfo contact, int groupId)
			throws RequestTimeoutException, IOException {
		ProfileInfo profile = getAccount(contact.protocol);
		Contact group = this.getGroupById(groupId);
		if (profile == null || group == null)
			throw new java.lang.IllegalStateException("Account/contact not found for deleting IM profile");
		RemoveProfileResult response = (RemoveProfileResult) connection.sendRequestExpecting(
			new RemoveProfileRequest(userChannel, contact.protocol, profile.profileLogin,
				contact.profileLogin, contact.label, groupId),
					removeProfileResultClass == null ? (removeProfileResultClass = RemoveProfileResult.class) :
					removeProfileResultClass);
		if (response.resultCode == 0)
			group.removeProfile(contact.protocol);
		return response;
	}

	/**
	 * An uncached contact id returns a locally built result with code 1 and sends nothing.
	 */
	public final ContactUpdateResult renameContact(int contactId, String name)
			throws RequestTimeoutException, IOException {
		Contact group = getGroupById(contactId);
		if (group == null)
			return new ContactUpdateResult(1);
        ContactUpdateResult response = (ContactUpdateResult)connection.sendRequestExpecting(
        	new UpdateContactRequest(userChannel, contactId, name),
        		updateContactResultClass == null ? (updateContactResultClass = ContactUpdateResult.class) :
        		updateContactResultClass);
        if (response.resultCode == 0)
            group.setContactName(name);
        return response;
	}

	/**
	 * The identity argument is the protocol key used to find the sending account, whose login is
	 * placed in the request.
	 */
	public final void sendIm(String identity, String accounts[], int protocol, String message)
			throws java.io.IOException {
		ProfileInfo account = getAccount(identity);
		if (account == null)
			throw new java.lang.IllegalStateException("Cannot send IM without account");
		connection.sendRequest(new SendImRequest(userChannel, identity, account.profileLogin, accounts, protocol, message));
	}

	/**
	 * For each reported presence, contacts are scanned and the first profile on that protocol with
	 * a matching login gets the new status; the break leaves only the inner scan, so the next
	 * presence is still processed.
	 */
	public final ImGetStatusResult fetchStatuses(String protocol)
			throws RequestTimeoutException, IOException {
		ImGetStatusResult response = (ImGetStatusResult)connection.sendRequestExpecting(new
			GetStatusRequest(protocol), getStatusResultClass == null ? (getStatusResultClass = ImGetStatusResult.class) :
			getStatusResultClass);
		if (response.resultCode == 0) {
			ChatUser[] statuses = response.presences;
			for (int i = 0; i < statuses.length; i++) {
				for (Enumeration e = groupsById.elements(); e.hasMoreElements();) {
					Contact group = (Contact) e.nextElement();
					ProfileInfo profile = group.getProfile(protocol);
					if (profile != null && profile.profileLogin.equals(statuses[i].username)) {
						profile.setStatus(statuses[i].status);
						break;
					}
				}
			}
		}
		return response;
	}

	/**
	 * Returns the first match in Hashtable enumeration order, which is unspecified, or null.
	 */
	public final ProfileInfo findContact(String protocol, String name) {
		for (Enumeration e = groupsById.elements(); e.hasMoreElements();) {
			Contact group = (Contact) e.nextElement();
			if (group == null)
				break;
			ProfileInfo profile = group.getProfile(protocol);
			if (profile != null && profile.profileLogin.equals(name))
				return profile;
		}
        return null;
	}

	/**
	 * Send-only; the current profileUserId is included alongside the caller's ids.
	 */
	public final void replyToAddProfile(String protocol, String requester, int reply, int requesterId, int contactId, int groupId, boolean addRequest)
			throws java.io.IOException {
		AddProfileReplyRequest request = new
			AddProfileReplyRequest(userChannel, protocol, requester, reply, requesterId, profileUserId, contactId, groupId, addRequest);
		connection.sendRequest(request);
	}

	/**
	 * getMsisdn performs a blocking profile fetch first, and the request may carry a null msisdn.
	 */
	public final void registerPremium(String email) throws Exception{
        RegisterPremiumRequest registerPremiumRequest = new RegisterPremiumRequest(userChannel, email, getMsisdn());
        connection.sendRequest(registerPremiumRequest);
	}

    /**
     * Returns null when the msisdn field value is null or empty, or when any exception occurs,
     * such as a failed fetch or a null response; the stack trace is printed.
     */
    public final String getMsisdn() {
    	try {
			UserProfile userProfile = refreshOwnProfile().profile;
			if (userProfile.getProfileField("msisdn").value == null || userProfile.getProfileField("msisdn").value.equals(""))
				return null;
			return userProfile.getProfileField("msisdn").value;
		} catch (Exception e1) {
			e1.printStackTrace();
			return null;
		}
	}

	/**
	 * Static result-class caches, shared by every session and filled lazily on each request type's
	 * first use.
	 */
	public static Class channelListClass;
	public static Class joinResultClass;
	public static Class leaveResultClass;
	public static Class createChannelResultClass;
	public static Class getProfileResultClass;
	public static Class saveProfileResultClass;
	public static Class accountListResultClass;
	public static Class addAccountResultClass;
	public static Class removeAccountResultClass;
	public static Class updateAccountResultClass;
	public static Class imConnectResultClass;
	public static Class imDisconnectResultClass;
	public static Class contactListResultClass;
	public static Class addProfileResultClass;
	public static Class removeContactResultClass;
	public static Class removeProfileResultClass;
	public static Class updateContactResultClass;
	public static Class getStatusResultClass;
	
	/**
	 * All three object arguments must be non-null. Because && binds tighter than ||, the session
	 * is accepted when role bit 8 is set or the site is non-empty; otherwise
	 * IllegalArgumentException. The CBE account is seeded with the username and the state's
	 * status.
	 */
	public ClientSession(ChatSession chatSession, Address clientIdentification,
			String site, ChatUser stateObj) {
		if (chatSession == null || clientIdentification == null
				|| stateObj == null)
			throw new java.lang.NullPointerException("Null argument");
		if ((stateObj.role & 8) > 0 || site != null && !site.equals(""))
		{
			this.userChannel = clientIdentification;
			this.username = stateObj.username;
			this.connection = chatSession;
			this.site = site;
			cacheAccount(new ListenableItem("CBE", username));
			getAccount("CBE").setStatus(stateObj.status);
		} else
			throw new IllegalArgumentException("Site required");
	}
	
}
