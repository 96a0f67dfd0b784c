/*
 * Owns one peer's recovery data channel from creation to cleanup. The constructor snapshots the
 * app generation and two deadlines, and isUsable re-checks them, together with the live table and
 * the registration, before each step. load decrypts the stored sealed record for the peer pair,
 * checks its origin, builds a TunnelSession and, under lock, hands the session and key bytes to
 * this object. scheduleExpiry arms a timer for the deadline. close queues a DelegatingRunnable
 * once, while destroy detaches everything under lock, wipes the key bytes, runs each release step
 * and unregisters the session.
 */
package unnamed;

import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.Future;
import java.util.concurrent.RejectedExecutionException;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;

public final class RecoverySession implements AutoCloseable {
    /**
     * Set only inside lock by load, and only while still null; destroy takes it and clears it
     * under the same lock.
     */
    public volatile TunnelSession session;
    /**
     * Kept only if it was scheduled while not closing; destroy cancels it.
     */
    public ScheduledFuture expiryTask;
    public CompletableFuture deliveryFuture;
    public AsyncProvider pendingKey;
    public CompletableFuture cleanupFuture;
    /**
     * Owned by this session once load hands them over; destroy zeroes and drops both arrays.
     */
    public byte[] sendKeyBytes;
    public byte[] receiveKeyBytes;
    public final AppSession context;
    public final LiveTableHandle handle;
    public final ControlSocialLiveBackend backend;
    public final ManagedSession managed;
    public final Task keySupplier;
    /**
     * Snapshot of the app generation; isUsable fails once either the counter or the active
     * generation moves on.
     */
    public final long generation;
    public final long deadline;
    /**
     * System.nanoTime() value after which isUsable fails, which bounds the session even if the
     * wall clock is changed.
     */
    public final long deadlineNanos;
    public final AtomicBoolean closing;
    /**
     * Lets destroy's cleanup run at most once, while closing separately guards the scheduling done
     * by close.
     */
    public final AtomicBoolean cleanupStarted;
    /**
     * Guards expiryTask, deliveryFuture, cleanupFuture, pendingKey, session and the two key
     * arrays.
     */
    public final Object lock;

    public RecoverySession(AppSession context, LiveTableHandle handle, ControlSocialLiveBackend backend,
            ManagedSession managed) {
        this.context = context;
        this.handle = handle;
        this.backend = backend;
        this.managed = managed;
        keySupplier = context.allowedSupplier(handle.backend);
        generation = context.generation.get();
        deadline = managed.descriptor.deadline;
        long nanoTime = System.nanoTime();
        // The monotonic deadline never lies more than five seconds ahead.
        long clamped = FieldElement.clamp(deadline - context.clock.now(), 0L, 5000L);
        deadlineNanos = TimeUnit.MILLISECONDS.toNanos(clamped) + nanoTime;
        closing = new AtomicBoolean(false);
        cleanupStarted = new AtomicBoolean(false);
        lock = new Object();
    }

    @Override
    public final void close() {
        AppSession context = this.context;
        // Only the first close schedules cleanup; later calls do nothing.
        if (closing.compareAndSet(false, true)) {
            DelegatingRunnable runnable = new DelegatingRunnable(this);
            try {
                context.executor.execute(runnable);
                return;
            } catch (RejectedExecutionException e) {
                try {
                    // If the executor refuses the work the scheduler is tried, and if that refuses
                    // too the runnable runs on the calling thread, so a close is never dropped.
                    context.scheduler.execute(runnable);
                    return;
                } catch (RejectedExecutionException e1) {
                    runnable.run();
                    return;
                }
            }
        }
    }

    /** The tunnel's alive check: whether this session is still usable. */
    public final boolean allowed() {
        return isUsable();
    }

    public final boolean isUsable() {
        // The app must be running, the key supplier must return true, and both generation values
        // must equal the snapshot, so a session created before a restart is refused.
        if (!closing.get() && context.isRunning() && (Boolean) keySupplier.get()
                && context.generation.get() == generation && context.activeGeneration == generation) {
            LiveTableHandle current = context.liveTable;
            LiveTableHandle handle = this.handle;
            // The context must still hold this exact handle with its resources bound to this
            // backend and must still map the peer to this object, and neither deadline may have
            // passed. The nanoTime difference is compared with zero so that wraparound does not
            // matter.
            if (current == handle && handle.isOpen() && this.handle.resources == backend
                    && context.sessions.get(managed.descriptor.peerName) == this && context.clock.now() < deadline
                    && System.nanoTime() - deadlineNanos < 0L && managed.isActive()) {
                return true;
            }
        }
        return false;
    }

