/*
 * Turns an XML text, read in full by setInput, into events returned one at a time by next:
 * START_TAG with a name and attributes, END_TAG, TEXT, and finally END_DOCUMENT. All state lives
 * in the instance: the whole input sits in buf with a cursor pos, and a stack of open element
 * names checks that end tags match and that the document ends with every element closed. Only next
 * and nextTag move the cursor; name, attributeCount, the attribute getters and getText describe
 * the event most recently returned. setInput resets everything, so one instance can be reused for
 * several documents.
 */
package unnamed;

import java.io.IOException;
import java.io.Reader;
import java.util.Vector;

/**
 * Pull tokenizer over a character stream: START_TAG, END_TAG and TEXT events, no namespace
 * processing. Text, character references and CDATA sections are merged into one TEXT event;
 * the prolog, comments, processing instructions and whitespace outside the root are skipped.
 * An empty element (<a/>) gives a START_TAG followed by an END_TAG.
 */
public final class XmlTokenizer {
    /**
     * START_DOCUMENT is set only by setInput; every other value comes back from next.
     */
    public static final int START_DOCUMENT = 0;
    public static final int END_DOCUMENT = 1;
    public static final int START_TAG = 2;
    public static final int END_TAG = 3;
    public static final int TEXT = 4;

    /**
     * Set by next for the event it returns; name is null for TEXT and END_DOCUMENT, and
     * attributeCount is zero for every event except a START_TAG that has attributes.
     */
    public int eventType;
    public String name;
    public int attributeCount;

    /**
     * Parallel arrays where only the first attributeCount entries belong to the current tag; later
     * slots may still hold values from earlier tags.
     */
    private String[] attributeNames = new String[8];
    private String[] attributeValues = new String[8];
    private String text;
    /**
     * The entire input; len chars are valid and pos is the index of the next unread char.
     */
    private char[] buf = new char[0];
    private int len;
    private int pos;
    /**
     * Names of the open elements, innermost last; end tags are matched against the last entry.
     */
    private Vector openTags = new Vector();
    /**
     * Set after an empty element such as <a/>, so that the next call to next reports the matching
     * END_TAG without reading any input.
     */
    private boolean emptyElement;

    /**
     * Reads the reader to its end into a buffer that doubles whenever it fills. For 1500 chars,
     * the first 1024 fill it, it grows to 2048, and the remaining 476 follow, giving len 1500. The
     * reader is not closed here.
     */
    public final void setInput(Reader reader) throws IOException {
        char[] data = new char[1024];
        int n = 0;
        int r;
        while ((r = reader.read(data, n, data.length - n)) != -1) {
            n += r;
            if (n == data.length) {
                char[] bigger = new char[data.length * 2];
                System.arraycopy(data, 0, bigger, 0, n);
                data = bigger;
            }
        }
        buf = data;
        len = n;
        pos = 0;
        // Clearing the stack and the pending flag keeps state left over from a previous document
        // from affecting this one.
        openTags.removeAllElements();
        emptyElement = false;
        eventType = START_DOCUMENT;
        name = null;
        text = null;
        attributeCount = 0;
    }

    public final String getAttributeName(int i) {
        if (i < 0 || i >= attributeCount) throw new IndexOutOfBoundsException();
        return attributeNames[i];
    }

    public final String getAttributeValue(int i) {
        if (i < 0 || i >= attributeCount) throw new IndexOutOfBoundsException();
        return attributeValues[i];
    }

    public final String getText() {
        return text;
    }

