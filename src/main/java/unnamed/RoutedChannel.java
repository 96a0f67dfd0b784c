/*
 * Data requests to a peer are routed through an inner Connection2 held in core, which owns the
 * CONTROL bindings (ReservationHandle per peer id); CONTROL seals, sessions, dispatch and batches
 * are passed straight to it. For other seals, a PendingRoute ticket is kept per receiver in
 * tickets. Its creator sends DATA_REQUEST and waits for a ManagedSession, whose host then wraps
 * the payload. Reads and inserts on tickets happen under lock, and closeTicket is the single
 * teardown path that deactivates a route, wakes waiters and removes it. dispatch may run only
 * once, tickSessions is periodic upkeep, and close shuts every route before closing core.
 */
package unnamed;

import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.List;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicLong;

public final class RoutedChannel implements HandshakeChannel {
    public final IdentityKeyPair config;
    public final RosterMessage keyStore;
    public final ThrowHelpers clock;
    public final DispatchTask3 transport;
    public final Executor executor;
    public final SwitchTask2 listener;
    public final Task timeSource;
    public final ContentProfile profile;
    public final Task guard;
    public final String peerName;
    /**
     * Snapshot of the constructor's peer list; the same snapshot is handed to core.
     */
    public final List peers;
    public final Connection2 core;
    /**
     * Failure callback stored by dispatch; a non-null value means dispatch has already run and a
     * second call fails.
     */
    public RelayTask owner;
    /**
     * Starts true and is cleared once by close; isReady needs it, so a closed channel never
     * reports ready.
     */
    public final AtomicBoolean open = new AtomicBoolean(true);
    /**
     * Maps a receiver identity to its current PendingRoute; closeTicket removes an entry only
     * while it still maps to the route being closed.
     */
    public final ConcurrentHashMap tickets = new ConcurrentHashMap();
    /**
     * Guards the read, and the create-if-absent step, on tickets in seal and awaitData, so two
     * sealers cannot both create a route for one receiver.
     */
    public final Object lock = new Object();
    public final AtomicLong sessionCount = new AtomicLong();
    /**
     * Incremented at most once per route, guarded by the route's counted flag, when it ends
     * resumable in closeTicket or fails in seal while the caller owns it.
     */
    public final AtomicLong handoverCount = new AtomicLong();
    /**
     * Counts the subset of handovers that happened at or after the relevant deadline.
     */
    public final AtomicLong overlapCount = new AtomicLong();

    /**
     * Evaluates a permission task and turns a false result into a REVOKED
     * LoopbackTransportException; the throw after fail is unreachable because fail never returns.
     */
    public static void requireTrue(Task task) {
        if (!((Boolean) task.invoke()).booleanValue()) {
            fail(CloseReason.REVOKED);
            throw null;
        }
    }

    /**
     * Wraps the reason and rethrows it unchecked; the declared void return is never reached.
     */
    public static void fail(CloseReason reason) {
        throw sneakyThrow(new LoopbackTransportException(reason));
    }

    public RoutedChannel(IdentityKeyPair keyPair, ArrayList peerList, RosterMessage presenceStore, byte[] keyBytes, ThrowHelpers clock, DispatchTask3 transport, Executor executor, SwitchTask2 listener, ProviderFn timeSource, PreviewLoop clock2) {
        NoopSupplier noopSupplier = new NoopSupplier(9);
        StatsCounter statsCounter = StatsCounter.INSTANCE;
        // getClass is used only as a null check, so a null key array, executor or counter fails
        // here with NullPointerException before any field is set.
        keyBytes.getClass();
        executor.getClass();
        statsCounter.getClass();
        this.config = keyPair;
        this.keyStore = presenceStore;
        this.clock = clock;
        this.transport = transport;
        this.executor = executor;
        this.listener = listener;
        this.timeSource = timeSource;
        this.profile = ContentProfile.PRODUCT_TEXT_PHOTO_PDF_V1;
        this.guard = noopSupplier;
        IdentityRecord identityRecord = keyPair.identity;
        this.peerName = identityRecord.personId.value;
        this.peers = ListUtil.snapshot(peerList);
        // core gets this channel through PeerSupplier and shares the same guard, executor and key
        // bytes.
        Connection2 connection2 = new Connection2(identityRecord, this.peers, presenceStore, keyBytes, transport, executor, new PeerSupplier(this, 0), this.guard, statsCounter, clock2);
        this.core = connection2;
        Connection2 peerConnection = this.core;
        // The handler routes core's notices back to this channel's notice method; core must not
        // already have a handler, otherwise construction fails with "Check failed."
        RelayTask handler = new RelayTask(4, this, RoutedChannel.class, "notice", "notice(Ljava/lang/String;Lorg/lssp/cerchia/live/CerchiaAuthenticatedBinding;Lorg/draranex/social/android/ControlTableWire$Kind;[B)V", 5);
        if (!(peerConnection.handler == null)) {
            ThrowHelpers.throwIllegalState("Check failed.");
            throw null;
        }
        peerConnection.handler = handler;
    }

