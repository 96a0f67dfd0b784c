package unnamed;

/**
 * A peer's control-notify session as a notification handler sees it: ready while its check
 * holds, the control session that acknowledges notifications (none until it is bound), and the
 * callback told with null when a notification could not be handled.
 */
public final class NotifySession {
    public final Task readyCheck;
    public volatile ControlSession control;
    public final Action2 callback;

    public NotifySession(Task readyCheck, ControlSession control, Action2 callback) {
        this.readyCheck = readyCheck;
        this.control = control;
        this.callback = callback;
    }

    public final boolean isReady() {
        return (Boolean) this.readyCheck.invoke();
    }

    public final Action2 callback() {
        return this.callback;
    }
}
