/*
 * Keeps wrapped text lines in a clipped box and scrolls them vertically by moving textY, the y of
 * the first line within the inner area. setBounds must run before setText, because wrapping and
 * anchoring use the inner width it computes; scrollStep is called repeatedly to animate, and paint
 * draws the current state.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

/**
 * Clipped text box whose wrapped lines can scroll vertically.
 */
public final class ScrollingTextBox {
    private boolean fits;
    private String[] lines = new String[0];
    public  int textY, originX, originY, width, height;
    private int innerX, innerWidth, innerY, innerHeight, anchorX, mode;
    public boolean visible = true, wrap;
    public int color = 0xffffff;
    public PortalListItem  owner;
    private int         anchor;
    public final void setBounds( PortalListItem owner, int originX, int originY, int width, int height ) {
        this.owner = owner;
        this.originX = originX; this.originY = originY; this.width = width; this.height = height;
        // The inner area is inset by 2 pixels on each side, so a 100 by 40 box gives a 96 by 36
        // text area.
        innerX = 2; innerWidth = this.width - 4;
        innerY = 2; innerHeight = this.height - 4;
    }


    /** Appends wrapped text to this box using specified anchor. */
    public final void setText( String text, int anchor ) {
        // New lines are appended to earlier ones rather than replacing them; only clear empties
        // the box.
        String[] add = Utils.wrapText( text, innerWidth, PortalCanvas.smallFont );

        this.anchor = anchor;
        switch ( this.anchor ) {
            // anchorX puts the drawing x at the inner area's centre, left edge or right edge; any
            // other anchor falls back to top-left.
            case Graphics.TOP|Graphics.HCENTER: anchorX = innerWidth >> 1; break;
        	case Graphics.TOP|Graphics.LEFT: anchorX = 0; break;
        	case Graphics.TOP|Graphics.RIGHT: anchorX = innerWidth;  break;
            default: this.anchor = Graphics.TOP|Graphics.LEFT;  anchorX = 0;
        }
        textY = innerHeight;
        appendLines ( add );
        // fits is judged over all lines so far: with fontHeight 12 and innerHeight 36, three lines
        // fit and show from the top, while four start below the box at textY 36 and must scroll
        // in.
        fits = lines.length * PortalCanvas.fontHeight <= innerHeight;
        if ( fits ) textY = 0;
    }


    /** Appends supplied lines to bottom of this box. */
    private void appendLines( String[] toAdd ) {
        String[] result = new String[ lines.length + toAdd.length ];
        System.arraycopy( lines, 0, result, 0, lines.length );
        System.arraycopy( toAdd, 0, result, lines.length, toAdd.length );
        lines = result;
    }

    public final void clear() {
        lines = new String[ 0 ];
        resetScroll();
    }


    private void resetScroll() {
        textY = innerHeight;
    }


    /**
     * Advances scrolling of the text by one step according to the mode.
     */
    public final void scrollStep() {
        // Mode 0 moves up 1 pixel per step and restarts from the bottom once the last line passes
        // the top; when not visible and not wrap, it stops when the last line reaches the bottom.
        // Modes 1 and 2 move down or up by 6 while visible and by 5 otherwise.
        switch ( mode ) {
            case 0:
                if ( fits ) break;
                if ( visible ) {
                    if ( textY + (lines.length)*PortalCanvas.fontHeight < 0 ) { textY = innerHeight; }
                    else textY -= 1;
                } else
                if ( !wrap && lines.length * PortalCanvas.fontHeight + textY > innerHeight ) textY -= 1;
                break;

            case 1 :
                if ( visible ) {
                    if ( textY > innerHeight ) { textY = -(lines.length)*PortalCanvas.fontHeight; }
                    else textY += 6;
                } else {
                    if ( textY < 0  ) textY += 5;
                }
                break;

            case 2:
                if ( visible ) {
                    if ( textY + (lines.length)*PortalCanvas.fontHeight < 0 ) { textY = innerHeight; }
                    else textY -= 6;
                } else  {
                    if ( textY + (lines.length)*PortalCanvas.fontHeight > innerHeight ) textY -= 5;
                }
                break;
        }
    }


    /** Paints visible lines of this box on provided Graphics. */
    public final void paint( Graphics g ) {
        g.translate( originX, originY );
        g.translate( innerX, innerY );

        int cx = g.getClipX();
        int cy = g.getClipY();
        int cw = g.getClipWidth();
        int ch = g.getClipHeight();
        g.clipRect( 0, 0, innerWidth, innerHeight );

        int y = textY;
        g.setFont( PortalCanvas.smallFont );
        g.setColor( color );
        for ( int i = 0; i < lines.length && y < innerHeight; i++, y += PortalCanvas.fontHeight ) {
            g.drawString( lines[ i ], anchorX, y, anchor );
        }

        // The clip was read after translating, so it is restored before the translations are
        // undone, keeping the caller's clip in the same coordinates.
        g.setClip( cx, cy, cw, ch );
        g.translate( -innerX, -innerY );
        g.translate( -originX, -originY );
    }

}
