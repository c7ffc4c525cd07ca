package unnamed;

public interface MessageListener {
	void incomingEventMessage(ProtocolCommand evt);
	void incomingResultMessage(ResultBase resultBase);
}
