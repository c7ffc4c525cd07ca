/*
 * Base of events pushed by the server. Subclasses parse their element in handleElement, checking
 * its name first with validateElement, and can map a text option to a 1-based index.
 */
package unnamed;

public abstract class ServerEvent extends NamedBase {
   public int index;
   public String[] options;

   public ServerEvent(String name) {
      super(name);
   }

   public abstract void handleElement(XmlElement element) throws ParseException;

   public final void validateElement(XmlElement element) throws ParseException {
      // Throws ParseException for a null element or for one whose name differs from this event's
      // name.
      if (element == null || !element.name.equals(this.name)) {
         throw new ParseException("Unexpected element: " + (element == null ? "null" : element.name));
      }
   }

   public int getIndex() {
      return this.index;
   }

   // Stores the 1-based position of the matching option; unknown options leave the index unchanged
   public final void selectOption(String option) {
      for(int i = 0; i < this.options.length; ++i) {
         if (option.equals(this.options[i])) {
            this.index = i + 1;
            return;
         }
      }

   }
}
