/*
 * Stand-in for the device's JSR-75 javax.microedition.pim.PIMList: only the members the app calls.
 */
package javax.microedition.pim;

import java.util.Enumeration;

public interface PIMList {
    Enumeration items();

    void close();
}
