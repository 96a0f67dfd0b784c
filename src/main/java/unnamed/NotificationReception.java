/*
 * Builds one NotificationListener per RelayNotificationTransport and runs them as a group. The
 * constructor checks the transport list and reads each transport's capability keys under its
 * monitor to bound their total. It then creates every listener with the shared scheduler, one
 * shared TokenBucketQueue and a Condition tied to this object. If any step throws, the listeners
 * built and the remaining transports are closed, the failure handler runs and the exception
 * propagates. close runs once, closes every listener and chains a callback after all their init
 * futures settle; until then, dispatchPending resets each open listener on its own executor.
 */
package unnamed;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;
import java.util.Set;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.ForkJoinPool;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;

public final class NotificationReception implements AutoCloseable {
    public final ResourceCallTask failureHandler;
    /**
     * Flips to true once, in close; after that, dispatchPending does nothing.
     */
    public final AtomicBoolean closed;
    /**
     * Only cleared, in dispatchPending; nothing in this class sets it to true.
     */
    public final AtomicBoolean suspended;
    public final CompletableFuture closeFuture;
    /**
     * Listeners in the same order as the transports they wrap; assigned only after every listener
     * was built.
     */
    public final ArrayList receptions;

    public NotificationReception(ArrayList arrayList, TaskScheduler taskScheduler, ScheduleCallback scheduleCallback, NoopSupplier noopSupplier, ResourceCallTask resourceCallTask) {
        ElapsedRealtimeClock elapsedRealtimeClock = ElapsedRealtimeClock.INSTANCE;
        // getClass() serves as a null check: a null scheduler throws NullPointerException before
        // any state is built.
        taskScheduler.getClass();
        this.failureHandler = resourceCallTask;
        this.closed = new AtomicBoolean(false);
        this.suspended = new AtomicBoolean(false);
        this.closeFuture = new CompletableFuture();
        // This single queue instance is shared by every listener created below.
        TokenBucketQueue tokenBucketQueue = new TokenBucketQueue(128, 24);
        ArrayList arrayList2 = new ArrayList();
        try {
            // Between 1 and 17 transports are accepted; an empty list or 18 or more throws
            // IllegalArgumentException, which the catch below handles like any other failure.
            if (!(1 <= arrayList.size() && arrayList.size() < 18)) {
                throw new IllegalArgumentException("Failed requirement.");
            }
            int size = 0;
            Iterator it = arrayList.iterator();
            while (it.hasNext()) {
                RelayNotificationTransport relayNotificationTransport = (RelayNotificationTransport) it.next();
                List keys;
                // The keys are copied to a list while the transport's monitor is held, so the
                // count comes from one consistent view of notificationCaps.
                synchronized (relayNotificationTransport.monitor) {
                    Set keySet = relayNotificationTransport.notificationCaps.keySet();
                    keySet.getClass();
                    keys = ListUtil.toList(keySet);
                }
                size += keys.size();
            }
            // The total across all transports is capped at 128: for example, 17 transports with 8
            // keys each sum to 136 and are rejected, while 16 with 8 each give exactly 128 and
            // pass.
            if (size > 128) {
                throw new IllegalArgumentException("Failed requirement.");
            }
            Iterator it2 = arrayList.iterator();
            while (it2.hasNext()) {
                // Each listener gets its own Condition built from this object and the schedule
                // callback.
                arrayList2.add(new NotificationListener((RelayNotificationTransport) it2.next(), taskScheduler, new Condition(this, scheduleCallback, 23), noopSupplier, tokenBucketQueue));
            }
            this.receptions = arrayList2;
        } catch (Exception e) {
            // Listeners built before the failure are closed first.
            Iterator it3 = arrayList2.iterator();
            while (it3.hasNext()) {
                ((NotificationListener) it3.next()).close();
            }
            // ListUtil.drop is given the count of listeners built, and by that count it selects
            // the transports to close here.
            Iterator it4 = ListUtil.drop(arrayList, arrayList2.size()).iterator();
            while (it4.hasNext()) {
                RelayNotificationTransport relayNotificationTransport2 = (RelayNotificationTransport) it4.next();
                if (relayNotificationTransport2 instanceof AutoCloseable) {
                    relayNotificationTransport2.close();
                } else if ((Object) relayNotificationTransport2 instanceof ExecutorService) {
                    ExecutorService executorService = (ExecutorService) (Object) relayNotificationTransport2;
                    // The common pool is never shut down; any other executor is shut down and
                    // waited on in one-day slices until it terminates.
                    if (executorService != ForkJoinPool.commonPool()) {
                        boolean isTerminated = executorService.isTerminated();
                        if (!isTerminated) {
                            boolean z = false;
                            executorService.shutdown();
                            while (!isTerminated) {
                                try {
                                    isTerminated = executorService.awaitTermination(1L, TimeUnit.DAYS);
                                } catch (InterruptedException interrupted) {
                                    // Only the first interrupt escalates to shutdownNow; later
                                    // ones just resume waiting, and the thread's interrupt flag is
                                    // restored once the wait ends.
                                    if (!z) {
                                        executorService.shutdownNow();
                                        z = true;
                                    }
                                }
                            }
                            if (z) {
                                Thread.currentThread().interrupt();
                            }
                        }
                    }
                } else {
                    ThrowHelpers.throwIllegalArgument();
                    throw null;
                }
            }
            // The failure handler runs after all cleanup, and then the original exception is
            // rethrown to the caller.
            resourceCallTask.call();
            throw e;
        }
    }

