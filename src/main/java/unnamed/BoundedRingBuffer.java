/*
 * Abstract ring buffer base adding a consumer index, a second slot array and a volatile producer
 * limit read through lvProducerLimit.
 */
package unnamed;

public abstract class BoundedRingBuffer extends ConcurrentRingBuffer {
	/**
	 * Field offset of producerLimit, resolved once when the class loads, for direct memory access
	 * to that field.
	 */
	public static final long P_LIMIT_OFFSET = UnsafeAccess.fieldOffset(BoundedRingBuffer.class, "producerLimit");
	public long consumerIndex;
	public Object[] buffer2;
	private volatile long producerLimit;

	public final long lvProducerLimit() {
		return producerLimit;
	}
}
