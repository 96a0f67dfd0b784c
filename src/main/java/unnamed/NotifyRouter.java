/*
 * Keeps per-origin lanes that carry NOTIFY routes over relay connections: origin keys map to
 * lanes, routes attach to a lane, and a relation coordinator tracks which keys are owned. Callers
 * hand connection outcomes to enqueue, which closes events from an older generation or dial and
 * then fires the drain trigger. processEvents applies queued events, refills a shared request
 * budget, dials lanes that need it, and sends settlement, route, signal and receipt requests in a
 * lane order that rotates each pass. reset bumps the router generation and resetSessionState bumps
 * a lane's counter, so events and callbacks stamped with older values are dropped. Removed routes
 * leave keys pending until pruneSessions finds nothing still holding them.
 */
package unnamed;

import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicLong;
import java.util.stream.Collectors;

// Routes NOTIFY traffic per origin lane: registers origins and routes, drains queued
// connection events and spends a shared request budget across lanes.
public final class NotifyRouter implements AutoCloseable {

    /**
     * Turns the millisecond gap between refills into seconds for the budget refill in
     * processEvents.
     */
    private static final double DELTA_MS_PER_SECOND = 1000.0;
    private static final int HEX_RADIX = 16;
    /**
     * Per lane and per pass, each kind of request (settlement queries, first route sends, deferred
     * signals) takes at most this many names.
     */
    private static final int NOTIFY_BATCH = 4;
    /**
     * Ceiling and starting value of tokenBalance; the refill below adds this many tokens per
     * elapsed second, so 500 ms adds 14.
     */
    private static final double PAIRING_RATE_LIMIT = 128.0;
    private static final double PAIRING_RATE_REFILL = 28.0;

    /**
     * When true, resetSessionState uses the slower DELAYS schedule even for recoverable failures.
     */
    public volatile boolean suspended;
    /**
     * If non-null when a lane's relay client is first created in processEvents, it is broadcast on
     * that client.
     */
    public Object clientData;
    // Set once data has been published to the lanes' relays.
    public boolean published;
    /**
     * Index of the lane served first on the next processEvents pass; advanced by one modulo the
     * lane count each pass.
     */
    public int rotation;
    public final SwitchSupplier healthProbe;
    public final BinaryOperation clientFactory;
    public final Task clock;
    public final Transform retryPolicy;
    public final Transform nameFilter;
    public final ChoiceClick eventSink;
    public final Task drainTrigger;
    /**
     * Replaced with a new object by refreshStats rather than updated field by field.
     */
    public volatile Statistics stats = new Statistics(0, 0, 0, 0);
    public final int protocolVersion;
    public final boolean notifySupported;
    public final LeaseManager stateStore;
    public final CertificateBase rateBucket;
    /**
     * Lanes keyed by origin id in insertion order; sessionList is rebuilt from its values after
     * each change.
     */
    public final LinkedHashMap<String, Lane> sessionsById;
    /**
     * Origin ids left out of the live-lane count in registerOrigin and dropped by pruneSessions
     * once no origin key points at their lane.
     */
    public final LinkedHashSet<String> staleNames;
    /**
     * Snapshot that loops iterate; it is swapped for a new list rather than changed in place.
     */
    public volatile List<Lane> sessionList;
    /**
     * Origin key to lane; registerOrigin refuses to point a key that is already bound at a
     * different lane.
     */
    public final ConcurrentHashMap<String, Lane> originSessions;
    /**
     * Keys whose route was removed and which pruneSessions may release once no pairing or
     * coordinator holds them.
     */
    public final ConcurrentHashMap.KeySetView<String, Boolean> pendingKeys;
    /**
     * Route key to route; each route's group is the lane that serves it, and routesFor and
     * processEvents filter by that group.
     */
    public final LinkedHashMap<String, NotifyRoute> notifyRoutes;
    /**
     * Route names whose signal is sent later under sendTokens; processEvents drops names the
     * coordinator no longer reports ready.
     */
    public final LinkedHashSet<String> deferredNames;
    /**
     * Bounded to 256 events; enqueue treats a full queue as overload and stops accepting.
     */
    public final ArrayBlockingQueue<Span> eventQueue;
    /**
     * Set false by reset; together with accepting and the health probe it decides
     * isOpenAndHealthy.
     */
    public final AtomicBoolean running;
    public final AtomicBoolean accepting;
    /**
     * Bumped by reset; events and dial callbacks carry the value they were created under and are
     * ignored once it moves on.
     */
    public final AtomicLong generation;
    /**
     * Second limit on deferred signals and receipt writes, separate from the shared tokenBalance
     * that every request spends.
     */
    public TokenBucket sendTokens;
    /**
     * Request budget spent one token per request by tryConsumeBudget and refilled by elapsed time
     * in processEvents.
     */
    public double tokenBalance;
    public long lastRefill;
    public final RelationCoordinator coordinator;
    /** The relation coordinator under the name the peer cleanup reads. */
    public final RelationCoordinator relations;

    public NotifyRouter(
            SwitchSupplier healthProbe,
            InvitationJournal tlsStore,
            SwitchingTask keyLookup,
            SwitchingTask foldedNames,
            RelayTask flowFactory,
            SwitchingTask keyValidation,
            ProviderFn clock,
            SwitchingTask retryPolicy,
            SwitchingTask nameFilter,
            ChoiceClick eventSink,
            SwitchSupplier drainTrigger,
            SwitchingTask dispatchGateway,
            ProviderFn leaseClock) {
        this.healthProbe = healthProbe;
        this.clientFactory = new ErrorReporter(17);
        this.clock = clock;
        this.retryPolicy = retryPolicy;
        this.nameFilter = nameFilter;
        this.eventSink = eventSink;
        this.drainTrigger = drainTrigger;
        this.protocolVersion = 2;
        this.notifySupported = true;
        this.stateStore = new LeaseManager(2, true, clock);
        this.rateBucket = new CertificateBase(11);
        this.sessionsById = new LinkedHashMap<>();
        this.staleNames = new LinkedHashSet<>();
        this.sessionList = EmptyList.INSTANCE;
        this.originSessions = new ConcurrentHashMap<>();
        this.pendingKeys = ConcurrentHashMap.newKeySet();
        this.notifyRoutes = new LinkedHashMap<>();
        this.deferredNames = new LinkedHashSet<>();
        this.eventQueue = new ArrayBlockingQueue<>(256);
        this.running = new AtomicBoolean(false);
        this.accepting = new AtomicBoolean(true);
        this.generation = new AtomicLong();
        this.sendTokens = new TokenBucket(clock);
        // Starting full and reading lastRefill from the same clock means the first refill only
        // counts time since construction.
        this.tokenBalance = PAIRING_RATE_LIMIT;
        this.lastRefill = ((Number) clock.get()).longValue();
        // The coordinator receives callbacks bound to this router, so it can call back into the
        // router's state.
        this.coordinator = new RelationCoordinator(
                stateStore,
                tlsStore,
                keyLookup,
                foldedNames,
                new CacheTaskHandler(this, 0),
                flowFactory,
                new MultiActionFunction(this, keyValidation, 21),
                new CacheTaskHandler(this, 1),
                new CacheTaskHandler(this, 2),
                dispatchGateway,
                leaseClock);
        // Same object as coordinator, not a second instance.
        this.relations = this.coordinator;
    }

