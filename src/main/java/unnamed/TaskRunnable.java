/*
 * Runs one of three background jobs, chosen by kind, with its inputs in five untyped slots and a
 * long. Kind 0 decodes a thumbnail from image bytes and posts a ThumbnailResultTask to the
 * activity's main handler. Kind 1 revokes keys through store transactions on a live table handle,
 * counts the successes, and always posts a RevocationResultTask. Any other kind, which the typed
 * constructor sets as 2, admits a relay opening request: it checks the deadline, relay state, a
 * permission action and a limit of 128, then queues the opening or completes the future
 * exceptionally. Each slot must hold the type its case casts it to.
 */
package unnamed;

import android.content.Context;
import android.graphics.Bitmap;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.concurrent.CompletableFuture;

import org.draranex.app.DraraNexTavoloActivity;

public final class TaskRunnable implements Runnable {
    public final int kind;
    public final Object first;
    public final Object second;
    public final Object third;
    public final Object fourth;
    /**
     * Kinds 0 and 1 only pass this value on to the posted result task; the relay case reads it as
     * a deadline on the System.nanoTime scale.
     */
    public final long nanos;
    public final Object fifth;

    /**
     * Always builds the relay-opening job, kind 2, with typed parameters in the same slots the
     * default case reads.
     */
    public TaskRunnable(long deadline, CompletableFuture future, RelayOpeningLease lease, RelayClient relayClient,
            ActionTask controlAction, Task held) {
        this.kind = 2;
        this.nanos = deadline;
        this.first = future;
        this.second = lease;
        this.third = relayClient;
        this.fourth = controlAction;
        this.fifth = held;
    }

    /**
     * The caller picks kind and must fill the slots in the order its case casts them, or run fails
     * with ClassCastException.
     */
    public TaskRunnable(Object obj, Object obj2, Object obj3, Object obj4, long j, Object obj5, int i) {
        this.kind = i;
        this.first = obj;
        this.second = obj2;
        this.third = obj3;
        this.fourth = obj4;
        this.nanos = j;
        this.fifth = obj5;
    }