    /**
     * True only when core holds a reservation for peerId that is bound to this exact
     * ControlSession (reference comparison) and is usable. If the reservation is held, its age
     * (now minus maxAge) must also be within [0, 5000000000). For example, now 7000000000 and
     * maxAge 3000000000 give an age of 4000000000, which is live, while now 9000000000 gives
     * 6000000000, which is not. A negative age also counts as not live. tickSessions applies the
     * same bound.
     */
    public final boolean isBindingLive(String peerId, ControlSession controlSession) {
        controlSession.getClass();
        Connection2 connection2 = this.core;
        connection2.getClass();
        ReservationHandle capability = (ReservationHandle) connection2.sessions.get(peerId);
        if (capability == null || capability.policy != controlSession || !capability.isUsable()) {
            return false;
        }
        if (capability.held.get()) {
            long age = ((Number) connection2.timeSource.invoke()).longValue() - capability.maxAge;
            if (0 > age || age >= 5000000000L) {
                return false;
            }
        }
        return true;
    }

    /**
     * Periodic upkeep. It retires expired, unusable or silent reservations in core, closes routes
     * that are no longer active, and asks active routes with a session to reconnect.
     */
    public final void tickSessions() {
        Connection2 peerConnection = this.core;
        Collection capsCopy = peerConnection.sessions.values();
        capsCopy.getClass();
        // Iterates over a snapshot because retire removes entries from the live sessions map
        // during the loop.
        for (ReservationHandle capability : (List<ReservationHandle>) ListUtil.snapshot(capsCopy)) {
            boolean expired = false;
            if (capability.held.get()) {
                long age = ((Number) peerConnection.timeSource.invoke()).longValue() - capability.maxAge;
                if (0 > age || age >= 5000000000L) {
                    expired = true;
                }
            }
            // The compareAndSet lets an expired reservation add to failCount only on the first
            // tick that marks it closed.
            if (expired && capability.closed.compareAndSet(false, true)) {
                peerConnection.failCount.incrementAndGet();
            }
            if (!capability.isUsable() || expired) {
                peerConnection.retire(capability, expired ? "scope-expired" : "tick");
            } else {
                // a bond that stayed silent for more than ten seconds is ended
                if (capability.ready && ((Number) peerConnection.timeSource.invoke()).longValue() - capability.epoch > 10000000000L) {
                    try {
                        // Sending END is best effort: any throwable is swallowed, so the retire
                        // below still runs.
                        Connection2.emit$default(peerConnection, capability, ControlKind.END, 0L, null, new DelegatingSupplier(0, capability.guard, TokenGate.class, "allowed", "allowed()Z", 18), null, null, 108);
                    } catch (Throwable ignored) {
                    }
                    peerConnection.retire(capability, "silent-bond");
                }
            }
        }
        Collection pendingRoutesCopy = this.tickets.values();
        pendingRoutesCopy.getClass();
        // Snapshot again, because closeTicket removes routes from tickets while this loop runs.
        for (PendingRoute pendingRoute : (List<PendingRoute>) ListUtil.snapshot(pendingRoutesCopy)) {
            if (!pendingRoute.isActive()) {
                // Inactive routes are closed with a peer notice, and resume is kept only if the
                // route itself can still resume.
                closeTicket(pendingRoute, true, pendingRoute.canResume());
            } else {
                ManagedSession managedSession = pendingRoute.session;
                if (managedSession != null) {
                    managedSession.reconnect();
                }
            }
        }
    }

