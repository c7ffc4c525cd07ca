/*
 * Writes im-getcontactlist as one empty element. Its cid comes from the address and its userID
 * from the integer, in decimal.
 */
package unnamed;

public final class GetContactListRequest extends NamedBase {
            
    private Address address;
    private int userId;
    
    public GetContactListRequest(Address address, int userId) {
        super("im-getcontactlist");
        this.address = address;
        this.userId = userId;
    }
    
    public final void writeTo(RequestWriter writer) {
        writer.writeEmptyElement(name, 
                new String[] {"cid", "userID"}, 
                new String[] {address.format(), String.valueOf(userId)});
    }
}
