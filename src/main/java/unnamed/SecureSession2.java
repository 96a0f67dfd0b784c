/*
 * Holds one secured relay session through its states OPENING, PAIRING, READY and CLOSED, which are
 * changed here by transitionState and close. isUsable gates chunked sends, state changes, pairing
 * and timed operations. To pass, the session must not be closed, must pass its revocation check
 * and be under two hours old, and while opening must hold a live opening lease. Outgoing bytes go
 * out in 16384-byte slices that are zeroed after use, and runWithTimeout wraps each operation in a
 * tracked future with a deadline so close can fail whatever is still open.
 */
package unnamed;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicReference;

public final class SecureSession2 implements AutoCloseable {
    /**
     * Taken from System.nanoTime at construction; isUsable measures the two-hour lifetime from it.
     */
    public final long openedAtNanos;
    public final Object lock;
    public final Condition cipherSuite;
    public final SessionKeyHolder tokenStore;
    public final CompletableFuture readyFuture;
    public final int generation;
    public final Task keyProvider;
    /**
     * Guards pendingPairing, pendingTimeout, closing of the lease and channel, and the snapshot of
     * pendingFutures in close.
     */
    public final Object pendingLock;
    public final ResourceCallTask revocationCheck;
    public final RelayEndpoint transport;
    public final ArrayList pendingFutures;
    /**
     * Guards pairedSession in setPairedSession, unpair and close.
     */
    public final Object sessionLock;
    /**
     * Starts at OPENING; close's getAndSet to CLOSED is what makes teardown run once.
     */
    public final AtomicReference state;
    /**
     * Holds futures created by runWithTimeout; close completes each one still present with a
     * CLOSED error.
     */
    public final ConcurrentHashMap.KeySetView openRequests;
    public final RelayClient sessionStore;
    public final RelayMembershipContext attestation;
    public final RelayOpeningLease deviceRegistry;
    public final String protocolVersion;
    public final Task clock;
    public final SecureRecordState sessionLimits;
    /** The note protocol under the name the note exchange reads. */
    public final String protocol;
    public volatile CompletableFuture pendingPairing;
    public volatile CompletableFuture pendingTimeout;
    public volatile Disposable relayChannel;
    public volatile RatchetKeyIssuer pairedSession;
    public volatile ActiveSession activeSession;

    public SecureSession2(int generation, RelayEndpoint transport, RelayClient sessionStore, Task clock, ResourceCallTask revocationCheck, Condition cipherSuite, String protocolVersion, Task keyProvider, SessionKeyHolder tokenStore, RelayOpeningLease deviceRegistry, Object lock, RelayMembershipContext attestation) {
        // getClass throws NullPointerException if sessionStore is null, before any field is set.
        sessionStore.getClass();
        this.generation = generation;
        this.transport = transport;
        this.sessionStore = sessionStore;
        this.clock = clock;
        this.revocationCheck = revocationCheck;
        this.cipherSuite = cipherSuite;
        this.protocolVersion = protocolVersion;
        this.keyProvider = keyProvider;
        this.tokenStore = tokenStore;
        this.deviceRegistry = deviceRegistry;
        this.lock = lock;
        this.attestation = attestation;
        this.state = new AtomicReference(ConnectionState4.OPENING);
        this.pendingLock = new Object();
        this.readyFuture = new CompletableFuture();
        this.pendingFutures = new ArrayList();
        this.openRequests = ConcurrentHashMap.newKeySet();
        this.sessionLock = new Object();
        this.openedAtNanos = System.nanoTime();
        // The first flag is true for either listed version, the second only for
        // "draranex-note/3"; a null protocolVersion throws here.
        this.sessionLimits = new SecureRecordState(ByteArrays.listOf(new String[]{"draranex-note/2", "draranex-note/3"}).contains(protocolVersion), protocolVersion.equals("draranex-note/3"));
        this.protocol = protocolVersion;
    }

    /**
     * Returns the relay channel or fails with STATE; the trailing throw null means the method
     * never returns normally without a channel.
     */
    public final Disposable requireTransport() {
        Disposable context = this.relayChannel;
        if (context != null) {
            return context;
        }
        RelayProtocol2.failWith(ConnectionErrorCode.STATE);
        throw null;
    }

