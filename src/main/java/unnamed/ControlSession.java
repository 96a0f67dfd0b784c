/*
 * Wraps a secure session with a control layer that carries acknowledged table packets, liveness
 * pings, NOTIFY migration frames and a quiet-demand handshake between two peers. Outgoing table
 * packets wait in a bounded outbox and go out one at a time; the head is released only when the
 * peer's ACK echoes its SHA-256 digest, label and timestamp. setKey feeds received bytes in and
 * routes each decrypted frame by its prefix, and getKeyInfo and getExtraBytes hand outgoing bytes
 * back. Any change to queued, received or NOTIFY state bumps the epoch, and that makes outstanding
 * quiet demands stale. reset must be called periodically, because it enforces the ACK, NOTIFY and
 * silence deadlines and sends pings.
 */
package unnamed;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;

/**
 * Implements CipherKeyHolder over the session. setKey takes input, getKeyInfo drains output,
 * getExtraBytes produces the final close-notify bytes, reset drives the timers and close tears
 * everything down. Most entry points lock on the instance, and a few also lock on the session
 * inside that lock, always in the order this then session.
 */
public final class ControlSession implements CipherKeyHolder {
    /**
     * The secure session whose state, pending output and channel binding nearly every check
     * consults; its remoteClosed flag is read only while holding the session's own lock.
     */
    public final SecureSession session;
    /**
     * Gate on the link being usable. When it yields false, getKeyInfo, reset, setKey and flush
     * throw, while getExtraBytes, readyPeerId, enqueue and sendQuiet return null or false.
     */
    public final SwitchSupplier<Boolean> openCondition;
    /**
     * Invoked, with its result ignored, after each successful send and after acks, receives and
     * NOTIFY confirmations, so that whoever drives output learns there may be more to do.
     */
    public final SwitchSupplier flushCondition;
    // The open condition, under the name task gates read.
    public final SwitchSupplier stateGate;
    /**
     * Fired at most once, guarded by controlReady: at handshake when there is no context,
     * otherwise on the peer's first HELLO.
     */
    public final ObjectClickHandler readyHandler;
    /**
     * Receives each incoming table-control frame other than PING and ACK, together with its
     * SHA-256 record hash, after the record has been tracked.
     */
    public final StepDispatcher dispatcher;
    /**
     * When null, the demand layer is off: no HELLO is sent, isReady does not wait for peerHello,
     * isQuiescent is false and snapshot returns null. Its cache task is the clock for demand
     * deadlines, and its tertiary task is invoked after state changes.
     */
    public final RecoveryContext context;
    /**
     * Null when NOTIFY migration is not in use; otherwise it supplies the NOTIFY deadline clock,
     * the per-frame callbacks, the notify task and the readiness check.
     */
    public final NotifyMigration notifyState;
    // The notify state, under the name the relation coordinator reads before its deadline check.
    public final NotifyMigration checkNotifyDeadline;
    /**
     * Its backing operation receives received table frames, stateK is an extra quiescence
     * condition, counterSource decides whether silence is watched, and stateV gets the release
     * label on close.
     */
    public final RecoveryStore2 store;
    /**
     * Monotonic nanoseconds used for ping spacing, receive times, pending-since marks and rx-gap
     * logging.
     */
    public final Task<Long> clock;
    // The monotonic clock, under the name the stall log reads it by.
    public final Task<Long> readyPeerId;
    /**
     * Optional later reference point for the silence check; null is treated as the current time.
     */
    public final SwitchSupplier<Long> silentBase;
    /**
     * Read only by logRxGap, which subtracts the gap in milliseconds from it to stamp when the
     * silence began.
     */
    public final Task<Long> wallClock;
    /**
     * Samples whose nanos and rxCount differences are appended to rx-gap logs; a throwing supplier
     * yields a null sample.
     */
    public final SwitchSupplier<TimingSample> timingSource;
    public final SwitchSupplier spareTask;
    /**
     * Completions for frames sent by sendNotify, at most 64. getKeyInfo hands them out with the
     * output chunk and clears them only once the session has no pending output.
     */
    public final ArrayList<MultiTask> pendingTasks = new ArrayList<>();
    /** Runs the session's send completions one at a time, in order. */
    public final TaskRunner runner = new SerialRunner(java.util.concurrent.ForkJoinPool.commonPool());
    /**
     * Table packets awaiting the peer's ACK, in send order. Only the head is ever on the wire, and
     * the queue holds at most 128 entries and 524288 frame bytes.
     */
    public final ArrayDeque<OutboxEntry> outbox = new ArrayDeque<>();
    /**
     * Digest strings of every frame ever queued, used to drop duplicates. Entries are removed only
     * by close, so at most 1024 distinct packets can be queued over the session's life, and
     * snapshot reports 1024 minus its size.
     */
    public final LinkedHashSet<String> outboxKeys = new LinkedHashSet<>();
    /**
     * Digest strings of outbox frames the peer has acknowledged, queried by containsOutbox.
     */
    public final LinkedHashSet<String> acknowledgedKeys = new LinkedHashSet<>();
    /**
     * Received table-control frames keyed by their digest string, held until onAck confirms them;
     * at most 128 records and 524288 bytes.
     */
    public final LinkedHashMap<String, IncomingRecord> incomingRecords = new LinkedHashMap<>();
    /**
     * Named flags computed by refreshSnapshot; left empty when there is no context.
     */
    public Map<String, Boolean> diagnostics = Empty2.EMPTY;
    /**
     * Incremented by bumpEpoch. Demands record the epoch they were made in and stop counting as
     * current once it moves.
     */
    public long epoch;
    public boolean closed;
    /**
     * Set once close-notify has been produced. After that isReady is false, getKeyInfo returns
     * null and no further close-notify is attempted.
     */
    public boolean outputDone;
    /**
     * Whether the peer's HELLO has arrived. With a context, isReady, and therefore flush, waits
     * for it.
     */
    public boolean peerHello;
    /**
     * System.nanoTime when the outbox head was sent, or 0 when nothing awaits an ACK. flush sends
     * only at 0, and reset fails once 15 seconds have passed.
     */
    public long lastFlushNanos;
    /**
     * Clock time of the last PING, used to space pings at least 2 seconds apart.
     */
    public long lastPingNanos;
    /**
     * Source of strictly increasing nonces for outgoing QUIET requests; Math.addExact throws
     * rather than wrap.
     */
    public long quietNonce;
    /**
     * Clock time of the first send since output last fully drained; null while nothing is
     * outstanding.
     */
    public Long pendingSince;
    /**
     * This side's outstanding QUIET request, with the epoch and a 2-second local deadline.
     */
    public PendingDemand quietOutgoing;
    /**
     * The peer's latest accepted QUIET request, tracked the same way.
     */
    public PendingDemand quietPeer;
    public PendingDemand quietCurrent;
    /**
     * Set by refreshSnapshot to quietCurrent when every readiness condition holds, otherwise null.
     */
    public PendingDemand quietReady;
    /**
     * The peer's last accepted QUIET message, kept to order incoming nonces and to reject a reused
     * nonce with different content.
     */
    public ControlMessage lastDemand;
    /**
     * Set when the peer's QUIET_ACK matches quietOutgoing within its deadline; cleared by any
     * reset of quiet state.
     */
    public boolean quietAcked;
    public PendingDemand pendingCancel;
    /**
     * Filled from pendingCancel by getKeyInfo once output drains; refreshSnapshot derives
     * peerRound from it.
     */
    public PendingDemand pendingCommit;
    /**
     * pendingCommit if it names the local id and its deadline has not passed, otherwise null.
     */
    public PendingDemand peerRound;
    /**
     * Keeps readyHandler from firing more than once.
     */
    public boolean controlReady;
    /**
     * Set the first time setKey sees the session READY, so the handshake actions (NOTIFY deadline,
     * HELLO, ready callback) run once.
     */
    public boolean handshakeStarted;
    /**
     * Number of setKey calls between draining messages and finishing their dispatch; isQuiescent
     * and canCompleteNotify require it to be 0.
     */
    public int inFlightReceives;
    /**
     * Created lazily by getOrCreateBinding; close disables it and uses its label for the release
     * callback.
     */
    public TokenGate tokenGate;
    /**
     * Sum of outbox frame lengths, checked against 524288 before each enqueue.
     */
    public int outboxBytes;
    /**
     * Without a context, only one HELLO may arrive; a second fails the receive.
     */
    public boolean helloSeen;
    /**
     * Outbound NOTIFY frames sent through acceptNotify, capped at 16.
     */
    public int notifyCount;
    /**
     * Inbound NOTIFY frames accepted in setKey, capped at 16.
     */
    public int notifyMigrations;
    /**
     * Raised at handshake and on each inbound NOTIFY, lowered by ackNotify; quiescence needs it at
     * 0.
     */
    public int notifyPending;
    /**
     * NOTIFY clock time when negotiation began; checkNotifyDeadline measures the 15-second limit
     * from it.
     */
    public Long notifyDeadlineStart;
    /**
     * Set by confirmNotify; it stops the deadline checks and allows quiescence.
     */
    public boolean notifyComplete;
    /**
     * Clock time of the last sendNotify, which holds off pings for 2 seconds.
     */
    public Long notifySentAt;
    /**
     * Clock time of the last setKey input; it pushes the silence base forward.
     */
    public Long receiveStartedAt;
    /**
     * Clock time when the current watched silence began, or null when none is being watched.
     */
    public Long silentSince;
    /**
     * Timing sample taken when silentSince was set, used as the rx-gap baseline.
     */
    public TimingSample silentStartSample;
    /**
     * Clock time of the previous receive that yielded messages, used by logRxGap.
     */
    public Long lastRxTime;
    /**
     * Timing sample taken at that receive.
     */
    public TimingSample previousSample;
    /**
     * Cached result of canCompleteNotify from the last refreshSnapshot.
     */
    public boolean silentSample;
    /**
     * Sum of incomingRecords frame lengths, checked against 524288.
     */
    public int incomingBytes;