    public static void resetSession(NotifyRouter router, Lane session, int flags) {
        // Bit 2 clear means a retry is scheduled; removeNotifyRoute and drainAndStop pass 6, where
        // 6 & 2 is 2, so no retry is scheduled and the reset always counts as recoverable.
        router.resetSessionState(session, (flags & 2) == 0, true);
    }

    // Releases the resource carried by a dropped event.
    public static void closeEvent(Span event) {
        // The three checks are independent; an event of any other type is left open.
        if (event instanceof ConnectEvent) {
            ((ConnectEvent) event).connection.close();
        }
        if (event instanceof EpochEventPair) {
            ((EpochEventPair) event).event.close();
        }
        if (event instanceof VerifyEvent) {
            ((VerifyEvent) event).keys.close();
        }
    }

    /**
     * Does nothing for a lane already started. Otherwise it bumps bootstrapCount, throwing
     * ArithmeticException on overflow, stamps the pairing with that number and a key such as
     * "bootstrap:5" when the count was 4, acquires its lease, and marks the lane started.
     */
    public static void startBootstrap(Lane session) {
        if (session.started) {
            return;
        }
        long sequence = Math.addExact(session.bootstrapCount, 1L);
        session.bootstrapCount = sequence;
        PairCoordinator pairing = session.pairing;
        if (pairing != null) {
            pairing.generation = sequence;
            pairing.running = true;
            pairing.pendingKey = "bootstrap:" + sequence;
            pairing.acquireLease();
        }
        session.started = true;
    }

    public static final boolean isCurrentGeneration(NotifyRouter router, long generation) {
        // True only while the captured generation is still current and the router is running,
        // accepting and healthy.
        return router.generation.get() == generation && router.isOpenAndHealthy();
    }

    public final Set routesFor(Lane session) {
        // Returned keys come from a fresh map, so they are detached from notifyRoutes but keep its
        // insertion order.
        LinkedHashMap<String, NotifyRoute> routes = new LinkedHashMap<>();
        for (Map.Entry<String, NotifyRoute> entry : notifyRoutes.entrySet()) {
            if (entry.getValue().group == session) {
                routes.put(entry.getKey(), entry.getValue());
            }
        }
        return routes.keySet();
    }

    // Extends the expiry of the given names, grouped by the lane that owns them.
    public final void refreshExpiry(long origin, long timeout, Set names) {
        // At most 128 names per call.
        if (names.size() > 128) {
            ErrorReporter.failRequirement("Failed requirement.");
            return;
        }
        // Names are grouped by owning lane; unknown names group under a null lane and are skipped
        // below.
        LinkedHashMap<Lane, List<String>> byLane = new LinkedHashMap<>();
        for (Object item : names) {
            String name = (String) item;
            Lane session = findSession(name);
            List<String> group = byLane.get(session);
            if (group == null) {
                group = new ArrayList<>();
                byLane.put(session, group);
            }
            group.add(name);
        }
        for (Map.Entry<Lane, List<String>> entry : byLane.entrySet()) {
            Lane session = entry.getKey();
            if (session == null) {
                continue;
            }
            PairCoordinator pairing = session.pairing;
            if (pairing == null) {
                continue;
            }
            ArrayList<String> candidates = new ArrayList<>();
            for (String name : entry.getValue()) {
                // Only names the coordinator does not own and nameFilter rejects get their expiry
                // extended.
                if (!coordinator.isOwned(name) && !(Boolean) nameFilter.apply(name)) {
                    candidates.add(name);
                }
            }
            Set keys = ListUtil.toSet(candidates);
            OperationTracker table = pairing.fenceCache;
            // Validation and slot updates run under the fence cache's lock, so a failing check
            // throws before any slot for this lane changes.
            synchronized (table) {
                if (keys.size() > 128) {
                    throw new IllegalArgumentException("Failed requirement.");
                }
                for (Object item : keys) {
                    String key = (String) item;
                    if (TextUtil.isBlank(key) || key.length() > 256) {
                        throw new IllegalArgumentException("Failed requirement.");
                    }
                    for (int index = 0; index < key.length(); index++) {
                        char c = key.charAt(index);
                        if (c < ' ' || c == '\u007f') {
                            throw new IllegalArgumentException("Failed requirement.");
                        }
                    }
                }
                // Origin must be non-negative and the timeout exactly 5000 or 30000.
                if (origin < 0L || !ByteArrays.asList(new Long[]{5000L, 30000L}).contains(timeout)) {
                    throw new IllegalArgumentException("Failed requirement.");
                }
                // Absolute deadline, e.g. origin 1000 with timeout 5000 gives 6000; throws on
                // overflow.
                long deadline = Math.addExact(origin, timeout);
                Map entries = (LinkedHashMap) table.peers;
                int size = entries.size();
                int added = 0;
                for (Object key : keys) {
                    if (!entries.containsKey(key)) {
                        added++;
                    }
                }
                // Existing entries plus the keys not yet present may not exceed 128.
                if (size + added > 128) {
                    throw new IllegalArgumentException("Failed requirement.");
                }
                long position = table.now();
                // An origin later than the table's current position is refused.
                if (origin > position) {
                    throw new IllegalArgumentException("Operation origin must precede its queue");
                }
                long total = table.sequence;
                int fresh = 0;
                for (Object key : keys) {
                    if (!entries.containsKey(key)) {
                        fresh++;
                    }
                }
                // Throws ArithmeticException if the table sequence plus the new keys would
                // overflow, before any slot is touched.
                Math.addExact(total, fresh);
                for (Object item : keys) {
                    String key = (String) item;
                    OperationSlot existing = (OperationSlot) entries.get(key);
                    if (existing == null) {
                        // A new key gets a slot whose handle expires at the deadline, with the
                        // origin recorded as its last lease.
                        OperationSlot created = new OperationSlot(table.newHandle(deadline), true);
                        created.lastLease = origin;
                        table.expireSlot(created, position);
                        entries.put(key, created);
                        continue;
                    }
                    Long floor = existing.previousLease;
                    // Requests whose origin is not newer than the slot's previousLease floor leave
                    // the slot unchanged.
                    if (floor != null && origin <= floor.longValue()) {
                        continue;
                    }
                    // For an active slot the window end only ever moves earlier: end 9000 with
                    // deadline 6000 becomes 6000 and is marked renewed; deadline 12000 keeps 9000
                    // and is not marked.
                    if (existing.state == SlotState.ACTIVE) {
                        Window2 range = existing.window;
                        long end = range.deadlineMillis;
                        if (deadline <= end) {
                            existing.renewed = true;
                        }
                        existing.window = new Window2(range.id, Math.min(end, deadline));
                    } else {
                        // For an inactive slot an older origin is ignored, an equal origin only
                        // tightens an existing retryAt, and a newer origin sets retryAt to the
                        // earlier of any existing value and the deadline.
                        Long lastOrigin = existing.lastLease;
                        if (lastOrigin != null && origin <= lastOrigin.longValue()) {
                            if (origin == lastOrigin.longValue()) {
                                Long current = existing.retryAt;
                                if (current != null) {
                                    existing.retryAt = Math.min(current.longValue(), deadline);
                                }
                            }
                        } else {
                            Long current = existing.retryAt;
                            existing.retryAt = Math.min(current != null ? current.longValue() : deadline, deadline);
                        }
                    }
                    Long lastOrigin = existing.lastLease;
                    // lastLease keeps the larger of its old value and this origin, and the slot is
                    // re-evaluated against the current position.
                    existing.lastLease = Math.max(lastOrigin != null ? lastOrigin.longValue() : origin, origin);
                    table.expireSlot(existing, position);
                }
            }
        }
    }

