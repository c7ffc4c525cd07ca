/*
 * Stand-in for the phone's camera behind javax.microedition.media.Manager.createPlayer("capture://video"):
 * a Player with a VideoControl that has no picture to show and whose snapshot is a blank PNG of the
 * display size.
 */
package javax.microedition.media;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.Vector;

import javax.imageio.ImageIO;
import javax.microedition.media.control.VideoControl;

final class CameraPlayer implements Player {
    private int state = UNREALIZED;
    private final Vector listeners = new Vector();
    private final Camera camera = new Camera();

    public void realize() throws MediaException {
        checkOpen();
        if (state == UNREALIZED) {
            state = REALIZED;
        }
    }

    public void prefetch() throws MediaException {
        realize();
        if (state == REALIZED) {
            state = PREFETCHED;
        }
    }

    public void start() throws MediaException {
        prefetch();
        if (state != STARTED) {
            state = STARTED;
            fire(PlayerListener.STARTED, new Long(0));
        }
    }

    public void stop() throws MediaException {
        checkOpen();
        if (state == STARTED) {
            state = PREFETCHED;
            fire(PlayerListener.STOPPED, new Long(0));
        }
    }

    public void deallocate() {
        if (state == PREFETCHED || state == STARTED) {
            state = REALIZED;
        }
    }

    public void close() {
        if (state != CLOSED) {
            state = CLOSED;
            fire(PlayerListener.CLOSED, null);
        }
    }

    public long setMediaTime(long now) throws MediaException {
        throw new MediaException("capture has no media time");
    }

    public long getMediaTime() {
        return TIME_UNKNOWN;
    }

    public int getState() {
        return state;
    }

    public long getDuration() {
        return TIME_UNKNOWN;
    }

    public String getContentType() {
        return "video/raw";
    }

    /**
     * This is ignored in this stub. MMAPI's Player rejects a count of 0 with
     * IllegalArgumentException and throws IllegalStateException when the player is started or
     * closed.
     */
    public void setLoopCount(int count) {
    }

    public void addPlayerListener(PlayerListener l) {
        listeners.addElement(l);
    }

    public void removePlayerListener(PlayerListener l) {
        listeners.removeElement(l);
    }

    public Control[] getControls() {
        return state == UNREALIZED || state == CLOSED ? new Control[0] : new Control[] {camera};
    }

    public Control getControl(String type) {
        if (state == UNREALIZED || state == CLOSED) {
            throw new IllegalStateException("player not realized");
        }
        if ("VideoControl".equals(type) || "javax.microedition.media.control.VideoControl".equals(type)) {
            return camera;
        }
        return null;
    }

    private void checkOpen() {
        if (state == CLOSED) {
            throw new IllegalStateException("player closed");
        }
    }

    private void fire(String event, Object data) {
        for (int i = 0; i < listeners.size(); i++) {
            ((PlayerListener) listeners.elementAt(i)).playerUpdate(this, event, data);
        }
    }

    private final class Camera implements VideoControl {
        private int x;
        private int y;
        private int width = 160;
        private int height = 120;
        private boolean visible;

        /**
         * This always gives null, whatever the mode. For USE_GUI_PRIMITIVE on MIDP, MMAPI's
         * VideoControl gives an Item to put in a Form, and this stub draws no video anywhere.
         */
        public Object initDisplayMode(int mode, Object arg) {
            return null;
        }

        public void setDisplayLocation(int x, int y) {
            this.x = x;
            this.y = y;
        }

        public void setDisplaySize(int width, int height) throws MediaException {
            if (width <= 0 || height <= 0) {
                throw new IllegalArgumentException("size " + width + "x" + height);
            }
            this.width = width;
            this.height = height;
        }

        public void setVisible(boolean visible) {
            this.visible = visible;
        }

        public int getDisplayX() {
            return x;
        }

        public int getDisplayY() {
            return y;
        }

        public int getDisplayWidth() {
            return width;
        }

        public int getDisplayHeight() {
            return height;
        }

        /**
         * imageType is ignored: the stub always encodes a PNG of width by height, so a request for
         * another format still gets PNG bytes.
         */
        public byte[] getSnapshot(String imageType) throws MediaException {
            if (state != STARTED && state != PREFETCHED) {
                throw new IllegalStateException("camera not running");
            }
            BufferedImage picture = new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB);
            for (int py = 0; py < height; py++) {
                for (int px = 0; px < width; px++) {
                    picture.setRGB(px, py, 0x808080);
                }
            }
            ByteArrayOutputStream png = new ByteArrayOutputStream();
            try {
                ImageIO.write(picture, "png", png);
            } catch (IOException e) {
                throw new MediaException(e.toString());
            }
            return png.toByteArray();
        }
    }
}