    /**
     * Only the collaborators are injected; the monotonic and wall clocks are fixed singletons, and
     * several fields are aliases of the same argument.
     */
    public ControlSession(
        SecureSession session,
        SwitchSupplier<Boolean> openCondition,
        SwitchSupplier flushCondition,
        ObjectClickHandler readyHandler,
        StepDispatcher dispatcher,
        RecoveryContext context,
        NotifyMigration notifyState,
        RecoveryStore2 store,
        SwitchSupplier<Long> silentBase,
        SwitchSupplier<TimingSample> timingSource,
        SwitchSupplier spareTask
    ) {
        this.session = session;
        this.openCondition = openCondition;
        this.stateGate = openCondition;
        this.flushCondition = flushCondition;
        this.readyHandler = readyHandler;
        this.dispatcher = dispatcher;
        this.context = context;
        // Chained assignment: both names refer to the same object, so a null notifyState also
        // leaves checkNotifyDeadline null.
        this.notifyState = this.checkNotifyDeadline = notifyState;
        this.store = store;
        this.clock = this.readyPeerId = NanoClock.INSTANCE;
        this.silentBase = silentBase;
        this.wallClock = WallClock.INSTANCE;
        this.timingSource = timingSource;
        this.spareTask = spareTask;
    }

    /**
     * Returns the next chunk of session output, or null if there is none or close-notify was
     * already produced; it throws if closed or not open. The task list and pendingSince are
     * captured before reading, so the chunk's completion covers exactly the sends made so far.
     */
    @Override
    public StreamChunk getKeyInfo() {
        synchronized (this) {
            if (outputDone) {
                return null;
            }
            if (closed || !openCondition.get()) {
                throw new IllegalStateException("Check failed.");
            }
            // The copy is taken before any clearing, so a chunk that drains everything still
            // carries the tasks it completes.
            var deliveries = List.copyOf(pendingTasks);
            var started = pendingSince;
            var supportsKeyTransport = SecureSession.LIVE_PROTOCOL;
            var output = session.readOutgoing();
            // Only a full drain resets tracking; if bytes remain, the same tasks stay queued and
            // also ride on the next chunk.
            if (!session.hasPendingOutput()) {
                pendingTasks.clear();
                if (pendingCancel != null) {
                    pendingCommit = pendingCancel;
                    pendingCancel = null;
                }
                pendingSince = null;
            }
            StreamChunk result;
            if (output == null) {
                result = null;
            } else {
                result = new StreamChunk(
                    new MultiTask(this, deliveries, 23),
                    output
                );
                // A non-null start means something was sent since the last drain, and the chunk
                // gets a second completion carrying that time.
                if (started != null) {
                    result.cachedPayload = new MultiTask(this, started, 24);
                }
            }
            // The context's tertiary task is the change notification invoked after state updates
            // throughout the class.
            var store = context;
            if (store != null) {
                ((Task) store.tertiary).get();
            }
            return result;
        }
    }

    /**
     * Recomputes silentSample, peerRound, diagnostics and quietReady from current state. A derived
     * demand survives only if it names the local id and its deadline is still ahead on the context
     * clock, and any exception, including a missing context, turns into null rather than
     * propagating. The method does not lock; getExtraBytes and close call it while holding the
     * lock.
     */
    public void refreshSnapshot() {
        var store = context;
        silentSample = canCompleteNotify();
        Object retirement;
        try {
            Object self;
            var current = pendingCommit;
            if (current == null) {
                self = null;
            } else if (!Objects2.equal(current.message.sessionId, localId())) {
                self = null;
            } else {
                if (store == null) {
                    throw new IllegalStateException("Required value was null.");
                }
                // Subtracting before comparing stays correct across long wraparound: with the
                // deadline at now plus 2e9, the difference is -2e9, so the demand is still live.
                if (((Number) ((Task) store.cache).get()).longValue() - current.deadline < 0) {
                    self = current;
                } else {
                    self = null;
                }
            }
            retirement = self;
        } catch (Throwable failure) {
            retirement = new Failure(failure);
        }
        peerRound = retirement instanceof Failure ? null : (PendingDemand) retirement;
        Map<String, Boolean> view;
        // Without a context the diagnostics stay empty; otherwise each flag mirrors one condition
        // used by isQuiescent or by the readiness check below.
        if (store == null) {
            view = Empty2.EMPTY;
        } else {
            view = Maps2.mapOf(
                new ValuePair("sessionReady", isReady()),
                new ValuePair("outboxEmpty", outbox.isEmpty()),
                new ValuePair("incomingEmpty", incomingRecords.isEmpty()),
                new ValuePair("receiveIdle", inFlightReceives == 0),
                new ValuePair("notifyIdle", notifyPending == 0),
                new ValuePair("notifyComplete", notifyState == null || notifyComplete),
                new ValuePair("tlsOutputEmpty", !session.hasPendingOutput()),
                new ValuePair("transportIdle", ((Task<Boolean>) store.primary).get()),
                new ValuePair("peerAck", quietCurrent != null),
                new ValuePair("peerRoundCurrent", quietCurrent != null && quietCurrent.equals(quietPeer)),
                new ValuePair("peerWorkCurrent", quietCurrent != null && quietCurrent.epoch == epoch),
                new ValuePair(
                    "peerDeadlineCurrent",
                    quietCurrent != null && ((Number) ((Task) store.cache).get()).longValue() - quietCurrent.deadline < 0
                ),
                new ValuePair("grantedPeerRetirement", peerRound != null)
            );
        }
        diagnostics = view;
        // quietReady needs more than peerRound: full quiescence, the peer's demand being the
        // current one, and an unchanged epoch.
        Object readiness;
        try {
            var current = quietCurrent;
            Object self;
            if (current == null) {
                self = null;
            } else if (!isQuiescent()) {
                self = null;
            } else if (!Objects2.equal(quietPeer, current)) {
                self = null;
            } else if (current.epoch != epoch) {
                self = null;
            } else if (!Objects2.equal(current.message.sessionId, localId())) {
                self = null;
            } else {
                if (store == null) {
                    throw new IllegalStateException("Required value was null.");
                }
                if (((Number) ((Task) store.cache).get()).longValue() - current.deadline < 0) {
                    self = current;
                } else {
                    self = null;
                }
            }
            readiness = self;
        } catch (Throwable failure) {
            readiness = new Failure(failure);
        }
        // A failure inside the check leaves quietReady null instead of failing the caller.
        quietReady = readiness instanceof Failure ? null : (PendingDemand) readiness;
    }

