/*
 * Coordinates the app's relay notification listener on Android: it tracks whether alerts are
 * wanted and permitted, starts and stops the foreground service, and builds or tears down a
 * NotificationReception from the stored receive profile. A single-thread executor runs the refresh
 * and update tasks. A generation counter, bumped by cancelSession, lets late work detect that it
 * has been superseded. Sessions are swapped under lock, and the closeFuture of each closed
 * reception is folded into pending, so a new session waits until the old one has shut down.
 * Profile groups are closed and key copies wiped once used.
 */
package unnamed;

import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.ScheduledThreadPoolExecutor;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicLong;
import java.util.concurrent.atomic.AtomicReference;

import org.draranex.app.DraraNexApplication;
import org.draranex.app.DraraNexNotificationService;

public final class NotificationController {
    /**
     * Thirty minutes in milliseconds: 30 × 60 × 1000 = 1,800,000, the window getRecentTimestamp
     * allows.
     */
    private static final long RECENT_NOTIFICATION_WINDOW_MS = 30L * 60L * 1_000L;
    private static final String PROFILE_PREFIX = "DraraNex/notification-profile/1/";
    public final DraraNexApplication app;
    public final Handler handler;
    public final ScheduledThreadPoolExecutor executor;
    public final ControllerTaskScheduler runner;
    /**
     * Incremented by every cancelSession; sync and isCurrent compare a value they captured earlier
     * against it and give up if it moved.
     */
    public final AtomicLong generation = new AtomicLong();
    /**
     * isActive needs disabled false and enabled true; disable flips both.
     */
    public final AtomicBoolean disabled = new AtomicBoolean(false);
    public final AtomicBoolean enabled = new AtomicBoolean(true);
    /**
     * Holds the user's choice and a revision counter; enable bumps the revision under this
     * object's monitor so a rollback can tell whether a newer choice came in meanwhile.
     */
    public final CatalogInfo choices = new CatalogInfo(1);
    /**
     * The running reception or null; sync and cancelSession change it only while holding lock.
     */
    public final AtomicReference<NotificationReception> session = new AtomicReference<>();
    public final OneTimeKeyHolder syncCoordinator;
    public final Object lock = new Object();
    /**
     * Guarded by lock; completes once every reception closed so far has finished closing, and sync
     * defers building a new session until it is done.
     */
    public CompletableFuture<?> pending = CompletableFuture.completedFuture(UnitType.a);
    /**
     * Set when a refresh task is queued; while it stays true, further requests queue nothing.
     */
    public final AtomicBoolean refreshRequested = new AtomicBoolean(false);
    /**
     * Pairs a generation value with the next profile for the update task; whoever displaces a
     * profile from here closes it.
     */
    public final AtomicReference<ValuePair> currentChannel = new AtomicReference<>();
    public final AtomicBoolean scheduled = new AtomicBoolean(false);
    /**
     * Online flag and generation that sync passes on, or uses to decide whether the reception must
     * be told again.
     */
    public Snapshot syncState = new Snapshot(0L, 0L, false);
    public volatile DraraNexNotificationService service;
    public volatile boolean paused;
    /**
     * lastState and lastSeq record what was last passed to dispatchPending; sync skips an
     * unchanged repeat and clears both when inactive.
     */
    public Boolean lastState;
    public Long lastSeq;
    /**
     * elapsedRealtime of the last shown seated alert; zero means none yet.
     */
    public volatile long lastShownAt;