    @Override
    public final SharedSecret openSession(String peerName) {
        peerName.getClass();
        return this.core.openSession(peerName);
    }

    /**
     * Opens a session and evaluates its identity task. Any throwable, including a null result
     * rejected by getClass, is caught and turned into false.
     */
    public final boolean isReachable(String peerName) {
        Object result;
        peerName.getClass();
        try {
            result = (Boolean) this.core.openSession(peerName).identity.invoke();
            result.getClass();
        } catch (Throwable th) {
            result = new Failure(th);
        }
        Boolean fallback = Boolean.FALSE;
        if (result instanceof Failure) {
            result = fallback;
        }
        return ((Boolean) result).booleanValue();
    }

    /**
     * Sends a DATA_CANCEL for the route using the caller's nonce and secret. The send is best
     * effort: failures are only logged.
     */
    public final void rejectRoute(PendingRoute pendingRoute, byte[] nonce, SharedSecret secret) {
        // The message is a fixed 68-byte buffer: route id, nonce, then a 4-byte zero budget, the
        // same layout sendMessage builds for a cancel. Inputs longer than 68 bytes in total
        // overflow the buffer before the send is tried.
        byte[] message = ByteBuffer.allocate(68).put(pendingRoute.routeId).put(nonce).putInt(0).array();
        try {
            try {
                Connection2 peerConnection = this.core;
                String routeKey = pendingRoute.routeKey;
                peerConnection.send(routeKey, secret, ControlKind.DATA_CANCEL, message, secret.identity);
            } catch (Exception e) {
                DebugLog.instance.log("reject:" + DebugLog.describeError(e));
            }
        } finally {
            // The message is zeroed whether or not the send succeeded.
            Arrays.fill(message, 0, message.length, (byte) 0);
        }
    }

    @Override
    public final void dispatch(RelayTask uiThread, BinaryOperation scheduler, RelayTask fail) {
        if (this.owner != null) {
            ThrowHelpers.throwIllegalState("Check failed.");
            return;
        }
        this.owner = fail;
        StepDispatcher wireScheduler = new StepDispatcher(this, (RelayTask) scheduler, 2);
        this.core.dispatch(uiThread, wireScheduler, fail);
    }

    @Override
    public final boolean isReady() {
        return this.open.get() && this.core.isReady();
    }

    /**
     * Binds a CONTROL session for a peer. Several preconditions must hold: core has a relay hook,
     * core is ready, the peer is not the local identity, and core's bindings map the peer id to
     * exactly this record. The binding token's secret must equal the peer's personId bytes. The
     * reservation is then registered and announced with HELLO.
     */
    public final void bindControl(IdentityRecord identityRecord, ControlSession controlSession) {
        controlSession.getClass();
        Connection2 peerConnection = this.core;
        peerConnection.getClass();
        HexDigest peerIdentity = identityRecord.personId;
        if (!(peerConnection.relayHook != null)) {
            ThrowHelpers.throwIllegalState("Check failed.");
            return;
        }
        Set reserved = Connection2.reservedKeys;
        if (!peerConnection.isReady()) {
            Curve25519Field.abort(CloseReason.REVOKED);
            throw null;
        }
        String peerId = peerIdentity.value;
        if (peerId.equals(peerConnection.config.personId.value)) {
            ErrorReporter.report("Failed requirement.");
            return;
        }
        if (!Objects2.areEqual(peerConnection.bindings.get(peerId), identityRecord)) {
            ErrorReporter.report("Failed requirement.");
            return;
        }
        TokenGate tableToken = controlSession.getOrCreateBinding();
        if (tableToken != null) {
            byte[] table = tableToken.secret;
            // The comparison runs on a copy so it can be zeroed afterwards without touching the
            // token's own secret.
            byte[] tableCopy = Arrays.copyOf(table, table.length);
            try {
                if (!Arrays.equals(tableCopy, identityRecord.personId.toBytes())) {
                    throw new IllegalArgumentException("CONTROL authenticated identity mismatch");
                }
            } finally {
                Arrays.fill(tableCopy, 0, tableCopy.length, (byte) 0);
            }
            ReservationHandle handle = new ReservationHandle(peerConnection, peerId, controlSession, tableToken);
            peerConnection.openCount.incrementAndGet();
            // putIfAbsent keeps an existing binding in place. The new handle is released, and the
            // caller must detach the prior binding before trying again.
            if (peerConnection.sessions.putIfAbsent(peerId, handle) != null) {
                handle.release();
                ThrowHelpers.throwIllegalState("Exact prior binding must be detached");
                return;
            }
            try {
                Connection2.emit$default(peerConnection, handle, ControlKind.HELLO, 0L, null, null, ControlTable.zeroHash, null, 92);
                return;
            } catch (Throwable hello) {
                DebugLog debugLog = DebugLog.instance;
                String error = DebugLog.describeError(hello);
                // If HELLO cannot be sent, the new reservation is retired with the error text
                // before the throwable is rethrown, so no half-bound entry stays in sessions.
                peerConnection.retire(handle, "hello:" + error);
                throw hello;
            }
        }
        // Reached only when the session could not produce a binding token.
        ThrowHelpers.throwIllegalState("CONTROL table extension not ready");
    }

