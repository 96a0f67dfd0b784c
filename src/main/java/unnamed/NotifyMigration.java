package unnamed;

/**
 * The notify side of a control session, present when the account keeps an invitation journal:
 * the task that moves a peer's notify binding, the callback that sends a sealed notify copy to
 * the peer, whether notify must be ready before the session counts as ready, the check that the
 * transport's output is idle, and the monotonic clock the migration deadline is measured on.
 */
public final class NotifyMigration {
    public final ObjectFunction notifyTask;
    public final BinaryOperation callbacks;
    public final boolean notifyRequired;
    public final Task<Boolean> readyCheck;
    public final Task<Long> clock;

    public NotifyMigration(ObjectFunction notifyTask, BinaryOperation callbacks, boolean notifyRequired, Task<Boolean> readyCheck) {
        this.notifyTask = notifyTask;
        this.callbacks = callbacks;
        this.notifyRequired = notifyRequired;
        this.readyCheck = readyCheck;
        this.clock = NanoClock.INSTANCE;
    }
}
