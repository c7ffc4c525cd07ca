package unnamed;

public final class ActionItem extends Event {
   public ActionItem(int commandId, Component source) {
      this.commandId = commandId;
      this.source = source;
   }
}
