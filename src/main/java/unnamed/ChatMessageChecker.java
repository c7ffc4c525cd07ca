/*
 * Validates chat message arguments on construction: sender name and message must be non-null and
 * non-empty, and messageType must be 1, 2 or 3, else IllegalArgumentException.
 */
package unnamed;

public final class ChatMessageChecker {
    public ChatMessageChecker(String senderName, String recipient, String message, int messageType, String extra) {
        if (senderName == null || message == null || senderName.equals("") || message.equals(""))
            throw new IllegalArgumentException("senderName/message null/empty");
        if (messageType < 1 || messageType > 3)
            throw new IllegalArgumentException(new StringBuffer().append("messageType: ").append(messageType).toString());
    }
}
