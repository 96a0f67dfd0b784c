/*
 * Runs one member's live sharing session with a fixed roster of peers. The constructor checks the
 * roster and the 32-byte group key, announces the roster, and, when a SecretStore transport is
 * given, registers callbacks for authenticated peers. probeClock opens the ShareSession after any
 * clock probing; most public operations then reach it through currentSession and work under its
 * monitor. exchange is the single outbound call path, and openFrame is its inbound counterpart
 * with a per-peer replay window. Work is gated by the epoch reference and the running flag:
 * advanceEpoch disables the epoch, resetSession enables it again, and close ends the dispatcher
 * for good.
 */
package unnamed;

import android.content.res.TypedArray;

import java.nio.ByteBuffer;
import java.nio.charset.CharsetDecoder;
import java.nio.charset.CodingErrorAction;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.NoSuchElementException;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.ForkJoinPool;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicLong;
import java.util.concurrent.atomic.AtomicReference;

/**
 * Most state is per peer and keyed by roster id. Mutable collections are guarded by their own
 * monitors or are thread-local, and the epoch and running flag are atomics that many methods read
 * before doing any work.
 */
public final class Dispatcher implements AutoCloseable {

    public final RosterMessage lockedViews;
    public final ThrowHelpers clock;
    /**
     * A private copy of the group key. The constructor requires it to be 32 bytes long, and close
     * wipes it.
     */
    public final byte[] keyBytes;
    public final CerchiaLedger ledger;
    public final LeaseMode leasePolicy;
    /**
     * The local member's personId value. Peer-keyed maps exclude it, and replies must name it as
     * recipient.
     */
    public final String localId;
    /**
     * A key id derived from keyBytes with ByteArrays.join and Digester(9). The relay path of
     * exchange sends it as the key id, and epochBytes binds it into call contexts.
     */
    public final String secretId;
    /**
     * True only when a transport exists and the lease policy is PRESENCE_BOUND_V3. Only then are
     * COPY_ACCEPT requests and TRANSFER_REPLY responses passed through CodecUtil.sealTransfer.
     */
    public final boolean relayed;
    /**
     * The set tested always holds mode itself, so this is true as constructed. When true, relay
     * exchanges take a per-peer sequence number from counters; otherwise their packets carry no
     * sequence.
     */
    public final boolean limited;
    public final SecretStore dialog;
    public final IdentityKeyPair config;
    public final SessionVersion mode;
    public final ActionHandler relay;
    public final ContentProfile payloadKind;
    /**
     * True when mode is RPG_MEMBER_V4, which the constructor sets unconditionally. The
     * constructor's transport checks, probeClock's choice of authority, peerEpoch and runProbe all
     * branch on it.
     */
    public final boolean enhanced;
    public final EncryptedStore keyring;
    /**
     * Holds the current SocialEpoch (generation, enabled). It starts at generation 0 with enabled
     * false. advanceEpoch and resetSession replace it by compare-and-set, so a snapshot taken
     * earlier can be compared by identity to detect any change.
     */
    public final AtomicReference epoch;
    /**
     * True from construction until close, or until advanceEpoch finds the generation at
     * Long.MAX_VALUE. currentSession, runIfActive and tryPublish all refuse work once it is false.
     */
    public final AtomicBoolean running;
    /**
     * Roster records keyed by personId value, in list order. The constructor rejects duplicates
     * and any mismatch with the group's member ids.
     */
    public final LinkedHashMap membersById;
    /**
     * Assigned by probeClock once the session is built, and cleared again only if that assignment
     * step throws. currentSession raises NOT_PRESENT while it is null.
     */
    public volatile ShareSession session;
    /**
     * probeClock sets this before building a session. It then refuses to run again while this is
     * set or a session exists, so at most one opening is attempted.
     */
    public volatile boolean opening;
    /**
     * The PeerEntry (key id, counters, replay window, active flag) for each peer registered
     * through registerPeer. lookupPeer reads it, and onPeerKey, registerPeer and close deactivate
     * entries.
     */
    public final ConcurrentHashMap peerStates;
    /**
     * Built by probeClock in enhanced mode and used as the session's clock authority. peerEpoch
     * reads each peer's latest sample from it.
     */
    public volatile PeerGroupState groupState;
    public volatile LiveState lifecycle;
    /**
     * Consulted by previewFor for a PreviewGrant. When it is null, or when it throws, the preview
     * is refused with LIMIT. close clears it.
     */
    public volatile BiFunction2 limiter;
    /**
     * One AtomicLong per roster peer other than the local member, starting at 0. The relay path of
     * exchange draws sequence numbers from it.
     */
    public final LinkedHashMap counters;
    /**
     * Thread-local LocalDeadlineWindow installed by runExclusive. A DATA-lane exchange over a
     * HandshakeChannel fails without one.
     */
    public final ThreadLocal windowHolder;
    /**
     * Thread-local epoch generation, set by withSavedEpoch around the handling of one inbound
     * request and restored afterwards.
     */
    public final ThreadLocal savedEpoch;
    /**
     * One busy flag per non-local roster member. runProbe uses it so that only one probe per peer
     * runs at a time, and peerEpoch uses its key set as the list of valid peers.
     */
    public final LinkedHashMap flags;
    /**
     * Thread-local list created by the outermost runWithinScope. exchange adds each peer's
     * liveness task to it while it exists.
     */
    public final ThreadLocal pendingList;
    /**
     * Preview envelopes, guarded by their own monitor. Entries whose sender is a peer are dropped
     * when that peer rekeys or loses its key, and close clears them all.
     */
    public final LinkedHashMap previews;
    public final LinkedHashMap hiddenViews;
    /** COPY_OFFER envelopes received from peers, by delivery id, until they are taken or dropped. */
    public final LinkedHashMap envelopes = new LinkedHashMap();
    /** True while the dispatcher runs under an enabled epoch; the check a guarded send hands on. */
    public final Task snapshot = new DispatchTask4(this, null, null, 26);

    /**
     * The options bit 0x400 selects SHORT_LEASE_V1 instead of PRESENCE_BOUND_V3. Every requirement
     * check fails through ErrorReporter.fail before any transport callback is registered. With a
     * HandshakeChannel, the method returns right after dispatch; any other transport gets
     * handshake instead.
     */
    public Dispatcher(IdentityKeyPair config, ArrayList list, RosterMessage group, ThrowHelpers clock, EncryptedStore keyring, byte[] keyBytes,
            SecretStore dialog, ContentProfile payloadKind, ActionHandler relay, int options) {
        LeaseMode shortLease = LeaseMode.SHORT_LEASE_V1;
        LeaseMode presenceBound = LeaseMode.PRESENCE_BOUND_V3;
        // Null check on the key before anything else is built.
        keyBytes.getClass();
        LeaseMode leasePolicy = (options & 0x400) != 0 ? shortLease : presenceBound;
        this.config = config;
        this.lockedViews = group;
        this.clock = clock;
        this.keyring = keyring;
        this.mode = SessionVersion.RPG_MEMBER_V4;
        this.dialog = dialog;
        this.payloadKind = payloadKind;
        this.leasePolicy = leasePolicy;
        this.relay = relay;
        this.localId = this.config.identity.personId.value;
        // Maps are presized from the list size, with a floor of 16.
        int capacity = Capacities.mapCapacity(CollectionUtil.sizeOrDefault(list));
        LinkedHashMap members = new LinkedHashMap<>(capacity < 16 ? 16 : capacity);
        int size = list.size();
        // A repeated personId overwrites the earlier record. The size check below catches that:
        // two records with the same id give a map of size 1 against a list of size 2, and
        // construction fails.
        for (int index = 0; index < size; index++) {
            Object member = list.get(index);
            members.put(((IdentityRecord) member).personId.value, member);
        }
        this.membersById = members;
        this.ledger = new CerchiaLedger(this.config, list);
        // The key is copied so that close can wipe this instance's bytes without touching the
        // caller's array.
        this.keyBytes = Arrays.copyOf(keyBytes, keyBytes.length);
        this.secretId = ByteArrays.join(this.keyBytes, new Digester(9));
        this.running = new AtomicBoolean(true);
        // The epoch starts disabled at generation 0. Nothing runs under runIfActive until
        // resetSession, reached through start, enables it.
        this.epoch = new AtomicReference<>(new SocialEpoch(0L, false));
        this.savedEpoch = new ThreadLocal<>();
        this.pendingList = new ThreadLocal<>();
        this.windowHolder = new ThreadLocal<>();
        this.peerStates = new ConcurrentHashMap<>();
        this.hiddenViews = new LinkedHashMap<>();
        this.enhanced = this.mode == SessionVersion.RPG_MEMBER_V4;
        this.relayed = this.dialog != null && this.leasePolicy == presenceBound;
        this.limited = ByteArrays.toSet(new SessionVersion[]{SessionVersion.RPG_SESSION_V3, this.mode}).contains(this.mode);

        // Sequence counters are built for every roster member except the local one, in roster
        // order.
        ArrayList counterPeers = new ArrayList<>();
        for (Object key : this.membersById.keySet()) {
            if (!Objects2.areEqual((String) key, this.localId)) {
                counterPeers.add(key);
            }
        }
        int counterCapacity = Capacities.mapCapacity(CollectionUtil.sizeOrDefault(counterPeers));
        LinkedHashMap counterMap = new LinkedHashMap<>(counterCapacity < 16 ? 16 : counterCapacity);
        int counterSize = counterPeers.size();
        for (int index = 0; index < counterSize; index++) {
            counterMap.put(counterPeers.get(index), new AtomicLong(0L));
        }
        this.counters = counterMap;

        ArrayList replayPeers = new ArrayList<>();
        for (Object key : this.membersById.keySet()) {
            if (!Objects2.areEqual((String) key, this.localId)) {
                replayPeers.add(key);
            }
        }
        int replayCapacity = Capacities.mapCapacity(CollectionUtil.sizeOrDefault(replayPeers));
        Map replayMap = new LinkedHashMap<>(replayCapacity < 16 ? 16 : replayCapacity);
        int replaySize = replayPeers.size();
        for (int index = 0; index < replaySize; index++) {
            replayMap.put(replayPeers.get(index), new ReplayWindow());
        }
        new AtomicBoolean(false);

        // Probe busy flags are built for the same peer set as the counters. flags.containsKey is
        // then the test for "a roster peer other than me".
        ArrayList flagPeers = new ArrayList<>();
        for (Object key : this.membersById.keySet()) {
            if (!Objects2.areEqual((String) key, this.localId)) {
                flagPeers.add(key);
            }
        }
        int flagCapacity = Capacities.mapCapacity(CollectionUtil.sizeOrDefault(flagPeers));
        LinkedHashMap flagMap = new LinkedHashMap<>(flagCapacity >= 16 ? flagCapacity : 16);
        int flagSize = flagPeers.size();
        for (int index = 0; index < flagSize; index++) {
            flagMap.put(flagPeers.get(index), new AtomicBoolean(false));
        }
        this.flags = flagMap;
        this.previews = new LinkedHashMap<>();

        // The key must be 32 bytes, ids must be unique, and the roster ids must equal the group's
        // memberIds exactly.
        if (this.keyBytes.length != 32 || this.membersById.size() != list.size()
                || !Objects2.areEqual(this.membersById.keySet(), (Set) this.lockedViews.memberIds)) {
            ErrorReporter.fail("Failed requirement.");
            throw null;
        }
        // The local member must be in the list and equal config.identity.
        if (!Objects2.areEqual(this.membersById.get(this.localId), this.config.identity)) {
            ErrorReporter.fail("Failed requirement.");
            throw null;
        }
        // The roster is announced through the group only after the roster checks pass.
        this.lockedViews.sendRoster(this.ledger);
        // Any profile other than LEGACY_TEXT_PHOTO_V1 requires a transport.
        if (this.payloadKind != ContentProfile.LEGACY_TEXT_PHOTO_V1 && this.dialog == null) {
            ErrorReporter.fail("Failed requirement.");
            throw null;
        }
        // A lease policy other than SHORT_LEASE_V1 requires enhanced mode.
        if (this.leasePolicy != shortLease && !this.enhanced) {
            ErrorReporter.fail("Failed requirement.");
            throw null;
        }
        // With a transport, enhanced mode is required. The transport gets the local identity, the
        // roster, the group and its own copy of the key before the callbacks are bound.
        SecretStore transport = this.dialog;
        if (transport != null) {
            if (!this.enhanced) {
                ErrorReporter.fail("Failed requirement.");
                throw null;
            }
            IdentityRecord self = this.config.identity;
            byte[] key = this.keyBytes;
            transport.sendBatch(self, list, this.lockedViews, Arrays.copyOf(key, key.length));
            SecretStore bound = this.dialog;
            // A HandshakeChannel is given callbacks for peer ready, peer lost and a four-argument
            // authenticated handler that also receives an RPC context. Other transports get the
            // three-argument handler through handshake.
            if (bound instanceof HandshakeChannel) {
                ((HandshakeChannel) bound).dispatch(
                        new RelayTask(2, this, Dispatcher.class, "authenticatedPeerReady",
                                "authenticatedPeerReady(Ljava/lang/String;[B)V", 0),
                        new RelayTask(2, this, Dispatcher.class, "authenticatedPeerLost",
                                "authenticatedPeerLost(Ljava/lang/String;[B)V", 1),
                        new RelayTask(4, this, Dispatcher.class, "handleAuthenticated",
                                "handleAuthenticated(Ljava/lang/String;Lorg/lssp/cerchia/live/CerchiaAuthenticatedBinding;[BLorg/lssp/cerchia/live/CerchiaRpcContext;)Lorg/lssp/cerchia/live/CerchiaLoopbackReply;",
                                2));
                return;
            }
            bound.handshake(
                    new RelayTask(2, this, Dispatcher.class, "authenticatedPeerReady",
                            "authenticatedPeerReady(Ljava/lang/String;[B)V", 3),
                    new RelayTask(2, this, Dispatcher.class, "authenticatedPeerLost",
                            "authenticatedPeerLost(Ljava/lang/String;[B)V", 4),
                    new ProtocolDispatcher(3, this, Dispatcher.class, "handleAuthenticated",
                            "handleAuthenticated(Ljava/lang/String;Lorg/lssp/cerchia/live/CerchiaAuthenticatedBinding;[B)Lorg/lssp/cerchia/live/CerchiaLoopbackReply;",
                            0));
        }
    }

