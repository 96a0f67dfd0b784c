/*
 * Timing state for repeated attempts: a fixed start time, initial delay and maximum delay, plus a
 * current delay that begins at the initial delay and nullable next and last times.
 */
package unnamed;

public final class TimeWindow {
    public final long startTime;
    public final long initialDelay;
    public final long maxDelay;
    public long currentDelay;
    public Long nextTime;
    public Long lastAttempt;
    public SessionRecord handler;

    public TimeWindow(long startTime, long initialDelay, long maxDelay) {
        this.startTime = startTime;
        this.initialDelay = initialDelay;
        this.maxDelay = maxDelay;
        this.currentDelay = initialDelay;
    }
}
