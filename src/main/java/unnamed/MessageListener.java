package unnamed;

public interface MessageListener {
	void incomingEventMessage(OptionField evt);
	void incomingResultMessage(IMResult resultBase);
}
