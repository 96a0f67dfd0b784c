/*
 * Runs a retrying notification session over a RelayNotificationTransport. The constructor
 * validates the session's capability keys and installs the requester, executor and clock on the
 * session. After that, start opens a listening attempt, dispatch chains a send for the first
 * pending entry or the next key, and scheduleRetry tears everything down and re-arms after an
 * exponential backoff. Work is tagged with the generation current when it was created, and
 * isCurrent and isWithinWindow reject a generation that has been superseded or that was created
 * before close. Timing comes from the elapsed-realtime clock through monotonicMillis, which closes
 * the listener if the clock goes negative or backwards.
 */
package unnamed;

import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicLong;

public final class NotificationListener implements AutoCloseable {
    public final RelayNotificationTransport session;
    public final TaskScheduler executor;
    /**
     * Checked by dispatch, between two window checks, before a pending entry is sent while flushed
     * is false; a false result backs off through scheduleRetry.
     */
    public final Condition gate;
    /**
     * Supplies the extra retry delay, which scheduleRetry clamps to 0..250 ms; e.g. -40 becomes 0
     * and 900 becomes 250.
     */
    public final NoopSupplier jitterSource;
    /**
     * Every start and send step is enqueued here, and the returned future gates the step chained
     * after it.
     */
    public final TokenBucketQueue requester;
    /**
     * Distinct capability keys, between 1 and 128 of them; dispatch compares cursor against their
     * count.
     */
    public final List keys;
    public final Set keySet;

    /**
     * Only close clears this, and its getAndSet lets exactly one close call do the teardown.
     */
    public final AtomicBoolean open = new AtomicBoolean(true);
    public final CompletableFuture initFuture = new CompletableFuture();
    /**
     * Incremented by close; start, scheduleRetry and isCurrent require it to equal epoch, so work
     * created before a close stops passing those checks.
     */
    public final AtomicLong closeCounter = new AtomicLong(0L);
    /**
     * Values are AttemptRevision; dispatch prunes the map and takes the first entry in iteration
     * order, and cancelPending clears it.
     */
    public final ConcurrentHashMap pendingEntries = new ConcurrentHashMap<>();
    public final AtomicBoolean closing = new AtomicBoolean(false);
    public final AtomicBoolean done = new AtomicBoolean(false);
    public final AtomicLong sequence = new AtomicLong(0L);

    /**
     * Must be true, together with clockEnabled, for start or scheduleRetry to do anything.
     */
    public boolean permitted;
    public long epoch;
    /**
     * Bumped by each start through Math.addExact, so an overflow throws and goes to scheduleRetry
     * instead of wrapping around.
     */
    public volatile long generation;
    /**
     * Set by start and cleared by cancelPending and close; isCurrent requires it.
     */
    public volatile boolean active;

    public boolean clockEnabled;
    public CompletableFuture startFuture;
    public CompletableFuture listenFuture;
    public CompletableFuture sendFuture;
    public volatile long startTimeMillis;
    /**
     * Unbounded until start sets it to five seconds after the start time; isWithinWindow requires
     * the clock to be below it.
     */
    public volatile long deadline = Long.MAX_VALUE;

    /**
     * Cancellation handles for scheduled work; cancelPending closes each non-null one and then
     * nulls it.
     */
    public AutoCloseable timeoutTask;
    public AutoCloseable pollTask;
    public AutoCloseable heartbeatTask;
    public AutoCloseable backoffTask;
    public ScheduledHandle handle;

    public final HashMap cache = new HashMap<>();
    /**
     * Reset to 0 by cancelPending; with no pending entry, dispatch continues only while cursor is
     * below keys.size().
     */
    public int cursor;
    /**
     * Once this is true, later dispatches of a pending entry skip the gate; cancelPending does not
     * reset it.
     */
    public boolean flushed;
    /**
     * Retry exponent that scheduleRetry keeps in 0..6; levels 5 and 6 give the same capped delay.
     */
    public int backoffLevel;

    /**
     * A value of -1 means there has been no reading yet, so the first non-negative reading is
     * accepted.
     */
    public long lastClockMillis = -1L;

