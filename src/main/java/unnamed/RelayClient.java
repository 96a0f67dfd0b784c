/*
 * Manages relay connections on an event-loop transport whose first chosen loop, executor, runs the
 * client's posted tasks and timers. openWithTimeout and openStream post their work to that loop.
 * drainQueue admits queued openings, at most two at a time, in round-robin order over priorities.
 * removeHandle and failHandle undo openings keyed in streamsByKey. connectTls opens a TLS
 * connection that offers h2 through a bootstrap. close stops everything once. The counters and the
 * LinkedHashMap are not synchronized, and the work that changes them is posted to the executor
 * loop.
 */
package unnamed;

import java.net.InetSocketAddress;
import java.net.SocketAddress;
import java.nio.channels.spi.SelectorProvider;
import java.security.KeyManagementException;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayDeque;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.RejectedExecutionException;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;

import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLEngine;

public final class RelayClient implements AutoCloseable {
    public static final List SLOT_INDEXES = Lists.listOf(new Integer[]{0, 1});
    public static final List PRIORITY_TWO = ListFactory.listOf(2);
    /**
     * Openings admitted by drainQueue and not yet removed. drainQueue admits more only while this
     * is below 2, and removeHandle lowers it unless the session was still QUEUED.
     */
    public int activeOpenings;
    public final MessageChannel executor;
    public final CompletableFuture closedFuture;
    public final RelayEndpoint config;
    public final AtomicBoolean running;
    public final CompletableFuture readyFuture;
    public final EventLoopPool transport;
    public final BoundedExecutor workerPool;
    public final ConcurrentHashMap.KeySetView activeHandles;
    public int openCount;
    public final ConcurrentHashMap.KeySetView pendingHandles;
    public final FutureSlot[] slots;
    public final PendingQueue scheduler;
    public Object pendingValue;
    /**
     * Each openStream future is added here before its task is posted.
     */
    public final ConcurrentHashMap.KeySetView pendingFutures;
    /**
     * Maps a RelayOpeningLease to its current PendingRequest3. removeHandle and failHandle act
     * only when the map still holds that exact session, so calls for a replaced session do
     * nothing.
     */
    public final LinkedHashMap streamsByKey;

    /**
     * Posts the task to the executor loop, wrapped in RunnableTask. A rejection is swallowed once
     * running is false, because the client is closing, and rethrown while the client still runs.
     */
    public static void runSafely(RelayClient relayClient, Task task) {
        MessageChannel eventLoop = relayClient.executor;
        eventLoop.getClass();
        AtomicBoolean atomicBoolean = relayClient.running;
        try {
            RunnableTask runnableTask = new RunnableTask(5, task);
            ((SerialExecutor) eventLoop).execute(runnableTask);
        } catch (RejectedExecutionException e) {
            if (atomicBoolean.get()) {
                throw e;
            }
        }
    }

    public RelayClient(RelayEndpoint relayEndpoint) {
        this.config = relayEndpoint;
        this.running = new AtomicBoolean(true);
        this.readyFuture = new CompletableFuture();
        this.closedFuture = new CompletableFuture();
        // The pool's nextLoop becomes the single executor used for every posted task and timer
        // below.
        this.transport = new EventLoopPool(new NamedThreadFactory(2), SelectorProvider.provider(), SelectStrategies.DEFAULT, Objects2.rejectingHandler);
        this.executor = this.transport.nextLoop();
        // Tasks wait in a queue of 128 under AbortPolicy, so a full queue makes execute throw
        // RejectedExecutionException.
        this.workerPool = new BoundedExecutor(this, new ArrayBlockingQueue(128), new NamedThreadFactory(3), new ThreadPoolExecutor.AbortPolicy());
        this.slots = new FutureSlot[3];
        this.activeHandles = ConcurrentHashMap.newKeySet();
        this.pendingHandles = ConcurrentHashMap.newKeySet();
        this.pendingFutures = ConcurrentHashMap.newKeySet();
        this.scheduler = new PendingQueue(new MultiFunction(16), new MultiFunction(17));
        this.streamsByKey = new LinkedHashMap();
        // ConnectionCloser in mode 1 runs on the executor loop every 100 ms, first after 100 ms.
        ConnectionCloser connectionCloser = new ConnectionCloser(this, 1);
        TimeUnit timeUnit = TimeUnit.MILLISECONDS;
        ((SchedulingExecutor) this.executor).scheduleAtFixedRate(connectionCloser, 100L, 100L, timeUnit);
    }

