package unnamed;

/**
 * A chosen command, such as a menu item; commandId is the item's id.
 */
public final class ActionEvent extends Event {
    public ActionEvent(Component source, int commandId) {
        this.source = source;
        this.commandId = commandId;
    }
}
