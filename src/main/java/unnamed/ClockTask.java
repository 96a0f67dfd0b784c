package unnamed;

/**
 * The monotonic clock used to time proof-of-work searches, in nanoseconds.
 */
public final class ClockTask implements Task {
    public static final ClockTask INSTANCE = new ClockTask();

    private ClockTask() {
    }

    @Override
    public Object get() {
        return System.nanoTime();
    }
}
