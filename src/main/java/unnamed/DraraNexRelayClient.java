/*
 * Relay client bound to a RelaySession2 pool. The constructor attaches to the pool's shared
 * RelayClient through a SessionHolder and registers itself in ExecutorRegistry.activeTasks.
 * request checks authorization, a cap on pending requests and an optional lease, builds a
 * RelayConnection under lock, tracks it in pendingRequests and runs it with a 45-second timeout.
 * expireStale is called to close unusable or old connections and to time out waiters, and it
 * closes the whole client once authorized turns false. close runs only once: it cancels and closes
 * everything tracked, then chains cleanup after every close future completes.
 */
package unnamed;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicBoolean;

public final class DraraNexRelayClient implements AutoCloseable {
    /**
     * Starts true and is turned off only by close through getAndSet. publish, broadcast and
     * authorized read it, so none of them act after close.
     */
    public final AtomicBoolean open;
    public final Clock clock;
    public final RelaySession2 pool;
    public final SessionHolder holder;
    public final CompletableFuture ready = new CompletableFuture<>();
    /**
     * RelayConnections created by request. At 128 entries further requests fail with CAPACITY;
     * expireStale and close walk this set.
     */
    public final ConcurrentHashMap.KeySetView pendingRequests = ConcurrentHashMap.newKeySet();
    public final ConcurrentHashMap.KeySetView pendingFutures = ConcurrentHashMap.newKeySet();
    /**
     * Opening leases held by this client. A lease claimed by request is removed here, and close
     * closes and clears whatever remains.
     */
    public final ConcurrentHashMap.KeySetView sessions = ConcurrentHashMap.newKeySet();
    public final ConcurrentHashMap.KeySetView subscriptions = ConcurrentHashMap.newKeySet();
    public final Task supplier;
    /**
     * Guards request setup and the draining of the tracking sets in close, so no connection is
     * added while close is collecting them.
     */
    public final Object lock;

    public DraraNexRelayClient(final RelaySession2 pool, final Task supplier, final int flags) {
        Clock defaultClock = ReadEvent.m;
        // Fails with a NullPointerException on a null pool before any field is set.
        pool.getClass();
        SessionHolder sessionHolder = null;
        this.pool = pool;
        this.supplier = supplier;
        this.clock = defaultClock;
        this.open = new AtomicBoolean(true);
        this.lock = new Object();
        // Holding the pool's monitor means concurrent constructors share one connection. The first
        // creates a RelayClient, adds it to activeConnections, hooks its readiness and stores it
        // as activeConnection; later ones reuse it. generation is bumped for every client
        // attached.
        synchronized (pool) {
            if (!pool.closed) {
                RelayClient relayClient = pool.activeConnection;
                if (relayClient == null) {
                    relayClient = new RelayClient(pool.descriptor);
                    pool.activeConnections.add(relayClient);
                    relayClient.whenReady().whenComplete(new TypedDispatchConsumer(new StepDispatcher(pool, relayClient, 24), 29));
                    pool.activeConnection = relayClient;
                }
                pool.generation++;
                sessionHolder = new SessionHolder(relayClient, new DelayMarker(6, pool));
            } else {
                // A closed pool rejects construction with CLOSED, before this client is registered
                // anywhere.
                ClientErrors.closedError(ConnectionErrorCode.CLOSED);
                throw null;
            }
        }
        this.holder = sessionHolder;
        // Registered only after holder is set; close removes the entry again.
        ExecutorRegistry.activeTasks.add(this);
    }

    public DraraNexRelayClient(final RelaySession2 pool, final Task supplier) {
        this(pool, supplier, 0);
    }

    /**
     * Bit 8 of mask drops the key holder, and the lease is always null. fetchNote passes 24, and
     * 24 & 8 = 8, so sessionKeyHolder becomes null; other bits have no effect here.
     */
    public static CompletableFuture sendRequest$default(DraraNexRelayClient client, int noteIndex, String protocol, Task task, SessionKeyHolder sessionKeyHolder, int mask) {
        if ((mask & 8) != 0) {
            sessionKeyHolder = null;
        }
        return client.request(noteIndex, protocol, task, sessionKeyHolder, null);
    }

