package unnamed;

/**
 * Reconnect backoff of one NOTIFY lane: the number of failed attempts (saturating at 4) and the
 * jitter applied to the chosen delay.
 */
public final class Backoff {
    // Delays in ms indexed by the attempt count; the last one repeats.
    public static final long[] DELAYS = {1000L, 2000L, 5000L, 15000L, 30000L};
    // Recoverable failures retry faster.
    public static final long[] RETRY_DELAYS = {250L, 500L, 1000L, 2000L, 5000L};

    public int attempts;
    public final Object jitter;

    public Backoff(Object jitter) {
        this.jitter = jitter;
    }
}
