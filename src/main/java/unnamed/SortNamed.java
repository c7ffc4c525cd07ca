/*
 * Supplies the string that items are ordered by; ContactComparator lower-cases it before
 * comparing.
 */
package unnamed;

public interface SortNamed {
  public String getSortName();
}
