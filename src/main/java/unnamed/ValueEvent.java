package unnamed;

/**
 * Tells a listener that a value was chosen.
 */
public final class ValueEvent {
    public Object source;
    public Object value;

    public ValueEvent(Object source, Object value) {
        this.source = source;
        this.value = value;
    }
}
