/*
 * Manages one notify stream over a relay connection: notifyPeer opens it, submitRequest encodes
 * requests and queues their bytes, drainQueue writes one queued payload at a time through the
 * connection's secure session, and shutdown tears everything down. Methods that change state take
 * stateLock, and drainQueue takes no lock itself but is called here under it. shutdown fails every
 * outstanding future with a ClosedException carrying the error code. Requests are capped at 16
 * pending, 16 queued and 20000 per client.
 */
package unnamed;

import java.util.ArrayDeque;
import java.util.Arrays;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.Future;
import java.util.concurrent.ScheduledFuture;

public final class RelayNotifyClient implements AutoCloseable {
    public final int streamId;
    public final Task healthCheck;
    public final Transform retryOnClose;
    public final boolean backoff;
    /**
     * True selects the protocol name draranex-notify/2, false draranex-notify/1.
     */
    public final boolean v2Protocol;

    public final Transform encoder;
    public final Transform decoder;

    public RelayConnection session;
    public NotifyHello channel;
    public CompletableFuture connectFuture;
    public CompletableFuture notifyFuture;
    public ScheduledFuture notifyTimeout;
    public ScheduledFuture retryTimer;
    public boolean closed;

    public final Object stateLock = new Object();
    public final Object pendingLock = new Object();
    /**
     * Outstanding requests keyed by id in insertion order; submitRequest refuses new ones once 16
     * are here.
     */
    public final LinkedHashMap pendingRequests = new LinkedHashMap<>();
    /**
     * Last id handed out; ids start at 1, and submitRequest shuts the client down once this
     * reaches 20000.
     */
    public long nextRequestId;
    /**
     * Encoded request bytes waiting to be written; only the head is in flight at a time, tracked
     * by sending.
     */
    public final ArrayDeque sendQueue = new ArrayDeque<>();
    public boolean sending;
    public CacheSweepTask pendingSend;
    public CompletableFuture sendFuture;

    /**
     * Start of the ten-minute lifetime that isHealthy measures, in nanoTime units.
     */
    public final long createdNanos = System.nanoTime();
    /**
     * Returned by notifyPeer; shutdown fails it with a ClosedException carrying the error code.
     */
    public final CompletableFuture disconnectFuture = new CompletableFuture<>();
    /**
     * Completed with Unit at the end of shutdown, after all teardown steps.
     */
    public final CompletableFuture closedSignal = new CompletableFuture<>();

    public RelayNotifyClient(
        int streamId,
        Task healthCheck,
        Transform retryOnClose,
        boolean backoff,
        boolean v2Protocol,
        Transform encoder,
        Transform decoder
    ) {
        this.streamId = streamId;
        this.healthCheck = healthCheck;
        this.retryOnClose = retryOnClose;
        this.backoff = backoff;
        this.v2Protocol = v2Protocol;
        this.encoder = encoder;
        this.decoder = decoder;
    }

    public RelayNotifyClient(
        int streamId,
        Task healthCheck,
        Transform retryOnClose,
        boolean backoff,
        Transform encoder,
        int mask
    ) {
        // Bit 16 of mask selects protocol version 1, bit 32 drops the encoder, and the decoder is
        // always null: mask 48 gives version 1 with no encoder, mask 0 gives version 2 with the
        // encoder.
        this(streamId, healthCheck, retryOnClose, backoff,
            (mask & 16) == 0,
            (mask & 32) != 0 ? null : encoder,
            null);
    }

    /**
     * Starts the notify handshake under stateLock and returns disconnectFuture, which fails when
     * the client shuts down.
     */
    public CompletableFuture notifyPeer(DraraNexRelayClient client) {
        synchronized (this.stateLock) {
            try {
                this.ensureAlive();
                // If the handshake is not finished within 5 seconds, RevokeTask(this, 1) runs;
                // shutdown cancels this timer.
                this.notifyTimeout = TaskScheduler2.schedule(5000L, new RevokeTask(this, 1));
                int streamId = this.streamId;
                boolean v2 = this.v2Protocol;
                CompletableFuture future = DraraNexRelayClient.sendRequest$default(
                    client, streamId, v2 ? "draranex-notify/2" : "draranex-notify/1",
                    new NoopSupplier(23), null, 24);
                this.notifyFuture = future;
                future.whenComplete(new TypedDispatchConsumer(new HandshakeStep2(this, 3), 23));
            } catch (java.lang.Exception ex) {
                // Any failure, including from ensureAlive, shuts the client down with the mapped
                // error kind; the lock is reentrant, so shutdown can run here.
                this.shutdown(ProtocolUtil.toProtocolError(ex).kind);
            }
        }
        // A callback attached to an already failed future runs at once, so this still fires after
        // a shutdown above.
        this.disconnectFuture.whenComplete(new TypedDispatchConsumer(new HandshakeStep2(this, 4), 24));
        return this.disconnectFuture;
    }

