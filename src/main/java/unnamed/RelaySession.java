/*
 * Manages one notification session over a relay. refresh makes a fresh 32-byte key when the
 * owner's token bucket allows and sends it over the relay connection, and process turns an
 * incoming SessionKeys message into a derived key pair forwarded to the matching receiver. Both
 * act only while isReady holds; refresh clears active, and process needs it set. close runs once:
 * it cancels the scheduled retry, zeroes the key, drains queued messages and closes the connection
 * and client, while onFinished settles the finished futures and clears the owner's pending slot.
 */
package unnamed;

import android.content.res.TypedArray;

import java.security.SecureRandom;
import java.util.Arrays;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.ForkJoinPool;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;

public final class RelaySession {
    public final RelayNotificationTransport owner;
    public final ConnectAction2 checker;
    /**
     * Starts true; close flips it with getAndSet so teardown runs once, and isReady reports false
     * afterwards.
     */
    public final AtomicBoolean started = new AtomicBoolean(true);
    public final DraraNexRelayClient client;
    public final CompletableFuture closeFuture;
    /**
     * Holds up to 16 queued SessionKeys messages; close drains it under the owner's monitor,
     * releasing one sink permit per message.
     */
    public final ArrayBlockingQueue pending = new ArrayBlockingQueue(16);
    public final AtomicBoolean closing = new AtomicBoolean(false);
    // Set while a CacheSweepTask drain of pending is queued.
    public final AtomicBoolean drainScheduled = new AtomicBoolean(false);
    /**
     * Completed by onFinished, with Unit on success or exceptionally with the session's error.
     */
    public final CompletableFuture finished = new CompletableFuture();
    public volatile RelayHandle relay;
    public volatile CompletableFuture pendingFuture;
    /**
     * The currently scheduled retry; replaceResource closes the old one when a new one is set, and
     * close closes it.
     */
    public volatile AutoCloseable resource;
    /**
     * Current 32-byte session key, zeroed in place when refresh replaces it or close drops it.
     */
    public volatile byte[] key;
    /**
     * Time from the owner's startPolicy when the current key was made; process passes it to
     * derive.
     */
    public volatile long keyEpoch;
    /**
     * process only derives keys while this is true; refresh clears it before switching keys, and
     * close clears it.
     */
    public volatile boolean active;
    // The fingerprint of the relay this session runs over.
    public final String fingerprint;

    public RelaySession(RelayNotificationTransport owner, ConnectAction2 checker) {
        this.owner = owner;
        this.fingerprint = owner.device.fingerprint;
        this.checker = checker;
        // The relay client is built by the owner's handler for this device, with a Timeout bound
        // to this session.
        this.client = (DraraNexRelayClient) owner.handler.invoke(owner.device, new Timeout(this, 3));
        this.closeFuture = new CompletableFuture();
    }

    public static final void onFinished(RelayNotificationTransport owner, Throwable error, RelaySession session, Throwable fallback) {
        synchronized (owner.monitor) {
            // Clears the owner's pending slot only if it still names this session, so a newer
            // session stored there is kept.
            if (owner.pending == session) {
                owner.pending = null;
            }
        }
        // The fallback error is used only when no error is given; with neither, the relay's done
        // future and finished both complete with Unit, otherwise both fail with the chosen error.
        if (error == null) {
            error = fallback;
        }
        RelayHandle relay = session.relay;
        if (error == null) {
            if (relay != null) {
                relay.done.complete(Unit.INSTANCE);
            }
            session.finished.complete(Unit.INSTANCE);
        } else {
            if (relay != null) {
                relay.done.completeExceptionally(error);
            }
            session.finished.completeExceptionally(error);
        }
    }

