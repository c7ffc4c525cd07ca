/*
 * Callback receiving parsed server events and request results through separate methods.
 */
package unnamed;

public interface MessageListener {
	void incomingEventMessage(ServerEvent evt);
	void incomingResultMessage(ServerResult resultBase);
}
