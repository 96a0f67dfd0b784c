/*
 * Runs one relay tunnel session from opening to shutdown. open invokes the opener once and passes
 * the resulting connection future to a RendezvousHandler, and start issues a receive whose result
 * goes to E2eReadCompletion. While active, heartbeat resets the transport and schedules the timer
 * again. submitHandshake hands the session over: it sends the transport's extra bytes and sets
 * idleSince, after which heartbeat only waits while the predicate holds and the time limit has not
 * passed. Every failure or stop path reaches shutdown, which runs its teardown once through the
 * running flag, under lock. Async steps recheck isCurrent after wiring their callbacks.
 */
package unnamed;

import java.util.Arrays;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.CompletionException;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.Executor;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.atomic.AtomicBoolean;

public final class TunnelSession implements AutoCloseable {
    public final Task opener;
    public final Executor executor;
    public final Task aliveCheck;
    public final Transform keyProvider;
    public final Transform relayFactory;
    public final Transform registry;
    /**
     * Starts true and is switched to false only by the getAndSet in shutdown, which makes teardown
     * run once.
     */
    public final AtomicBoolean running = new AtomicBoolean(true);
    /**
     * Guards started, and the reads and clearing of the futures, relay and transport in shutdown
     * and submitHandshake.
     */
    public final Object lock = new Object();
    public final PollingSubscription timer;
    /**
     * Set on the first open call even when the session is not current, so the opener is never
     * retried.
     */
    public boolean started;
    public CompletableFuture<RelayConnection> openFuture;
    public volatile CompletableFuture<RelayConnection> handshakeFuture;
    public volatile CompletableFuture writeFuture;
    public volatile RelayConnection relay;
    public volatile CipherKeyHolder transport;
    public volatile Long startedAt;
    /**
     * Null while the session is active. submitHandshake sets it to the clock time once a hand-over
     * is claimed, which switches heartbeat and fail into their idle behaviour.
     */
    public volatile Long idleSince;
    public volatile WindowState window;
    public volatile boolean sent;
    public volatile boolean retried;
    public volatile boolean aborted;
    /**
     * Holds the reason given to the first shutdown call. It is null when the stop had nothing to
     * report.
     */
    public volatile String closeReason;
    public volatile NanoTimeFunction2 clock;
    /**
     * The check heartbeat consults while idle. submitHandshake replaces the initial NoopSupplier
     * with the caller's check.
     */
    public volatile Task predicate;

    public TunnelSession(Task opener, ThreadPoolExecutor executor, ThreadPoolExecutor timerExecutor, Task aliveCheck, Transform keyProvider, Transform relayFactory, Transform registry) {
        this.opener = opener;
        this.executor = executor;
        this.aliveCheck = aliveCheck;
        this.keyProvider = keyProvider;
        this.relayFactory = relayFactory;
        this.registry = registry;
        this.predicate = new NoopSupplier(28);
        this.clock = NanoTimeFunction2.INSTANCE;
        this.window = new WindowState(0L, 0L);
        // The timer receives callbacks bound to this session, one of them naming isCurrent
        // reflectively, and runs them on timerExecutor.
        this.timer = new PollingSubscription(timerExecutor, new ReflectiveAction(0, this, TunnelSession.class, "isCurrent", "isCurrent()Z", 16), new SessionSupplier(this, 1), new RendezvousHandler(this, 1), new ActionFunction(7, this), new SessionSupplier(this, 0));
    }

    public final boolean isCurrent() {
        // aliveCheck is only invoked while running is still true.
        return this.running.get() && (Boolean) this.aliveCheck.invoke();
    }

    /** isCurrent under the name the key-installing step reads. */
    public final boolean isActive() {
        return isCurrent();
    }

    /** Stops the session with the given reason; see shutdown. */
    public final void cancel(String reason) {
        shutdown(reason);
    }

    /**
     * While active (idleSince null), an exception of type StateViolationException2 closes the
     * session with SILENT through closeIfIdle, and any other exception fails it with the TICK
     * stage.
     */
    public final void heartbeat() {
        Long idleSince = this.idleSince;
        if (idleSince == null) {
            if (!isCurrent()) {
                shutdown(null);
                return;
            }
            try {
                CipherKeyHolder transport = this.transport;
                if (transport != null) {
                    transport.reset();
                }
                flushPending();
                return;
            } catch (StateViolationException2 e) {
                closeIfIdle("SILENT");
                return;
            } catch (Exception e) {
                fail("TICK", e);
                return;
            }
        }
        if (this.running.get()) {
            // Keep waiting only while the check holds and the elapsed time is within the limit
            if ((Boolean) this.predicate.invoke()) {
                long elapsed = ((Number) this.clock.invoke()).longValue() - idleSince;
                // A negative elapsed value also ends the wait. Example: with idleSince 100, a
                // clock reading of 1,500,000,100 keeps waiting, while 2,000,000,100 stops the
                // session.
                if (0L <= elapsed && elapsed < 2000000000L) {
                    return;
                }
            }
            shutdown(null);
        }
    }