    /**
     * The check is evaluated once. If it is false and a ClockWindow is present (a probe exchange),
     * a RelayException is thrown, which the probe callers turn into the probe's own failure
     * reason. Otherwise it fails with "Live operation revoked". Everything is rethrown unchecked.
     */
    public static final void ensureLive(Task check, ClockWindow window) {
        try {
            if (!(Boolean) check.invoke()) {
                if (window != null) {
                    throw new RelayException();
                }
                ErrorReporter.fail("Live operation revoked");
            }
        } catch (Throwable thrown) {
            throw sneakyThrow(thrown);
        }
    }

    /**
     * Same pattern as ensureLive, used on the transport path. Without a window, a false check
     * becomes LoopbackTransportException(REVOKED), which the probe and transport code recognise by
     * that close reason.
     */
    public static final void ensureAllowed(DispatchTask4 check, ClockWindow window) {
        try {
            if (!(Boolean) check.invoke()) {
                if (window != null) {
                    throw new RelayException();
                }
                throw new LoopbackTransportException(CloseReason.REVOKED);
            }
        } catch (Throwable thrown) {
            throw sneakyThrow(thrown);
        }
    }

    /**
     * Encodes the CBOR list with RpcCodec.LIMITS and reports whether the encoding is at most 7101
     * bytes. The encoded buffer is zeroed in finally, after its length has been read.
     */
    public static boolean fitsFrame(CborArray cborList) {
        byte[] encoded = CborCodec.encodeCbor(cborList, RpcCodec.LIMITS);
        try {
            return encoded.length <= 7101;
        } finally {
            Arrays.fill(encoded, 0, encoded.length, (byte) 0);
        }
    }

    /**
     * Passes when the packet's kind equals the expected kind, for example "TIME_REPLY" for a
     * probe. Otherwise it fails the requirement.
     */
    public static void requireSameId(LivePacket packet, String kind) {
        if (Objects2.areEqual(packet.kind, kind)) {
            return;
        }
        ErrorReporter.fail("Failed requirement.");
    }

    /**
     * Runs entirely under the dispatcher's monitor. Each attempt is timed at four points: sent
     * (probe.now), window.sentAt and window.receivedAt (sampled inside exchange) and received
     * (probe.stamp). The collected timings go to recordProbe whether the probe succeeds or fails.
     * A failure closes the dispatcher, so this instance cannot open again.
     */
    public static void probeClock(Dispatcher dispatcher) {
        try {
            Digester report = new Digester(8);
            synchronized (dispatcher) {
                SocialEpoch snapshot = (SocialEpoch) dispatcher.epoch.get();
                // Fails if the transport stopped being ready or the dispatcher is closed.
                dispatcher.ensureOpen();
                if (dispatcher.opening || dispatcher.session != null) {
                    throw new IllegalStateException("Check failed.");
                }
                dispatcher.opening = true;
                Slot phase = new Slot();
                phase.value = ProbePhase.PROBE;
                // Parallel lists for the report. durations, roundTrips and peerIndexes get one
                // entry per attempt; acceptedIndexes holds the positions of the attempts that were
                // kept.
                ArrayList durations = new ArrayList<>();
                ArrayList roundTrips = new ArrayList<>();
                ArrayList peerIndexes = new ArrayList<>();
                ArrayList acceptedIndexes = new ArrayList<>();
                DispatcherClockProbe probe = null;
                Exception failure;
                try {
                    snapshot.getClass();
                    probe = new DispatcherClockProbe(dispatcher, snapshot);
                    ArrayList samples = new ArrayList<>();
                    ArrayList peers = new ArrayList<>();
                    // Peers are only collected when enhanced is false. With enhanced true, no
                    // TIME_PROBE is sent here and the authority becomes a PeerGroupState.
                    for (Object key : dispatcher.membersById.keySet()) {
                        if (!Objects2.areEqual((String) key, dispatcher.localId) && !dispatcher.enhanced) {
                            peers.add(key);
                        }
                    }
                    Iterator iterator = peers.iterator();
                    int index = 0;
                    while (iterator.hasNext()) {
                        String peerId = (String) iterator.next();
                        int attempt = 0;
                        PeerClockSample sample = null;
                        // At most two attempts per peer. The sample from a rejected first attempt
                        // is kept so the second can be checked against it.
                        while (attempt < 2) {
                            phase.value = ProbePhase.PROBE;
                            ProbeRef sampler = new ProbeRef(0, probe, DispatcherClockProbe.class, "sample", "sample()J", 0);
                            ClockWindow window = new ClockWindow(0, sampler);
                            long sent = probe.now();
                            // Leaves headroom below Long.MAX_VALUE for the timing arithmetic.
                            if (sent > 9223372036854655807L) {
                                throw new RejectedOperationException(ErrorCode3.INVALID);
                            }
                            CborNull body = CborNull.INSTANCE;
                            ProbeRef allowed = new ProbeRef(0, probe, DispatcherClockProbe.class, "allowed", "allowed()Z", 1);
                            // The probe's allowed check is the proceed test, and the window
                            // records the peer-side send and receive stamps.
                            LivePacket reply = dispatcher.exchange(peerId, "TIME_PROBE", body, window, allowed);
                            long received = probe.stamp();
                            long duration;
                            // Each difference uses subtractExact, so overflow becomes INVALID
                            // instead of a wrapped value.
                            try {
                                duration = Math.subtractExact(received, sent);
                            } catch (ArithmeticException e) {
                                throw new RejectedOperationException(ErrorCode3.INVALID);
                            }
                            long outbound;
                            try {
                                // Example: sent=100, sentAt=102, receivedAt=140, received=150
                                // gives duration 50, outbound 2, remote 38 and inbound 10.
                                outbound = Math.subtractExact(window.sentAt, sent);
                            } catch (ArithmeticException e) {
                                throw new RejectedOperationException(ErrorCode3.INVALID);
                            }
                            long remote;
                            try {
                                remote = Math.subtractExact(window.receivedAt, window.sentAt);
                            } catch (ArithmeticException e) {
                                throw new RejectedOperationException(ErrorCode3.INVALID);
                            }
                            long inbound;
                            try {
                                inbound = Math.subtractExact(received, window.receivedAt);
                            } catch (ArithmeticException e) {
                                throw new RejectedOperationException(ErrorCode3.INVALID);
                            }
                            RoundTrip roundTrip = new RoundTrip(outbound, remote, inbound);
                            // Timings are recorded before the reply kind and payload are checked,
                            // so a malformed reply still appears in the report.
                            durations.add(Long.valueOf(duration));
                            roundTrips.add(roundTrip);
                            peerIndexes.add(Integer.valueOf(index));
                            requireSameId(reply, "TIME_REPLY");
                            CborValue payload = reply.payload;
                            CborInteger time = payload instanceof CborInteger ? (CborInteger) payload : null;
                            if (time == null) {
                                throw new IllegalStateException("Invalid time response");
                            }
                            long peerTime = time.value;
                            long windowSent = window.sentAt;
                            long windowReceived = window.receivedAt;
                            // The stamps must be ordered sent ≤ sentAt ≤ receivedAt ≤ received,
                            // and the peer time must be non-negative. On a second attempt, neither
                            // the local send time nor the peer time may go backwards.
                            if (peerTime < 0L || sent > windowSent || windowSent > windowReceived || windowReceived > received
                                    || sample != null && (sent < sample.sentAt || peerTime < sample.remoteAt)) {
                                throw new RejectedOperationException(ErrorCode3.INVALID);
                            }
                            probe.now();
                            sample = new PeerClockSample(sent, peerTime, received, peerId);
                            // A round trip over 1000 is retried once. If the second attempt is
                            // still too slow, the phase becomes CLOCK_POLICY and the probe fails
                            // INVALID.
                            if (duration > 1000L) {
                                if (attempt != 1) {
                                    attempt++;
                                    continue;
                                }
                                phase.value = ProbePhase.CLOCK_POLICY;
                                throw new RejectedOperationException(ErrorCode3.INVALID);
                            }
                            samples.add(sample);
                            // Records which attempt was accepted as an index into durations; with
                            // one retry per peer that is the second entry.
                            acceptedIndexes.add(Integer.valueOf(durations.size() - 1));
                            break;
                        }
                        index++;
                    }
                    probe.now();
                    // Re-checked after the network calls, since the transport or running flag may
                    // have changed while peers were probed.
                    dispatcher.ensureOpen();
                    ShareStore store = new ShareStore(dispatcher.keyring);
                    phase.value = ProbePhase.CLOCK_POLICY;
                    DeadlineTracker authority;
                    // Enhanced mode uses a PeerGroupState, which is also kept in groupState for
                    // peerEpoch. Otherwise the accepted samples feed a SessionAuthority (limited)
                    // or a LegacyClockAuthority.
                    if (dispatcher.enhanced) {
                        String localId = dispatcher.localId;
                        Set memberIds = (Set) dispatcher.lockedViews.memberIds;
                        authority = dispatcher.groupState = new PeerGroupState(localId, memberIds);
                    } else if (dispatcher.limited) {
                        authority = new SessionAuthority(dispatcher.localId, samples);
                    } else {
                        authority = new LegacyClockAuthority(dispatcher.localId, samples);
                    }
                    phase.value = ProbePhase.NODE_OPEN;
                    probe.now();
                    // The session takes the group, ledger, clock, a store over the keyring, the
                    // chosen authority and the lease policy. Whether a transport exists is passed
                    // as a flag.
                    ShareSession created = new ShareSession(dispatcher.lockedViews, dispatcher.ledger, dispatcher.clock, store,
                            authority, dispatcher.mode, dispatcher.dialog != null, dispatcher.payloadKind,
                            dispatcher.leasePolicy);
                    // If publishing the session throws, it is unset and closed before the error
                    // goes on to the failure path below.
                    try {
                        probe.now();
                        dispatcher.session = created;
                        probe.now();
                    } catch (Exception e) {
                        dispatcher.session = null;
                        created.close();
                        throw e;
                    }
                    phase.value = ProbePhase.READY;
                    recordProbe(report, phase, durations, roundTrips, peerIndexes, acceptedIndexes, null);
                    return;
                } catch (Exception e) {
                    failure = e;
                }
                // Exceptions that stand for a revoked or aborted probe are reported as
                // RejectedOperationException with the probe's reason when one is known. Any other
                // failure is reported and rethrown as it is.
                ErrorCode3 reason;
                if (failure instanceof ProbeAbortedException) {
                    reason = ((ProbeAbortedException) failure).reason;
                } else if (failure instanceof RelayException) {
                    reason = probe != null ? probe.failure() : null;
                } else if (failure instanceof LoopbackTransportException
                        && ((LoopbackTransportException) failure).endpoint == CloseReason.REVOKED && probe != null) {
                    reason = probe.failure();
                } else {
                    reason = null;
                }
                Exception reported = reason != null ? new RejectedOperationException(reason) : failure;
                recordProbe(report, phase, durations, roundTrips, peerIndexes, acceptedIndexes, reported);
                dispatcher.close();
                throw reported;
            }
        } catch (Throwable thrown) {
            throw sneakyThrow(thrown);
        }
    }