    @Override
    public final void run() {
        switch (this.kind) {
            case 0: {
                DraraNexTavoloActivity activity = (DraraNexTavoloActivity) this.first;
                ImageSlot2 sink = (ImageSlot2) this.second;
                byte[] sourceBytes = (byte[]) this.third;
                Context context = (Context) this.fourth;
                long j = this.nanos;
                MediaImportTarget importTarget = (MediaImportTarget) this.fifth;
                Object result;
                try {
                    // A decode failure is caught and turned into ResultFailureValue, so the result below is
                    // posted on success or failure.
                    result = BitmapUtils.decodeThumbnail(context, DocumentType.PAGES, sourceBytes, 960);
                } catch (Throwable e) {
                    result = new ResultFailureValue(e);
                }
                // Any result that is not a failure is taken to be a Bitmap; a failure gives null.
                Bitmap bitmap = (Bitmap) (result instanceof ResultFailureValue ? null : result);
                if (bitmap != null) {
                    // On success the sink holds the source bytes with the bitmap, so they are not
                    // wiped.
                    sink.put(sourceBytes, bitmap);
                } else {
                    // Wipe the source bytes when no thumbnail could be made.
                    Arrays.fill(sourceBytes, 0, sourceBytes.length, (byte) 0);
                }
                // Posted whether or not a bitmap was made, so the import target always receives an
                // outcome.
                activity.mainHandler.post(new ThumbnailResultTask(activity, j, importTarget, sink, 1));
                return;
            }
            case 1: {
                TableController controller = (TableController) this.first;
                ArrayList keysToRevoke = (ArrayList) this.second;
                LiveTableHandle handle = (LiveTableHandle) this.third;
                String ownDeviceId = (String) this.fourth;
                long j2 = this.nanos;
                CaseTask then = (CaseTask) this.fifth;
                // Counts only the keys whose revoke transaction completed; the posted result task
                // reads the same IntRef.
                IntRef revoked = new IntRef();
                try {
                    Object result;
                    try {
                        Dispatcher store = handle.resources.getSource();
                        // A failed lookup of the device's own line leaves ownLine null, which
                        // later turns off the cleanup step.
                        result = (Notice) store.runInTransaction(new ContentTask(store, ownDeviceId, 8));
                    } catch (Throwable e) {
                        result = new ResultFailureValue(e);
                    }
                    Notice ownLine = (Notice) (result instanceof ResultFailureValue ? null : result);
                    controller.scheduleDispatch();
                    int size = keysToRevoke.size();
                    for (int i = 0; i < size; i++) {
                        String key = (String) keysToRevoke.get(i);
                        // Each key is revoked only while the controller is active and still on
                        // this handle; once either changes, the remaining keys are skipped and not
                        // counted.
                        if (controller.active && controller.connection == handle) {
                            Object outcome;
                            try {
                                Dispatcher store = handle.resources.getSource();
                                store.runInTransaction(new ProtocolAction(store, key, ownDeviceId, 0));
                                outcome = UnitType.a;
                            } catch (Throwable e) {
                                outcome = new ResultFailureValue(e);
                            }
                            if (!(outcome instanceof ResultFailureValue)) {
                                revoked.S++;
                            }
                        }
                    }
                    // The own line is handled with ContentTask kind 9 only when no key was
                    // revoked, e.g. 0 of 3 keys; with 2 of 3 revoked it is left alone. A failure
                    // here does not stop the rest.
                    if (revoked.S == 0 && ownLine != null) {
                        try {
                            Dispatcher store = handle.resources.getSource();
                            store.runInTransaction(new ContentTask(store, ownLine.id, 9));
                        } catch (Throwable ignored) {
                            // Failures here are ignored.
                        }
                    }
                    controller.scheduleDispatch();
                } finally {
                    // In finally, so the sending flag is cleared and the result is posted even
                    // when an exception escapes the try, such as one from scheduleDispatch.
                    controller.sending.set(false);
                    controller.mainHandler.post(new RevocationResultTask(controller, j2, then, revoked, keysToRevoke, 0));
                }
                return;
            }
            default: {
                ConnectionErrorCode capacity = ConnectionErrorCode.CAPACITY;
                ConnectionErrorCode closed = ConnectionErrorCode.CLOSED;
                long deadline = this.nanos;
                CompletableFuture future = (CompletableFuture) this.first;
                RelayOpeningLease lease = (RelayOpeningLease) this.second;
                RelayClient relayClient = (RelayClient) this.third;
                LinkedHashMap linkedHashMap = relayClient.streamsByKey;
                PendingQueue queue = relayClient.scheduler;
                ActionTask controlAction = (ActionTask) this.fourth;
                Task held = (Task) this.fifth;
                long nanoTime = System.nanoTime();
                try {
                    // Remaining time in nanoseconds, e.g. a deadline 5,000,000,000 after now
                    // leaves 5 s, which passes; 9,000,000,000 fails the 8 s check below with
                    // CONFIG.
                    long remaining = deadline - nanoTime;
                    // A future that is already done only needs its lease released.
                    if (future.isDone()) {
                        lease.abort();
                    } else if (!relayClient.running.get()) {
                        lease.abort();
                        future.completeExceptionally(new ClosedException(closed, 0));
                    } else if (remaining <= 0L) {
                        lease.abort();
                        future.completeExceptionally(new ClosedException(ConnectionErrorCode.TIMEOUT, 0));
                    } else if (remaining > 8000000000L) {
                        lease.abort();
                        future.completeExceptionally(new ClosedException(ConnectionErrorCode.CONFIG, 0));
                    } else {
                        Object allowed;
                        try {
                            // A throwing permission action counts as false, so the request fails
                            // with REVOKED.
                            allowed = controlAction.run();
                        } catch (Throwable e) {
                            allowed = new ResultFailureValue(e);
                        }
                        if (!((Boolean) (allowed instanceof ResultFailureValue ? Boolean.FALSE : allowed))) {
                            lease.abort();
                            future.completeExceptionally(new ClosedException(ConnectionErrorCode.REVOKED, 0));
                        } else {
                            // Matching entries are pruned before counting so they do not use up
                            // capacity.
                            queue.removeMatching();
                            // Queued plus active openings are capped at 128, e.g. 100 queued and
                            // 28 active already gives CAPACITY.
                            if (queue.queue.size() + relayClient.activeOpenings >= 128) {
                                lease.abort();
                                future.completeExceptionally(new ClosedException(capacity, 0));
                            } else {
                                PendingRequest3 pending = new PendingRequest3(lease, future);
                                // Registered under its lease before the timeout is scheduled, so
                                // the catch below can find it and fail it.
                                linkedHashMap.put(lease, pending);
                                // The timeout uses the same deadline as the checks above.
                                pending.session = relayClient.scheduleTimeout(deadline, new SwitchTask3(relayClient, pending, 2));
                                TransitionAction transition = new TransitionAction(lease, deadline, controlAction, 7);
                                ChainedTask chained = new ChainedTask(pending, future, lease, relayClient, 10);
                                PendingRequest2 opening = new PendingRequest2(held, transition, future, chained);
                                // The queue is pruned again and checked on its own before the
                                // opening is added.
                                queue.removeMatching();
                                ArrayDeque pendingOpenings = queue.queue;
                                if (pendingOpenings.size() >= 128) {
                                    Failures.raise(capacity);
                                    // If raise returns, throw null raises a NullPointerException,
                                    // so control never reaches addLast and goes to the catch
                                    // below.
                                    throw null;
                                }
                                pendingOpenings.addLast(opening);
                                relayClient.drainQueue();
                            }
                        }
                    }
                } catch (Exception e) {
                    PendingRequest3 pending = (PendingRequest3) linkedHashMap.get(lease);
                    if (pending != null) {
                        relayClient.failHandle(pending, closed);
                    }
                    lease.abort();
                    future.completeExceptionally(ErrorMapper.toProtocolError(e));
                }
                return;
            }
        }
    }
}