    /** Same as notifyPeer: opens the notify stream on the client. */
    public CompletableFuture open(DraraNexRelayClient client) {
        return notifyPeer(client);
    }

    public boolean isReady() {
        synchronized (this.stateLock) {
            // Also requires a channel with its flag set; with no channel the client is not ready.
            return this.isHealthy()
                && (this.channel != null ? this.channel.flag : false);
        }
    }

    public boolean isClosed() {
        synchronized (this.stateLock) {
            return this.closed;
        }
    }

    @Override
    public void close() {
        this.shutdown(ConnectionErrorCode.CLOSED);
    }

    @Override
    public String toString() {
        return "RelayNotifyClient(REDACTED)";
    }

    public void ensureAlive() {
        if (!this.isHealthy()) {
            RelayProtocol2.failWith(ConnectionErrorCode.REVOKED);
            throw null;
        }
    }

    // Healthy while open, the health check passes and less than ten minutes have passed since creation.
    public boolean isHealthy() {
        if (this.closed) {
            return false;
        }
        Object cachedResult;
        try {
            // The check's result is read as a Boolean, and any throwable it raises counts as
            // unhealthy.
            cachedResult = this.healthCheck.read();
        } catch (Throwable t) {
            cachedResult = new Failure(t);
        }
        Boolean ok = cachedResult instanceof Failure
            ? Boolean.FALSE
            : (Boolean) cachedResult;
        if (ok) {
            long elapsed = System.nanoTime() - this.createdNanos;
            // The range check also rejects a negative elapsed value.
            if (0L <= elapsed && elapsed < 600000000000L) {
                return true;
            }
        }
        return false;
    }

    public void drainQueue() {
        // sending is not cleared here; the write's completion goes to StepDispatcher along with
        // the same payload, which is read from the queue but not removed.
        if (!this.sending && !this.closed && !this.sendQueue.isEmpty()) {
            this.sending = true;
            ByteArrayBox payload = (ByteArrayBox) ListUtil.first(this.sendQueue);
            CompletableFuture future;
            try {
                RelayConnection connection = this.session;
                if (connection == null) {
                    throw new IllegalStateException("Required value was null.");
                }
                byte[] bytes = payload.bytes;
                bytes.getClass();
                SecureSession2 secureSession = connection.secureSession;
                // Writes time out after 5 seconds; with no secure session the write fails at once
                // with CONFIG.
                future = (secureSession != null)
                    ? secureSession.runWithTimeout(5000L, new SessionWriteTask(secureSession, bytes, 22))
                    : ProtocolUtil.failedFuture(ConnectionErrorCode.CONFIG);
            } catch (java.lang.Exception ex) {
                // A missing connection shuts the client down and no write starts.
                this.shutdown(ProtocolUtil.toProtocolError(ex).kind);
                return;
            }
            future.whenComplete(
                new TypedDispatchConsumer(new StepDispatcher(this, payload, 21), 21));
        }
    }

    /**
     * Writes through the client's secure session with a time budget, then hands the result and the
     * retry state to ChunkCallback; deadline is in System.nanoTime units.
     */
    public static CompletableFuture sendWithDeadline(
        RelayNotifyClient client, byte[] payload, int retries, long deadline
    ) {
        CompletableFuture result;
        synchronized (client.stateLock) {
            try {
                client.ensureAlive();
                // The first attempt (retries 0) gets 60000 ms and ignores deadline; later attempts
                // use the time left, so a deadline 2.5 s ahead gives 2500 ms, and under 1 ms fails
                // with TIMEOUT.
                long timeLeft = (retries == 0) ? 60000 : (deadline - System.nanoTime()) / 1000000;
                if (timeLeft < 1) {
                    RelayProtocol2.failWith(ConnectionErrorCode.TIMEOUT);
                    throw null;
                }
                RelayConnection e = client.session;
                if (e == null) {
                    throw new IllegalStateException("Required value was null.");
                }
                SecureSession2 session = e.secureSession;
                result = (session != null)
                    ? session.runWithTimeout(timeLeft,
                        new TimeoutTask(512 - retries, timeLeft, session))
                    : ProtocolUtil.failedFuture(ConnectionErrorCode.CONFIG);
            } catch (java.lang.Exception e2) {
                // Errors come back as a failed future with the mapped kind, not thrown, and the
                // client stays open.
                return ProtocolUtil.failedFuture(ProtocolUtil.toProtocolError(e2).kind);
            }
        }
        // Composed after the lock is released, so ChunkCallback never runs under stateLock even if
        // result is already complete.
        return result.thenCompose(
            new FunctionAdapter(new ChunkCallback(client, payload, retries, deadline), 12));
    }