    /**
     * Produces the close-notify bytes at most once, and only while open, READY and with no output
     * pending; in every other case it returns null. refreshSnapshot runs first, so the final state
     * is captured before outputDone turns isReady off.
     */
    @Override
    public byte[] getExtraBytes() {
        synchronized (this) {
            if (closed) {
                return null;
            }
            if (outputDone) {
                return null;
            }
            if (!openCondition.get()) {
                return null;
            }
            if (session.getState() != ConnectionState3.READY) {
                return null;
            }
            if (session.hasPendingOutput()) {
                return null;
            }
            refreshSnapshot();
            // A refused close-notify leaves outputDone false, so a later call can try again.
            if (!session.tryCloseNotify()) {
                return null;
            }
            // Set before reading the output, so even if the bytes cannot be returned below, no
            // second close-notify is attempted.
            outputDone = true;
            var output = session.readOutgoing();
            // Returned bytes must be the whole output. If more is pending, the partial buffer is
            // zeroed and null is returned.
            if (output == null || session.hasPendingOutput()) {
                if (output != null) {
                    Arrays.fill(output, (byte) 0);
                }
                return null;
            }
            return output;
        }
    }

    /**
     * Periodic tick. It checks the NOTIFY deadline, advances the session, fails if the outbox head
     * has waited 15 seconds or more for its ACK, checks silence, may send a PING, then tries to
     * send the next outbox entry.
     */
    @Override
    public void reset() {
        synchronized (this) {
            if (closed) {
                throw new IllegalStateException("Check failed.");
            }
            if (!openCondition.get()) {
                throw new IllegalStateException("Check failed.");
            }
            // Runs before the session advances, so an expired NOTIFY migration fails the tick
            // before any further output.
            checkNotifyDeadline();
            session.advance();
            var flushNow = System.nanoTime();
            // A head sent at T fails a tick at T+15e9 or later. A negative difference, where the
            // clock appears to run backwards, also fails.
            if (lastFlushNanos != 0L && (0L > flushNow - lastFlushNanos || flushNow - lastFlushNanos >= 15_000_000_000L)) {
                throw new IllegalStateException("Check failed.");
            }
            var now = clock.get();
            checkSilence(now);
            if (isReady()) {
                var current = quietCurrent;
                // A live quiet demand in either direction suppresses both pings and the silence
                // failure while the peers agree to be quiet.
                var replayHandled = (current != null
                    && current.equals(quietPeer)
                    && isCurrent(current))
                    || (quietOutgoing != null
                    && isCurrent(quietOutgoing));
                // Pings are spaced at least 2 seconds apart and skipped within 2 seconds of a
                // NOTIFY send: with the last ping at 10.0 s and now at 11.5 s, nothing is sent.
                if (!replayHandled
                    && now - lastPingNanos >= 2_000_000_000L
                    && (notifySentAt == null || now - notifySentAt >= 2_000_000_000L)) {
                    sendPacket(new ControlPacket(0L, "PING", "", new byte[0]));
                    lastPingNanos = now;
                }
            }
            flush();
        }
    }

    /**
     * Fails once 15 seconds have passed on the NOTIFY clock since negotiation began without
     * confirmNotify. Nothing is checked once NOTIFY is complete or was never started.
     */
    public void checkNotifyDeadline() {
        var start = notifyDeadlineStart;
        if (start != null && !notifyComplete) {
            var store = notifyState;
            if (store == null) {
                throw new IllegalStateException("Required value was null.");
            }
            // With the start at 3e9 and the clock at 18e9, elapsed is 15e9, which already fails; a
            // negative elapsed fails too.
            var elapsed = store.clock.get() - start;
            if (0L > elapsed || elapsed >= 15_000_000_000L) {
                throw new IllegalStateException("Notify migration exceeded CONTROL ACK deadline");
            }
        }
    }

    // Fails the stream when no input arrived for 8 seconds while the store reports an active watch.
    public void checkSilence(long now) {
        // The check applies only with a store and a ready session, and only when no quiet demand
        // is live; otherwise it falls through and clears the silence state.
        var store = this.store;
        if (store != null && isReady()) {
            var current = quietCurrent;
            var replayHandled = (current != null
                && current.equals(quietPeer)
                && isCurrent(current))
                || (quietOutgoing != null
                && isCurrent(quietOutgoing));
            if (!replayHandled) {
                Object watching;
                try {
                    // An exception from the store's watch flag counts as not watching, which ends
                    // any silence being tracked.
                    watching = ((Task) store.counterSource).invoke();
                } catch (Throwable failure) {
                    watching = new Failure(failure);
                }
                if ((Boolean) (watching instanceof Failure ? Boolean.FALSE : watching)) {
                    // The silence clock starts at the first watched tick and stays fixed until the
                    // watch ends.
                    var base = silentSince;
                    if (base == null) {
                        base = now;
                        silentSince = base;
                        silentStartSample = currentSample();
                    }
                    // The latest of three times counts: silence start, last receive and the
                    // supplied base. For example, with silence at 100 s, a receive at 104 s and a
                    // base of 105 s, a tick at 112 s passes (7 s) and a tick at 113 s fails.
                    var receiving = receiveStartedAt;
                    if (receiving != null && receiving - base > 0) {
                        base = receiving;
                    }
                    // A null base becomes the current time, so the idle span is 0 and the tick
                    // passes.
                    var outputBase = silentBase.get();
                    if (outputBase == null) {
                        outputBase = now;
                    }
                    var maxIdle = outputBase - base > 0 ? outputBase : base;
                    if (now - maxIdle < 8_000_000_000L) {
                        return;
                    }
                    DebugLog.instance.log("control-silent");
                    throw new StateViolationException2("Stream silent");
                }
            }
        }
        // Reached whenever silence is not being watched, so the next watched tick starts a fresh
        // window.
        silentSince = null;
        silentStartSample = null;
    }

