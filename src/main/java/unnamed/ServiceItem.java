/*
 * Draws one IM service as a collapsible contact-list row with its buddy rows indented below it.
 * refresh rebuilds items from the session's groups. measure and paint walk that same vector only
 * while the row is visible and expanded, and childAt and findSibling let the list view navigate
 * it. items is only ever replaced, never edited in place, so a reader holding the old reference
 * keeps a complete list.
 */
package unnamed;

import j2me.chatblazer.client.MEClientMIDlet;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/** Row of one IM service in the contact list, with the buddies of that service under it. */
public final class ServiceItem extends ChatNode {
    public String imId;
    public boolean visible = true;
    public int displayState;
    private Vector items = new Vector();

    public ServiceItem( String imId, MEClientMIDlet midlet ) {
        this.imId = imId;
        this.midlet = midlet;
    }


    /** Rebuilds the buddy rows from the contacts that have a profile for this service, online ones first. */
    public final void refresh() {
        Vector rows = new Vector();
        ClientSession session = midlet.getSession();
        if ( session != null ) {
            Group[] groups = session.getCategories();
            for ( int i = 0; i < groups.length; i++ ) {
                Contact[] members = groups[i].getMembers();
                for ( int j = 0; j < members.length; j++ ) {
                    ProfileInfo profile = members[j].getProfile( imId );
                    if ( profile != null ) insertSorted( rows, rowFor( profile ) );
                }
            }
        }
        items = rows;
    }

    /** The statuses of the buddies have arrived: shows them. */
    public final void markLoaded() {
        refresh();
    }

    /** Drops the buddy rows. */
    public final void clearItems() {
        items = new Vector();
    }

    private ContactListItem rowFor( ProfileInfo profile ) {
        // An existing row for the same profile object is reused, so its state survives a refresh;
        // only a new profile gets a new row, with this item set as its parent.
        for ( int i = 0; i < items.size(); i++ ) {
            ContactListItem row = (ContactListItem)items.elementAt( i );
            if ( row.contact == profile ) return row;
        }
        ContactListItem row = new ContactListItem( profile );
        row.parent = this;
        return row;
    }

    private static void insertSorted( Vector rows, ContactListItem row ) {
        ContactComparator order = new ContactComparator();
        int i = 0;
        while ( i < rows.size() && order.compare( rows.elementAt( i ), row ) <= 0 ) i++;
        rows.insertElementAt( row, i );
    }


    public final Dimension measure() {
        Dimension size = new Dimension();
        // The header height is the larger of the font height and 16, plus 4 pixels of padding, so
        // a 12-pixel font gives 20; when expanded, each child's measured height is added.
        size.height = Math.max( ContactListView.defaultFont.getHeight(), 16 ) + 2 + 2;
        if ( visible && expanded ) {
            Vector rows = items;
            for ( int i = 0; i < rows.size(); i++ ) size.height += ((ChatNode)rows.elementAt( i )).measure().height;
        }
        return size;
    }

    public final int paint( Graphics g, int x, int y, int width, Viewport viewport ) {
        int rowHeight = paintRow( g, x, y, width );
        int textX = x + 3;
        ClientSession session = midlet.getSession();
        ProfileInfo account = session == null ? null : session.getAccount( imId );
        // Status 0 is used to pick the icon when the session or the account is missing.
        Image icon = ImageCache.getInstance().getIcon( imId, account == null ? 0 : account.status );
        if ( icon != null ) {
            g.drawImage( icon, textX, y + ( rowHeight - icon.getHeight() ) / 2, 0 );
            textX += icon.getWidth() + 3;
        }
        // The label gets the width left after the icon, minus 3 pixels at the right edge.
        g.drawString( TruncatedTextBase.truncate( g.getFont(), getSortName(), width - ( textX - x ) - 3 ),
                      textX, y + ( rowHeight - g.getFont().getHeight() ) / 2, 0 );
        int total = rowHeight;
        if ( visible && expanded ) {
            Vector rows = items;
            // Children are drawn 10 pixels in and stacked on the running total, so each row starts
            // where the previous one ended.
            for ( int i = 0; i < rows.size(); i++ )
                total += ((ChatNode)rows.elementAt( i )).paint( g, x + 10, y + total, width - 10, viewport );
        }
        // The total height drawn is kept in level and also returned to the caller.
        this.level = total;
        return total;
    }

    public final String getSortName() {
        return midlet.imLongLabel( imId );
    }

    public final int childCount() {
        return items.size();
    }

    public final ChatNode childAt( int index ) {
        Vector rows = items;
        // An index out of range gives null instead of throwing.
        return index >= 0 && index < rows.size() ? (ChatNode)rows.elementAt( index ) : null;
    }

    public final ChatNode findSibling( ChatNode node, int step ) {
        Vector rows = items;
        int i = rows.indexOf( node ) + step;
        // The contains test is needed because indexOf returns -1 for an unknown node, and with
        // step 1 that would give index 0 and a wrong sibling; a step past either end also gives
        // null.
        return rows.contains( node ) && i >= 0 && i < rows.size() ? (ChatNode)rows.elementAt( i ) : null;
    }
}
