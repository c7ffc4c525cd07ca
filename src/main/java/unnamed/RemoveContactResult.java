/*
 * Maps im-removecontact-ok to resultCode 0 and im-removecontact-fail to resultCode 1, passing the
 * reason of a failure to selectOption. Any other element name throws a ParseException.
 */
package unnamed;

// im-removecontact-ok
// im-removecontact-fail
public class RemoveContactResult
        extends ServerResult
{

  public RemoveContactResult()
  {
    super("IMRemoveContactResult");
  }

  public final void parse(XmlElement node) throws ParseException
  {
    if (node.name.equals("im-removecontact-ok"))
    {
      resultCode = 0;
      // contactID is read as an integer but not stored.
      node.getIntAttribute("contactID");
    }
    else if (node.name.equals("im-removecontact-fail"))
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