    /**
     * Completes NOTIFY migration for the local id. It requires a negotiated NOTIFY and a matching
     * peer id, and it must fall within the 15-second deadline.
     */
    public void confirmNotify(String peerId) {
        synchronized (this) {
            if (notifyState == null || !isNotifyNegotiated() || !localId().equals(peerId)) {
                throw new IllegalStateException("Check failed.");
            }
            checkNotifyDeadline();
            notifyComplete = true;
            var store = context;
            if (store != null) {
                ((Task) store.tertiary).get();
            }
            flushCondition.get();
        }
    }

    /**
     * Returns the local id only while open and READY, otherwise null; close relies on this,
     * because once closed is set it yields null.
     */
    public String readyPeerId() {
        synchronized (this) {
            if (closed || !openCondition.get()) {
                return null;
            }
            if (session.getState() != ConnectionState3.READY) {
                return null;
            }
            return localId();
        }
    }

    /**
     * Quiescent means a ready session with a context and nothing in flight: no outbox or
     * unacknowledged incoming records, no receive being dispatched, no pending or incomplete
     * NOTIFY, and no pending session output. The context's primary task and, if present, the
     * store's stateK must also agree. It does not lock; callers hold the lock.
     */
    public boolean isQuiescent() {
        var store = context;
        if (store == null || !isReady()) {
            return false;
        }
        if (!outbox.isEmpty()
            || !incomingRecords.isEmpty()
            || inFlightReceives != 0
            || notifyPending != 0) {
            return false;
        }
        if (notifyState != null && !notifyComplete) {
            return false;
        }
        if (session.hasPendingOutput()) {
            return false;
        }
        if (!((Task<Boolean>) store.primary).get()) {
            return false;
        }
        var recovery = this.store;
        return recovery == null || ((Task<Boolean>) recovery.stateK).get();
    }

    /** snapshot under the names the relation coordinator asks for it by. */
    public ControlDemandState demandState() {
        return snapshot();
    }

    public ControlDemandState getDemandState() {
        return snapshot();
    }

    public ControlDemandState status() {
        return snapshot();
    }

    /** True while the peer's quiet demand is outstanding and still current. */
    public boolean hasLiveRequest() {
        synchronized (this) {
            return !closed && quietPeer != null && isCurrent(quietPeer);
        }
    }

    /** True while a received record of that sequence still waits to be acknowledged. */
    public boolean incomingBytes(long sequence) {
        synchronized (this) {
            for (IncomingRecord record : incomingRecords.values()) {
                if (record.timestamp == sequence) {
                    return true;
                }
            }
            return false;
        }
    }

    /**
     * Returns null without a context. The last value is the remaining dedup capacity, 1024 minus
     * every digest queued so far.
     */
    public ControlDemandState snapshot() {
        synchronized (this) {
            if (context == null) {
                return null;
            }
            return new ControlDemandState(
                isReady(),
                outbox.size(),
                incomingRecords.size(),
                epoch,
                isReady() ? localId() : null,
                isQuiescent(),
                quietAcked,
                1024 - outboxKeys.size()
            );
        }
    }

    /**
     * Idempotent teardown. Under the lock it records a release label, disables the token gate,
     * refreshes the snapshot, closes the session and zeroes and clears all queued state. The
     * store's release callback runs after the lock is dropped.
     */
    @Override
    public void close() {
        String releaseResumeLabel = null;
        synchronized (this) {
            if (closed) {
                return;
            }
            // The label is read before closed is set, because readyPeerId returns null afterwards.
            if (tokenGate != null) {
                releaseResumeLabel = tokenGate.label;
            } else {
                releaseResumeLabel = readyPeerId();
            }
            if (tokenGate != null) {
                tokenGate.enabled.set(false);
            }
            // After close-notify, getExtraBytes has already refreshed the snapshot.
            if (!outputDone) {
                refreshSnapshot();
            }
            closed = true;
            session.close();
            // Each outbox frame and digest is zeroed before its entry is dropped.
            for (var entry : outbox) {
                Arrays.fill(entry.frame, (byte) 0);
                Arrays.fill(entry.digest, (byte) 0);
            }
            outbox.clear();
            outboxKeys.clear();
            acknowledgedKeys.clear();
            incomingRecords.clear();
            incomingBytes = 0;
            quietOutgoing = null;
            quietPeer = null;
            quietCurrent = null;
            lastDemand = null;
            quietAcked = false;
            pendingCancel = null;
            pendingCommit = null;
            pendingTasks.clear();
        }
        if (releaseResumeLabel != null) {
            var store = this.store;
            if (store != null) {
                ((ObjectFunction) store.stateV).invokeSuspend(releaseResumeLabel);
            }
        }
    }

    /**
     * Clears all quiet state. If a demand is outstanding in either direction, the peer is first
     * sent QUIET_CANCEL. sendQuiet's result is ignored, so the local state is cleared even when
     * the link is no longer open.
     */
    public void resetQuiet() {
        synchronized (this) {
            if (context != null && isReady() && (quietOutgoing != null || quietPeer != null)) {
                sendQuiet(
                    new ControlMessage(
                        ControlMessageType.QUIET_CANCEL,
                        localId(),
                        epoch,
                        0L
                    )
                );
            }
            quietOutgoing = null;
            quietPeer = null;
            quietCurrent = null;
            quietAcked = false;
        }
    }

    /**
     * Invalidates quiet demands on any state change: it cancels them, then increments the epoch
     * with Math.addExact, which throws on overflow instead of wrapping. Without a context there is
     * no epoch tracking. Callers hold the lock.
     */
    public void bumpEpoch() {
        var store = context;
        if (store == null) {
            return;
        }
        resetQuiet();
        epoch = Math.addExact(epoch, 1L);
        ((Task) store.tertiary).get();
    }

    /**
     * Answers false while the session is open; after close it reports whether quietReady matches
     * the given epoch and session id.
     */
    public boolean isPendingPeer(long epoch, String sessionId) {
        synchronized (this) {
            if (!closed) {
                return false;
            }
            var pending = quietReady;
            return pending != null
                && Objects2.equal(pending.message.sessionId, sessionId)
                && pending.epoch == epoch;
        }
    }

    /**
     * Retires one pending NOTIFY. A call when the session is not open or READY, or for another
     * peer id, is ignored, while an ack with nothing pending throws.
     */
    public void ackNotify(String peerId) {
        synchronized (this) {
            if (closed || !openCondition.get() || session.getState() != ConnectionState3.READY) {
                return;
            }
            if (!localId().equals(peerId)) {
                return;
            }
            if (notifyPending <= 0) {
                throw new IllegalStateException("Check failed.");
            }
            notifyPending--;
            var store = context;
            if (store != null) {
                ((Task) store.tertiary).get();
            }
            flushCondition.get();
        }
    }

    /**
     * Stop-and-wait sender: it sends only the outbox head, and only while nothing awaits an ACK.
     * Readiness, which with a context includes the peer's HELLO, gates it, so entries queued
     * earlier go out when HELLO arrives. It does not lock; callers hold the lock.
     */
    public void flush() {
        if (!isReady() || lastFlushNanos != 0L) {
            return;
        }
        var candidate = outbox.peekFirst();
        if (candidate == null) {
            return;
        }
        // A session that is not open or refuses the frame fails the caller rather than leaving the
        // head unsent.
        if (openCondition.get() && session.sendMessage(candidate.frame)) {
            markPending();
            lastFlushNanos = System.nanoTime();
            flushCondition.get();
            return;
        }
        throw new IllegalStateException("Check failed.");
    }

