/*
 * Bundles many small callbacks in one class. The kind fixed at construction picks a branch of
 * compute or onResult, and first and second hold the two captured objects that the branch casts to
 * its own types. Most compute branches act as completion handlers: they take a value and a
 * Throwable, return Unit, and wipe buffers, release counters, close leases or sessions, or
 * complete futures. A few build objects such as channels, sessions or sealed messages, and
 * onResult runs a task between two state checks. A kind paired with the wrong captured objects
 * fails with ClassCastException at the casts.
 */
package unnamed;

import java.util.Arrays;
import java.util.Objects;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.Executor;
import java.util.concurrent.RejectedExecutionException;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicLongArray;
import java.util.function.BiConsumer;
import java.util.function.Function;

import org.draranex.app.DraraNexAccountActivity;

public final class StepDispatcher implements BinaryOperation, ResultCallback3 {
    /**
     * compute has its own cases for kinds 0 to 4, 6 to 13 and 15 to 27, and sends every other
     * kind, 5 and 14 included, to the worker-release default; onResult handles 5 and sends every
     * other kind to its default.
     */
    public final int kind;

    public final Object first;

    public final Object second;

    public StepDispatcher(Object first, Object second, int kind) {
        super();
        this.kind = kind;
        this.first = first;
        this.second = second;
    }

    /**
     * Runs for kind 21 when a send completes. The box bytes are wiped under the lock even if the
     * client is already closed. For an open client, the head of sendQueue is removed and sending
     * is cleared; an error then shuts the client down with its protocol error, otherwise
     * drainQueue starts the next send.
     */
    private final Object completeCycle(Object obj, Object obj2) {
        Unit unit = Unit.INSTANCE;

        RelayNotifyClient client = (RelayNotifyClient) this.first;
        ByteArrayBox box = (ByteArrayBox) this.second;
        Unit unitValue = (Unit) obj;
        Throwable error = (Throwable) obj2;

        synchronized (client.stateLock) {
            ByteArrays.wipe(box.bytes);
            if (!client.closed) {
                client.sending = false;
                client.sendQueue.removeFirst();

                if (error != null) {
                    client.shutdown(ProtocolUtil.asProtocolError(error).error);
                } else {
                    client.drainQueue();
                }
            }
            return unit;
        }
    }

    /**
     * Kind 24 drops the client from the session's active connections under the session lock,
     * whatever the outcome.
     */
    private final Object removeEntry(Object obj, Object obj2) {
        Unit unit = Unit.INSTANCE;

        RelaySession2 session = (RelaySession2) this.first;
        RelayClient client = (RelayClient) this.second;
        Unit unitValue = (Unit) obj;
        Throwable error = (Throwable) obj2;

        synchronized (session) {
            session.activeConnections.remove(client);
        }

        return unit;
    }

    @Override
    public final void onResult(Task taskCallback) {
        // Both branches run the task between two checks: a failed first check stops the task from
        // running at all, while a failed second check reports an error even though the task
        // already ran.
        switch (this.kind) {
            case 5: {
                // inbox.usable() is called before each check; a failed context.checkSucceeded is
                // reported as STALE.
                InboxSession inbox = (InboxSession) this.first;
                RecoveryContext context = (RecoveryContext) this.second;
                inbox.usable();

                if (!context.checkSucceeded()) {
                    SyncStatus status = SyncStatus.STALE;
                    ThrowHelpers.throwWrappedDecode(status);
                    return;
                }

                taskCallback.invoke();
                inbox.usable();

                if (!context.checkSucceeded()) {
                    SyncStatus status = SyncStatus.STALE;
                    ThrowHelpers.throwWrappedDecode(status);
                }
                return;
            }

            default: {
                // scope.enabledFlag gates the call and failures are reported as SERVICE; the task
                // reaches the nested callback wrapped in a Condition bound to the scope.
                CloseableScope scope = (CloseableScope) this.first;
                ResultCallback3 callback = (ResultCallback3) this.second;
                ResourceCallTask flag = scope.enabledFlag;

                if (!((Boolean) flag.call()).booleanValue()) {
                    SyncStatus status = SyncStatus.SERVICE;
                    ThrowHelpers.throwWrappedDecode(status);
                    return;
                }

                Condition task = new Condition(scope, taskCallback, 24);
                callback.onResult(task);

                if (!((Boolean) flag.call()).booleanValue()) {
                    SyncStatus status = SyncStatus.SERVICE;
                    ThrowHelpers.throwWrappedDecode(status);
                }
                return;
            }
        }
    }

