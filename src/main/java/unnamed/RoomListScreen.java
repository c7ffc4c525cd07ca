/*
 * Shows the channel registry as a scrollable tree of rooms and room groups, and lets the user join
 * a room, open channel options or go back to a chat room. RootSearcher copies the registry into
 * TreeNode objects. onResult rebuilds that copy in full, and onItemAction patches one node at a
 * time, while ItemTreeView draws the nodes and tracks the selection. actionPerformed and
 * handleEvent both read the selection through getSelectedItem and pass it to the midlet. update
 * sets the soft-key menu and adds or drops its third entry, so it has to run whenever the screen
 * is shown.
 */
package unnamed;

import j2me.chatblazer.client.MEClientMIDlet;

import java.util.Vector;

import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Image;

public final class RoomListScreen extends BaseScreen implements CanvasScreen, ActionListener, EventHandler {

	private RootSearcher searcher;
    private ChannelRegistry channelRegistry;
    private ItemTreeView treeView;
	private ImageLabelComponent view;
    private ScrollPanel scrollPanel;
    private MenuPanel menu;
    
    public RoomListScreen(MEClientMIDlet dlet)
    {
        super(dlet);
        
        // The registry has to be stored before RootSearcher is built, because the RootSearcher
        // constructor reads owner.channelRegistry.rootNode.
        channelRegistry = midlet.getChannelStore();
        
    	searcher = new RootSearcher(this);
        
    	treeView = new ItemTreeView(searcher);
        // The tree view reports item events back to this screen and keeps a reference to the
        // scroll panel that wraps it, so it can scroll itself.
        treeView.eventHandler = this;
        
        scrollPanel = new ScrollPanel(treeView);
        treeView.scrollPane = scrollPanel;
        
        view = new ImageLabelComponent(getString(1008), null, scrollPanel);
        
        // The numbers passed to addTextItem here and in update are the command ids that
        // actionPerformed switches on.
        menu = new MenuPanel(getString(2048), 0, this);
        menu.addTextItem(getString(2014), 0);
        menu.addTextItem(getString(2046), 1);
    }

    public final void actionPerformed(ActionEvent event)
    {
        switch (event.commandId)
        {
            // With no selected tree node, or a selected node without a channel, nothing happens.
            case 0:
            {
                ListModelBase selected;
                
                if ((selected = getSelectedItem()) != null)
                {
                    midlet.channelSelected(selected, this, midlet.getCurrentDisplayable());
                }
            }
            break;
            
            case 1:
            {
            	// The options screen gets this screen as previousScreen so that it can return
            	// here.
            	ChannelOptionsScreen screen;
                
                (screen = new ChannelOptionsScreen(midlet)).previousScreen = this;
                
                midlet.display(screen);
            }
            break;
            
            case 2:
                
                // A chat room underneath is refreshed before it is shown again.
                if(super.previousScreen instanceof ChatRoomScreen)
                	((ChatRoomScreen)super.previousScreen).update();
                
                midlet.display(super.previousScreen);
                break;
        }
    }
    
	public final Displayable createDisplayable()
    {
        return midlet.getCanvas();
    }
	
    public final void onResult(int i)
    {
    	// The canvas mode is set for every result, but only result 11 rebuilds the tree.
    	midlet.getCanvas().mode = 2;
    	
        if(i == 11)
        {
	        // Rebuilding replaces the old nodes, so the selection is reset to the first top-level
	        // node, or to nothing when the registry root has no items.
	        searcher.rebuild();
	        
	        treeView.dismiss();
	        treeView.setSelected(searcher.root.getFirstChild());
	        
	        midlet.display(this);
        }
    }

    public final void onItemAction(int action, ListModelBase item)
    {
        // Only RoomChannel and RoomGroupChannel items map to a registry node; any other item
        // leaves node null and the method does nothing.
        RoomTreeNode node = null;
        
        if (item instanceof RoomChannel)
        {
            node = channelRegistry.findNode(((RoomChannel) item).channelId);
            
        }
        else if (item instanceof RoomGroupChannel)
        {
            node = channelRegistry.findNode(((RoomGroupChannel) item).roomId);
        }
        
        if (node != null)
        {
            RoomGroupNode parent;
            
            // A parent id that the registry does not know is treated as the root, so top-level
            // rooms attach under the tree's root.
            if ((parent = channelRegistry.getNode(node.getParentId())) == null)
            {
                parent = channelRegistry.rootNode;
            }
            
            TreeNode treeNode;
            
            // When the parent has no tree node, the tree is not changed, but the layout and scroll
            // below still run.
            if ((treeNode = searcher.find(parent)) != null)
            {
                if (action == 21)
                {
                    // Action 21 appends a node built the same way populate builds one. Action 20
                    // removes the child whose data is this registry node, which matches because
                    // populate stores registry nodes as TreeNode data. Any other action changes
                    // nothing.
                    treeNode.addChild(new TreeNode(node, getItemLabel(node), getItemIcon(node)));
                }
                else if (action == 20)
                {
                    treeNode.removeChild(node);
                }
                
                searcher.notifyEnd();
                searcher.notifyStart();
            }
            
            // After any change the panel lays itself out again and scrolls to the selected node so
            // that node stays in view.
            scrollPanel.layoutChildren();
            
            if ((treeNode = treeView.selectedItem) != null)
            {
                treeView.scrollToItem(treeNode);
            }
        }
    }
    