    public final void registerOrigin(String key, OriginSpec config) {
        ConcurrentHashMap<String, Lane> current = this.originSessions;
        // Keys must be non-blank, at most 256 characters and free of control characters (below
        // space, or DEL).
        if (TextUtil.isBlank(key) || key.length() > 256) {
            ErrorReporter.failRequirement("Failed requirement.");
            return;
        }
        for (int index = 0; index < key.length(); index++) {
            char c = key.charAt(index);
            if (c < ' ' || c == '\u007f') {
                ErrorReporter.failRequirement("Failed requirement.");
                return;
            }
        }
        // A key already bound always has room; a new key needs fewer than 128 bindings.
        if (!hasCapacityFor(key)) {
            Checks.failState("Check failed.");
            return;
        }
        Lane session = null;
        if (protocolVersion == 2 && notifySupported) {
            Lane existing = sessionsById.get(config.originId);
            if (existing != null) {
                // Name, port and predicate are compared by reference; if all match only the spec
                // is swapped, otherwise the lane is disconnected and its backoff and dial time
                // cleared so it may redial at once.
                if (existing.spec.name == config.name
                        && existing.spec.port == config.port
                        && existing.spec.predicate == config.predicate) {
                    existing.spec = config;
                } else {
                    disconnect(existing);
                    existing.spec = config;
                    existing.backoff.attempts = 0;
                    existing.nextAllowed = 0L;
                }
                if (isSessionReady(existing)) startBootstrap(existing);
                session = existing;
            } else {
                boolean full = false;
                if (config.originId != null) {
                    // Only lanes with a non-null id that are not stale count toward the limit of
                    // 16 live lanes.
                    int live = 0;
                    for (String candidate : sessionsById.keySet()) {
                        if (candidate != null && !staleNames.contains(candidate)) {
                            live++;
                        }
                    }
                    if (live >= 16) {
                        Checks.failState("Check failed.");
                        full = true;
                    }
                }
                if (!full) {
                    // The total, stale lanes included, must stay below 33.
                    if (sessionsById.size() < 33) {
                        session = new Lane(this, config);
                        sessionsById.put(config.originId, session);
                        sessionList = ListUtil.toList(sessionsById.values());
                        if (isSessionReady(session)) startBootstrap(session);
                    } else {
                        Checks.failState("Check failed.");
                    }
                }
            }
        } else {
            ErrorReporter.failRequirement("Failed requirement.");
        }
        Lane previous = current.get(key);
        // Rebinding a key to the same lane is allowed; a key already bound to another lane is
        // refused.
        if (previous != null && previous != session) {
            Checks.failState("CONTROL origin changed");
            return;
        }
        current.put(key, session);
        // A re-registered key is no longer waiting for release.
        pendingKeys.remove(key);
    }

    public final boolean hasCapacityFor(String key) {
        ConcurrentHashMap<String, Lane> current = originSessions;
        // A bound key always passes, so re-registration works even with 128 keys bound.
        return current.containsKey(key) || current.size() < 128;
    }

    // Releases origin keys that no lane or coordinator still holds, then drops stale lanes.
    public final void pruneSessions() {
        keys:
        for (String key : (List<String>) ListUtil.toList(pendingKeys)) {
            Lane session = originSessions.get(key);
            if (session == null) continue;
            PairCoordinator pairing = session.pairing;
            if (pairing != null) {
                // A key is kept while its lane's pairing still has a pending grant, an active
                // session with that id, or a pending offer for it.
                if (pairing.pendingGrants.containsKey(key)) continue;
                for (Object owner : pairing.activeSessions.keySet()) {
                    if (Objects2.equal(((Key5) owner).id, key)) continue keys;
                }
                for (Object offer : pairing.pendingOffers.keySet()) {
                    if (((OwnerRef) offer).key.sessionId.equals(key)) continue keys;
                }
            }
            // The two-argument remove unbinds the key only if it still maps to this lane.
            if (!coordinator.isOwned(key)) {
                originSessions.remove(key, session);
                pendingKeys.remove(key);
            }
        }
        // Stale lanes no origin key points at are collected first and removed afterwards, so
        // sessionsById is not changed during forEach.
        LinkedHashMap<String, Lane> drop = new LinkedHashMap<>();
        sessionsById.forEach((name, candidate) -> {
            if (staleNames.contains(name)
                    && originSessions.values().stream().noneMatch(current -> current == candidate)) {
                drop.put(name, candidate);
            }
        });
        for (String name : drop.keySet()) {
            sessionsById.remove(name);
            staleNames.remove(name);
        }
        sessionList = ListUtil.toList(sessionsById.values());
    }

    public final void resetSessionState(Lane session, boolean schedule, boolean recoverable) {
        // Bumping the counter makes events and dial callbacks stamped with the old value fail
        // isCurrentSession.
        session.counter.incrementAndGet();
        if (session.pairing != null) session.pairing.reset();
        session.notices.reset();
        if (session.connectFuture != null) {
            // The pending dial is cancelled without interrupting, and any connection is closed
            // before being forgotten.
            session.connectFuture.cancel(false);
        }
        session.connectFuture = null;
        if (session.connection != null) {
            session.connection.close();
        }
        session.connection = null;
        session.settled.clear();
        session.pendingKeys.clear();
        session.lastIds.clear();
        if (schedule) {
            Backoff backoff = session.backoff;
            long now = ((Number) clock.get()).longValue();
            // Recoverable failures while not suspended use RETRY_DELAYS. The attempt count picks
            // the delay, clamped to the last entry, and is capped at 4; e.g. attempts 1 takes
            // delays[1] and becomes 2. The jittered delay is forced into 0..delay before being
            // added to now.
            boolean fast = recoverable && !suspended;
            long[] delays = fast ? Backoff.RETRY_DELAYS : Backoff.DELAYS;
            int attempt = backoff.attempts;
            long delay = delays[Math.min(attempt, delays.length - 1)];
            backoff.attempts = Math.min(attempt + 1, 4);
            session.nextAllowed = Math.addExact(now,
                    Ranges.coerceIn(((Number) ((Transform) backoff.jitter).apply(Long.valueOf(delay))).longValue(), 0L, delay));
        }
    }

