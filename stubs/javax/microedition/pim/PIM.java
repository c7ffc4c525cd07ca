/*
 * Stand-in for the device's JSR-75 javax.microedition.pim.PIM (MicroEmulator 2.0.4 has no PIM):
 * the phone's contact list, read from a small data file, stubs/pim-contacts.txt by default
 * (system property pim.contacts overrides the path). Only the members the app calls.
 */
package javax.microedition.pim;

public class PIM {
    private static PIM instance;

    protected PIM() {
    }

    public static PIM getInstance() {
        if (instance == null) {
            instance = new PIM();
        }
        return instance;
    }

    public PIMList openPIMList(int pimListType, int mode) {
        return new FileContactList(System.getProperty("pim.contacts", "stubs/pim-contacts.txt"));
    }
}
