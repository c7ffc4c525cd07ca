/*
 * Encodes bytes as standard Base64: encode steps through the data three bytes at a time and
 * appends the four characters encodeBlock builds for each group.
 */
package unnamed;

public final class Base64Encoder {
   public static String encode(byte[] data) {
      StringBuffer result = new StringBuffer();

      for(int i = 0; i < data.length; i += 3) {
         result.append(encodeBlock(data, i));
      }

      return result.toString();
   }

   private static char[] encodeBlock(byte[] data, int index) {
      int num = 0;
      int i;
      // i is the group's byte count minus one, capped at 2.
      if ((i = data.length - index - 1) >= 2) {
         i = 2;
      }

      for(int j = 0; j <= i; ++j) {
         byte byteVal = data[index + j];
         int intVal = (int)byteVal;
         // Negative bytes are lifted into 0..255 before shifting.
         if (byteVal < 0) {
            intVal = byteVal + 256;
         }

         num += intVal << 8 * (2 - j);
      }

      char[] chars = new char[4];

      for(int j = 0; j < 4; ++j) {
         int pos = 63 & num >>> 6 * (3 - j);
         char ch;
         if (pos >= 0 && pos <= 25) {
            ch = (char)(65 + pos);
         } else if (pos >= 26 && pos <= 51) {
            ch = (char)(97 + (pos - 26));
         } else if (pos >= 52 && pos <= 61) {
            ch = (char)(48 + (pos - 52));
         } else if (pos == 62) {
            ch = '+';
         } else if (pos == 63) {
            ch = '/';
         } else {
            ch = '?';
         }

         chars[j] = ch;
      }

      // Unfilled positions become '=': a single byte 77 gives sextets 19, 16, 0, 0, so "TQAA" is
      // padded to "TQ==".
      if (i < 1) {
         chars[2] = '=';
      }

      if (i < 2) {
         chars[3] = '=';
      }

      return chars;
   }
}
