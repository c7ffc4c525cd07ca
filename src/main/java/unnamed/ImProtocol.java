/*
 * Fixed set of instant-messaging protocols, each pairing a numeric code with a label. The static
 * lookups search them by label and differ only in how a miss is reported: codeOf gives -1,
 * fromLabel gives null and requireCode throws.
 */
package unnamed;

public final class ImProtocol {
   public static final ImProtocol msn = new ImProtocol(2, "MSN");
   public static final ImProtocol yim = new ImProtocol(3, "YIM");
   public static final ImProtocol aim = new ImProtocol(4, "AIM");
   public static final ImProtocol icq = new ImProtocol(5, "ICQ");
   public static final ImProtocol cbe = new ImProtocol(1, "CBE");
   private int code;
   public String label;
   /**
    * Same labels in the same order as values.
    */
   public static final String[] labels = new String[]{"CBE", "MSN", "YIM", "AIM", "ICQ"};
   /**
    * Declared after the constants it lists, since static fields initialise in order and an earlier
    * array would hold nulls.
    */
   private static final ImProtocol[] values = new ImProtocol[]{cbe, msn, yim, aim, icq};

   private ImProtocol(int code, String label) {
      this.code = code;
      this.label = label;
   }

   public static int codeOf(String label) {
      for (int i = 0; i < values.length; i++) {
         if (values[i].label.equals(label)) {
            return values[i].code;
         }
      }

      return -1;
   }

   public static ImProtocol fromLabel(String label) {
      for (int i = 0; i < values.length; i++) {
         if (values[i].label.equals(label)) {
            return values[i];
         }
      }

      return null;
   }

   public static int requireCode(String label) {
      ImProtocol protocol;
      if ((protocol = fromLabel(label)) == null) {
         throw new IllegalArgumentException("Unknown IM protocol: " + label);
      } else {
         return protocol.code;
      }
   }
}
