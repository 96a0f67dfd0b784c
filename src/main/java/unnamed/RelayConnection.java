package unnamed;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.Map;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executor;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * One request of a DraraNexRelayClient to a relay note slot. With a relay client it runs over a
 * SecureSession2; without one, over a direct LegacyRelayConnection. Waiters map each pending
 * future to its deadline (System.nanoTime based), which DraraNexRelayClient.expireStale checks.
 */
public final class RelayConnection implements AutoCloseable {
    public final int noteIndex;
    public final RelayEndpoint descriptor;
    public final RelayEndpoint endpoint;
    public final Object clock;
    public final ResourceCallTask authorizedCheck;
    public final CleanupTask onClose;
    public final String protocol;
    public final SecureSession2 secureSession;
    public final LegacyRelayConnection legacyConnection;
    public final ConcurrentHashMap waiters = new ConcurrentHashMap();
    public final ConcurrentHashMap.KeySetView pending = ConcurrentHashMap.newKeySet();
    public final CompletableFuture closeFuture = new CompletableFuture();
    public final AtomicBoolean closed = new AtomicBoolean();

    public RelayConnection(int noteIndex, RelayEndpoint descriptor, RelayEndpoint endpoint, Object clock,
                           ResourceCallTask authorizedCheck, CleanupTask onClose, String protocol, RelayClient relayClient,
                           Task keyProvider, SessionKeyHolder keyHolder, RelayOpeningLease lease, Object lock,
                           RelayMembershipContext membership) {
        this.noteIndex = noteIndex;
        this.descriptor = descriptor;
        this.endpoint = endpoint;
        this.clock = clock;
        this.authorizedCheck = authorizedCheck;
        this.onClose = onClose;
        this.protocol = protocol;
        if (relayClient != null) {
            this.secureSession = new SecureSession2(noteIndex, endpoint, relayClient, (Task) clock, authorizedCheck,
                    null, protocol, keyProvider, keyHolder, lease, lock, membership);
            this.legacyConnection = null;
        } else {
            this.secureSession = null;
            // The legacy connection reports its own close back through the client's cleanup.
            // When the legacy connection closes, the client's cleanup drops this request.
            this.legacyConnection = new LegacyRelayConnection(noteIndex, descriptor, endpoint, keyProvider,
                    authorizedCheck, new MultiActionFunction(onClose, this, 16), protocol);
        }
    }

    /**
     * Runs the step on the executor with a deadline of timeoutMillis. The future is a waiter until
     * it completes; a step that fails or runs late closes the connection (see BackgroundTask).
     */
    public final CompletableFuture runWithTimeout(Executor executor, long timeoutMillis, Thunk wipe, Task step) {
        CompletableFuture future = new CompletableFuture();
        if (closed.get()) {
            future.completeExceptionally(new ClosedException(ConnectionErrorCode.CLOSED, 0));
            return future;
        }
        long deadline = Math.addExact(System.nanoTime(), Math.multiplyExact(timeoutMillis, 1_000_000L));
        pending.add(future);
        waiters.put(future, deadline);
        future.whenComplete(new ConsumerDelegate(new CallbackDispatcher(this, future, null, 30), 0));
        AtomicBoolean finished = new AtomicBoolean();
        AtomicBoolean interrupted = new AtomicBoolean();
        try {
            executor.execute(new BackgroundTask(this, future, deadline, step, finished, wipe, interrupted, 2));
        } catch (Throwable e) {
            close();
            future.completeExceptionally(ErrorMapper.toProtocolError(e));
        }
        return future;
    }

    public final CompletableFuture runWithTimeout(long timeoutMillis, Task step) {
        return runWithTimeout(ExecutorRegistry.writeExecutor, timeoutMillis, null, step);
    }

    public static CompletableFuture runWithTimeout$default(RelayConnection connection, Executor executor, long timeoutMillis,
                                                          Thunk wipe, Task step, int mask) {
        if ((mask & 1) != 0) {
            executor = ExecutorRegistry.writeExecutor;
        }
        return connection.runWithTimeout(executor, timeoutMillis, wipe, step);
    }

    /**
     * Ends a task once: the wipe runs on the first call only, and an interrupt raised for the
     * task is cleared so it does not leak into the pooled thread's next task.
     */
    public static void onTaskDone(AtomicBoolean finished, Task wipe, AtomicBoolean interrupted) {
        if (!finished.compareAndSet(false, true)) {
            return;
        }
        if (interrupted.get()) {
            Thread.interrupted();
        }
        if (wipe != null) {
            wipe.invoke();
        }
    }

    /**
     * One note request and its reply, blocking: over the secure session, or over the legacy
     * connection (DispatchTask kind 8). Returns the reply frame and the body.
     */
    public final ValuePair send(byte[] request, byte[] payload) {
        if (closed.get()) {
            throw new ClosedException(ConnectionErrorCode.CLOSED, 0);
        }
        SecureSession2 session = secureSession;
        if (session != null) {
            return session.exchangeKeys(request, payload);
        }
        try {
            return (ValuePair) new DispatchTask(legacyConnection, request, payload, 8).a();
        } catch (RuntimeException e) {
            close();
            throw e;
        }
    }

