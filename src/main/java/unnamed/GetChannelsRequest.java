/*
 * Two factory methods build the request, with or without a types filter. writeTo emits either an
 * empty element or one with a type child for each type.
 */
package unnamed;

/**
 * Asks for the channels of a site: get-channels, optionally limited to some channel types.
 */
public final class GetChannelsRequest extends NamedBase {
    private String session;
    private String site;
    private int depth;
    private int[] types;

    private GetChannelsRequest(String session, String site, int depth, int[] types) {
        super("get-channels");
        this.session = session;
        this.site = site;
        this.depth = depth;
        this.types = types;
    }

    public static GetChannelsRequest create(String session, String site, int depth) {
        return new GetChannelsRequest(session, site, depth, null);
    }

    public static GetChannelsRequest create(String session, String site, int depth, int[] types) {
        return new GetChannelsRequest(session, site, depth, types);
    }

    public final void writeTo(RequestWriter writer) {
        String[] names = new String[] {"cid", "site", "depth"};
        // depth goes out as decimal text.
        String[] values = new String[] {session, site, String.valueOf(depth)};
        // Null and empty types are treated alike: no type children, only the attributes.
        if (types == null || types.length == 0) {
            writer.writeEmptyElement(name, names, values);
            return;
        }
        writer.openElement(name, names, values);
        // For example, types {1, 2} gives get-channels with two type elements, texts "1" and "2",
        // in array order.
        for (int i = 0; i < types.length; i++) {
            writer.writeTextElement("type", String.valueOf(types[i]));
        }
        writer.closeElement();
    }
}
