package unnamed;

/**
 * A predicate over timed entries against a clock reading (a Kotlin lambda). Mode 4: true when a
 * delayed entry's deadline (ObjectLongPair.timestamp) is at or before the reading, so it can be
 * dropped.
 */
public final class LongFilter implements Transform {
    public final int mode;
    public final long value;

    public LongFilter(int mode, long value) {
        this.mode = mode;
        this.value = value;
    }

    @Override
    public final Object invoke(Object item) {
        return Boolean.valueOf(((ObjectLongPair) item).timestamp <= value);
    }
}
