/*
 * A two-argument ordering callback; compare returns an int ranking a against b.
 */
package unnamed;

public interface Comparator {
    int compare(Object a, Object b);
}