    /**
     * The given reason survives only if the session is still current, not handing over and not
     * aborted. Otherwise the session stops with no reason, as always happens after submitHandshake
     * has set idleSince.
     */
    public final void closeIfIdle(String str) {
        if (!isCurrent() || this.idleSince != null || this.aborted) {
            str = null;
        }
        shutdown(str);
    }

    public final void start(RelayConnection relayConnection, CipherKeyHolder keyHolder) {
        if (!isCurrent()) {
            shutdown(null);
            return;
        }
        long now = ((Number) this.clock.invoke()).longValue();
        this.startedAt = now;
        this.retried = false;
        // The receive future is kept in writeFuture so shutdown can cancel it. Its completion gets
        // the start time and key holder through E2eReadCompletion.
        CompletableFuture future = this.writeFuture = relayConnection.receive(8192);
        future.whenComplete(new SwitchBiConsumer(new E2eReadCompletion(this, now, keyHolder, relayConnection), 4));
        // Re-checked after storing the read, since the session may have stopped meanwhile.
        if (!isCurrent()) {
            future.cancel(false);
            shutdown(null);
        }
    }

    public final void flushPending() {
        // The next timer run is scheduled only while a transport exists and no hand-over has
        // begun.
        if (this.transport != null && this.idleSince == null) {
            this.timer.schedule();
        }
    }

    public final void open() {
        CompletableFuture<RelayConnection> completableFuture;
        try {
            synchronized (this.lock) {
                if (this.started) {
                    return;
                }
                this.started = true;
                if (!isCurrent()) {
                    completableFuture = null;
                } else {
                    CompletableFuture<RelayConnection> opened = (CompletableFuture<RelayConnection>) this.opener.invoke();
                    // Both fields point at the same future. shutdown cancels it through each and
                    // then closes any connection it already produced.
                    this.handshakeFuture = this.openFuture = opened;
                    completableFuture = opened;
                }
            }
        } catch (Exception e) {
            // An exception from the opener becomes an OPEN failure. The started flag stays set.
            fail("OPEN", e);
            return;
        }
        if (completableFuture == null) {
            shutdown(null);
            return;
        }
        RendezvousHandler rendezvousHandler = new RendezvousHandler(this, 0);
        completableFuture.whenComplete(new SwitchBiConsumer(rendezvousHandler, 1));
        // aliveCheck may have turned false while the callback was being attached, so the open is
        // undone here.
        if (!isCurrent()) {
            completableFuture.cancel(false);
            shutdown(null);
        }
    }

    @Override
    public final void close() {
        shutdown(null);
    }

    public final void shutdown(String reason) {
        CompletableFuture<RelayConnection> openFuture;
        CompletableFuture<RelayConnection> handshakeFuture;
        CompletableFuture writeFuture;
        RelayConnection relay;
        CipherKeyHolder transport;
        // The resources are read and cleared under the lock, so only the first caller receives
        // them. The cancelling and closing happen outside the lock.
        synchronized (this.lock) {
            if (!this.running.getAndSet(false)) {
                return;
            }
            this.closeReason = reason;
            openFuture = this.openFuture;
            handshakeFuture = this.handshakeFuture;
            writeFuture = this.writeFuture;
            relay = this.relay;
            transport = this.transport;
            this.openFuture = null;
            this.handshakeFuture = null;
            this.writeFuture = null;
            this.relay = null;
            this.transport = null;
        }
        if (handshakeFuture != null) {
            handshakeFuture.cancel(false);
        }
        if (writeFuture != null) {
            writeFuture.cancel(false);
        }
        CompletableFuture pending = this.timer.pending;
        if (pending != null) {
            pending.cancel(false);
        }
        if (openFuture != null) {
            openFuture.cancel(false);
        }
        if (openFuture != null) {
            try {
                // If the open had already completed, cancel has no effect and getNow returns the
                // connection so it can be closed. If the cancel succeeded, getNow throws and the
                // catch below absorbs it.
                RelayConnection opened = openFuture.getNow(null);
                if (opened != null) {
                    opened.close();
                }
            } catch (Throwable e) {
                // closing is best effort
            }
        }
        if (relay != null) {
            try {
                relay.close();
            } catch (Throwable e) {
                // closing is best effort
            }
        }
        if (transport != null) {
            try {
                ResourceUtils.closeResource(transport);
            } catch (Throwable e) {
                // closing is best effort
            }
        }
        // The registry is told last, and only by the call that flipped running.
        this.registry.apply(this);
    }

