package unnamed;

/**
 * The monotonic clock as a Task: each call answers System.nanoTime() as a Long. Readings are only
 * meaningful as differences, as in deadline checks.
 */
public final class NanoClock implements Task {
    public static final NanoClock INSTANCE = new NanoClock();

    private NanoClock() {
    }

    @Override
    public final Object invoke() {
        return Long.valueOf(System.nanoTime());
    }
}
