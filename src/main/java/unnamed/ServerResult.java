/*
 * Base of server replies: parse sets resultCode and the reply's fields, selectOption turns a
 * reason text into a 1-based selectedIndex, and markComplete marks the result as done.
 */
package unnamed;

public abstract class ServerResult
        extends NamedBase
{
  // response
  public int resultCode;
  public int selectedIndex;
  public String[] options;

  // additional state
  public boolean complete;

  public ServerResult(String name)
  {
    super(name);
  }

  public abstract void parse(XmlElement node) throws ParseException;

  public final void selectOption(String s)
  {
    // Null options, null text or text matching no option leave selectedIndex as it was; with
    // options {a, b}, the text b gives 2.
    if ((options != null)
            && (s != null))
    {
      for (int x = 0; x < options.length; x++)
      {
        if (s.equals(options[x]))
        {
          selectedIndex = x + 1;

          break;
        }
      }
    }
  }

  public final void markComplete()
  {
    complete = true;
  }
}