    public NotificationController(DraraNexApplication draraNexApplication) {
        this.app = draraNexApplication;
        this.handler = new Handler(Looper.getMainLooper());
        // One worker thread runs controller tasks in turn; with remove-on-cancel, cancelled
        // scheduled tasks leave the queue at once instead of waiting out their delay.
        ScheduledThreadPoolExecutor scheduledThreadPoolExecutor = new ScheduledThreadPoolExecutor(1, new AppThreadFactory(7));
        scheduledThreadPoolExecutor.setRemoveOnCancelPolicy(true);
        this.executor = scheduledThreadPoolExecutor;
        this.runner = new ControllerTaskScheduler(this);
        Context applicationContext = draraNexApplication.getApplicationContext();
        // Bound to the package, e.g. "com.example" gives
        // "DraraNex/notification-profile/1/com.example/draranex-notifications".
        byte[] bytes = PROFILE_PREFIX.concat(applicationContext.getPackageName())
                .concat("/draranex-notifications")
                .getBytes(KotlinCharsets.a);
        // The profile store pairs a keystore-backed cipher, keyed with the package-bound bytes
        // above, with a recovery store; the second argument is a task bound to this controller's
        // fence method.
        this.syncCoordinator = new OneTimeKeyHolder(
                new DualHolder(
                        new KeystoreCipher(applicationContext, "draranex.notifications.profile.v1", bytes),
                        new RecoveryStore2(applicationContext, "draranex-notifications"),
                        2),
                new ResourceCallTask(0, this, NotificationController.class, "fence", "fence()V", 6));
    }

    /**
     * True only when a choice is set, nothing has paused or disabled the listener, the service is
     * attached and notifications are permitted.
     */
    public final boolean isActive() {
        return this.choices.isSet() && !this.paused && !this.disabled.get() && this.enabled.get()
                && this.service != null && hasPermission();
    }

    /**
     * Bumps the choice revision, tears down the session and discards any queued profile, then
     * completes once both the session shutdown and an executor task finish; StateCheckTask
     * receives the new revision when it does.
     */
    public final CompletableFuture<?> refreshAsync() {
        final long nextRevision = this.choices.nextRevision();
        final CompletableFuture<?> thenApply = cancelSession();
        ValuePair andSet = currentChannel.getAndSet(null);
        if (andSet != null) {
            NotificationReceiveProfile profile = (NotificationReceiveProfile) andSet.second;
            if (profile != null) {
                profile.close();
            }
        }
        CompletableFuture<Object> completableFuture = new CompletableFuture<>();
        // The task runs on the executor's single thread, so this future also waits behind the
        // tasks queued before it.
        this.executor.execute(new ControllerFutureTask(this, completableFuture, 3));
        CompletableFuture<?> completableFutureThenApply = CompletableFuture.allOf(thenApply, completableFuture).thenApply(new ConstantResultFunction(new MultiFunction2(24), 3));
        CompletableFuture<?> completableFutureWhenComplete = completableFutureThenApply.whenComplete(new ConsumerAdapter(new StateCheckTask(this, nextRevision, 1), 12));
        return completableFutureWhenComplete;
    }

    /**
     * Records an enabled choice under a fresh revision and starts the foreground service with that
     * revision as the notificationChoice extra. The returned future fails at once on refusal;
     * otherwise it is handed to the DelayedAction queued after the start.
     */
    public final CompletableFuture<?> enable() {
        CompletableFuture<Object> completableFuture = new CompletableFuture<>();
        // Fails unless permission is granted.
        if (!hasPermission()) {
            completableFuture.completeExceptionally(new IllegalStateException("Notification permission"));
            return completableFuture;
        }
        final long jB;
        synchronized (this.choices) {
            // addExact throws ArithmeticException instead of wrapping past Long.MAX_VALUE.
            jB = Math.addExact(this.choices.revision, 1L);
            this.choices.revision = jB;
            this.choices.choice = Boolean.TRUE;
        }
        // Clears a pause set by showUnavailableNotification, so isActive can turn true again.
        this.paused = false;
        try {
            // startForegroundService throws when the system refuses the start, which leads to the
            // catch below.
            this.app.startForegroundService(new Intent(this.app, (Class<?>) DraraNexNotificationService.class).setAction("org.draranex.app.notifications.ENABLE").putExtra("notificationChoice", jB));
        } catch (final Exception e) {
            // Roll back only if no newer choice was made in the meantime.
            if (this.choices.matchesRevision(jB)) {
                // With jB 5 and no newer choice since, nextRevision moves the revision on from 5
                // and the unavailable notice appears; a newer choice is left untouched.
                this.choices.nextRevision();
                showUnavailableNotification();
            }
            completableFuture.completeExceptionally(e);
            return completableFuture;
        }
        this.executor.execute(new DelayedAction(this, jB, completableFuture, 2));
        this.app.getCacheService().refresh();
        return completableFuture;
    }

