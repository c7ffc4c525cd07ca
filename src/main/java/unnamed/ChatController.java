/*
 * Drives the contact-list screen: it builds the soft-key menu for the selected account or contact
 * and carries out the chosen command. Menu commands arrive in actionPerformed, which stores the
 * command id in pendingAction and passes this object to UiUtil.dispatch. run then reads
 * pendingAction, works out the account id from the current selection, makes the matching session
 * call and resets pendingAction to 0. open records the selection and rebuilds the menus through
 * buildAccountMenu or buildContactMenu, which clear and refill the root menu and status submenu
 * from reusable MenuItem fields. The anonymous listScreen puts a text label above the scrollable
 * contact list and rebuilds the menu when a watched account changes status.
 */
package unnamed;

import j2me.chatblazer.client.MEClientMIDlet;

import javax.microedition.lcdui.Displayable;

public final class ChatController extends BaseScreen implements BackgroundTask, ActionListener {

    public ChatCanvas canvas;
    public ContactListView contactList;

    public AccountEditScreen accountForm;
    public PanelScreen listScreen;
    
    /**
     * Service descriptors read by loadServices; each one's label becomes the id of a ServiceItem
     * in the list.
     */
    public ImProtocol services[];
    
    /**
     * Command id passed from actionPerformed to run; run sets it back to 0 when it finishes,
     * including after an error, because the catch does not return.
     */
    public int pendingAction;
    
    public String autoConnectAccount;

    public ChatController(MEClientMIDlet midlet) {

        super(midlet);
        
        canvas = midlet.getCanvas();
        
        contactList = new ContactListView(this);
        
        contactList.listener = this;
        
        accountForm = new AccountEditScreen(midlet);

        // Root menu for the left soft key; listScreen.update installs it, and buildAccountMenu and
        // buildContactMenu refill it.
        menu = new MenuPanel(this.getString(2048), 
                             2,
                             this);
        
        // Content screen: an ImageLabel at the top for status text, with the contact list in a
        // scroll panel below it.
        listScreen = new PanelScreen(null) {

            private ScrollPanel scrollPanel;
            private ImageLabel label;

            {
                font = ContactListView.defaultFont;

                scrollPanel = new ScrollPanel(contactList);

                // The list keeps a reference to the panel that wraps it.
                contactList.scroller = scrollPanel;

                label = new ImageLabel(null, null, 0);

                add(label);

                add(scrollPanel);
            }

            // The label gets its minimum height at the top and the scroll panel takes the rest;
            // e.g. a 208-pixel screen with a 20-pixel label leaves 188 pixels for the list.
            // Clearing layoutInvalid marks the layout as current.
            public final void layoutChildren() {

                int width = getWidth();
                int height = getHeight2();

                int top = 0;

                Dimension lblDims = label.getMinimumSize(null);

                label.setBounds(0, 0, width, lblDims.height);

                top += lblDims.height;

                scrollPanel.setBounds(0, top, width, height - top);

                scrollPanel.layoutChildren();

                layoutInvalid = false;
            }

            public final void requestRepaint() {

                super.requestRepaint();
            }

            // Key events on this screen go straight to the contact list.
            public final void handleEvent(KeyEvent cellEvent) {

                contactList.handleEvent(cellEvent);
            }

            // Called for accounts that registered this screen as a listener (command 41 in run);
            // the item is cast to ProfileInfo, so only profiles may be registered.
            public final void onStatusChanged(ListenableItem item) {

                contactList.refreshList();

                buildAccountMenu(((ProfileInfo)item).protocol);
            }

            // Makes the root menu the left soft key (slot 1 of ChatCanvas), clears the label and
            // rebuilds the menu for the current selection.
            public final void update() {
                
                canvas.setSoftKey(menu, 1);
                
                setText("");
                
                refreshMenu();
            }

            public final void setText(String text) {

                label.text = text;

                requestRepaint();
            }
        };
    }

    /**
     * Submenu entry whose child menu is contactMenu, which is filled with the status choices for
     * the account.
     */
    private MenuItem statusGroup;
    
    private MenuItem availableItem;
    private MenuItem busyItem;
    private MenuItem awayItem;
    private MenuItem offlineItem;
    private MenuItem idleItem;
    private MenuItem dndItem;
    private MenuItem invisibleItem;
    private MenuItem hideItem;
    private MenuItem blockItem;
    
