/*
 * Drives refreshes of an activity's account state. start subscribes requestRefresh as a listener
 * on the application's stats store and fires one refresh at once; stop detaches through the stored
 * handle. Each refresh wraps a snapshot payload in a task for the relay executor, tagged with the
 * generation current at submission, and stop increments that generation. The running flag marks a
 * submitted task, and requests arriving meanwhile collapse into the single pending flag.
 */
package unnamed;

import android.app.Activity;
import android.app.Application;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.ForkJoinPool;
import java.util.concurrent.RejectedExecutionException;
import java.util.concurrent.TimeUnit;

import org.draranex.app.DraraNexApplication;

public final class RefreshScheduler {
    public final Activity activity;
    public final Task stateSupplier;
    public final Task enabledCheck;
    public final BinaryOperation executorFactory;
    public ResourceCloser refreshHandle;
    public boolean running;
    public boolean pending;
    public volatile boolean requested;
    public volatile long generation;

    public RefreshScheduler(Activity activity, Task stateSupplier, Task enabledCheck, BinaryOperation executorFactory) {
        this.activity = activity;
        this.stateSupplier = stateSupplier;
        this.enabledCheck = enabledCheck;
        this.executorFactory = executorFactory;
    }

    public final void start() {
        // Calling stop first detaches any earlier listener and bumps the generation, so repeated
        // start calls do not stack listeners.
        stop();
        requested = true;
        Application application = activity.getApplication();
        application.getClass();
        RecoveryDocumentManager statsStore = ((DraraNexApplication) application).getStatsStore();
        // Bound reference to this scheduler's requestRefresh, so store notifications call back
        // into it.
        ReflectiveAction listener = new ReflectiveAction(0, this, RefreshScheduler.class, "requestRefresh", "requestRefresh()V", 7);
        statsStore.listeners.add(listener);
        // The closer pairs the store with the listener; stop closes it to detach.
        refreshHandle = new ResourceCloser(statsStore, listener);
        // Refreshes immediately instead of waiting for the first store change.
        requestRefresh();
    }

    public final void stop() {
        requested = false;
        // A task submitted with the old value no longer matches: e.g. one submitted at generation
        // 3 differs from the 4 left after stop.
        generation++;
        ResourceCloser handle = refreshHandle;
        if (handle != null) {
            if (handle instanceof AutoCloseable) {
                handle.close();
            } else {
                if ((Object) handle instanceof ExecutorService) {
                    ExecutorService executor = (ExecutorService) (Object) handle;
                    if (executor != ForkJoinPool.commonPool() && !executor.isTerminated()) {
                        executor.shutdown();
                        boolean interrupted = false;
                        // Waits until the executor ends; the first interrupt switches to
                        // shutdownNow, and the thread's interrupt status is restored after the
                        // loop.
                        while (!executor.isTerminated()) {
                            try {
                                if (executor.awaitTermination(1L, TimeUnit.DAYS)) {
                                    break;
                                }
                            } catch (InterruptedException e) {
                                if (!interrupted) {
                                    executor.shutdownNow();
                                    interrupted = true;
                                }
                            }
                        }
                        if (interrupted) {
                            Thread.currentThread().interrupt();
                        }
                    }
                } else {
                    ThrowHelpers.throwIllegalArgument();
                    return;
                }
            }
            refreshHandle = null;
        }
        // Clearing both flags lets the next requestRefresh submit straight away.
        running = false;
        pending = false;
    }

    // Runs one refresh at a time; a request arriving during a run is remembered as pending.
    public final void requestRefresh() {
        // Does nothing unless started and the enabled check passes; a null snapshot also ends the
        // request.
        if (requested && ((Boolean) enabledCheck.get())) {
            AccountSnapshot selection = (AccountSnapshot) stateSupplier.get();
            if (selection != null) {
                if (running) {
                    pending = true;
                    return;
                }
                ValueTriple payload = new ValueTriple(selection.detail, selection.expiresAt, selection.status);
                // Captured before submission so the task carries the generation it was started
                // under.
                long requestGeneration = generation;
                running = true;
                Application application = activity.getApplication();
                application.getClass();
                DraraNexApplication app = (DraraNexApplication) application;
                AccountController task = new AccountController(this, requestGeneration, payload, 5);
                try {
                    app.relayExecutor.execute(task);
                } catch (RejectedExecutionException e) {
                    // If the executor refuses the task, running is cleared so a later request can
                    // try again.
                    running = false;
                }
            }
        }
    }
}
