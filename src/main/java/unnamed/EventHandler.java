package unnamed;

/**
 * Receives the key events of a component.
 */
public interface EventHandler {
    void handleEvent(KeyEvent event);
}