    private MenuItem accountItem;
    private MenuItem nicknameItem;
    private MenuItem addContactItem;
    private MenuItem removeItem;
    private MenuItem sendMessageItem;
    private MenuItem connectItem;
    private MenuItem disconnectItem;
    
    {
        // This instance initializer runs right after super(midlet) and before the constructor
        // body, so bundle and getString must already work from the superclass. The numbers given
        // to MenuItem are command ids that match the case labels in run.
        statusGroup = new MenuItem(14, bundle.getString(2037), null);
        
        contactMenu = new MenuPanel(null, 0, this);
        
        availableItem = new MenuItem(51, bundle.getString(5015), null);
        awayItem = new MenuItem(52, bundle.getString(5013), null);
        busyItem = new MenuItem(53, bundle.getString(5014), null);
        offlineItem = new MenuItem(55, bundle.getString(5044), null);
        idleItem = new MenuItem(54, bundle.getString(5043), null);
        dndItem = new MenuItem(56, bundle.getString(5045), null);
        invisibleItem = new MenuItem(57, bundle.getString(5046), null);
        blockItem = new MenuItem(59, bundle.getString(5048), null);
        hideItem = new MenuItem(58, bundle.getString(5047), null);
        
        // Labels left empty here are filled in for each account or contact when the menus are
        // built.
        accountItem = new MenuItem(42, "", null);
        nicknameItem = new MenuItem(25, "", null);
        addContactItem = new MenuItem(13, "", null);
        removeItem = new MenuItem(22, "", null);
        sendMessageItem = new MenuItem(30, getString(2026), null);
        connectItem = new MenuItem(41, "", null);
        disconnectItem = new MenuItem(43, "", null);
    }
    
    /**
     * contactMenu holds the status choices that statusGroup opens.
     */
    private MenuPanel menu;
    private MenuPanel contactMenu;
    
    /**
     * currentItem is the last non-string selection passed to open; selected is the raw selected
     * value, which may be a String account id, a ServiceItem or a ContactListItem.
     */
    private ChatNode currentItem;
    public Object selected;

    /**
     * Only the latest command id is kept, so a second command arriving before run clears
     * pendingAction replaces the first.
     */
    public final void actionPerformed(ActionEvent e) {

        pendingAction = e.commandId;
        
        UiUtil.dispatch(this);
    }

    public final Displayable createDisplayable() {
        
        return canvas;
    }
    
    /**
     * A String selection is treated as an account id and only rebuilds the account menu.
     */
    public final void open(ValueEvent value) {

        selected = value.value;
        
        if (selected instanceof String) {
            
            buildAccountMenu((String) selected);
        }
        else {
            
            currentItem = (ChatNode) selected;
            
            if (currentItem instanceof ServiceItem) {

                ServiceItem item = (ServiceItem) currentItem;
                
                buildAccountMenu(item.imId);
                
                ClientSession session = midlet.getSession();
                
                ProfileInfo profile = session.getAccount(item.imId);
                
                // The label shows message 5039 when the account has no profile, 5038 when its
                // status is 0, and null text otherwise.
                listScreen.setText(
                        (profile == null)
                        ? bundle.getFormattedString(5039, midlet.imLongLabel(item.imId))
                       
                        : (profile.status == 0)
                            
                            ? bundle.getFormattedString(5038, midlet.imLongLabel(item.imId))
                              : null);
                
            }
            else if (currentItem instanceof ContactListItem) {
                
                ContactListItem item = (ContactListItem) currentItem;
                
                this.buildContactMenu((ContactListItem) currentItem);
                
                if (item.contact.status != 0) {

                    listScreen.setText(bundle.getString(5040));
                }
                else {

                    listScreen.setText("");
                }
            }
        }                         
    }
    
    /**
     * Rebuilds only for ServiceItem or ContactListItem selections; a String or null selection
     * leaves the menu unchanged.
     */
    public final void refreshMenu() {

        if (selected instanceof ServiceItem) {

            buildAccountMenu(((ServiceItem)selected).imId);
        }
        else if (selected instanceof ContactListItem) {

            buildContactMenu((ContactListItem) selected);
        }
    }
    
