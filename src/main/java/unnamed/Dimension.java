package unnamed;

/**
 * A width and a height.
 */
public final class Dimension {
    public int width;
    public int height;

    public Dimension() {}

    public Dimension(int width, int height) {
        this.width = width;
        this.height = height;
    }
}
