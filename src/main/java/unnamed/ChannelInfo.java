/*
 * Parses one channel-info element into public fields. The element name and the cid and type
 * attributes are required; the other attributes fall back to defaults.
 */
package unnamed;

/**
 * The channel-info element: one channel (1 room, 2 room group, 4 private chat).
 */
public final class ChannelInfo {
    public Address account;
    public int type;
    public int roomId;
    public int parentId;
    public int order;
    public int userCount;
    public String name2;
    public boolean needPassword;

    public ChannelInfo(XmlElement element) throws ParseException {
        if (!element.name.equals("channel-info")) {
            throw new ParseException("Expected channel-info/" + element.name);
        }
        account = Address.parse(element.requireAttribute("cid"));
        try {
            // A non-numeric type becomes a ParseException that quotes the raw value.
            type = Integer.parseInt(element.requireAttribute("type"));
        } catch (NumberFormatException e) {
            throw new ParseException("type = " + element.getAttribute("type"));
        }
        roomId = element.getIntAttributeOrDefault("roomID", 0);
        // parentId defaults to -1 rather than 0 when parentID is absent; roomId, order and
        // userCount default to 0.
        parentId = element.getIntAttributeOrDefault("parentID", -1);
        order = element.getIntAttributeOrDefault("order", 0);
        userCount = element.getIntAttributeOrDefault("userCount", 0);
        name2 = element.getAttribute("name");
        needPassword = element.getBooleanAttribute("needPassword");
    }
}