    /**
     * Marks alerts off, stops the session and removes notifications 4102 and 4103; the returned
     * future completes when the session shutdown does.
     */
    public final CompletableFuture<?> disable() {
        this.disabled.set(true);
        this.enabled.set(false);
        CompletableFuture<?> completableFutureCancelSession = cancelSession();
        this.app.getSystemService(NotificationManager.class).cancel(4102);
        this.app.getSystemService(NotificationManager.class).cancel(4103);
        return completableFutureCancelSession;
    }

    /** Stops the foreground notification service: the running instance if attached, else by intent. */
    public final void stop() {
        // The volatile field is read once, so the null check and stopSelf see the same instance.
        DraraNexNotificationService running = this.service;
        if (running != null) {
            running.stopSelf();
        } else {
            this.app.stopService(new Intent(this.app, (Class<?>) DraraNexNotificationService.class));
        }
    }

    public final void showUnavailableNotification() {
        // Pausing makes isActive false, so sync stays idle until something clears paused, as
        // enable does.
        this.paused = true;
        cancelSession();
        DraraNexNotificationService draraNexNotificationService = this.service;
        if (draraNexNotificationService != null) {
            try {
                // Ongoing and alert-once: the notice stays until replaced, and posting id 4101
                // again does not sound a second time.
                draraNexNotificationService.getNotificationManager().notify(4101, draraNexNotificationService.createNotificationBuilder("draranex-listener-v1").setContentTitle("DraraNex").setContentText("Avvisi non disponibili. Apri DraraNex.").setOngoing(true).setOnlyAlertOnce(true).build());
            } catch (Throwable th) {
                // The status notification is best effort.
            }
        }
    }

    public final boolean hasPermission() {
        // Below API 33 there is no runtime POST_NOTIFICATIONS grant, so only the app-level switch
        // counts; 0 is PERMISSION_GRANTED.
        return (Build.VERSION.SDK_INT < 33 || this.app.checkSelfPermission("android.permission.POST_NOTIFICATIONS") == 0) && this.app.getSystemService(NotificationManager.class).areNotificationsEnabled();
    }

    /**
     * Under lock, shows a seated alert when z is true or a generic one otherwise, but only while
     * active and while j is still the current generation. Returns whether the service reported the
     * alert shown; a shown seated alert stamps lastShownAt.
     */
    public final boolean isCurrent(long j, boolean z) {
        boolean zB;
        synchronized (this.lock) {
            zB = false;
            if (isActive() && this.generation.get() == j) {
                DraraNexNotificationService service = this.service;
                if (z) {
                    zB = service != null && service.showSeatedAlert();
                    if (zB) {
                        this.lastShownAt = SystemClock.elapsedRealtime();
                    }
                } else if (service != null) {
                    zB = service.showGeneric();
                }
            }
        }
        return zB;
    }

