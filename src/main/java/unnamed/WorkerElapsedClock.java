package unnamed;

/**
 * The monotonic clock the proof-of-work workers time their batches with, in nanoseconds.
 */
public final class WorkerElapsedClock implements Task {
    public static final WorkerElapsedClock INSTANCE = new WorkerElapsedClock();

    private WorkerElapsedClock() {
    }

    @Override
    public Object invoke() {
        return Long.valueOf(System.nanoTime());
    }
}