    @Override
    public final byte[] wrapPayload(String peerIdentity, SharedSecret secret, byte[] data, Task task) {
        peerIdentity.getClass();
        throw new IllegalStateException("Routed peer required");
    }

    @Override
    public final void handshake(BinaryOperation first, BinaryOperation second, ActionHandler handler) {
        throw new IllegalStateException("Routed peer required");
    }

    @Override
    public final byte[] seal(String receiverIdentity, SharedSecret sharedSecret, byte[] data, RequestPolicy requestPolicy, DispatchTask4 task) {
        try {
            receiverIdentity.getClass();
            if (requestPolicy.type == ChannelKind.CONTROL) {
                return this.core.seal(receiverIdentity, sharedSecret, data, requestPolicy, task);
            }
            LocalDeadlineWindow timeBudget = requestPolicy.payload;
            if (timeBudget != null) {
                timeBudget.throwIfFailed();
                // Budget, caller permission, secret identity and readiness are checked before any
                // waiting, so a revoked or closed call fails without touching tickets.
                requireTrue(task);
                requireTrue(sharedSecret.identity);
                if (!isReady()) {
                    fail(CloseReason.REVOKED);
                    throw null;
                }
                try {
                    // Waits for an existing route to this receiver to clear, or decides it is not
                    // worth waiting; failures are logged with the time left before they are
                    // rethrown.
                    awaitData(receiverIdentity, timeBudget, new DispatchTask4(task, sharedSecret, this, 19));
                } catch (Throwable th) {
                    DebugLog debugLog = DebugLog.instance;
                    String error = DebugLog.describeError(th);
                    debugLog.log("data:" + error + ":wait:left" + timeBudget.remainingMillis());
                    throw th;
                }
                Connection2 peerConnection = this.core;
                peerConnection.getClass();
                ReservationHandle capability = (ReservationHandle) peerConnection.sessions.get(receiverIdentity);
                if (capability == null) {
                    Set reserved = Connection2.reservedKeys;
                    Curve25519Field.abort(CloseReason.PEER_UNAVAILABLE);
                    throw null;
                }
                // Holding the reservation's monitor makes the secret match and tryAcquire one step
                // against other sealers on the same reservation.
                synchronized (capability) {
                    if (!Arrays.equals(capability.buildToken().getSecret(), sharedSecret.getSecret())) {
                        throw new IllegalArgumentException("Failed requirement.");
                    }
                    if (!peerConnection.tryAcquire(capability, 3)) {
                        Set reserved = Connection2.reservedKeys;
                        Curve25519Field.abort(CloseReason.BUSY);
                        throw null;
                    }
                }
                peerConnection.openCount.incrementAndGet();
                // The ValueHolder lets the onClose task refer to the ticket that is created after
                // it; ticketRef.value is filled right after construction.
                ValueHolder ticketRef = new ValueHolder();
                DispatchTask4 onClose = new DispatchTask4(capability, ticketRef, peerConnection, 22);
                TicketHandle t = new TicketHandle(onClose);
                ticketRef.value = t;
                capability.metadata.put(t, Boolean.TRUE);
                // Re-checked after registering the ticket, so a revocation that raced with
                // registration closes the ticket instead of leaving it in metadata.
                if (!capability.isUsable() || !((Boolean) sharedSecret.identity.invoke()).booleanValue()) {
                    Object pendingTicket = ticketRef.value;
                    if (pendingTicket == null) {
                        Objects2.requireField("ticket");
                        throw null;
                    }
                    ((TicketHandle) pendingTicket).close();
                    Set reserved = Connection2.reservedKeys;
                    Curve25519Field.abort(CloseReason.REVOKED);
                    throw null;
                }
                Object currentTicket = ticketRef.value;
                if (currentTicket == null) {
                    Objects2.requireField("ticket");
                    throw null;
                }
                TicketHandle activeTicket = (TicketHandle) currentTicket;
                boolean owner = false;
                PendingRoute holder = null;
                try {
                    PendingRoute oldTicket;
                    synchronized (this.lock) {
                        oldTicket = (PendingRoute) this.tickets.get(receiverIdentity);
                    }
                    if (oldTicket != null) {
                        // a stalled route that can neither resume nor finish in time is handed over
                        if (oldTicket.canResume() || oldTicket.isActive() || timeBudget.remainingMillis() <= oldTicket.budget() + 500) {
                            oldTicket = null;
                        }
                        if (oldTicket != null) {
                            DebugLog.instance.log("data-handover");
                            closeTicket(oldTicket, true, false);
                        }
                    }
                    PendingRoute rivalTicket;
                    synchronized (this.lock) {
                        rivalTicket = (PendingRoute) this.tickets.get(receiverIdentity);
                    }
                    // A route that is still present but not flagged active is being torn down or
                    // replaced. Poll every 2 ms until it is gone or replaced, turns active, or the
                    // remaining budget (clamped to 0) elapses, rechecking budget and permissions
                    // each round.
                    if (rivalTicket != null) {
                        long remaining = timeBudget.remainingMillis();
                        long nanoTime = System.nanoTime();
                        long deadline = TimeUnit.MILLISECONDS.toNanos(remaining < 0 ? 0L : remaining) + nanoTime;
                        while (this.tickets.get(receiverIdentity) == rivalTicket && !rivalTicket.active.get() && System.nanoTime() < deadline) {
                            timeBudget.throwIfFailed();
                            requireTrue(task);
                            requireTrue(sharedSecret.identity);
                            Thread.sleep(2L);
                        }
                    }
                    PendingRoute pendingTicket;
                    boolean created;
                    // Under lock, either create and publish a new route (this caller will send
                    // DATA_REQUEST) or join the existing one, which must be active and use the
                    // same secret.
                    synchronized (this.lock) {
                        pendingTicket = (PendingRoute) this.tickets.get(receiverIdentity);
                        if (pendingTicket == null) {
                            long remaining = timeBudget.remainingMillis();
                            pendingTicket = new PendingRoute(this, receiverIdentity, sharedSecret, timeBudget, remaining);
                            this.tickets.put(receiverIdentity, pendingTicket);
                            created = true;
                        } else {
                            if (!pendingTicket.isActive()) {
                                fail(CloseReason.REVOKED);
                                throw null;
                            }
                            if (!Arrays.equals(pendingTicket.secret.getSecret(), sharedSecret.getSecret())) {
                                throw new IllegalArgumentException("Failed requirement.");
                            }
                            created = false;
                        }
                    }
                    holder = pendingTicket;
                    // busy admits one sealer per route at a time. A caller that loses here is not
                    // the owner, so the finally block leaves the other caller's busy flag alone.
                    if (!pendingTicket.busy.compareAndSet(false, true)) {
                        fail(CloseReason.BUSY);
                        throw null;
                    }
                    if (created) {
                        try {
                            sendMessage(pendingTicket, ControlKind.DATA_REQUEST);
                        } catch (Throwable th) {
                            // The creator owns the route if its DATA_REQUEST fails, so the route
                            // is closed without notice and the error is counted below.
                            owner = true;
                            closeTicket(pendingTicket, false, false);
                            throw th;
                        }
                    }
                    byte[] sealed;
                    while (true) {
                        owner = true;
                        timeBudget.throwIfFailed();
                        if (!((Boolean) task.invoke()).booleanValue() || !((Boolean) sharedSecret.identity.invoke()).booleanValue() || !pendingTicket.isActive()) {
                            fail(CloseReason.REVOKED);
                            throw null;
                        }
                        try {
                            // Each wait is the smallest of 50 ms, the caller's remaining time and
                            // the route budget, but at least 1 ms. For example, 30 ms left and a
                            // budget of 200 wait 30; 0 ms left waits 1. A TimeoutException simply
                            // loops so the checks run again.
                            long delay = Math.min(50L, Math.min(timeBudget.remainingMillis(), pendingTicket.budget()));
                            if (delay < 1L) {
                                delay = 1L;
                            }
                            ManagedSession managedSession = (ManagedSession) pendingTicket.pendingSession.get(delay, TimeUnit.MILLISECONDS);
                            timeBudget.throwIfFailed();
                            requireTrue(new DispatchedTask(task, sharedSecret, pendingTicket, managedSession, 9));
                            DispatchedTask sessionGuard = new DispatchedTask(task, sharedSecret, timeBudget, pendingTicket, 10);
                            SecureCoordinator secureCoordinator = managedSession.host;
                            String channelName = managedSession.descriptor.peerName;
                            // The payload is wrapped by the routed session's own host, on its own
                            // channel name and freshly opened session, guarded by the caller's
                            // task, secret and window.
                            sealed = secureCoordinator.wrapPayload(channelName, secureCoordinator.openSession(channelName), data, sessionGuard);
                            try {
                                timeBudget.throwIfFailed();
                                if (!((Boolean) task.invoke()).booleanValue() || !((Boolean) sharedSecret.identity.invoke()).booleanValue()) {
                                    fail(CloseReason.REVOKED);
                                    throw null;
                                }
                                break;
                            } catch (Throwable th) {
                                // If the post-seal checks fail, the sealed bytes are zeroed before
                                // the error propagates, so the rejected result is not left in
                                // memory.
                                Arrays.fill(sealed, 0, sealed.length, (byte) 0);
                                throw th;
                            }
                        } catch (TimeoutException e) {
                        }
                    }
                    return sealed;
                } catch (Throwable th) {
                    DebugLog debugLog = DebugLog.instance;
                    String error = DebugLog.describeError(th);
                    // The log tags whether this caller had no route, owned it, or lost the busy
                    // race.
                    String role = holder == null ? ":noholder" : owner ? ":owner" : ":busy";
                    debugLog.log("data:" + error + role + ":left" + timeBudget.remainingMillis());
                    if (holder != null && owner) {
                        // A failure is late when the realtime clock has reached the earlier of the
                        // caller's deadline and the route's deadline; counted keeps it to one
                        // handover per route.
                        boolean late = this.clock.elapsedRealtime() >= Math.min(timeBudget.deadlineMillis, holder.deadline);
                        if (holder.counted.compareAndSet(false, true)) {
                            this.handoverCount.incrementAndGet();
                            if (late) {
                                this.overlapCount.incrementAndGet();
                            }
                        }
                    }
                    // Only the owner closes the route, and only once it is no longer active;
                    // resume is requested so the route is counted and marked not stale.
                    if (holder != null && owner && !holder.isActive()) {
                        closeTicket(holder, true, true);
                    }
                    throw th;
                } finally {
                    if (owner && holder != null) {
                        holder.busy.set(false);
                    }
                    // The registration ticket is always closed, which runs onClose for the
                    // reservation, whether sealing succeeded or failed.
                    activeTicket.close();
                }
            } else {
                // A data request without a caller time window is reported and yields null.
                ErrorReporter.report("Original DATA caller window required");
                return null;
            }
        } catch (Throwable th) {
            throw sneakyThrow(th);
        }
    }