    /**
     * A negative reading, or one below the previous reading, closes the listener and returns 0;
     * e.g. readings 5000 then 4990 make the second call close and return 0, leaving
     * lastClockMillis at 5000.
     */
    public final long monotonicMillis() {
        long now = ((Number) ElapsedRealtimeClock.INSTANCE.get()).longValue();
        if (now < 0L || now < lastClockMillis) {
            close();
            Log.warn("Notification clock unavailable");
            return 0L;
        } else {
            lastClockMillis = now;
            return now;
        }
    }

    /**
     * A task holding generation 3 fails this check once start has moved generation to 4, and every
     * task fails it after close.
     */
    public final boolean isCurrent(long generation) {
         return open.get() && active && closeCounter.get() == epoch && this.generation == generation;
    }


    /**
     * Requires 1 to 128 distinct keys, then requires the session to be open with nothing pending
     * before it installs the requester, executor and clock as the session's window, nonce and
     * current.
     */
    public NotificationListener( RelayNotificationTransport session, TaskScheduler executor, Condition gate, NoopSupplier jitterSource, TokenBucketQueue requester) {

        this.session = session;
        this.executor = executor;
        this.gate = gate;
        this.jitterSource = jitterSource;
        this.requester = requester;
        List keys;
        synchronized (session.monitor) {
            Set _keys = session.notificationCaps.keySet();
            _keys.getClass();
            keys = Lists.copyOf(_keys);
        }
        List keyList = Lists.copyOf(keys);

        // Duplicates are detected by comparing the list size with its set size; e.g. [a, b, a]
        // gives 2 against 3 and fails.
        if (!(1 <= keyList.size())|| !(keyList.size() < 129) || !(Lists.toSet(keyList).size() == keyList.size())) {
            ErrorReporter.fail("Failed requirement.");
            throw null;
        } else {
            this.keys = keyList;
            this.keySet = Lists.toSet(this.keys);
            synchronized (session.monitor) {
                // Throws IllegalStateException if the session is closed or already has a pending
                // value, and leaves its fields untouched.
                if (!session.open.get() || session.pending != null) {
                    throw new IllegalStateException("Check failed.");
                } else {
                    session.window = requester;
                    session.nonce = executor;
                    session.current = ElapsedRealtimeClock.INSTANCE;
                }
            }
        }
    }

    /**
     * Clears active first so that isCurrent rejects this attempt. It then closes the four tasks
     * and the handle, cancels the three futures without interrupting, and empties the pending
     * entries and cache. Each failing close or cancel is swallowed so that the remaining steps
     * still run.
     */
    public final void cancelPending() {
        active = false;
        Iterator tasks = ((Iterable) ListUtils.asList(new AutoCloseable[]{timeoutTask, pollTask, heartbeatTask,backoffTask})).iterator();
        while (tasks.hasNext()) {
            AutoCloseable task = (AutoCloseable) tasks.next();
            if (task == null) continue;
                try {
                    HashUtil.closeQuietly(task);
                } catch (Throwable ignored) {
                }
        }
        timeoutTask = null;
        pollTask = null;
        heartbeatTask = null;
        backoffTask = null;

        // Each future is moved into a local and its field nulled before cancel, so completion
        // handlers that cancel triggers see the field as already null.
        CompletableFuture startFuture = this.startFuture;
        this.startFuture = null;
        if (startFuture != null) {
                try {
                    startFuture.cancel(false);
                } catch (Throwable ignored) {
                }
        }

        CompletableFuture listenFuture = this.listenFuture;
        this.listenFuture = null;
        if (listenFuture != null) {
                try {
                    listenFuture.cancel(false);
                } catch (Throwable ignored) {
                }
        }

        CompletableFuture sendFuture = this.sendFuture;
        this.sendFuture = null;
        if (sendFuture != null) {

                try {
                    sendFuture.cancel(false);
                } catch (Throwable ignored) {
                }
        }

        ScheduledHandle handle = this.handle;
        this.handle = null;
        if (handle != null)
                try {
                    ResourceUtils.closeResource(handle);
                } catch (Throwable ignored) {
                }
        this.pendingEntries.clear();
        this.cache.clear();
        this.cursor = 0;
    }