    /**
     * Hands the stored profile's next form to the update task (DispatchTask5 1): one receive group
     * for each active relay among the trust entries that has a notify endpoint valid now. A relay
     * the profile already holds keeps its group's keys; a new relay's group holds none until a
     * contact's keys arrive. Nothing is handed on while the alerts are off or the app is in the
     * background (the stored profile is then not read).
     */
    public final void offerRelays(List entries) {
        // The peeked profile is owned here and closed in the finally below; a null ends the call
        // before anything is built.
        NotificationReceiveProfile current = (NotificationReceiveProfile) new TaskSupplier(0, this, NotificationController.class, "peek", "peek()Lunnamed/NotificationReceiveProfile;", 15).get();
        if (current == null) {
            return;
        }
        // Seconds since the epoch, the unit isValidAt gets here and in sync.
        long now = System.currentTimeMillis() / 1000;
        ArrayList<NotificationReceiveGroup> groups = new ArrayList<>();
        List<NotificationReceiveGroup> held = current.toProfileList();
        try {
            for (Object item : entries) {
                AccountEntry entry = (AccountEntry) item;
                ExpiringKey header;
                try {
                    // An entry whose record yields no snapshot throws and is skipped just like an
                    // inactive one.
                    header = entry.active ? ProtocolCodec.buildRelationSnapshot(entry.record) : null;
                } catch (RuntimeException noNotifyEndpoint) {
                    header = null;
                }
                if (header == null || !header.isValidAt(now)) {
                    continue;
                }
                NotificationReceiveGroup kept = null;
                for (NotificationReceiveGroup group : held) {
                    // A group matches on keyId and on a groupId equal to the header's epoch; the
                    // loop does not stop, so the last match wins.
                    if (group.header != null && group.header.keyId.equals(header.keyId) && group.groupId == header.epoch) {
                        kept = group;
                    }
                }
                // A kept group gets the fresh header but keeps its groupId, key flag, keys,
                // signatures and secret; a new group starts with groupId = epoch, requireKeys
                // false and no keys.
                groups.add(kept == null
                        ? new NotificationReceiveGroup(header, header.epoch, false, EmptyList.INSTANCE, EmptyList.INSTANCE, null)
                        : new NotificationReceiveGroup(header, kept.groupId, kept.requireKeys, kept.publicKeys, kept.signatures, kept.secret));
            }
            // Groups of no relay stay as they are.
            for (NotificationReceiveGroup group : held) {
                if (group.header == null) {
                    // A header-less group is carried over as a copy.
                    groups.add(group.copy());
                }
            }
            // fetch supplies the generation paired with the new profile; on null nothing is
            // published and no update is scheduled.
            Long generation = (Long) new TaskSupplier(0, this, NotificationController.class, "fetch", "fetch()Ljava/lang/Long;", 16).get();
            if (generation != null) {
                // getAndSet hands each displaced profile to exactly one caller, here or in
                // refreshAsync, which closes it.
                ValuePair previous = this.currentChannel.getAndSet(new ValuePair(generation, new NotificationReceiveProfile(1, false, EmptyList.INSTANCE, EmptyList.INSTANCE, groups)));
                if (previous != null) {
                    ((NotificationReceiveProfile) previous.second).close();
                }
                scheduleUpdate();
            }
        } finally {
            // The profile holds its own copies.
            for (NotificationReceiveGroup group : groups) {
                group.close();
            }
            // held comes from toProfileList and current from peek; both are closed on every path,
            // failures included.
            for (NotificationReceiveGroup group : held) {
                group.close();
            }
            current.close();
        }
    }

    public final void scheduleUpdate() {
        // Coalesces requests: while an update task is already queued, a further call adds nothing.
        if (this.scheduled.compareAndSet(false, true)) {
            this.executor.execute(new DispatchTask5(this, 1));
        }
    }

    public final Long getRecentTimestamp() {
        Long l = this.lastShownAt;
        // Returns the last seated-alert time only inside the window; shown at 10,000 ms with now
        // at 1,810,000 ms gives exactly 1,800,000 elapsed, so null.
        return (l.longValue() == 0 || SystemClock.elapsedRealtime() - l.longValue() >= RECENT_NOTIFICATION_WINDOW_MS) ? null : l;
    }

