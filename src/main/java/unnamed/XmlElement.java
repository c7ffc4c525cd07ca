/*
 * Represents one parsed XML element: a required name, optional text, attributes in a table and
 * child elements kept in the order added. Parsers read values through it. The require methods
 * throw ParseException for a missing attribute or child, while the plain getters return null or a
 * default.
 */
package unnamed;

import java.util.Hashtable;
import java.util.Vector;

public final class XmlElement {
    public String text;
    public String name;

    /**
     * Both collections are created on first add, so an element with no children or attributes
     * keeps them null and every reader checks for that.
     */
    private Vector children;
    private Hashtable attributes;

    public XmlElement(String name) {
        if (name == null || name.equals("")) {
            throw new IllegalArgumentException("name null/empty");
        }
        this.name = name;
    }

    public final String getText()
        throws ParseException {
        if (text == null) {
            throw new ParseException("No text");
        }
        return text;
    }
    public final int getTextAsInt() {
       return Integer.parseInt(text);
    }
    public final boolean getTextAsBoolean() {
       // Matches "true" exactly and case-sensitively; unlike getBooleanAttribute, "1" and "TRUE"
       // give false.
       return text.equals("true");
    }

    public final String getAttribute(String key) {
        return (String)(attributes == null ? null : attributes.get(key));
    }
    public final String requireAttribute(String key)
        throws ParseException {
        String value = getAttribute(key);
        if (value == null) {
            throw new ParseException("Missing attribute: " + key);
        }
        return value;
    }

    public final void setAttribute(String key, String value) {
        // Empty strings are refused as well as nulls; a repeated key overwrites the earlier value.
        if (key == null || key.equals("") || value == null || value.equals("")) {
            throw new NullPointerException("Attribute name/value must be non-empty");
        }
        if (this.attributes == null) {
            this.attributes = new Hashtable();
        }
        this.attributes.put(key, value);
    }

    public final void addChild(XmlElement elem) {
        if (this.children == null) {
            this.children = new Vector();
        }
        this.children.addElement(elem);
    }

    public final XmlElement[] getChildren(String name) {
        Vector arr = new Vector();
        if (this.children != null) {
            for (int i = 0; i < this.children.size(); ++i) {
                XmlElement child = (XmlElement)this.children.elementAt(i);
                // A null name matches every child, so getChildren(null) lists all children in the
                // order added; with no children the result is an empty array.
                if (name == null || child.name.equals(name)) {
                    arr.addElement(child);
                }
            }
        }
        XmlElement[] r = new XmlElement[arr.size()];
        return (XmlElement[])ArrayUtil.toArray(arr, r);
    }
    public final XmlElement getChild(String name) {
        if (this.children != null) {
            for (int i = 0; i < this.children.size(); ++i) {
                XmlElement child = (XmlElement)this.children.elementAt(i);
                // Returns the first match only; a null name never matches because equals(null) is
                // false.
                if (child.name.equals(name)) {
                    return child;
                }
            }
        }
        return null;
    }
    public final XmlElement requireChild(String name)
        throws ParseException {
        XmlElement child = getChild(name);
        if (child == null) {
            throw new ParseException("Missing element: " + name);
        }
        return child;
    }
    public final int getIntAttribute(String key) {
        String value = getAttribute(key);
        // A missing attribute reaches parseInt as null, which throws NumberFormatException, as
        // does non-numeric text.
        return Integer.parseInt(value);
    }
    public final boolean getBooleanAttribute(String key) {
        String value = getAttribute(key);
        boolean b = false;
        if (value != null) {
            if (value.equalsIgnoreCase("true") ||
                value.equalsIgnoreCase("1")) {
                b = true;
            }
        }
        return b;
    }
    public final int getIntAttributeOrDefault(String key, int defaultValue) {
        int value = defaultValue;
        // Any exception falls back to defaultValue; "x" with default 5 returns 5.
        try {
            value = getIntAttribute(key);
        } catch (Exception ex) {
        }
        return value;
    }
}
