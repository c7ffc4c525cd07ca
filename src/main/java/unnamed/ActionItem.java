package unnamed;

public final class ActionItem extends Event {
   public ActionItem(int commandId, Displayable2 source) {
      this.commandId = commandId;
      this.source = source;
   }
}