    public final void ensureUsable() {
        if (isUsable()) {
            return;
        }
        RelayProtocol2.failWith(ConnectionErrorCode.REVOKED);
        throw null;
    }

    public final boolean isUsable() {
        AtomicReference currentState = this.state;
        if (currentState.get() != ConnectionState4.CLOSED) {
            ResourceCallTask resourceCallTask = this.revocationCheck;
            Object checkResult;
            try {
                checkResult = resourceCallTask.call();
            } catch (Throwable e) {
                checkResult = new Failure(e);
            }
            Boolean bFalse = Boolean.FALSE;
            // A revocation check that throws counts as false, so the session is treated as
            // unusable.
            if ((Boolean) (checkResult instanceof Failure ? bFalse : checkResult)) {
                // A negative elapsed value also falls outside the window; 7200000000000 ns is 7200
                // seconds.
                long elapsed = System.nanoTime() - this.openedAtNanos;
                // a session is usable for at most two hours after opening
                if (0L <= elapsed && elapsed < 7200000000000L) {
                    // Only an opening session consults the lease: it must be open and not past its
                    // deadline, and its own check must return true, with a throw counting as
                    // false.
                    if (currentState.get() == ConnectionState4.OPENING) {
                        RelayOpeningLease relayConnectionToken = this.deviceRegistry;
                        if (relayConnectionToken != null) {
                            if (relayConnectionToken.closed.get() || System.nanoTime() - relayConnectionToken.deadline >= 0L) {
                                return false;
                            }
                            ActionTask actionTask = relayConnectionToken.clock;
                            Object leaseResult;
                            try {
                                leaseResult = actionTask.run();
                            } catch (Throwable e) {
                                leaseResult = new Failure(e);
                            }
                            Boolean leaseFalse = Boolean.FALSE;
                            if (!(Boolean) (leaseResult instanceof Failure ? leaseFalse : leaseResult)) {
                                return false;
                            }
                        }
                    }
                    return true;
                }
            }
        }
        return false;
    }

    public final CompletableFuture unpair(RatchetKeyIssuer pairingToken) {
        synchronized (pairingToken) {
            // The token must be open and armed, and if seedB is set it must already be spent;
            // otherwise the call fails with PROTOCOL.
            if (pairingToken.closed || !pairingToken.armed || pairingToken.seedB != null && !pairingToken.spent) {
                RelayProtocol2.failWith(ConnectionErrorCode.PROTOCOL);
                throw null;
            }
        }

        // Fails with REVOKED if the session is no longer usable, and with STATE unless it is in
        // PAIRING.
        this.transitionState(ConnectionState4.PAIRING, ConnectionState4.READY);
        pairingToken.close();
        synchronized (this.sessionLock) {
            // Clears the slot only if it still holds this token, so a newer paired session set
            // meanwhile survives.
            if (this.pairedSession == pairingToken) {
                this.pairedSession = null;
            }
        }

        return CompletableFuture.completedFuture(Unit.INSTANCE);
    }

    @Override
    public final void close() {
        // getAndSet makes only the first close run the teardown; later calls find CLOSED and do
        // nothing.
        if (this.state.getAndSet(ConnectionState4.CLOSED) != ConnectionState4.CLOSED) {
            ConcurrentHashMap.KeySetView openRequests = this.openRequests;
            // Iterates a copy of the set while failing each open request with a CLOSED error.
            ArrayList requests = ListUtil.toArrayList(openRequests);
            int size = requests.size();
            for (int index = 0; index < size; index++) {
                CompletableFuture future = (CompletableFuture) requests.get(index);
                future.completeExceptionally(new ClosedException(ConnectionErrorCode.CLOSED, 0));
            }

            ActiveSession secureChannel = this.activeSession;
            if (secureChannel != null) {
                secureChannel.close();
            }

            this.activeSession = null;
            RatchetKeyIssuer paired;
            // The paired session is taken and cleared under sessionLock but closed outside it.
            synchronized (this.sessionLock) {
                paired = this.pairedSession;
                this.pairedSession = null;
            }

            if (paired != null) {
                paired.close();
            }

            this.sessionLimits.close();
            CompletableFuture[] pending;
            synchronized (this.pendingLock) {
                CompletableFuture pairing = this.pendingPairing;
                if (pairing != null) {
                    pairing.cancel(false);
                }

                RelayOpeningLease lease = this.deviceRegistry;
                if (lease != null) {
                    lease.close();
                }

                CompletableFuture timeout = this.pendingTimeout;
                if (timeout != null) {
                    timeout.cancel(false);
                }

                Disposable mtlsTransport = this.relayChannel;
                if (mtlsTransport != null) {
                    mtlsTransport.close();
                }

                // The snapshot is taken under the lock; the final cleanup runs only after every
                // future in it completes, normally or not.
                pending = (CompletableFuture[]) this.pendingFutures.toArray(new CompletableFuture[0]);
            }

            CompletableFuture all = CompletableFuture.allOf(Arrays.copyOf(pending, pending.length));
            SessionCleanup cleanup = new SessionCleanup(this, 1);
            all.whenComplete(new ConsumerAdapter(cleanup, 27));
        }
    }