    /** sendRequest$default under the name some callers use. */
    public static CompletableFuture sendRequest(DraraNexRelayClient client, int noteIndex, String protocol, Task task, SessionKeyHolder sessionKeyHolder, int mask) {
        return sendRequest$default(client, noteIndex, protocol, task, sessionKeyHolder, mask);
    }

    /**
     * Blocks until the future completes. On interrupt the future is cancelled, the thread's
     * interrupt flag is restored and a REVOKED error is raised; any other failure cancels the
     * future and is converted through toProtocolError.
     */
    public static RelayConnection await(CompletableFuture completableFuture) {
        Object result;
        try {
            result = completableFuture.get();
        } catch (InterruptedException e) {
            completableFuture.cancel(false);
            Thread.currentThread().interrupt();
            ClientErrors.closedError(ConnectionErrorCode.REVOKED);
            throw null;
        } catch (Exception e2) {
            completableFuture.cancel(false);
            throw ProtocolUtil.toProtocolError(e2);
        }
        return (RelayConnection) result;
    }

    /**
     * Silently does nothing once closed or without a holder. It sends message mode 0, whereas
     * broadcast uses mode 1 and also rejects a null obj even when closed.
     */
    public final void publish(final Object obj) {
        if (this.open.get()) {
            SessionHolder sessionHolder = this.holder;
            if (sessionHolder != null) {
                RelayClient relayClient = (RelayClient) sessionHolder.client;
                RelayClient.runSafely(relayClient, new RelayMessageTask(relayClient, obj, 0));
            }
        }
    }

    public final void broadcast(final Object obj) {
        obj.getClass();
        if (this.open.get()) {
            SessionHolder sessionHolder = this.holder;
            if (sessionHolder != null) {
                RelayClient relayClient = (RelayClient) sessionHolder.client;
                RelayClient.runSafely(relayClient, new RelayMessageTask(relayClient, obj, 1));
            }
        }
    }

    public final CompletableFuture request(int noteIndex, String protocol, Task task, SessionKeyHolder sessionKeyHolder, RelayOpeningLease relayOpeningLease) {
        // Set once the lease has been taken over, so it is released again if setup fails.
        boolean leaseClaimed = false;
        RelayConnection connection;
        try {
            synchronized (this.lock) {
                if (!authorized()) {
                    ClientErrors.closedError(ConnectionErrorCode.REVOKED);
                    throw null;
                }
                if (this.pendingRequests.size() >= 128) {
                    ClientErrors.closedError(ConnectionErrorCode.CAPACITY);
                    throw null;
                }
                if (relayOpeningLease != null) {
                    SessionHolder sessionHolder = this.holder;
                    if (sessionHolder == null) {
                        ClientErrors.closedError(ConnectionErrorCode.CONFIG);
                        throw null;
                    }
                    RelayClient relayClient = (RelayClient) sessionHolder.client;
                    // The lease must belong to this client and to the same relay and must not be
                    // closed. The compareAndSet on cancelled lets only one request claim it; a
                    // second claim fails with STATE.
                    if (relayOpeningLease.link != this || relayOpeningLease.relay != relayClient || relayOpeningLease.closed.get() || !relayOpeningLease.cancelled.compareAndSet(false, true)) {
                        ClientErrors.closedError(ConnectionErrorCode.STATE);
                        throw null;
                    }
                    leaseClaimed = true;
                    this.sessions.remove(relayOpeningLease);
                }
                RelayEndpoint descriptor = this.pool.descriptor;
                RelayEndpoint noteEndpoint = this.pool.descriptorFor(noteIndex);
                Clock clock = this.clock;
                // The connection gets a task naming this client's authorized()Z method, plus a
                // CleanupTask bound to this client.
                ResourceCallTask authorizedCheck = new ResourceCallTask(0, this, DraraNexRelayClient.class, "authorized", "authorized()Z", 20);
                CleanupTask task2 = new CleanupTask(this, 0);
                SessionHolder sessionHolder2 = this.holder;
                // This client is passed as the lease owner only when a lease was supplied,
                // otherwise null.
                connection = new RelayConnection(noteIndex, descriptor, noteEndpoint, clock, authorizedCheck, task2, protocol, sessionHolder2 != null ? (RelayClient) sessionHolder2.client : null, task, sessionKeyHolder, relayOpeningLease, relayOpeningLease != null ? this : null, this.pool.handler);
                ConcurrentHashMap.KeySetView keySetView = this.pendingRequests;
                keySetView.getClass();
                keySetView.add(connection);
            }
        } catch (Exception e) {
            if (leaseClaimed && relayOpeningLease != null) {
                relayOpeningLease.close();
            }
            return ProtocolUtil.failedFuture(ProtocolUtil.toProtocolError(e).failure);
        }
        SecureSession2 secureSession = connection.secureSession;
        CompletableFuture future;
        // Requests time out after 45 seconds.
        if (secureSession != null) {
            // With a secure session, its token store is first marked REQUESTED and the pairing
            // task runs under the timeout. Session cleanup is attached only when a store exists.
            SessionKeyHolder keyHolder = secureSession.tokenStore;
            if (keyHolder != null) {
                keyHolder.ensureEntry(HandshakeStage.REQUESTED);
            }
            future = secureSession.runWithTimeout(45000L, new PairingTask(secureSession, 0));
            if (keyHolder != null) {
                future.whenComplete(new ConsumerAdapter(new SessionCleanup(secureSession, 0), 26));
            }
        } else {
            // Without a secure session, the connection's own step runs on
            // ExecutorRegistry.openExecutor.
            future = RelayConnection.runWithTimeout$default(connection, ExecutorRegistry.openExecutor, 45000L, null, new ConnectionStep(1, connection), 12);
        }
        // The raw outcome is mapped through ResultMapper, and Callback(10, connection) runs
        // whether the request succeeds or fails.
        CompletableFuture result = future.thenApply(new TaggedFunction(new ResultMapper(this, connection, 16), 0));
        result.whenComplete(new ConsumerAdapter(new Callback(10, connection), 15));
        return result;
    }