    /**
     * Admits queued openings until two are active or the client stops. Each round purges entries
     * flagged by the removal rule and records the earliest entry for each priority, then takes one
     * entry, searching priorities in a cycle that starts at pendingCount.
     */
    public final void drainQueue() {
        while (this.running.get() && this.activeOpenings < 2) {
            ContactState[] priorities = PendingQueue.EVENT_TYPES;
            PendingQueue pendingQueue = this.scheduler;
            MultiFunction removalRule = pendingQueue.removalRule;
            LinkedHashMap byPriority = new LinkedHashMap<>();
            ArrayDeque queue = pendingQueue.queue;
            Iterator it = queue.iterator();
            it.getClass();
            while (it.hasNext()) {
                Object next = it.next();
                if ((Boolean) removalRule.invoke(next)) {
                    it.remove();
                } else {
                    ContactState priority = (ContactState) pendingQueue.timeoutRule.invoke(next);
                    // The removal rule is checked again after timeoutRule runs, so an entry
                    // flagged at that point is dropped and not recorded.
                    if ((Boolean) removalRule.invoke(next)) {
                        it.remove();
                    } else {
                        // putIfAbsent keeps only the earliest entry of each priority, which keeps
                        // queue order within a priority.
                        byPriority.putIfAbsent(priority, next);
                    }
                }
            }
            Object selected = null;
            if (!queue.isEmpty()) {
                int length = priorities.length;
                int i = 0;
                while (true) {
                    if (i >= length) {
                        // Reached only when the queue still has entries but none of them maps to a
                        // listed priority.
                        ThrowHelpers.throwIllegalState("A queued opening has no priority");
                        return;
                    }
                    // Example with three priorities and pendingCount 2: the search tries index 2,
                    // then 0, then 1.
                    int index = (pendingQueue.pendingCount + i) % priorities.length;
                    Object candidate = byPriority.get(priorities[index]);
                    if (candidate != null) {
                        queue.remove(candidate);
                        int nextIndex = 0;
                        // The cursor moves past the chosen priority only when other priorities
                        // also had entries. With one priority present it resets to 0, so the next
                        // search starts at the first priority again.
                        if (byPriority.size() != 1) {
                            nextIndex = (index + 1) % priorities.length;
                        }
                        pendingQueue.pendingCount = nextIndex;
                        selected = candidate;
                        break;
                    }
                    i++;
                }
            } else {
                pendingQueue.pendingCount = 0;
            }
            PendingRequest2 pendingRequest2 = (PendingRequest2) selected;
            if (pendingRequest2 == null) {
                break;
            }
            CompletableFuture completion = pendingRequest2.completion;
            // A request whose completion is already done, for example cancelled, is skipped and
            // takes no slot.
            if (!completion.isDone()) {
                Task task = pendingRequest2.task;
                Object result;
                try {
                    // A thrown error counts as false, and false fails the completion with REVOKED
                    // and moves on to the next queued entry.
                    result = task.task();
                } catch (Throwable th) {
                    result = new Failure(th);
                }
                if (result instanceof Failure) {
                    result = Boolean.FALSE;
                }
                if (!(Boolean) result) {
                    completion.completeExceptionally(new ClosedException(ConnectionErrorCode.REVOKED, 0));
                    continue;
                }
                // The count is raised before starter runs.
                this.activeOpenings++;
                pendingRequest2.starter.task();
            }
        }
    }

