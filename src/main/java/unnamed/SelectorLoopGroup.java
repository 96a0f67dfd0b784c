/*
 * Groups two child event loops created at construction and spreads work across them. Every
 * execute, submit, schedule, invoke and register call asks z() for the next child in round-robin
 * order and delegates to it. Shutdown and termination queries instead go through all the children.
 * The constructor builds the children with d(), picks the chooser W, registers one shared
 * termination listener on each child and exposes the children as the read-only set T. If creating
 * a child fails, the ones already made are stopped and awaited before the failure is rethrown.
 */
package unnamed;

import java.nio.channels.spi.SelectorProvider;
import java.util.Collection;
import java.util.Collections;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.Executor;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Future;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicLong;

public final class SelectorLoopGroup implements EventLoopGroup, ChannelRegistrar {
    public final AtomicInteger U;
    /**
     * Returned by I() to every caller, so all calls share this one future.
     */
    public final EventLoopPromise V;
    /**
     * The constructor fixes this at two children. The chooser W and the set T both refer to this
     * array.
     */
    public final ChildEventLoop[] S;
    /**
     * Chooser read by z(): field S holds the strategy kind, U the children array and T the
     * counter.
     */
    public final VariantPair W;
    public final Set T;

    static {
        LoggerView logger = LoggerViews.a(SelectorLoopGroup.class.getName());
        // Reads io.netty.eventLoopThreads with a default of twice SmallHelpers.i(). The value is
        // raised to at least 1, so a zero or negative setting gives 1.
        int threadCount = Math.max(1, IntSystemProperty.c(SmallHelpers.i() * 2, "io.netty.eventLoopThreads"));
        if (logger.d()) {
            logger.q(threadCount, "-Dio.netty.eventLoopThreads: {}");
        }
    }

    public SelectorLoopGroup(EventLoopThreadFactory threadFactory, Object... args) {
        ThreadPerTaskExecutor executor = new ThreadPerTaskExecutor(threadFactory);
        U = new AtomicInteger();
        V = new EventLoopPromise(GlobalEventExecutor.h0);
        ArgumentChecks.u(2, "nThreads");
        S = new ChildEventLoop[2];
        for (int created = 0; created < 2; created++) {
            try {
                try {
                    // The wrapping gives every Exception from d() one type with a clear message.
                    // The outer catch still handles Errors too.
                    S[created] = d(executor, args);
                } catch (Exception e) {
                    throw new IllegalStateException("failed to create a child event loop", e);
                }
            } catch (Throwable e) {
                // shut down the children created so far and wait for them before rethrowing
                for (int i = 0; i < created; i++) {
                    ((SingleThreadEventLoop) S[i]).I(2L, 15L);
                }
                // Waits for each stopped child in turn. An interrupt restores the thread's
                // interrupt flag and abandons the remaining waits, so the original failure is
                // still rethrown.
                for (int i = 0; i < created; i++) {
                    ExecutorService child = S[i];
                    try {
                        while (!child.isTerminated()) {
                            child.awaitTermination(Integer.MAX_VALUE, TimeUnit.SECONDS);
                        }
                    } catch (InterruptedException interrupted) {
                        Thread.currentThread().interrupt();
                        break;
                    }
                }
                throw e;
            }
        }
        // Example: a length of 2 gives -2 & 2 = 2, so kind 14 is used, while a length of 3 would
        // give -3 & 3 = 1 and kind 13. With the fixed two children, kind 14 is always chosen.
        int length = S.length;
        // a power-of-two count lets the chooser pick children with a bit mask
        W = (-length & length) == length ? new VariantPair(S, 14) : new VariantPair(S, 13);
        // One listener instance is shared by all children and registered through each child's m().
        GroupTerminationListener listener = new GroupTerminationListener(0, this);
        for (ChildEventLoop child : S) {
            child.m().a(listener);
        }
        // Insertion order makes iteration follow the order of S.
        LinkedHashSet set = new LinkedHashSet<>(S.length);
        Collections.addAll(set, S);
        T = Collections.unmodifiableSet(set);
    }

    @Override
    public final EventLoopFuture I(long delay, long timeout) {
        for (ChildEventLoop child : S) {
            child.I(0L, 2L);
        }
        return V;
    }

    @Override
    public final DefaultStreamPromise O(Http2StreamChannel channel) {
        // Each registration goes to the next child chosen by z(), so channels alternate between
        // the two loops.
        return ((RegisteringEventLoop) z()).O(channel);
    }

    @Override
    public final boolean awaitTermination(long timeout, TimeUnit unit) throws InterruptedException {
        long nanoTime = System.nanoTime();
        // One deadline is shared by all children, so time spent waiting on the first child is
        // taken from the second. Example: a 10s timeout with 7s spent on child 0 leaves 3s for
        // child 1.
        long deadline = unit.toNanos(timeout) + nanoTime;
        for (ExecutorService child : S) {
            long remaining;
            do {
                remaining = deadline - System.nanoTime();
                // When time runs out it reports the actual state through isTerminated() rather
                // than a plain false.
                if (remaining <= 0L) {
                    return isTerminated();
                }
            } while (!child.awaitTermination(remaining, TimeUnit.NANOSECONDS));
        }
        return isTerminated();
    }

