package unnamed;

// profanity-detected
public final class ProfanityMessage
        extends ProtocolCommand
{
  public ProfanityMessage()
  {
    super("profanity-detected");
  }

  public final void handleElement(XmlElement node) throws ProtocolException2
  {
    validateElement(node);

    // parsed for validation only
    Address.parse(node.requireAttribute("user"));
    Address.parse(node.requireAttribute("channel"));
    node.getBooleanAttribute("filtered");
  }
}
