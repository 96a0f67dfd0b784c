/*
 * Defers one of several jobs onto an executor or thread: kind selects the branch of run, and
 * payload, generation and target are read differently in each branch. Most branches first compare
 * generation with a live counter (the application's generation, the catalog's revision, the
 * activity's edit counter or the scheduler's generation) and do nothing when it no longer matches,
 * so a job queued before a state change is dropped. Kind 0 resets sync state and chains a kind-3
 * action onto the notification controller's executor. Kind 3 starts the foreground notification
 * service, and kinds 1 and 2 settle notification state after an operation.
 */
package unnamed;

import android.app.Application;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Context;
import android.content.Intent;

import java.util.HashMap;
import java.util.concurrent.CompletableFuture;

import org.draranex.app.DraraNexApplication;
import org.draranex.app.DraraNexNotificationService;
import org.draranex.app.DraraNexRelaysActivity;
import org.draranex.app.DraraNexTavoloActivity;

public final class DelayedAction implements Runnable {
    /**
     * Branch selector for run: 0 through 4 and 6 have their own cases, and every other value runs
     * the default branch.
     */
    public final int kind;
    /**
     * Type depends on kind: the Throwable result for kinds 0 and 1, the controller, activity or
     * scheduler that owns the job for kinds 2, 3, 4 and the default, and the task for kind 6.
     */
    public final Object payload;
    /**
     * Token captured when the job was queued; run compares it with the current counter so that a
     * stale job does nothing. Kind 6 ignores it.
     */
    public final long generation;
    /**
     * Also depends on kind: the application (0), controller (1), future (2), supplier called at
     * the end (3), seat request (4), scope (6), or the value triple handed on to the UI update
     * (default).
     */
    public final Object target;

    /**
     * Generic constructor for kinds other than 0 and 1; payload comes first and target third, as
     * in the kind-0 branch, which queues (controller, revision, supplier, 3).
     */
    public DelayedAction(Object payload, long generation, Object target, int kind) {
        this.kind = kind;
        this.payload = payload;
        this.generation = generation;
        this.target = target;
    }

    /**
     * Builds a kind-1 action: the error, null on success, becomes the payload and the controller
     * becomes the target.
     */
    public DelayedAction(NotificationController notificationController, long generation, Throwable error) {
        this.kind = 1;
        this.target = notificationController;
        this.generation = generation;
        this.payload = error;
    }

