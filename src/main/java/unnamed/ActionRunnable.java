package unnamed;

import android.app.Activity;
import android.app.Dialog;
import android.os.SystemClock;
import android.view.View;
import android.widget.TextView;

import java.net.HttpURLConnection;
import java.util.List;
import java.util.concurrent.TimeoutException;

import org.draranex.app.DraraNexActivity;
import org.draranex.app.DraraNexApplication;
import org.draranex.app.DraraNexRelaysActivity;

/**
 * A no-argument action run later (posted, scheduled or given as an animation end action). The
 * mode says what target is and what runs on it.
 */
public final class ActionRunnable implements Runnable {
    public final int mode;
    public final Object target;
    public final Object extra;

    public ActionRunnable(int mode, Object target) {
        this.mode = mode;
        this.target = target;
        this.extra = null;
    }

    /** Mode 2 hands extra to the Transform target. */
    public ActionRunnable(int mode, Object target, Object extra) {
        this.mode = mode;
        this.target = target;
        this.extra = extra;
    }

    /** Closes resource off the caller's thread, on the application's background executor. */
    public ActionRunnable(DraraNexApplication application, AutoCloseable resource) {
        this.mode = 1;
        this.target = application;
        this.extra = resource;
    }

    @Override
    public final void run() {
        switch (mode) {
            case 0: {
                // The recovery key status could not be read: the home row says so.
                DraraNexActivity activity = (DraraNexActivity) target;
                TextView view = activity.recoveryKeyView;
                if (view != null && activity.canShowUi()) {
                    view.setText("Stato non disponibile per ora");
                }
                return;
            }
            case 1: {
                try {
                    ((AutoCloseable) extra).close();
                } catch (Exception ignored) {
                    // Closing is best effort; the resource is dropped either way.
                }
                return;
            }
            case 2:
                ((Transform) target).invoke(extra);
                return;
            case 3: {
                // The unlock animation has ended: the lock screen leaves without a transition.
                Activity activity = (Activity) target;
                activity.finish();
                activity.overridePendingTransition(0, 0);
                return;
            }
            case 4:
                // The operation is taking long: the progress line adds its hint.
                ((OperationProgressView) target).refreshText();
                return;
            case 5:
                ((View) target).setVisibility(View.GONE);
                return;
            case 6: {
                // The recovery pass (SyncJob 6) runs once the time kept in requestCounter has come.
                RecoveryCoordinator coordinator = (RecoveryCoordinator) target;
                if (SystemClock.elapsedRealtime() >= coordinator.requestCounter.get()) {
                    RecoveryCoordinator.startSync(coordinator, null, new SyncJob(coordinator, 6), 2);
                }
                return;
            }
            case 7:
                ((Supplier) target).invoke();
                return;
            case 8:
                ((DisposableScheduler) target).execute((Task) extra);
                return;
            case 9:
                ((Task) target).invoke();
                return;
            case 10:
                ((Dispatcher) target).runIfActive((Task) extra);
                return;
            case 11:
                ((CancellableTask) target).cancel(StopReason.DEADLINE, false);
                return;
            case 12:
                for (Object callback : (List) target) {
                    if (callback instanceof Runnable) {
                        ((Runnable) callback).run();
                    } else {
                        ((Task) callback).invoke();
                    }
                }
                return;
            case 13:
                // Watchdog: a request still open after its deadline is cut off.
                ((HttpURLConnection) target).disconnect();
                return;
            case 14:
                ((SerialRunner) target).drain();
                return;
            case 15:
                ((ToneController) target).releaseTone();
                return;
            case 16:
                ((Dialog) target).dismiss();
                return;
            case 17: {
                // A touch has ended: the page held back while the finger was down is shown now.
                MainThreadScheduler gate = (MainThreadScheduler) target;
                if (gate.running && !gate.paused && gate.cancelled) {
                    gate.cancelled = false;
                    RecoveryPage page = gate.current;
                    if (page != null) {
                        gate.listener.invoke(page);
                    }
                }
                return;
            }
            case 18: {
                // The latest poll request, if any, goes to the sender while the client is active.
                PollingClient client = (PollingClient) target;
                ValuePair next = (ValuePair) client.pending.getAndSet(null);
                if (next != null) {
                    try (PollBatch batch = (PollBatch) next.second) {
                        if (client.active.get()) {
                            client.sender.apply(next.first, batch);
                        }
                    }
                }
                return;
            }
            case 19:
                Sink.notifyListener((ResultFuture) target, (CompletionListener) extra);
                return;
            case 20:
                // A limited pool's thread body: the start hook, then the work.
                ((Supplier) target).invoke();
                ((Runnable) extra).run();
                return;
            case 21:
                ((FutureSlot) target).future.completeExceptionally(new TimeoutException("connect deadline"));
                return;
            case 22:
                ((Runnable) target).run();
                return;
            case 29:
                // The background fetch of the info pages.
                ((LazyChainHolder) target).refresh();
                return;
            case 23: {
                Invitation invitation = (Invitation) target;
                invitation.expired.set(true);
                invitation.close();
                return;
            }
            case 27: {
                ThumbnailCache cache = (ThumbnailCache) target;
                boolean done = false;
                try {
                    while (!done) {
                        while (cache.loadNextPending()) {
                            // Each pass loads one pending thumbnail.
                        }
                        // A request made during the run (pendingRerun) runs the loop again;
                        // otherwise the run ends, so a later request can start a new one.
                        synchronized (cache) {
                            if (cache.pendingRerun) {
                                cache.pendingRerun = false;
                            } else {
                                cache.executing = false;
                                done = true;
                            }
                        }
                    }
                } finally {
                    if (!done) {
                        synchronized (cache) {
                            cache.executing = false;
                        }
                    }
                }
                return;
            }
            case 28: {
                SerialDispatcher dispatcher = (SerialDispatcher) target;
                try {
                    if (!dispatcher.stopped) {
                        dispatcher.listener.a();
                    }
                } finally {
                    dispatcher.started.set(false);
                }
                return;
            }
            case 30:
                ((PageThumbnailTask) target).deliver((java.io.Serializable) extra);
                return;
            case 31:
                ((DocumentLoadTask) target).deliver((android.graphics.Bitmap) extra);
                return;
            case 32:
                ((FlowStepAction) target).answer((Transform) extra);
                return;
            case 33:
                ((SessionUpdateTask) target).deliver((String) extra);
                return;
            case 34: {
                ValuePair outcome = (ValuePair) extra;
                ((OperationRunner) target).deliver(outcome.first, (Boolean) outcome.second);
                return;
            }
            case 35: {
                ValuePair refreshed = (ValuePair) extra;
                ((AccountController) target).deliver((AccountSnapshot) refreshed.first, (RecoveryFileStatus) refreshed.second);
                return;
            }
            case 36:
                ((DraraNexRelaysActivity) target).readConfigs((ValuePair) extra);
                return;
            case 37: {
                ValuePair read = (ValuePair) extra;
                ((DraraNexRelaysActivity) target).showConfigs((ValuePair) read.first, read.second);
                return;
            }
            case 38: {
                ValuePair close = (ValuePair) extra;
                ((AbstractUnsafe) target).finishClose((OutboundPromise) close.first, ((Boolean) close.second).booleanValue());
                return;
            }
            case 39:
                ((SingleThreadEventLoop) target).register((Subscription) extra);
                return;
            case 40:
                SingleThreadEventLoop.registerStream((Http2StreamChannel) target, (DefaultStreamPromise) extra);
                return;
            case 41: {
                ValuePair stream = (ValuePair) target;
                Decoder.open((BootstrapBuilder) stream.first, (ChannelEventLoop) stream.second, (java.util.concurrent.CompletableFuture) extra);
                return;
            }
            case 42: {
                Object[] connect = (Object[]) extra;
                ConnectBootstrap.connectNow((Channel) target, (java.net.SocketAddress) connect[0],
                        (java.net.SocketAddress) connect[1], (OutboundPromise) connect[2]);
                return;
            }
            default:
                ((Runnable) target).run();
        }
    }
}