    /**
     * Swallows every throwable so that reporting never replaces the probe's own result or failure.
     * The durations are copied into a long array and the other lists are converted before the
     * ProbeRecord goes to block.
     */
    public static final void recordProbe(Action2 block, Slot phase, ArrayList durations, ArrayList roundTrips,
            ArrayList peerIndexes, ArrayList acceptedIndexes, Exception failure) {
        // Reads the enum name of the failure's reason, close reason or envelope state. These are
        // the three exception types the probe paths produce.
        if (failure != null) {
            if (failure instanceof RejectedOperationException) {
                ((RejectedOperationException) failure).reason.name();
            } else if (failure instanceof LoopbackTransportException) {
                ((LoopbackTransportException) failure).endpoint.name();
            } else if (failure instanceof EnvelopeRejectedException) {
                ((EnvelopeRejectedException) failure).envelope.name();
            }
        }
        try {
            ((ProbePhase) phase.value).getClass();
            ProbeRecord record = new ProbeRecord();
            long[] values = new long[durations.size()];
            int size = durations.size();
            int position = 0;
            for (int index = 0; index < size; index++) {
                values[position] = ((Number) durations.get(index)).longValue();
                position++;
            }
            Lists.copyOf(roundTrips);
            Lists.toIntArray(peerIndexes);
            Lists.toIntArray(acceptedIndexes);
            block.accept(record);
        } catch (Throwable ignored) {
        }
    }

    /**
     * Picks the transport lane for an action name. Only OPEN and COPY_ACCEPT use DATA; all other
     * listed names use CONTROL. An unknown name fails with "Unsupported RPC operation". exchange
     * uses the lane for its RequestPolicy, and openFrame rejects inbound requests whose lane does
     * not match.
     */
    public static ChannelKind kindOf(String str) {
        switch (str) {
            case "TIME_PROBE":
            case "PRESENCE_REQUEST":
                return ChannelKind.CONTROL;
            case "CATALOG":
                return ChannelKind.CONTROL;
            case "OPEN":
                return ChannelKind.DATA;
            case "TABLE_LINE":
                return ChannelKind.CONTROL;
            case "RECEIPT":
                return ChannelKind.CONTROL;
            case "END":
                return ChannelKind.CONTROL;
            case "COPY_RECEIPT_GET":
                return ChannelKind.CONTROL;
            case "COMMENTS":
                return ChannelKind.CONTROL;
            case "COMMENT":
                return ChannelKind.CONTROL;
            case "COPY_ACCEPT":
                return ChannelKind.DATA;
            case "VIEW_RENEW":
                return ChannelKind.CONTROL;
            case "COPY_OFFER":
                return ChannelKind.CONTROL;
            case "PREVIEW":
                return ChannelKind.CONTROL;
            default:
                Log.illegalState("Unsupported RPC operation");
                return null;
        }
    }

