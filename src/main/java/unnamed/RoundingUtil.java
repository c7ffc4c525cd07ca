/*
 * Rounds by comparing the fractional part with 0.5: 2.5 gives 3 and 2.4 gives 2.
 */
package unnamed;

public final class RoundingUtil {
   public static int round(double d) {
      return d - (double)((int)d) >= 0.5D ? (int)d + 1 : (int)d;
   }
}
