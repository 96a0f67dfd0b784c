/*
 * Carries up to five untyped references and a kind code, and run casts them according to the kind.
 * Kind 0 blocks on a relay fetch future, turns the outcome into a value or a FailedResult and
 * posts a new kind 1 task to the activity's UI thread. Kind 1 restores the activity's controls and
 * hands the result on. Kind 2 runs a control-notification handler under the context's state lock,
 * then acknowledges the notification and wipes its payload. Any other kind queues a relay request
 * on a running RelayClient, within a limit of 128 waiting and opening requests.
 */
package unnamed;

import android.widget.LinearLayout;

import java.util.ArrayDeque;
import java.util.Arrays;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.Future;
import java.util.concurrent.atomic.AtomicBoolean;

import org.draranex.app.DraraNexRelaysActivity;

/**
 * Runs one of several captured actions; {@link #kind} selects which one and how
 * the carried references are read.
 *
 * @see DraraNexRelaysActivity
 */
public final class DeferredTask implements Runnable {
    /** Selects which deferred action owns the carried references. */
    public final int kind;
    /**
     * The meaning of these slots depends on kind; run casts them without checks, so a slot holding
     * the wrong type fails with ClassCastException.
     */
    public final Object owner;
    public final Object input;
    public final Object key;
    public final Object handler;
    public final Object extra;

    /** Captures a finished relay fetch for delivery on the activity's UI thread. */
    public DeferredTask(DraraNexRelaysActivity activity, ExpiringEntry entry, Object result, Action2 onFailure, Action2 onResult) {
        // Slot order matches the casts in the kind 1 branch: result in input, entry in key,
        // onFailure in handler, onResult in extra.
        kind = 1;
        owner = activity;
        key = entry;
        input = result;
        handler = onFailure;
        extra = onResult;
    }

    /** Captures one control notification, its payload and the handler for the control session. */
    public DeferredTask(ClientContext context, NotifySession session, String notificationId, byte[] bytes, Action2 handler) {
        // The payload goes in extra and the handler in handler, as the kind 2 branch reads them.
        kind = 2;
        owner = context;
        input = session;
        key = notificationId;
        extra = bytes;
        this.handler = handler;
    }

    /**
     * The caller must place each value in the slot that the branch chosen by kind casts it from.
     */
    public DeferredTask(Object owner, Object input, Object key, Object handler, Object extra, int kind) {
        this.kind = kind;
        this.owner = owner;
        this.input = input;
        this.key = key;
        this.handler = handler;
        this.extra = extra;
    }

