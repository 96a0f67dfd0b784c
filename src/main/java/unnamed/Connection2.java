package unnamed;

import java.nio.ByteBuffer;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.EnumSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executor;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicLong;
import javax.crypto.Cipher;
import javax.crypto.spec.GCMParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * The relay control core under a routed channel: it keeps one ReservationHandle per peer bound
 * over a CONTROL session, writes CONTROL-TABLE/2 notices (HELLO, DATA_*, END) through that
 * session, seals CONTROL requests as CONTROL-TABLE/3 frames and retires handles that close,
 * expire or leave the roster.
 */
public final class Connection2 {
    /** The kinds this core carries as table notices; read under several names by its callers. */
    public static final Set knownKeys = Collections.unmodifiableSet(EnumSet.of(ControlKind.HELLO, ControlKind.DATA_REQUEST, ControlKind.DATA_ACCEPT, ControlKind.DATA_CANCEL, ControlKind.END));
    public static final Set registry = knownKeys;
    public static final Set reservedKeys = knownKeys;
    public static final Set enhanced = knownKeys;
    /** Streams and tickets this core lets be open at once. */
    public static final int MAX_OPEN = 64;

    public IdentityRecord config;
    public List peers;
    public RosterMessage roster;
    public byte[] keyBytes;
    /** Known identities by person id, from the roster's peers. */
    public final Map bindings = new ConcurrentHashMap();
    public final DispatchTask3 transport;
    public final Executor executor;
    public final Supplier enabled;
    public final Task guard;
    public final StatsCounter stats;
    public final PreviewLoop previewLoop;
    /** Monotonic clock in nanoseconds. */
    public final Task clock = MonotonicClock.INSTANCE;
    public final Task timeSource = clock;
    /** A fresh copy of the table key on each call. */
    public final Task keySource = new BoundCallback(this, null, 14);
    /** Handles by peer id; ReservationHandle.isUsable checks that it still maps to itself. */
    public final ConcurrentHashMap sessions = new ConcurrentHashMap();
    public final ConcurrentHashMap handles = sessions;
    public final ConcurrentHashMap streamsByKey = sessions;
    public final AtomicBoolean active = new AtomicBoolean(true);
    public final AtomicLong failCount = new AtomicLong();
    public final AtomicInteger openCount = new AtomicInteger();
    public final AtomicInteger openHandles = new AtomicInteger();
    public final AtomicInteger activeCount = new AtomicInteger();
    public final AtomicInteger inFlight = new AtomicInteger();
    public final AtomicLong sequence = new AtomicLong();
    /** Leases taken with open() and not yet closed. */
    public final AtomicInteger open = new AtomicInteger();
    public final SecureRandom random = new SecureRandom();
    /** notice(peerId, secret, kind, message) for DATA notices from peers. */
    public volatile RelayTask handler;
    /** peerReady(peerId, key), set by dispatch. */
    public volatile RelayTask relayHook;
    /** peerLost(peerId, key), set by dispatch. */
    public volatile BinaryOperation onLost;
    /** onRequest(peerId, secret, request, policy), set by dispatch. */
    public volatile RelayTask windowHolder;

    public Connection2(IdentityRecord config, List peers, RosterMessage roster, byte[] keyBytes, DispatchTask3 transport, Executor executor, Supplier enabled, Task guard, StatsCounter stats, PreviewLoop previewLoop) {
        this.transport = transport;
        this.executor = executor;
        this.enabled = enabled;
        this.guard = guard;
        this.stats = stats;
        this.previewLoop = previewLoop;
        setRoster(config, peers, roster, keyBytes);
    }

    public final void setRoster(IdentityRecord config, List peers, RosterMessage roster, byte[] keyBytes) {
        this.config = config;
        this.peers = ListUtil.snapshot(peers);
        this.roster = roster;
        this.keyBytes = Arrays.copyOf(keyBytes, keyBytes.length);
        this.bindings.clear();
        for (Object peer : this.peers) {
            IdentityRecord record = (IdentityRecord) peer;
            this.bindings.put(record.personId.value, record);
        }
    }

