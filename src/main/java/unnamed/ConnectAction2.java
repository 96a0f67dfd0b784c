package unnamed;

/**
 * One step of a notification listener, bound to the generation (or, for the retry, the epoch) it
 * was made for; a step whose generation has passed does nothing. The mode picks the step.
 */
public final class ConnectAction2 implements Task {
    public final NotificationListener owner;
    public final long generation;
    public final int mode;

    public ConnectAction2(NotificationListener owner, long generation, int mode) {
        this.owner = owner;
        this.generation = generation;
        this.mode = mode;
    }

    @Override
    public final Object invoke() {
        NotificationListener listener = this.owner;
        long j = this.generation;
        switch (this.mode) {
            case 1:
                // Permit check of the relay session: it holds while the start is in its window.
                return Boolean.valueOf(listener.isWithinWindow(j));
            case 2:
                // Backoff retry: starts again unless the listener closed since the epoch.
                if (listener.open.get() && listener.closeCounter.get() == j && listener.epoch == j) {
                    listener.backoffTask = null;
                    listener.start();
                }
                return Unit.INSTANCE;
            case 3:
                // The listening window is used up: the listener starts over with a fresh one.
                if (listener.isCurrent(j)) {
                    listener.cancelPending();
                    listener.start();
                }
                return Unit.INSTANCE;
            case 4:
                // Heartbeat: whatever is pending is sent, or the window's end schedules a retry.
                if (listener.isCurrent(j)) {
                    listener.dispatch();
                }
                return Unit.INSTANCE;
            case 5:
                // The session ended: a current listener backs off and retries.
                if (listener.isCurrent(j)) {
                    listener.scheduleRetry();
                }
                return Unit.INSTANCE;
            case 7:
                // Opening timeout: no session came up within 5 s of the start.
                if (listener.isCurrent(j) && listener.handle == null) {
                    listener.scheduleRetry();
                }
                return Unit.INSTANCE;
            default:
                // Modes 6 and 8: the admission queue granted a slot; a stale one fails its future.
                if (!listener.isCurrent(j)) {
                    throw new IllegalStateException("Notification opening retired");
                }
                return Unit.INSTANCE;
        }
    }
}