    /**
     * Works out the target account id before acting on pendingAction. It starts from
     * selected.toString(); for non-string selections the list's current item overrides it, a
     * ServiceItem giving its imId and a ContactListItem its contact's protocol, which also sets
     * profile. profile stays null for String and service selections, which matters for commands
     * 22, 25 and 30.
     */
    public final void run() {

        String imId = selected.toString();
        
        ProfileInfo profile = null;
        
        ClientSession session = midlet.getSession();
        
        if (!(selected instanceof String)) {
        
            ChatNode item = contactList.selected;

            ServiceItem selectedAccount = (item != null && item instanceof ServiceItem) 
                ? (ServiceItem) item
                : null;

            profile = (item != null && item instanceof ContactListItem) 
                ? ((ContactListItem) item).contact
                : null;


            if (selectedAccount != null) {

                imId = selectedAccount.imId;
            }
            else
            if (profile != null) {

                imId = profile.protocol;
            }
        }
        
        // contact is the session's account for imId, or null if there is none; the status and
        // disconnect commands dereference it, so a missing account ends in the catch below.
        ListenableItem contact = midlet.getSession().getAccount(imId);
        
        try {
            
            switch(pendingAction) {
                
            case 13: {
                
                AddContactScreen addContact = new AddContactScreen(midlet, this, getFormattedString(2030, midlet.imLongLabel(imId)), imId);
                
                buildAccountMenu(imId);
                
                midlet.display(addContact);
            }
            break;
                
            // Each status command sends the new status to the session first, then mirrors it on
            // the local account: 51 sets 1, 53 sets 7, 52 sets 2, 55 sets 4, 54 sets 6, 56 sets 5,
            // 57 sets 3, 58 sets 14 and 59 sets 17.
            case 51: {
                
                session.setImStatus(imId, contact.profileLogin, 1);
                
                contact.setStatus(1);
            }
            break;
            case 53: {
                
                session.setImStatus(imId, contact.profileLogin, 7);

                contact.setStatus(7);
            }
            break;
                
            case 52: {
                
                session.setImStatus(imId, contact.profileLogin, 2);

                contact.setStatus(2);
            }
            break;
                
            case 55: {
                
                session.setImStatus(imId, contact.profileLogin, 4);
                
                contact.setStatus(4);
            }
            break;
            
                
            case 54: {

                session.setImStatus(imId, contact.profileLogin, 6);

                contact.setStatus(6);

            }
            break;

                
            case 56: {

                session.setImStatus(imId, contact.profileLogin, 5);

                contact.setStatus(5);

            }
            break;

                
            case 57: {

                session.setImStatus(imId, contact.profileLogin, 3);

                contact.setStatus(3);

            }
            break;
                
            case 58: {

                session.setImStatus(imId, contact.profileLogin, 14);

                contact.setStatus(14);

            }
            break;
                
            case 59: {

                session.setImStatus(imId, contact.profileLogin, 17);

                contact.setStatus(17);
            }
            break;
                    
            case 42:
                
                accountForm.loadAccount(imId);
            
                midlet.display(accountForm);
                
                break;
                
                
            // Without a contact profile this only shows error 4011. Otherwise a level-2
            // confirmation blocks this thread until it is answered, and only a result of 1 goes on
            // to the delete.
            case 22:
                if (profile == null) {
                    
                    midlet.getCanvas().showDialog(getString(4011), 
                                      1, 0, 4, 0);
                    
                    break;
                }
                
                int choice = midlet.getCanvas().showDialog(getFormattedString(3002, profile.profileLogin), 
                                      2, 0, 3, 0);
                
                    
                if (choice == 1) {

                    midlet.getCanvas().showDialog(getFormattedString(3018, profile.profileLogin),
                                           0, 0, 0, 3);

                    // profile.flags is passed as the group id both to the delete and to the group
                    // lookup after it.
                    RemoveProfileResult response = session.deleteImProfile(profile, profile.flags);

                    if (response.resultCode == 0) {

                        contactList.refreshList();

                        Contact group = session.getGroupById(profile.flags);


                        // When the group has no profiles left, the selection moves to the first
                        // list item before the group itself is removed.
                        if (group != null && group.getProfileCount() == 0) {

                            contactList.select(contactList.items.get(0));

                            session.removeContact(profile.flags);
                        }
                        
                        contactList.syncProtocols();

                        contactList.refreshList();
                    }
                    else {

                        midlet.getCanvas().showDialog(getString(4006), 
                                          1, 0, 4, 0);
                    }

                    // Clears priority-3 notifications whether or not the delete succeeded.
                    midlet.getCanvas().removeDialogsOfType(3);
                }
                break;
                
                
            case 41:
                if (contact == null) {
                    
                    midlet.getCanvas().showDialog(getString(4046), 1, 0, 4, 0);
                }
                else {
                
                    // Registers listScreen so later status changes on this account call its
                    // onStatusChanged, which refreshes the list and the menu.
                    contact.addListener(listScreen);

                    midlet.connectIM(contact, imId);
                    
                    buildAccountMenu(imId);
                
                    contactList.refreshList();
                }
                
                break;
                
                
            case 43: {
                // Errors during disconnect are ignored, but the finally block still marks the
                // account offline locally; with no account the finally call throws and the outer
                // catch shows error 4006.
                try {

                    if (contact != null) {

                        midlet.getSession().disconnectAccount(contact);
                    }

                    midlet.closeChatSession(imId);

                    contactList.setContactStatus(imId, 0);
                    contactList.setContactStatus(imId, 1);                
                    
                    buildAccountMenu(imId);
                    
                    contactList.refreshList();
                    
                } catch (Exception e) {
                    // failures while leaving are ignored
                } finally {

                    contact.setStatus(0);
                }

                break;
            }        
                
            case 30: {
                if (profile != null) {
                    
                    // The root menu is cut down to a single entry for command 44 before the chat
                    // opens.
                    menu.clear();
                    
                    menu.addTextItem(bundle.getString(2016), 44);
                    
                    openChatUi(profile);
                }
                break;
            }
            
            case 44:
                
                // Command 44 shows view 1 and restores the contact menu; it casts the list
                // selection, so a contact must be selected.
                midlet.display(1, null);

                buildContactMenu((ContactListItem) contactList.selected);
                
                break;

                
            case 25: {
                
                // profile.flags again serves as the group id; with no contact profile selected
                // this throws and the catch reports error 4006.
                int groupId = profile.flags;
                
                String nickname;
                
                Contact group = session.getGroupById(groupId);
                
                if (group == null) {
                    
                    break;
                }
                
                // A null result from the input dialog ends the command with no change.
                if ( (nickname = TextInputDialog.show(this, bundle.getString(2053), group.contactName, 128, 0)) == null) {

                    break;
                }
                
                nickname = nickname.trim();

                // Blank input after trimming falls back to the profile login, so the contact is
                // never renamed to an empty string.
                if (nickname.equals("")) {
                    nickname = profile.profileLogin;
                }

                ContactUpdateResult response = session.renameContact(group.contactId, nickname);
                    
                if (response.resultCode == 0) {

                    contactList.syncProtocols();

                    contactList.select((ChatNode) contactList.findContact(imId));
                }
                
                break;
            }
            }
            
        } catch(Exception e) {

            // Any failure clears priority-3 notifications if any are pending, then shows error
            // 4006 without blocking.
            if (ChatCanvas.pendingDialogs.size() > 0) {

                midlet.getCanvas().removeDialogsOfType(3);
            }

            midlet.getCanvas().showDialog(getString(4006), 1, 0, 4, 0);
        }
        
        // On every path the screen repaints and pendingAction returns to 0.
        listScreen.requestRepaint();
        
        pendingAction = 0;
    }
    