    /**
     * Returns a thenApply result derived from readyFuture, so callers never hold readyFuture
     * itself.
     */
    public final CompletableFuture whenReady() {
        CompletableFuture future = this.readyFuture.thenApply(new ConstantResultFunction(new MultiFunction(18), 11));
        future.getClass();
        return future;
    }

    /**
     * Creates the stream future, registers it in pendingFutures with a completion hook, and posts
     * OpenStreamTask with a 5000 ms deadline. If the loop rejects the post, the future fails with
     * CLOSED.
     */
    public final CompletableFuture openStream(ReflectiveAction action, boolean z, CompletableFuture duplexCloseable) {
        CompletableFuture future = new CompletableFuture();
        Object obj = new Object();
        BooleanHolder booleanHolder = new BooleanHolder();
        RegexPattern stringRef = new RegexPattern();
        // The hooks are attached before the future is returned, so they run however the future
        // completes.
        future.whenComplete(new BiConsumerDispatcher(new CallbackDispatcher(obj, booleanHolder, duplexCloseable, 8), 22));
        this.pendingFutures.add(future);
        future.whenComplete(new BiConsumerDispatcher(new OpenStreamCleanup(this, future), 23));
        long deadlineNanos = ErrorMapper.deadlineNanos(5000L);
        try {
            ((SerialExecutor) this.executor).execute(new OpenStreamTask(future, this, action, z, deadlineNanos, obj, booleanHolder, stringRef, duplexCloseable));
        } catch (RejectedExecutionException unused) {
            future.completeExceptionally(new ClosedException(ConnectionErrorCode.CLOSED, 0));
        }
        return future;
    }

    /**
     * Posts with the same rejection rule as runSafely, and cleanup runs in finally on the calling
     * thread, whether the post succeeded, was rejected or rethrew.
     */
    public final void runWithCleanup(Supplier cleanup, Task task) {
        MessageChannel eventLoop = this.executor;
        eventLoop.getClass();
        AtomicBoolean atomicBoolean = this.running;
        try {
            RunnableTask runnableTask = new RunnableTask(5, task);
            ((SerialExecutor) eventLoop).execute(runnableTask);
        } catch (RejectedExecutionException e) {
            if (atomicBoolean.get()) {
                throw e;
            }
        } finally {
            cleanup.task();
        }
    }

    /**
     * j is an absolute System.nanoTime deadline, and the time left must be positive and at most 8
     * s (8,000,000,000 ns). Example: a deadline 9 s away fails with CONFIG, and one already past
     * fails with TIMEOUT.
     */
    public final CompletableFuture openWithTimeout(RelayDestination destination, long j, ActionTask actionTask, Task task, CleanupTask cleanupTask) {
        long nanoTime = j - System.nanoTime();
        if (nanoTime <= 0) {
            return ErrorMapper.failedFuture(ConnectionErrorCode.TIMEOUT);
        } else if (nanoTime > 8000000000L) {
            return ErrorMapper.failedFuture(ConnectionErrorCode.CONFIG);
        } else {
            CompletableFuture future = new CompletableFuture();
            RelayOpeningLease openingAdmission = new RelayOpeningLease(this, destination, j, actionTask, cleanupTask);
            // The lease is released through ReleaseAction2 whenever the future completes.
            future.whenComplete(new TypedDispatchConsumer(new ReleaseAction2(openingAdmission, 1), 2));
            try {
                ((SerialExecutor) this.executor).execute(new TaskRunnable(j, future, openingAdmission, this, actionTask, task));
            } catch (Exception unused) {
                openingAdmission.abort();
                future.completeExceptionally(new ClosedException(ConnectionErrorCode.CLOSED, 0));
            }
            return future;
        }
    }