    /**
     * Brings the reception in line with current state: tears it down when inactive, re-dispatches
     * to a live session only when something changed, and otherwise builds a new session from the
     * stored profile once earlier sessions have closed.
     */
    public final void sync() {
        if (!isActive()) {
            cancelSession();
            this.lastState = null;
            this.lastSeq = null;
            return;
        }
        final boolean z = this.syncState.online;
        NotificationReception notificationReception = this.session.get();
        if (notificationReception != null) {
            // With lastState true and lastSeq 7 against syncState (generation 7, online true), the
            // call returns early; a change in either value dispatches again.
            if (Objects2.isEqual(this.lastState, z)) {
                Long l = this.lastSeq;
                long j = this.syncState.generation;
                if (l != null && l.longValue() == j) {
                    return;
                }
            }
            this.lastState = Boolean.valueOf(z);
            this.lastSeq = Long.valueOf(this.syncState.generation);
            notificationReception.dispatchPending(z);
            return;
        }
        CompletableFuture<?> completableFuture;
        synchronized (this.lock) {
            completableFuture = this.pending;
        }
        // An older reception is still closing, so SyncStep is attached to pending instead of
        // opening overlapping transports now.
        if (!completableFuture.isDone()) {
            completableFuture.whenComplete(new ConsumerAdapter(new SyncStep(9, this), 11));
            return;
        }
        // A failed shutdown chain pauses the listener and posts the notice.
        if (completableFuture.isCompletedExceptionally()) {
            showUnavailableNotification();
            return;
        }
        // Captured before the slow build; if cancelSession runs meanwhile, the install check below
        // sees a newer generation and drops the result.
        final long j2 = this.generation.get();
        NotificationReceiveProfile notificationReceiveProfileSnapshot;
        try {
            // A null snapshot means no stored profile and nothing to open.
            notificationReceiveProfileSnapshot = this.syncCoordinator.snapshot();
            if (notificationReceiveProfileSnapshot == null) {
                return;
            }
        } catch (Exception e) {
            showUnavailableNotification();
            return;
        }
        try {
            try {
                List<NotificationReceiveGroup> profileList = notificationReceiveProfileSnapshot.toProfileList();
                // One limiter is shared by every transport of this attempt; it is closed with the
                // reception, or here when no transport is built.
                DedupLimiter dedupLimiterMaybeCreate = new DedupLimiter();
                ArrayList<RelayNotificationTransport> arrayList = new ArrayList<>();
                try {
                    try {
                        for (NotificationReceiveGroup notificationReceiveGroup : profileList) {
                            ArrayList<byte[]> listCopyPublicKeys = notificationReceiveGroup.copyPublicKeys();
                            ArrayList<byte[]> listCopySignatures = notificationReceiveGroup.copySignatures();
                            byte[] secretCopy = notificationReceiveGroup.getSecretCopy();
                            try {
                                // Groups with no public keys are skipped, as are groups whose
                                // header is absent or expired.
                                if (!listCopyPublicKeys.isEmpty()) {
                                    long jCurrentTimeMillis = System.currentTimeMillis() / 1000;
                                    ExpiringKey expiringKey = notificationReceiveGroup.header;
                                    if (expiringKey != null && !expiringKey.isValidAt(jCurrentTimeMillis)) {
                                        expiringKey = null;
                                    }
                                    if (expiringKey != null) {
                                        ControlAuth controlAuth = new ControlAuth(this, j2, expiringKey, 4);
                                        RelaySession2 relaySession2OpenSession = ProtocolCodec.openSession(expiringKey, notificationReceiveGroup.groupId, secretCopy, controlAuth);
                                        try {
                                            arrayList.add(new RelayNotificationTransport(relaySession2OpenSession, notificationReceiveGroup.groupId, listCopyPublicKeys, notificationReceiveGroup.requireKeys, listCopySignatures, this.runner, new ScheduleCallback(this, j2, 0), dedupLimiterMaybeCreate, expiringKey.keyId, controlAuth));
                                        } catch (Exception e) {
                                            relaySession2OpenSession.close();
                                            throw e;
                                        }
                                    }
                                }
                            } finally {
                                // Key material must not outlive this attempt.
                                for (byte[] publicKey : listCopyPublicKeys) {
                                    ByteArrays.wipe(publicKey);
                                }
                                for (byte[] signature : listCopySignatures) {
                                    ByteArrays.wipe(signature);
                                }
                                if (secretCopy != null) {
                                    Arrays.fill(secretCopy, 0, secretCopy.length, (byte) 0);
                                }
                            }
                        }
                    } catch (Exception e) {
                        // Every transport built so far is closed along with the limiter; the outer
                        // handlers then close the groups and the snapshot and post the notice.
                        for (RelayNotificationTransport transport : arrayList) {
                            HashUtil.closeOrShutdown(transport);
                        }
                        dedupLimiterMaybeCreate.close();
                        throw e;
                    }
                } catch (Throwable th) {
                    for (NotificationReceiveGroup group : profileList) {
                        group.close();
                    }
                    throw th;
                }
                for (NotificationReceiveGroup group : profileList) {
                    group.close();
                }
                // No usable group means nothing to install, so only the limiter is released.
                if (arrayList.isEmpty()) {
                    dedupLimiterMaybeCreate.close();
                } else {
                    NotificationReception notificationReception2 = new NotificationReception(arrayList, this.runner, new ScheduleCallback(this, j2, 1), new NoopSupplier(20), new ResourceCallTask(0, dedupLimiterMaybeCreate, DedupLimiter.class, "close", "close()V", 7));
                    synchronized (this.lock) {
                        boolean installed = false;
                        // Installs only while still active and with no cancelSession since j2.
                        // Both writers of session hold lock, so the CAS fails only when a session
                        // is already set, and then the loop ends.
                        if (isActive() && this.generation.get() == j2) {
                            do {
                                if (this.session.compareAndSet(null, notificationReception2)) {
                                    // Recording what was dispatched lets the early return at the
                                    // top skip a repeat.
                                    this.lastState = Boolean.valueOf(z);
                                    this.lastSeq = Long.valueOf(this.syncState.generation);
                                    notificationReception2.dispatchPending(z);
                                    installed = true;
                                    break;
                                }
                            } while (this.session.get() == null);
                        }
                        if (!installed) {
                            // Stale or superseded: close it and chain its shutdown into pending.
                            notificationReception2.close();
                            CompletableFuture completableFutureApply = CompletableFuture.allOf(this.pending, notificationReception2.closeFuture.thenApply(new ConstantResultFunction(new MultiFunction(0), 8)));
                            this.pending = completableFutureApply.thenApply(new ConstantResultFunction(new MultiFunction2(23), 2));
                        }
                    }
                }
            } catch (Throwable th) {
                Objects2.closeFinally(notificationReceiveProfileSnapshot, th);
                throw th;
            }
            Objects2.closeFinally(notificationReceiveProfileSnapshot, null);
        } catch (Exception e) {
            // Any failure in the build pauses the listener through the notice, which keeps
            // isActive false.
            showUnavailableNotification();
        }
    }

