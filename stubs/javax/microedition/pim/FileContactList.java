/*
 * Stand-in for the phone's contact store behind javax.microedition.pim: the contacts come from a
 * text file, one a line, "family|given|telephone"; '#' lines are comments. No file, no contacts.
 */
package javax.microedition.pim;

import java.io.BufferedReader;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.Enumeration;
import java.util.Vector;

final class FileContactList implements ContactList {
    private final Vector contacts = new Vector();

    FileContactList(String path) {
        try {
            BufferedReader r = new BufferedReader(new InputStreamReader(new FileInputStream(path), "UTF-8"));
            try {
                for (String line; (line = r.readLine()) != null; ) {
                    if (line.trim().length() > 0 && !line.startsWith("#")) {
                        String[] f = line.split("\\|", -1);
                        contacts.addElement(new FileContact(f[0], f[1], f[2]));
                    }
                }
            } finally {
                r.close();
            }
        } catch (IOException e) {
            System.out.println("PIM: no contacts file " + path);
        }
    }

    public Enumeration items() {
        return contacts.elements();
    }

    /** Nothing stays open: the file was read whole when the list was opened. */
    public void close() {
    }

    static final class FileContact implements Contact {
        private final String[] name;
        private final String tel;

        FileContact(String family, String given, String tel) {
            this.name = new String[] {family, given, null, null, null};
            this.tel = tel;
        }

        /**
         * Only the first value of field 115 exists here. Any other field, even one that JSR-75's
         * Contact rejects with IllegalArgumentException, throws IndexOutOfBoundsException in this
         * stub.
         */
        public String getString(int field, int index) {
            if (field == 115 && index == 0) {
                return tel;
            }
            throw new IndexOutOfBoundsException("no value " + index + " of field " + field);
        }

        public String[] getStringArray(int field, int index) {
            if (field == 106 && index == 0) {
                return name;
            }
            throw new IndexOutOfBoundsException("no value " + index + " of field " + field);
        }
    }
}
