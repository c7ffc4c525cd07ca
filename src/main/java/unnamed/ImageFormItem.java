package unnamed;

/**
 * Rich text layout item with position and size fields.
 */
public final class ImageFormItem extends RichTextLayout {
   /**
     * Constructs ImageFormItem.
     */
    public ImageFormItem( ImageLoader loader, String text, TreeNode item ) {
        super( loader, text );
    }


    /**
     * x coordinate of ImageFormItem.
     */
    public int x;


    /**
     * y coordinate of ImageFormItem.
     */
    public int y;

    /**
     * Width of ImageFormItem.
     */
    public int width;

    /**
     * Height of ImageFormItem.
     */
    public int height;

}
