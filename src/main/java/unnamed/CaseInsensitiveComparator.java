package unnamed;

/** 
 * This class is used to compare the sortable item's names regardless of the case
 */
public final class CaseInsensitiveComparator implements Comparator
{
	public final int compare(Object objA, Object objB)
    {
        SortNamed a = (SortNamed) objA;
        SortNamed b = (SortNamed) objB;
        return a.getSortName().toLowerCase().compareTo(b.getSortName().toLowerCase());
    }
}