    /**
     * True only for a 32-byte digest whose frame the peer acknowledged, and only while the session
     * is ready.
     */
    public boolean containsOutbox(byte[] digest) {
        synchronized (this) {
            return digest.length == 32
                && isReady()
                && acknowledgedKeys.contains(ByteArrays.asString(digest, new SwitchFunction(18)));
        }
    }

    /**
     * Derives the local id from the session's channel binding; the binding array is zeroed once
     * converted, on success or failure.
     */
    public String localId() {
        var binding = session.getChannelBinding();
        try {
            return ByteArrays.asString(binding, new SwitchFunction(18));
        } finally {
            Arrays.fill(binding, (byte) 0);
        }
    }

    /** isReady under the name the pump session checks. */
    public boolean isConnected() {
        return isReady();
    }

    /** isReady under the name the peer and table checks use. */
    public boolean isActive() {
        return isReady();
    }

    /**
     * With a context, readiness also requires the peer's HELLO; without one, the session state
     * alone decides.
     */
    public boolean isReady() {
        synchronized (this) {
            return !closed && !outputDone && openCondition.get() && session.getState() == ConnectionState3.READY && (context == null || peerHello);
        }
    }

    public boolean isClosed() {
        synchronized (this) {
            return closed;
        }
    }

    /**
     * Chooses the clock in order: the context cache, then the NOTIFY clock, then System.nanoTime.
     */
    public long clockNanos() {
        var store = context;
        return store != null ? ((Number) ((Task) store.cache).get()).longValue() : notifyState == null ? System.nanoTime() : notifyState.clock.get();
    }

    /**
     * Takes received bytes. Under the lock it feeds the session, handles first-time handshake
     * completion and drains all decrypted messages; each frame is then dispatched outside the lock
     * so callbacks can re-enter. Frames are tried in order as table frames, NOTIFY frames, demand
     * frames and finally table-control messages, and any failure propagates after the finally
     * block zeroes every drained frame.
     */
    @Override
    public void setKey(byte[] payload) throws NoSuchAlgorithmException {
        // Fails with NullPointerException on null input before any state changes.
        payload.getClass();
        List<byte[]> frames;
        var handshakeCompleted = false;
        synchronized (this) {
            if (closed || !openCondition.get()) {
                throw new IllegalStateException("Check failed.");
            }
            checkNotifyDeadline();
            session.receiveInput(payload);
            receiveStartedAt = clock.get();
            boolean remoteClosed;
            // If the peer has closed, every remaining message is zeroed and discarded, nothing is
            // dispatched and inFlightReceives is left untouched.
            synchronized (session) {
                remoteClosed = session.remoteClosed;
            }
            if (remoteClosed) {
                byte[] discard;
                while ((discard = session.pollMessage()) != null) {
                    Arrays.fill(discard, (byte) 0);
                }
                return;
            }
            // Handshake actions run only on the first call that sees READY.
            if (!handshakeStarted && session.getState() == ConnectionState3.READY) {
                handshakeCompleted = true;
            }
            if (handshakeCompleted) {
                handshakeStarted = true;
                // When NOTIFY is configured and required, or a context is present, a session that
                // cannot carry NOTIFY fails at handshake.
                if (notifyState != null && (context != null || notifyState.notifyRequired) && !session.isReadyForNotify()) {
                    throw new IllegalStateException("Check failed.");
                }
                // Starts the 15-second NOTIFY deadline and one pending NOTIFY that ackNotify must
                // retire.
                if (notifyState != null && session.isReadyForNotify()) {
                    notifyDeadlineStart = notifyState.clock.get();
                    notifyPending++;
                }
                if (context != null) {
                    sendControl(new ControlMessage(ControlMessageType.HELLO, localId(), 0L, 0L));
                }
                flush();
            }
            // All messages are drained while holding the lock; the dispatch below works on this
            // snapshot.
            var pending = new ArrayList<byte[]>();
            byte[] message;
            while ((message = session.pollMessage()) != null) {
                pending.add(message);
            }
            frames = pending;
            if (!pending.isEmpty()) {
                logRxGap();
            }
            // Raised under the lock and lowered in the finally block, so quiescence checks see
            // this receive as in flight until dispatch ends.
            inFlightReceives++;
        }
        try {
            // The NOTIFY task is invoked outside the lock with the peer id.
            if (handshakeCompleted && notifyState != null && isNotifyNegotiated()) {
                var peerId = readyPeerId();
                if (peerId == null) {
                    throw new IllegalStateException("Required value was null.");
                }
                notifyState.notifyTask.invokeSuspend(peerId);
            }
            // Without a context the session is ready at handshake; with one, handleDemand waits
            // for the peer's HELLO.
            if (handshakeCompleted && context == null) {
                controlReady = true;
                readyHandler.get();
            }
            for (var frame : frames) {
                // A table frame requires a store and a ready session. A framed frame is only
                // validated by parsing, while the other form must carry the local id as its kind.
                var framed = ControlTable.hasFramingMagic(frame);
                if (framed || ControlTable.hasMagic(frame)) {
                    if (store == null || !isReady()) {
                        throw new IllegalStateException("Unselected CONTROL table extension");
                    }
                    String localId = readyPeerId();
                    if (localId == null) {
                        throw new IllegalStateException("Required value was null.");
                    }
                    if (framed) {
                        ControlTable.readTableV3(frame).close();
                    } else {
                        try (var table = ControlTable.readTableV2(frame)) {
                            if (!table.kind.equals(localId)) {
                                throw new IllegalStateException("Check failed.");
                            }
                        }
                    }
                    // The epoch moves before the store sees the frame, so quiet demands made
                    // earlier are already stale.
                    synchronized (this) {
                        bumpEpoch();
                    }
                    // The store gets its own copy. The copy is zeroed only if the store throws; on
                    // success it is left to the store.
                    var recordHash = Arrays.copyOf(frame, frame.length);
                    try {
                        ((BinaryOperation) store.backing).invoke(recordHash, localId);
                    } catch (Throwable failure) {
                        Arrays.fill(recordHash, (byte) 0);
                        throw failure;
                    }
                    continue;
                }
                // Inbound NOTIFY frames require negotiation and an unexpired deadline, and at most
                // 16 are accepted; each adds a pending NOTIFY and moves the epoch.
                if (DelegationCodec.startsWith(frame, DelegationCodec.NOTIFY_V1_PREFIX)
                    || DelegationCodec.startsWith(frame, DelegationCodec.NOTIFY_V2_PREFIX)) {
                    if (notifyState == null || !isNotifyNegotiated()) {
                        throw new IllegalStateException("Unnegotiated NOTIFY frame");
                    }
                    synchronized (this) {
                        checkNotifyDeadline();
                        if (notifyMigrations >= 16) {
                            throw new IllegalStateException("Notify migration frame capacity");
                        }
                        notifyMigrations++;
                        notifyPending++;
                        bumpEpoch();
                    }
                    // The frame must be labelled with the local id before its copy reaches the
                    // NOTIFY callbacks.
                    try (var notify = DelegationCodec.parse(frame)) {
                        if (!notify.label.equals(readyPeerId())) {
                            throw new IllegalStateException("Check failed.");
                        }
                    }
                    var notifyCopy = Arrays.copyOf(frame, frame.length);
                    try {
                        var peerId = readyPeerId();
                        if (peerId == null) {
                            throw new IllegalStateException("Required value was null.");
                        }
                        notifyState.callbacks.invoke(notifyCopy, peerId);
                    } catch (Exception failure) {
                        Arrays.fill(notifyCopy, (byte) 0);
                        throw failure;
                    }
                    continue;
                }
                // Demand frames are recognized only with a context or a negotiated NOTIFY; a null
                // parse falls through to table-control handling.
                var demandFrame = context != null || isNotifyNegotiated()
                    ? ControlDemandFrame.parse(frame)
                    : null;
                if (demandFrame != null) {
                    // Without a context, the only demand allowed is one HELLO naming the local id.
                    if (context == null) {
                        if (notifyState == null || !isNotifyNegotiated()) {
                            throw new IllegalStateException("Check failed.");
                        }
                        if (demandFrame.kind != ControlMessageType.HELLO
                            || !Objects2.equal(demandFrame.sessionId, readyPeerId())) {
                            throw new IllegalStateException("Check failed.");
                        }
                        synchronized (this) {
                            if (helloSeen) {
                                throw new IllegalStateException("Check failed.");
                            }
                            helloSeen = true;
                        }
                        continue;
                    }
                    handleDemand(demandFrame);
                    continue;
                }
                // Anything else must parse as a table-control message. With a context, it is
                // accepted only while ready, unless NOTIFY has been negotiated.
                var message = TableControlMessages.parseTableControl(frame);
                if (context != null
                    && !(isReady())
                    && (notifyState == null || !isNotifyNegotiated())) {
                    throw new IllegalStateException(
                        "CONTROL demand negotiation required"
                    );
                }
                // An ACK must match the outbox head exactly (digest, label and timestamp), and the
                // head must actually have been sent. The head is then recorded as acknowledged,
                // reported to the context, removed and zeroed, and the next entry is sent.
                if (Objects2.equal(message.category, "ACK")) {
                    synchronized (this) {
                        var entry = outbox.peekFirst();
                        if (entry == null) {
                            throw new IllegalStateException("Unexpected receipt");
                        }
                        if (closed
                            || !openCondition.get()
                            || lastFlushNanos == 0L
                            || !Arrays.equals(message.data, entry.digest)
                            || !Objects2.equal(message.label, entry.packet.label)
                            || message.timestamp != entry.packet.timestamp) {
                            throw new IllegalStateException("Check failed.");
                        }
                        clockNanos();
                        acknowledgedKeys.add(ByteArrays.asString(entry.digest, new SwitchFunction(18)));
                        var owner = context;
                        if (owner != null) {
                            ((BinaryOperation) owner.secondary).invoke(
                                ByteArrays.asString(entry.digest, new SwitchFunction(18)),
                                localId()
                            );
                        }
                        outbox.removeFirst();
                        outboxBytes -= entry.frame.length;
                        Arrays.fill(entry.frame, (byte) 0);
                        Arrays.fill(entry.digest, (byte) 0);
                        // Resetting to 0 is what lets flush send the next entry.
                        lastFlushNanos = 0L;
                        flush();
                    }
                }
                // PING and ACK end here; their payload is zeroed and nothing is dispatched.
                if (Objects2.equal(message.category, "PING")
                    || Objects2.equal(message.category, "ACK")) {
                    ByteArrays.zeroize(message.data);
                    continue;
                }
                // The record hash covers the whole frame. When the frame is tracked, duplicates
                // and overflow fail: 127 records holding 524000 bytes plus a 400-byte frame exceed
                // 524288 and throw.
                var recordHash = MessageDigest.getInstance("SHA-256").digest(frame);
                try {
                    if (context != null || notifyState != null) {
                        synchronized (this) {
                            if (incomingRecords.size() >= 128
                                || incomingBytes + frame.length > 524288
                                || incomingRecords.containsKey(ByteArrays.asString(recordHash, new SwitchFunction(18)))) {
                                throw new IllegalStateException("Check failed.");
                            }
                            bumpEpoch();
                            incomingRecords.put(
                                ByteArrays.asString(recordHash, new SwitchFunction(18)),
                                new IncomingRecord(
                                    frame.length,
                                    message.timestamp,
                                    message.label
                                )
                            );
                            incomingBytes += frame.length;
                        }
                    }
                } catch (Throwable failure) {
                    ByteArrays.zeroize(message.data);
                    Arrays.fill(recordHash, (byte) 0);
                    throw failure;
                }
                // The dispatcher runs outside the lock and receives the hash that onAck later
                // needs.
                dispatcher.compute(message, recordHash);
            }
        } finally {
            // Runs on success and on failure: it ends the in-flight window, zeroes every drained
            // frame and signals change.
            synchronized (this) {
                inFlightReceives--;
            }
            for (var frame : frames) {
                ByteArrays.zeroize(frame);
            }
            var completion = context;
            if (completion != null) {
                ((Task) completion.tertiary).get();
            }
            flushCondition.get();
        }
    }

