/*
 * An Event whose constructor only sets its command id and source component.
 */
package unnamed;

public final class FocusEvent extends Event {
   public FocusEvent(int commandId, Component source) {
      this.commandId = commandId;
      this.source = source;
   }
}
