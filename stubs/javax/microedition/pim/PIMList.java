/*
 * Stand-in for the device's JSR-75 javax.microedition.pim.PIMList: only the member the app calls.
 */
package javax.microedition.pim;

import java.util.Enumeration;

public interface PIMList {
    Enumeration items();
}
