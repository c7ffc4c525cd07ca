package unnamed;

/**
 * Record store record of a given type; its payload is the raw data after the first byte.
 */
public final class TypedRecord {
    public int      type;
    public byte[]   payload;

    /** Constructs record of specified type; the first argument is not used. */
    public TypedRecord( int id, int type ) {
        this.type = type;
    }
    public final void setPayload( byte[] payload ) {
        if ( payload.length > 1 ) {
            this.payload= new byte[ payload.length - 1 ];
            System.arraycopy( payload, 1, this.payload, 0, payload.length -1 );
        }
    }
}
