package unnamed;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

/**
 * Draws text to a pre-determined area of the screen.  The text can be
 * optionally surrounded by a rectangular border.  The string is word-wrapped
 * to fit the display area.
 */
public final class ScrollingText {
    // Text info
    private int contentX,
    contentY,
    contentWidth,
    contentHeight;
    private String[] lines = new String[0];
    private int[] lineAlign = new int[0];
    public Font font = Utils.normalFont;
    public int lineHeight = font.getHeight();
    private int scrollOffset;
    private int totalHeight;

    public Font highlightFont = Utils.boldFont;
    public int highlightLineHeight = font.getHeight();

    // Positioning
    public int originX,
    originY,
    width,
    height;
    private boolean scrollable;

    // Highlighted text
    private String[] wrappedText;
    private int align;
    private int textHeight;

    // Drawing info
    public int outlineColor = 0xff0000;
    public int fillColor    = 0xffffff;
    public int textColor = 0xffffff;
    public static int scrollTrackColor = 0x999999;
    public static int scrollThumbColor = 0xcccccc;

    public static int    padding       = 2,
                         scrollBarWidth = 6,
                         scrollStep = 5;

    private int[] anchorPositions;
    public boolean showBorder,
                   blinking;

    public static final int[] anchors = { Graphics.LEFT | Graphics.TOP,
      Graphics.HCENTER | Graphics.TOP,
      Graphics.RIGHT | Graphics.TOP};
    // Column X positions for columned text
    public int[] columnOffsets = {0, 0, 0};

    /**
     * Constructs a <code>ScrollingText</code>.
     *
     * @param x X position
     * @param y Y position
     * @param width Box width
     * @param height Box height
     * @param scrollable Whether a scrollbar is drawn
     */
    public ScrollingText(int x, int y, int width, int height, boolean scrollable) {
        setOrigin(x, y);
        setSize(width, height);

        this.scrollable = scrollable;
        layout();
    }

    /**
     * Sets the origin point.
     *
     * @param x X position
     * @param y Y position
     */
    private void setOrigin(int x, int y) {
        originX = x;
        originY = y;
    }

    /**
     * Sets the size of the box.
     *
     * @param width Box width
     * @param height Box height
     */
    private void setSize(int width, int height) {
        this.width  = width;
        this.height = height;
    }

    /**
     * Performs layout based on current size of the box.
     */
    private void layout() {
        contentX      = padding;
        contentWidth  = width - (padding << 1) - (scrollable ? scrollBarWidth : 0);
        contentY      = padding + textHeight;
        contentHeight = height - contentY - padding;

        columnOffsets[1] = contentWidth >> 1;
        columnOffsets[2] = contentWidth;
    }

    public final void setText(String text, int align) {
        wrappedText = Utils.wrapText(text, width, highlightFont);
        this.align = align;
        textHeight = highlightLineHeight * wrappedText.length;

        anchorPositions = new int[3];
        anchorPositions[0] = padding; // LEFT
        anchorPositions[1] = width >> 1; // HCENTER
        anchorPositions[2] = width - padding; // RIGHT

        layout();
    }

    /**
     * Append one or more lines of text.
     *
     * @param str
     * @param lineAlignment Alignment index: 0 left, 1 center, 2 right
     */
    public final void appendText(String str, int lineAlignment) {
        String[] newLines    = Utils.wrapText(str, contentWidth, font);
        int[]    newLineAlign = new int[newLines.length];
        int      i = newLineAlign.length;

        // Set alignments
        while (--i >= 0) {
            newLineAlign[i] = lineAlignment;
        }

        appendLines(newLines, newLineAlign);
        totalHeight = lineHeight * lines.length;
    }

    /**
     * Append a number of lines to the ones already displayed.
     *
     * @param newLines
     * @param newLineAlign
     */
    private void appendLines(String[] newLines, int[] newLineAlign) {
        String[] tempLines = new String[lines.length + newLines.length];

        System.arraycopy(lines,    0, tempLines,      0, lines.length);
        System.arraycopy(newLines, 0, tempLines, lines.length, newLines.length);

        lines    = tempLines;

        int[] tempLineAlign = new int[lineAlign.length + newLineAlign.length];

        System.arraycopy(lineAlign,    0, tempLineAlign,            0, lineAlign.length);
        System.arraycopy(newLineAlign, 0, tempLineAlign, lineAlign.length, newLineAlign.length);

        lineAlign = tempLineAlign;
    }

    public final void clear() {
        lines      = new String[0];
        lineAlign  = new int[0];
        wrappedText   = null;
        scrollOffset = 0;
        totalHeight = 0;
    }

    public final void scrollDown() {
        if (contentHeight - scrollOffset < totalHeight) {
            scrollOffset -= scrollStep;
        }
    }

    public final void scrollUp() {
        if (scrollOffset < 0) {
            scrollOffset += scrollStep;
        }
    }

    /**
     * Paint the box.
     *
     * @param g Graphics object
     */
    public final void paint(Graphics g) {
        int i, y, cx, cy, cw, ch;

        // Save current clip region
        cx = g.getClipX();
        cy = g.getClipY();
        cw = g.getClipWidth();
        ch = g.getClipHeight();

        g.translate(originX, originY);

        // Stroked outline
        if (showBorder) {
            g.setColor(0x999999);
            g.drawRect(0, 0, width - 1, height - 1);
        }

        // Highlight text is not part of the scroll region
        if (wrappedText != null  &&  (!blinking || Utils.blink(600 /* cycle length in ms */, System.currentTimeMillis()))) {
            g.setFont(highlightFont);

            for (i = 0;  i < wrappedText.length;  i++) {
                Utils.drawOutlinedString(g, highlightFont, wrappedText[i],
                        anchorPositions[align],
                        i * highlightLineHeight,
                        outlineColor, fillColor,
                        anchors[align]);
            }
        }

        // Setup scroll region
        g.translate(contentX, contentY);
        g.setClip(0, 0, contentWidth, contentHeight);

        // Draw each line
        g.setFont(font);
        g.setColor(textColor);
        y = scrollOffset;

        for (i = 0; i < lines.length && y < contentHeight; i++, y += lineHeight) {
            g.drawString(lines[i], columnOffsets[lineAlign[i]], y, anchors[lineAlign[i]]);
        }

        g.translate(-contentX, -contentY);
        g.setClip(0, 0, width, height);

        // Draw scrollbar
        if (scrollable && totalHeight > 0) {
            g.translate(contentX + contentWidth, contentY);

            int thumbHeight = contentHeight * contentHeight / totalHeight;
            int thumbOffset = -scrollOffset * contentHeight / totalHeight;

            g.setColor(scrollTrackColor);
            g.fillRect(0, 0, scrollBarWidth, contentHeight);
            g.setColor(scrollThumbColor);
            g.fillRect(2, thumbOffset + 1, scrollBarWidth - 2, thumbHeight - 1);

            g.translate(-(contentX + contentWidth), -contentY);
        }

        g.translate(-originX, -originY);
        g.setClip(cx, cy, cw, ch);
    }
}
