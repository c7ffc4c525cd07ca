package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

public final class ChatLogPanel extends Component {

    private Vector messages;
    private Dimension layoutInfo;
    public ScrollPanel scroller;
    private int lineSpacing;
    private boolean autoScroll;

    public ChatLogPanel() {
        messages = new Vector(); // buffer for incoming chat lines
        lineSpacing = 4;
        autoScroll = true;
        flags = 256;

        Font font;
        font = Font.getFont(Font.getDefaultFont().getFace(), 0, 8);

        this.font = font;
    }

    /**
		 * Adds incoming chat message to the buffer.
		 */
    public final void addMessage(String s) {

        RichTextLayout richtextlayout = new RichTextLayout(super.style, s);
        messages.addElement(richtextlayout); // adds message text to the buffer

        if (layoutInfo != null) {
            layoutInfo.height += richtextlayout.measure(getFont(), getWidth(), 2, 2) + 1;
        }

        if (scroller != null) {
            scroller.layoutChildren();

            if (autoScroll) {
                scroller.scrollBy(scroller.maxOffset);
            }
        } else {
            requestRepaint();
        }
    }

    public final void clear() {
        layoutInfo = null;

        messages.removeAllElements();

        if (scroller != null) {
            scroller.layoutChildren();
        } else {
            requestRepaint();
        }
    }

    public final boolean isFocusable() {
        return true;
    }

    public final void handleEvent(KeyEvent gridcell) {
        int delta = 0;
        Font font;
        int dt;
        font = getFont();
        dt = lineSpacing;
        delta = (dt * font.getHeight());

        switch (gridcell.gameAction) {
        case 1:
            if (delta > 0)
                autoScroll = false;
            delta = -delta;
            break;

        case 6:
            break;

        default:
            delta = 0;
            break;
        }
        if (scroller != null && delta != 0 && scroller.scrollable) {
            scroller.scrollBy(delta);

            if (scroller.maxOffset - scroller.offset < 3)
                autoScroll = true;
        }
        super.handleEvent(gridcell);
    }

    public final Dimension getPreferredSize(Dimension dimension) {
        if (layoutInfo == null || layoutInfo.width != dimension.width) {
            layoutInfo = new Dimension(dimension.width, 0);

            for (int i = 0; i < messages.size(); i++) {
                RichTextLayout richtextlayout = (RichTextLayout) messages.elementAt(i);
                layoutInfo.height += richtextlayout.measure(getFont(), dimension.width, 2, 2) + 1;
            }

            if (layoutInfo.height > 0) {
                layoutInfo.height--;
            }
        }

        dimension.height = layoutInfo.height;
        return dimension;
    }

    /**
		 * Paints incoming messages information
		 * @param g the graphics object of the canvas
		 * @param y yoffset from client scrollbar
		 */
    public final void paint(Graphics g, int y) {
        RichTextLayout r = null;

        // save temporary graphics information
        Font font = g.getFont();
        g.setFont(getFont());
        g.setColor(16777215);

        IntPair intpair = new IntPair(); // x and y for start drawing coordinates
        int k = 0;

        for (int i = 0; i < messages.size(); i++) // loop thru all incoming msgs
        {
            r = (RichTextLayout) messages.elementAt(i);
            int last = 0;

            if (intpair.y < y) // if starting above the visible area
            {
                if ((last = r.measure(null, getWidth(), 2, 2)) + intpair.y > y) // if msg reaches into the visible area
                {
                    last = r.layout(g, intpair, getWidth(), 2, 2); // draw it
                }
            } else {
                last = r.layout(g, intpair, getWidth(), 2, 2); // messages are drawn using the width of this component
            }

            if (last > 0) {
                intpair.y += last + 1; // space between messages
            }
        }

        // adjusts graphics back to default
        g.setFont(font);
    }
}
