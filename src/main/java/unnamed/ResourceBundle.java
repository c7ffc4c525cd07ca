package unnamed;

import java.io.IOException;
import java.io.InputStream;
import java.util.Hashtable;

/**
 * The string bundle: one key=value a line; keys are numeric ids or string keys, and
 * {0}, {1}, ... in a value are filled by getFormattedString.
 */
public final class ResourceBundle {
    private Hashtable strings = new Hashtable();

    public static ResourceBundle load(InputStream in) throws IOException {
        if (in == null) {
            throw new IOException("String bundle not found");
        }
        ResourceBundle bundle = new ResourceBundle();
        LineReader reader = new LineReader(in);
        try {
            String line;
            while ((line = reader.readLine()) != null) {
                String[] pair = StringUtils.parseKeyValue(line);
                if (pair[0] != null) {
                    bundle.strings.put(pair[0], pair[1] == null ? "" : pair[1]);
                }
            }
        } finally {
            reader.close();
        }
        return bundle;
    }

    /** The value of key, or the key itself when the bundle lacks it. */
    public final String getString(String key) {
        String value = (String) strings.get(key);
        return value == null ? key : value;
    }

    public final String getString(int id) {
        return getString(String.valueOf(id));
    }

    /** The value of id with {0}, {1}, ... replaced by args (one value, or an array of them). */
    public final String getFormattedString(int id, Object args) {
        Object[] values = args instanceof Object[] ? (Object[]) args : new Object[] { args };
        String text = getString(id);
        for (int i = 0; i < values.length; i++) {
            text = StringUtils.replaceAll(text, "{" + i + "}", String.valueOf(values[i]));
        }
        return text;
    }
}
