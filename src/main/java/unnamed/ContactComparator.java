package unnamed;

public final class ContactComparator implements Comparator
{
  public final int compare(Object o1, Object o2)
  {
    int type1 = ((ContactListItem)o1).contact.status;
    int type2 = ((ContactListItem)o2).contact.status;

    if (type1 != type2)
    {
      if (type1 == 0)
      {
        // status 0 sorts last
        return 1;
      }

      if (type2 == 0)
      {
        // second has status 0; return -1 for less
        return -1;
      }

      if (type1 == 1)
      {
        // first is always less
        return -1;
      }

      // otherwise just sort by status
      if (type1 < type2)
      {
        return -1;
      }

      return 1;
    }

    // same status
    if (type1 == 0)
    {
      // both have status 0: treated as equal
      return 0;
    }

    // there's something to sort on
    return ((SortNamed)o1).getSortName().toLowerCase().compareTo(((SortNamed)o2).getSortName().toLowerCase());
  }
}
