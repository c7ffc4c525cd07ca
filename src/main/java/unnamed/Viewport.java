package unnamed;

/**
 * The visible part of a scrolled list: its height and the scroll offset.
 */
public final class Viewport {
    public int height;
    public int offset;
}
