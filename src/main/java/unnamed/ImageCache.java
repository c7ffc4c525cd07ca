package unnamed;

import java.io.IOException;
import java.util.Hashtable;
import java.util.Vector;

import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;

/**
 * The image store: images by id (icons, emoticons, loaded pictures), the protocol status
 * icons (id "PROTOCOL-status") and the theme images of the components.
 */
public final class ImageCache implements ImageLoader {
    private static ImageCache instance;
    private Hashtable images = new Hashtable();
    /** The scroll thumb's parts, 4 px wide: blank placeholders, as no theme art ships. */
    public Image topImage = Image.createImage(4, 2);
    public Image bottomImage = Image.createImage(4, 2);
    public Image trackTile = Image.createImage(4, 1);
    public Image expandedIcon;
    public Image collapsedIcon;

    public static synchronized ImageCache getInstance() {
        if (instance == null) {
            instance = new ImageCache();
        }
        return instance;
    }

    /**
     * Cuts the image at path into width x height tiles, left to right and row by row, and
     * stores them under the comma separated names in order; the names go into loaded too.
     */
    public final void loadIcons(String path, String names, Vector loaded, int width, int height) throws IOException {
        Image strip = Image.createImage(path);
        String[] ids = StringUtils.split(names, ",");
        int columns = strip.getWidth() / width;
        int rows = strip.getHeight() / height;
        for (int i = 0; i < ids.length && i < columns * rows; i++) {
            putImage(ids[i], Image.createImage(strip, (i % columns) * width, (i / columns) * height,
                                               width, height, Sprite.TRANS_NONE));
            if (loaded != null) {
                loaded.addElement(ids[i]);
            }
        }
    }

    public final void putImage(String id, Image image) {
        images.put(id, image);
    }

    public final Image getImage(String id) {
        return id == null ? null : (Image) images.get(id);
    }

    public final Image get(String id) {
        return getImage(id);
    }

    public final Image loadImage(String id) {
        return getImage(id);
    }

    public final Image getImage(String protocol, int status) {
        return getImage(protocol + "-" + status);
    }

    public final Image get(String protocol, int status) {
        return getImage(protocol, status);
    }

    public final Image getIcon(String protocol, int status) {
        return getImage(protocol, status);
    }

    public final Image loadImage(String protocol, int status) {
        return getImage(protocol, status);
    }
}