    @Override
    public Object compute(Object left, Object right) {
        Object result = null;

        switch (this.kind) {
            case 0: {
                // Builds a GatedChannel that shares the gate and the sequence array. The order
                // matters: a closed gate fails with REVOKED before the provider is asked, an
                // unavailable provider fails with "Check failed.", and null secrets throw
                // NullPointerException.
                AccessCheck gate = (AccessCheck) this.first;
                AtomicLongArray sequence = (AtomicLongArray) this.second;
                AsyncProvider provider = (AsyncProvider) left;
                SecretPair secrets = (SecretPair) right;

                if (!((Boolean) gate.invoke()).booleanValue()) {
                    throw new ClosedException(ConnectionErrorCode.REVOKED, 0);
                }

                if (provider.available()) {
                    result = new GatedChannel(provider, Objects.requireNonNull(secrets), gate, sequence);
                } else {
                    ThrowHelpers.throwIllegalState("Check failed.");
                }
                return result;
            }

            case 1: {
                CompletableFuture future = (CompletableFuture) this.first;
                CompletableFuture otherFuture = (CompletableFuture) this.second;
                AsyncProvider provider = (AsyncProvider) left;
                Throwable error = (Throwable) right;
                Unit unit = Unit.INSTANCE;

                // On failure both futures are cancelled without interrupt. The consumers are
                // attached first, so a future that had already completed normally still hands its
                // value to them, while one cancelled here never runs them. A success leaves both
                // futures untouched.
                if (error != null) {
                    SwitchFunction function = new SwitchFunction(16);
                    future.thenAccept(new ConsumerAdapter2(function, 1));

                    SwitchFunction function2 = new SwitchFunction(17);
                    otherFuture.thenAccept(new ConsumerAdapter2(function2, 0));

                    future.cancel(false);
                    otherFuture.cancel(false);
                }
                return unit;
            }

            case 2: {
                RoutedChannel routedChannel = (RoutedChannel) this.first;
                Task clock = routedChannel.timeSource;
                RelayTask relayTask = (RelayTask) this.second;
                String route = (String) left;
                byte[] data = (byte[]) right;

                // getClass() serves as a null check: a null route or null data throws
                // NullPointerException before anything else runs.
                route.getClass();
                data.getClass();

                // Any pending ticket for the route is closed with its own outcome. The finally
                // block dispatches the data and ticks the clock even if closing throws, and that
                // exception still propagates afterwards.
                try {
                    PendingRoute pending = (PendingRoute) routedChannel.tickets.get(route);
                    if (pending != null) {
                        routedChannel.closeTicket(pending, false, pending.outcome());
                    }
                } finally {
                    relayTask.dispatch(route, data);
                    clock.invoke();
                }

                return Unit.INSTANCE;
            }

            case 3: {
                ReservationHandle reservation = (ReservationHandle) this.first;
                Connection2 connection = (Connection2) this.second;
                byte[] buffer = (byte[]) left;
                Throwable error = (Throwable) right;

                // Both counters drop by one on success and on failure alike.
                reservation.activeCount.decrementAndGet();
                connection.inFlight.decrementAndGet();
                return Unit.INSTANCE;
            }

            case 4: {
                SecureVault vault = (SecureVault) this.first;
                String accountId = (String) this.second;
                char[] passwordChars = (char[]) left;
                byte[] salt = (byte[]) right;

                int defaultFlags = DraraNexAccountActivity.INITIAL_FLAGS;
                passwordChars.getClass();
                salt.getClass();

                // The account task runs under the vault's monitor; key derivation and store
                // opening happen after the lock is released.
                synchronized (vault) {
                    accountId.getClass();
                    DispatchedTask task = new DispatchedTask(vault, accountId, passwordChars, salt, 16);
                    AccountSnapshot snapshot = (AccountSnapshot) vault.runLocked(task);
                }

                byte[] key = vault.deriveKey(passwordChars);
                try {
                    // The session gets its own copy of the password chars. If creating it throws,
                    // the derived key is wiped before the exception is rethrown.
                    return new SecureSession4(vault.openDefaultStore(null), Arrays.copyOf(passwordChars, passwordChars.length), key);
                } catch (Exception error) {
                    ByteArrays.wipe(key);
                    throw error;
                }
            }

            case 6: {
                CompletableFuture future = (CompletableFuture) this.first;
                DraraNexRelayClient client = (DraraNexRelayClient) this.second;
                RelayOpeningLease lease = (RelayOpeningLease) left;
                Throwable error = (Throwable) right;

                // A failed open fails the caller's future with the converted protocol error.
                if (error != null) {
                    future.completeExceptionally(ProtocolUtil.toProtocolError(error));
                } else {
                    synchronized (client.lock) {
                        // The lease is handed over only if the client is still authorized, the
                        // future is not done and the lease is open. Otherwise the lease is closed
                        // and the future fails with REVOKED, which does nothing if the future has
                        // already completed.
                        if (client.authorized() && !future.isDone()) {
                            AtomicBoolean closed = lease.closed;
                            if (!closed.get()) {
                                client.pendingFutures.remove(future);
                                client.sessions.add(lease);

                                // complete can lose to a concurrent completion or cancel; the
                                // lease is then taken back out of sessions and closed, so it does
                                // not stay registered.
                                if (!future.complete(lease)) {
                                    client.sessions.remove(lease);
                                    lease.close();
                                }
                                return Unit.INSTANCE;
                            }
                        }

                        lease.close();
                        future.completeExceptionally(new ClosedException(ConnectionErrorCode.REVOKED, 0));
                    }
                }
                return Unit.INSTANCE;
            }

            case 7: {
                DraraNexSharedNoteClient client = (DraraNexSharedNoteClient) this.first;
                NoteLease noteLease = (NoteLease) this.second;
                RelayConnection timeoutGuard = (RelayConnection) left;
                CustodyRecord custodyRecord = (CustodyRecord) right;

                // Both values are null-checked, then the call is delegated with the captured note
                // lease passed last.
                timeoutGuard.getClass();
                custodyRecord.getClass();
                return client.requestToken(timeoutGuard, custodyRecord, noteLease);
            }

            case 8: {
                AppSession session = (AppSession) this.first;
                PeerConnection connection = (PeerConnection) this.second;
                ControlPacket packet = (ControlPacket) left;
                byte[] deviceId = (byte[]) right;

                packet.getClass();
                deviceId.getClass();

                // The packet is processed on the work executor. If the executor refuses the task,
                // the packet data and the device id are zeroed and the connection's pump is shut
                // down instead.
                try {
                    session.workExecutor.execute(new PacketTask(session, connection, deviceId, packet, 1));
                } catch (RejectedExecutionException ignored) {
                    ByteArrays.wipe(packet.data);
                    Arrays.fill(deviceId, 0, deviceId.length, (byte) 0);
                    connection.getPump().shutdown(null);
                }

                return Unit.INSTANCE;
            }

            case 9: {
                RelationCoordinator coordinator = (RelationCoordinator) this.first;
                Key5 deviceIdKey = (Key5) this.second;
                String greetingToken = (String) left;
                String senderToken = (String) right;

                // Both tokens are null-checked, then queued together with the captured device key
                // as one Ack.
                greetingToken.getClass();
                senderToken.getClass();
                coordinator.enqueue(new Ack(deviceIdKey, greetingToken, senderToken));
                return Unit.INSTANCE;
            }

            case 10: {
                byte[] buffer = (byte[]) this.first;
                Disposable disposable = (Disposable) this.second;
                Unit unit = (Unit) left;
                Throwable error = (Throwable) right;

                // Only a failed send zeroes the buffer and clears the sending flag; on success
                // both are left as they are.
                if (error != null) {
                    Arrays.fill(buffer, 0, buffer.length, (byte) 0);
                    disposable.sending.set(false);
                }
                return Unit.INSTANCE;
            }

            case 11: {
                ScheduledTask scheduledTask = (ScheduledTask) this.first;
                SecureSession2 secureSession = (SecureSession2) this.second;
                Unit unit = (Unit) left;
                Throwable error = (Throwable) right;

                // The scheduled task is always cancelled without interrupt; the session is closed
                // only on failure.
                scheduledTask.cancel(false);
                if (error != null) {
                    secureSession.close();
                }
                return Unit.INSTANCE;
            }

            case 12: {
                ActiveSession activeSession = (ActiveSession) this.first;
                SecureSession2 secureSession = (SecureSession2) this.second;
                Long activeSessionId = (Long) left;
                Throwable error = (Throwable) right;

                // Closes the active session and clears the reference on every outcome.
                activeSession.close();
                secureSession.activeSession = null;
                return Unit.INSTANCE;
            }

            case 13: {
                SecureSession2 secureSession = (SecureSession2) this.first;
                CompletableFuture sessionFuture = (CompletableFuture) this.second;
                Throwable error = (Throwable) right;

                // Removes the open request whether it succeeded or failed.
                secureSession.openRequests.remove(sessionFuture);
                return Unit.INSTANCE;
            }

            case 15: {
                ResultFuture resultFuture = (ResultFuture) this.first;
                CompletionListener listener = (CompletionListener) this.second;
                Unit unit = (Unit) left;
                Throwable error = (Throwable) right;

                // Detaches the listener on any outcome.
                resultFuture.removeListener(listener);
                return Unit.INSTANCE;
            }

            case 16: {
                CompletableFuture relay = (CompletableFuture) this.first;
                RelayOpeningLease lease = (RelayOpeningLease) this.second;
                Unit unit = (Unit) left;
                Throwable error = (Throwable) right;

                // Closes the lease only when the call failed and the relay future was cancelled.
                if (error != null && relay.isCancelled()) {
                    lease.close();
                }
                return Unit.INSTANCE;
            }

            case 17: {
                CompletableFuture future = (CompletableFuture) this.first;
                Disposable disposable = (Disposable) this.second;
                Unit unit = (Unit) left;
                Throwable error = (Throwable) right;

                // A failure fails the future. On success, if the future was already completed or
                // cancelled, the disposable is closed rather than dropped.
                if (error != null) {
                    future.completeExceptionally(ProtocolUtil.toProtocolError(error));
                } else if (!future.complete(disposable)) {
                    disposable.close();
                }
                return Unit.INSTANCE;
            }

            case 18: {
                RelaySession session = (RelaySession) this.first;
                RelayNotificationTransport transport = (RelayNotificationTransport) this.second;
                RelayNotifyClient client = (RelayNotifyClient) left;
                Throwable error = (Throwable) right;

                // An error, or a session that is no longer ready, closes the client if there is
                // one and then the session.
                if (error != null || !session.isReady()) {
                    if (client != null) {
                        client.close();
                    }
                    session.close();
                    return Unit.INSTANCE;
                }

                RelayHandle binding = new RelayHandle(transport, session, Objects.requireNonNull(client));
                boolean attached;
                // Attaches only if the session is still ready and is still the transport's pending
                // one. The check and the assignment share the monitor, so no other session can
                // take its place in between.
                synchronized (transport.monitor) {
                    if (session.isReady() && transport.pending == session) {
                        attached = true;
                        session.relay = binding;
                    } else {
                        attached = false;
                    }
                }

                if (!attached) {
                    client.close();
                    session.close();
                    return Unit.INSTANCE;
                }

                CacheSweepTask sweep = new CacheSweepTask(transport, session);
                // The sweep becomes the client's pending send only while the client is open.
                synchronized (client.stateLock) {
                    if (!client.closed) {
                        client.pendingSend = sweep;
                    }
                }

                // When the client's closed signal completes, its result goes through the mapping
                // function and then to the session's release consumer.
                CompletableFuture closedSignal = client.closedSignal;
                MultiFunction multiFunction = new MultiFunction(21);
                Function closePair = new ConstantResultFunction(multiFunction, 14);
                CompletableFuture completionStage = closedSignal.thenApply(closePair);
                completionStage.getClass();

                ReleaseOnCompleteFunction releaseFunction = new ReleaseOnCompleteFunction(session, 1);
                BiConsumer closeConsumer = new TypedDispatchConsumer(releaseFunction, 9);
                completionStage.whenComplete(closeConsumer);

                // If the session's future had already completed, this binding is closed instead of
                // being published.
                if (!session.closeFuture.complete(binding)) {
                    binding.close();
                    return Unit.INSTANCE;
                }

                // With a relay transport set, a Timeout for the session is scheduled on
                // permitProvider, which must then be non-null.
                if (transport.relayTransport != null) {
                    TaskScheduler scheduler = transport.permitProvider;
                    if (scheduler == null) {
                        ThrowHelpers.throwIllegalState("Required value was null.");
                        return null;
                    }
                    scheduler.execute(new Timeout(session, 1));
                }

                return Unit.INSTANCE;
            }

            case 19: {
                Throwable closeCause = (Throwable) this.first;
                RelayNotificationTransport transport = (RelayNotificationTransport) this.second;
                Unit unit = (Unit) left;
                Throwable secondError = (Throwable) right;

                // The captured close cause takes precedence over the error passed in; with
                // neither, closedFuture completes normally.
                if (closeCause != null) {
                    secondError = closeCause;
                }
                CompletableFuture closeFuture = transport.closedFuture;
                if (secondError == null) {
                    closeFuture.complete(Unit.INSTANCE);
                } else {
                    closeFuture.completeExceptionally(secondError);
                }
                return Unit.INSTANCE;
            }

            case 20: {
                RelayNotifyClient client = (RelayNotifyClient) this.first;
                byte[] data = (byte[]) this.second;
                long timestampMs = (Long) left;
                NotifyHello hello = (NotifyHello) right;

                hello.getClass();
                // Requires a hello with its flag set, a v2 client and a decoder; otherwise
                // failWith raises a CONFIG error.
                if (!hello.flag || !client.v2Protocol || client.decoder == null) {
                    RelayProtocol2.failWith(ConnectionErrorCode.CONFIG);
                    throw null;
                }

                byte[] nonce = ProtocolMessages.REQUEST_TAG;
                // Builds the message from the timestamp, the hello and the captured data, leaving
                // the other optional parts null.
                return ProtocolMessages.buildMessage(1, timestampMs, hello, null, null, null, data, null, null, null, 1976);
            }

            case 21: {
                return this.completeCycle(left, right);
            }

            case 22: {
                RelayNotifyClient client = (RelayNotifyClient) this.first;
                RelayNotifySignal signal = (RelayNotifySignal) this.second;
                long stateVersion = (Long) left;
                NotifyHello hello = (NotifyHello) right;

                hello.getClass();
                // Makes the same checks as kind 20 except that no decoder is required; the signal
                // then seals the state version together with the hello.
                if (!hello.flag || !client.v2Protocol) {
                    RelayProtocol2.failWith(ConnectionErrorCode.CONFIG);
                    throw null;
                }

                return signal.seal(stateVersion, hello, null, null);
            }

            case 23: {
                CompletableFuture sendFuture = (CompletableFuture) this.first;
                RelayNotifyClient client = (RelayNotifyClient) this.second;
                byte[] payload = (byte[]) left;
                Throwable error = (Throwable) right;

                // Only a cancelled send closes the client; a send that fails or succeeds leaves it
                // open.
                if (sendFuture.isCancelled()) {
                    client.close();
                }
                return Unit.INSTANCE;
            }

            case 24: {
                return this.removeEntry(left, right);
            }

            case 25: {
                byte[] handshake = (byte[]) this.first;
                TunnelSession session = (TunnelSession) this.second;
                Unit unit = (Unit) left;
                Throwable error = (Throwable) right;

                // The handshake bytes are zeroed on every outcome, and a failure also shuts the
                // session down.
                Arrays.fill(handshake, 0, handshake.length, (byte) 0);
                if (error != null) {
                    session.shutdown(null);
                }
                return Unit.INSTANCE;
            }

            case 26: {
                TunnelSession session = (TunnelSession) this.first;
                RelayConnection timeoutGuard = (RelayConnection) this.second;
                Unit unit = (Unit) left;
                Throwable error = (Throwable) right;

                // A failure ends the session under the RENDEZVOUS step; a success runs the next
                // step, E2E_CREATE, on the session's executor.
                if (error != null) {
                    session.fail("RENDEZVOUS", error);
                    return Unit.INSTANCE;
                }

                Executor executor = session.executor;
                TunnelTask callback = new TunnelTask(session, timeoutGuard, 1);
                session.executeOn(executor, "E2E_CREATE", new MonotonicClock2(29), callback);
                return Unit.INSTANCE;
            }

            case 27: {
                StreamChunk chunk = (StreamChunk) this.first;
                PollingSubscription polling = (PollingSubscription) this.second;
                Unit unit = (Unit) left;
                Throwable error = (Throwable) right;

                // The chunk bytes are zeroed on every outcome, before the error is looked at.
                byte[] body = chunk.bytes;
                Arrays.fill(body, 0, body.length, (byte) 0);

                if (error != null) {
                    polling.failureHandler.handle(error);
                    return Unit.INSTANCE;
                }

                MultiTask cachedPayload = chunk.cachedPayload;
                if (cachedPayload != null) {
                    // Anything thrown by the cached payload is swallowed, so it cannot stop the
                    // next poll.
                    try {
                        cachedPayload.get2();
                    } catch (Throwable t) {
                        // ignored
                    }
                }

                // inFlight is cleared before the decision, so a later poll can start. If the
                // subscription is no longer active, onIdle runs instead of another poll being
                // scheduled.
                polling.inFlight.set(false);
                if (!((Boolean) polling.activeCheck.invoke()).booleanValue()) {
                    polling.onIdle.invoke();
                    return Unit.INSTANCE;
                }

                try {
                    Executor executor = polling.executor;
                    ActionRunnable runnable = new ActionRunnable(24, polling);
                    executor.execute(runnable);
                } catch (Exception t) {
                    polling.failureHandler.handle(t);
                }
                return Unit.INSTANCE;
            }

            default: {
                // Each of the two workers is released at most once: compareAndSet lets only the
                // caller that flips started run releaseWorker, so repeated completions do nothing
                // more.
                BatchWorker[] workersArr = {(BatchWorker) this.first, (BatchWorker) this.second};

                Long countdown = (Long) left;
                Throwable error = (Throwable) right;

                for (Object obj : Lists.toList(workersArr)) {
                    BatchWorker batchWorker = (BatchWorker) obj;
                    AtomicBoolean started = batchWorker.started;
                    if (started.compareAndSet(false, true)) {
                        batchWorker.releaseWorker();
                    }
                }

                return Unit.INSTANCE;
            }
        }
    }
}
