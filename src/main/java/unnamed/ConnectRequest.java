/*
 * Builds a "connect" request that keeps a region and writes one empty element with four
 * attributes: fixed protocol and device values, the requestEncryption flag and the region.
 */
package unnamed;

public final class ConnectRequest extends NamedBase {
	private boolean requestEncryption;
	private String region;
    public ConnectRequest(String aRegion) 
    {
    	super("connect");
    	this.region = aRegion;
	}
    
    public final void writeTo(RequestWriter output)
    {        	
        // requestEncryption is written with String.valueOf, so the boolean becomes "true" or
        // "false".
        output.writeEmptyElement(name, new String[] { "protoVer",
							                           "requestEncryption",
							                           "device",
							                           "region"
							                       },
							                       new String[] { "7.0",
							                                      String.valueOf(this.requestEncryption),
							                                      String.valueOf(1),
							                                      region
							                       });
	}

}
