package unnamed;

import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

/**
 * Copies the elements of a Vector, or the values of a Hashtable, into a typed array.
 */
public final class ArrayUtil {
    public static Object[] toArray(Vector source, Object[] target) {
        source.copyInto(target);
        return target;
    }

    public static Object[] toArray(Hashtable source, Object[] target) {
        int i = 0;
        for (Enumeration e = source.elements(); e.hasMoreElements() && i < target.length; i++) {
            target[i] = e.nextElement();
        }
        return target;
    }
}