    /**
     * Acts only if streamsByKey maps the lease to this exact session. It cancels the scheduled
     * task without interrupting, clears the handle, gives back the active-opening count unless the
     * session was QUEUED, and aborts the lease. A second call finds no mapping and does nothing.
     */
    public final void removeHandle(PendingRequest3 handleSession) {
        RelayOpeningLease relayOpeningLease = handleSession.request;
        if (this.streamsByKey.remove(relayOpeningLease, handleSession)) {
            ScheduledTask scheduledFuture = handleSession.session;
            if (scheduledFuture != null) {
                scheduledFuture.cancel(false);
            }
            handleSession.handle = null;
            if (handleSession.state != OpeningState.QUEUED) {
                this.activeOpenings--;
            }
            relayOpeningLease.abort();
        }
    }

    @Override
    public final void close() {
        // getAndSet lets only the first call go on. That call posts ConnectionCloser in mode 2 and
        // ignores any failure to post, asks the transport to shut down, shuts the worker pool, and
        // runs SyncStep once both the loop shutdown and closedFuture complete.
        if (this.running.getAndSet(false)) {
            try {
                ((SerialExecutor) this.executor).execute(new ConnectionCloser(this, 2));
            } catch (Throwable unused) {
            }
            CompletableFuture loopShutdown = new CompletableFuture();
            ResultFuture future = this.transport.requestShutdown(0L, 2L);
            CompletionCallback callback = new CompletionCallback(2, loopShutdown);
            ((Renderer) future).addListener(callback);
            this.workerPool.shutdown();
            CompletableFuture allDone = CompletableFuture.allOf(loopShutdown, this.closedFuture);
            allDone.whenComplete(new TypedDispatchConsumer(new SyncStep(25, this), 0));
        }
    }

    /**
     * Acts only for the current session of its lease and fails its completion with the given code.
     * A session not yet RUNNING is removed, and the queue is drained to admit a waiting opening. A
     * RUNNING session has its future failed and its handle run once.
     */
    public final void failHandle(PendingRequest3 handleSession, ConnectionErrorCode connectionErrorCode) {
        if (this.streamsByKey.get(handleSession.request) == handleSession) {
            handleSession.completion.completeExceptionally(new ClosedException(connectionErrorCode, 0));
            if (handleSession.state != OpeningState.RUNNING) {
                removeHandle(handleSession);
                drainQueue();
                return;
            }
            CompletableFuture future = handleSession.future;
            if (future != null) {
                future.completeExceptionally(new ClosedException(connectionErrorCode, 0));
            }
            ReflectiveAction function0 = handleSession.handle;
            if (function0 != null) {
                // The handle is cleared before it is invoked, so a repeated failHandle cannot run
                // it again. Errors from it are ignored.
                handleSession.handle = null;
                try {
                    function0.invoke();
                } catch (Throwable unused) {
                }
            }
        }
    }

    public final void releaseIfIdle(FutureSlot ownsQuicSession) {
        // Only a completed slot with zero attempts is released. Its future fails with CLOSED, its
        // pending channel is closed if present, and the slot leaves activeHandles.
        if (ownsQuicSession.completed && ownsQuicSession.attempts == 0) {
            ownsQuicSession.future.completeExceptionally(new ClosedException(ConnectionErrorCode.CLOSED, 0));
            ChannelHandle channelHandle = ownsQuicSession.pendingState;
            if (channelHandle != null) {
                channelHandle.close();
            }
            this.activeHandles.remove(ownsQuicSession);
        }
    }

