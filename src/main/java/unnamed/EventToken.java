package unnamed;

/**
 * The start of a timed step: the wall-clock reading, the thread's CPU-time reading and the thread
 * it started on. CPU time is compared only on that same thread.
 */
public final class EventToken {
    public final long startNanos;
    public final long cpuStartNanos;
    public final Thread thread;

    public EventToken(long startNanos, long cpuStartNanos, Thread thread) {
        this.startNanos = startNanos;
        this.cpuStartNanos = cpuStartNanos;
        this.thread = thread;
    }
}
