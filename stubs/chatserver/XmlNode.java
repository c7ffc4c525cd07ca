/*
 * Stands in for the chat server (the XML it reads from and writes to the chat client).
 * One XML element with its attributes, children and text; a small parser for the
 * bare elements the client writes, and the compact writer for the server's answers.
 */
package chatserver;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

final class XmlNode {
    final String name;
    final Map<String, String> attrs = new LinkedHashMap<String, String>();
    final List<XmlNode> children = new ArrayList<XmlNode>();
    String text;

    XmlNode(String name) {
        this.name = name;
    }

    /** Sets an attribute; a null or empty value is left out, as the client drops those anyway. */
    XmlNode attr(String key, Object value) {
        if (value != null && value.toString().length() > 0) attrs.put(key, value.toString());
        return this;
    }

    XmlNode add(XmlNode child) {
        if (child != null) children.add(child);
        return this;
    }

    XmlNode text(String t) {
        text = t;
        return this;
    }

    XmlNode addText(String childName, String t) {
        return add(new XmlNode(childName).text(t));
    }

    String get(String key) {
        String v = attrs.get(key);
        return v == null || v.length() == 0 ? null : v;
    }

    int getInt(String key, int def) {
        try {
            return Integer.parseInt(get(key).trim());
        } catch (Exception e) {
            return def;
        }
    }

    boolean getBool(String key) {
        String v = get(key);
        return v != null && (v.equalsIgnoreCase("true") || v.equals("1"));
    }

    XmlNode child(String childName) {
        for (XmlNode c : children) if (c.name.equals(childName)) return c;
        return null;
    }

    List<XmlNode> children(String childName) {
        List<XmlNode> r = new ArrayList<XmlNode>();
        for (XmlNode c : children) if (c.name.equals(childName)) r.add(c);
        return r;
    }

    String childText(String childName) {
        XmlNode c = child(childName);
        return c == null ? null : c.text;
    }

    /** Compact XML, no declaration and no whitespace between tags (the client's parser needs both). */
    public String toString() {
        StringBuilder sb = new StringBuilder();
        write(sb);
        return sb.toString();
    }

    private void write(StringBuilder sb) {
        sb.append('<').append(name);
        for (Map.Entry<String, String> e : attrs.entrySet()) {
            sb.append(' ').append(e.getKey()).append("=\"");
            escape(sb, e.getValue());
            sb.append('"');
        }
        if (children.isEmpty() && text == null) {
            sb.append("/>");
            return;
        }
        sb.append('>');
        for (XmlNode c : children) c.write(sb);
        if (text != null) escape(sb, text);
        sb.append("</").append(name).append('>');
    }

    static void escape(StringBuilder sb, String s) {
        for (int i = 0; i < s.length(); i++) {
            char c = s.charAt(i);
            switch (c) {
                case '&': sb.append("&amp;"); break;
                case '<': sb.append("&lt;"); break;
                case '>': sb.append("&gt;"); break;
                case '"': sb.append("&quot;"); break;
                case '\'': sb.append("&apos;"); break;
                default: sb.append(c);
            }
        }
    }

    /**
     * Finds where the first complete root element in buf[from..to) ends. Leading NULs and
     * whitespace are skipped. Works on bytes: all markup is ASCII, UTF-8 multi-byte
     * sequences never hold bytes below 0x80. Returns {start, end} or null when incomplete.
     */
    static int[] frame(byte[] buf, int from, int to) {
        int i = from;
        while (i < to && (buf[i] == 0 || buf[i] == ' ' || buf[i] == '\r' || buf[i] == '\n' || buf[i] == '\t')) i++;
        if (i >= to) return null;
        int start = i;
        int depth = 0;
        while (i < to) {
            if (buf[i] != '<') {
                i++;
                continue;
            }
            if (i + 1 >= to) return null;
            byte next = buf[i + 1];
            int close = tagEnd(buf, i + 1, to);
            if (close < 0) return null;
            if (next == '?' || next == '!') {
                i = close + 1;
                if (depth == 0) start = i;
                continue;
            }
            if (next == '/') {
                depth--;
            } else if (buf[close - 1] != '/') {
                depth++;
            }
            i = close + 1;
            if (depth <= 0) return new int[] { start, i };
        }
        return null;
    }

    private static int tagEnd(byte[] buf, int i, int to) {
        byte quote = 0;
        for (; i < to; i++) {
            byte b = buf[i];
            if (quote != 0) {
                if (b == quote) quote = 0;
            } else if (b == '"' || b == '\'') {
                quote = b;
            } else if (b == '>') {
                return i;
            }
        }
        return -1;
    }

