package unnamed;

/** 
 * Holds the state of an MD5 digest computation.
 *
 */
public final class Md5Context 
{
	/** The four MD5 state words */
    public int[] state;
    
    /** Amount of input processed so far */
    public long count;
    /** Buffer for the current input block */
    public byte[] buffer = new byte[64];
    
    public Md5Context()
    {
        this.count = 0;
        this.state = new int[4];
        this.state[0] = 0x67452301;
        this.state[1] = 0xefcdab89;
        this.state[2] = 0x98badcfe;
        this.state[3] = 0x10325476;
    }
    
    public Md5Context(Md5Context other) 
    {
        this();
        for (int i = 0; i < this.buffer.length; i++)
        {
            this.buffer[i] = other.buffer[i];
        }
        for (int i = 0; i < this.state.length; i++)
        {
            this.state[i] = other.state[i];
        }
        this.count = other.count; 
    }
}