    /** Asks for a refresh of the notification state, e.g. after the contact rows changed. */
    public final void refresh() {
        scheduleRefresh();
    }

    public final void scheduleRefresh() {
        // Queues DispatchTask5 with mode 0 at most once while refreshRequested stays set.
        if (this.refreshRequested.compareAndSet(false, true)) {
            this.executor.execute(new DispatchTask5(this, 0));
        }
    }

    /**
     * Bumps generation before taking the lock, so in-flight sync or isCurrent work holding the old
     * value fails its check. The returned future completes once every reception closed so far has
     * finished closing.
     */
    public final CompletableFuture<?> cancelSession() {
        CompletableFuture<?> completableFutureApply;
        this.generation.incrementAndGet();
        synchronized (this.lock) {
            NotificationReception notificationReceptionAndSet = this.session.getAndSet(null);
            if (notificationReceptionAndSet != null) {
                notificationReceptionAndSet.close();
                // allOf chains the earlier pending with this closeFuture, so pending can never
                // complete ahead of an older shutdown.
                CompletableFuture completableFutureApply2 = CompletableFuture.allOf(this.pending, notificationReceptionAndSet.closeFuture.thenApply(new ConstantResultFunction(new MultiFunction(0), 8)));
                this.pending = completableFutureApply2.thenApply(new ConstantResultFunction(new MultiFunction2(21), 0));
            }
            completableFutureApply = this.pending.thenApply(new ConstantResultFunction(new MultiFunction2(22), 1));
        }
        return completableFutureApply;
    }
}
