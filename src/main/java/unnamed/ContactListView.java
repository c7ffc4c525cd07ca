/*
 * Holds the top-level ChatNode rows of the contact list, paints them stacked in a scroller and
 * moves one selection through the node tree on key and focus events. select flags a node, scrolls
 * it into view, notifies the listener and lays out the scroller again. syncProtocols and
 * setContactStatus rebuild or refresh the per-protocol ServiceItem rows from the MIDlet, and both
 * end in refreshList.
 */
package unnamed;

import j2me.chatblazer.client.MEClientMIDlet;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

/** ContactListView view controller. */
public final class ContactListView extends Component {
    public ScrollPanel      scroller;
    public NodeList items = new NodeList( null );
    public ChatNode    selected;
    public static  Font     defaultFont  = Font.getDefaultFont();
    public ChatController listener;
    /**
     * Selection set aside by onMessage for any commandId other than 513, and selected again when
     * 513 arrives.
     */
    private ChatNode pending;
    private ChatController chatController;
    private MEClientMIDlet midlet;

    public ContactListView( ChatController controller )  {
        this.midlet = controller.midlet;
        chatController = controller;
    }


    /** Returns true, if the list contains any items. */
    public final boolean hasItems() {
        return items.size() > 0;
    }


    /** Measures total height of all items, binding each of them to the MIDlet. */
    public final Dimension getMinimumSize( Dimension size ) {
        // Heights are added to whatever the passed Dimension already holds, and width is left
        // untouched; three rows of 20 on a fresh Dimension give height 60.
        if ( size == null ) size = new Dimension();
        for( int i = 0; i < items.size(); i++ ) {
            ChatNode node = items.get( i );
            node.midlet = midlet;
            size.height += node.measure().height;
        }
        return size;
    }


    /** Paints tree of loaded ChatNode items on given Graphics. */
    public final void paint( Graphics g, int colorMode ) {
        g.setColor( 0xffffff );
        g.setFont( defaultFont );

        int height = 0;
        Viewport viewport = new Viewport();
        if ( scroller != null ) {
            viewport.height = scroller.getHeight2();
            viewport.offset = scroller.offset;
        } else viewport.height = getHeight2();

        for( int i = 0; i < items.size(); i++ ) {
            int addHeight = items.get( i ).paint( g, 0, height, getWidth(), viewport );
            height += addHeight;
            // Painting stops after the first row whose end lies past the viewport's bottom; with
            // offset 40 and height 100 that is the first row ending below 140.
            if ( height > viewport.offset + viewport.height ) return;
        }
    }


   // Event methods

    /** Processes specified FocusEvent message. */
    public final void onMessage( FocusEvent message ) {
        // On 513 a pending node wins; with none pending and no ChatNode selected in the
        // controller, the first item is chosen; with none pending but a ChatNode in the
        // controller, nothing changes. Any other id parks the selection in pending and unflags it.
        if ( message.commandId == 513 ) {
            // restores the previous selection, or selects the first item if there is none
            if ( pending == null && ( chatController.selected == null ||
                   (!( chatController.selected instanceof ChatNode )) ) ) { if ( hasItems() ) select( items.get(0) ); return; }
            if ( pending != null ) { select( pending ); return; }
        } else if ( !( selected == null  ) ) { pending = selected;  selected.selected = false; selected = null; requestRepaint(); }
    }


    /** Selects node being previous or next of selected one. */
    private void selectNeighbor( int direction ) {
        ChatNode next = null;
        if ( selected == null ) {
            if ( items.size() > 0 ) select( items.get( 0 ) );
        } else {
            if ( selected instanceof ServiceItem ) {
                ServiceItem group = (ServiceItem)selected;
                if ( direction > 0 ) {
                    // Moving down from a visible, expanded service row enters its first child;
                    // otherwise it goes to the next sibling.
                    if ( group.visible && group.expanded && group.childCount() > 0 ) next = group.childAt( 0 );
                    else next = group.nextSibling();
                } else {
                    // Moving up lands on the previous sibling's last child, going one level deeper
                    // if that child is expanded, or on the sibling itself; with no previous
                    // sibling nothing moves.
                    ServiceItem prev = (ServiceItem)group.previousSibling();
                    if ( prev != null ) {
                        if ( prev.visible && prev.expanded && prev.childCount() > 0 ) {
                            next = prev.childAt( prev.childCount() -1 );
                            if ( next.expanded && next.childCount() > 0 ) next = next.childAt( next.childCount() -1 );    
                        } else next = prev;
                    }
                }
            } else if ( selected instanceof ContactListItem ) {
                // A contact row moves to its sibling; past the last child it continues with the
                // parent's next sibling, and moving up past the first child selects the parent.
                if ( direction > 0 ) {
                    next = selected.nextSibling();
                    if ( next == null ) next = (selected.parent).nextSibling();
                } else {
                    next = selected.previousSibling();
                    if ( next == null ) next = selected.parent;
                }
            }
        }
        if ( next != null ) select( next );
    }


    /** Selects specified node as active one. If it has listener, fires open(). */
    public final synchronized void select( ChatNode node ) {
        // node must be non-null; the old node is unflagged first so only one node carries selected
        // = true.
        if ( selected != null  ) selected.selected = false;
        node.selected = true;
        selected = node;
        ensureVisible( selected );
        if ( listener != null && selected != null ) listener.open( new ValueEvent( this, selected ) );
        scroller.layoutChildren();
    }


