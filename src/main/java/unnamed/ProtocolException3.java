package unnamed;

public final class ProtocolException3 extends Exception {
    public ProtocolException3(String s) {
        super(s);
    }
}
