/*
 * Runnable that invokes a stored listener's action only if its controller is still active, its
 * foreground token still equals token and its session holder matches generation, so a stale
 * scheduled run does nothing.
 */
package unnamed;

public final class ScheduledRelease implements Runnable {
    public final TableController release;
    public final long token;
    public final long generation;
    public final TimestampedValue listener;

    public ScheduledRelease(TableController release, long token, long generation, TimestampedValue listener) {
        this.release    = release;
        this.token = token;
        this.generation = generation;
        this.listener   = listener;
    }

    @Override
    public final void run() {
        TableController r = this.release;
        if (r.active
                && r.foregroundToken.get() == this.token
                && r.sessionIdHolder.matches(this.generation)) {
            this.listener.value.invoke();
        }
    }
}
