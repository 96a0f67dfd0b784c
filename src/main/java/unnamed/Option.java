package unnamed;

/**
 * The clock a stream's recovery context is built with (its cache field); the app builds it only
 * with DEFAULT, the monotonic clock: each reading is System.nanoTime() as a Long, meaningful only
 * as a difference, as in the control session's deadline checks.
 */
public enum Option implements Task {
    DEFAULT;

    @Override
    public final Object invoke() {
        return Long.valueOf(System.nanoTime());
    }
}