    @Override
    public final void close() {
        // Lanes are reset and queued events closed before the coordinator and routes are closed
        // and all maps emptied.
        drainAndStop();
        coordinator.close();
        Iterator iterator = IterUtil.valuesIterator(notifyRoutes);
        while (iterator.hasNext()) {
            ((NotifyRoute) iterator.next()).close();
        }
        notifyRoutes.clear();
        originSessions.clear();
        pendingKeys.clear();
        sessionsById.clear();
        sessionList = EmptyList.INSTANCE;
    }

    public final boolean isOpenAndHealthy() {
        if (running.get() && accepting.get()) {
            Object healthy;
            try {
                // A probe that throws counts as unhealthy.
                healthy = healthProbe.get();
            } catch (Throwable e) {
                healthy = Boolean.FALSE;
            }
            if ((Boolean) healthy) {
                return true;
            }
        }
        return false;
    }

    // Spends one request token when the lane is usable and fewer than 8 requests are in flight overall.
    public final boolean tryConsumeBudget(Lane session) {
        RelayNotifyClient client = session.connection;
        if (client == null || !isSessionReady(session) || client.isClosed()) return false;
        int live = 0;
        // Sums pending requests over every lane's connection, reading each size under that
        // client's stateLock.
        for (Lane candidate : sessionList) {
            RelayNotifyClient other = candidate.connection;
            int size;
            if (other != null) {
                synchronized (other.stateLock) {
                    size = other.pendingRequests.size();
                }
            } else {
                size = 0;
            }
            live += size;
        }
        if (live < 8) {
            double balance = tokenBalance;
            // A balance of 1.0 allows a request and leaves 0.0; 0.9 refuses.
            if (!(balance < 1.0)) {
                tokenBalance = balance - 1.0;
                return true;
            }
        }
        return false;
    }

    /** A ticket whose peer connection is gone: its pending offer is cancelled (see cancelRequest). */
    public final void dispatch(OwnerRef ticket) {
        cancelRequest(ticket);
    }

    public final void cancelRequest(OwnerRef ticket) {
        // Offers are found through the lane bound to the ticket's session id; no lane, no pairing
        // or no offer means nothing to cancel.
        Lane session = originSessions.get(ticket.key.sessionId);
        if (session == null || session.pairing == null) return;
        PairCoordinator pairing = session.pairing;
        StopFlag marker = pairing.pendingOffers.get(ticket);
        if (marker == null) return;
        synchronized (marker) {
            // Removing only while the same marker is mapped, under its lock, lets just one caller
            // fence and discard the ticket.
            if (!pairing.pendingOffers.remove(ticket, marker)) return;
            pairing.leaseStore.fence(ticket);
            pairing.leaseStore.discard(ticket);
        }
    }

    public final Lane findSession(String upstreamLabel) {
        return originSessions.get(upstreamLabel);
    }

    public final void reset() {
        // Does not close connections; it stops the pairings, clears started flags and makes every
        // in-flight event and callback stale through the generation bump.
        running.set(false);
        generation.incrementAndGet();
        for (Lane session : sessionList) {
            session.started = false;
            if (session.pairing != null) session.pairing.stop();
        }
        coordinator.active = false;
    }

    public final Set snapshotRouteNames() {
        // A copy, so later route changes do not show in it.
        return ListUtil.toSet(notifyRoutes.keySet());
    }

    public final void enqueue(Span event) {
        // Events from an older generation, an older dial or a lane not ready are closed, not
        // queued.
        if (!isCurrentSession(event.getRange(), event.start(), event.end())) {
            closeEvent(event);
            return;
        }
        // A full queue closes the event, stops acceptance and resets; the drain trigger still
        // fires after the offer either way.
        if (!eventQueue.offer(event)) {
            closeEvent(event);
            accepting.set(false);
            reset();
        }
        drainTrigger.get();
    }

    public final void refreshStats() {
        List<Lane> sessions = sessionList;
        // Counts lanes with an open connection that are ready, settled names across lanes,
        // migrated routes, and coordinator entries with a backlog, the last under the control
        // state's lock.
        int active = (int) sessions.stream()
                .filter(session -> session.connection != null
                        && !session.connection.isClosed()
                        && isSessionReady(session))
                .count();
        int pending = sessionList.stream().mapToInt(session -> session.settled.size()).sum();
        int routed = (int) notifyRoutes.values().stream().filter(route -> route.migrated).count();
        int entries = 0;
        LeaseManager controlState = coordinator.controlState;
        synchronized (controlState) {
            controlState.entries.size();
            if (controlState.isController) {
                controlState.reservedTickets.size();
            } else {
                int opening = 0;
                for (Object state : controlState.entries.values()) {
                    if (((FlowState) state).phase == RelationState.OPENING) {
                        opening++;
                    }
                }
            }
            int withOrigin = 0;
            for (Object state : controlState.entries.values()) {
                if (((FlowState) state).origin != null) {
                    withOrigin++;
                }
            }
            for (Object state : controlState.entries.values()) {
                if (((FlowState) state).hasBacklog()) {
                    entries++;
                }
            }
        }
        stats = new Statistics(active, pending, routed, entries);
    }

    public final void addNotifyRoute(String key, RelayNotifyReceive receive, RelayNotifySignal encrypt, boolean migrated, OriginSpec config) {
        RelationCoordinator coordinator = this.coordinator;
        try {
            // Registering the origin comes first; if it throws, both handles are closed and the
            // error rethrown.
            registerOrigin(key, config);
        } catch (Throwable e) {
            receive.close();
            encrypt.close();
            throw e;
        }
        // Every refusal before the route exists closes both handles; a duplicate key is dropped
        // quietly.
        if (notifyRoutes.containsKey(key)) {
            receive.close();
            encrypt.close();
            return;
        }
        if (notifyRoutes.size() >= 128) {
            receive.close();
            encrypt.close();
            Checks.failState("NOTIFY capability capacity");
            return;
        }
        Lane session = (Lane) MapUtil.getValueOrThrow(originSessions, key);
        NotifyRoute route = new NotifyRoute(receive, encrypt, migrated, session);
        Map routeNames = session.routeNames;
        String name = route.name;
        if (routeNames.containsKey(name)) {
            // Once the route exists, failures close the route instead of the two handles.
            route.close();
            Checks.failState("Duplicate NOTIFY route in service");
            return;
        }
        try {
            coordinator.register(key);
        } catch (Throwable e) {
            route.close();
            throw e;
        }
        notifyRoutes.put(key, route);
        routeNames.put(name, key);
        pendingKeys.remove(key);
        // Routes added while running that are not already migrated get the migration permission.
        if (running.get() && !migrated) {
            coordinator.addPermission(key, EntryFlag.MIGRATION);
        }
        if (session.connection != null) {
            // A connected lane's requirements are updated at once; unconnected lanes get theirs
            // when ConnectEvent arrives.
            coordinator.updateRequirements(session.routeKey(generation.get(), session.counter.get()), routesFor(session));
        }
        refreshStats();
    }

