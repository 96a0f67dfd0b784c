package unnamed;

/** Offset of the producer index field of the array ring queues. */
public final class ProducerIndexField {
    public static final long producerIndexOffset = UnsafeAccess.fieldOffset(ArrayQueueBase.class, "producerIndex");

    private ProducerIndexField() {
    }
}
