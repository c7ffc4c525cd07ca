/*
 * handleElement reads the sender, then every channel target, then every whisper target as a pair
 * of addresses, and requires the body. getChannels returns the channel targets as a new array.
 */
package unnamed;

import java.util.Vector;

/**
 * A chat line said in channels (or whispered): message, from a user, with a channel or
 * whisper element per target and the text in body.
 */
public final class IncomingMessage extends ServerEvent {
    public Address from;
    public String body;
    private Vector channels = new Vector();
    private Vector whispers = new Vector();

    public IncomingMessage() {
        super("message");
    }

    public final void handleElement(XmlElement element) throws ParseException {
        validateElement(element);
        from = Address.parse(element.requireAttribute("from"));
        XmlElement[] nodes = element.getChildren("channel");
        for (int i = 0; i < nodes.length; i++) {
            channels.addElement(Address.parse(nodes[i].requireAttribute("cid")));
        }
        nodes = element.getChildren("whisper");
        for (int i = 0; i < nodes.length; i++) {
            // A whisper pairs its cid with its channel attribute, and both are parsed as
            // addresses.
            whispers.addElement(new AddressPair(Address.parse(nodes[i].requireAttribute("cid")),
                    Address.parse(nodes[i].requireAttribute("channel"))));
        }
        // A message with neither channel nor whisper targets is rejected.
        if (channels.isEmpty() && whispers.isEmpty()) {
            throw new ParseException("Expected channel/whisper");
        }
        body = element.requireChild("body").getText();
    }

    public final Address[] getChannels() {
        // A fresh array is built on each call, so callers that change it do not touch the stored
        // list.
        Address[] cids = new Address[channels.size()];
        channels.copyInto(cids);
        return cids;
    }
}