    public final SelectorEventLoop d(Executor executor, Object[] args) {
        SelectorProvider provider = (SelectorProvider) args[0];
        SelectStrategy strategy = (SelectStrategy) args[1];
        RejectedExecutionPolicy policy = (RejectedExecutionPolicy) args[2];
        int length = args.length;
        // The optional fourth and fifth arguments must be null or absent. Any non-null value
        // throws ClassCastException.
        if (length > 3 && args[3] != null) {
            throw new ClassCastException();
        }
        if (length > 4 && args[4] != null) {
            throw new ClassCastException();
        }
        Object staticDefault = SelectorEventLoop.v0;
        // Throws NullPointerException for a null strategy before the loop is built.
        strategy.getClass();
        return new SelectorEventLoop(executor, provider, policy);
    }

    @Override
    public final void execute(Runnable runnable) {
        ((EventLoopService) z()).execute(runnable);
    }

    @Override
    public final List invokeAll(Collection tasks) throws InterruptedException {
        return ((EventLoopService) z()).invokeAll(tasks);
    }

    @Override
    public final Object invokeAny(Collection tasks) throws InterruptedException, ExecutionException {
        return ((EventLoopService) z()).invokeAny(tasks);
    }

    @Override
    public final boolean isShutdown() {
        for (ChildEventLoop child : S) {
            // True only if every child reports shut down; a single running child makes the group
            // not shut down.
            if (!child.isShutdown()) {
                return false;
            }
        }
        return true;
    }

    @Override
    public final boolean isTerminated() {
        for (ChildEventLoop child : S) {
            if (!child.isTerminated()) {
                return false;
            }
        }
        return true;
    }

    @Override
    public final Iterator iterator() {
        return T.iterator();
    }

    @Override
    public final ScheduledFuture schedule(Runnable runnable, long delay, TimeUnit unit) {
        return ((ScheduledEventLoop) z()).schedule(runnable, delay, unit);
    }

    @Override
    public final ScheduledFuture scheduleAtFixedRate(Runnable runnable, long initialDelay, long period, TimeUnit unit) {
        return ((ScheduledEventLoop) z()).scheduleAtFixedRate(runnable, initialDelay, period, unit);
    }

    @Override
    public final ScheduledFuture scheduleWithFixedDelay(Runnable runnable, long initialDelay, long delay, TimeUnit unit) {
        return ((ScheduledEventLoop) z()).scheduleWithFixedDelay(runnable, initialDelay, delay, unit);
    }

    @Override
    public final void shutdown() {
        for (ChildEventLoop child : S) {
            child.shutdown();
        }
    }

    @Override
    public final List shutdownNow() {
        // Always returns an empty list, because no pending tasks are collected from the children.
        shutdown();
        return Collections.EMPTY_LIST;
    }

    @Override
    public final Future submit(Runnable runnable) {
        return ((SingleThreadEventLoop) z()).B(runnable);
    }

    public final ChannelEventLoop z() {
        VariantPair chooser = W;
        ChildEventLoop child;
        // kind 13 picks by modulo, the other kind by bit mask
        switch (chooser.S) {
            case 13: {
                ChildEventLoop[] children = (ChildEventLoop[]) chooser.U;
                // Math.abs keeps the index non-negative even after the long counter wraps. Example
                // with 3 children: a counter of 7 gives 7 % 3 = 1.
                child = children[(int) Math.abs(((AtomicLong) chooser.T).getAndIncrement() % children.length)];
                break;
            }
            default: {
                ChildEventLoop[] children = (ChildEventLoop[]) chooser.U;
                // Masking with length - 1 stays in range even after the int counter overflows to
                // negative. With 2 children a counter of 5 gives 5 & 1 = 1, and Integer.MIN_VALUE
                // gives 0.
                child = children[((AtomicInteger) chooser.T).getAndIncrement() & children.length - 1];
                break;
            }
        }
        return (ChannelEventLoop) child;
    }

    @Override
    public final List invokeAll(Collection tasks, long timeout, TimeUnit unit) throws InterruptedException {
        return ((EventLoopService) z()).invokeAll(tasks, timeout, unit);
    }

    @Override
    public final Object invokeAny(Collection tasks, long timeout, TimeUnit unit) throws InterruptedException,
            ExecutionException, TimeoutException {
        return ((EventLoopService) z()).invokeAny(tasks, timeout, unit);
    }

    @Override
    public final ScheduledFuture schedule(Callable callable, long delay, TimeUnit unit) {
        return ((ScheduledEventLoop) z()).schedule(callable, delay, unit);
    }

    @Override
    public final Future submit(Runnable runnable, Object value) {
        return ((SingleThreadEventLoop) z()).X(runnable, value);
    }

    @Override
    public final Future submit(Callable callable) {
        return ((SingleThreadEventLoop) z()).Y(callable);
    }
}