    /**
     * NOTIFY counts as negotiated only while open, before close-notify and with session support.
     */
    public boolean isNotifyNegotiated() {
        synchronized (this) {
            return !closed && !outputDone && openCondition.get() && session.isReadyForNotify();
        }
    }

    /**
     * Starts a QUIET exchange carrying the given deadline as its argument. It returns false
     * without a context, unless fully quiescent, when a request is already outstanding, or while a
     * live peer demand is current. The local pending entry gets a 2-second window on the context
     * clock and is dropped again if the send is refused.
     */
    public boolean requestQuiet(long deadline) {
        synchronized (this) {
            if (deadline < 0L) {
                throw new IllegalArgumentException("Failed requirement.");
            }
            if (context == null
                || !isQuiescent()
                || quietOutgoing != null
                || (quietCurrent != null
                && quietCurrent.equals(quietPeer)
                && isCurrent(quietCurrent))) {
                return false;
            }
            // The nonce advances even when the send later fails, so nonces never repeat.
            var nonce = quietNonce = Math.addExact(quietNonce, 1L);
            var message =
                new ControlMessage(ControlMessageType.QUIET, localId(), deadline, nonce);
            quietOutgoing =
                new PendingDemand(
                    message,
                    epoch,
                    ((Number) ((Task) context.cache).get()).longValue() + 2_000_000_000L
                );
            quietAcked = false;
            if (!sendQuiet(message)) {
                quietOutgoing = null;
                return false;
            }
            return true;
        }
    }

    /**
     * Records only the first send since output last drained; getKeyInfo resets it.
     */
    public void markPending() {
        if (pendingSince == null) {
            pendingSince = clock.get();
        }
    }

    /**
     * A demand is current only with a context, in the same epoch and before its deadline.
     */
    public boolean isCurrent(PendingDemand demand) {
        var store = context;
        return store != null && demand.epoch == epoch && ((Number) ((Task) store.cache).get()).longValue() - demand.deadline < 0;
    }

    /**
     * Acknowledges a dispatched table-control record. When records are tracked, it must match the
     * stored label and timestamp; the ACK is sent before the record is removed, so a failed send
     * leaves the record and its bytes counted.
     */
    public void onAck(
        ControlPacket message,
        byte[] recordHash
    ) {
        synchronized (this) {
            if (closed || !openCondition.get()) {
                throw new IllegalStateException("Check failed.");
            }
            IncomingRecord record = context == null && notifyState == null
                ? null
                : incomingRecords.get(ByteArrays.asString(recordHash, new SwitchFunction(18)));
            if (context != null || notifyState != null) {
                if (record == null
                    || !Objects2.equal(record.label, message.label)
                    || record.timestamp != message.timestamp) {
                    throw new IllegalStateException("Check failed.");
                }
            }
            clockNanos();
            // The ACK's payload is the record hash, which the peer compares with its outbox
            // digest.
            sendPacket(new ControlPacket(message.timestamp, "ACK", message.label, recordHash));
            if (context != null || notifyState != null) {
                incomingRecords.remove(ByteArrays.asString(recordHash, new SwitchFunction(18)));
                if (record == null) {
                    throw new IllegalStateException("Required value was null.");
                }
                incomingBytes -= record.length;
                var store = context;
                if (store != null) {
                    ((Task) store.tertiary).get();
                }
            }
        }
    }

