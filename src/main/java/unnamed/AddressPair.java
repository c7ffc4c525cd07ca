package unnamed;

/**
 * An owner address paired with a peer address.
 */
public final class AddressPair
{
	public Address peer;
	public Address owner;
	
	public AddressPair(Address oOwner, Address oPeer) 
	{
		this.owner = oOwner;
		this.peer = oPeer;
	}
	
}
