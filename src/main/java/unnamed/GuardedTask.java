/*
 * Defers a callback and runs it only if the state it was scheduled under still holds. The
 * constructor captures a session flag holder, a controller, two expected counter values and a
 * table handle. run rechecks all of them before calling callback.get(), and any mismatch drops the
 * call silently.
 */
package unnamed;

public final class GuardedTask implements Runnable {
    public final BooleanHolder session;
    public final TableController manager;
    public final long generation;
    public final long token;
    public final LiveTableHandle target;
    public final Task callback;

    public GuardedTask(long generation, long token, TableController manager, Task callback, BooleanHolder session, LiveTableHandle target) {
        this.session = session;
        this.manager = manager;
        this.generation = generation;
        this.token = token;
        this.target = target;
        this.callback = callback;
    }

    @Override
    public final void run() {
        BooleanHolder session = this.session;
        TableController manager = this.manager;
        long generation = this.generation;
        long token = this.token;
        LiveTableHandle target = this.target;
        Task callback = this.callback;
        // generation must still equal foregroundToken and token must equal revision. Both are
        // re-read at run time, so bumping either counter after scheduling cancels the call.
        if (session.flag && manager.active && manager.foregroundToken.get() == generation && manager.revision.get() == token && manager.connection == target) {
            AppSession appSession = manager.session;
            // The session's current handle must also be target, and the table state must not be
            // collapsed.
            if ((appSession != null ? appSession.currentHandle() : null) == target && !manager.state.collapsed) {
                callback.get();
            }
        }
    }
}
