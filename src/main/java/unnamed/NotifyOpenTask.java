/*
 * Acts as the completion handler of an earlier step for one notification, receiving that step's
 * result and Throwable. Kind 0 opens the notification: if the step succeeded, the owner still
 * reports the id within its window and the target future is not yet done, it requests a permit
 * from the owner's session and ties the open future and the target future to each other through
 * FutureCompleter2; otherwise it fails the target. Any other kind hands the error and a ValuePair
 * to the owner's executor as a SwitchTask. Both paths return Unit.INSTANCE.
 */
package unnamed;

import java.util.concurrent.CompletableFuture;

public final class NotifyOpenTask implements BinaryOperation {
    public final int kind;
    public final NotificationListener owner;
    public final long notificationId;
    public final Object target;

    public NotifyOpenTask(NotificationListener owner, long j, Object obj, int i) {
        this.kind = i;
        this.owner = owner;
        this.notificationId = j;
        this.target = obj;
    }

    @Override
    public final Object invoke(Object obj, Object obj2) {
        int i = this.kind;
        Unit unit = Unit.INSTANCE;
        Object obj3 = this.target;
        switch (i) {
            case 0:
                CompletableFuture completableFuture = (CompletableFuture) obj3;
                Unit unit2 = (Unit) obj;
                Throwable th = (Throwable) obj2;
                NotificationListener publisherSession = this.owner;
                long j = this.notificationId;
                // All three must hold; a prior error, an id outside the window or an already
                // finished target each lead to the failure below.
                if (th == null && publisherSession.isWithinWindow(j) && !completableFuture.isDone()) {
                    try {
                        CompletableFuture openFuture = publisherSession.session.requestPermit(new ConnectAction2(publisherSession, j, 1), new PresenceRecorder(publisherSession, j, 1));
                        FutureCompleter2 futureCompleter2 = new FutureCompleter2(openFuture, 1);
                        completableFuture.whenComplete(new BiConsumerDispatcher(futureCompleter2, 10));
                        FutureCompleter2 futureCompleter22 = new FutureCompleter2(completableFuture, 2);
                        openFuture.whenComplete(new BiConsumerDispatcher(futureCompleter22, 11));
                        return unit;
                    } catch (Exception e) {
                        completableFuture.completeExceptionally(e);
                        return unit;
                    }
                }
                // With no prior error, the failure is a new IllegalStateException.
                if (th == null) {
                    th = new IllegalStateException("Notification opening retired");
                }
                completableFuture.completeExceptionally(th);
                return unit;
            default:
                ValuePair valuePair = (ValuePair) obj3;
                Unit unit3 = (Unit) obj;
                Throwable th2 = (Throwable) obj2;
                NotificationListener publisherSession2 = this.owner;
                publisherSession2.executor.execute(new SwitchTask(publisherSession2, this.notificationId, th2, valuePair, 10));
                return unit;
        }
    }
}