    public final void refresh() {
        // Does nothing unless the session is ready, the owner has a relay transport and the relay
        // connection is ready.
        if (this.isReady() && this.owner.relayTransport != null) {
            RelayHandle relay = this.relay;
            if (relay != null && relay.connection.isReady()) {
                RelayNotificationTransport owner = this.owner;
                TaskScheduler scheduler = owner.permitProvider;
                if (scheduler != null) {
                    long now = ((Number) owner.startPolicy.call()).longValue();
                    // Milliseconds until the bucket has a token at the current time; a value of
                    // 250, for example, schedules a retry in 250 ms that replaces any earlier one.
                    long delay = this.owner.sink.bucket.millisUntilToken(now);
                    // Try again once the limiter allows another key.
                    if (delay > 0L) {
                        replaceResource(scheduler.scheduleRepeating(delay, new Timeout(this, 2)));
                        return;
                    }
                    // Even when no wait is reported the acquire can fail; another attempt is then
                    // scheduled 1 ms later.
                    if (!this.owner.sink.bucket.tryAcquire(now)) {
                        replaceResource(scheduler.scheduleRepeating(1L, new Timeout(this, 4)));
                        return;
                    }
                    // active goes false before the key changes, so process stops deriving from the
                    // old key, which is then zeroed in place.
                    this.active = false;
                    byte[] oldKey = this.key;
                    if (oldKey != null) {
                        Arrays.fill(oldKey, 0, oldKey.length, (byte) 0);
                    }
                    byte[] key = new byte[32];
                    new SecureRandom().nextBytes(key);
                    this.key = key;
                    // keyEpoch is read from startPolicy at generation time and captured in epoch
                    // for the completion handler.
                    this.keyEpoch = ((Number) this.owner.startPolicy.call()).longValue();
                    long epoch = this.keyEpoch;
                    RelayHandle current = this.relay;
                    if (current != null) {
                        RelayNotifyClient connection = current.connection;
                        // Sends the new key over the relay connection; ForwardAction receives the
                        // scheduler, this session, the key, owner and epoch when the request
                        // completes.
                        CompletableFuture future = connection.submitRequest(null, null, new StepDispatcher(connection, key, 20));
                        ForwardAction action = new ForwardAction(scheduler, this, key, this.owner, epoch);
                        future.whenComplete(new ConsumerDelegate(action, 13));
                        return;
                    }
                    // With no relay at this point, throws IllegalStateException.
                    ThrowHelpers.throwIllegalState("Required value was null.");
                    return;
                }
                ThrowHelpers.throwIllegalState("Required value was null.");
            }
        }
    }

    public final boolean isReady() {
        if (this.started.get()) {
            RelayNotificationTransport owner = this.owner;
            // All four checks must pass; evaluation stops at the first false, so permitCheck and
            // checker are skipped once the owner is closed.
            if (owner.open.get() && (Boolean) owner.permitCheck.call() && (Boolean) this.checker.check()) {
                return true;
            }
        }
        return false;
    }

    public final void process(SessionKeys message) {
        try {
            if (this.isReady() && this.active) {
                byte[] current = this.key;
                if (current != null) {
                    // Works on a copy of the session key so a concurrent close zeroing this.key
                    // doesn't alter it mid-derivation; the copy is zeroed in finally.
                    byte[] base = Arrays.copyOf(current, current.length);
                    byte[] key = message.getSendKey();
                    byte[] otherKey = message.getRecvKey();
                    try {
                        long epoch = ((Number) this.owner.startPolicy.call()).longValue();
                        RelayNotificationTransport owner = this.owner;
                        RelayNotifyReceive receiver;
                        synchronized (owner.monitor) {
                            // The receiver is looked up by the send key under the owner's monitor.
                            receiver = (RelayNotifyReceive) owner.notificationCaps.get(new NotificationRoute(key));
                        }
                        // Without a receiver the message is dropped before any token is taken;
                        // with one, a failed token acquire drops it too.
                        if (receiver == null || !this.owner.sink.bucket.tryAcquire(epoch)) {
                            return;
                        }
                        RelayTransport transport = this.owner.relayTransport;
                        if (transport == null) {
                            return;
                        }
                        // Derives a key pair from the message keys, the base key and keyEpoch; a
                        // null pair means nothing is sent.
                        SecretKeyPair pair = transport.derive(key, otherKey, base, this.keyEpoch, new Timeout(this, 5));
                        if (pair != null) {
                            try {
                                // Readiness and active are checked again because close or refresh
                                // may have run during derivation.
                                if (this.isReady() && this.active) {
                                    // Copies of both halves go into the request and are zeroed
                                    // once the submit returns, whether or not it threw.
                                    byte[] firstKey = Arrays.copyOf(pair.first, pair.first.length);
                                    byte[] secondKey = Arrays.copyOf(pair.second, pair.second.length);
                                    try {
                                        RelayHandle relay = this.relay;
                                        if (relay != null) {
                                            RelayNotifyClient connection = relay.connection;
                                            CompletableFuture future = connection.submitRequest(null, null, new CaseTask(connection, receiver, firstKey, secondKey, 9));
                                            SessionCallback callback = new SessionCallback(this, 2);
                                            future.whenComplete(new ConsumerDelegate(callback, 14));
                                        }
                                    } finally {
                                        Arrays.fill(firstKey, 0, firstKey.length, (byte) 0);
                                        Arrays.fill(secondKey, 0, secondKey.length, (byte) 0);
                                    }
                                }
                            } catch (Throwable e) {
                                // The pair is closed on both paths, with the failure attached when
                                // one occurred.
                                Objects2.closeWith(pair, e);
                                throw e;
                            }
                            Objects2.closeWith(pair, null);
                        }
                    } finally {
                        Arrays.fill(base, 0, base.length, (byte) 0);
                        // The arrays returned by the message getters are zeroed as well.
                        Arrays.fill(key, 0, key.length, (byte) 0);
                        Arrays.fill(otherKey, 0, otherKey.length, (byte) 0);
                    }
                }
            }
        } catch (Throwable undeclared) {
            throw rethrow(undeclared);
        }
    }

