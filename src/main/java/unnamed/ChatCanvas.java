/*
 * Draws the chat UI on a single full-screen canvas and routes key presses through it. Each paint
 * stacks an optional header image, the EventDispatcher's back buffer, and a bottom bar. The bar
 * shows either soft-key labels, an open popup menu over a dimmed layer, or the newest pending
 * notification over that same dimmed layer. Key presses go first to the active notification, then
 * to an open popup, then to the soft keys, and only then to the dispatcher. Notifications sit in
 * the static pendingDialogs vector, and showDialog can block its caller until another thread gives
 * the notification a result.
 */
package unnamed;

import j2me.chatblazer.client.MEClientMIDlet;

import java.util.Vector;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.GameCanvas;

public final class ChatCanvas extends GameCanvas {

    /**
     * Bold variant of the default font; its height sizes the bottom bar when no footer image is
     * set and is used to centre the bar labels vertically.
     */
    public static final Font font = UiUtil.boldFont(Font.getDefaultFont());

    
    /**
     * Label source for the bar; paint reads keys 9001 to 9005 from it, so it must be assigned
     * before the first paint that shows a popup, a dialog or soft keys with a popup open.
     */
    public static ResourceBundle strings;
    
    /**
     * Off-screen image used only when the platform canvas is not double buffered; showNotify
     * creates it and sizeChanged drops it so it is rebuilt at the new size.
     */
    private Image buffer;
    public CanvasScreen model;
    public int mode = 0;


    /**
     * Owns the content area; paint asks it to render into its backBuffer and then copies that
     * buffer just below the header.
     */
    private EventDispatcher root = new EventDispatcher(this);
    /**
     * Cached dimmed layer built lazily by paint; only sizeChanged discards it, so it keeps the
     * content height it had when first built.
     */
    private Image overlay;
    
    private MenuPanel leftSoftKey;
    private MenuPanel rightSoftKey;
    
    public Image banner;
    
    /**
     * Height of the bottom bar, set in showNotify: the footer image height if there is one,
     * otherwise the font height plus 2 pixels.
     */
    private int barHeight;

    /**
     * Open menu, or null; while it is set, paint draws it over the overlay and keyPressed sends
     * keys to it. popupKind picks the placement: 1 above the bar at the left edge, 2 above the bar
     * at the right edge, 3 over the whole content area.
     */
    private MenuPanel popup;
    private static final int SOFTKEY_LEFT = 1;
    private static final int SOFTKEY_RIGHT = 2;
    private static final int POPUP_TOP = 3;
    private int popupKind;
    
    public Image header;
    public Image footer;
    
    /**
     * Stack of notifications shared by all canvases; the constructor replaces it, so creating a
     * canvas drops any pending ones.
     */
    public static Vector pendingDialogs;
    /**
     * Newest pending notification, or null; paint and keyPressed copy it into a local first, so
     * each call works with one value even if another thread changes the field meanwhile.
     */
    private Notification activeDialog;
        

    public ChatCanvas(boolean isDoubleBuffered) {
        super(isDoubleBuffered);
        pendingDialogs = new Vector();
    }
    
    /**
     * Slot 1 is the left key and 2 the right; any other slot stores nothing but still links the
     * menu to this canvas. Passing null clears the slot, which hides its label and stops that key
     * from opening a menu.
     */
    public final void setSoftKey(MenuPanel menu, int softKey) {
        switch (softKey) {
        case SOFTKEY_LEFT:
            leftSoftKey = menu;
            break;
        case SOFTKEY_RIGHT:
            rightSoftKey = menu;
        }
        if (menu != null) {
            menu.canvas = this;
        }
    }

