/*
 * Callback for an item whose status has changed.
 */
package unnamed;

public interface StatusListener {
    void onStatusChanged(ListenableItem item);
}