    @Override
    public final void close() {
        // compareAndSet lets only the first caller run the shutdown; repeated or concurrent calls
        // return at once.
        if (this.closed.compareAndSet(false, true)) {
            ArrayList arrayList = this.receptions;
            Iterator it = arrayList.iterator();
            while (it.hasNext()) {
                ((NotificationListener) it.next()).close();
            }
            // Each listener's initFuture is mapped through thenApply, and the results are
            // collected so the group can wait on all of them.
            ArrayList arrayList2 = new ArrayList(CollectionUtil.sizeOf(arrayList));
            Iterator it2 = arrayList.iterator();
            while (it2.hasNext()) {
                CompletableFuture completableFuture = ((NotificationListener) it2.next()).initFuture;
                UiActionFunction uiActionFunction = new UiActionFunction(29);
                CompletableFuture thenApply = completableFuture.thenApply(new ConstantResultFunction(uiActionFunction, 7));
                thenApply.getClass();
                arrayList2.add(thenApply);
            }
            CompletableFuture[] futures = (CompletableFuture[]) arrayList2.toArray(new CompletableFuture[0]);
            // allOf completes once every collected future completes, normally or exceptionally;
            // whenComplete then hands the outcome to a SyncStep bound to this object.
            CompletableFuture completableFuture2 = CompletableFuture.allOf(Arrays.copyOf(futures, futures.length));
            SyncStep callback = new SyncStep(19, this);
            completableFuture2.whenComplete(new BiConsumerDispatcher(callback, 15));
        }
    }

    public final void dispatchPending(boolean z) {
        // Once closed, no listener is touched.
        if (this.closed.get()) {
            return;
        }
        this.suspended.set(false);
        Iterator it = this.receptions.iterator();
        while (it.hasNext()) {
            NotificationListener notificationListener = (NotificationListener) it.next();
            if (notificationListener.open.get()) {
                // Each reset takes a fresh closeCounter value, so two calls give one listener
                // distinct increasing numbers, such as 1 then 2; the task receives that value
                // along with z.
                long incrementAndGet = notificationListener.closeCounter.incrementAndGet();
                // active is cleared on the caller's thread before the task is queued, not inside
                // the task.
                notificationListener.active = false;
                notificationListener.executor.execute(new SessionResetTask(notificationListener, incrementAndGet, z));
            }
        }
    }

    @Override
    public final String toString() {
        // The returned text carries no field values.
        return "NotificationReception(REDACTED)";
    }
}