    /**
     * A room's label comes from message 1010, filled with the room's name and its user count as
     * text, so a room with 5 users gets its name and "5"; a group shows only its name.
     */
    private String getItemLabel(RoomTreeNode item)
    {
        if (item instanceof RoomNode)
        {
            return midlet.getBundle().getFormattedString(1010,
                    new String[] {
                    item.getName(), new Integer(((RoomNode) item).room.userCount).toString() });
        }
        
        return item.getName();
    }
    
    private static Image getItemIcon(RoomTreeNode item)
    {
        Image image = null;
        
        // Channel kind 2 gets the room-group icon and kind 1 the room icon; any other kind, or a
        // node without a channel, gets no icon.
        if (item.channel != null)
        {
            int kind;
            
            if ((kind = item.channel.count) == 2)
            {
                image = ImageCache.getInstance().getImage("roomGroup");
            }
            else if (kind == 1)
            {
                image = ImageCache.getInstance().getImage("room");
            }
        }
        
        return image;
    }

    private ListModelBase getSelectedItem()
    {
        if (treeView.selectedItem == null)
        {
            return null;
        }
        
        // Tree nodes built by this class carry a registry node as data, so the cast yields that
        // node, and the result is the channel it wraps.
        return ((RoomTreeNode) treeView.selectedItem.data).channel;
    }

    public final void onJoinResult(int i)
    {
    	String text = null;
    	
        // -1 only shows this screen again, 1 to 6 each pick a message to show in a dialog, and any
        // other value does nothing.
        switch (i)
        {
            case -1:
                midlet.display(this);
            	break;
            case 1:
                text = bundle.getString(4022);
                break;
            case 2:
                text = bundle.getString(4012);
                break;
            case 3:
                text = bundle.getString(3033);
                break;
            case 4:
                text = bundle.getString(4021);
                break;
            case 5:
                text = bundle.getString(3032);
                break;
            case 6:
                text = bundle.getString(3011);
                break;
        }
        
        if(text != null)
        {
        	midlet.getCanvas().mode = 2;
        	midlet.getCanvas().showDialog(text,1,0,4,0);
        }
    }

    public final Component getScreen()
    {
        return view;
    }

    public final void update()
    {
        // The menu is set as the soft key every time the screen is shown.
        midlet.getCanvas().setSoftKey(menu, 1);
        
        // The third entry, which returns to the chat, exists only while the previous screen is a
        // chat room; with a previous screen of another kind the menu is left as it is.
        if (super.previousScreen == null && menu.getItemCount() > 2)
        {
            menu.removeItem(2);
            return;
        }
        else if (super.previousScreen != null && super.previousScreen instanceof ChatRoomScreen && menu.getItemCount() < 3)
        {
            menu.addTextItem(getString(2033), 2);
        }
    }
    
    public final void handleEvent(KeyEvent cell)
    {
        ListModelBase selected;

        // Game action 8 on a selected room joins it, the same way command 0 does; room groups are
        // ignored here.
        if (cell.gameAction == 8 && (selected = getSelectedItem()) != null)
        {
            if (selected instanceof RoomChannel)
            {                	
                midlet.channelSelected(selected, this, midlet.getCurrentDisplayable());
            }
        }
    }
    
    /**
     * Builds the TreeNode copy of the registry. Its root stands for the registry root and is
     * labelled with the "site" parameter, or with a default when that parameter is unset.
     */
    private final class RootSearcher extends NodeSearcher
    {
        private final RoomListScreen owner;
        
        public RootSearcher (RoomListScreen owner)
        {
            super(new TreeNode(owner.channelRegistry.rootNode, owner.midlet.getParam("site", ""), null));
            
            this.owner = owner;
        }
        
        public final void rebuild()
        {
            reset();
            
            RoomTreeNode node;
            TreeNode treeNode;
            
            node = owner.channelRegistry.rootNode;
            (treeNode = root).enabled = false;
            
            populate(node, treeNode);
        }

        /**
         * Adds one tree node per registry child, in getItems order, then recurses into each child
         * that has its own item list; a null list marks a leaf. For example, a group that holds
         * two rooms yields two leaf nodes under the group's node.
         */
        private void populate(RoomTreeNode parent, TreeNode node)
        {
            Vector children;
            
            if ((children = parent.getItems()) != null)
            {
                RoomTreeNode child;
                RoomTreeNode childResult;
                
                for (int i = 0; i < children.size(); i++) {
                	child = (RoomTreeNode)children.elementAt(i);
                    node.addChild(new TreeNode(child, owner.getItemLabel(child), getItemIcon(child)));
                }
                
                for (int i = 0; i < node.getChildCount(); i++)
                {
                    childResult = (RoomTreeNode) node.getChild(i).data;
                    
                    if (childResult.getItems() != null)
                    {
                        populate(childResult, node.getChild(i));
                    }
                }
            }
        }
    }
}
