/*
 * Stand-in for the device's JSR-75 javax.microedition.pim.Contact: only the members the app calls.
 * Field 106 is NAME (a string array: [0] family, [1] given, [2] other, [3] prefix, [4] suffix),
 * field 115 is TEL.
 */
package javax.microedition.pim;

public interface Contact {
    String getString(int field, int index);

    String[] getStringArray(int field, int index);
}