    public final RelayConnection fetchNote(int noteIndex) {
        // Fixed protocol "draranex-note/3" and a no-op task. Mask 24 clears the key holder, and
        // the call blocks through await.
        return await(sendRequest$default(this, noteIndex, "draranex-note/3", new NoopSupplier(26), null, 24));
    }

    public final void expireStale() {
        Object expired;
        // Losing authorization closes the whole client instead of expiring individual entries.
        if (!authorized()) {
            close();
            return;
        }
        ConcurrentHashMap.KeySetView keySetView = this.pendingRequests;
        keySetView.getClass();
        Iterator it = keySetView.iterator();
        while (it.hasNext()) {
            RelayConnection connection = (RelayConnection) it.next();
            ConcurrentHashMap deadlines = connection.waiters;
            SecureSession2 secureSession = connection.secureSession;
            // A secure session that reports itself unusable is closed, but its connection stays in
            // the set.
            if (secureSession != null && !secureSession.isUsable()) {
                secureSession.close();
            }
            LegacyRelayConnection relayConnection = connection.legacyConnection;
            if (relayConnection != null) {
                long now = System.nanoTime();
                // Legacy connections are closed once they are ten minutes old or a deadline has passed.
                if (!relayConnection.isOpen() || !(0 <= (now - relayConnection.createdNanos) && (now - relayConnection.createdNanos) < 600000000000L)) {
                    relayConnection.close();
                } else {
                    Collection collectionValues = relayConnection.pendingDeadlines.values();
                    collectionValues.getClass();
                    if (!collectionValues.isEmpty()) {
                        for (Object deadline : collectionValues) {
                            deadline.getClass();
                            // Deadlines are compared by subtraction, so a deadline of 100 checked
                            // at 150 gives 50 >= 0 and counts as passed.
                            if (now - (Long) deadline >= 0) {
                                relayConnection.close();
                                break;
                            }
                        }
                    }
                }
            }
            long checkTime = System.nanoTime();
            Set entries = deadlines.entrySet();
            entries.getClass();
            Iterator it2 = entries.iterator();
            while (true) {
                // Reset on every pass, so that running out of entries leaves expired null and no
                // waiter is touched.
                expired = null;
                if (!it2.hasNext()) {
                    break;
                }
                expired = it2.next();
                Object value = ((Map.Entry) expired).getValue();
                value.getClass();
                // The scan stops at the first expired waiter, so each call times out at most one
                // waiter per connection.
                if (checkTime - ((Number) value).longValue() >= 0) {
                    break;
                }
            }
            Map.Entry entry = (Map.Entry) expired;
            if (entry != null) {
                CompletableFuture completableFuture = (CompletableFuture) entry.getKey();
                if (completableFuture != null) {
                    // The waiter is removed before the connection closes, and its future then
                    // fails with a TIMEOUT ClosedException.
                    deadlines.remove(completableFuture);
                    connection.close();
                    completableFuture.completeExceptionally(new ClosedException(ConnectionErrorCode.TIMEOUT, 0));
                }
            }
        }
    }

