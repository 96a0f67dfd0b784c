/*
 * Resets a session's pending work and backoff, and records its epoch and clock setting, but only
 * while the session is open and its closeCounter still equals the token captured when the task was
 * made. A closed or stale session is left untouched.
 */
package unnamed;

public final class SessionResetTask implements Task {
    public final NotificationListener session;
    public final long token;
    public final boolean flag;

    public SessionResetTask(NotificationListener session, long token, boolean flag) {
        this.session = session;
        this.token = token;
        this.flag = flag;
    }

    @Override
    public final Object call() {
        NotificationListener session = this.session;

        if (session.open.get() && session.closeCounter.get() == this.token) {
            session.cancelPending();
            session.epoch = this.token;
            session.permitted = true;
            session.clockEnabled = this.flag;
            session.backoffLevel = 0;
            session.flushed = false;
            // The session is restarted only when the flag also turned its clock on.
            if (this.flag) {
                session.start();
            }
        }
        return Unit.INSTANCE;
    }
}
