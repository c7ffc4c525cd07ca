package unnamed;

// Supplies the dimensions of a layout
public interface LayoutProvider {
    public Dimension getLayout();
}
