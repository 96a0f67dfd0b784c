package unnamed;

import java.util.concurrent.TimeUnit;

/**
 * Deadlines as System.nanoTime values.
 */
public final class Deadlines {
    private Deadlines() {
    }

    /** The nanoTime value the given number of milliseconds from now. */
    public static long deadlineNanos(long millis) {
        return System.nanoTime() + TimeUnit.MILLISECONDS.toNanos(millis);
    }
}
