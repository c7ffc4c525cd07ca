/*
 * Shows the menu as a carousel: items sit at equal angles on an ellipse, the selected one at the
 * front, and LEFT/RIGHT spin it. handleKey queues one step per key and starts a single worker
 * thread. run takes steps from the queue, moves selectedIndex on each step's first frame and eases
 * rotation back to zero over eight repaints. paint places each item from its angle plus the
 * current rotation, draws back items first, and labels the selected one only when rotation is
 * zero.
 */
package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

public final class RotatingMenu extends MenuPanel implements Runnable {
    private static final Byte LEFT_STEP = new Byte((byte) 0);
    private static final Byte RIGHT_STEP = new Byte((byte) 1);
    private Vector pendingSteps = new Vector();
    private Thread thread;
    private int anglePerItem;
    private double rotation;

    public RotatingMenu(String title, int labelMode, ActionListener listener) {
        super(title, labelMode, listener);
    }

    public final void addItem(MenuItem newItem) {
        this.items.addElement(newItem);
        // Integer division: with 7 items anglePerItem is 51, so the angles are 0, 51, ... 306
        // degrees and the last gap is 54 degrees instead of 51.
        this.anglePerItem = 360 / this.items.size();

        for(int i = 0; i < this.items.size(); ++i) {
            MenuItem item;
            (item = (MenuItem)this.items.elementAt(i)).angle = Math.toRadians((double)(i * this.anglePerItem));
        }

    }

    public final void paint(Graphics g, int width, int height, int x, int y) {
        MenuItem selected;
        if ((selected = this.getSelectedItem()) != null) {
            // The ring spans 70% of the width, centred; with width 200 the radius is 70 and the
            // centre is x + 100.
            int left = x + (width - (int)((double)width * 0.7D)) / 2;
            int top = y + (height - 65 - 20) / 2;
            double radius = (double)width * 0.7D / 2.0D;
            // Shifts every angle so the selected item lands at 0, the front of the ring.
            double offset = 2 * Math.PI - selected.angle;
            Vector sorted = new Vector();

            // items nearest the back (angle close to pi) come first so they are drawn underneath
            for(int i = 0; i < this.items.size(); ++i) {
                MenuItem item;
                double angle = ((item = (MenuItem)this.items.elementAt(i)).angle + this.rotation + offset) % (2 * Math.PI);
                int pos;
                for(pos = 0; pos < sorted.size(); ++pos) {
                    MenuItem other;
                    double otherAngle = ((other = (MenuItem)sorted.elementAt(pos)).angle + this.rotation + offset) % (2 * Math.PI);
                    if (Math.abs(Math.PI - angle) <= Math.abs(Math.PI - otherAngle)) {
                        break;
                    }
                }

                sorted.insertElementAt(item, pos);
            }

            for(int i = 0; i < sorted.size(); ++i) {
                MenuItem item;
                double angle = (item = (MenuItem)sorted.elementAt(i)).angle + this.rotation + offset;
                // This equals left + radius - radius * sin(angle), so angle 0 is the horizontal
                // centre. Vertically the ring is 32 pixels tall: lowest at angle 0 (top + 65) and
                // highest at pi (top + 1).
                double itemX = left + radius - 2.0D * radius * Math.sin(angle / 2.0D) * Math.sin((Math.PI + angle) / 2.0D);
                double itemY = (double)(top + 65) - 32.0D * (1.0D - Math.cos(angle));
                g.setColor(0);
                if (item.image != null) {
                    g.drawImage(item.image, RoundingUtil.round(itemX), RoundingUtil.round(itemY), Graphics.HCENTER | Graphics.VCENTER);
                    // The label appears only once the spin animation has settled.
                    if (selected == item && this.rotation == 0.0D) {
                        g.setFont(UiUtil.boldFont(g.getFont()));
                        g.setColor(16777215);
                        // A label too wide for the menu falls back to the small plain system font;
                        // a formatLabel hint, if any, goes on a second line below.
                        if (g.getFont().stringWidth(item.label) >= width) {
                            g.setFont(Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL));
                        }

                        ChatCanvas.drawOutlinedText(g, item.label, RoundingUtil.round(itemX), RoundingUtil.round(itemY) + item.image.getHeight() / 2, 0, 0, 1, 1, 3355443);
                        int lineHeight = g.getFont().getHeight();
                        if (this.formatLabel(selected) != null) {
                            ChatCanvas.drawOutlinedText(g, this.formatLabel(selected), RoundingUtil.round(itemX), RoundingUtil.round(itemY) + item.image.getHeight() / 2 + lineHeight, 0, 0, 1, 1, 3355443);
                        }

                        // Restores the default font because the bold font was set on the shared
                        // Graphics.
                        g.setFont(Font.getDefaultFont());
                    }
                }
            }

        }
    }

    public final void handleKey(int keyCode, int action) {
        // Any key marks the menu expanded; UP and DOWN are swallowed, and keys other than the four
        // directions fall through to MenuPanel's handling.
        this.expanded = true;
        switch(action) {
            case Canvas.UP:
            case Canvas.DOWN:
                return;
            case Canvas.LEFT:
                this.pendingSteps.addElement(LEFT_STEP);
                this.startThread();
                return;
            case Canvas.RIGHT:
                this.pendingSteps.addElement(RIGHT_STEP);
                this.startThread();
                return;
            default:
                super.handleKey(keyCode, action);
        }
    }

    /**
     * Synchronized with the end of run, so a second animation thread is not started while one is
     * registered.
     */
    private synchronized void startThread() {
        if (this.thread == null) {
            this.thread = new Thread(this);
            this.thread.start();
        }

    }

    public final void run() {
        try {
            while(!this.pendingSteps.isEmpty()) {
                // Each step takes 8 frames 25 ms apart; with 4 items stepAngle is 90 / 8 = 11, so
                // rotation runs 77, 66, ... 0 degrees.
                int stepAngle = this.anglePerItem / 8;
                Byte step = (Byte)this.pendingSteps.elementAt(0);
                this.pendingSteps.removeElementAt(0);

                for(int frame = 1; frame <= 8; ++frame) {
                    if (step == LEFT_STEP) {
                        if (frame == 1) {
                            // The selection changes at once with wraparound; rotation then starts
                            // offset from it and shrinks to zero, so the ring turns toward the new
                            // item.
                            if (this.selectedIndex == 0) {
                                this.selectedIndex = this.items.size() - 1;
                            } else {
                                --this.selectedIndex;
                            }
                        }

                        this.rotation = (double)(-(8 - frame) * stepAngle);
                    } else if (step == RIGHT_STEP) {
                        if (frame == 1) {
                            if (this.selectedIndex == this.items.size() - 1) {
                                this.selectedIndex = 0;
                            } else {
                                ++this.selectedIndex;
                            }
                        }

                        this.rotation = (double)((8 - frame) * stepAngle);
                    }

                    // rotation is computed in degrees and converted to radians before paint reads
                    // it.
                    this.rotation = Math.toRadians(this.rotation);
                    if (this.repainter != null) {
                        this.repainter.requestRepaint();
                    } else if (this.canvas != null) {
                        this.canvas.repaint();
                    }

                    Thread.sleep(25L);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        // A step queued after the loop's empty check but before thread is cleared would be missed
        // by startThread, so the queue is checked again under the lock and a new thread started.
        synchronized(this) {
            this.thread = null;
            if (!this.pendingSteps.isEmpty()) {
                this.startThread();
            }
        }
    }
}
