package unnamed;

/**
 * A pair of x and y values
 */
public class IntPair 
{
    public int x;
    public int y;
    
    public IntPair() {}
    
    public IntPair( int x, int y )
    {
        this.x = x;
        this.y = y;
    }
}
