package unnamed;

/**
 * An event handed through the component tree: its id and the component it concerns.
 */
public abstract class Event extends Task {
    public int commandId;
    public Component source;
}