    /** Parses one element (declarations and comments before it are skipped). */
    static XmlNode parse(String s) {
        int[] pos = { 0 };
        skipProlog(s, pos);
        return parseElement(s, pos);
    }

    private static void skipProlog(String s, int[] pos) {
        while (true) {
            int i = pos[0];
            while (i < s.length() && (Character.isWhitespace(s.charAt(i)) || s.charAt(i) == 0)) i++;
            if (s.startsWith("<?", i) || s.startsWith("<!", i)) {
                int e = s.indexOf('>', i);
                if (e < 0) throw new IllegalArgumentException("unterminated declaration");
                pos[0] = e + 1;
            } else {
                pos[0] = i;
                return;
            }
        }
    }

    private static XmlNode parseElement(String s, int[] pos) {
        int i = pos[0];
        if (i >= s.length() || s.charAt(i) != '<') throw new IllegalArgumentException("expected '<' at " + i);
        i++;
        int n = i;
        while (n < s.length() && !Character.isWhitespace(s.charAt(n)) && s.charAt(n) != '>' && s.charAt(n) != '/') n++;
        XmlNode node = new XmlNode(s.substring(i, n));
        if (node.name.length() == 0) throw new IllegalArgumentException("empty element name");
        i = n;
        while (true) {
            while (i < s.length() && Character.isWhitespace(s.charAt(i))) i++;
            if (i >= s.length()) throw new IllegalArgumentException("unterminated tag " + node.name);
            char c = s.charAt(i);
            if (c == '/') {
                if (i + 1 >= s.length() || s.charAt(i + 1) != '>') throw new IllegalArgumentException("bad empty tag");
                pos[0] = i + 2;
                return node;
            }
            if (c == '>') {
                i++;
                break;
            }
            int eq = s.indexOf('=', i);
            if (eq < 0) throw new IllegalArgumentException("attribute without value");
            String key = s.substring(i, eq).trim();
            int q = eq + 1;
            while (q < s.length() && Character.isWhitespace(s.charAt(q))) q++;
            char quote = s.charAt(q);
            if (quote != '"' && quote != '\'') throw new IllegalArgumentException("unquoted attribute " + key);
            int qe = s.indexOf(quote, q + 1);
            if (qe < 0) throw new IllegalArgumentException("unterminated attribute " + key);
            node.attrs.put(key, unescape(s.substring(q + 1, qe)));
            i = qe + 1;
        }
        StringBuilder text = new StringBuilder();
        boolean hasText = false;
        while (true) {
            if (i >= s.length()) throw new IllegalArgumentException("unterminated element " + node.name);
            if (s.charAt(i) == '<') {
                if (s.startsWith("</", i)) {
                    int e = s.indexOf('>', i);
                    if (e < 0) throw new IllegalArgumentException("unterminated end tag");
                    pos[0] = e + 1;
                    if (hasText && (node.children.isEmpty() || text.toString().trim().length() > 0)) {
                        node.text = text.toString();
                    }
                    return node;
                }
                if (s.startsWith("<!--", i)) {
                    int e = s.indexOf("-->", i);
                    i = e < 0 ? s.length() : e + 3;
                    continue;
                }
                pos[0] = i;
                node.children.add(parseElement(s, pos));
                i = pos[0];
            } else {
                int e = s.indexOf('<', i);
                if (e < 0) e = s.length();
                text.append(unescape(s.substring(i, e)));
                hasText = true;
                i = e;
            }
        }
    }

    static String unescape(String s) {
        if (s.indexOf('&') < 0) return s;
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < s.length(); i++) {
            char c = s.charAt(i);
            int semi;
            if (c == '&' && (semi = s.indexOf(';', i)) > i) {
                String ent = s.substring(i + 1, semi);
                String rep = null;
                if (ent.equals("amp")) rep = "&";
                else if (ent.equals("lt")) rep = "<";
                else if (ent.equals("gt")) rep = ">";
                else if (ent.equals("quot")) rep = "\"";
                else if (ent.equals("apos")) rep = "'";
                else if (ent.startsWith("#x") || ent.startsWith("#X")) rep = codePoint(ent.substring(2), 16);
                else if (ent.startsWith("#")) rep = codePoint(ent.substring(1), 10);
                if (rep != null) {
                    sb.append(rep);
                    i = semi;
                    continue;
                }
            }
            sb.append(c);
        }
        return sb.toString();
    }

    private static String codePoint(String digits, int radix) {
        try {
            return new String(Character.toChars(Integer.parseInt(digits, radix)));
        } catch (Exception e) {
            return null;
        }
    }
}