    /**
     * Two paths, chosen by whether a transport exists. The transport path identifies peers by
     * per-peer key ids and per-entry counters and checks every field of the reply. The relay path
     * seals a frame per call through a CerchiaLiveEnvelope and hands it to relay. In both paths,
     * frames and nonces are zeroed on success and on failure.
     */
    public final LivePacket exchange(String peerId, String action, CborValue payload, ClockWindow window, Task shouldProceed) {
        try {
            Task proceed = shouldProceed;
            ThreadLocal holder = this.windowHolder;
            SecretStore transport = this.dialog;
            if (transport != null) {
                // The content window, if any, comes from runExclusive on this thread.
                LocalDeadlineWindow deadline = (LocalDeadlineWindow) holder.get();
                RequestPolicy extras;
                if (transport instanceof HandshakeChannel) {
                    ChannelKind lane = kindOf(action);
                    extras = new RequestPolicy(lane, deadline, 4);
                } else {
                    extras = null;
                }
                // A DATA-lane call over a HandshakeChannel without a content window fails before
                // any session is opened.
                if ((extras != null ? extras.type : null) == ChannelKind.DATA && deadline == null) {
                    ErrorReporter.fail("Original content window required");
                    return null;
                }
                SharedSecret address = transport.openSession(peerId);
                // Fails unless the peer is registered under the key id of the session's secret and
                // is still alive.
                Pair peer = lookupPeer(peerId, address);
                PeerEntry entry = (PeerEntry) peer.first;
                Task alive = (Task) peer.second;
                List pending = (List) this.pendingList.get();
                if (pending != null) {
                    pending.add(alive);
                }
                // Combines the peer's liveness, the caller's proceed test and the deadline into
                // one check. That check runs before sending, after sampling sentAt, before
                // decoding and before returning.
                DispatchTask4 check = new DispatchTask4(alive, shouldProceed, deadline, 13);
                ensureAllowed(check, window);
                AtomicLong counter = entry.counter;
                String keyId = entry.keyId;
                // The sequence comes from the entry's counter, and the reply must echo it.
                long sequence = counter.updateAndGet(new Increment());
                // A random call id per request; the reply must carry the same id.
                String callId = UUID.randomUUID().toString();
                callId.getClass();
                String localId = this.localId;
                Long sequenceValue = sequence;
                LivePacket request = new LivePacket(callId, action, localId, peerId, keyId, payload, sequenceValue);
                CborOptions codec = RpcCodec.LIMITS;
                // Under the relayed policy, only COPY_ACCEPT requests are sealed with
                // sealTransfer.
                byte[] frame = RpcCodec.encodeRequest(
                        relayed && action.equals("COPY_ACCEPT") ? CodecUtil.sealTransfer(request, true) : request);
                int length = frame.length;
                long started = System.nanoTime();
                System.currentTimeMillis();
                byte[] response;
                try {
                    // window.sentAt is sampled just before the transport call, so the probe's
                    // outbound time includes only local work.
                    if (window != null) {
                        window.sentAt = ((Number) window.clock.invoke()).longValue();
                        ensureAllowed(check, window);
                    }
                    if (!(transport instanceof HandshakeChannel)) {
                        response = transport.wrapPayload(peerId, address, frame, check);
                    } else {
                        HandshakeChannel channel = (HandshakeChannel) transport;
                        if (extras == null) {
                            throw new IllegalStateException("Required value was null.");
                        }
                        response = channel.seal(peerId, address, frame, extras, check);
                    }
                } catch (Exception e) {
                    try {
                        StatsRegistry stats = StatsRegistry.INSTANCE;
                        long elapsed = (System.nanoTime() - started) / 1000000L;
                        String outcome = !(e instanceof LoopbackTransportException)
                                ? e instanceof RejectedOperationException
                                        ? ((RejectedOperationException) e).reason.name()
                                        : StringUtils.take(40, e.getClass().getSimpleName())
                                : ((LoopbackTransportException) e).endpoint.name();
                        stats.recordEvent(action, length, 0, elapsed, false, outcome);
                        throw e;
                    } finally {
                        Arrays.fill(frame, 0, frame.length, (byte) 0);
                    }
                } catch (Throwable e) {
                    Arrays.fill(frame, 0, frame.length, (byte) 0);
                    throw e;
                }
                Arrays.fill(frame, 0, frame.length, (byte) 0);
                long elapsed = (System.nanoTime() - started) / 1000000L;
                int responseLength = response.length;
                if (window != null) {
                    window.receivedAt = ((Number) window.clock.invoke()).longValue();
                }
                LivePacket reply;
                try {
                    // Revocation is checked again before the response is decoded. The response
                    // buffer is zeroed whether or not decoding succeeds.
                    ensureAllowed(check, window);
                    reply = RpcCodec.decodeRequest(true, response);
                } catch (Throwable e) {
                    try {
                        StatsRegistry.INSTANCE.recordEvent(action, length, responseLength, elapsed, true, "ok");
                        throw e;
                    } finally {
                        Arrays.fill(response, 0, response.length, (byte) 0);
                    }
                }
                CborValue body = reply.payload;
                String kind = reply.kind;
                Arrays.fill(response, 0, response.length, (byte) 0);
                StatsRegistry stats = StatsRegistry.INSTANCE;
                kind.getClass();
                body.getClass();
                // Example: an ERROR_REPLY with text "LIMIT" is counted as "peer-LIMIT", and text
                // naming no code is counted as "peer-INVALID".
                boolean isError = kind.equals("ERROR_REPLY");
                ErrorCode3 invalid = ErrorCode3.INVALID;
                ImmutableEnumList entries = ErrorCode3.ENTRIES;
                String outcome;
                // For stats, a peer error is named "peer-<code>". Text that matches no ErrorCode3
                // name is counted as peer-INVALID.
                if (isError) {
                    entries.getClass();
                    ArrayIterator iterator = new ArrayIterator(0, entries);
                    Object match;
                    while (true) {
                        if (!iterator.hasNext()) {
                            match = null;
                            break;
                        }
                        match = iterator.next();
                        String name = ((ErrorCode3) match).name();
                        CborText text = body instanceof CborText ? (CborText) body : null;
                        if (Objects2.areEqual(name, text != null ? text.text : null)) {
                            break;
                        }
                    }
                    ErrorCode3 code = (ErrorCode3) match;
                    outcome = Strings.concat("peer-", (code == null ? invalid : code).name());
                } else {
                    outcome = "ok";
                }
                stats.recordEvent(action, length, responseLength, elapsed, true, outcome);
                // The reply must echo the call id and key id, come from the peer, and be addressed
                // to this member. It must also carry the same sequence; a reply with no sequence
                // fails here.
                if (reply.callId.equals(callId) && Objects2.areEqual(reply.sender, peerId)
                        && Objects2.areEqual(reply.recipient, this.localId)
                        && Objects2.areEqual(reply.keyId, keyId)) {
                    Long replySequence = reply.sequence;
                    if (replySequence != null && replySequence.longValue() == sequence) {
                        // A matched ERROR_REPLY is raised as its ErrorCode3, or as INVALID if the
                        // text names no code.
                        if (kind.equals("ERROR_REPLY")) {
                            CborText text = body instanceof CborText ? (CborText) body : null;
                            String name = text != null ? text.text : null;
                            entries.getClass();
                            ArrayIterator iterator = new ArrayIterator(0, entries);
                            Object match;
                            do {
                                if (!iterator.hasNext()) {
                                    match = null;
                                    break;
                                }
                                match = iterator.next();
                            } while (!Objects2.areEqual(((ErrorCode3) match).name(), name));
                            ErrorCode3 code = (ErrorCode3) match;
                            Log.raise(code != null ? code : invalid);
                            return null;
                        }
                        // A final revocation check, so a peer lost during decoding does not yield
                        // a reply.
                        ensureAllowed(check, window);
                        return reply;
                    }
                }
                ErrorReporter.fail("Failed requirement.");
                return null;
            }
            Operations.INSTANCE.getClass();
            action.getClass();
            switch (action) {
                case "TIME_PROBE":
                case "TABLE_LINE":
                case "PRESENCE_REQUEST":
                case "COPY_ACCEPT":
                case "VIEW_RENEW":
                case "END":
                case "OPEN":
                case "COMMENTS":
                case "COPY_RECEIPT_GET":
                case "COPY_OFFER":
                case "CATALOG":
                case "COMMENT":
                case "RECEIPT":
                default:
                    break;
            }
            // On the relay path, a content window on this thread is folded into the proceed check.
            LocalDeadlineWindow deadline = (LocalDeadlineWindow) holder.get();
            if (deadline != null) {
                proceed = new Action(shouldProceed, deadline, 13);
            }
            Long sequence;
            // A compare-and-set loop takes the next sequence, for example 5 becomes 6. A counter
            // already at Long.MAX_VALUE disables the epoch and raises LIMIT instead of wrapping.
            if (this.limited) {
                AtomicLong counter = (AtomicLong) MapUtils.getValueOrThrow(this.counters, peerId);
                long current;
                long next;
                do {
                    current = counter.get();
                    if (current == Long.MAX_VALUE) {
                        advanceEpoch();
                        Log.raise(ErrorCode3.LIMIT);
                        return null;
                    }
                    next = 1L + current;
                } while (!counter.compareAndSet(current, next));
                sequence = next;
            } else {
                sequence = null;
            }
            Slot callRef = new Slot();
            Slot nonceRef = new Slot();
            // This task fills callRef with the call id and nonceRef with the nonce, and returns
            // the channel used to seal and open this call.
            CerchiaLiveEnvelope channel = (CerchiaLiveEnvelope) new DispatchedTask(this, peerId, callRef, nonceRef, 3).invoke();
            LivePacket reply;
            try {
                CborOptions codec = RpcCodec.LIMITS;
                Object callId = callRef.value;
                if (callId == null) {
                    Objects2.throwUninitialized("callId");
                    throw null;
                }
                String callText = ((UUID) callId).toString();
                callText.getClass();
                String localId = this.localId;
                String secretId = this.secretId;
                // Relay requests carry secretId as their key id, not a per-peer key id.
                byte[] frame = RpcCodec.encodeRequest(new LivePacket(callText, action, localId, peerId, secretId, payload, sequence));
                byte[] sealed;
                try {
                    // The plain frame is zeroed as soon as it has been sealed, whether or not
                    // sealing succeeds.
                    sealed = (byte[]) new DispatchTask4(12, nonceRef, channel, frame, false).invoke();
                } finally {
                    Arrays.fill(frame, 0, frame.length, (byte) 0);
                }
                // The proceed check is applied before sending. When probing, it is applied again
                // after sentAt is sampled.
                ensureLive(proceed, window);
                if (window != null) {
                    window.sentAt = ((Number) window.clock.invoke()).longValue();
                    ensureLive(proceed, window);
                }
                // relay delivers the sealed bytes to the peer and returns its sealed response.
                byte[] response = (byte[]) this.relay.invoke(peerId, sealed, proceed);
                if (window != null) {
                    window.receivedAt = ((Number) window.clock.invoke()).longValue();
                }
                // Opens the response with the same nonce and channel, then decodes and checks it
                // against the call id, peer, sequence and proceed test.
                byte[] opened = (byte[]) new DispatchedTask(this, response, nonceRef, channel, 4).invoke();
                reply = (LivePacket) new Envelope2(opened, this, callRef, peerId, sequence, proceed, window, 0).invoke();
            } catch (Throwable e) {
                channel.close();
                Object nonce = nonceRef.value;
                if (nonce == null) {
                    Objects2.throwUninitialized("nonce");
                    throw null;
                }
                byte[] nonceBytes = (byte[]) nonce;
                Arrays.fill(nonceBytes, 0, nonceBytes.length, (byte) 0);
                throw e;
            }
            channel.close();
            Object nonce = nonceRef.value;
            if (nonce == null) {
                Objects2.throwUninitialized("nonce");
                throw null;
            }
            byte[] nonceBytes = (byte[]) nonce;
            Arrays.fill(nonceBytes, 0, nonceBytes.length, (byte) 0);
            return reply;
        } catch (Throwable thrown) {
            throw sneakyThrow(thrown);
        }
    }

    /**
     * The action name is the envelope's required "kind" field. No clock window is used, and the
     * proceed test is a StateSupplier bound to this envelope.
     */
    public final LivePacket sendEnvelope(String peerId, Envelope envelope) {
        String kind = (String) MapUtils.getValueOrThrow(envelope.fields, "kind");
        CborOptions codec = RpcCodec.LIMITS;
        return exchange(peerId, kind, RpcCodec.encodeEnvelope(envelope), null, new StateSupplier(this, envelope, 0));
    }

    /**
     * Only valid in enhanced mode for a roster peer other than the local member. Returns the
     * sentAt of the group state's latest sample for that peer, or 0 when there is no group state
     * or no sample yet. runProbe compares this value with clock.now().
     */
    public final long peerEpoch(String peerId) {
        peerId.getClass();
        if (this.enhanced && this.flags.containsKey(peerId)) {
            PeerGroupState state = this.groupState;
            if (state != null) {
                return state.lookupEntry(peerId).sample != null ? state.lookupEntry(peerId).sample.sentAt : 0L;
            }
            return 0L;
        }
        ErrorReporter.fail("Failed requirement.");
        return 0L;
    }

    /**
     * Checks the transport and the running flag first. Raises NOT_PRESENT until probeClock has
     * opened a session.
     */
    public final ShareSession currentSession() {
        ensureOpen();
        ShareSession liveSession = this.session;
        if (liveSession != null) {
            return liveSession;
        }
        Log.raise(ErrorCode3.NOT_PRESENT);
        return null;
    }

    /**
     * getAndSet makes this run once; later calls do nothing. The steps are: deactivate peer
     * entries so liveness checks fail, close the transport, drop the lifecycle and limiter,
     * disable the epoch, close the session, clear the cached maps under their own monitors, and
     * finally wipe the key.
     */
    @Override
    public final void close() {
        try {
            if (this.running.getAndSet(false)) {
                Iterable values = this.peerStates.values();
                values.getClass();
                for (PeerEntry entry : (Iterable<PeerEntry>) values) {
                    entry.active.set(false);
                }
                AutoCloseable closeable = this.dialog;
                if (closeable != null) {
                    if (closeable instanceof AutoCloseable) {
                        closeable.close();
                    } else if (closeable instanceof ExecutorService) {
                        // An executor other than the common pool is shut down and awaited. The
                        // first interrupt switches to shutdownNow, waiting continues until
                        // termination, and the interrupt flag is restored afterwards.
                        ExecutorService executorService = (ExecutorService) closeable;
                        if (executorService != ForkJoinPool.commonPool()) {
                            boolean terminated = executorService.isTerminated();
                            if (!terminated) {
                                executorService.shutdown();
                                boolean interrupted = false;
                                while (!terminated) {
                                    try {
                                        terminated = executorService.awaitTermination(1L, TimeUnit.DAYS);
                                    } catch (InterruptedException e) {
                                        if (!interrupted) {
                                            executorService.shutdownNow();
                                            interrupted = true;
                                        }
                                    }
                                }
                                if (interrupted) {
                                    Thread.currentThread().interrupt();
                                }
                            }
                        }
                    } else {
                        if (!(closeable instanceof TypedArray)) {
                            Log.unsupported();
                            return;
                        }
                        ((TypedArray) closeable).recycle();
                    }
                }
                this.lifecycle = null;
                this.limiter = null;
                advanceEpoch();
                ShareSession current = this.session;
                if (current != null) {
                    current.close();
                }
                synchronized (this.previews) {
                    this.previews.clear();
                }
                synchronized (this.hiddenViews) {
                    this.hiddenViews.clear();
                }
                synchronized (this.envelopes) {
                    this.envelopes.clear();
                }
                ByteArrays.wipe(this.keyBytes);
            }
        } catch (Throwable thrown) {
            throw sneakyThrow(thrown);
        }
    }