    @Override
    public final void sendBatch(IdentityRecord identityRecord, ArrayList peerList, RosterMessage rosterMessage, byte[] keyBytes) {
        rosterMessage.getClass();
        this.core.sendBatch(identityRecord, peerList, rosterMessage, keyBytes);
    }

    /**
     * Retires the peer's reservation only if its guard label matches. A binding created under
     * another label stays in place.
     */
    public final void closeControl(String peerId, String label) {
        Connection2 peerConnection = this.core;
        peerConnection.getClass();
        ReservationHandle capability = (ReservationHandle) peerConnection.sessions.get(peerId);
        if (capability != null && capability.guard.label.equals(label)) {
            peerConnection.retire(capability, "control-closed");
        }
    }

    @Override
    public final void close() {
        // The compareAndSet makes teardown run once. Routes are closed without peer notices,
        // keeping resume where the route allows it, and then core is closed.
        if (this.open.compareAndSet(true, false)) {
            Collection pendingRoutesCopy = this.tickets.values();
            pendingRoutesCopy.getClass();
            for (PendingRoute pendingRoute : (List<PendingRoute>) ListUtil.snapshot(pendingRoutesCopy)) {
                pendingRoute.getClass();
                closeTicket(pendingRoute, false, pendingRoute.canResume());
            }
            this.core.close();
        }
    }