    /**
     * Any exception from the supplier becomes null.
     */
    public TimingSample currentSample() {
        Object sample;
        try {
            sample = timingSource.get();
        } catch (Throwable failure) {
            sample = new Failure(failure);
        }
        return sample instanceof Failure ? null : (TimingSample) sample;
    }

    /**
     * Applies one demand frame addressed to the local id. HELLO is accepted once: it flushes the
     * outbox and may fire the ready callback. QUIET is ordered by nonce, QUIET_ACK confirms this
     * side's request, and QUIET_CANCEL clears every quiet and pending state. Every kind except
     * HELLO requires HELLO first, and unknown kinds fail.
     */
    public void handleDemand(ControlMessage message) {
        var ready = false;
        synchronized (this) {
            if (context == null
                || closed
                || !openCondition.get()
                || !Objects2.equal(message.sessionId, localId())) {
                throw new IllegalStateException("Check failed.");
            }
            switch (message.kind) {
                case HELLO -> {
                    if (peerHello) {
                        throw new IllegalStateException("Check failed.");
                    }
                    peerHello = true;
                    flush();
                    if (!controlReady) {
                        controlReady = true;
                        ready = true;
                    }
                }
                case QUIET -> {
                    if (!peerHello) {
                        throw new IllegalStateException("Check failed.");
                    }
                    // With the last nonce at 5, an incoming 4 is ignored, a repeated 5 must be
                    // identical to the stored message, and a 6 replaces the peer's demand with a
                    // fresh 2-second window.
                    if (lastDemand != null && message.nonce < lastDemand.nonce) {
                        return;
                    } else if (lastDemand != null && message.nonce == lastDemand.nonce) {
                        if (!message.equals(lastDemand)) {
                            throw new IllegalStateException("Check failed.");
                        }
                        if (quietPeer == null) {
                            return;
                        }
                    } else {
                        lastDemand = message;
                        quietPeer =
                            new PendingDemand(
                                message,
                                epoch,
                                ((Number) ((Task) context.cache).get()).longValue() + 2_000_000_000L
                            );
                        quietCurrent = null;
                        pendingCancel = null;
                        pendingCommit = null;
                    }
                }
                case QUIET_ACK -> {
                    if (!peerHello) {
                        throw new IllegalStateException("Check failed.");
                    }
                    var current = quietOutgoing;
                    // The ack counts only if it matches the outstanding request's argument, nonce
                    // and epoch and arrives before its deadline; otherwise it is ignored.
                    if (current != null
                        && current.message.argument == message.argument
                        && current.message.nonce == message.nonce
                        && current.epoch == epoch) {
                        var now = ((Number) ((Task) context.cache).get()).longValue();
                        var outgoing = quietOutgoing;
                        if (outgoing == null) {
                            throw new IllegalStateException("Required value was null.");
                        }
                        if (now - outgoing.deadline < 0L) {
                            quietAcked = true;
                        }
                    }
                }
                case QUIET_CANCEL -> {
                    if (!peerHello) {
                        throw new IllegalStateException("Check failed.");
                    }
                    quietOutgoing = null;
                    quietPeer = null;
                    quietCurrent = null;
                    quietAcked = false;
                    pendingCancel = null;
                    pendingCommit = null;
                }
                default -> {
                    if (!peerHello) {
                        throw new IllegalStateException("Check failed.");
                    }
                    throw new IllegalStateException("Unexpected demand frame");
                }
            }
        }
        // The ready callback runs outside the lock.
        if (ready) {
            readyHandler.get();
        }
        // The context's current action sees every demand handled here, except the early returns
        // for an older nonce or an already cleared peer demand.
        var store = context;
        if (store != null) {
            ((Action2) store.current).apply(message);
        }
    }

    /**
     * Sends a demand frame directly, bypassing the outbox and its ACK tracking; the encoded frame
     * is zeroed in every case.
     */
    public void sendControl(ControlMessage message) {
        if (context == null
            || closed
            || !openCondition.get()
            || session.getState() != ConnectionState3.READY) {
            throw new IllegalStateException("Check failed.");
        }
        var frame = ControlDemandFrame.encode(message);
        try {
            if (!session.sendMessage(frame)) {
                throw new IllegalStateException("Check failed.");
            }
            markPending();
            flushCondition.get();
        } finally {
            Arrays.fill(frame, (byte) 0);
        }
    }

    /**
     * Sends a table-control packet directly, outside the outbox; PING and ACK go this way, so they
     * are never acknowledged in turn.
     */
    public void sendPacket(ControlPacket message) {
        var frame = TableControlMessages.encodeTableControl(message);
        try {
            if (!(openCondition.get() && session.sendMessage(frame))) {
                throw new IllegalStateException("Check failed.");
            }
            markPending();
            flushCondition.get();
        } finally {
            Arrays.fill(frame, (byte) 0);
        }
    }

    /**
     * Sends an outbound NOTIFY frame labelled with the local id. It requires negotiation, an
     * unexpired deadline and fewer than 16 earlier sends; the epoch moves before the send.
     */
    public void acceptNotify(byte[] frame) {
        synchronized (this) {
            frame.getClass();
            if (notifyState == null || !isNotifyNegotiated()) {
                throw new IllegalStateException("Authenticated NOTIFY negotiation required");
            }
            checkNotifyDeadline();
            if (notifyCount >= 16) {
                throw new IllegalStateException("Notify migration frame capacity");
            }
            try (var notify = DelegationCodec.parse(frame)) {
                if (!notify.label.equals(localId())) {
                    throw new IllegalStateException("Check failed.");
                }
            }
            bumpEpoch();
            if (!session.sendMessage(frame)) {
                throw new IllegalStateException("Check failed.");
            }
            markPending();
            notifyCount++;
            flushCondition.get();
        }
    }

    /**
     * Sends QUIET, QUIET_ACK or QUIET_CANCEL and returns false when the link is not open, before
     * or after a refused send. A refused send while the link is still open throws.
     */
    public boolean sendQuiet(ControlMessage message) {
        if (message.kind != ControlMessageType.QUIET
            && message.kind != ControlMessageType.QUIET_ACK
            && message.kind != ControlMessageType.QUIET_CANCEL) {
            throw new IllegalStateException("Check failed.");
        }
        if (!openCondition.get()) {
            return false;
        }
        if (context == null || closed || session.getState() != ConnectionState3.READY) {
            throw new IllegalStateException("Check failed.");
        }
        var frame = ControlDemandFrame.encode(message);
        try {
            if (!session.sendMessage(frame)) {
                if (openCondition.get()) {
                    throw new IllegalStateException("Check failed.");
                }
                return false;
            }
            markPending();
            flushCondition.get();
        } finally {
            Arrays.fill(frame, (byte) 0);
        }
        return true;
    }

    /**
     * Reports whether the peer has closed, taking the locks in the same order as setKey.
     */
    @Override
    public boolean supportsResume() {
        synchronized (this) {
            synchronized (session) {
                return session.remoteClosed;
            }
        }
    }