    public final void removeNotifyRoute(String key, KotlinFunction0 prune) {
        NotifyRoute route = notifyRoutes.get(key);
        if (route == null) return;
        Lane group = route.group;
        RelationCoordinator coordinator = this.coordinator;
        // The coordinator's guarded task for this key runs before the route is unlinked from the
        // maps and its lane.
        coordinator.runGuarded(new DispatchTask(prune, coordinator, key));
        notifyRoutes.remove(key);
        group.routeNames.remove(route.name);
        deferredNames.remove(key);
        // The lane is reset without scheduling a retry, so it may redial on the next pass.
        resetSession(this, group, 6);
        PairCoordinator pairing = group.pairing;
        if (pairing != null) {
            pairing.staleKeys.add(key);
            pairing.pruneStaleKeys();
        }
        // Marking the key pending lets pruneSessions below release it if nothing else holds it.
        pendingKeys.add(key);
        route.close();
        pruneSessions();
        refreshStats();
    }

    public final boolean isSessionReady(Lane session) {
        // Requires the router to be open and healthy and the lane not paused; a throwing predicate
        // counts as not ready.
        if (isOpenAndHealthy() && !session.paused) {
            Object ready;
            try {
                ready = session.spec.predicate.evaluate();
            } catch (Throwable e) {
                ready = Boolean.FALSE;
            }
            if ((Boolean) ready) {
                return true;
            }
        }
        return false;
    }

    public final void drainAndStop() {
        // Resetting first bumps the generation, so callbacks from dials cancelled below are
        // already stale.
        reset();
        coordinator.setEnabled(false);
        for (Lane session : sessionList) {
            resetSession(this, session, 6);
            if (session.relay != null) session.relay.close();
            session.relay = null;
            session.notices.close();
        }
        deferredNames.clear();
        // Queued events are drained and each one's resource closed.
        for (Span queued; (queued = eventQueue.poll()) != null; ) {
            closeEvent(queued);
        }
        pruneSessions();
        refreshStats();
    }

    public final void disconnect(Lane session) {
        // The backoff is left as it is, and no retry time is scheduled.
        session.started = false;
        if (session.pairing != null) session.pairing.stop();
        resetSessionState(session, false, true);
        if (session.relay != null) session.relay.close();
        session.relay = null;
    }

    public final void configureKeys(byte[] activeKey, byte[] nextKey, Set namespaces, KotlinFunction0 guard, String originKey) {
        ConcurrentHashMap<String, Lane> current = originSessions;
        // Every namespace must be bound to a lane whose origin id equals originKey.
        for (Object item : namespaces) {
            String name = (String) item;
            Lane owner = current.get(name);
            if (Objects2.equal(owner != null ? owner.spec.originId : null, originKey) && current.containsKey(name)) {
                continue;
            }
            ErrorReporter.failRequirement("Mixed table NOTIFY origins");
            return;
        }
        // Notices on every lane are closed before the key lengths (32 bytes each) and the limit of
        // 9 namespaces are checked.
        for (Lane session : sessionList) {
            session.notices.close();
        }
        Lane session = sessionsById.get(originKey);
        if (session != null) {
            NoticeTable notices = session.notices;
            DispatchTask onReady = new DispatchTask(this, session, guard, 17);
            if (activeKey.length != 32 || nextKey.length != 32 || namespaces.size() > 9) {
                ErrorReporter.failRequirement("Failed requirement.");
                return;
            }
            notices.close();
            // Copies of the keys and namespaces are stored only when the guard task reports true.
            if ((Boolean) onReady.execute()) {
                notices.currentTask = new PairRequest(
                        Arrays.copyOf(activeKey, activeKey.length),
                        Arrays.copyOf(nextKey, nextKey.length),
                        ListUtil.toSet(namespaces),
                        onReady);
            }
        }
    }

    public final void dispatchMessage(Key5 ticket, String message) {
        Lane session = originSessions.get(ticket.id);
        PairCoordinator pairing = session == null ? null : session.pairing;
        // The ticket is marked closing before it is abandoned and revoked in finally, so
        // revocation happens even when abandon throws.
        if (pairing != null) pairing.markClosing(ticket);
        try {
            coordinator.abandon(ticket, message);
        } finally {
            if (pairing != null) pairing.revokeSession(ticket);
        }
    }

    public final boolean isCurrentSession(Lane session, long generation, long counter) {
        // True only for a ready lane whose counter and the router generation still match the
        // values the event or callback carried.
        return isSessionReady(session)
                && this.generation.get() == generation
                && session.counter.get() == counter;
    }