    /**
     * Starts at most one worker per route. The task is recorded under the route's monitor, so
     * concurrent calls see it and return, while the executor is called outside the monitor.
     */
    public final void startWorker(PendingRoute pendingRoute) {
        ExecutionTask work;
        synchronized (pendingRoute) {
            // No worker is started for an inactive route, one that already has a task, or one that
            // already has a session.
            if (pendingRoute.isActive() && pendingRoute.task == null) {
                if (pendingRoute.session != null) {
                    return;
                }
                work = new ExecutionTask(this, pendingRoute);
                pendingRoute.task = work;
            } else {
                return;
            }
        }
        try {
            this.executor.execute(work);
        } catch (Throwable th) {
            ((AtomicBoolean) work.started).compareAndSet(false, true);
            closeTicket(pendingRoute, true, true);
            throw th;
        }
    }

    /**
     * Closes a route once: the compareAndSet on active lets only the first caller continue, so
     * later calls return at once.
     */
    public final void closeTicket(PendingRoute pendingRoute, boolean notifyPeer, boolean resumeRequested) {
        boolean pastDeadline = false;
        if (!pendingRoute.active.compareAndSet(true, false)) {
            return;
        }
        boolean resumable = resumeRequested || pendingRoute.canResume();
        // A route that can neither resume nor be asked to resume is marked stale.
        pendingRoute.stale = !resumable;
        if (resumable) {
            if (this.clock.elapsedRealtime() >= pendingRoute.deadline) {
                pastDeadline = true;
            }
            if (pendingRoute.counted.compareAndSet(false, true)) {
                this.handoverCount.incrementAndGet();
                if (pastDeadline) {
                    this.overlapCount.incrementAndGet();
                }
            }
        }
        // Completing the pending session with a CLOSED error wakes any sealer blocked in the wait
        // loop of seal.
        pendingRoute.pendingSession.completeExceptionally(new LoopbackTransportException(CloseReason.CLOSED));
        ExecutionTask workerTask = pendingRoute.task;
        if (workerTask != null) {
            ((AtomicBoolean) workerTask.started).compareAndSet(false, true);
        }
        // resourceOpen ensures the route's resource is closed only once even if other paths also
        // try.
        if (pendingRoute.resourceOpen.compareAndSet(true, false)) {
            pendingRoute.resource.close();
        }
        try {
            // The cancel is sent only when asked for and while the secret identity still allows
            // it, and send errors are ignored. This works after deactivation because sendMessage
            // does not require an active route for DATA_CANCEL.
            if (notifyPeer && ((Boolean) pendingRoute.secret.identity.invoke()).booleanValue()) {
                try {
                    sendMessage(pendingRoute, ControlKind.DATA_CANCEL);
                } catch (Throwable th) {
                }
            }
            ManagedSession managedSession = pendingRoute.session;
            if (managedSession != null) {
                managedSession.closeResource();
            }
        } finally {
            // The two-argument remove leaves a newer route for the same key untouched, and sits in
            // finally so the entry goes even if the session close throws.
            this.tickets.remove(pendingRoute.routeKey, pendingRoute);
        }
    }