    /**
     * The transport request fails with STATE when no relay channel is set.
     */
    public final CompletableFuture requestThen(long timeoutMs, Transform onResponse) {
        CompletableFuture response = this.requireTransport().request(512, true, timeoutMs);
        MultiActionFunction handler = new MultiActionFunction(this, onResponse, 6);
        return response.thenApply(new FunctionAdapter(handler, 8));
    }

    public final CompletableFuture performHandshake(EventKind direction) {
        RelayMembershipContext clientSession = this.attestation;
        // Without attestation context there is nothing to prove, and the handshake completes at
        // once.
        if (clientSession == null) {
            return CompletableFuture.completedFuture(Unit.INSTANCE);
        } else {
            // All steps share one deadline five seconds (5000000000 ns) from now, and the timeout
            // task is scheduled before anything is sent.
            long deadlineNanos = 5000000000L + System.nanoTime();
            CompletableFuture result = new CompletableFuture();
            TimeoutCompletion onTimeout = new TimeoutCompletion(result, this, 1);
            ScheduledTask scheduler = this.sessionStore.scheduleTimeout(deadlineNanos, onTimeout);

            try {
                clientSession.ensureOpen();
                NotifyCredentials secureKey = clientSession.cacheHandle;
                byte[] frame;
                // The first frame carries the encoded key when one is held, otherwise the
                // trust-root certificate; with neither, the handshake fails with TRUST.
                if (secureKey != null) {
                    CborLimits params = RelayWire.DEFAULT_PARAMS;
                    frame = RelayWire.encodeFrame(0, new byte[][]{secureKey.encodedKey()});
                } else {
                    RelayPrincipalCertificate certificate = clientSession.trustRoot;
                    if (certificate == null) {
                        throw new RelayServiceException(ErrorKind2.TRUST);
                    }

                    CborLimits params = RelayWire.DEFAULT_PARAMS;
                    frame = RelayWire.encodeFrame(0, new byte[][]{certificate.getEncoded()});
                }

                // The frame is length-prefixed and sent. Four steps then chain on it in order:
                // ByteLengthHandler 0 and 1, the attestation step, then ByteLengthHandler 2, each
                // given the same deadline.
                CompletableFuture sent = this.sendAll(RelayWire.prefixLength(frame));
                ByteLengthHandler firstStep = new ByteLengthHandler(0, deadlineNanos, this);
                CompletableFuture chain = sent.thenCompose(new TaggedFunction(firstStep, 6));
                ByteLengthHandler secondStep = new ByteLengthHandler(1, deadlineNanos, this);
                chain = chain.thenCompose(new TaggedFunction(secondStep, 7));
                AttestationStep handshakeStep = new AttestationStep(clientSession, direction, this, deadlineNanos, 1);
                chain = chain.thenCompose(new TaggedFunction(handshakeStep, 8));
                ByteLengthHandler lastStep = new ByteLengthHandler(2, deadlineNanos, this);
                chain = chain.thenCompose(new TaggedFunction(lastStep, 9));
                ZeroingCompletionHandler completion = new ZeroingCompletionHandler(result, this, deadlineNanos, 0);
                chain.whenComplete(new BiConsumerDispatcher(completion, 5));
            } catch (Throwable e) {
                // A synchronous failure completes the result exceptionally instead of throwing, so
                // the handler below is still attached.
                result.completeExceptionally(e);
            }

            StepDispatcher cancelTimeout = new StepDispatcher(scheduler, this, 11);
            // When result completes, by any path, the StepDispatcher receives the scheduled
            // timeout task.
            result.whenComplete(new ConsumerAdapter(cancelTimeout, 24));
            return result;
        }
    }