    /**
     * Kotlin default-argument bridge of emit: bit 2 defaults the sequence to 0, bit 3 the result to
     * no bytes, bit 4 the allowed check to the handle's usability, bit 5 the route to the handle's
     * token and bit 6 the completion callback to none.
     */
    public static void emit$default(Connection2 connection, ReservationHandle handle, ControlKind kind, long sequence, byte[] result, Supplier allowed, String route, BinaryOperation callback, int mask) {
        if ((mask & 4) != 0) {
            sequence = 0L;
        }
        if ((mask & 8) != 0) {
            result = new byte[0];
        }
        if ((mask & 16) != 0) {
            allowed = new DelegatingSupplier(0, handle, ReservationHandle.class, "allowed", "allowed()Z", 10);
        }
        if ((mask & 32) != 0) {
            route = handle.token != null ? handle.token : ControlTable.zeroHash;
        }
        if ((mask & 64) != 0) {
            callback = null;
        }
        connection.emit(handle, kind, sequence, result, allowed, route, callback);
    }

    /** Writes one CONTROL-TABLE/2 notice to the peer through the handle's CONTROL session. */
    public final void emit(ReservationHandle handle, ControlKind kind, long sequence, byte[] result, Supplier allowed, String route, BinaryOperation callback) {
        if (!((Boolean) allowed.get()).booleanValue()) {
            Curve25519Field.fail(CloseReason.REVOKED);
            throw null;
        }
        byte[] frame = encodeTable(kind, handle.keyHash, handle.guard.label, this.config.personId.value, route, sequence, result);
        try {
            Task ready = new BoundCallback(allowed, null, 15);
            Task done = new BoundCallback(callback, null, 16);
            if (!handle.policy.sendNotify(frame, handle.guard.label, ready, done)) {
                Curve25519Field.fail(CloseReason.BUSY);
                throw null;
            }
            this.stats.record(frame.length, "control:" + kind, handle.handleId);
        } catch (Throwable th) {
            Arrays.fill(frame, (byte) 0);
            throw th;
        }
    }

    /** The CONTROL-TABLE/2 layout that ControlTable.readTableV2 reads. */
    public static byte[] encodeTable(ControlKind kind, String object_, String control, String actor, String route, long sequence, byte[] result) {
        ByteBuffer buffer = ByteBuffer.allocate(ControlTable.headerLength + result.length);
        buffer.put(ControlTable.magic).put((byte) kind.code);
        for (String digest : new String[]{object_, control, actor, route}) {
            buffer.put(hexBytes(digest));
        }
        buffer.putLong(sequence).putInt(result.length).put(result);
        return buffer.array();
    }

    public static byte[] hexBytes(String hex) {
        if (hex.length() != 64) {
            throw new IllegalArgumentException("Failed requirement.");
        }
        return ProtocolCodecs.hexToBytes(hex);
    }

    /** A lease that keeps the core counted as in use until it is closed (once). */
    public final Connection open() {
        this.open.incrementAndGet();
        return new Lease(this);
    }

    /** The lease open() gives: closing it (once) counts the core as no longer used by it. */
    public static final class Lease extends Connection {
        public final Connection2 core;
        public boolean released;

        public Lease(Connection2 core) {
            this.core = core;
        }

        @Override
        public void close() {
            if (!this.released) {
                this.released = true;
                this.core.open.decrementAndGet();
            }
        }
    }

    public final boolean isReady() {
        return this.active.get() && ((Boolean) this.enabled.get()).booleanValue() && ((Boolean) this.guard.get()).booleanValue() && (this.previewLoop == null || !this.previewLoop.isStopped());
    }