    /**
     * Builds and sends a route control message. A DATA_REQUEST always uses a fresh 32-byte nonce
     * array, while other kinds reuse a copy of the route's stored nonce when one exists.
     */
    public final void sendMessage(PendingRoute pendingRoute, ControlKind kind) {
        byte[] nonce;
        int budget;
        byte[] message;
        synchronized (pendingRoute) {
            byte[] currentNonce;
            if (kind != ControlKind.DATA_REQUEST && (currentNonce = pendingRoute.nonce) != null) {
                nonce = Arrays.copyOf(currentNonce, currentNonce.length);
            } else {
                nonce = new byte[32];
            }
            if (kind == ControlKind.DATA_CANCEL) {
                budget = 0;
            } else {
                // The budget must lie in 1..5000 inclusive: 5000 is accepted, 0 or 5001 is
                // rejected. DATA_CANCEL always carries 0.
                long attempts = pendingRoute.budget();
                if (!(1 <= attempts && attempts < 5001)) {
                    throw new IllegalArgumentException("Failed requirement.");
                }
                budget = (int) attempts;
            }
            // The layout is route id, nonce, then the budget as a 4-byte int in ByteBuffer's
            // default big-endian order, in a fixed 68-byte buffer; the nonce copy is zeroed once
            // it is copied in.
            message = ByteBuffer.allocate(68).put(pendingRoute.routeId).put(nonce).putInt(budget).array();
            Arrays.fill(nonce, 0, nonce.length, (byte) 0);
        }
        try {
            // Requests need an active route, but cancels are allowed on a closed one because
            // closeTicket deactivates the route before sending its cancel.
            if (!(kind == ControlKind.DATA_CANCEL) && !pendingRoute.isActive()) {
                fail(CloseReason.REVOKED);
                throw null;
            }
            Connection2 peerConnection = this.core;
            String routeKey = pendingRoute.routeKey;
            SharedSecret secret = pendingRoute.secret;
            peerConnection.send(routeKey, secret, kind, message, pendingRoute.secret.identity);
        } finally {
            // The message bytes are zeroed after the send whether it succeeded or failed.
            Arrays.fill(message, 0, message.length, (byte) 0);
        }
    }

