/*
 * Parses a profanity-detected event by requiring user and channel addresses and reading the
 * filtered flag; none of these values is stored, so the calls serve only to check the input.
 */
package unnamed;

// profanity-detected
public final class ProfanityMessage
        extends ServerEvent
{
  public ProfanityMessage()
  {
    super("profanity-detected");
  }

  public final void handleElement(XmlElement node) throws ParseException
  {
    validateElement(node);

    // parsed for validation only
    Address.parse(node.requireAttribute("user"));
    Address.parse(node.requireAttribute("channel"));
    node.getBooleanAttribute("filtered");
  }
}