    /**
     * Sends the envelope and expects an ACTION_REPLY. For every kind except COMMENT, the decoded
     * response's "request" field must equal the request's "id".
     */
    public final Envelope call(String peerId, Envelope request) {
        LivePacket reply = sendEnvelope(peerId, request);
        requireSameId(reply, "ACTION_REPLY");
        CborOptions codec = RpcCodec.LIMITS;
        Envelope response = RpcCodec.decodeEnvelope(reply.payload, false);
        Map fields = request.fields;
        if (!Objects2.areEqual(fields.get("kind"), "COMMENT")
                && !Objects2.areEqual(response.fields.get("request"), fields.get("id"))) {
            ErrorReporter.fail("Failed requirement.");
            response = null;
        }
        return response;
    }

    /**
     * Publishes only while running and the epoch is enabled. Any throwable from currentSession or
     * publish becomes false instead of propagating.
     */
    public final boolean tryPublish(Envelope envelope) {
        if (this.running.get() && ((SocialEpoch) this.epoch.get()).enabled) {
            Object result;
            try {
                currentSession().publish(envelope);
                result = Boolean.TRUE;
            } catch (Throwable e) {
                result = new FailedResult(e);
            }
            Boolean failed = Boolean.FALSE;
            if ((Boolean) (result instanceof FailedResult ? failed : result)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Moves to a new, disabled epoch. Example: generation 4, enabled, becomes generation 5,
     * disabled. At Long.MAX_VALUE the generation stays there and running is cleared. If another
     * thread swapped the epoch first, the loop reads the new value and tries again.
     */
    public final SocialEpoch advanceEpoch() {
        while (true) {
            AtomicReference reference = this.epoch;
            SocialEpoch current = (SocialEpoch) reference.get();
            if (current.generation == Long.MAX_VALUE) {
                this.running.set(false);
            }
            SocialEpoch next = new SocialEpoch(current.generation != Long.MAX_VALUE ? current.generation + 1L : Long.MAX_VALUE, false);
            do {
                if (reference.compareAndSet(current, next)) {
                    return next;
                }
            } while (reference.get() == current);
        }
    }

    /**
     * The epoch is first advanced and disabled, so work started under the old epoch stops. Under
     * the session lock, the session id is refreshed and its per-session state reset. The new epoch
     * is then enabled only if nothing advanced it in between; otherwise this raises STALE.
     */
    public final void resetSession() {
        SocialEpoch advanced = advanceEpoch();
        ShareSession liveSession = currentSession();
        synchronized (liveSession) {
            liveSession.checkOpen();
            // An unexpired session id blocks a reset with INVALID. The new expiry is the session's
            // currentTime plus 10000, computed with addExact.
            if (liveSession.session != null && liveSession.currentTime() < liveSession.sessionExpiry) {
                ErrorCode3 err = ErrorCode3.INVALID;
                throw new RejectedOperationException(err);
            }
            liveSession.reset();
            liveSession.sequence = 0L;
            liveSession.seen.clear();
            liveSession.session = ShareSession.newUuid();
            liveSession.sessionExpiry = Math.addExact(liveSession.currentTime(), 10000L);
        }
        // Example: this call advanced to generation 5, then a concurrent close advanced to 6. The
        // compare-and-set fails, the reference no longer equals the advanced epoch, and STALE is
        // raised.
        if (this.running.get()) {
            AtomicReference reference = this.epoch;
            SocialEpoch active = new SocialEpoch(advanced.generation, true);
            do {
                if (reference.compareAndSet(advanced, active)) {
                    return;
                }
            } while (reference.get() == advanced);
        }
        Log.raise(ErrorCode3.STALE);
    }

    /**
     * Handles one inbound frame from peerId. The peer's key must match, the request must come from
     * that peer to this member under the entry's key id, and the lane must fit the action. The
     * sequence must pass the replay window. The reply is built and encoded, and is returned only
     * if the peer and policy are still live.
     */
    public final PendingGrant openFrame(String peerId, SharedSecret address, byte[] bytes, RequestPolicy extras) {
        try {
            Pair peer = lookupPeer(peerId, address);
            PeerEntry entry = (PeerEntry) peer.first;
            Task alive = (Task) peer.second;
            Action live = new Action(alive, extras, 14);
            CborOptions codec = RpcCodec.LIMITS;
            LivePacket request = RpcCodec.decodeRequest(true, bytes);
            if (Objects2.areEqual(request.sender, peerId) && Objects2.areEqual(request.recipient, this.localId)
                    && Objects2.areEqual(request.keyId, entry.keyId)) {
                if (extras != null) {
                    // The lane the transport assigned must equal the action's lane from kindOf,
                    // and a DATA request needs a local window.
                    if (extras.type != kindOf(request.kind)) {
                        ErrorReporter.fail("RPC operation/lane mismatch");
                        return null;
                    }
                    if (extras.type == ChannelKind.DATA && extras.payload == null) {
                        ErrorReporter.fail("Local DATA window required");
                        return null;
                    }
                    // A shed request may only be a PREVIEW; it is answered with a LIMIT error and
                    // not handled.
                    if (extras.shed && !Objects2.areEqual(request.kind, "PREVIEW")) {
                        ErrorReporter.fail("Only a PREVIEW is shed");
                        return null;
                    }
                    LocalDeadlineWindow deadline = extras.payload;
                    if (deadline != null) {
                        deadline.throwIfFailed();
                    }
                }
                ReplayWindow replay = entry.replay;
                Long sequence = request.sequence;
                if (sequence != null) {
                    long value = sequence.longValue();
                    // Sliding window over the last 64 sequence numbers rejects replays.
                    synchronized (replay) {
                        // Example with highest=10: value 12 shifts the mask left by 2, sets bit 0
                        // and makes 12 the highest. Value 11 then has offset 1 and sets bit 2; a
                        // second 11 finds that bit set and is refused. Offsets of 64 or more,
                        // non-positive values and jumps of 64 or more (which reset the mask to 1)
                        // follow the same rules.
                        if (value <= 0L) {
                            throw new IllegalArgumentException("Failed requirement.");
                        }
                        long highest = replay.highest;
                        long reset = 1L;
                        if (value > highest) {
                            long shift = value - highest;
                            replay.mask = shift < 64L ? 1L | replay.mask << (int) shift : reset;
                            replay.highest = value;
                        } else {
                            long offset = highest - value;
                            if (offset >= 64L) {
                                throw new IllegalArgumentException("Failed requirement.");
                            }
                            long bit = 1L << (int) offset;
                            long mask = replay.mask;
                            if ((mask & bit) != 0L) {
                                throw new IllegalArgumentException("Failed requirement.");
                            }
                            replay.mask = bit | mask;
                        }
                    }
                    ReplyFrame reply;
                    if (extras != null && extras.shed) {
                        synchronized (StatsRegistry.INSTANCE) {
                        }
                        reply = new ReplyFrame("ERROR_REPLY", new CborText("LIMIT"), live);
                    } else {
                        // The request is handled with the current generation saved on this thread.
                        // A RejectedOperationException becomes an ERROR_REPLY whose text is the
                        // reason name.
                        try {
                            reply = (ReplyFrame) withSavedEpoch(new DispatchTask4(this, live, request, 15));
                        } catch (RejectedOperationException e) {
                            reply = new ReplyFrame("ERROR_REPLY", new CborText(e.reason.name()), live);
                        }
                    }
                    Action confirmed = new Action(live, reply, 12);
                    // Refused as REVOKED if the peer or policy stopped being live while the reply
                    // was prepared.
                    if (!(Boolean) confirmed.invoke()) {
                        throw new LoopbackTransportException(CloseReason.REVOKED);
                    }
                    // The response echoes the request's call id and sequence, and is addressed
                    // back to the peer under the same key id.
                    LivePacket response = new LivePacket(request.callId, reply.kind, this.localId, peerId,
                            entry.keyId, reply.payload, request.sequence);
                    CborOptions encoder = RpcCodec.LIMITS;
                    // Under the relayed policy, only a TRANSFER_REPLY to a COPY_ACCEPT is sealed
                    // with sealTransfer.
                    byte[] encoded = RpcCodec.encodeRequest(this.relayed && Objects2.areEqual(request.kind, "COPY_ACCEPT")
                            && Objects2.areEqual(reply.kind, "TRANSFER_REPLY") ? CodecUtil.sealTransfer(response, false) : response);
                    StatsRegistry stats = StatsRegistry.INSTANCE;
                    String kind = request.kind;
                    synchronized (stats) {
                        kind.getClass();
                        if (StatsRegistry.entryFor(kind) == null) {
                        }
                    }
                    try {
                        return new PendingGrant(confirmed, encoded);
                    } finally {
                        Arrays.fill(encoded, 0, encoded.length, (byte) 0);
                    }
                }
                // A request without a sequence is refused.
                Log.illegalState("Required value was null.");
                return null;
            }
            ErrorReporter.fail("Failed requirement.");
            return null;
        } catch (Throwable thrown) {
            throw sneakyThrow(thrown);
        }
    }

    /**
     * Nested calls restore the outer generation afterwards, and the outermost call removes the
     * thread-local again.
     */
    public final Object withSavedEpoch(Task task) {
        ThreadLocal saved = this.savedEpoch;
        Long previous = (Long) saved.get();
        saved.set(((SocialEpoch) this.epoch.get()).generation);
        try {
            return runWithinScope(task);
        } finally {
            if (previous == null) {
                saved.remove();
            } else {
                saved.set(previous);
            }
        }
    }

    /**
     * Under the session lock, the artifact is looked up first. Each comment record is validated
     * and must have "id", "sender" and "text" fields, or getValueOrThrow fails.
     */
    public final ArrayList listComments(String artifactId) {
        artifactId.getClass();
        ShareSession liveSession = currentSession();
        ArrayList comments;
        synchronized (liveSession) {
            liveSession.findLocalObject(artifactId);
            ArrayList records = liveSession.commentsFor(artifactId);
            comments = new ArrayList<>(CollectionUtil.sizeOrDefault(records));
            int size = records.size();
            for (int index = 0; index < size; index++) {
                StoredRecord record = (StoredRecord) records.get(index);
                liveSession.validateEntry(record);
                comments.add(new ObjectComment((String) MapUtils.getValueOrThrow(record.fields, "id"),
                        (String) MapUtils.getValueOrThrow(record.fields, "sender"),
                        (String) MapUtils.getValueOrThrow(record.fields, "text")));
            }
        }
        return comments;
    }

    public final String fetchObject(String objectId) {
        objectId.getClass();
        ShareSession liveSession = currentSession();
        String content;
        synchronized (liveSession) {
            // Called first on the object id, before the store is scanned.
            liveSession.findLocalObject(objectId);
            // Returns the first LOCAL_OBJECT record for this object. If there is none, it throws
            // NoSuchElementException rather than an ErrorCode3.
            Iterator iterator = liveSession.store.records().iterator();
            StoredRecord record;
            do {
                if (!iterator.hasNext()) {
                    throw new NoSuchElementException("Collection contains no element matching the predicate.");
                }
                record = (StoredRecord) iterator.next();
            } while (!record.title.equals("LOCAL_OBJECT") || !Objects2.areEqual(record.fields.get("object"), objectId));
            content = liveSession.contentOf(record);
        }
        return content;
    }

    /**
     * Acts only when the lost key is the peer's current key and the entry was still active.
     * getAndSet makes this happen once per entry, and a peer that has already re-keyed keeps its
     * new entry. Errors from forgetPeer are ignored so the cached previews are still dropped.
     */
    public final synchronized void onPeerKey(String peerId, byte[] peerPublicKey) {
        PeerEntry entry = (PeerEntry) this.peerStates.get(peerId);
        if (entry == null) {
            return;
        }
        if (entry.keyId.equals(ByteArrays.join(peerPublicKey, new Digester(9))) && entry.active.getAndSet(false)) {
            if (this.running.get()) {
                try {
                    ShareSession current = this.session;
                    if (current != null) {
                        current.forgetPeer(peerId);
                    }
                } catch (Throwable ignored) {
                }
            }
            synchronized (this.previews) {
                Iterable entries = this.previews.entrySet();
                entries.getClass();
                Iterator iterator = entries.iterator();
                while (iterator.hasNext()) {
                    Map.Entry preview = (Map.Entry) iterator.next();
                    preview.getClass();
                    if (Objects2.areEqual(((Envelope) preview.getValue()).fields.get("sender"), peerId)) {
                        iterator.remove();
                    }
                }
            }
        }
    }

    /**
     * Returns an empty list instead of raising while closed or disabled.
     */
    public final List listIssued() {
        if (this.running.get() && ((SocialEpoch) this.epoch.get()).enabled) {
            return (List) runIfActive(new CacheJob(this, 0));
        }
        return EmptyList.INSTANCE;
    }

    /**
     * Validates and stores one local object under the session lock. The limits: title non-blank,
     * at most 120 code points and within checkUtf8Length(128). Content 1 to 262144 bytes, and TEXT
     * at most 4096 bytes of well-formed text in TextCharsets.DEFAULT. At most 16 live local
     * objects. A failed title or size bound raises LIMIT.
     */
    public final ObjectDescription publishObject(String title, ObjectKind kind, byte[] contentBytes, String recipientId) {
        kind.getClass();
        ShareSession liveSession = currentSession();
        synchronized (liveSession) {
            liveSession.checkOpen();
            Long none = null;
            String heldView;
            // A reservation for one recipient requires a long lease and the
            // PRODUCT_TEXT_PHOTO_PDF_V1 profile. The recipient must be another group member, a
            // session id must exist, and the recipient must not be exhausted.
            if (recipientId != null) {
                if (!liveSession.longLease || liveSession.profile != ContentProfile.PRODUCT_TEXT_PHOTO_PDF_V1) {
                    ErrorCode3 err = ErrorCode3.INVALID;
                    throw new RejectedOperationException(err);
                }
                if (recipientId.equals(liveSession.localId) || !((Set) liveSession.group.memberIds).contains(recipientId)) {
                    ErrorCode3 err = ErrorCode3.UNAUTHORIZED;
                    throw new RejectedOperationException(err);
                }
                heldView = liveSession.requireSession();
                liveSession.checkNotExhausted(recipientId);
            } else {
                heldView = null;
            }
            Long reservationEpoch = recipientId != null ? Long.valueOf(liveSession.counterFor(recipientId)) : none;
            if (liveSession.legacyMode && kind == ObjectKind.PDF) {
                ErrorCode3 err = ErrorCode3.INVALID;
                throw new RejectedOperationException(err);
            }
            liveSession.checkPreviewBytes(kind, contentBytes);
            // forwardPages is called once with false before the size checks and again with true
            // once every check has passed.
            liveSession.forwardPages(kind, contentBytes, false);
            if (!StringUtils.isBlank(title) && title.codePointCount(0, title.length()) <= 120) {
                int length = contentBytes.length;
                if (1 <= length && length < 262145) {
                    liveSession.checkUtf8Length(128, title);
                    if (kind == ObjectKind.TEXT) {
                        if (contentBytes.length > 4096) {
                            ErrorCode3 err = ErrorCode3.LIMIT;
                            throw new RejectedOperationException(err);
                        }
                        try {
                            CharsetDecoder decoder = TextCharsets.DEFAULT.newDecoder();
                            CodingErrorAction action = CodingErrorAction.REPORT;
                            decoder.onMalformedInput(action).onUnmappableCharacter(action).decode(ByteBuffer.wrap(contentBytes));
                        } catch (Exception e) {
                            ErrorCode3 err = ErrorCode3.INVALID;
                            throw new RejectedOperationException(err);
                        }
                    }
                    // With 15 live objects a 16th is accepted, and a 17th is refused with LIMIT.
                    if (liveSession.liveLocalObjects().size() >= 16) {
                        ErrorCode3 err = ErrorCode3.LIMIT;
                        throw new RejectedOperationException(err);
                    }
                    liveSession.forwardPages(kind, contentBytes, true);
                    String objectId = ShareSession.newUuid();
                    String owner = liveSession.localId;
                    int size = contentBytes.length;
                    String digest = Curve25519Field.digest(contentBytes);
                    // The object starts at version 1. Its id is a fresh UUID, and the digest is
                    // computed over the content bytes.
                    ObjectDescription description = new ObjectDescription(objectId, owner, 1L, title, kind, size, digest);
                    CerchiaLedger sessionLedger = liveSession.codec;
                    LinkedHashMap fields = MapExtensions.b1(liveSession.baseFields("LOCAL_OBJECT", liveSession.localId),
                            ShareSession.describeObject(description));
                    Map reservation;
                    if (recipientId != null) {
                        // A reserved object's signed fields also carry "reservedFor"; an
                        // unreserved one adds nothing.
                        reservation = Collections.singletonMap("reservedFor", recipientId);
                        reservation.getClass();
                    } else {
                        reservation = Empty2.INSTANCE;
                    }
                    Envelope envelope = sessionLedger.signMessage(MapExtensions.b1(fields, reservation));
                    // Stored as "object:" plus the id. The persist callback carries the recipient,
                    // held session id and reservation epoch.
                    StoredRecord record = ShareSession.toRecord("object:".concat(objectId), "LOCAL_OBJECT", envelope, contentBytes);
                    liveSession.persist(record, new DispatchedTask((Object) liveSession, (Object) recipientId, (Object) heldView,
                            (Object) reservationEpoch, 8));
                    return description;
                }
            }
            ErrorCode3 err = ErrorCode3.LIMIT;
            throw new RejectedOperationException(err);
        }
    }

    /**
     * A missing copy, or a record under the copy name that is not titled COPY, is refused as
     * STALE.
     */
    public final LocalObject openCopy(String objectId) {
        objectId.getClass();
        ShareSession liveSession = currentSession();
        synchronized (liveSession) {
            liveSession.checkOpen();
            StoredRecord record = copyRecord(liveSession, objectId);
            if (record == null) {
                ErrorCode3 err = ErrorCode3.STALE;
                throw new RejectedOperationException(err);
            }
            liveSession.validateEntry(record);
            if (!record.title.equals("COPY")) {
                ErrorCode3 err = ErrorCode3.STALE;
                throw new RejectedOperationException(err);
            }
            return liveSession.acceptObject(record.fields, record.getPayload(), false);
        }
    }

    /** The stored copy of [objectId] this member holds, or null while it has none. */
    public final StoredRecord findSession(String objectId) {
        ShareSession liveSession = currentSession();
        synchronized (liveSession) {
            liveSession.checkOpen();
            return copyRecord(liveSession, objectId);
        }
    }

    /** The stored copy kept for the delivery deliveryId, or null while there is none. */
    public final StoredRecord findEntry(String deliveryId) {
        return findSession(deliveryId);
    }

    /** The session's stored copy of objectId, or null. */
    private static StoredRecord copyRecord(ShareSession liveSession, String objectId) {
        for (Object record : liveSession.store.records()) {
            // Matches on the record name only; openCopy checks the title separately.
            if (Objects2.areEqual(((StoredRecord) record).name, "copy:" + objectId)) {
                return (StoredRecord) record;
            }
        }
        return null;
    }

    /**
     * Every COPY record is validated and must carry a "delivery" field. The ids are returned in
     * store order.
     */
    public final ArrayList listDeliveries() {
        ShareSession liveSession = currentSession();
        ArrayList deliveries;
        synchronized (liveSession) {
            liveSession.checkOpen();
            Iterable records = liveSession.store.records();
            ArrayList copies = new ArrayList<>();
            for (Object record : records) {
                if (((StoredRecord) record).title.equals("COPY")) {
                    copies.add(record);
                }
            }
            deliveries = new ArrayList<>(CollectionUtil.sizeOrDefault(copies));
            int size = copies.size();
            for (int index = 0; index < size; index++) {
                StoredRecord record = (StoredRecord) copies.get(index);
                liveSession.validateEntry(record);
                deliveries.add((String) MapUtils.getValueOrThrow(record.fields, "delivery"));
            }
        }
        return deliveries;
    }

    /**
     * One probe per peer at a time, guarded by its busy flag, which is cleared on every exit. Two
     * attempts are allowed, each needing a round trip of at most 1000; a third pass sets exhausted
     * and fails INVALID. On success the sample is applied to the fence. On failure the fence is
     * ended, and the peer may be forgotten.
     */
    public final void runProbe(String peerId) {
        try {
            peerId.getClass();
            if (!this.enhanced) {
                Log.illegalState("Check failed.");
                return;
            }
            AtomicBoolean busy = (AtomicBoolean) this.flags.get(peerId);
            // A peer outside the roster, or the local member itself, is UNAUTHORIZED.
            if (busy == null) {
                Log.raise(ErrorCode3.UNAUTHORIZED);
                return;
            }
            if (!busy.compareAndSet(false, true)) {
                Log.illegalState("Check failed.");
                return;
            }
            SocialEpoch snapshot = (SocialEpoch) this.epoch.get();
            PeerEntry entry = (PeerEntry) this.peerStates.get(peerId);
            try {
                ShareSession liveSession = null;
                CommitTicket fence = null;
                DispatcherClockProbe probe = null;
                boolean fenced = false;
                boolean exhausted = false;
                Exception failure;
                try {
                    if (!this.running.get() || !snapshot.enabled) {
                        throw new IllegalStateException("Check failed.");
                    }
                    liveSession = currentSession();
                    // A fence is opened before probing. If the peer's last sample lies ahead of
                    // the local clock, checkPeer decides whether the peer counts as fenced, with a
                    // throwable counted as not fenced.
                    fence = liveSession.beginFence(peerId);
                    if (peerEpoch(peerId) > this.clock.now()) {
                        Object checked;
                        try {
                            checked = liveSession.checkPeer(peerId);
                        } catch (Throwable e) {
                            checked = new FailedResult(e);
                        }
                        Boolean failed = Boolean.FALSE;
                        fenced = (Boolean) (checked instanceof FailedResult ? failed : checked);
                    }
                    probe = new DispatcherClockProbe(this, snapshot);
                    int attempt = 0;
                    PeerClockSample sample = null;
                    while (true) {
                        if (attempt >= 2) {
                            exhausted = true;
                            throw new RejectedOperationException(ErrorCode3.INVALID);
                        }
                        ProbeRef sampler = new ProbeRef(0, probe, DispatcherClockProbe.class, "sample", "sample()J", 2);
                        ClockWindow window = new ClockWindow(0, sampler);
                        long sent = probe.now();
                        if (sent > 9223372036854655807L) {
                            throw new RejectedOperationException(ErrorCode3.INVALID);
                        }
                        CborNull body = CborNull.INSTANCE;
                        ProbeRef allowed = new ProbeRef(0, probe, DispatcherClockProbe.class, "allowed", "allowed()Z", 3);
                        LivePacket reply = exchange(peerId, "TIME_PROBE", body, window, allowed);
                        long received = probe.stamp();
                        requireSameId(reply, "TIME_REPLY");
                        CborValue payload = reply.payload;
                        CborInteger time = payload instanceof CborInteger ? (CborInteger) payload : null;
                        if (time == null) {
                            throw new RejectedOperationException(ErrorCode3.INVALID);
                        }
                        long peerTime = time.value;
                        long windowSent = window.sentAt;
                        long windowReceived = window.receivedAt;
                        if (peerTime < 0L || sent > windowSent || windowSent > windowReceived || windowReceived > received
                                || sample != null && (sent < sample.sentAt || peerTime < sample.remoteAt)) {
                            throw new RejectedOperationException(ErrorCode3.INVALID);
                        }
                        probe.now();
                        sample = new PeerClockSample(sent, peerTime, received, peerId);
                        if (received - sent > 1000L) {
                            attempt++;
                            continue;
                        }
                        liveSession.applyFence(fence, sample);
                        probe.now();
                        busy.set(false);
                        return;
                    }
                } catch (Exception e) {
                    failure = e;
                }
                if (fence != null && liveSession != null) {
                    try {
                        liveSession.endFence(fence);
                    } catch (Throwable ignored) {
                    }
                }
                // The peer is kept only if it was fenced, the probe recorded no failure, and
                // either the attempts ran out or the transport closed for DEADLINE, BUSY or
                // REVOKED. In every other case it is forgotten.
                if (!fenced || (probe != null ? probe.failure() : null) != null || !exhausted
                        && (!(failure instanceof LoopbackTransportException)
                                || !ByteArrays.toSet(new CloseReason[]{CloseReason.DEADLINE, CloseReason.BUSY, CloseReason.REVOKED})
                                        .contains(((LoopbackTransportException) failure).endpoint))) {
                    synchronized (this) {
                        // Nothing is forgotten if the dispatcher closed or the epoch changed since
                        // the probe began.
                        if (this.running.get() && this.epoch.get() == snapshot) {
                            // A re-keyed peer is left to its new entry.
                            if (this.dialog == null || this.peerStates.get(peerId) == entry) {
                                if (liveSession != null) {
                                    try {
                                        liveSession.forgetPeer(peerId);
                                    } catch (Throwable ignored) {
                                    }
                                }
                            }
                        }
                    }
                }
                // Failures map to a RejectedOperationException the same way as in probeClock.
                ErrorCode3 reason = null;
                if (failure instanceof ProbeAbortedException) {
                    reason = ((ProbeAbortedException) failure).reason;
                } else if (failure instanceof RelayException) {
                    if (probe != null) {
                        reason = probe.failure();
                    }
                } else if (failure instanceof LoopbackTransportException
                        && ((LoopbackTransportException) failure).endpoint == CloseReason.REVOKED && probe != null) {
                    reason = probe.failure();
                }
                throw reason != null ? new RejectedOperationException(reason) : failure;
            } catch (Throwable e) {
                busy.set(false);
                throw e;
            }
        } catch (Throwable thrown) {
            throw sneakyThrow(thrown);
        }
    }

    /**
     * Parsing and replay checks happen under the session lock. The limiter is asked for a grant
     * outside it. A missing grant, a throwing limiter or a grant already closed ends in LIMIT. A
     * LIMIT from rendering is rethrown as it is.
     */
    public final PreviewResult previewFor(ShareSession liveSession, Envelope request) {
        int size;
        ObjectDescription description;
        synchronized (liveSession) {
            if (!liveSession.longLease) {
                ErrorCode3 err = ErrorCode3.INVALID;
                throw new RejectedOperationException(err);
            }
            Map fields = ShareSession.receiveRequest(liveSession, request, "PREVIEW", ShareSession.PREVIEW_KEYS);
            size = ShareSession.parsePart(fields);
            liveSession.checkPreviewReplay(fields);
            description = liveSession.parseObject(liveSession.findObjectFor((String) MapUtils.getValueOrThrow(fields, "object"),
                    (String) MapUtils.getValueOrThrow(fields, "sender")).fields);
        }
        PreviewGrant grant;
        try {
            BiFunction2 currentLimiter = this.limiter;
            if (currentLimiter != null) {
                grant = (PreviewGrant) currentLimiter.apply(description, size);
            } else {
                grant = null;
            }
        } catch (Exception e) {
            grant = null;
        }
        if (grant != null) {
            boolean closed;
            synchronized (grant) {
                closed = grant.closed;
            }
            if (!closed) {
                PreviewResult result;
                try {
                    result = liveSession.renderPreview(request, grant);
                } catch (RejectedOperationException e) {
                    if (e.reason == ErrorCode3.LIMIT) {
                        boolean closedNow;
                        synchronized (grant) {
                            closedNow = grant.closed;
                        }
                        if (closedNow) {
                            synchronized (StatsRegistry.INSTANCE) {
                                StatsRegistry.levelFor(size).getClass();
                            }
                        }
                    }
                    throw e;
                }
                synchronized (StatsRegistry.INSTANCE) {
                    StatsRegistry.levelFor(size).getClass();
                }
                return result;
            }
        }
        synchronized (StatsRegistry.INSTANCE) {
            StatsRegistry.levelFor(size).getClass();
        }
        Log.raise(ErrorCode3.LIMIT);
        return null;
    }

    @Override
    public final String toString() {
        // Keeps ids and keys out of logs and error text.
        return "CerchiaLivePeer(REDACTED)";
    }

    /**
     * Seals one call frame as the receiving side opens it: the 16-byte call nonce, a 153-byte
     * header (magic, call context, our identity and device, our role, the send sequence, the
     * plaintext length and the KEM encapsulation) and the AEAD ciphertext bound to the header.
     */
    public static byte[] sealCallFrame(Slot nonceRef, Object callChannel, byte[] frame) {
        // The frame is sealed under the channel's monitor, so the send counter and header stay in
        // step.
        CerchiaLiveEnvelope channel = (CerchiaLiveEnvelope) callChannel;
        Object nonce = nonceRef.value;
        if (nonce == null) {
            Objects2.throwUninitialized("nonce");
            throw null;
        }
        synchronized (channel) {
            // A closed channel, or one without a remote key, refuses to seal.
            if (channel.closed || channel.remoteKey == null) {
                throw new EnvelopeRejectedException(ConnectionState2.CLOSED);
            }
            // Frames must be 1 to 307200 bytes long.
            if (frame.length < 1 || frame.length > 307200) {
                throw new EnvelopeRejectedException(ConnectionState2.LIMIT);
            }
            // The counter is written as a 4-byte int, so values up to 4294967295 are accepted.
            if (channel.sendCounter > 4294967295L) {
                throw new EnvelopeRejectedException(ConnectionState2.SEQUENCE);
            }
            byte[] header = new byte[153];
            byte[] label = CerchiaLiveEnvelope.INFO_LABEL;
            byte[] aad = new byte[label.length + 121];
            byte[] secret = null;
            try {
                // Header layout: bytes 0–15 suite prefix, 16–47 channel.secret, 48–79 person id,
                // 80–111 local public key, 112 role, 113–116 send counter, 117–120 frame length,
                // 121–152 encapsulation.
                System.arraycopy(CerchiaLiveEnvelope.SUITE_PREFIX, 0, header, 0, 16);
                System.arraycopy(channel.secret, 0, header, 16, 32);
                System.arraycopy(channel.localKey.identity.personId.toBytes(), 0, header, 48, 32);
                System.arraycopy(channel.localPublic, 0, header, 80, 32);
                header[112] = channel.role;
                java.nio.ByteBuffer.wrap(header).putInt(113, (int) channel.sendCounter).putInt(117, frame.length);
                System.arraycopy(label, 0, aad, 0, label.length);
                // The AAD is the info label followed by the first 121 header bytes, so it covers
                // everything except the encapsulation, which is filled in afterwards.
                System.arraycopy(header, 0, aad, label.length, 121);
                Sealing sealing = new Sealing();
                byte[] encapsulated = new byte[32];
                secret = sealing.kem.encapsulate(KotlinSupport.keyBytesOf(channel.localKey), KotlinSupport.publicKeyOf(channel.remoteKey), encapsulated);
                System.arraycopy(encapsulated, 0, header, 121, 32);
                byte[] ciphertext = sealing.sender((byte) 2, secret, aad).aead.seal(header, frame);
                // The output is the 16-byte nonce, the 153-byte header and the ciphertext. For
                // example, a 100-byte frame gives 169 bytes plus the ciphertext length.
                byte[] sealed = new byte[16 + header.length + ciphertext.length];
                System.arraycopy((byte[]) nonce, 0, sealed, 0, 16);
                System.arraycopy(header, 0, sealed, 16, header.length);
                System.arraycopy(ciphertext, 0, sealed, 16 + header.length, ciphertext.length);
                // The counter advances only after a successful seal. The AAD and shared secret are
                // zeroed in finally either way.
                channel.sendCounter += 1L;
                return sealed;
            } finally {
                java.util.Arrays.fill(aad, (byte) 0);
                if (secret != null) {
                    java.util.Arrays.fill(secret, (byte) 0);
                }
            }
        }
    }

    /**
     * The roster a call context binds: SHA-256 over the member ids (32 bytes each) in sorted
     * order, so that every member computes it alike.
     */
    public final byte[] rosterDigest() throws java.security.NoSuchAlgorithmException {
        java.security.MessageDigest digest = java.security.MessageDigest.getInstance("SHA-256");
        // Sorting with a TreeSet fixes the order. Roster ids {b, a} are hashed as a then b on
        // every member.
        for (Object id : new java.util.TreeSet(this.membersById.keySet())) {
            digest.update(new HexDigest((String) id).toBytes());
        }
        return digest.digest();
    }

    /**
     * The epoch a call context binds: the id of the shared key every member is on (secretId), so
     * both ends of a call derive the same context and a key change gives a new one.
     */
    public final byte[] epochBytes() {
        // The UTF-8 bytes of secretId.
        return this.secretId.getBytes(java.nio.charset.StandardCharsets.UTF_8);
    }

    /**
     * The epoch is captured once. The task runs only if the dispatcher is running, that epoch is
     * enabled and still current; it is wrapped with the epoch so it can check again later.
     * Otherwise this raises NOT_PRESENT.
     */
    public final Object runIfActive(Task task) {
        AtomicReference reference = this.epoch;
        SocialEpoch current = (SocialEpoch) reference.get();
        if (this.running.get() && current.enabled && reference.get() == current) {
            return runWithinScope(new DispatchTask4(task, this, current, 14));
        }
        Log.raise(ErrorCode3.NOT_PRESENT);
        return null;
    }

    public final Set reservedIds() {
        ShareSession current = this.session;
        Set ids;
        if (current != null) {
            // The reserved ids are copied under the session lock. An empty set is returned when no
            // session exists.
            synchronized (current) {
                Set keys = current.reserved.keySet();
                keys.getClass();
                ids = Lists.toSet(keys);
            }
        } else {
            ids = null;
        }
        if (ids == null) {
            return EmptySet.INSTANCE;
        }
        return ids;
    }

    public final void ensureOpen() {
        SecretStore transport = this.dialog;
        // A transport that stopped being ready closes the dispatcher, and the running check below
        // then fails with "Live epoch is closed".
        if (transport != null && !transport.isReady()) {
            close();
        }
        if (this.running.get()) {
            return;
        }
        Log.illegalState("Live epoch is closed");
    }

    public final Object runWithinScope(Task task) {
        ThreadLocal pending = this.pendingList;
        // A nested call reuses the outer list. Only the outermost call creates the pending list
        // and removes it.
        if (pending.get() != null) {
            return task.invoke();
        }
        pending.set(new ArrayList<>());
        try {
            return task.invoke();
        } finally {
            pending.remove();
        }
    }

    public final synchronized void registerPeer(String peerId, byte[] peerPublicKey) {
        ensureOpen();
        // Requires a transport, a 32-byte key and a roster peer other than the local member.
        // Re-registering the same key is refused.
        if (this.dialog == null || peerPublicKey.length != 32 || !this.membersById.containsKey(peerId) || peerId.equals(this.localId)) {
            throw new IllegalArgumentException("Failed requirement.");
        }
        String keyId = ByteArrays.join(peerPublicKey, new Digester(9));
        PeerEntry current = (PeerEntry) this.peerStates.get(peerId);
        if (current != null && current.keyId.equals(keyId)) {
            throw new IllegalArgumentException("Failed requirement.");
        }
        if (current != null) {
            // The old entry is deactivated so calls in flight on the old key fail their liveness
            // checks. The session then rotates the peer to the new key id, and previews sent by
            // the peer are dropped.
            current.active.set(false);
        }
        currentSession().rotatePeer(peerId, keyId);
        synchronized (this.previews) {
            Iterable entries = this.previews.entrySet();
            entries.getClass();
            Iterator iterator = entries.iterator();
            while (iterator.hasNext()) {
                Map.Entry preview = (Map.Entry) iterator.next();
                preview.getClass();
                if (Objects2.areEqual(((Envelope) preview.getValue()).fields.get("sender"), peerId)) {
                    iterator.remove();
                }
            }
        }
        this.peerStates.put(peerId, new PeerEntry(keyId));
    }

    public final void withdrawObject(String objectId) {
        objectId.getClass();
        ShareSession liveSession = currentSession();
        synchronized (liveSession) {
            liveSession.checkOpen();
            // Outside legacy mode, the local object is withdrawn and a signed WITHDRAWN record
            // "withdraw:<id>" is appended. Copy grants and pending requests naming the object are
            // then removed. Legacy mode uses withdrawRemote instead.
            if (!liveSession.legacyMode) {
                liveSession.withdrawLocal(objectId);
                CerchiaLedger sessionLedger = liveSession.codec;
                Map header = liveSession.baseFields("WITHDRAWN", liveSession.localId);
                Map target = Collections.singletonMap("object", objectId);
                target.getClass();
                Envelope envelope = sessionLedger.signMessage(MapExtensions.b1(header, target));
                liveSession.append(ShareSession.toRecord("withdraw:".concat(objectId), "WITHDRAWN", envelope, new byte[0]),
                        new StoreCallback(liveSession, 2));
                Iterable offers = liveSession.copyGrants.entrySet();
                offers.getClass();
                Iterator iterator = offers.iterator();
                while (iterator.hasNext()) {
                    Map.Entry offer = (Map.Entry) iterator.next();
                    offer.getClass();
                    if (Objects2.areEqual(((Envelope) offer.getValue()).fields.get("object"), objectId)) {
                        iterator.remove();
                    }
                }
                Iterable requests = liveSession.requests.entrySet();
                requests.getClass();
                Iterator requestIterator = requests.iterator();
                while (requestIterator.hasNext()) {
                    Map.Entry pending = (Map.Entry) requestIterator.next();
                    pending.getClass();
                    if (Objects2.areEqual(((Envelope) pending.getValue()).fields.get("object"), objectId)) {
                        requestIterator.remove();
                    }
                }
                return;
            }
            liveSession.withdrawRemote(objectId);
        }
    }

    /**
     * A copy offer may still go out while the dispatcher runs under an enabled epoch and the
     * session still holds this offer under its delivery id.
     */
    public final boolean dispatch(Envelope offer) {
        ShareSession current = this.session;
        if (!(Boolean) this.snapshot.get() || current == null) {
            return false;
        }
        synchronized (current) {
            // Compared by identity, so an offer replaced under the same delivery id no longer
            // counts.
            return current.copyGrants.get(offer.fields.get("delivery")) == offer;
        }
    }

    /** Starts the live session: the first reset opens a session id and activates the epoch. */
    public final void start() {
        resetSession();
    }

    /**
     * An alias of close, so repeated calls do nothing.
     */
    public final void release() {
        close();
    }

    /**
     * An alias of close, so repeated calls do nothing.
     */
    public final void releaseResources() {
        close();
    }

    /** The delivery ids of the copies this member keeps. */
    public final ArrayList names() {
        return listDeliveries();
    }

    public final Set getKnownIds() {
        // The delivery ids from listDeliveries as a set, with duplicates collapsed.
        return Lists.toSet(listDeliveries());
    }

    /** The ids of the things this member put on the table that the store still holds. */
    public final Set ids() {
        ShareSession liveSession = currentSession();
        LinkedHashSet ids = new LinkedHashSet();
        synchronized (liveSession) {
            // Takes the "object" field of each live local record under the session lock.
            for (Object record : liveSession.liveLocalObjects()) {
                ids.add(((StoredRecord) record).fields.get("object"));
            }
        }
        return ids;
    }

    /** The copy offers peers made to this member that are still open, as gift entries. */
    public final List getPendingEntries() {
        ArrayList gifts = new ArrayList();
        for (Object item : listIssued()) {
            Map fields = ((Envelope) item).fields;
            // Each open offer is parsed as an object description. Its media name must also be a
            // DocumentType name, or valueOf throws.
            ObjectDescription object = currentSession().parseObject(fields);
            gifts.add(new GiftEntry(object.id, new GiftMetadata(object.title, DocumentType.valueOf(object.media.name()),
                    object.size, object.digest), fields));
        }
        return gifts;
    }

    /** The share session, under the name the share tasks use. */
    public final ShareSession session() {
        return currentSession();
    }

    /** Sends one envelope to a peer and returns the raw reply. */
    public final LivePacket exchange(String peerId, Envelope envelope) {
        return sendEnvelope(peerId, envelope);
    }

    public static void expectReply(LivePacket packet, String kind) {
        // The same check as requireSameId.
        requireSameId(packet, kind);
    }

    /** Runs the task while the epoch is active, as one unit of the table's live work. */
    public final Object runInTransaction(Task task) {
        return runIfActive(task);
    }

    /** Runs one step of the table's note work (a note sent, a list read) as runInTransaction does. */
    public final Object transact(Task task) {
        return runInTransaction(task);
    }

    /** The notes left on one of this member's own things, as listComments reads them. */
    public final ArrayList listFor(String objectId) {
        return listComments(objectId);
    }

    /** Runs a reading task, such as a peer's catalog, while the epoch is active. */
    public final Object query(Task task) {
        return runIfActive(task);
    }

    /**
     * Runs the task alone among exclusive runs, with a fresh content window held on this thread,
     * which a DATA-lane exchange needs. The thread's earlier window comes back afterwards.
     */
    public final Object runExclusive(Task task) {
        // Synchronizing on the single windowHolder object makes exclusive runs serialize across
        // all threads on this dispatcher. The new window is stamped with clock.elapsedRealtime at
        // entry.
        synchronized (this.windowHolder) {
            Object saved = this.windowHolder.get();
            this.windowHolder.set(new LocalDeadlineWindow(this.clock, this.clock.elapsedRealtime()));
            try {
                return runIfActive(task);
            } finally {
                if (saved == null) {
                    this.windowHolder.remove();
                } else {
                    this.windowHolder.set(saved);
                }
            }
        }
    }

    /** Runs the task later on the common pool, only while the epoch current then is active. */
    public final void schedule(Task task) {
        // The task is queued on the common pool. ActionRunnable decides when it runs under the
        // epoch current at that time.
        ForkJoinPool.commonPool().execute(new ActionRunnable(10, this, task));
    }

    public final Pair lookupPeer(String peerId, SharedSecret address) {
        try {
            PeerEntry entry = (PeerEntry) this.peerStates.get(peerId);
            // A peer with no entry is PEER_UNAVAILABLE.
            if (entry == null) {
                throw new LoopbackTransportException(CloseReason.PEER_UNAVAILABLE);
            }
            // The key id derived from the session's secret must equal the entry's key id. The
            // liveness task is checked now and returned so that callers can check it again.
            if (entry.keyId.equals(ByteArrays.join(address.getSecret(), new Digester(9)))) {
                DispatchedTask alive = new DispatchedTask(this, entry, peerId, address, 7);
                if (!(Boolean) alive.invoke()) {
                    throw new LoopbackTransportException(CloseReason.REVOKED);
                }
                return new Pair(entry, alive);
            }
            ErrorReporter.fail("Failed requirement.");
            return null;
        } catch (Throwable thrown) {
            throw sneakyThrow(thrown);
        }
    }

    // Rethrows checked exceptions without declaring them.
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