    /**
     * Decides how long a new sealer should wait for an existing route to the same peer; it returns
     * as soon as there is no route or waiting is pointless.
     */
    public final void awaitData(String peerId, LocalDeadlineWindow deadlineWindow, DispatchTask4 allowed) throws InterruptedException {
        long waited = 0;
        try {
            while (true) {
                PendingRoute current;
                synchronized (this.lock) {
                    current = (PendingRoute) this.tickets.get(peerId);
                }
                if (current == null) {
                    break;
                }
                long delay;
                if (!current.active.get()) {
                    // A route whose active flag is already cleared is being closed, so poll every
                    // 2 ms until it is removed.
                    delay = 2;
                } else if (current.isActive()) {
                    delay = current.budget();
                    // Stop waiting when the route's budget is 1500 or more, or when too little
                    // time would remain after it. For example, 4000 ms left and a budget of 1000
                    // give 3000 > 1500, so the caller waits; 2400 ms left give 1400 <= 1500, so it
                    // stops.
                    if (delay >= 1500 || deadlineWindow.remainingMillis() - delay <= delay + 500) {
                        break;
                    }
                } else {
                    // Flagged active but not reporting active: wait in 50 ms steps only if the
                    // route can still resume.
                    if (!current.canResume()) {
                        break;
                    }
                    delay = 50;
                }
                deadlineWindow.throwIfFailed();
                requireTrue(allowed);
                // Each sleep is the smallest of 50 ms, the chosen delay and the remaining time,
                // but at least 1 ms; the total is logged on exit.
                long sleep = Math.min(50L, Math.min(delay, deadlineWindow.remainingMillis()));
                if (sleep < 1L) {
                    sleep = 1L;
                }
                Thread.sleep(sleep);
                waited += sleep;
            }
        } finally {
            if (waited > 0) {
                DebugLog.instance.log("data-wait:" + waited);
            }
        }
    }

    // rethrows any throwable without declaring it
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // T is inferred as RuntimeException at call sites, so checked throwables pass through, and
        // callers can write throw sneakyThrow(...) to end a branch.
        throw (T) thrown;
    }
}