    public final void transitionState(ConnectionState4 expected, ConnectionState4 next) {
        // ensureUsable runs first, so an unusable session fails with REVOKED before its state is
        // looked at.
        this.ensureUsable();
        AtomicReference state = this.state;

        do {
            if (state.compareAndSet(expected, next)) {
                return;
            }
        } while (state.get() == expected);

        // Reached when the state differs from expected: unpair on a READY session, for example,
        // fails here with STATE.
        RelayProtocol2.failWith(ConnectionErrorCode.STATE);
        throw null;
    }

    public final void setPairedSession(RatchetKeyIssuer pairingToken) {
        synchronized (this.sessionLock) {
            // The check and the store share sessionLock with close, which marks the session CLOSED
            // before taking that lock. So either close sees this token and closes it, or this call
            // sees an unusable session and closes the token itself.
            if (!this.isUsable()) {
                pairingToken.close();
                RelayProtocol2.failWith(ConnectionErrorCode.REVOKED);
                throw null;
            } else {
                this.pairedSession = pairingToken;
            }
        }
    }

    public final CompletableFuture sendFrom(int offset, byte[] data) {
        if (offset == data.length) {
            return CompletableFuture.completedFuture(Unit.INSTANCE);
        } else {
            // Asks for at most 16384 bytes with a 5000 ms timeout: with 40000 bytes and offset
            // 32768 it asks for 7232, and SendStep continues from there.
            CompletableFuture response = this.requireTransport().request(
                Math.min(16384, data.length - offset), true, 5000L);
            SendStep step = new SendStep(this, data, offset, 2);
            return response.thenCompose(new FunctionAdapter(step, 10));
        }
    }

    public final CompletableFuture send(byte[] data) {
        return sendAll(data);
    }

    public final CompletableFuture sendAll(byte[] data) {
        // The caller's array is not kept intact: a synchronous failure zeroes it here and
        // rethrows; otherwise it is passed to a BufferWiper run when sending completes.
        try {
            CompletableFuture sent = sendChunks(data, this, 0);
            BufferWiper wiper = new BufferWiper(data, 0);
            return sent.whenComplete(new BiConsumerDispatcher(wiper, 4));
        } catch (Exception e) {
            Arrays.fill(data, 0, data.length, (byte) 0);
            throw e;
        }
    }

    public final CompletableFuture pairWith(RatchetKeyIssuer pairingToken) {
        // Pairing waits up to 30000 ms for the response before the handler gets the token.
        CompletableFuture response = this.requestThen(30000L, new SessionStep(this, 3));
        SessionStepHandler handler = new SessionStepHandler(pairingToken, this);
        return response.thenCompose(new TaggedFunction(handler, 13));
    }

    /**
     * Only one exchangeKeys call runs at a time per session, and the caller blocks until the 5000
     * ms operation settles.
     */
    public final synchronized ValuePair exchangeKeys(byte[] contactId, byte[] timestamp) {
        contactId.getClass();
        CompletableFuture future = this.runWithTimeout(5000L, new DispatchTask(this, contactId, timestamp, 9));
        Object kemResult;
        try {
            kemResult = future.get();
        } catch (InterruptedException e) {
            this.close();
            Thread.currentThread().interrupt();
            RelayProtocol2.failWith(ConnectionErrorCode.REVOKED);
            throw null;
        } catch (Exception e) {
            this.close();
            throw ErrorMapper.toProtocolError(e);
        }

        return (ValuePair) kemResult;
    }

