/*
 * Wraps a single child, reserving a 4-pixel strip on the right for the scroll thumb.
 * layoutChildren measures the child, decides whether scrolling is needed and sets thumbSize and
 * maxOffset. paint shifts the child up by offset and draws the thumb. scrollBy clamps offset to
 * the range 0 to maxOffset. While animating, it queues five intermediate offsets that run applies
 * one every 50 ms.
 */
package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Wraps a component and implements vertical scrolling
 */
public final class ScrollPanel extends CompositeComponent implements BackgroundTask {
    public boolean scrollable;
    private int thumbSize;
    /**
     * Highest allowed offset: the content height minus the visible height, or 0 when everything
     * fits.
     */
    public int maxOffset;
    private int contentHeight;
    /**
     * Scaled middle part of the thumb, cached between paints; layout clears it because thumbSize
     * may change.
     */
    private Image trackImage;
    private boolean animating;
    /**
     * Offsets still to be shown, oldest first; this queue is shared between scrollBy and run and
     * is locked in both.
     */
    private Vector pendingOffsets;
    private TaskQueue listener;
    public int offset;
    private Component content;

    public ScrollPanel() {
        super(null);
    }

    public ScrollPanel(Component child) {
        this();
        this.content = child;
        add(child);
    }

    public final boolean isFocusable() {
        return this.content.isFocusable();
    }

    public final void layoutChildren() {
        int width = getWidth() - 4;
        // When scrollable, the child is measured 4 pixels narrower, since wrapped content can
        // become taller at that width.
        contentHeight = (content.getPreferredSize(new Dimension(scrollable ? width - 4 : width, 0))).height;
        if (contentHeight > getHeight2()) {
            // A change of state measures the child again at the new width before any sizes are
            // set.
            if (!scrollable) {
                scrollable = true;
                layoutChildren();
                return;
            }
            // The thumb is proportional to the visible fraction: a view 100 high over content 400
            // high gives a thumb of 100*100/400 = 25 and a maxOffset of 300.
            thumbSize = RoundingUtil.round((double) getHeight2() * getHeight2() / contentHeight);
            maxOffset = contentHeight - getHeight2();
        } else {
            if (scrollable) {
                scrollable = false;
                layoutChildren();
                return;
            }
            thumbSize = 0;
            // Once everything fits, the offset is reset so that the content is not left scrolled
            // away.
            offset = 0;
            maxOffset = 0;
        }
        trackImage = null;
        content.setBounds(0, 0, width, contentHeight);
        if (content instanceof CompositeComponent) {
            ((CompositeComponent) content).layoutChildren();
        }
        markLayoutValid();
        requestRepaint();
    }

    public final void paint(Graphics g) {
        // The thumb moves in proportion to the offset: an offset of 300 out of 400 over a view 100
        // high puts the thumb at y = 75.
        double thumbOffset = ((double) offset / contentHeight) * getHeight2();
        g.clipRect(0, 0, getWidth() - 4, getHeight2());
        // The translation is undone right after the child paints, so the thumb is drawn in panel
        // coordinates.
        g.translate(0, -offset);
        content.paint(g, offset);
        g.translate(0, offset);
        g.setClip(0, 0, getWidth(), getHeight2());
        if (scrollable) {
            int thumbX = getWidth() - 4;
            int thumbY = RoundingUtil.round(thumbOffset);
            g.drawImage(style.topImage, thumbX, thumbY, 0);
            int trackHeight;
            // The thumb is drawn as a top cap, a stretched middle and a bottom cap; the middle is
            // skipped when the caps alone fill thumbSize.
            if ((trackHeight = thumbSize - style.topImage.getHeight() - style.bottomImage.getHeight()) > 0) {
                if (trackImage == null) {
                    trackImage = UiUtil.scaleImage(style.trackTile, 4, trackHeight);
                }
                int adjustedThumbY = thumbY + style.topImage.getHeight();
                g.drawImage(trackImage, thumbX, adjustedThumbY, 0);
                thumbY = adjustedThumbY + trackHeight;
            }
            g.drawImage(style.bottomImage, thumbX, thumbY, 0);
        }
    }

    public final void scrollBy(int amount) {
        int previousOffset = offset;
        offset += amount;
        if (offset < 0) {
            offset = 0;
        } else if (offset > maxOffset) {
            offset = maxOffset;
        }
        // While animating, the last queued target is used as the destination, so repeated scrolls
        // continue on from it.
        int adjustedOffset = offset;
        if (animating) {
            synchronized (pendingOffsets) {
                if (pendingOffsets.size() > 0) {
                    adjustedOffset = ((Integer) pendingOffsets.elementAt(pendingOffsets.size() - 1)).intValue();
                }
            }
        }
        if (adjustedOffset > maxOffset) {
            adjustedOffset = maxOffset;
        } else if (adjustedOffset < 0) {
            adjustedOffset = 0;
        }
        if (previousOffset != adjustedOffset) {
            if (animating) {
                // Animating from 0 to 50 queues 10, 20, 30 and 40, then the final 50.
                for (int slice = 1; slice <= 4; slice++) {
                    pendingOffsets.addElement(new Integer((int) ((slice / 5.0) * (adjustedOffset - previousOffset) + previousOffset)));
                }
                pendingOffsets.addElement(new Integer(adjustedOffset));
                listener.enqueue(this);
                return;
            }
            requestRepaint();
        }
    }

    public final void run() {
        // The queue is drained one entry at a time; the lock is held only while an entry is taken,
        // so scrollBy can add more entries during the sleeps.
        while (pendingOffsets != null && pendingOffsets.size() > 0) {
            synchronized (pendingOffsets) {
                Integer entry = (Integer) pendingOffsets.elementAt(0);
                pendingOffsets.removeElementAt(0);
                offset = entry.intValue();
            }
            requestRepaint();
            try {
                Thread.sleep(50L);
            } catch (InterruptedException ignored) {
            }
        }
    }
}
