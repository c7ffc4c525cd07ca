package unnamed;

import java.util.Vector;

public abstract class Result 
{
	public ListModelBase session;
   
	public Result(ListModelBase oSession)
    {
    	this.session = oSession;
    }
	
	public abstract int getCode();
	public abstract int getCount();
	public abstract int getLength();
	
    public void reset()
    {
    }
    
    public Vector getItems()
    {
    	return null;
    }

    public abstract String getName();
    
}
