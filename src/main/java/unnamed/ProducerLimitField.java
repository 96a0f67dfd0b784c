package unnamed;

/** Offset of the cached producer limit field of the bounded ring queues. */
public final class ProducerLimitField {
    public static final long producerLimitOffset = UnsafeAccess.fieldOffset(ProducerBoundedBuffer.class, "producerLimit");

    private ProducerLimitField() {
    }
}