    public final void paint(Graphics g) {
        
        // When a private buffer exists, all drawing goes into it and is copied to the real
        // Graphics at the end, so the screen never shows a half-drawn frame.
        Graphics og = g;
        Notification activeDialog = this.activeDialog;
        
        if (buffer != null) {

            g = buffer.getGraphics(); 
        }

        // Content height is what remains for the dispatcher's output: screen height minus the
        // header, minus the bar while soft keys or a dialog are present.
        int contentHeight = getHeight();
        
        if (header != null) {
            
            contentHeight -= header.getHeight();
        }
        
        if (hasSoftKeys() || activeDialog != null) {
            
            contentHeight -= barHeight;
        }
        
        int topMargin = 0;
        if (header != null) {
            
            g.drawImage(header, getWidth() / 2, topMargin, Graphics.HCENTER | Graphics.TOP);
            
            topMargin = header.getHeight();
        }
        
        root.paint(g);
        g.drawImage(root.backBuffer, 0, topMargin, 0);

        // Soft-key bar branch; a pending dialog takes precedence and is drawn by the else-if
        // further down instead.
        if (hasSoftKeys() && activeDialog == null) {
            
            g.setFont(font);
            
            if (footer != null) {
            
                g.drawImage(footer, 0, topMargin + contentHeight, Graphics.TOP | Graphics.LEFT);
            }   
            
            int  barY = getHeight() - barHeight;
            
            // Centres the label text in the bar; with a 20-pixel bar and a 14-pixel font the text
            // starts 3 pixels below the top of the bar.
            int textY = barY + (barHeight - font.getHeight()) / 2;
            
            if (popup != null) {
                
                if (overlay == null) {

                    overlay = createDimmedImage(root, contentHeight);
                }
                
                g.drawImage(overlay, 0, topMargin, 0);

                if (popupKind == SOFTKEY_LEFT) {
                    
                    // The left menu is sized to its content, and its bottom-left corner sits on
                    // the top of the bar.
                    Dimension d = popup.measure(g.getFont());
                    popup.paint(g, d.width, d.height, 0, getHeight() - barHeight - d.height);
                    
                }
                else if (popupKind == SOFTKEY_RIGHT) {

                    Dimension d = popup.measure(g.getFont());
                    // The right menu ends 1 pixel short of the right screen edge.
                    popup.paint(g, d.width, d.height, getWidth() - 1 - d.width, getHeight() - barHeight - d.height);
                }
                else if (popupKind == POPUP_TOP) {

                    popup.paint(g, getWidth(), contentHeight, 0, topMargin);
                    
                }
                
                // While a menu is open, the bar labels are fixed bundle strings instead of the
                // soft-key titles.
                g.setColor(0xffffff);
                
                g.drawString(strings.getString(9005), 
                             6, textY, 
                             0);
                         
                g.drawString(strings.getString(9004), 
                             getWidth() - 6, textY, 
                             Graphics.TOP | Graphics.RIGHT);
                
                
            }
            else {
                    
                g.setColor(0xffffff);
                if (leftSoftKey != null) {
                    
                    g.drawString(leftSoftKey.title, 
                                 6, 
                                 textY, 
                                 0);
                }                                 
                
                if (rightSoftKey != null) {
                    
                    g.drawString(rightSoftKey.title, 
                                 getWidth() - 6, 
                                 textY, 
                                 Graphics.TOP | Graphics.RIGHT);
                }                                 
            }
        }
        else if (activeDialog != null) {

            int x = 0;
            int y = 0;
            
            int  barY = getHeight() - barHeight;
            
            int textY = barY + (barHeight - font.getHeight()) / 2;
            
            if (overlay == null) {

                overlay = createDimmedImage(root, contentHeight);
            }
            
            g.drawImage(overlay, 0, topMargin, 0);
            
            ImageCache imageCache = ImageCache.getInstance();
            
            Image icon = imageCache.getImage(activeDialog.getTypeName());
            
            RichTextLayout textLayout = new RichTextLayout(imageCache, activeDialog.text);
            
            // Text column width is the screen width less 18 pixels of margins and the icon width,
            // e.g. 176 - 18 - 16 = 142 for a 16-pixel icon on a 176-pixel screen.
            int textWidth = getWidth() - 13 - 5 - icon.getWidth(); 
            
            int textHeight = textLayout.measure(font, textWidth, 2, 2);

            // fall back to a small font when the text does not fit
            if (textHeight >= contentHeight - 2 - 16) {
                
                // The fallback triggers when the text needs at least the content height less 18
                // pixels; the small font then stays set on g until it is reset after the layout
                // call.
                Font smallFont = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL);
                
                g.setFont(smallFont);
                
                textHeight = textLayout.measure(smallFont, textWidth, 2, 2);
            }
            
            // Box height is the taller of text and icon plus 16 pixels of padding, e.g. 40-pixel
            // text beside a 16-pixel icon gives 56.
            int h = Math.max(textHeight, icon.getHeight());
            
            
            h += 16;
            g.setColor(0xffffff);
            // The outer white rounded box has 2-pixel side margins and ends 2 pixels above the
            // bar; the black box inside is inset 3 pixels on every side, leaving a 3-pixel white
            // frame.
            g.fillRoundRect(x + 2, y + getHeight() - barHeight - h - 2, getWidth() - 4, h, 18, 18);
            
            g.setColor(0x000000);
            g.fillRoundRect(x + 5, y + getHeight() - barHeight - h - 2 + 3, 
                            getWidth() - 10, h - 6, 15, 15);
            
            // Icon and text are each centred vertically in the box; the icon sits at x 10 and the
            // text starts at 15 plus the icon width, 5 pixels to its right.
            g.drawImage(icon, x + 10, y + getHeight() - barHeight - h - 2 + (h - icon.getHeight()) / 2, 
                        0);
            
            g.setColor(0xffffff);
            
            textLayout.layout(g, 
                              new IntPair(x + 12 + icon.getWidth() + 3, 
                                          y + getHeight() - barHeight - h - 2 
                                           + (h - textHeight) / 2), 
                              getWidth() - 13 - 5 - icon.getWidth(), 
                              2, 
                              2);
            
            
            // Restores the default font so the small fallback font is not used for the bar labels.
            g.setFont(Font.getDefaultFont());
            
            if (footer != null) {
            
                g.drawImage(footer, 0, topMargin + contentHeight, Graphics.TOP | Graphics.LEFT);
            }
                    
            g.setColor(0xffffff);
            
            // Flag bits pick the labels: bit 4 wins over bit 1 for the left label, and bit 8 wins
            // over bit 2 for the right; with neither bit set, that side stays empty.
            if ((activeDialog.flags & 4) > 0 ) {
                
                g.drawString(strings.getString(9003), 6, textY, 0);
            }
            else if ((activeDialog.flags & 1) > 0) {
                
                g.drawString(strings.getString(9001), 6, textY, 0);
            }

            if ((activeDialog.flags & 8) > 0) {
                
                g.drawString(strings.getString(9004), 
                             getWidth() - 6, 
                             textY, 
                             Graphics.TOP | Graphics.RIGHT);
            }
            else if ((activeDialog.flags & 2) > 0) {
                
                g.drawString(strings.getString(9002), 
                             getWidth() - 6, 
                             textY, 
                             Graphics.TOP | Graphics.RIGHT);
            }
        }
        