    // Drains queued connection events, then services every lane in rotated order.
    public final void processEvents(boolean activeObservation) throws NoSuchAlgorithmException {
        if (!accepting.get()) {
            Checks.failState("NOTIFY callback capacity");
            return;
        }
        // The generation is captured once; each loop rechecks it, so a reset during this pass ends
        // the pass.
        long generation = this.generation.get();
        if (!isCurrentGeneration(this, generation)) return;
        Span queued;
        while (isCurrentGeneration(this, generation) && (queued = eventQueue.poll()) != null) {
            Lane lane = queued.getRange();
            if (!isCurrentSession(lane, queued.start(), queued.end())) {
                closeEvent(queued);
                continue;
            }
            // A connection installs itself, restarts the pairing under the key "notify:" plus the
            // route key, and tells the coordinator which routes the lane serves.
            if (queued instanceof ConnectEvent current) {
                lane.connectFuture = null;
                lane.connection = current.connection;
                String routeKey = lane.routeKey(current.epoch, current.listener);
                PairCoordinator pairing = lane.pairing;
                if (pairing != null) {
                    pairing.reset();
                    pairing.currentSession = current.connection;
                    pairing.pendingKey = "notify:".concat(routeKey);
                    pairing.acquireLease();
                }
                coordinator.updateRequirements(routeKey, routesFor(lane));
                continue;
            }
            if (queued instanceof Failure2 current) {
                // Failures reset the lane and schedule a retry, using the fast schedule unless the
                // failure happened before the relay.
                resetSessionState(lane, true, !current.beforeRelay);
                continue;
            }
            if (queued instanceof ForgetEvent current) {
                // Settled only when the route still belongs to this lane; the backoff count starts
                // again either way.
                lane.pendingKeys.remove(current.key);
                NotifyRoute activeRoute = notifyRoutes.get(current.key);
                if ((activeRoute != null ? activeRoute.group : null) == lane) {
                    lane.settled.add(current.key);
                }
                lane.backoff.attempts = 0;
                continue;
            }
            if (queued instanceof RoutingHint current) {
                // Hints for routes the lane does not know are ignored.
                String routeName = (String) lane.routeNames.get(current.route);
                if (routeName == null) continue;
                RelationCoordinator coordinator = this.coordinator;
                String routeKey = lane.routeKey(current.epoch, current.listener);
                long revision = current.revision;
                if (coordinator.active) {
                    LeaseManager controlState = coordinator.controlState;
                    long leaseEpoch = coordinator.generation;
                    boolean advanced = false;
                    synchronized (controlState) {
                        // The leader's revision advances only under the same generation, for a
                        // positive revision newer than the stored one, and only when this route key
                        // is the entry's leader (its own, or the manager's default leader).
                        if (controlState.active && controlState.epoch == leaseEpoch && revision > 0L) {
                            FlowState state = (FlowState) controlState.entries.get(routeName);
                            if (state != null) {
                                String owner = state.label;
                                if (owner == null) {
                                    owner = controlState.leaderId;
                                }
                                if (Objects2.equal(owner, routeKey) && revision > state.createdAt) {
                                    state.createdAt = revision;
                                    // an acknowledgement to the leader is now due
                                    state.closing = true;
                                    state.writePos = controlState.currentTime();
                                    advanced = true;
                                }
                            }
                        }
                    }
                    // After the leader's revision advances, the pending release is dropped and the
                    // lease's control session is quietly reset.
                    if (advanced) {
                        coordinator.pendingReleases.remove(routeName);
                        Lease lease = (Lease) coordinator.leases.get(routeName);
                        ControlSession session = lease != null ? lease.session : null;
                        if (session != null) {
                            session.resetQuiet();
                        }
                    }
                }
                Long last = (Long) lane.lastIds.get(current.route);
                // Keeps the larger revision per route, e.g. stored 7 and hint 5 stays 7; entries
                // here become settlement queries later.
                lane.lastIds.put(current.route, Math.max(last != null ? last.longValue() : 0L, current.revision));
                continue;
            }
            if (queued instanceof EpochEventPair current) {
                RelayNotifyClient connection = lane.connection;
                // Messages go to the pairing only while the lane has a connection; otherwise the
                // event is closed.
                if (connection != null && lane.pairing != null) {
                    lane.pairing.handleMessage(connection, current.event, activeObservation);
                    continue;
                }
                current.event.close();
                continue;
            }
            if (!(queued instanceof VerifyEvent)) {
                Checks.noMatch();
                return;
            }
            // The keys are closed on both paths, with the thrown error passed along when
            // verification fails.
            SessionKeys queryKeys = ((VerifyEvent) queued).keys;
            try {
                lane.notices.verifyReceipt(queryKeys);
            } catch (Throwable e) {
                Objects2.closeFinally(queryKeys, e);
                throw e;
            }
            Objects2.closeFinally(queryKeys, null);
        }
        if (!isCurrentGeneration(this, generation)) return;
        // Refill the request budget by elapsed time, capped at the limit.
        long now = ((Number) clock.get()).longValue();
        // Elapsed time below zero counts as zero; e.g. 250 ms adds 250 / 1000 * 28 = 7 tokens,
        // capped at 128.
        tokenBalance = Math.min(PAIRING_RATE_LIMIT, tokenBalance
                + Math.max(0L, now - lastRefill) / DELTA_MS_PER_SECOND * PAIRING_RATE_REFILL);
        lastRefill = now;
        List<Lane> ordered = sessionList;
        // With 3 lanes and rotation 4, start is 1, the order is lanes 1, 2, 0, and rotation
        // becomes 2.
        int start = ordered.isEmpty() ? 0 : rotation % ordered.size();
        List rotatedSessions = ListUtil.plus(ListUtil.drop(ordered, start), ListUtil.take(ordered, start));
        if (!ordered.isEmpty()) rotation = (start + 1) % ordered.size();
        for (Object item : rotatedSessions) {
            Lane session = (Lane) item;
            if (!isCurrentGeneration(this, generation)) return;
            Object readiness;
            try {
                readiness = session.spec.predicate.evaluate();
            } catch (Throwable e) {
                readiness = Boolean.FALSE;
            }
            // A throwing predicate counts as not ready; ready lanes bootstrap, and a closed
            // connection is reset with a retry scheduled.
            if ((Boolean) readiness) {
                startBootstrap(session);
                if (session.connection != null && session.connection.isClosed()) {
                    resetSessionState(session, true, true);
                }
                LinkedHashMap<String, NotifyRoute> sessionRoutes = notifyRoutes.entrySet().stream()
                        .filter(entry -> entry.getValue().group == session)
                        .collect(Collectors.toMap(Map.Entry::getKey, Map.Entry::getValue, (left, right) -> left, LinkedHashMap::new));
                // A lane dials only with no connection and no dial in flight, at least one route,
                // and its backoff time passed.
                if (session.connection == null
                        && session.connectFuture == null
                        && !sessionRoutes.isEmpty()
                        && now >= session.nextAllowed) {
                    long dialGeneration = this.generation.get();
                    // The dial gets a fresh counter value; its callbacks carry it with the
                    // generation so late results from older dials are ignored.
                    long dialId = session.counter.incrementAndGet();
                    DraraNexRelayClient uplink = session.relay;
                    // The relay client is created once and kept across dials until disconnect or
                    // drain closes it.
                    if (uplink == null) {
                        uplink = (DraraNexRelayClient) clientFactory.compute(
                                session.spec.name,
                                new PredicateTask(this, session, 1));
                        session.relay = uplink;
                        Object activeIdentity = clientData;
                        if (activeIdentity != null) {
                            uplink.broadcast(activeIdentity);
                        }
                    }
                    DialCallback onConnected = new DialCallback(this, session, dialGeneration, dialId, 2);
                    CompletableFuture future = Handle.submitRequest(
                            uplink,
                            session.spec.port,
                            new DialHandler(this, session, dialGeneration, dialId, 2),
                            onConnected,
                            new DialCallback(this, session, dialGeneration, dialId, 0),
                            new DialCallback(this, session, dialGeneration, dialId, 1));
                    CompletionHandler onDialed = new CompletionHandler(this, session, dialGeneration, dialId, 0);
                    session.connectFuture = future.whenComplete(new CompletionAdapter(onDialed, 7));
                }
                if (session.pairing != null) {
                    // A connected lane reconciles its pairing with each route's notify handle; an
                    // unconnected one reconciles with none.
                    Map discovered;
                    if (session.connection != null) {
                        discovered = new LinkedHashMap<>(CapacityUtil.mapCapacity(sessionRoutes.size()));
                        for (Map.Entry<String, NotifyRoute> entry : sessionRoutes.entrySet()) {
                            discovered.put(entry.getKey(), entry.getValue().notifyHandle);
                        }
                    } else {
                        discovered = Empty2.INSTANCE;
                    }
                    session.pairing.reconcile(
                            discovered,
                            session.settled,
                            activeObservation,
                            new PredicateTask(this, session, 0));
                }
            } else {
                if (!isCurrentGeneration(this, generation)) return;
                // A lane that is not ready is torn down only if it holds anything, then its
                // pairing is reconciled with nothing.
                if (session.started || session.connection != null || session.connectFuture != null || session.relay != null) {
                    disconnect(session);
                }
                if (session.pairing != null) {
                    session.pairing.reconcile(Empty2.INSTANCE, EmptySet.INSTANCE, false, new NoopSupplier(28));
                }
            }
        }
        if (!isCurrentGeneration(this, generation)) return;
        if (activeObservation) {
            coordinator.runGuarded(new DispatchTask6(19, coordinator));
        }
        // Deferred names the coordinator no longer reports ready are dropped before sending.
        deferredNames.removeIf(name -> !coordinator.isReady(name));
        for (Object item : rotatedSessions) {
            Lane session = (Lane) item;
            if (!isCurrentGeneration(this, generation)) return;
            if (!isSessionReady(session)) continue;
            RelayNotifyClient connection = session.connection;
            if (connection == null) continue;
            long connectionGeneration = this.generation.get();
            long dialId = session.counter.get();
            LinkedHashMap<String, NotifyRoute> sessionRoutes = notifyRoutes.entrySet().stream()
                    .filter(entry -> entry.getValue().group == session)
                    .collect(Collectors.toMap(Map.Entry::getKey, Map.Entry::getValue, (left, right) -> left, LinkedHashMap::new));
            // Settlement queries for the last seen revisions.
            for (Map.Entry pending : (List<Map.Entry>) ListUtil.take(MapUtil.toMapCopy(session.lastIds).entrySet(), NOTIFY_BATCH)) {
                // Takes up to four entries from a copy of lastIds; each costs one budget token,
                // and running out leaves the rest for a later pass.
                String namespace = (String) pending.getKey();
                long cursor = ((Number) pending.getValue()).longValue();
                if (!tryConsumeBudget(session)) break;
                // The namespace is read as hex pairs, so "0aff" becomes the bytes 0x0a and 0xff.
                ArrayList chunks = TextUtil.chunked(2, namespace);
                ArrayList<Byte> digestPayload = new ArrayList<>(CollectionUtil.sizeOrDefault(chunks));
                for (Object chunk : chunks) {
                    BinaryReader.checkRadix(HEX_RADIX);
                    digestPayload.add((byte) Integer.parseInt((String) chunk, HEX_RADIX));
                }
                byte[] hashBytes = ListUtil.toByteArray(digestPayload);
                try {
                    CompletableFuture future = connection.submitRequest(
                            null,
                            null,
                            new StateCheckTask(hashBytes, cursor, 2));
                    CompletionHandler onChecked = new CompletionHandler(this, session, connectionGeneration, dialId, 1);
                    future.whenComplete(new CompletionAdapter(onChecked, 8));
                } finally {
                    // The hash bytes are zeroed after submission even if submitRequest throws.
                    Arrays.fill(hashBytes, 0, hashBytes.length, (byte) 0);
                }
                // An entry leaves lastIds only after its query was submitted.
                session.lastIds.remove(namespace);
            }
            ArrayList<String> unsent = new ArrayList<>();
            for (String name : sessionRoutes.keySet()) {
                // Routes neither settled nor awaiting a reply are sent, and each is marked pending
                // before sending so the next pass does not resend it.
                if (!session.settled.contains(name) && !session.pendingKeys.contains(name)) {
                    unsent.add(name);
                }
            }
            for (String namespace : (List<String>) ListUtil.take(unsent, NOTIFY_BATCH)) {
                if (!tryConsumeBudget(session)) break;
                session.pendingKeys.add(namespace);
                RelayNotifyReceive encoded = ((NotifyRoute) MapUtil.getValueOrThrow(sessionRoutes, namespace)).receive;
                CompletableFuture future = connection.submitRequest(null, null, new SyncStep(28, encoded));
                CallbackTask2 onNotified = new CallbackTask2(this, session, connectionGeneration, dialId, namespace);
                future.whenComplete(new CompletionAdapter(onNotified, 9));
            }
            TokenBucket bucket = sendTokens;
            ArrayList<String> immediateDeferred = new ArrayList<>();
            for (String name : deferredNames) {
                NotifyRoute route = notifyRoutes.get(name);
                if ((route != null ? route.group : null) == session) {
                    immediateDeferred.add(name);
                }
            }
            // At most four deferred names, and no more than the bucket's refill count.
            for (String namespace : (List<String>) ListUtil.take(immediateDeferred, Math.min(NOTIFY_BATCH, bucket.refill()))) {
                // Sending stops if the lane's connection was replaced, the dial is no longer
                // current, or the connection closed.
                if (session.connection != connection
                        || !isCurrentSession(session, connectionGeneration, dialId)
                        || connection.isClosed()) break;
                if (!coordinator.isReady(namespace)) {
                    deferredNames.remove(namespace);
                    continue;
                }
                NotifyRoute route = sessionRoutes.get(namespace);
                if (route == null) {
                    continue;
                }
                if (!tryConsumeBudget(session)) break;
                // The budget and the bucket must both allow the send; a failed acquire after
                // refill reported room fails the state check.
                if (!bucket.tryAcquire()) {
                    Checks.failState("Check failed.");
                    return;
                }
                deferredNames.remove(namespace);
                RelayNotifySignal encoded = route.signal;
                CompletableFuture future = connection.submitRequest(null, null, new SyncStep(27, encoded));
                CallbackTask2 onSignalled = new CallbackTask2(bucket, this, session, connectionGeneration, dialId);
                future.whenComplete(new CompletionAdapter(onSignalled, 10));
            }
            NoticeTable notices = session.notices;
            // Maps each route of the lane to its signal, for building the receipt buffers below.
            LinkedHashMap listeners = new LinkedHashMap<>(CapacityUtil.mapCapacity(sessionRoutes.size()));
            for (Map.Entry<String, NotifyRoute> entry : sessionRoutes.entrySet()) {
                listeners.put(entry.getKey(), entry.getValue().signal);
            }
            // Notices that are not ready are closed and the lane's receipt work is skipped.
            if (!notices.isReady()) {
                notices.close();
                continue;
            }
            // A new connection resets the notice table and binds it to that connection.
            if (notices.pendingTimer != connection) {
                notices.reset();
                notices.pendingTimer = connection;
            }
            PairRequest secret = notices.currentTask;
            if (secret == null) {
                Checks.failState("Required value was null.");
                return;
            }
            // For each namespace in the current task, a buffer is rebuilt when its route's signal
            // differs by reference from the one it was built with; the old buffer is closed, and
            // namespaces without a route are left without one.
            for (Object item2 : (Iterable) secret.auxiliary) {
                String namespace = (String) item2;
                RelayNotifySignal encryptor = (RelayNotifySignal) listeners.get(namespace);
                SecretBuffer current = (SecretBuffer) notices.entries.get(namespace);
                if ((current == null ? null : current.config) != encryptor) {
                    SecretBuffer dropped = (SecretBuffer) notices.entries.remove(namespace);
                    if (dropped != null) dropped.close();
                    if (encryptor != null) {
                        notices.entries.put(namespace, new SecretBuffer(encryptor, encryptor.decryptMessage(secret.key, secret.secret)));
                    }
                }
            }
            // Apply settlement replies queued by earlier requests.
            for (ChunkFrame settlement; (settlement = (ChunkFrame) notices.pendingQueue.poll()) != null; ) {
                try {
                    // A reply counts only if its generation and sequence match the record and the
                    // record is not done. Aborted resets; accepted during QUERY with a 32-byte
                    // digest that is not all zeros moves to READY_POST; other accepted replies
                    // reset; replies neither aborted nor accepted leave it alone.
                    SecretBuffer record = (SecretBuffer) notices.entries.get(settlement.key);
                    if (record != null
                            && settlement.generation == notices.generation
                            && settlement.sequence == record.timestampA
                            && record.status != ReceiptPhase.DONE) {
                        if (settlement.aborted) {
                            notices.resetEntry(record);
                        } else if (settlement.accepted) {
                            if (record.status == ReceiptPhase.QUERY && settlement.digest != null && settlement.digest.length == 32) {
                                boolean zero = true;
                                for (byte value : settlement.digest) {
                                    if (value != 0) {
                                        zero = false;
                                        break;
                                    }
                                }
                                if (!zero) {
                                    record.secretBytes = Arrays.copyOf(settlement.digest, settlement.digest.length);
                                    record.status = ReceiptPhase.READY_POST;
                                    continue;
                                }
                            }
                            notices.resetEntry(record);
                        }
                    }
                } finally {
                    // Every polled frame is released, whether or not it applied.
                    settlement.release();
                }
            }
            // Receipt writes wait until the connection reports ready.
            if (!connection.isReady()) continue;
            int writesThisTick = 0;
            for (Object item2 : notices.entries.entrySet()) {
                Map.Entry pending = (Map.Entry) item2;
                String namespace = (String) pending.getKey();
                SecretBuffer record = (SecretBuffer) pending.getValue();
                if (!notices.isReady()) {
                    notices.close();
                    break;
                }
                // Records in QUERY, READY_POST or POST whose deadline in counter has passed are
                // reset.
                if ((record.status == ReceiptPhase.QUERY || record.status == ReceiptPhase.READY_POST || record.status == ReceiptPhase.POST)
                        && ((Number) notices.clock.get()).longValue() >= record.counter) {
                    notices.resetEntry(record);
                }
                if ((record.status == ReceiptPhase.IDLE || record.status == ReceiptPhase.READY_POST)
                        && ((Number) notices.clock.get()).longValue() >= record.timestampB) {
                    // At most two writes per lane per pass, and each needs bucket room and a
                    // budget token.
                    if (writesThisTick >= 2 || bucket.refill() == 0 || !tryConsumeBudget(session)) break;
                    if (!bucket.tryAcquire()) {
                        Checks.failState("Check failed.");
                        return;
                    }
                    writesThisTick++;
                    long noticeGeneration = notices.generation;
                    // Each write raises the sequence, so replies to older writes fail the match
                    // above.
                    long sequence = ++record.timestampA;
                    try {
                        // IDLE records start a query with a 5 second deadline; if key derivation
                        // throws, the query state becomes a failed future so the continuation
                        // still runs.
                        if (record.status == ReceiptPhase.IDLE) {
                            record.status = ReceiptPhase.QUERY;
                            record.counter = ((Number) notices.clock.get()).longValue() + 5_000L;
                            RelayNotifySignal encryptor = record.config;
                            CompletableFuture state = new CompletableFuture<>();
                            byte[] query = null;
                            boolean encoded = true;
                            try {
                                query = encryptor.deriveKey();
                            } catch (Exception e) {
                                encoded = false;
                                state = FutureUtil.failedFuture(FutureUtil.wrap(e).cause);
                            }
                            if (encoded) {
                                CompletableFuture sent = connection.submitRequest(query, state, new StepDispatcher(connection, encryptor, 22));
                                // The derived query bytes are zeroed once submitted.
                                Arrays.fill(query, 0, query.length, (byte) 0);
                                // the request's outcome completes the query state
                                sent.whenComplete(new TypedDispatchConsumer(new PendingCompletion(state, null), 17));
                                state.whenComplete(new TypedDispatchConsumer(new StepDispatcher(state, connection, 23), 18));
                            }
                            ChunkSendContinuation onQueried = new ChunkSendContinuation(bucket, notices, noticeGeneration, namespace, sequence, 0);
                            state.whenComplete(new CompletionAdapter(onQueried, 12));
                        } else {
                            // READY_POST records derive a copy of the content key from the stored
                            // secret and post it with a 5 second deadline.
                            byte[] secretBytes = record.secretBytes;
                            if (secretBytes == null) {
                                throw new IllegalStateException("Required value was null.");
                            }
                            SessionKeyDeriver binding = notices.lock;
                            SecureSessionBundle keys = record.resource;
                            byte[] cekCopy = (byte[]) ((NoticeKeyBinding) keys.closeable).applyTo(
                                    new CaseTask(
                                            secret.nonce,
                                            secretBytes,
                                            binding,
                                            keys,
                                            11));
                            if (notices.isReady()) {
                                record.secretBytesAlt = cekCopy;
                                record.status = ReceiptPhase.POST;
                                record.counter = ((Number) notices.clock.get()).longValue() + 5_000L;
                                RelayNotifySignal encryptor = record.config;
                                CompletableFuture future = connection.submitRequest(
                                        null,
                                        null,
                                        new CaseTask(
                                                connection,
                                                encryptor,
                                                secretBytes,
                                                cekCopy,
                                                8));
                                ChunkSendContinuation onPosted = new ChunkSendContinuation(bucket, notices, noticeGeneration, namespace, sequence, 1);
                                future.whenComplete(new CompletionAdapter(onPosted, 13));
                            } else {
                                // If notices stopped being ready meanwhile, the key copy is
                                // zeroed, the bucket slot returned and the notices closed.
                                Arrays.fill(cekCopy, 0, cekCopy.length, (byte) 0);
                                bucket.release();
                                notices.close();
                                break;
                            }
                        }
                    } catch (Exception e) {
                        // Any failure while writing returns the bucket slot and resets the record.
                        bucket.release();
                        notices.resetEntry(record);
                    }
                }
            }
        }
        // Keys released during the pass and stale lanes are pruned, and stats refreshed.
        pruneSessions();
        refreshStats();
    }
}