    /**
     * An existing chat screen for this protocol and login is refreshed and shown; otherwise a new
     * session starts only when the contact is online, so an offline contact with no chat screen
     * gets nothing.
     */
    public final void openChatUi(ProfileInfo profile) {

        BaseChatScreen chatUI;

        chatUI = midlet.getChatUI(profile.protocol, profile.profileLogin); 
        
        if (chatUI != null) {

        	chatUI.update();
            midlet.currentPage = chatUI;
            midlet.display(chatUI);
        }
        else
        if (profile.isOnline()) {

            midlet.startIMSession(profile);
        }
    }

    /**
     * Rebuilds the list from services, skipping ids that checkHideService reports, and ends with
     * the "CBE" account menu. It is synchronized so two reloads cannot interleave their clear and
     * add steps. With services null, the list is just cleared and refreshed and the menu stays as
     * it was.
     */
    public final synchronized void loadServices() {

        contactList.clearItems();
        
        if (this.services != null) {
            
            for(int i = 0; i < services.length; i++) {
                

                String serviceId = services[i].label;

                ServiceItem item = new ServiceItem(serviceId, midlet);

                if (midlet.checkHideService(serviceId)) {
                    continue;
                    
                } else {
                
                    contactList.addContact(item);
                }
            }
            
            buildAccountMenu("CBE");
        }
        
        contactList.refreshList();
    }

