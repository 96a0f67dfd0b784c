/*
 * Runs one step of a notification listener, chosen by kind. Kind 0 clears the done flag and
 * retries if the cleared sequence was current. Kind 1 clears the closing flag and dispatches. Any
 * other kind cancels pending work and chains a follow-up on the session's closed future.
 */
package unnamed;

import java.util.concurrent.CompletableFuture;

/**
 * Runs one listener step per kind and always returns UnitType.a.
 */
public final class ServiceActionRunner implements KotlinFunction0 {
    public final int kind;
    public final NotificationListener listener;

    public ServiceActionRunner(NotificationListener listener, int kind) {
        this.kind = kind;
        this.listener = listener;
    }

    @Override
    public final Object a() {
        int kind = this.kind;
        UnitType unit = UnitType.a;
        NotificationListener notificationListener = this.listener;
        switch (kind) {
            case 0:
                notificationListener.done.set(false);
                // getAndSet(0) clears the sequence and hands its previous value to isCurrent, so a
                // retry is scheduled only for a sequence that was still current.
                if (notificationListener.isCurrent(notificationListener.sequence.getAndSet(0L))) {
                    notificationListener.scheduleRetry();
                    break;
                }
                break;
            case 1:
                notificationListener.closing.set(false);
                notificationListener.dispatch();
                break;
            default:
                try {
                    notificationListener.cancelPending();
                    RelayNotificationTransport relayNotificationTransport = notificationListener.session;
                    // A null session throws NullPointerException here, and the catch turns it into
                    // a failed initFuture.
                    relayNotificationTransport.getClass();
                    CompletableFuture completableFuture = relayNotificationTransport.closedFuture;
                    completableFuture.thenApply(new ConstantResultFunction(new MultiFunction(19), 12)).whenComplete(new BiConsumerDispatcher(new SyncStep(18, notificationListener), 14));
                    break;
                } catch (Exception e) {
                    notificationListener.initFuture.completeExceptionally(e);
                    break;
                }
        }
        return unit;
    }
}
