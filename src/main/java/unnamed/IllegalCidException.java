/*
 * Parse error for an invalid CID, naming the CID in its message.
 */
package unnamed;

public final class IllegalCidException extends ParseException {
   public IllegalCidException(String cid) {
      super("Illegal CID: " + cid);
   }
}