    @Override // java.lang.Runnable
    public final void run() {
        switch (this.kind) {
            case 0:
                Throwable error = (Throwable) this.payload;
                DraraNexApplication draraNexApplication = (DraraNexApplication) this.target;
                long token = this.generation;
                // A non-null error skips all of the reset work below.
                if (error == null) {
                    int i = draraNexApplication.state;
                    // Acts only when state is positive, the token is still current and the
                    // application is not locked; a stale token is dropped without effect.
                    if (i > 0 && token == draraNexApplication.generation && !AppLockGate.isLocked(draraNexApplication)) {
                        // Resets the sync coordinator: it is marked closed, its service's backoff
                        // entries are emptied if a service is attached, and the request counter
                        // goes back to zero.
                        RecoveryCoordinator lock = draraNexApplication.getSyncService();
                        lock.closed = true;
                        InboxSession inboxSession = lock.service;
                        if (inboxSession != null) {
                            BackoffHolder jitterSource = inboxSession.backoffTable;
                            // Clearing happens under the table's own monitor, so it is serialized
                            // with any other block synchronized on that table.
                            synchronized (jitterSource) {
                                jitterSource.entries.clear();
                            }
                        }
                        lock.requestCounter.set(0L);
                        draraNexApplication.getCacheService().setActive(true);
                        RecoveryDocumentManager statsStore = draraNexApplication.getStatsStore();
                        // The pending-refresh flag is set before the kind-3 recovery task is
                        // queued.
                        statsStore.hasPendingRefresh = true;
                        statsStore.scheduler.execute(new RecoveryDocumentTask(statsStore, 3));
                        DelayedTaskScheduler scheduler = (DelayedTaskScheduler) draraNexApplication.storeLazy.get();
                        // getClass() acts as a null check: a null from storeLazy throws
                        // NullPointerException here, before anything is queued.
                        scheduler.getClass();
                        scheduler.execute(new NetworkCallbackTask(scheduler, 1));
                        NotificationController controller = draraNexApplication.getController();
                        // The kind-3 action calls this supplier in its finally block when it ends.
                        NoopSupplier noopSupplier = new NoopSupplier(19);
                        CatalogInfo catalogInfo = controller.choices;
                        long revision;
                        // The revision is read under the catalog's monitor and passed as the
                        // kind-3 token; kind 3 proceeds only if isCurrent accepts it when it runs.
                        synchronized (catalogInfo) {
                            revision = catalogInfo.revision;
                        }
                        controller.executor.execute(new DelayedAction(controller, revision, noopSupplier, 3));
                    }
                } else {
                    int i2 = DraraNexApplication.MODE;
                }
                return;
            case 1:
                NotificationController controller2 = (NotificationController) this.target;
                long token2 = this.generation;
                Throwable error2 = (Throwable) this.payload;
                CatalogInfo catalogInfo2 = controller2.choices;
                // When the catalog no longer matches token2, neither branch runs and the result is
                // dropped.
                if (catalogInfo2.matchesRevision(token2)) {
                    if (error2 != null) {
                        controller2.showUnavailableNotification();
                    } else {
                        // Success: paused is cleared, the service is stopped if one is bound, and
                        // the notifications with ids 4102 and 4103 are cancelled.
                        controller2.paused = false;
                        Service service = controller2.service;
                        if (service != null) {
                            service.stopSelf();
                        }
                        controller2.app.getSystemService(NotificationManager.class).cancel(4102);
                        controller2.app.getSystemService(NotificationManager.class).cancel(4103);
                    }
                }
                return;
            case 2:
                // Kind 2 makes sure a receive profile exists for the current generation and then
                // completes the future; any Exception along the way completes it exceptionally
                // instead.
                NotificationController controller3 = (NotificationController) this.payload;
                CatalogInfo catalogInfo3 = controller3.choices;
                long token3 = this.generation;
                CompletableFuture completableFuture = (CompletableFuture) this.target;
                try {
                    OneTimeKeyHolder oneTimeKeyHolder = controller3.syncCoordinator;
                    // An unchanged revision and a set catalog are both required before any work is
                    // done.
                    if (catalogInfo3.matchesRevision(token3) && catalogInfo3.isSet()) {
                        Number currentGeneration = oneTimeKeyHolder.currentGeneration();
                        if (currentGeneration == null) {
                            throw new IllegalStateException("Required value was null.");
                        }
                        long generationValue = currentGeneration.longValue();
                        NotificationReceiveProfile existingProfile = oneTimeKeyHolder.snapshot();
                        // An existing snapshot means a profile is already in place, so only the
                        // snapshot is closed and nothing is committed.
                        if (existingProfile != null) {
                            existingProfile.close();
                        } else {
                            // Otherwise a default profile is built and committed under
                            // generationValue; a commit that returns false counts as a failure.
                            NotificationReceiveProfile notificationReceiveProfile = new NotificationReceiveProfile(1, false, DefaultServerNames.INSTANCE, DefaultServerNames.INSTANCE, DefaultServerNames.INSTANCE);
                            try {
                                if (!oneTimeKeyHolder.commit(generationValue, notificationReceiveProfile)) {
                                    throw new IllegalStateException("Check failed.");
                                }
                            } catch (Throwable commitError) {
                                // The commit error is rethrown after the profile is closed with it
                                // attached; on success the profile is closed by the statement
                                // after this block, so it is closed on both paths.
                                try {
                                    throw commitError;
                                } finally {
                                    Objects2.closeResource(notificationReceiveProfile, commitError);
                                }
                            }
                            Objects2.closeResource(notificationReceiveProfile, null);
                            // Alerts just turned on: the relays the account already has join the profile.
                            controller3.offerRelays(DraraNexRelaysActivity.relayEntries(controller3.app,
                                    (AccountSnapshot) controller3.app.withAccountAuthority(new DraraNexRelaysActivity.AccountRead())));
                        }
                        // Checked again because the revision may have moved during the commit; a
                        // change now fails the future rather than completing it.
                        if (!catalogInfo3.matchesRevision(token3) || !catalogInfo3.isSet()) {
                            throw new IllegalStateException("Check failed.");
                        }
                        completableFuture.complete(Unit.INSTANCE);
                    } else {
                        throw new IllegalStateException("Check failed.");
                    }
                } catch (Exception e) {
                    // The unavailable notification is shown only if this job is still current; a
                    // stale job just fails its future.
                    if (catalogInfo3.matchesRevision(token3)) {
                        controller3.showUnavailableNotification();
                    }
                    completableFuture.completeExceptionally(e);
                }
                return;
            case 3:
                // Kind 3 starts the foreground notification service only when the token is
                // current, permission is held and a profile snapshot exists.
                NotificationController controller4 = (NotificationController) this.payload;
                Context context = controller4.app;
                CatalogInfo catalogInfo4 = controller4.choices;
                long token4 = this.generation;
                Supplier supplier = (Supplier) this.target;
                try {
                    if (catalogInfo4.isCurrent(token4) && controller4.hasPermission()) {
                        Object snapshotResult;
                        try {
                            // Probe result: true when a snapshot existed (it is closed at once),
                            // false when none did, or a FailedResult if taking or closing the
                            // snapshot threw.
                            boolean hadSnapshot = false;
                            NotificationReceiveProfile snapshot = controller4.syncCoordinator.snapshot();
                            if (snapshot != null) {
                                Objects2.closeResource(snapshot, null);
                                hadSnapshot = true;
                            }
                            snapshotResult = hadSnapshot;
                        } catch (Throwable snapshotFailure) {
                            snapshotResult = new FailedResult(snapshotFailure);
                        }
                        // A failed probe shows the unavailable notification and counts as no
                        // snapshot, so the service is not started.
                        if (ResultUnwrapper.exceptionOrNull(snapshotResult) != null) {
                            controller4.showUnavailableNotification();
                            snapshotResult = Boolean.FALSE;
                        }
                        // isCurrent is asked again because the probe takes time. With no snapshot
                        // the result is false and the start is skipped, but the supplier still
                        // runs.
                        if (((Boolean) snapshotResult).booleanValue() && catalogInfo4.isCurrent(token4)) {
                            Object startResult;
                            try {
                                // If startForegroundService throws, the failure is caught, wrapped
                                // and shown as the unavailable notification instead of escaping
                                // run.
                                startResult = context.startForegroundService(new Intent(context, DraraNexNotificationService.class));
                            } catch (Throwable startFailure) {
                                startResult = new FailedResult(startFailure);
                            }
                            if (ResultUnwrapper.exceptionOrNull(startResult) != null) {
                                controller4.showUnavailableNotification();
                            }
                        }
                    }
                    return;
                } finally {
                    // Runs on every exit from the try: after a start, after a skip, or when an
                    // exception escapes.
                    supplier.get();
                }
            case 4:
                DraraNexTavoloActivity draraNexTavoloActivity = (DraraNexTavoloActivity) this.payload;
                long token5 = this.generation;
                SocialTableSnapshot seatRequest = (SocialTableSnapshot) this.target;
                // A message is shown only if the activity is still active, on the propose screen
                // and not edited since the job was queued; a null seatRequest selects the
                // invitation message, otherwise the new-proposal one is shown.
                if (draraNexTavoloActivity.active && Objects2.isSame(draraNexTavoloActivity.screen, "propose") && token5 == draraNexTavoloActivity.editCounter) {
                    draraNexTavoloActivity.showMessage(seatRequest == null ? "Invito mandato. Il tavolo si apre quando tutti dicono di sì." : "Nuova proposta mandata: tutti diranno di sì di nuovo.");
                }
                return;
            case 6:
                // Kind 6: a task scheduled on a table sheet's scope; it runs unless the scope
                // (target) has closed by then.
                if (!((Session3) this.target).closed) {
                    ((Task) this.payload).call();
                }
                return;
            // Kind 5 and any kind without its own case arrive here.
            default:
                RefreshScheduler refreshScheduler = (RefreshScheduler) this.payload;
                ValueTriple payload = (ValueTriple) this.target;
                long token6 = this.generation;
                Object sessionResult;
                try {
                    // Needs a pending request, a matching generation and a true state supplier;
                    // otherwise the UI update below still runs, with a null snapshot.
                    if (refreshScheduler.requested && refreshScheduler.generation == token6 && ((Boolean) refreshScheduler.stateSupplier.get()).booleanValue()) {
                        Application application = refreshScheduler.activity.getApplication();
                        application.getClass();
                        // Blocks this thread until the application's kind-3 DeferredAction yields
                        // the account snapshot.
                        sessionResult = (AccountSnapshot) ((DraraNexApplication) application).submitTask(new DeferredAction(refreshScheduler, token6, 3)).get();
                    } else {
                        sessionResult = null;
                    }
                } catch (Throwable failure) {
                    // Any failure, including one thrown by get(), becomes a FailedResult and then
                    // a null snapshot, so the UI update is still posted.
                    sessionResult = new FailedResult(failure);
                }
                AccountSnapshot sessionInfo = (AccountSnapshot) (sessionResult instanceof FailedResult ? null : sessionResult);
                // Hands the token, the snapshot or null, and the triple to a kind-6 StatusUpdate
                // run on the UI thread.
                refreshScheduler.activity.runOnUiThread(new StatusUpdate(refreshScheduler, token6, sessionInfo, payload, 6));
                return;
        }
    }

    /**
     * Builds a kind-0 action; its argument order differs from the other constructors: error,
     * application, generation.
     */
    public DelayedAction(Throwable error, DraraNexApplication draraNexApplication, long generation) {
        this.kind = 0;
        this.payload = error;
        this.target = draraNexApplication;
        this.generation = generation;
    }
}
