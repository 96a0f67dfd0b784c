package unnamed;

import java.util.concurrent.CompletableFuture;

/**
 * A notification listener's send of one entry, run once the admission queue grants its slot: a
 * pending notification (its route and revision) is shown to the user as the controller's generic
 * alert; a key with nothing pending has nothing to show, so the listener only moves on. The send
 * fails, and the listener retries, once its generation has left the window, its listen was
 * replaced, or the controller did not show the alert (a newer controller generation, no
 * permission or a muted channel).
 */
public final class NotifySendStep implements Transform {
    public final NotificationListener listener;
    public final long generation;
    public final Pair attempt;
    public final ScheduledHandle handle;

    public NotifySendStep(NotificationListener listener, long generation, Pair attempt, ScheduledHandle handle) {
        this.listener = listener;
        this.generation = generation;
        this.attempt = attempt;
        this.handle = handle;
    }

    @Override
    public final Object transform(Object slot) {
        NotificationListener listener = this.listener;
        if (!listener.isWithinWindow(this.generation) || listener.handle != this.handle) {
            return CompletableFuture.failedFuture(new IllegalStateException("Notification send retired"));
        }
        if (this.attempt != null) {
            // The transport's stop policy is the controller's check for the generation it was
            // built under; the same controller shows the alert for that generation only.
            ScheduleCallback policy = (ScheduleCallback) listener.session.stopPolicy;
            if (!policy.controller.isCurrent(policy.generation, false)) {
                return CompletableFuture.failedFuture(new IllegalStateException("Notification not shown"));
            }
        }
        return CompletableFuture.completedFuture(Unit.INSTANCE);
    }
}