    /**
     * Sends the bytes over the secure session's transport while allowed holds; the future settles
     * when they are written. A legacy connection carries no tunnel, so it fails with STATE.
     */
    public final CompletableFuture send(Task allowed, byte[] data) {
        SecureSession2 session = secureSession;
        if (closed.get() || session == null) {
            return ErrorMapper.failedFuture(closed.get() ? ConnectionErrorCode.CLOSED : ConnectionErrorCode.STATE);
        }
        return session.requireTransport().send(allowed, data);
    }

    public final CompletableFuture submit(Task allowed, byte[] data) {
        return send(allowed, data);
    }

    /** Reads the next payload of at most maxBytes from the secure session's transport (30 s). */
    public final CompletableFuture receive(int maxBytes) {
        SecureSession2 session = secureSession;
        if (closed.get() || session == null) {
            return ErrorMapper.failedFuture(closed.get() ? ConnectionErrorCode.CLOSED : ConnectionErrorCode.STATE);
        }
        return session.requireTransport().request(maxBytes, true, 30000L);
    }

    /**
     * Prepares pairing on the secure session with a custody key (the local one, or the peer's
     * joining one): the wrap key is derived from it and its material sent (PrepareSessionTask
     * request-first, mode 0), leaving the session WAITING for the peer. The custody's keys are
     * read before this returns, so the caller may close it at once.
     */
    public final CompletableFuture sendPairing(RelayCustody custody) {
        return prepare(custody, false);
    }

    /** sendPairing under the names the joining side calls it by. */
    public final CompletableFuture send(RelayCustody custody) {
        return prepare(custody, false);
    }

    public final CompletableFuture submit(RelayCustody custody) {
        return prepare(custody, false);
    }

    /**
     * Prepares a legacy ("draranex-delivery/2") pairing: the custody's hello is sent and the
     * relay's answer awaited (PrepareSessionTask session-first, mode 1).
     */
    public final CompletableFuture submitLegacy(RelayCustody custody) {
        return prepare(custody, true);
    }

    public final CompletableFuture sendLegacy(RelayCustody custody) {
        return prepare(custody, true);
    }

    /** The protocol this connection speaks; a version below the current one pairs the legacy way. */
    public final String protocolVersion() {
        return protocol;
    }

    private CompletableFuture prepare(RelayCustody custody, boolean legacy) {
        SecureSession2 session = secureSession;
        if (closed.get() || session == null) {
            return ErrorMapper.failedFuture(closed.get() ? ConnectionErrorCode.CLOSED : ConnectionErrorCode.STATE);
        }
        PrepareSessionTask task = legacy ? new PrepareSessionTask(session, custody) : new PrepareSessionTask(custody, session);
        return session.runWithTimeout(30000L, task);
    }

    /**
     * The step after a prepared pairing: the session moves from WAITING to PAIRING and completes
     * the pairing, with the key issuer a custody pairing left on it (PairingTask mode 1), or with
     * the legacy request-reply exchange when there is none (mode 2).
     */
    public final CompletableFuture execute() {
        SecureSession2 session = secureSession;
        if (closed.get() || session == null) {
            return ErrorMapper.failedFuture(closed.get() ? ConnectionErrorCode.CLOSED : ConnectionErrorCode.STATE);
        }
        PairingTask task = new PairingTask(session, session.pairedSession != null ? 1 : 2);
        return session.runWithTimeout(30000L, task);
    }

    public final ValuePair exchange(byte[] request, byte[] secret) {
        return send(request, secret);
    }

    /** Waits until every write started through runWithTimeout has finished. */
    public final void flush() throws IOException {
        try {
            CompletableFuture.allOf((CompletableFuture[]) pending.toArray(new CompletableFuture[0])).get();
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
            close();
            throw new IOException(e);
        } catch (Exception e) {
            throw new IOException(e);
        }
    }

    public final boolean isClosed() {
        return closed.get();
    }

    public final CompletableFuture whenClosed() {
        return closeFuture;
    }

    /** Closes the session or legacy connection once, fails every waiter as CLOSED and runs onClose. */
    @Override
    public final void close() {
        if (!closed.compareAndSet(false, true)) {
            return;
        }
        try {
            if (secureSession != null) {
                secureSession.close();
            }
            if (legacyConnection != null) {
                legacyConnection.close();
            }
        } finally {
            // Every waiter fails as CLOSED; the maps are cleared before the futures complete.
            ArrayList waiting = new ArrayList(waiters.keySet());
            waiting.addAll(this.pending);
            waiters.clear();
            this.pending.clear();
            for (Iterator it = waiting.iterator(); it.hasNext(); ) {
                ((CompletableFuture) it.next()).completeExceptionally(new ClosedException(ConnectionErrorCode.CLOSED, 0));
            }
            onClose.invoke(this);
            closeFuture.complete(Unit.INSTANCE);
        }
    }

    @Override
    public final String toString() {
        return "RelayConnection(REDACTED)";
    }
}