    /** Internal: scrolls view to display selected node. */
    private void ensureVisible( ChatNode node ) {
        if ( scroller == null ) return;
        int offset = scroller.offset; //relative y
        int height = scroller.getHeight2();

        // With offset 0 and height 100, a node at top 90 and height 20 has bottom 110, so the view
        // scrolls by 10; a node at top 30 with offset 50 scrolls by -20.
        int bottom = node.top + node.height;
        if ( bottom > offset + height ) {
            int scrollAt = bottom - height;
            scroller.scrollBy( scrollAt - offset );
            return;
        } else if ( node.top < offset ) {
            scroller.scrollBy( node.top - offset );
            return;
        }
    }


   // Actions

    /** Handles event. Processes keys for item navigation etc. */
    public final void handleEvent( KeyEvent what ) {
        // 6 and 1 step forward and backward through the tree, 8 acts on the selected node, and 2
        // climbs from a child row to its parent.
        switch( what.gameAction ) {
            case 6: selectNeighbor( 1 ); return;
            case 1: selectNeighbor( -1 ); return;
            case 8:
                // The else belongs to the toggle test: a node with children only expands or
                // collapses, and only a childless node is opened; with nothing selected the case
                // just breaks.
                if ( selected != null ) if ( selected.toggle() ) { parent.layoutChildren();  return; }
                else {
                    if ( selected instanceof ContactListItem ) {
                        //open ChatScreen
                        chatController.openChatUi( ( (ContactListItem)selected ).contact );
                        return;
                    } else if ( selected instanceof ServiceItem ) {
                        ServiceItem group = (ServiceItem)selected;
                        // A childless service row looks up the session account for its imId: no
                        // account queues pendingAction 42, status 0 queues 41, and any other
                        // status does nothing.
                        ProfileInfo profile = midlet.getSession().getAccount( group.imId );
                        if( profile == null ) {
                            chatController.pendingAction = 42;

                            UiUtil.dispatch( chatController ); return;
                        }
                        if( profile.status == 0 ) {
                            chatController.pendingAction = 41;
                            UiUtil.dispatch( chatController ); return;
                        } else return;
                    }
                }
                break;
                case 2: 
                    if ( selected != null && selected.parent != null )
                    if ( selected instanceof ContactListItem || selected instanceof UserListItem ) {
                    select( this.selected.parent );
                    parent.layoutChildren();
                    }
                    break;

        }
    }


   // Contacts management

    /** Adds new group with specified ID and name to end of list. */
    public final void addGroup( Group group ) {
        NodeList item = new NodeList( group );
        item.expanded = true;
        item.refresh();
        items.add( item );
    }

    /** Adds new non-group contact to end of list. */
    public final void addContact( ServiceItem event ) {
        event.expanded = true;
        event.refresh();
        items.add( event );
    }
    

   // Update

    /** Refreshes contact list view after updates in contacts database. */
    public final synchronized void refreshList() {
        // The first item is only a fallback; a ChatNode selected in the controller is selected
        // afterwards and wins.
        if ( selected == null && hasItems() ) select( ( ChatNode )items.get( 0 ) );
        chatController.refreshMenu();
        // The controller's selected may also hold a protocol id string, as syncProtocols sets it,
        // so only a ChatNode is selected again.
        if ( chatController.selected instanceof ChatNode ) 
            select( (ChatNode)chatController.selected ); 
        scroller.layoutChildren();
    }




   // Clearing and syncing

    /** Clears ContactListView from all items. */
    public final void clearItems() {
        items.clear();
        selected = null;
    }


    /** Syncrhonizes protocol list representation for new list from server. */
    public final synchronized void syncProtocols() {
        // Each permitted protocol's row is removed if the service is hidden, else refreshed; a
        // missing row is created unless hidden.
        for( int i = 0; i < midlet.getPermittedIMProtocols().length; i++ ) {
            String imId = midlet.getPermittedIMProtocols()[ i ].label;
            boolean present = false;
            for( int i2 = 0; i2 < items.size(); i2++ ) {
                ServiceItem gr2 = (ServiceItem)items.get( i2 );
                if ( gr2.imId.equals( imId ) ) {
                    present = true;
                    if( midlet.checkHideService( imId ) ) {
                        // Before a hidden row is removed, selected and pending are cleared if they
                        // point at it or at a contact of that protocol.
                        if( selected == gr2 ) selected = null;
                        else if( selected instanceof ContactListItem ) {
                            ContactListItem l = ( ContactListItem )selected;
                            if( ((ProfileInfo)l.contact).protocol.equals( imId ) ) selected = null;
                        }
                        if( pending == gr2 || pending instanceof ContactListItem && ((ProfileInfo)((ContactListItem)pending).contact).protocol.equals( imId ) ) pending = null;
                        items.remove( gr2 );
                    } else gr2.refresh();
                }
            }
            if ( !present ) {
                ServiceItem gr1 = new ServiceItem( imId, midlet );
                if( !midlet.checkHideService( imId ) ) {
                    items.add( gr1 );
                    // An auto-connect service becomes the controller's selection as its imId
                    // string, and pendingAction 41 is dispatched at once.
                    if( midlet.checkAutoConnect( imId ) ) {
                    chatController.selected = imId;
                    chatController.pendingAction =  41;
                    UiUtil.dispatch( chatController );
                    }
                    gr1.refresh();
                }
            }
        }
        refreshList();
    }


    /** Changes status of ServiceItem with given imId. */
    public final void setContactStatus( String imId, int status ) {
        for( int i = 0; i < items.size(); i++ ) {
            ServiceItem gr1 = (ServiceItem)items.get( i );
            if ( gr1.imId.equals( imId ) ) {
                gr1.displayState = status;
                gr1.refresh();
            }
        }
        refreshList();
    }


    /** Finds ServiceItem for entity defined by protocol name. */
    public final ServiceItem findContact( String event ) {
        for ( int i = 0; i < items.size(); i++ ) {
            ServiceItem  group = (ServiceItem )items.get( i );
            if ( group.imId.equals( event ) ) return group;
        }
        return null;
    }

}