    public final void scheduleExpiry() {
        if (!isUsable()) {
            close();
            return;
        }
        // The earlier of the snapshot deadline and the descriptor's current one wins. Example:
        // 20000 and 15000 with now at 10000 schedule the timer 5000 ms ahead.
        long remaining = Math.min(deadline, managed.descriptor.deadline) - context.clock.now();
        if (remaining <= 0L) {
            close();
            return;
        }
        ScheduledFuture task;
        try {
            task = context.scheduler.schedule(new SwitchRunnable(7, this), remaining, TimeUnit.MILLISECONDS);
        } catch (RejectedExecutionException e) {
            close();
            return;
        }
        synchronized (lock) {
            // close may have won the race while the task was being scheduled; the new task is then
            // cancelled so it does not outlive the session.
            if (closing.get()) {
                task.cancel(false);
            } else {
                expiryTask = task;
            }
        }
    }

    public final void destroy() {
        // Set before taking lock so that isUsable fails for every caller, including load's check
        // inside the same lock, before any state is detached.
        closing.set(true);
        AtomicBoolean cleanupStarted = this.cleanupStarted;
        boolean failed = false;
        // Only the first caller runs the cleanup.
        if (cleanupStarted.compareAndSet(false, true)) {
            RecoveryStore2 cleanup;
            synchronized (lock) {
                Future expiry = this.expiryTask;
                if (expiry != null) {
                    expiry.cancel(false);
                }
                this.expiryTask = null;
                CompletableFuture delivery = this.deliveryFuture;
                this.deliveryFuture = null;
                CompletableFuture pendingCleanup = this.cleanupFuture;
                this.cleanupFuture = null;
                AsyncProvider key = this.pendingKey;
                this.pendingKey = null;
                TunnelSession tunnel = this.session;
                this.session = null;
                byte[] sendBytes = this.sendKeyBytes;
                if (sendBytes != null) {
                    Arrays.fill(sendBytes, 0, sendBytes.length, (byte) 0);
                }
                this.sendKeyBytes = null;
                byte[] receiveBytes = this.receiveKeyBytes;
                if (receiveBytes != null) {
                    Arrays.fill(receiveBytes, 0, receiveBytes.length, (byte) 0);
                }
                this.receiveKeyBytes = null;
                // Everything detached is handed to the release steps, which then run outside the
                // lock.
                cleanup = new RecoveryStore2(delivery, pendingCleanup, key, tunnel, 4);
            }
            try {
                // Every step runs; a failing step only marks the cleanup as failed.
                for (Task step : (List<Task>) ListFactory.listOf(new Task[]{new ResourceReleaser(cleanup, 0),
                        new ResourceReleaser(cleanup, 1), new ResourceReleaser(cleanup, 2),
                        new ResourceReleaser(cleanup, 3), new ShutdownTask(this, 0)})) {
                    Object result;
                    try {
                        // A throw is turned into a Failure, so the remaining steps still run.
                        result = step.get();
                    } catch (Throwable e) {
                        result = new Failure(e);
                    }
                    if (result instanceof Failure) {
                        failed = true;
                    }
                }
            } finally {
                // Unregisters this session from the peer's entry even if the loop throws.
                context.sessions.remove(managed.descriptor.peerName, this);
            }
            // A failed step while the app is still running is reported, and the app is shut down.
            if (failed && context.isRunning()) {
                context.reportFailure("DATA_CLEANUP_UNAVAILABLE");
                context.shutdown();
            }
        }
    }

