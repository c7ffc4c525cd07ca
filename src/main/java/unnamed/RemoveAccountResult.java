/*
 * Maps im-removeaccount-ok to resultCode 0 and requires its protocol and accountName attributes.
 * Maps im-removeaccount-fail to resultCode 1 and passes its reason to selectOption. Any other
 * element name throws a ParseException.
 */
package unnamed;

// im-removeaccount-ok
// im-removeaccount-fail
public class RemoveAccountResult
        extends ServerResult
{
  public RemoveAccountResult()
  {
    super("IMRemoveAccountResult");
  }

  public final void parse(XmlElement node) throws ParseException
  {
    if (node.name.equals("im-removeaccount-ok"))
    {
      resultCode = 0;

      node.requireAttribute("protocol");
      node.requireAttribute("accountName");
    }
    else if (node.name.equals("im-removeaccount-fail"))
    {
      resultCode = 1;

      selectOption(node.getAttribute("reason"));
    }
    else
    {
      throw new ParseException("Unrecognized name: " + node.name);
    }
  }
}