    /** Registers peerReady, peerLost and onRequest; only once. */
    public final void dispatch(RelayTask ready, BinaryOperation lost, RelayTask onRequest) {
        if (this.relayHook != null) {
            ThrowHelpers.throwIllegalState("Check failed.");
            return;
        }
        this.onLost = lost;
        this.windowHolder = onRequest;
        this.relayHook = ready;
    }

    /** The session token of the peer's usable, ready handle; PEER_UNAVAILABLE otherwise. */
    public final SharedSecret openSession(String peerId) {
        ReservationHandle handle = (ReservationHandle) this.sessions.get(peerId);
        if (handle == null || !handle.isUsable() || !handle.ready) {
            Curve25519Field.fail(CloseReason.PEER_UNAVAILABLE);
            throw null;
        }
        synchronized (handle) {
            return handle.buildToken();
        }
    }

    /** Sends a DATA notice to routeKey's handle, whose token must be the given secret. */
    public final void send(String routeKey, SharedSecret secret, ControlKind kind, byte[] message, Task allowed) {
        ReservationHandle handle = (ReservationHandle) this.sessions.get(routeKey);
        if (handle == null) {
            Curve25519Field.fail(CloseReason.PEER_UNAVAILABLE);
            throw null;
        }
        synchronized (handle) {
            if (!Arrays.equals(handle.buildToken().getSecret(), secret.getSecret())) {
                throw new IllegalArgumentException("Failed requirement.");
            }
        }
        String route = handle.token != null ? handle.token : ControlTable.zeroHash;
        emit(handle, kind, this.sequence.incrementAndGet(), message, allowed, route, null);
    }

    /**
     * Seals a CONTROL request for the receiver as a CONTROL-TABLE/3 REQUEST frame: an 8-byte prefix
     * of the table key hash, the sequence, then a 12-byte nonce and the AES-GCM ciphertext under
     * the handle's session key.
     */
    public final byte[] seal(String receiver, SharedSecret secret, byte[] data, RequestPolicy policy, Task allowed) {
        ReservationHandle handle = (ReservationHandle) this.sessions.get(receiver);
        if (handle == null) {
            Curve25519Field.fail(CloseReason.PEER_UNAVAILABLE);
            throw null;
        }
        if (!((Boolean) allowed.get()).booleanValue() || !((Boolean) secret.identity.get()).booleanValue()) {
            Curve25519Field.fail(CloseReason.REVOKED);
            throw null;
        }
        byte[] key;
        synchronized (handle) {
            if (!Arrays.equals(handle.buildToken().getSecret(), secret.getSecret())) {
                throw new IllegalArgumentException("Failed requirement.");
            }
            byte[] sessionKey = handle.sessionKey;
            if (sessionKey == null) {
                ThrowHelpers.throwIllegalState("Required value was null.");
                return null;
            }
            key = Arrays.copyOf(sessionKey, sessionKey.length);
        }
        try {
            return tableV3(ControlKind.REQUEST, handle, this.sequence.incrementAndGet(), key, data);
        } finally {
            Arrays.fill(key, (byte) 0);
        }
    }

