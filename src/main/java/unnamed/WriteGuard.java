package unnamed;

import android.os.SystemClock;

/**
 * Runs one manual recovery-file write at a time. A failed write arms the guard: while it is
 * active the failed attempt stays visible in the status, and automatic saves wait until the
 * deadline (elapsed realtime, in milliseconds) has passed. A write that succeeds disarms it.
 */
public final class WriteGuard {
    /** Wait after a failed write before an automatic save may run again. */
    public static final long RETRY_DELAY_MILLIS = 30000L;

    public volatile boolean active;
    public volatile boolean enabled;
    public volatile long deadlineMillis;

    public final synchronized Object execute(Task write) {
        try {
            Object result = write.invoke();
            active = false;
            enabled = false;
            deadlineMillis = 0L;
            return result;
        } catch (RuntimeException | Error failure) {
            active = true;
            enabled = true;
            deadlineMillis = SystemClock.elapsedRealtime() + RETRY_DELAY_MILLIS;
            throw failure;
        }
    }
}
