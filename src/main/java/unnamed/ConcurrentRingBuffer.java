/*
 * Holds ring storage with a plain producer index and a volatile consumer index, which totalBytes
 * reads.
 */
package unnamed;

public abstract class ConcurrentRingBuffer extends ProducerQueue {
    public static final long CONSUMER_INDEX_OFFSET = UnsafeAccess.fieldOffset(ConcurrentRingBuffer.class, "consumerIndex");
    public Object[] buffer;
    public long producerIndex;
    private volatile long consumerIndex;

    @Override
    public final long totalBytes() {
        return this.consumerIndex;
    }
}
