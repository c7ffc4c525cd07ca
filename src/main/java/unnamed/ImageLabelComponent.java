package unnamed;

import javax.microedition.lcdui.Image;

/** Composite of an ImageLabel header placed above a single component. */
public final class ImageLabelComponent extends CompositeComponent {
    private ImageLabel  imageLabel;
    private Component   component;

    public ImageLabelComponent( String text, Image image, Component component ) {
        imageLabel = new ImageLabel( text, image, 1 );
        imageLabel.gap = 0;
        add( imageLabel );
        add( component );
        this.component = component;
    }


    /** Changes text of embedded ImageLabel. */
    public final void setText( String text ) { imageLabel.text = text; }


   // Component implementation

    /** Lays out the label on top and the component in the remaining space below it. */
    public final void layoutChildren() {
        Dimension decl = imageLabel.getMinimumSize( null );
        imageLabel.setBounds( 0, 0, getWidth(), decl.height);
        int topHeight = decl.height;
        if ( component != null ) component.setBounds( 0, topHeight, getWidth(), getHeight2() - topHeight-1 );
        layoutInvalid = false;
    }
}