    public final void close() {
        try {
            // Only the first call passes; later calls return without doing anything.
            if (this.started.getAndSet(false)) {
                this.active = false;
                AutoCloseable resource = this.resource;
                if (resource != null) {
                    if (resource instanceof AutoCloseable) {
                        resource.close();
                    } else if (resource instanceof ExecutorService) {
                        ExecutorService service = (ExecutorService) resource;
                        if (service != ForkJoinPool.commonPool()) {
                            boolean terminated = service.isTerminated();
                            if (!terminated) {
                                service.shutdown();
                                boolean interrupted = false;
                                while (!terminated) {
                                    try {
                                        terminated = service.awaitTermination(1L, TimeUnit.DAYS);
                                    } catch (InterruptedException e) {
                                        if (!interrupted) {
                                            service.shutdownNow();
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
                        if (!(resource instanceof TypedArray)) {
                            ThrowHelpers.throwIllegalArgument();
                            return;
                        }
                        ((TypedArray) resource).recycle();
                    }
                }
                Exception cause = null;
                // resource and key are dropped, the key's bytes zeroed first, so refresh or
                // process cannot reuse them.
                this.resource = null;
                byte[] key = this.key;
                if (key != null) {
                    Arrays.fill(key, 0, key.length, (byte) 0);
                }
                this.key = null;
                RelayNotificationTransport owner = this.owner;
                // Release and close every queued key message.
                synchronized (owner.monitor) {
                    while (true) {
                        SessionKeys message = (SessionKeys) this.pending.poll();
                        if (message == null) {
                            break;
                        }
                        owner.sink.release();
                        message.close();
                    }
                }
                try {
                    // Cancelled without interrupting; an exception here becomes the first recorded
                    // cause.
                    CompletableFuture pending = this.pendingFuture;
                    if (pending != null) {
                        pending.cancel(false);
                    }
                } catch (Exception e) {
                    cause = e;
                }
                try {
                    RelayHandle relay = this.relay;
                    if (relay != null) {
                        relay.connection.close();
                    }
                } catch (Exception e) {
                    // Only the first failure is kept; later ones are dropped.
                    if (cause == null) {
                        cause = e;
                    }
                }
                try {
                    // In every outcome closeFuture fails with a CLOSED ClosedException and a
                    // CallbackDispatcher waits on the client's whenReady future. An Exception from
                    // client.close goes to the dispatcher as the first failure and close returns
                    // normally; any other Throwable is rethrown after the dispatcher is set up
                    // with the earlier cause.
                    this.client.close();
                } catch (Exception e) {
                    Exception first = cause == null ? e : cause;
                    this.closeFuture.completeExceptionally(new ClosedException(ConnectionErrorCode.CLOSED, 0));
                    CompletableFuture future = this.client.whenReady();
                    CallbackDispatcher dispatcher = new CallbackDispatcher(this.owner, first, this, 10);
                    future.whenComplete(new ConsumerDelegate(dispatcher, 12));
                    return;
                } catch (Throwable e) {
                    this.closeFuture.completeExceptionally(new ClosedException(ConnectionErrorCode.CLOSED, 0));
                    CompletableFuture future = this.client.whenReady();
                    CallbackDispatcher dispatcher = new CallbackDispatcher(this.owner, cause, this, 11);
                    future.whenComplete(new CompletionDelegate(dispatcher, 1));
                    throw e;
                }
                this.closeFuture.completeExceptionally(new ClosedException(ConnectionErrorCode.CLOSED, 0));
                CompletableFuture future = this.client.whenReady();
                CallbackDispatcher dispatcher = new CallbackDispatcher(this.owner, cause, this, 11);
                // On the normal path the dispatcher receives the earlier cause, which is null when
                // nothing failed.
                future.whenComplete(new CompletionDelegate(dispatcher, 0));
            }
        } catch (Throwable undeclared) {
            throw rethrow(undeclared);
        }
    }

    /**
     * A pairing exchange that ends on this session ends the session too, as the relay client
     * closes itself after its pairing event in the same case.
     */
    public final void onExchangeClosed() {
        close();
    }

    /**
     * Installs next before closing the previous resource; passing null clears the slot and closes
     * the old one.
     */
    public final void replaceResource(AutoCloseable next) {
        AutoCloseable previous = this.resource;
        this.resource = next;
        if (previous != null) {
            ResourceUtils.closeResource(previous);
        }
    }

    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException rethrow(Throwable exception) throws T {
        throw (T) exception;
    }
}