    public final CompletableFuture runWithTimeout(long timeoutMillis, Task operation) {
        long deadline = ErrorMapper.deadlineNanos(timeoutMillis);
        CompletableFuture future = new CompletableFuture();
        // The future is registered before the operation starts, so a close at any later point can
        // fail it.
        this.openRequests.add(future);
        StepDispatcher untrack = new StepDispatcher(this, future, 13);
        future.whenComplete(new ConsumerAdapter(untrack, 28));

        CompletableFuture started;
        try {
            this.ensureUsable();
            started = (CompletableFuture) operation.run();
        } catch (Exception e) {
            // A failure to start is mapped to a protocol error on the returned future and closes
            // the session; the future is returned, not thrown.
            future.completeExceptionally(ErrorMapper.toProtocolError(e));
            this.close();
            return future;
        }

        ScheduledTask timeoutTask;
        try {
            TimeoutCompletion onTimeout = new TimeoutCompletion(future, this, 0);
            timeoutTask = this.sessionStore.scheduleTimeout(deadline, onTimeout);
        } catch (Exception e) {
            // If scheduling the timeout fails, the session is closed, and close fails the tracked
            // future with a CLOSED error.
            this.close();
            return future;
        }

        // The same deadline goes to the completion handler on the started operation; the timeout
        // task and a cleanup are attached to the returned future.
        ZeroingCompletionHandler completion = new ZeroingCompletionHandler(future, this, deadline, 1);
        started.whenComplete(new ConsumerAdapter(completion, 29));
        SyncStep cancelTimeout = new SyncStep(16, timeoutTask);
        future.whenComplete(new BiConsumerDispatcher(cancelTimeout, 0));
        SessionCleanup cleanup = new SessionCleanup(this, 2);
        future.whenComplete(new BiConsumerDispatcher(cleanup, 1));
        return future;
    }

    /**
     * Byte arrays are zeroed, closeable values closed, and both halves of a ValuePair handled
     * recursively; anything else, including null, is ignored.
     */
    public static void wipe(Object container) {
        if (container instanceof byte[]) {
            byte[] bytes = (byte[]) container;
            Arrays.fill(bytes, 0, bytes.length, (byte) 0);
        } else if (container instanceof AutoCloseable) {
            // a late result nobody receives (a session, a key pair) is closed; a failing close is
            // not reported
            try {
                ((AutoCloseable) container).close();
            } catch (Exception ignored) {
            }
        } else if (container instanceof ValuePair) {
            ValuePair pair = (ValuePair) container;
            wipe(pair.first);
            wipe(pair.second);
        }
    }

    public static final CompletableFuture sendChunks(byte[] data, SecureSession2 secureChannel, int offset) {
        if (offset == data.length) {
            return CompletableFuture.completedFuture(Unit.INSTANCE);
        } else {
            // Usability is checked before every slice, so a session revoked mid-send fails at the
            // next slice.
            secureChannel.ensureUsable();
            // Each slice is at most 16384 bytes: 40000 bytes go out as 16384, 16384 and 7232, with
            // ByteRangeFunction chaining on to the next offset.
            int sliceEnd = Math.min(16384, data.length - offset);
            byte[] sliceData = ByteArrays.copyOfRange(data, offset, offset + sliceEnd);
            CompletableFuture next;

            try {
                CompletableFuture written = secureChannel.requireTransport().send(new MonotonicClock2(8), sliceData);
                ByteRangeFunction step = new ByteRangeFunction(offset, sliceEnd, data, secureChannel);
                next = written.thenCompose(new TaggedFunction(step, 10));
            } finally {
                // The slice copy is zeroed as soon as send returns, even while the write is still
                // pending.
                Arrays.fill(sliceData, 0, sliceData.length, (byte) 0);
            }

            return next;
        }
    }

    public static final long remainingMillis(SecureSession2 secureChannel, long deadlineNanos) {
        secureChannel.ensureUsable();
        long remaining = deadlineNanos - System.nanoTime();
        // An expired deadline fails with TIMEOUT. Otherwise nanoseconds are floored to
        // milliseconds with a minimum of 1, so 500000 ns left gives 1 and 2700000000 ns gives
        // 2700.
        if (remaining <= 0L) {
            RelayProtocol2.failWith(ConnectionErrorCode.TIMEOUT);
            throw null;
        } else {
            return Math.max(1L, remaining / 1000000L);
        }
    }
}