    public final int next() throws IOException, XmlSyntaxException {
        text = null;
        attributeCount = 0;
        // The END_TAG for an empty element pops the name that readStartTag pushed, and pos does
        // not move.
        if (emptyElement) {
            emptyElement = false;
            name = (String) openTags.lastElement();
            openTags.removeElementAt(openTags.size() - 1);
            return eventType = END_TAG;
        }
        // sb stays null until some text is seen. A tag met while text is pending ends the loop and
        // is left for the next call. With "<a>x<b/>", after START_TAG a the call gathers "x",
        // stops at '<' and returns TEXT "x".
        StringBuffer sb = null;
        while (true) {
            // Pending text is returned before the end is reported. END_DOCUMENT is returned again
            // on any later call, because pos stays at len.
            if (pos >= len) {
                if (sb != null) break;
                if (!openTags.isEmpty()) throw new XmlSyntaxException("Unexpected end of document");
                name = null;
                return eventType = END_DOCUMENT;
            }
            char c = buf[pos];
            if (c == '<') {
                // Comments and processing instructions do not end a text run, so "a<!--c-->b"
                // gives one TEXT event, "ab".
                if (startsWith("<!--")) {
                    skipPast("-->");
                } else if (startsWith("<?")) {
                    skipPast("?>");
                } else if (startsWith("<![CDATA[")) {
                    if (openTags.isEmpty()) throw new XmlSyntaxException("CDATA outside root element");
                    // The offset 9 skips "<![CDATA[". skipPast leaves pos just after "]]>", so the
                    // content length is pos-3-start. For "<![CDATA[x]]>" at offset 0: start 9, pos
                    // 13, length 1.
                    int start = pos + 9;
                    skipPast("]]>");
                    if (sb == null) sb = new StringBuffer();
                    sb.append(buf, start, pos - 3 - start);
                } else if (startsWith("<!")) {
                    skipDeclaration();
                } else if (sb != null) {
                    break;
                } else if (startsWith("</")) {
                    return readEndTag();
                } else {
                    return readStartTag();
                }
            } else if (openTags.isEmpty()) {
                // Outside the root, only whitespace is allowed, which covers the gaps around the
                // prolog and after the last end tag.
                if (!isSpace(c)) throw new XmlSyntaxException("Text outside root element");
                pos++;
            } else {
                if (sb == null) sb = new StringBuffer();
                if (c == '&') {
                    readReference(sb);
                } else {
                    sb.append(c);
                    pos++;
                }
            }
        }
        text = sb.toString();
        name = null;
        return eventType = TEXT;
    }

    /**
     * Skips a single whitespace-only TEXT event. Anything else that is neither a start tag nor an
     * end tag, such as non-blank text or END_DOCUMENT, throws.
     */
    public final int nextTag() throws IOException, XmlSyntaxException {
        next();
        if (eventType == TEXT && isWhitespace(text)) next();
        if (eventType != START_TAG && eventType != END_TAG) throw new XmlSyntaxException("Expected start or end tag");
        return eventType;
    }

    public final void require(int type, String namespace, String name) throws IOException, XmlSyntaxException {
        // A namespace must be null or empty, because names are never split into namespaces. A null
        // name matches any name. The cursor does not move.
        if (type != eventType || (namespace != null && !namespace.equals("")) || (name != null && !name.equals(this.name))) {
            throw new XmlSyntaxException("Expected event " + type + (name != null ? " <" + name + ">" : "") + ", got " + eventType + (this.name != null ? " <" + this.name + ">" : ""));
        }
    }

    /**
     * Entered with pos on '<'. It reads the name, then attributes until '>' or '/>'. Values take
     * either quote character and have references decoded, while the other quote character is kept
     * as a literal. A repeated attribute name is stored twice, in source order.
     */
    private int readStartTag() throws XmlSyntaxException {
        pos++;
        name = readName();
        while (true) {
            skipSpace();
            if (pos >= len) throw new XmlSyntaxException("Unexpected end of document in <" + name + ">");
            char c = buf[pos];
            if (c == '/') {
                pos++;
                expect('>');
                emptyElement = true;
                break;
            }
            if (c == '>') {
                pos++;
                break;
            }
            String attrName = readName();
            skipSpace();
            expect('=');
            skipSpace();
            if (pos >= len || (buf[pos] != '"' && buf[pos] != '\'')) throw new XmlSyntaxException("Attribute value must be quoted: " + attrName);
            char quote = buf[pos++];
            StringBuffer value = new StringBuffer();
            while (true) {
                if (pos >= len) throw new XmlSyntaxException("Unterminated attribute value: " + attrName);
                char v = buf[pos];
                if (v == quote) {
                    pos++;
                    break;
                }
                if (v == '&') {
                    readReference(value);
                } else {
                    value.append(v);
                    pos++;
                }
            }
            // Doubles both arrays together when they are full, for example from 8 to 16 when a
            // ninth attribute arrives.
            if (attributeCount == attributeNames.length) {
                String[] names = new String[attributeCount * 2];
                String[] values = new String[attributeCount * 2];
                System.arraycopy(attributeNames, 0, names, 0, attributeCount);
                System.arraycopy(attributeValues, 0, values, 0, attributeCount);
                attributeNames = names;
                attributeValues = values;
            }
            attributeNames[attributeCount] = attrName;
            attributeValues[attributeCount] = value.toString();
            attributeCount++;
        }
        // Pushed for empty elements too, so the END_TAG that next sends later has a name to pop.
        openTags.addElement(name);
        return eventType = START_TAG;
    }

    private int readEndTag() throws XmlSyntaxException {
        pos += 2;
        name = readName();
        skipSpace();
        expect('>');
        // The name must equal the innermost open element: "<a><b></a>" throws at </a> because b is
        // still open.
        if (openTags.isEmpty() || !name.equals(openTags.lastElement())) {
            throw new XmlSyntaxException("Unexpected </" + name + ">");
        }
        openTags.removeElementAt(openTags.size() - 1);
        return eventType = END_TAG;
    }