    /**
     * The first call tears down; later calls return at once.
     */
    public void shutdown(ConnectionErrorCode code) {
        synchronized (this.stateLock) {
            if (this.closed) {
                return;
            }
            // Set before any future is completed, so callbacks that run synchronously on
            // completion and call shutdown again stop at the check above.
            this.closed = true;

            Future timeout1 = this.notifyTimeout;
            if (timeout1 != null) timeout1.cancel(false);
            Future retry = this.retryTimer;
            // Timers are cancelled without interrupting, then dropped.
            if (retry != null) retry.cancel(false);

            this.notifyTimeout = null;
            this.retryTimer = null;

            CompletableFuture sf = this.sendFuture;
            if (sf != null) sf.cancel(false);

            this.sendFuture = null;
            this.connectFuture = null;
            this.pendingSend = null;

            CompletableFuture nf = this.notifyFuture;
            if (nf != null) nf.cancel(false);

            this.notifyFuture = null;

            RelayConnection conn = this.session;
            if (conn != null) conn.close();
            this.session = null;

            NotifyHello ch = this.channel;
            if (ch != null) ch.close();
            this.channel = null;

            for (ByteArrayBox box : (ArrayDeque<ByteArrayBox>) this.sendQueue) {
                // Queued request bytes are handed to ByteArrays.wipe before the queue is cleared.
                ByteArrays.wipe(box.bytes);
            }
            this.sendQueue.clear();

            Collection values = this.pendingRequests.values();
            values.getClass();
            // Copied and cleared before any request is completed, so callbacks see an empty map
            // and their changes cannot disturb this loop.
            Iterable snapshot = ListUtil.copy(values);
            this.pendingRequests.clear();

            // Each request's timer is cancelled and the request released before its response
            // future, when present, and its done future fail with the same code.
            for (PendingRequest req : (Iterable<PendingRequest>) snapshot) {
                Future timer = req.timeout;
                if (timer != null) timer.cancel(false);
                req.release();
                CompletableFuture cb = req.response;
                if (cb != null) cb.completeExceptionally(new ClosedException(code));
                req.done.completeExceptionally(new ClosedException(code));
            }

            this.disconnectFuture.completeExceptionally(new ClosedException(code));

            // Lock order here is stateLock, then TaskScheduler2.INSTANCE; taking them in the other
            // order elsewhere could deadlock.
            synchronized (TaskScheduler2.INSTANCE) {
                TaskScheduler2.pending.remove(this);
            }

            this.closedSignal.complete(Unit.INSTANCE);
        }
    }

    /**
     * Queues one encoded request and returns a future for its outcome; checks run in order:
     * health, capacity, id budget, channel.
     */
    public CompletableFuture submitRequest(
        byte[] payload, CompletableFuture completion, BinaryOperation encodeFn
    ) {
        CompletableFuture result;
        synchronized (this.stateLock) {
            if (!this.isHealthy()) {
                ConnectionErrorCode code = ConnectionErrorCode.REVOKED;
                this.shutdown(code);
                result = ProtocolUtil.failedFuture(code);
            } else if (this.pendingRequests.size() >= 16 || this.sendQueue.size() >= 16) {
                result = ProtocolUtil.failedFuture(ConnectionErrorCode.CAPACITY);
            } else if (this.nextRequestId >= 20000L) {
                ConnectionErrorCode code = ConnectionErrorCode.CAPACITY;
                this.shutdown(code);
                result = ProtocolUtil.failedFuture(code);
            } else {
                NotifyHello ch = this.channel;
                if (ch == null) {
                    result = ProtocolUtil.failedFuture(ConnectionErrorCode.STATE);
                } else {
                    byte[] encoded;
                    try {
                        // The encoder sees the next id before it is taken, so a failing encoder
                        // consumes no id and changes no state.
                        Object enc = encodeFn.apply(this.nextRequestId + 1L, ch);
                        encoded = (byte[]) enc;
                    } catch (java.lang.Exception ex) {
                        result = ProtocolUtil.failedFuture(ProtocolUtil.toProtocolError(ex).kind);
                        return result;
                    }

                    long id = ++this.nextRequestId;
                    CompletableFuture promise = new CompletableFuture<>();
                    // The caller's payload is copied, so later changes to their array do not reach
                    // the pending request.
                    byte[] pendingPayload = (payload != null)
                        ? Arrays.copyOf(payload, payload.length) : null;

                    PendingRequest pending = new PendingRequest(
                        promise, pendingPayload, completion);
                    this.pendingRequests.put(id, pending);

                    // If no response arrives within 5 seconds, RevokeTask(this, 2) runs; shutdown
                    // cancels this timer.
                    pending.timeout = TaskScheduler2.schedule(5000L, new RevokeTask(this, 2));
                    promise.whenComplete(
                        new TypedDispatchConsumer(new HandshakeStep2(this, 6), 26));
                    // Queued only after the request is recorded; drainQueue then starts a write if
                    // none is in flight.
                    this.sendQueue.addLast(new ByteArrayBox(encoded));
                    this.drainQueue();
                    result = promise;
                }
            }
        }
        return result;
    }
}