    /**
     * Clears both menus and refills them for imId. "CBE" always gets add-contact, a three-entry
     * status submenu and account settings. Any other id gets disconnect, add-contact and a status
     * submenu while its profile's status is non-zero, only connect while that status is 0, and
     * nothing extra without a profile; the account-settings entry is added in every case. The
     * MenuItem objects are shared, so each call overwrites their labels and icons.
     */
    private void buildAccountMenu(String imId) {
        
        ProfileInfo profile = midlet.getSession().getAccount(imId); 
        
        menu.clear();

        contactMenu.clear();
        
        ImageCache imgCache = ImageCache.getInstance();
        
        if (imId.equals("CBE")) {
            
            addContactItem.label = bundle.getFormattedString(2030, midlet.imLongLabel(imId));
                    
            menu.addItem(addContactItem);
            
            // Status icons come from the image cache, keyed by the id and the status code each
            // entry sets: 1, 2 and 7.
            availableItem.image = imgCache.getIcon(imId, 1);
            awayItem.image = imgCache.getIcon(imId, 2);
            busyItem.image = imgCache.getIcon(imId, 7);

            contactMenu.addItem(availableItem);
            contactMenu.addItem(awayItem);
            contactMenu.addItem(busyItem);

            statusGroup.setMenu(contactMenu);

            menu.addItem(statusGroup);
            
            accountItem.label = bundle.getFormattedString(2049, midlet.imLongLabel(imId));
                    
            menu.addItem(accountItem);
            
        }
        else {
            
            availableItem.image = imgCache.getIcon(imId, 1);
            awayItem.image = imgCache.getIcon(imId, 2);
            busyItem.image = imgCache.getIcon(imId, 7);
            
            if (profile != null && profile.status != 0) {

                disconnectItem.label = bundle.getFormattedString(2010, midlet.imLongLabel(imId));

                menu.addItem(disconnectItem);

                addContactItem.label = bundle.getFormattedString(2030, midlet.imLongLabel(imId));
                        
                menu.addItem(addContactItem);

                contactMenu.addItem(availableItem);
                contactMenu.addItem(awayItem);

                // MSN and YIM add busy plus three more states, and ICQ and AIM add their own
                // extras; other protocols keep only available and away. The extra entries reuse
                // the icons for status codes 2 and 7.
                if (profile.protocol.equals("MSN") ||
                    profile.protocol.equals("YIM")) {

                    contactMenu.addItem(busyItem); 
                    
                    idleItem.image = imgCache.getIcon(imId, 2);
                    offlineItem.image = imgCache.getIcon(imId, 2);
                    dndItem.image = imgCache.getIcon(imId, 7);
                    
                    contactMenu.addItem(idleItem);
                    contactMenu.addItem(offlineItem);
                    contactMenu.addItem(dndItem);
                    
                }
                else
                if (profile.protocol.equals("ICQ")) {
                    
                    invisibleItem.image = imgCache.getIcon(imId, 2);
                    hideItem.image = imgCache.getIcon(imId, 7);
                    blockItem.image = imgCache.getIcon(imId, 7);
                    
                    contactMenu.addItem(invisibleItem);
                    contactMenu.addItem(hideItem);
                    contactMenu.addItem(blockItem);
                }
                else
                if (profile.protocol.equals("AIM")) {

                    invisibleItem.image = imgCache.getIcon(imId, 2);
                    
                    contactMenu.addItem(invisibleItem);
                }

                statusGroup.setMenu(contactMenu);

                menu.addItem(statusGroup);
            }
            else if (profile != null) {

                connectItem.label = bundle.getFormattedString(2040, midlet.imLongLabel(imId));
                
                menu.addItem(connectItem);
            }
            
            accountItem.label = bundle.getFormattedString(2049, midlet.imLongLabel(imId));
                    
            menu.addItem(accountItem);
        }
    }
    
    /**
     * Send-message is offered only for online contacts, while remove and nickname are always
     * added; the cast requires item.contact to be a ProfileInfo.
     */
    private void buildContactMenu(ContactListItem item) {
      
        menu.clear();
        
        if (item.contact.isOnline()) {
            
            menu.addItem(sendMessageItem);
        }
        
        removeItem.label = getFormattedString(
                2001, 
                midlet.imLongLabel(((ProfileInfo)item.contact).protocol));
        
        menu.addItem(removeItem);

        nicknameItem.label = this.getString(2053);
        
        menu.addItem(nicknameItem);
    }
}
