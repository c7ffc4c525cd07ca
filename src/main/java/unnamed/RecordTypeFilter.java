package unnamed;

import javax.microedition.rms.RecordFilter;

/** 
 * This is a class that matches the records whose first byte is the specified type
 *
 */
public final class RecordTypeFilter implements RecordFilter
{
	private int type;
	
	public RecordTypeFilter(int type) 
	{
		this.type = type;
	}
	
	public final boolean matches(byte[] s) 
	{
		//s cannot be empty and the type must match record's type
		if( s != null && s.length > 0 && this.type == s[0])
		{
			return true;
		}
		else
		{
			return false;
		}
	}

}
