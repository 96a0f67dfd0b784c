/*
 * Turns two-argument callbacks into work bound to one key on a NotificationListener. Kind 0 hands
 * an outcome and an error to a SwitchTask. Kind 1 checks a route and value and then either sets
 * the key in sequence and schedules ServiceActionRunner 0, or merges an AttemptRevision into
 * pendingEntries and schedules runner 1. Any other kind schedules a ConnectAction2. Each runner is
 * scheduled only by the call that flips its done or closing flag from false to true.
 */
package unnamed;

/**
 * Two-argument callback whose branch is chosen by kind. Every branch hands its work to the owner's
 * executor or owner state and returns UnitType.a.
 */
public final class PresenceRecorder implements BinaryOperation {
    public final int kind;
    public final NotificationListener owner;
    public final long key;

    public PresenceRecorder(NotificationListener owner, long key, int kind) {
        this.kind = kind;
        this.owner = owner;
        this.key = key;
    }

    @Override
    public final Object apply(Object first, Object second) {
        int i = this.kind;
        long j = this.key;
        NotificationListener owner = this.owner;
        UnitType unit = UnitType.a;
        NotificationListener notificationListener;
        Throwable th;
        switch (i) {
            case 0:
                CompletionSource outcome = (CompletionSource) first;
                th = (Throwable) second;
                notificationListener = owner;
                notificationListener.executor.execute(new SwitchTask(notificationListener, j, outcome, th, 11));
                break;
            case 1:
                NotificationRoute peerName = (NotificationRoute) first;
                long longValue = ((Long) second).longValue();
                peerName.getClass();
                TaskScheduler taskScheduler = owner.executor;
                // When isWithinWindow rejects the key, the call ends with no change.
                if (owner.isWithinWindow(j)) {
                    if (!owner.keySet.contains(peerName)) {
                        owner.sequence.set(j);
                        if (owner.done.compareAndSet(false, true)) {
                            taskScheduler.execute(new ServiceActionRunner(owner, 0));
                        }
                    } else if (1 > longValue || longValue >= 4294967296L) {
                        // the value must fit in an unsigned 32-bit range starting at 1
                        owner.sequence.set(j);
                        if (owner.done.compareAndSet(false, true)) {
                            taskScheduler.execute(new ServiceActionRunner(owner, 0));
                        }
                    } else {
                        // Reached for a known route with a value from 1 to 4294967295; an existing
                        // entry for the route is combined with the new AttemptRevision by the
                        // DualBiFunction.
                        owner.pendingEntries.merge(peerName, new AttemptRevision(j, longValue), new DualBiFunction(new ErrorReporter(8), 1));
                        if (owner.closing.compareAndSet(false, true)) {
                            taskScheduler.execute(new ServiceActionRunner(owner, 1));
                        }
                    }
                }
                break;
            default:
                th = (Throwable) second;
                // Every kind other than 0 and 1 schedules a ConnectAction2 for the key, and first
                // is not read.
                owner.executor.execute(new ConnectAction2(owner, j, 5));
                break;
        }
        return unit;
    }
}
