package unnamed;

/**
 * Utility for creating XML requests and responses to send to the server.
 *
 * <p>RequestWriter is much lighter weight than a full-blown XML writer, but, it is
 * also less powerful. It is actually closer to a SAX event firer than an XML
 * DOM: RequestWriter provide no means for creating DOM views in memory of XML
 * documents, but simply outputs a stream of events to generate documents in
 * the same format.</p>
 */
public final class RequestWriter {
    /**
     * The string buffer into which the XML elements are written.
     */
    private final StringBuffer buffer = new StringBuffer();

    /**
     * The list of open tags. As each element is closed, it is popped from this
     * stack and written to the output string.
     */
    private final java.util.Vector openTags = new java.util.Vector();

    /**
     * Writes the XML element with the given name and text.
     * @param name the name of the element to write.
     * @param text the text content of the element.
     */
    public final void writeTextElement(final String name, final String text) {
        writeTextElement(name, null, null, text);
    }

    /**
     * Writes the XML element with the given name and text.
     * @param name the name of the element to write.
     * @param attributeNames the names of the attributes to write out.
     * @param attributeValues the values of the attributes to write out.
     * @param text the text content of the element.
     */
    public final void writeTextElement(final String name,
            final String[] attributeNames, final String[] attributeValues,
            final String text) {
        openElement(name, attributeNames, attributeValues);
        escapeAndAppend(String.valueOf(text));
        closeElement();
    }

    /**
     * Writes the XML element with the given name.
     * @param name the name of the element.
     */
    public final void writeEmptyElement(final String name) {
        writeEmptyElement(name, null, null);
    }

    /**
     * Writes the XML element with the given name and attributes.
     * @param name the name of the element.
     * @param attributeNames the names of the attributes to write out.
     * @param attributeValues the values of the attributes to write out.
     */
    public final void writeEmptyElement(final String name,
            final String[] attributeNames, final String[] attributeValues) {
        // check assumptions
        if (name == null || name.trim().equals("")) {
            throw new IllegalArgumentException("Invalid name");
        }

        buffer.append("<");
        buffer.append(name);

        // write attributes
        if ((attributeNames != null) && (attributeValues != null)) {
            for (int i = 0; i < attributeNames.length
                    && i < attributeValues.length; i++) {
                if ((attributeNames[i] != null)
                        && (!attributeNames[i].equals(""))) {
                    if (attributeValues[i] != null) {
                        buffer.append(" ");
                        buffer.append(attributeNames[i]);
                        buffer.append("=\"");
                        escapeAndAppend(attributeValues[i]);
                        buffer.append("\"");
                    }
                }
            }
        }

        buffer.append("/>");
    }

    /**
     * Complete the last element that was begun. At the time this is called, it
     * must be the case that all children of the current element have been
     * begun and completed.
     */
    public final void closeElement() {
        String tag = (String) openTags.lastElement();
        openTags.removeElementAt(openTags.size() - 1);
        writeCloseTag(tag);
    }

    /**
     * Write the closing tag to the buffer.
     * @param name the name of the tag to close.
     */
    private void writeCloseTag(final String name) {
        if ((name == null) || name.equals("")) {
            throw new IllegalArgumentException("Invalid name");
        }

        buffer.append("</");
        buffer.append(name);
        buffer.append(">");
    }

    /**
     * Ensure that the '&', '<', '>', '"' and '\'' characters in the string are
     * escaped.
     */
    private void escapeAndAppend(final String string) {
        char currentChar;

        for (int i = 0; i < string.length(); i++) {
            if ((currentChar = string.charAt(i)) == '&') {
                buffer.append("&amp;");
            } else if (currentChar == '<') {
                buffer.append("&lt;");
            } else if (currentChar == '>') {
                buffer.append("&gt;");
            } else if (currentChar == '"') {
                buffer.append("&quot;");
            } else if (currentChar == '\'') {
                buffer.append("&apos;");
            } else {
                buffer.append(currentChar);
            }
        }
    }

    /**
     * Begin the XML element with the given name.
     * @param name the name of the element to open.
     */
    public final void openElement(final String name) {
        openElement(name, new String[0], new String[0]);
    }


    /**
     * Begin the XML element with the given name and given attributes.
     * @param name the name of the element to open.
     * @param attributeNames the names of the attributes to write out.
     * @param attributeValues the values of the attributes to write out.
     */
    public final void openElement(final String name,
            final String[] attributeNames,
            final String[] attributeValues) {
        // check assumptions
        if ((name == null) || name.equals("")) {
            throw new IllegalArgumentException("Invalid name");
        }

        buffer.append("<");
        buffer.append(name);

        // write attributes
        if (attributeNames != null && attributeValues != null) {
            for (int i = 0; i < attributeNames.length
                    && i < attributeValues.length; i++) {
                if (attributeNames[i] == null || attributeNames[i].equals("")) {
                    continue;
                }
                buffer.append(" ");
                buffer.append(attributeNames[i]);
                buffer.append("=\"");

                if (attributeValues[i] != null
                        && !attributeValues[i].equals("")) {
                    escapeAndAppend(attributeValues[i]);
                }

                buffer.append("\"");
            }
        }

        buffer.append(">");
        openTags.addElement(name);
    }

    /**
     * Get the current XML produced by this writer.
     * @return the current XML produced by this writer
     */
    public final String toString() {
        return buffer.toString();
    }

    /**
     * Clear the output buffer.
     */
    public final void reset() {
        buffer.setLength(0);
    }
}