    @Override // java.lang.AutoCloseable
    public final void close() {
        ArrayList closeFutures;
        // Only the call that flips open from true does any work; later calls return at once.
        if (!this.open.getAndSet(false)) {
            return;
        }
        ExecutorRegistry.activeTasks.remove(this);
        synchronized (this.lock) {
            ConcurrentHashMap.KeySetView keySetView = this.pendingFutures;
            keySetView.getClass();
            // Iterates a list built from the set, not the live set. Futures are cancelled with
            // cancel(false).
            Iterator it = ListUtil.toList(keySetView).iterator();
            while (it.hasNext()) {
                ((CompletableFuture) it.next()).cancel(false);
            }
            ConcurrentHashMap.KeySetView keySetView2 = this.sessions;
            keySetView2.getClass();
            Iterator it2 = ListUtil.toList(keySetView2).iterator();
            while (it2.hasNext()) {
                ((RelayOpeningLease) it2.next()).close();
            }
            this.sessions.clear();
            ConcurrentHashMap.KeySetView keySetView3 = this.pendingRequests;
            keySetView3.getClass();
            ArrayList connections = ListUtil.toList(keySetView3);
            // Each connection is closed under the lock and its whenClosed future is kept so that
            // final cleanup can wait for all of them.
            closeFutures = new ArrayList<>(CollectionUtil.sizeOf(connections));
            Iterator it3 = connections.iterator();
            while (it3.hasNext()) {
                RelayConnection connection = (RelayConnection) it3.next();
                connection.close();
                closeFutures.add(connection.whenClosed());
            }
        }
        // The shared holder is closed after the lock is released.
        SessionHolder sessionHolder = this.holder;
        if (sessionHolder != null) {
            sessionHolder.close();
        }
        SessionHolder sessionHolder2 = this.holder;
        CompletableFuture completableFutureThenApply = sessionHolder2 != null ? ((CompletableFuture) sessionHolder2.closeFuture).thenApply(new ConstantResultFunction(new MultiFunction(15), 10)) : null;
        // Lists.ofNonNull drops the holder's future when there is no holder, so allOf then waits
        // only on the connection futures. CleanupTask(this, 1) and Callback(11, this) run after
        // all of them finish.
        CompletableFuture[] completableFutureArr = (CompletableFuture[]) ListUtil.plus(closeFutures, Lists.ofNonNull(completableFutureThenApply)).toArray(new CompletableFuture[0]);
        CompletableFuture completableFutureAllOf = CompletableFuture.allOf(Arrays.copyOf(completableFutureArr, completableFutureArr.length));
        completableFutureAllOf.thenCompose(new TaggedFunction(new CleanupTask(this, 1), 1)).whenComplete(new ConsumerAdapter(new Callback(11, this), 16));
    }

    public final boolean authorized() {
        if (this.open.get() && !this.pool.closed) {
            Object result;
            try {
                // The supplier is asked on every call; if it throws, the failure is wrapped so
                // that the check yields false rather than propagating.
                result = this.supplier.invoke();
            } catch (Throwable th) {
                result = new ResultFailureValue(th);
            }
            Boolean fallback = Boolean.FALSE;
            if ((Boolean) (result instanceof ResultFailureValue ? fallback : result)) {
                return true;
            }
        }
        return false;
    }

    /** Same as authorized: the client and its pool are open and the supplier allows use. */
    public final boolean isAvailable() {
        return authorized();
    }

    @Override // java.lang.Object
    public final String toString() {
        // Always returns this fixed text and includes no field values.
        return "DraraNexRelayClient(REDACTED)";
    }

    public final CompletableFuture whenReady() {
        // Callers receive a mapped future derived from ready rather than ready itself.
        CompletableFuture completableFutureThenApply = this.ready.thenApply(new ConstantResultFunction(new ValueMapper(1), 4));
        completableFutureThenApply.getClass();
        return completableFutureThenApply;
    }
}
