/*
 * Closes a connection at most once when onComplete is called, passing the listener's promise to
 * close when one was given. The three-argument constructor also schedules a task built around this
 * closer on the connection's event executor after delay milliseconds, and onComplete cancels that
 * timer before closing.
 */
package unnamed;

import java.util.concurrent.TimeUnit;

public final class DelayedCloser implements RelayDefaults {
    public final Channel4 connection;
    public final OutboundPromise listener;
    public final ScheduledTask timeoutFuture;
    /**
     * Set by the first onComplete, so later calls return before closing again.
     */
    public boolean closed;

    public DelayedCloser(Channel4 connection, OutboundPromise listener) {
        this.connection = connection;
        this.listener = listener;
        this.timeoutFuture = null;
    }

    public DelayedCloser(Channel4 connection, OutboundPromise listener, long delay) {
        this.connection = connection;
        this.listener = listener;
        ThreadMatcher executor = ((Connection3) connection).eventExecutor();
        SwitchRunnable task = new SwitchRunnable(8, this);
        this.timeoutFuture = ((ScheduledExecutor) executor).schedule(task, delay, TimeUnit.MILLISECONDS);
    }

    @Override
    public final void onComplete(ResultFuture future) {
        EventHandle event = (EventHandle) future;
        ScheduledTask timeout = timeoutFuture;
        if (timeout != null) {
            // false lets a timer task that is already running finish rather than interrupting it.
            timeout.cancel(false);
        }
        if (closed) return;
        closed = true;
        OutboundPromise promise = listener;
        Channel4 conn = connection;
        if (promise == null) {
            ((Connection3) conn).close();
        } else {
            ((Connection3) conn).close(promise);
        }
    }
}