    /** Runs the captured branch. */
    @SuppressWarnings("unchecked")
    @Override
    public final void run() {
        switch (this.kind) {
            case 0: {
                DraraNexRelaysActivity activity = (DraraNexRelaysActivity) this.owner;
                Future future = (Future) this.input;
                ExpiringEntry entry = (ExpiringEntry) this.key;
                Action2 onFailure = (Action2) this.handler;
                Action2 onResult = (Action2) this.extra;
                int i = DraraNexRelaysActivity.defaultFlags;
                Object fetchedFriendsResult;
                try {
                    // future.get blocks this thread until the fetch finishes; only afterwards is
                    // the result handed to the UI thread.
                    Object y = future.get();
                    // Each outcome becomes a single value: a Success unwraps to its value,
                    // Markers.PENDING becomes RelaySetupChangedException, anything else becomes
                    // ProtocolException2, and the catch turns those and any failure of get into a
                    // FailedResult.
                    if (y instanceof Success) {
                        fetchedFriendsResult = ((Success) y).value;
                    } else {
                        if (Objects2.areEqual(y, Markers.PENDING)) {
                            throw new RelaySetupChangedException();
                        }
                        throw new ProtocolException2(0);
                    }
                } catch (Throwable t) {
                    fetchedFriendsResult = new FailedResult(t);
                }
                // The typed constructor is used, so the same entry and callbacks reach the kind 1
                // branch.
                activity.runOnUiThread(new DeferredTask(activity, entry, fetchedFriendsResult, onFailure, onResult));
                return;
            }
            case 1: {
                DraraNexRelaysActivity activity = (DraraNexRelaysActivity) this.owner;
                ExpiringEntry entry = (ExpiringEntry) this.key;
                Object result = this.input;
                Action2 onFailure = (Action2) this.handler;
                Action2 onResult = (Action2) this.extra;
                // Delivers only while the entry is still current, the activity is alive and
                // AppLockGate.isLocked is false; otherwise a non-failed result goes to
                // onFailure and a failure is dropped.
                if (activity.operations.isCurrent(entry) && !activity.isFinishing() && !activity.isDestroyed() && !AppLockGate.isLocked(activity)) {
                    // The busy flag, body controls and progress view are reset before the result
                    // is inspected, so the screen becomes usable again on both success and
                    // failure.
                    activity.busy = false;
                    LinearLayout linearLayout = activity.bodyLayout;
                    if (linearLayout == null) {
                        Objects2.throwUninitialized("body");
                        throw null;
                    }
                    DraraNexRelaysActivity.setEnabledRecursive(linearLayout, true);
                    Releasable progress = activity.progressView;
                    if (progress == null) {
                        Objects2.throwUninitialized("progress");
                        throw null;
                    }
                    progress.dismiss(null);
                    // A null exception means success and the result goes to onResult; otherwise
                    // the list is cleared before the error is shown.
                    Throwable unwrapOrThrow = ResultUnwrapper.exceptionOrNull(result);
                    if (unwrapOrThrow == null) {
                        onResult.perform(result);
                    } else {
                        activity.renderList(null);
                        activity.showError(unwrapOrThrow);
                    }
                } else {
                    Object it = result instanceof FailedResult ? null : result;
                    if (it != null) {
                        onFailure.perform(it);
                    }
                }
                return;
            }
            case 2: {
                ClientContext context = (ClientContext) this.owner;
                NotifySession base = (NotifySession) this.input;
                String notificationId = (String) this.key;
                byte[] bytes = (byte[]) this.extra;
                Action2 handler = (Action2) this.handler;
                try {
                    // Readiness is checked inside the lock, so the handler runs only while the
                    // session reports ready under that same lock.
                    synchronized (context.stateLock) {
                        boolean alive = base.isReady();
                        if (alive) {
                            ControlSession control = base.control;
                            if (control == null) {
                                throw new IllegalStateException("Required value was null.");
                            }
                            handler.perform(control);
                        }
                    }
                } catch (Exception event) {
                    // Reached when the handler throws or the control is missing; the event is
                    // reported only if the session is still ready, and its callback then receives
                    // null.
                    if (base.isReady()) {
                        context.reportEvent("CONTROL_NOTIFY_UNAVAILABLE");
                    }
                    base.callback().perform(null);
                } finally {
                    // The notification is acknowledged and its payload wiped on every path.
                    ControlSession control = base.control;
                    if (control != null) {
                        control.ackNotify(notificationId);
                    }
                    if (bytes != null) {
                        // Zeroing happens in place, so any other holder of this array sees only
                        // zeros after run.
                        Arrays.fill(bytes, (byte) 0);
                    }
                }
                return;
            }
            default: {
                ConnectionErrorCode capacity = ConnectionErrorCode.CAPACITY;
                RelayClient client = (RelayClient) this.owner;
                TaskSupplier currentToken = (TaskSupplier) this.input;
                CompletableFuture result = (CompletableFuture) this.key;
                Supplier proof = (Supplier) this.handler;
                PairingTask channel = (PairingTask) this.extra;
                AtomicBoolean running = client.running;
                PendingQueue residents = client.scheduler;
                // The request proceeds only if the client is running and the token supplier yields
                // true; a supplier that throws counts as false, and either refusal ends in
                // REVOKED.
                if (running.get()) {
                    Object ok2;
                    try {
                        ok2 = currentToken.get();
                    } catch (Throwable t) {
                        ok2 = new FailedResult(t);
                    }
                    if ((Boolean) (ok2 instanceof FailedResult ? Boolean.FALSE : ok2)) {
                        // The queue is pruned before counting, so removed entries do not count
                        // toward the limit; for example 100 waiting plus 28 openings reaches 128
                        // and completes result with CAPACITY.
                        residents.removeMatching();
                        ArrayDeque waiting = residents.queue;
                        // At most 128 requests may be waiting or opening at once.
                        if (waiting.size() + client.activeOpenings >= 128) {
                            result.completeExceptionally(new ClosedException(capacity, 0));
                            return;
                        }
                        // The pending entry bundles proof, token and result with a DispatchTask
                        // over the same client, result and channel.
                        PendingRequest2 pending = new PendingRequest2(proof, currentToken, result, new DispatchTask(client, result, channel, 16));
                        residents.removeMatching();
                        // This second check, after pruning again, counts only waiting entries;
                        // reaching it leaves result uncompleted and ends run with an exception.
                        if (waiting.size() >= 128) {
                            Failures.raise(capacity);
                            throw null;
                        }
                        waiting.addLast(pending);
                        // drainQueue runs right after each successful enqueue.
                        client.drainQueue();
                        return;
                    }
                }
                result.completeExceptionally(new ClosedException(ConnectionErrorCode.REVOKED, 0));
                return;
            }
        }
    }
}