    @Override
    public final void close() {
        boolean wasOpen = this.open.getAndSet(false);
        if (!wasOpen) {
        } else {
            this.active = false;
            // After this increment closeCounter differs from epoch, which fails isCurrent and the
            // preconditions of start and scheduleRetry.
            this.closeCounter.incrementAndGet();
            // The rest of the teardown runs on the executor as ServiceActionRunner mode 2.
            this.executor.execute(new ServiceActionRunner(this, 2));
        }
    }

    /**
     * Needs the same four preconditions as scheduleRetry. It records the start time, bumps
     * generation and arms a five-second timeout task, then chains the open step and the presence
     * recorder behind a requester slot. Any exception, including an addExact overflow, goes to
     * scheduleRetry.
     */
    public final void start() {
        boolean ready = this.open.get();
        if (ready) {
            ready = this.closeCounter.get() == this.epoch;
            if (ready) {
                ready = this.permitted;
                if (ready) {
                    ready = this.clockEnabled;
                    if (ready) {
                        try {
                            // If the clock check fails, monotonicMillis has already closed the
                            // listener, so isCurrent stays false for this generation even though
                            // active is set next.
                            this.startTimeMillis = this.monotonicMillis();
                            this.generation = Math.addExact(this.generation, 1L);
                            this.active = true;
                            this.deadline = Math.addExact(this.startTimeMillis, 5000L);
                            // Captured once so that every task of this attempt carries the same
                            // generation.
                            long generation = this.generation;
                            this.timeoutTask = this.executor.scheduleRepeating(5000L, new ConnectAction2(this, generation, 7));
                            CompletableFuture startFuture = this.startFuture = this.requester.enqueue(this.executor, ElapsedRealtimeClock.INSTANCE, new ConnectAction2(this, generation, 8));
                            CompletableFuture listenFuture = new CompletableFuture();
                            // listenFuture is passed to the open step; here it is only observed,
                            // and the recorder runs when it completes.
                            NotifyOpenTask openTask = new NotifyOpenTask(this, generation, listenFuture, 0);
                            startFuture.whenComplete(new BiConsumerDispatcher(openTask, 8));
                            this.listenFuture = listenFuture;
                            PresenceRecorder recorder = new PresenceRecorder(this, generation, 0);
                            listenFuture.whenComplete(new BiConsumerDispatcher(recorder, 9));
                        } catch (Exception e) {
                            this.scheduleRetry();
                        }
                    }
                }
            }
        }
    }


    /**
     * For a current generation this is true only when the time since start lies in [0, 590000) ms,
     * the clock is below deadline, and the session is open with permitCheck true. E.g. with start
     * 1000 and deadline 6000, a reading of 4000 passes and a reading of 6000 fails.
     */
    public final boolean isWithinWindow( long generation) {
        boolean current = this.isCurrent(generation);
        if (!current) {
            return false;
        } else {
            Object outcome;
            try {
                long now = ((Number) ElapsedRealtimeClock.INSTANCE.get()).longValue();

                boolean inWindow;
                // The non-negative bound rejects a clock reading that is earlier than
                // startTimeMillis.
                if (0L <= now - this.startTimeMillis && now - this.startTimeMillis < 590000L && now < this.deadline && this.session.open.get() && ((Boolean)this.session.permitCheck.get()).booleanValue()) {
                    inWindow = true;
                } else {
                    inWindow = false;
                }

                outcome = inWindow;
            } catch (Throwable e) {
                outcome = new Failure(e);
            }

            // A failed check counts as being outside the window.
            return (Boolean) (outcome instanceof Failure ? Boolean.FALSE : outcome);
        }
    }


