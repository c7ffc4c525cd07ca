package unnamed;

import javax.microedition.lcdui.Image;

/**
 * Loads images by name.
 */
public interface ImageLoader {
  public Image loadImage( String imageName );
}
