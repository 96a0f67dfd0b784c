package unnamed;

import java.util.concurrent.atomic.AtomicBoolean;

/**
 * One polled check: running keeps a second check from starting while one is scheduled, and
 * revision is the scheduler's revision at which this check was queued.
 */
public final class PollState {
    public final AtomicBoolean running = new AtomicBoolean(false);
    public volatile long revision;
}