    /**
     * Acts only for a current generation with a handle set and no send in flight. Outside the
     * window it backs off; otherwise it prunes pending entries, takes the first remaining one as
     * the attempt, and chains a requester slot, the send step and the result handler.
     */
    public final void dispatch() {
        long generation = this.generation;
        boolean ok = this.isCurrent(generation);
        if (ok) {
            ok = this.isWithinWindow(generation);
            if (!ok) {
                this.scheduleRetry();
            } else if (this.handle != null) {
                ok = this.sendFuture == null;
                if (ok) {
                    try {
                        // The value is discarded; the call is made for its clock check, which
                        // closes the listener on a bad reading.
                        monotonicMillis();
                        Collection entries = this.pendingEntries.entrySet();
                        DeferredAction staleFilter = new DeferredAction(generation, this);
                        // Removes the entries matched by the predicate built from this generation
                        // before one is chosen.
                        entries.removeIf(new EntryPredicate(staleFilter, 4));

                        Iterable remaining = this.pendingEntries.entrySet();
                        Object first;
                        // A ConcurrentHashMap entry set is not a List, so the iterator branch runs
                        // and the first entry is whichever one the map iterates first.
                        if (remaining instanceof List) {
                            List list = (List) remaining;
                            first = !list.isEmpty() ? list.get(0) : null;
                        } else {
                            Iterator iterator = remaining.iterator();
                            first = iterator.hasNext() ? iterator.next() : null;
                        }

                        Map.Entry entry = (Map.Entry) first;
                        Pair attempt;
                        if (entry != null) {
                            attempt = new ValuePair(entry.getKey(), ((AttemptRevision) entry.getValue()).revision);
                        } else {
                            attempt = null;
                        }

                        // With nothing pending, dispatch stops once the keys run out; e.g. cursor
                        // 3 with 3 keys returns without sending.
                        if (attempt == null) {
                            ok = this.cursor < this.keys.size();
                            if (!ok) {
                                return;
                            }
                        }

                        // If handle has become null since the earlier check, the exception here is
                        // caught below and leads to scheduleRetry.
                        ScheduledHandle handle = this.handle;
                        if (handle == null) {
                            throw new IllegalStateException("Required value was null.");
                        }

                        // The window check, the gate and a second window check must all pass
                        // before flushed is set; any failure backs off.
                        if (attempt != null && !this.flushed) {
                            ok = this.isWithinWindow(generation);
                            if (!ok) {
                                this.scheduleRetry();
                                return;
                            }

                            ok = ((Boolean)this.gate.get()).booleanValue();
                            if (!ok) {
                                this.scheduleRetry();
                                return;
                            }

                            ok = this.isWithinWindow(generation);
                            if (!ok) {
                                this.scheduleRetry();
                                return;
                            }

                            this.flushed = true;
                        }

                        // sendFuture stays set once assigned, which blocks further dispatch until
                        // it is cleared.
                        CompletableFuture startFuture = this.startFuture = this.requester.enqueue(this.executor, ElapsedRealtimeClock.INSTANCE, new ConnectAction2(this, generation, 6));
                        NotifySendStep request = new NotifySendStep(this, generation, attempt, handle);
                        CompletableFuture sendFuture = this.sendFuture = startFuture.thenCompose(new FunctionAdapter(request, 11));
                        NotifyOpenTask openTask = new NotifyOpenTask(this, generation, attempt, 1);
                        sendFuture.whenComplete(new BiConsumerDispatcher(openTask, 13));
                    } catch (Exception e) {
                        this.scheduleRetry();
                    }
                }
            }
        }
    }

    /**
     * Always cancels pending work first, then schedules a retry tagged with epoch rather than
     * generation. E.g. level 0 waits 1000 ms, level 3 waits 8000 ms, and levels 5 and 6 compute
     * 1000<<5 = 32000, capped to 30000, each plus jitter.
     */
    public final void scheduleRetry() {
        this.cancelPending();
        boolean ready = this.open.get();
        if (ready) {
            ready = this.closeCounter.get() == this.epoch;
            if (ready) {
                ready = this.permitted;
                if (ready) {
                    ready = this.clockEnabled;
                    if (ready) {
                        // Exponential backoff capped at 30 s, plus 0-250 ms of jitter.
                        long delayMillis = Math.min(30000L, 1000L << Math.min(this.backoffLevel, 5));
                        long jitter = Ranges.coerceIn(((Number) this.jitterSource.get()).longValue(),0L, 250L);
                        long totalDelay = delayMillis + jitter;
                        // The shift uses at most 5, so raising the level past 6 would not lengthen
                        // the delay.
                        this.backoffLevel = Math.min(this.backoffLevel + 1, 6);
                        long epoch = this.epoch;
                        ConnectAction2 retry = new ConnectAction2(this, epoch, 2);
                        this.backoffTask = this.executor.scheduleRepeating(totalDelay, retry);
                    }
                }
            }
        }
    }

    /**
     * Returns fixed text so that logging the listener never prints its state.
     */
    @Override
    public final String toString() {
        return "NotificationListener(REDACTED)";
    }

}
