/*
 * Adds a volatile consumer index to ProducerBoundedBuffer; getConsumerIndex and totalBytes both
 * return it.
 */
package unnamed;

public abstract class ConsumerIndexField extends ProducerBoundedBuffer {
    public final long getConsumerIndex() {
        return this.consumerIndex;
    }

    @Override
    public final long totalBytes() {
        return this.consumerIndex;
    }

    /**
     * Resolved by field name, so this string must stay equal to the field's name.
     */
    public static final long CONSUMER_INDEX_OFFSET = UnsafeAccess.fieldOffset(ConsumerIndexField.class, "consumerIndex");
    private volatile long consumerIndex;

    public ConsumerIndexField(int i) {
        super(i);
    }
}