    public final byte[] tableV3(ControlKind kind, ReservationHandle handle, long sequence, byte[] key, byte[] data) {
        try {
            byte[] nonce = new byte[12];
            this.random.nextBytes(nonce);
            Cipher cipher = Cipher.getInstance("AES/GCM/NoPadding");
            cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(key, "AES"), new GCMParameterSpec(128, nonce));
            byte[] prefix = Arrays.copyOf(hexBytes(handle.keyHash), 8);
            cipher.updateAAD(prefix);
            byte[] sealed = cipher.doFinal(data);
            ByteBuffer buffer = ByteBuffer.allocate(ControlTable.framingMagic.length + 1 + 8 + 8 + nonce.length + sealed.length);
            buffer.put(ControlTable.framingMagic).put((byte) kind.code).put(prefix).putLong(sequence).put(nonce).put(sealed);
            Arrays.fill(sealed, (byte) 0);
            return buffer.array();
        } catch (java.security.GeneralSecurityException e) {
            throw new IllegalStateException(e);
        }
    }

    /** Sends the reply to a served request as a CONTROL-TABLE/3 RESPONSE under the session key. */
    public final void completeServe(ReservationHandle handle, long sequence, byte[] reply, String token, byte[] sessionKey, String label, Task allowed) {
        if (!handle.isUsable() || !handle.guard.label.equals(label) || !token.equals(handle.token)) {
            Curve25519Field.raise(CloseReason.REVOKED);
            throw null;
        }
        byte[] frame = tableV3(ControlKind.RESPONSE, handle, sequence, sessionKey, reply);
        handle.activeCount.incrementAndGet();
        this.inFlight.incrementAndGet();
        StepDispatcher release = new StepDispatcher(handle, this, 3);
        Task done = new BoundCallback(release, null, 17);
        if (!handle.policy.sendNotify(frame, label, allowed, done)) {
            release.compute(null, null);
            Arrays.fill(frame, (byte) 0);
            Curve25519Field.raise(CloseReason.BUSY);
            throw null;
        }
    }

    /** Takes one of at most max concurrent uses of the handle. */
    public final boolean tryAcquire(ReservationHandle handle, int max) {
        if (!handle.isUsable() || this.openCount.get() >= MAX_OPEN) {
            return false;
        }
        while (true) {
            int current = handle.activeCount.get();
            if (current >= max) {
                return false;
            }
            if (handle.activeCount.compareAndSet(current, current + 1)) {
                return true;
            }
        }
    }

    /** Whether n more streams may open on the handle. */
    public final boolean canOpen(ReservationHandle handle, int n) {
        return handle.isUsable() && handle.ready && this.openCount.get() + n <= MAX_OPEN;
    }

    public final void failSession(ReservationHandle handle, String reason) {
        this.failCount.incrementAndGet();
        retire(handle, reason);
    }

    /**
     * Removes the handle if it is still the peer's, closes its tickets, tells peerLost about a
     * ready handle and wipes its keys.
     */
    public final void retire(ReservationHandle handle, String reason) {
        handle.valid.set(false);
        boolean removed = this.sessions.remove(handle.handleId, handle);
        handle.release();
        List tickets;
        byte[] lostKey = null;
        synchronized (handle) {
            tickets = new ArrayList(handle.metadata.keySet());
            if (handle.ready && handle.keyBytes != null) {
                lostKey = Arrays.copyOf(handle.keyBytes, handle.keyBytes.length);
            }
            handle.ready = false;
            for (byte[] secret : new byte[][]{handle.keyBytes, handle.sessionKey, handle.iv}) {
                if (secret != null) {
                    Arrays.fill(secret, (byte) 0);
                }
            }
        }
        for (Object ticket : tickets) {
            try {
                ((AutoCloseable) ticket).close();
            } catch (Throwable ignored) {
            }
        }
        DebugLog.instance.log("retire:" + reason);
        BinaryOperation lost = this.onLost;
        if (removed && lostKey != null && lost != null) {
            lost.compute(handle.handleId, lostKey);
        }
    }

    /** Takes the new roster; handles of peers who left it are retired. */
    public final void sendBatch(IdentityRecord identityRecord, ArrayList peerList, RosterMessage rosterMessage, byte[] keyBytes) {
        setRoster(identityRecord, peerList, rosterMessage, keyBytes);
        for (Object value : ListUtil.snapshot(this.sessions.values())) {
            ReservationHandle handle = (ReservationHandle) value;
            if (!this.bindings.containsKey(handle.handleId)) {
                retire(handle, "roster");
            }
        }
    }

    public final void close() {
        if (this.active.compareAndSet(true, false)) {
            for (Object value : ListUtil.snapshot(this.sessions.values())) {
                retire((ReservationHandle) value, "closed");
            }
            Arrays.fill(this.keyBytes, (byte) 0);
        }
    }
}