    public final void load() {
        try {
            // Bails out before touching the key store or the records when the session is no longer
            // usable.
            if (!isUsable()) {
                close();
                return;
            }
            this.context.keyStore.ensureTable(handle.table);
            AppSession context = this.context;
            byte[] sealedCopy;
            byte[] sendCopy;
            byte[] receiveBytes;
            synchronized (context.stateLock) {
                LinkedHashMap records = context.records;
                EncryptedStore table = handle.table;
                String localId = context.localId();
                String peerId = managed.descriptor.peerName;
                // Both parties build the key with the lexicographically lower id first and the
                // higher one second. Example: local "bob" with peer "alice" gives recordKey(table,
                // "alice", "bob").
                String lowerId = localId.compareTo(peerId) > 0 ? peerId : localId;
                String localIdAgain = context.localId();
                String peerIdAgain = managed.descriptor.peerName;
                Object found = records.get(AppSession.recordKey(table, lowerId,
                        localIdAgain.compareTo(peerIdAgain) < 0 ? peerIdAgain : localIdAgain));
                if (found == null) {
                    throw new IllegalStateException("Required value was null.");
                }
                StoredRecord2 record = (StoredRecord2) found;
                byte[] sealed = record.sealed;
                if (sealed == null) {
                    throw new IllegalStateException("Required value was null.");
                }
                // Copies are taken under stateLock, so decryption runs outside the lock without
                // sharing the stored arrays.
                sealedCopy = Arrays.copyOf(sealed, sealed.length);
                byte[] sendKey = record.sendKey;
                receiveBytes = null;
                if (sendKey != null) {
                    sendCopy = Arrays.copyOf(sendKey, sendKey.length);
                } else {
                    sendCopy = null;
                }
            }
            // Once the key bytes belong to the session they are wiped by destroy(), not here.
            boolean transferred = false;
            try {
                receiveBytes = TableControlMessages.decrypt(this.context.keyStore.keys.privateKey(), handle.table,
                        sealedCopy).payload;
                // The party with the lower id must have a stored send key. Example: local "alice"
                // with peer "bob" fails here when sendKey is null.
                if (this.context.localId().compareTo(managed.descriptor.peerName) < 0 && sendCopy == null) {
                    throw new IllegalStateException("Required value was null.");
                }
                // Bytes 1 and 2 form a big-endian origin that must equal the origin of this
                // backend. Example: 0x01 and 0x2C give 300.
                int origin = (receiveBytes[1] & 0xff) << 8 | receiveBytes[2] & 0xff;
                if (origin != this.context.originOf(handle.backend)) {
                    throw new IllegalStateException("DATA origin mismatch");
                }
                AppSession owner = this.context;
                // allowed and pair are passed as callbacks bound to this object; the tunnel is
                // only built here and is opened after the handover below.
                TunnelSession opened = new TunnelSession(new ChannelHandler2(this, origin, 1), owner.relay, owner.pool,
                        new SwitchSupplier(0, this, RecoverySession.class, "allowed", "allowed()Z", 4),
                        new SwitchingTask(1, this, RecoverySession.class, "pair",
                        "pair(Lorg/draranex/relay/RelayConnection;)Ljava/util/concurrent/CompletableFuture;", 13),
                        new OneShotStreamStep(this, owner), new OneShotStreamStep(owner, this));
                synchronized (lock) {
                    // Rechecked under lock, so a close or a session installed in the meantime
                    // aborts the handover, and the catch then wipes the copies.
                    if (!isUsable()) {
                        throw new IllegalStateException("Check failed.");
                    }
                    if (session != null) {
                        throw new IllegalStateException("Check failed.");
                    }
                    sendKeyBytes = sendCopy;
                    receiveKeyBytes = receiveBytes;
                    // Set before the session is stored, so the catch stops wiping key bytes that
                    // now belong to this object.
                    transferred = true;
                    session = opened;
                    managed.cache = new ShutdownTask(this, 1);
                }
                // Usability is checked again outside the lock; if it was lost, close is called
                // instead of opening the tunnel.
                if (isUsable()) {
                    opened.open();
                } else {
                    close();
                }
            } catch (Throwable e) {
                // The sealed copy is wiped on every failure, but the key copies only while this
                // method still owns them.
                Arrays.fill(sealedCopy, 0, sealedCopy.length, (byte) 0);
                if (!transferred) {
                    if (sendCopy != null) {
                        Arrays.fill(sendCopy, 0, sendCopy.length, (byte) 0);
                    }
                    if (receiveBytes != null) {
                        Arrays.fill(receiveBytes, 0, receiveBytes.length, (byte) 0);
                    }
                }
                throw e;
            }
            Arrays.fill(sealedCopy, 0, sealedCopy.length, (byte) 0);
        } catch (Throwable undeclared) {
            // Checked throwables from decryption or the tunnel pass up unchanged and undeclared.
            throw rethrow(undeclared);
        }
    }

    // Rethrows any throwable without declaring it.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        // The cast to T is erased at runtime, so the original throwable propagates unchanged; the
        // RuntimeException return type lets callers write throw rethrow(e).
        throw (T) thrown;
    }
}