    public final void executeOn(Executor pool, String stage, Task onRejected, Task work) {
        try {
            // If execute throws, for example when a ThreadPoolExecutor rejects the task,
            // onRejected runs first and the session then fails with the given stage.
            pool.execute(new ExecuteTask(this, work, onRejected, stage, 6));
        } catch (Exception e) {
            onRejected.invoke();
            fail(stage, e);
        }
    }

    public final void fail(String stage, Throwable failure) {
        String reason;
        // A reason is built only for a current, non-idle, non-aborted session. Later failures stop
        // the session silently.
        if (isCurrent() && this.idleSince == null && !this.aborted) {
            Throwable cause = failure;
            // Wrapping CompletionException and ExecutionException layers are peeled off so the
            // reason names the underlying failure.
            while ((cause instanceof CompletionException || cause instanceof ExecutionException) && cause.getCause() != null) {
                cause = cause.getCause();
                if (cause == null) {
                    Failures.illegalState("Required value was null.");
                    return;
                }
            }
            String kind;
            if (cause instanceof ClosedException) {
                kind = ResourceUtils.concat("RELAY_", ((ClosedException) cause).reason.name());
            } else if (cause instanceof TlsException) {
                kind = ResourceUtils.concat("TLS_", ((TlsException) cause).reason.name());
            } else if (cause instanceof LoopbackTransportException) {
                kind = ResourceUtils.concat("RPC_", ((LoopbackTransportException) cause).endpoint.name());
            } else if (cause instanceof RejectedOperationException) {
                kind = ResourceUtils.concat("CORE_", ((RejectedOperationException) cause).reason.name());
            } else {
                kind = StringLimits.truncate(48, cause.getClass().getSimpleName());
            }
            // Example: stage OPEN with a TlsException whose reason is named R gives "OPEN:TLS_R".
            // An unknown exception contributes its simple class name, passed through
            // StringLimits.truncate with 48.
            reason = ResourceUtils.concat3(stage, ":", kind);
        } else {
            reason = null;
        }
        shutdown(reason);
    }

    /** Hands the session over: its last bytes go out and it then waits while check holds; see submitHandshake. */
    public final void attachLifecycle(Task check) {
        submitHandshake(check);
    }

    /** Rolls the session over to a new one: the same hand-over as attachLifecycle. */
    public final void reconnect(Task check) {
        submitHandshake(check);
    }

    public final void submitHandshake(Task check) {
        CipherKeyHolder transport;
        RelayConnection relay;
        synchronized (this.lock) {
            // The transport and relay are copied under the lock. The check and the byte fetch then
            // run without holding it.
            if (!this.running.get() || this.idleSince != null) {
                return;
            }
            transport = this.transport;
            relay = this.relay;
        }
        byte[] bytes;
        if (transport != null && relay != null && isCurrent() && (Boolean) check.invoke()) {
            Object extra;
            try {
                extra = transport.getExtraBytes();
            } catch (Throwable e) {
                extra = null;
            }
            bytes = (byte[]) extra;
        } else {
            bytes = null;
        }
        // A missing transport or relay, a stale session, a false check, or a failure to get the
        // extra bytes all end the session.
        if (bytes == null) {
            shutdown(null);
            return;
        }
        boolean claimed;
        synchronized (this.lock) {
            // The state may have changed since the first lock, so it is checked again, and the
            // timer claim must also succeed. Only then do the predicate and idleSince switch the
            // session into idle mode.
            if (this.running.get() && this.idleSince == null && this.timer.claim()) {
                this.predicate = check;
                this.idleSince = (Long) this.clock.invoke();
                claimed = true;
                this.sent = true;
            } else {
                claimed = false;
            }
        }
        if (!claimed) {
            // The extra bytes are zeroed on every exit that does not send them.
            Arrays.fill(bytes, (byte) 0);
            shutdown(null);
            return;
        }
        CompletableFuture future;
        try {
            if (relay == null) {
                throw new IllegalStateException("Required value was null.");
            }
            future = relay.send(new SwitchTask3(this, check, 9), bytes);
        } catch (Exception e) {
            Arrays.fill(bytes, (byte) 0);
            shutdown(null);
            return;
        }
        // The completion handler is given the same byte array along with the session.
        StepDispatcher onDone = new StepDispatcher(bytes, this, 25);
        future.whenComplete(new SwitchBiConsumer(onDone, 2));
    }
}