    /**
     * A name runs until whitespace, '/', '>', '=', '<' or the end of input; no other character is
     * rejected. An empty name throws with the current position.
     */
    private String readName() throws XmlSyntaxException {
        int start = pos;
        while (pos < len) {
            char c = buf[pos];
            if (isSpace(c) || c == '/' || c == '>' || c == '=' || c == '<') break;
            pos++;
        }
        if (pos == start) throw new XmlSyntaxException("Name expected at " + pos);
        return new String(buf, start, pos - start);
    }

    private void readReference(StringBuffer sb) throws XmlSyntaxException {
        // Entered with pos on '&'. It looks for ';' within the next 12 chars, so the body can be
        // at most 11 chars, and stops early at '&' or '<'. Without ';' the '&' is kept as a
        // literal and only that one char is consumed, so "a & b<" keeps "& b" as text.
        int end = pos + 1;
        while (end < len && end - pos < 12 && buf[end] != ';' && buf[end] != '&' && buf[end] != '<') end++;
        if (end >= len || buf[end] != ';') {
            sb.append('&');
            pos++;
            return;
        }
        String ref = new String(buf, pos + 1, end - pos - 1);
        char c = 0;
        if (ref.equals("lt")) c = '<';
        else if (ref.equals("gt")) c = '>';
        else if (ref.equals("amp")) c = '&';
        else if (ref.equals("quot")) c = '"';
        else if (ref.equals("apos")) c = '\'';
        else if (ref.startsWith("#")) {
            try {
                // "#x41", "#X41" and "#65" all give 'A'. A code above 0xFFFF becomes a surrogate
                // pair: #x1F600 minus 0x10000 is 0xF600, which gives 0xD83D and then 0xDE00.
                int code = ref.startsWith("#x") || ref.startsWith("#X")
                        ? Integer.parseInt(ref.substring(2), 16) : Integer.parseInt(ref.substring(1));
                if (code > 0xFFFF) {
                    code -= 0x10000;
                    sb.append((char) (0xD800 + (code >> 10)));
                    sb.append((char) (0xDC00 + (code & 0x3FF)));
                    pos = end + 1;
                    return;
                }
                c = (char) code;
            } catch (NumberFormatException e) {
                throw new XmlSyntaxException("Bad character reference &" + ref + ";");
            }
        } else {
            // Named references other than the five predefined ones are copied through unchanged,
            // so "&nbsp;" stays "&nbsp;".
            sb.append('&').append(ref).append(';');
            pos = end + 1;
            return;
        }
        sb.append(c);
        pos = end + 1;
    }

    /**
     * Skips "<!", then counts '[' and ']' so that a '>' inside an internal subset does not end the
     * declaration. In "<!DOCTYPE a [<!ENTITY b 'c'>]>" the inner '>' is seen at depth 1 and passed
     * over.
     */
    private void skipDeclaration() throws XmlSyntaxException {
        int depth = 0;
        pos += 2;
        while (pos < len) {
            char c = buf[pos++];
            if (c == '[') depth++;
            else if (c == ']') depth--;
            else if (c == '>' && depth <= 0) return;
        }
        throw new XmlSyntaxException("Unterminated declaration");
    }

    /**
     * Compares at pos without moving it, and returns false when fewer than s.length() chars
     * remain.
     */
    private boolean startsWith(String s) {
        int n = s.length();
        if (pos + n > len) return false;
        for (int i = 0; i < n; i++) {
            if (buf[pos + i] != s.charAt(i)) return false;
        }
        return true;
    }

    /**
     * Leaves pos just after the terminator, or throws when the input ends first.
     */
    private void skipPast(String end) throws XmlSyntaxException {
        while (pos < len) {
            if (startsWith(end)) {
                pos += end.length();
                return;
            }
            pos++;
        }
        throw new XmlSyntaxException("Missing " + end);
    }

    private void expect(char c) throws XmlSyntaxException {
        if (pos >= len || buf[pos] != c) throw new XmlSyntaxException("'" + c + "' expected at " + pos);
        pos++;
    }

    private void skipSpace() {
        while (pos < len && isSpace(buf[pos])) pos++;
    }

    /**
     * Only space, tab, newline and carriage return count as whitespace.
     */
    private static boolean isSpace(char c) {
        return c == ' ' || c == '\t' || c == '\n' || c == '\r';
    }

    /**
     * An empty string also counts as whitespace.
     */
    private static boolean isWhitespace(String s) {
        for (int i = 0; i < s.length(); i++) {
            if (!isSpace(s.charAt(i))) return false;
        }
        return true;
    }
}
