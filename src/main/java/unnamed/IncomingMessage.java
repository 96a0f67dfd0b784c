package unnamed;

/**
 * One notify message read from a relay stream: its sequence number and its data. The reader wipes
 * the data once the message sink returns, so a sink keeps its own copy.
 */
public final class IncomingMessage {
    public final long sequence;
    public final byte[] data;

    public IncomingMessage(long sequence, byte[] data) {
        this.sequence = sequence;
        this.data = data;
    }

    @Override
    public final String toString() {
        return "IncomingMessage(sequence=" + sequence + ", data=(REDACTED))";
    }
}
