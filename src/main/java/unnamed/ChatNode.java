package unnamed;

import j2me.chatblazer.client.MEClientMIDlet;

import javax.microedition.lcdui.Graphics;

/** Part of view hierarchy, like group, tree folder or contact. */
public abstract class ChatNode implements SortNamed {
    public boolean expanded;
    public boolean selected;
    public int level, top, height;
    public ChatNode parent;
    public MEClientMIDlet midlet;


    /**
     * Called to paint node image on Graphics starting from x,y and
     * width determined by width. Viewport describes screen offset and
     * height for items which may scroll out of view.
     */
    public abstract int paint( Graphics g, int x, int y, int width, Viewport port );
    public abstract Dimension measure();

    /** Paints a one-line row's frame (selection box) at y and sets the text colour; returns the row height. */
    protected final int paintRow( Graphics g, int x, int y, int width ) {
        top = y;
        height = Math.max( g.getFont().getHeight(), 16 ) + 2 + 2;
        if ( selected ) {
            g.setColor( 0 );
            g.fillRect( x, y, width - 1, height - 1 );
            g.setColor( 12601887 );
            g.drawRect( x, y, width - 1, height - 1 );
        }
        g.setColor( 16777215 );
        return height;
    }
    public final ChatNode nextSibling() {
        if ( parent == null ) return null;
        return parent.findSibling( this, 1 );
    }

    public abstract ChatNode findSibling( ChatNode itemName, int step );
    public final ChatNode previousSibling() {
        if ( parent == null ) return null;
        return parent.findSibling( this, -1 );
    }

    /** Changes expanded state. Returns true, if any subcontacts. */
    public boolean toggle() {
        if ( childCount() > 0 ) {
            expanded = !expanded;
            return true;
        }
        return false; 
    }

    /** Returns childCount of subnodes. */
    public int childCount() { return 0; }
    /** Returns I-th subnode. */
    public ChatNode childAt( int index ) { return null; }
    public String getSortName() { return null; }

}
