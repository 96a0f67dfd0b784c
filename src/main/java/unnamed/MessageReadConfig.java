package unnamed;

public abstract class MessageReadConfig implements SourceProvider {

    /**
     * Volatile, so reads from other threads see the latest value.
     */
    private volatile boolean respectMaybeMoreData;

    /**
     * Respects maybe-more-data by default and reads one message per loop iteration.
     */
    public MessageReadConfig() {
        this.respectMaybeMoreData = true;
        setMaxMessagesPerRead(1);
    }

    /**
     * Static accessor for the flag. It has no setter here, so it stays true.
     */
    public static boolean shouldRespectMaybeMoreData(final MessageReadConfig config) {
        return config.respectMaybeMoreData;
    }

    private volatile int maxMessagesPerRead;

    /**
     * Returns the maximum number of messages to read per read loop iteration.
     */
    public final int getMaxMessagesPerRead() {
        return maxMessagesPerRead;
    }

    /**
     * Sets the maximum number of messages to read per read loop iteration.
     */
    public final void setMaxMessagesPerRead(int maxMessagesPerRead) {
        // Rejects a non-positive count before it replaces the current limit.
        Utils.requirePositiveInt(maxMessagesPerRead, "maxMessagesPerRead");
        this.maxMessagesPerRead = maxMessagesPerRead;
    }
}