    /**
     * Lazily builds the token gate for a ready session with a store. Creation requires a verified
     * peer, and the expected peer id is copied under the session lock and zeroed once the gate is
     * built.
     */
    public TokenGate getOrCreateBinding() {
        synchronized (this) {
            if (store == null || !isReady()) {
                return null;
            }
            var binding = tokenGate;
            if (binding == null) {
                byte[] expectedPeer;
                synchronized (session) {
                    if (session.state != ConnectionState3.READY || !session.peerVerified) {
                        throw new IllegalStateException("Check failed.");
                    }
                    expectedPeer = Arrays.copyOf(session.expectedPeerId, session.expectedPeerId.length);
                }
                try {
                    binding = new TokenGate(localId(), expectedPeer, openCondition);
                    tokenGate = binding;
                } finally {
                    Arrays.fill(expectedPeer, (byte) 0);
                }
            }
            return binding;
        }
    }

    /**
     * True only while open, before close-notify, and while the session still has output pending.
     */
    public boolean isIdle() {
        synchronized (this) {
            return !closed && !outputDone && session.hasPendingOutput();
        }
    }

    /**
     * Called from setKey under the lock when messages arrive. It always updates the last receive
     * time and sample, and logs only during a watched silence when the gap reaches 1.5 seconds.
     */
    public void logRxGap() {
        var now = clock.get();
        var previousRxNanos = lastRxTime;
        var previous = previousSample;
        var current = currentSample();
        lastRxTime = now;
        previousSample = current;
        var started = silentSince;
        if (started == null) {
            return;
        }
        // The gap is measured from the later of the silence start and the previous receive: with
        // silence at 100 s, a previous receive at 103 s and now at 105 s, the gap is 2 s and is
        // logged.
        var continued = previousRxNanos != null && previousRxNanos - started > 0L;
        long silentBase = started;
        if (continued) {
            if (previousRxNanos == null) {
                throw new IllegalStateException("Required value was null.");
            }
            silentBase = previousRxNanos;
        }
        var planGap = now - silentBase;
        if (planGap < 1_500_000_000L) {
            return;
        }
        // Sample differences use the previous receive's sample when that receive fell inside the
        // silence, otherwise the sample taken when the silence began.
        var base = continued ? previous : silentStartSample;
        var planSuffix = "";
        if (current != null && base != null) {
            planSuffix = ":n" + (current.nanos - base.nanos) / 1_000_000L + ":r" + (current.rxCount - base.rxCount);
        }
        DebugLog.instance.log("rx-gap:" + planGap / 1_000_000L + ":w" + (wallClock.get() - planGap / 1_000_000L) + planSuffix);
    }

    /**
     * Queues a table packet for acknowledged delivery. It returns false if closed, past
     * close-notify or not open, or when a limit is reached (128 entries, 524288 bytes or 1024
     * lifetime keys). A packet whose digest was queued before returns true without being queued
     * again.
     */
    public boolean enqueue(ControlPacket message) {
        synchronized (this) {
            message.getClass();
            if (closed || outputDone || !openCondition.get()) {
                return false;
            }
            var frame = TableControlMessages.encodeTableControl(message);
            byte[] digest;
            try {
                digest = MessageDigest.getInstance("SHA-256").digest(frame);
            } catch (NoSuchAlgorithmException failure) {
                // Rethrows the checked exception unchanged, since no SHA-256 provider means
                // nothing can be queued.
                throw sneakyThrow(failure);
            }
            digest.getClass();
            var key = ByteArrays.asString(digest, new SwitchFunction(18));
            if (outboxKeys.contains(key)) {
                Arrays.fill(frame, (byte) 0);
                Arrays.fill(digest, (byte) 0);
                return true;
            }
            if (outbox.size() >= 128
                || outboxBytes + frame.length > 524288
                || outboxKeys.size() >= 1024) {
                Arrays.fill(frame, (byte) 0);
                Arrays.fill(digest, (byte) 0);
                return false;
            }
            bumpEpoch();
            // The stored packet keeps its label and timestamp for ACK matching but not its data;
            // the encoded frame keeps the full content for sending.
            outbox.add(new OutboxEntry(ControlPacket.withData(message, new byte[0]), frame, digest));
            outboxKeys.add(key);
            outboxBytes += frame.length;
            flush();
            return true;
        }
    }

    /**
     * True only when this side's QUIET for that argument was acknowledged, the session is still
     * quiescent in the same epoch and the deadline has not passed.
     */
    public boolean isQuietAcked(long argument) {
        synchronized (this) {
            if (context != null
                && isQuiescent()
                && quietAcked
                && quietOutgoing != null
                && quietOutgoing.message.argument == argument
                && quietOutgoing.epoch == epoch) {
                var now = ((Number) ((Task) context.cache).get()).longValue();
                var outgoing = quietOutgoing;
                if (outgoing == null) {
                    throw new IllegalStateException("Required value was null.");
                }
                return now - outgoing.deadline < 0L;
            }
            return false;
        }
    }

    /**
     * Sends a table frame on behalf of the token gate whose label matches. It returns false
     * without a ready binding, when the inputs are not ready, with 64 completions already waiting,
     * or when the session refuses the frame. The epoch moves before the send, so a refused send
     * still cancels quiet demands. On success the callback joins pendingTasks for getKeyInfo to
     * deliver.
     */
    public boolean sendNotify(
        byte[] frame,
        String label,
        Task<Boolean> readyInput,
        Task callback
    ) {
        synchronized (this) {
            callback.getClass();
            var binding = getOrCreateBinding();
            if (binding == null) {
                return false;
            }
            if (!binding.label.equals(label)
                || !binding.isReady()
                || !readyInput.get()) {
                return false;
            }
            // The frame is validated as in setKey; the second form must name the caller's label.
            if (ControlTable.hasFramingMagic(frame)) {
                ControlTable.readTableV3(frame).close();
            } else {
                try (var table = ControlTable.readTableV2(frame)) {
                    if (!table.kind.equals(label)) {
                        throw new IllegalArgumentException("Failed requirement.");
                    }
                }
            }
            if (pendingTasks.size() >= 64) {
                return false;
            }
            bumpEpoch();
            if (!session.sendMessage(frame)) {
                return false;
            }
            markPending();
            notifySentAt = clock.get();
            // Records the send time, which holds off pings for 2 seconds.
            pendingTasks.add(new MultiTask(binding, callback, 22));
            flushCondition.get();
            return true;
        }
    }

    /**
     * Only without a context: true when NOTIFY is confirmed and negotiated, nothing is queued,
     * tracked or in flight, no output is pending, and the readiness checks agree. Any exception
     * yields false.
     */
    public boolean canCompleteNotify() {
        synchronized (this) {
            Object outcome;
            try {
                outcome = !closed
                    && context == null
                    && notifyState != null
                    && notifyComplete
                    && isNotifyNegotiated()
                    && outbox.isEmpty()
                    && incomingRecords.isEmpty()
                    && inFlightReceives == 0
                    && notifyPending == 0
                    && !session.hasPendingOutput()
                    && notifyState.readyCheck.get()
                    && (store == null || ((Task<Boolean>) store.stateK).get());
            } catch (Throwable failure) {
                outcome = new Failure(failure);
            }
            return outcome instanceof Failure ? Boolean.FALSE : (Boolean) outcome;
        }
    }

    // Rethrows a checked exception without declaring it.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
