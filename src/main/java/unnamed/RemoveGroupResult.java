/*
 * Parses a group-removal reply: im-removegroup-ok sets resultCode 0, im-removegroup-fail sets 1
 * and passes its reason to selectOption, and any other name throws ParseException.
 */
package unnamed;

public class RemoveGroupResult extends ServerResult
{

	public final void parse(XmlElement el)
		throws ParseException
	{
		if(el.name.equals("im-removegroup-ok"))
		{
			resultCode = 0;
			el.getIntAttribute("groupID");
		} else
		if(el.name.equals("im-removegroup-fail"))
		{
			resultCode = 1;
			String reason = el.getAttribute("reason");
			selectOption(reason);
		} else
		{
			throw new ParseException((new StringBuffer()).append("Unrecognized name: ").append(el.name).toString());
		}
	}

	public RemoveGroupResult()
	{
		super("IMRemoveGroupResult");
	}
}