        // og differs from g only when drawing went into the private buffer, which is then copied
        // to the screen in one step.
        if (og != g) {

            og.drawImage(buffer, 0, 0, Graphics.TOP | Graphics.LEFT);
        }
    }
    
    // translucent black layer laid over the content behind popups and dialogs
    private static Image createDimmedImage(EventDispatcher root, int h) {
        
        // createRGBImage reads root.getWidth() times h entries, so h must not exceed
        // root.getHeight2() or the call throws.
        int data[] = new int[root.getWidth() * root.getHeight2()];
        
        for (int i = 0; i < data.length; i++) {
                            
            // Every pixel is black with alpha 0xA0, 160 of 255, so the content shows through at
            // about 37 percent.
            data[i] = 0xA0 << 24;
        }
        
        return Image.createRGBImage(data, root.getWidth(), h, true);
    }
    
    /**
     * Fills h rows from top to bottom, moving each of red, green and blue linearly from c1 toward
     * c2; the last row stops one step short of c2. For c1 0x000000, c2 0x0000FF and h 4, the blue
     * step is 63.75 and the rows get blue values 0, 63, 127 and 191. Each line covers w + 1
     * pixels, and with h 0 nothing is drawn.
     */
    public static void fillGradient(Graphics gc, int x, int y, int w, int h, int c1, int c2) {
        
        double rd = (((c2 >> 16) & 0xff) - ((c1 >> 16) & 0xff)) / (double) h;
        double gd = (((c2 >> 8) & 0xff) - ((c1 >> 8) & 0xff)) / (double) h;
        double bd = (((c2) & 0xff) - ((c1) & 0xff)) / (double) h;

        for (int dy = 0; dy < h; dy++) {
            
            gc.setColor((((int) (((c1 >> 16) & 0xff) + dy * rd)) << 16)
                    |  (((int) (((c1 >> 8) & 0xff) + dy * gd)) << 8)
                    |   ((int) (((c1) & 0xff) + dy * bd)));
            
            gc.drawLine(x, y + dy, x + w, y + dy);
        }
    }
    
    private boolean hasSoftKeys() {
        
        return leftSoftKey != null || rightSoftKey != null;
    }

    /**
     * Runs when the canvas becomes visible and after size or model changes; the bar height is
     * recomputed from the current footer here, so a footer assigned later takes effect only on the
     * next call.
     */
    public final void showNotify() {

        if (!isDoubleBuffered() && buffer == null) {
            
            buffer = Image.createImage(getWidth(), getHeight());
        }
        
        barHeight = (footer == null)
                ? font.getHeight() + 2
                : footer.getHeight();
        
        root.refresh();
    }
    
    /**
     * Unlike paint, this reserves the bar only when soft keys exist, not when only a dialog is
     * pending.
     */
    public final int getContentHeight() {

        int h = getHeight();
        
        if (header != null) {
            
            h -= header.getHeight();
        }
        

        if (hasSoftKeys()) {

            h -= barHeight;
        }

        return h;
    }
    
    /**
     * Drops both size-dependent images; showNotify recreates the buffer at once, while paint
     * rebuilds the overlay lazily on its next use.
     */
    public final void sizeChanged(int w, int h) {
        
        overlay = null;
        buffer = null;
        
        showNotify();
    }
    
    /**
     * Hands the model's screen to the dispatcher, then reruns showNotify so the buffer and bar
     * height match the current state.
     */
    public final void setModel(CanvasScreen newModel) {
        
      model = newModel;

      root.add(model.getScreen());
      
      showNotify();
    }
    
    /**
     * Keys are routed by priority: a pending dialog takes every key, then an open popup, then the
     * soft keys (-6 left, -7 right), and only the rest reach the dispatcher together with their
     * game action.
     */
    public final void keyPressed(int keyCode) {
        
        boolean repaint = false;
        Notification activeDialog = this.activeDialog;
        
        if (activeDialog != null) {

            // After the dialog handles the key, expired dialogs are purged; updateActiveDialog
            // repaints only if the shown dialog changes.
            activeDialog.handleKey(keyCode);
            removeExpiredDialogs();
        }
        else 
        if (popup != null) {
            
            // -7 is the right soft key
            if (keyCode == -7) {
                
                popup.resetSelection();
                popup = null;

                repaint = true;
            }
            else {
                
                // When the menu reports it is no longer expanded, its selection is reset and it is
                // closed; otherwise only its selectionChanged flag is cleared. Either way the
                // canvas repaints.
                popup.handleKey(keyCode, getGameAction(keyCode));
             
                if (!popup.expanded) {
                    
                    popup.resetSelection();
                    popup = null;
                }
                else
                if (popup.selectionChanged) {
                    
                    popup.selectionChanged = false;
                }
                
                repaint = true;
            }
            
        } 
        else if (keyCode == -6
                && leftSoftKey != null) {

            // A soft key with no items acts as a plain command: its listener gets an event
            // carrying labelMode directly instead of a menu opening.
            if (leftSoftKey.getItemCount() == 0) {

                leftSoftKey.listener.actionPerformed(
                        new ActionEvent(null, leftSoftKey.labelMode));
            } 
            else {
                
                popup = leftSoftKey;
                popupKind = SOFTKEY_LEFT;
                popup.expanded = true;

                repaint = true;
            }
            
        } else if (keyCode == -7
                && rightSoftKey != null) {

            if (rightSoftKey.getItemCount() == 0) {

                rightSoftKey.listener.actionPerformed(
                        new ActionEvent(null, rightSoftKey.labelMode));
            } else {
                
                popup = rightSoftKey;
                popupKind = SOFTKEY_RIGHT;
                popup.expanded = true;

                repaint = true;
            }
            
        } else {

            root.dispatchKey(keyCode, getGameAction(keyCode));
        }
        
        if (repaint) {
            
            repaint();
        }
    }

    /**
     * Auto-repeat is handled as repeated presses, so holding a key keeps acting on the popup or
     * the dispatcher.
     */
    public final void keyRepeated(int keyCode) {
        
        this.keyPressed(keyCode);
    }
    
    public final void setMidlet(MEClientMIDlet midlet) {

        root.midlet = midlet;
    }
    
    /**
     * Opens any menu at placement 1, 2 or 3 as described for popupKind; unlike the soft-key path,
     * it leaves the menu's expanded flag as it is.
     */
    public final void showPopup(MenuPanel menu, int kind) {
        
        popup = menu;
        popup.canvas = this;
        
        popupKind = kind;
        repaint();
    }

    public final void hideNotify() {
    }
    
    /**
     * Places text in the box x, y, w, h using the HCENTER and VCENTER bits; RIGHT is checked last
     * and puts the text's right edge at x, ignoring w and any horizontal centring. If bit 0 of
     * outlineThickness is set, the text is first drawn in outlineColor shifted one pixel in each
     * of four directions, then once more in the caller's original colour on top.
     */
    public static void drawOutlinedText(Graphics gc, String text, int x, int y, 
                                  int w, int h, int align, 
                                  int outlineThickness, int outlineColor) {
        
        int textX = x;
        int textY = y;
        
        int origColor = gc.getColor();
        
        if ((align & Graphics.HCENTER) > 0) {
            
            textX += (w - gc.getFont().stringWidth(text)) / 2;
        }
        
        if ((align & Graphics.VCENTER) > 0) {
            
            textY += (h - gc.getFont().getHeight()) / 2;
        }
        
        if ((align & Graphics.RIGHT) > 0) {
            
            textX = x - gc.getFont().stringWidth(text);
        }
        
        if ( (outlineThickness & 1) > 0) {

            gc.setColor(outlineColor);

            gc.drawString(text, textX + 1, textY, 0);
            gc.drawString(text, textX, textY + 1, 0);

            gc.drawString(text, textX - 1, textY, 0);
            gc.drawString(text, textX, textY - 1, 0);
        }
        
        gc.setColor(origColor);
        
        gc.drawString(text, textX, textY, 0);
    }
    
    /**
     * Draws an icon and a label on one row whose height is the taller of the two and centres each
     * vertically in it; the label starts gap + 1 pixels to the right of the icon.
     */
    public static void drawImageWithLabel(Graphics gc, Image icon, String label, int x, int y, int gap) {
        
        int iconHeight = icon.getHeight();
        
        int labelHeight = gc.getFont().getHeight();
        
        int rowHeight = Math.max(iconHeight, labelHeight);
        
        gc.drawImage(icon, x, y + (rowHeight - iconHeight) / 2, 0);
        
        gc.drawString(label, x + gap + icon.getWidth() + 1, y + (rowHeight - labelHeight) / 2, 
                      0);        
    }
    
    /**
     * Pushes a new notification, makes it the shown one and repaints. For level 2 or replaceLevel
     * 5 the caller waits on the notification until its result becomes non-zero, then removes it
     * and shows the next pending one. Any other call returns the current result at once and leaves
     * the notification queued until it expires or is removed by type.
     */
    public final int showDialog(String text, int level, int timeout, int flags, int replaceLevel) {

        Notification notification = new Notification(text, level, timeout, flags, replaceLevel);

        pendingDialogs.addElement(notification);
        
        activeDialog = notification;

        repaint();
        
        // these dialogs block the caller until the notification is released
        if (level == 2 || replaceLevel == 5) {

            synchronized (notification) {
                
                try {
                    
                    while (notification.result == 0) notification.wait();

                } catch (InterruptedException e) {

                    // On interrupt the wait ends early; the notification is still removed, and the
                    // returned result may then be 0.
                    e.printStackTrace();
                }
                
                pendingDialogs.removeElement(notification);
                
                updateActiveDialog();
            }
        }        
        
        return notification.result;
    }
        
    /**
     * The last element of pendingDialogs becomes the shown one; a repaint is requested only when
     * that choice changes.
     */
    private void updateActiveDialog() {
        
        Notification lastDialog = activeDialog;
        
        if (pendingDialogs.size() > 0) {

            activeDialog = (Notification) pendingDialogs.lastElement();
        }
        else {
            activeDialog = null;
        }
            
        if (lastDialog != activeDialog) {
            
            repaint();
        }
    }
    
    /**
     * Stepping i back after each removal re-checks the element that shifted into the freed index,
     * so adjacent expired entries are not skipped.
     */
    public final void removeExpiredDialogs() {
        
        for (int i = 0; i < pendingDialogs.size(); i++) {
            
            Notification d = (Notification) pendingDialogs.elementAt(i);

            if (d.isExpired()) {
                
                pendingDialogs.removeElementAt(i--);
            }
        }
        
        updateActiveDialog();
    }
    
    /**
     * Matches on each notification's priority field, with the same index step-back as
     * removeExpiredDialogs.
     */
    public final void removeDialogsOfType(int notifType) {
        
        for (int i = 0; i < pendingDialogs.size(); i++) {
            
            Notification d = (Notification) pendingDialogs.elementAt(i);

            if (d.priority == notifType) {
                
                pendingDialogs.removeElementAt(i--);
            }
        }
        
        updateActiveDialog();
    }
}
