package unnamed;

/**
 * Send an IM request to the server
 */
public final class SendImRequest extends NamedBase {
    /**
     * Client id value, identifies this client session to the server
     */
    private Address session;

    /**
     * Protocol for communicating with the IM
     */
    private String protocol;

    /**
     * Sender ID of the client sending the IM (user name)
     */
    private String sender;

    /**
     * Receiver IDs of the clients receiving the IM
     */
    private String[] receivers;

    /**
     * Type of message
     */
    private int messageType;

    /**
     * Message text in the IM
     */
    private String body;

    /**
     * Constructor for creating a initializing a request to send an IM.
     */
    public SendImRequest(final Address clientId, final String protocol,
       final String senderID, final String[] receiverIDs, final int msgType,
       final String messageBody) {
        super("im-sendim");

        session = clientId;
        this.protocol = protocol;
        sender = senderID;
        receivers = receiverIDs;
        messageType = msgType;
        body = messageBody;
    }

    /**
     * Write the XML form of this request to the given writer: an im-sendim
     * element with a receiver element per receiver and an optional body.
     */
    public final void writeTo(final RequestWriter message) {
        // write out root node
        message.openElement(name,
            new String[] {"cid", "protocol", "sender", "messageType" },
            new String[] {session.format(),
                protocol, sender, String.valueOf(messageType) });

        // write out receivers
        for (int i = 0; i < receivers.length; i++) {
            message.writeTextElement("receiver", receivers[i]);
        }

        // write out body, if one is set
        if (body != null) {
            message.writeTextElement("body", body);
        }

        // and end root node
        message.closeElement();
    }
}
