package unnamed;

/** A control record received and tracked until acknowledged: its frame length, timestamp and label. */
public final class IncomingRecord {
    public final int length;
    public final long timestamp;
    public final String label;

    public IncomingRecord(int length, long timestamp, String label) {
        this.length = length;
        this.timestamp = timestamp;
        this.label = label;
    }

    @Override
    public final String toString() {
        return "IncomingRecord(length=" + length + ")";
    }
}
