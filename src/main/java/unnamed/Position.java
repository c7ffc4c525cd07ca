/*
 * Builds an x,y pair from the first two constructor arguments.
 */
package unnamed;

/**
 * An <code>x,y</code> pair.
 */
public final class Position extends IntPair {
    public Position(int x, int y, int width, int height) {
        super();
        this.x = x;
        this.y = y;
    }
}