    /**
     * Builds a TLS engine from a default SSLContext (default key and trust managers and random
     * source) for config with h2, then connects a bootstrap on the transport. The bootstrap uses a
     * 5000 ms connect timeout, no-delay, write water marks of 32768 and 65536, and a 5000 ms
     * deadline timer on the executor.
     */
    public final void connectTls(FutureSlot slot) throws KeyManagementException, NoSuchAlgorithmException {
        SSLContext instance = SSLContext.getInstance("TLS");
        instance.init(null, null, null);
        SSLEngine createSslEngine = Decoder.createEngine(instance, this.config, "h2");
        Constants sslSetup = new Constants(createSslEngine, this.workerPool);
        sslSetup.prepare();
        sslSetup.configure();
        sslSetup.seal();
        long deadlineNanos = ErrorMapper.deadlineNanos(5000L);
        ConnectBootstrap bootstrap = new ConnectBootstrap();
        EventLoopPool group = this.transport;
        Utils.requireNonNull(group, "group");
        // The group may be set only once, and a second assignment throws.
        if (bootstrap.group == null) {
            bootstrap.group = group;
        } else {
            ThrowHelpers.throwIllegalState("group set already");
        }
        bootstrap.applyDefaults();
        bootstrap.setOption(Message.CONNECT_TIMEOUT, 5000);
        bootstrap.setOption(Message.NO_DELAY, Boolean.TRUE);
        bootstrap.setOption(Message.ALLOCATOR, new LeakAwareAllocator(false));
        bootstrap.setOption(Message.RECEIVE_ALLOCATOR, new BufferedConfig());
        bootstrap.setOption(Message.WATER_MARK, new WriteBufferWaterMark(32768, 65536, true));
        bootstrap.setHandler(new RelayChannelInitializer(slot, this, sslSetup, deadlineNanos, createSslEngine));
        // The address is created unresolved, so the name is not looked up here but left to the
        // connect step.
        InetSocketAddress createUnresolved = InetSocketAddress.createUnresolved(this.config.host, this.config.port);
        Utils.requireNonNull(createUnresolved, "remoteAddress");
        bootstrap.validate();
        // The bootstrap's configuration is the bootstrap itself.
        if (bootstrap.getHandler() != null) {
            SocketAddress localAddress = bootstrap.getLocalAddress();
            ChannelOperation operation = bootstrap.register();
            Callback3 registration = (Callback3) operation;
            Channel channel = registration.channel;
            ResultFuture future = (ResultFuture) operation;
            // If registration has already finished, the connect starts at once on success; on
            // failure the registration result stays as operation, so the listener sees that
            // failure. Otherwise the connect waits for a listener on the registration, and a
            // PendingRegistration stands for the result meanwhile.
            if (future.isDone()) {
                if (future.isSuccess()) {
                    Callback3 connectResult = channel.newResult();
                    operation = connectResult;
                    bootstrap.connectTo(channel, createUnresolved, localAddress, connectResult);
                }
            } else {
                PendingRegistration pendingChannel = new PendingRegistration(channel);
                ((ChannelOperation) registration).addListener(new ConnectCompletion(bootstrap, pendingChannel, channel, createUnresolved, localAddress));
                operation = pendingChannel;
            }
            operation.addListener(new ConnectListener(slot));
            // The timer fires when the deadline is reached, with a delay of at least 1 ns, so a
            // deadline already past still fires almost at once.
            ScheduledTask timeout = ((SchedulingExecutor) this.executor).schedule(new ActionRunnable(21, slot), Math.max(1L, deadlineNanos - System.nanoTime()), TimeUnit.NANOSECONDS);
            CompletableFuture slotFuture = slot.future;
            CallbackDispatcher dispatcher = new CallbackDispatcher(timeout, slot, this, 9);
            // When the slot future completes, the dispatcher receives the timeout task together
            // with the slot and this client.
            slotFuture.whenComplete(new BiConsumerDispatcher(dispatcher, 27));
            return;
        }
        ThrowHelpers.throwIllegalState("handler not set");
    }

    /**
     * Turns an absolute nanoTime deadline into a delay of at least 1 ns and schedules the task on
     * the executor. Example: a deadline 3 ms ahead gives a delay of 3,000,000 ns.
     */
    public final ScheduledTask scheduleTimeout(long j, Task task) {
        return ((SchedulingExecutor) this.executor).schedule(new RunnableTask(6, task), Math.max(1L, j - System.nanoTime()), TimeUnit.NANOSECONDS);
    }
}
