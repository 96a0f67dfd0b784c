/*
 * Tracks one offer hand-over as a state machine held under the object's monitor. start launches a
 * preparation future from a factory, observeOffer opens a short offer window once the prepared
 * offer has been sent, canOffer and isAvailable judge whether the hand-over may still go on, and
 * close tears down the preparation and the held resource. canOffer uses the clock, deadline and
 * transport gate given at construction, and observeOffer uses the clock and deadline. This class
 * changes state, offerTime and preparation only under the monitor, and named events are
 * timestamped once each.
 */
package unnamed;

import java.util.concurrent.CompletableFuture;

public final class OfferLease implements AutoCloseable {
    public final Task clock;

    public final long deadline;

    public final DispatchTask7 transportGate;

    public final Task onFailure;

    /**
     * Clock value at which the offer window ends, null until observeOffer succeeds; once set,
     * canOffer says no at or after it unless the state is RESERVE_SENT, GRANTED or TRANSFERRED.
     */
    public Long offerTime;

    public TransferState state;

    /**
     * When true, start does nothing and canOffer returns false.
     */
    public boolean cancelled;

    /**
     * Set by the first start that gets past the closed and cancelled check; a second start throws.
     */
    public boolean started;

    public CompletableFuture preparation;

    /**
     * isAvailable asks this resource available() in the active states, and close releases it
     * according to its runtime type.
     */
    public AsyncProvider resource;

    /**
     * Maps each event name to the System.nanoTime() of its first recording, in insertion order;
     * eventTimes is the same map object.
     */
    public final java.util.LinkedHashMap events;
    // The recorded events, under the name the pair coordinator reads.
    public final java.util.LinkedHashMap eventTimes;

    public OfferLease(Task clock2, long deadline2, DispatchTask7 transportGate2, Task onFailure2) {
        super();
        this.clock = clock2;
        this.deadline = deadline2;
        this.transportGate = transportGate2;
        this.onFailure = onFailure2;
        this.offerTime = null;
        this.state = TransferState.WAITING;
        this.events = this.eventTimes = new java.util.LinkedHashMap();
    }

    /**
     * A lease that is already closed or cancelled returns silently without calling the factory; a
     * repeat call throws from either the started check or the preparation check.
     */
    public final void start(PrepareFactory factory) {
        CompletableFuture future;
        synchronized (this) {
            if (this.started) {
                throw new IllegalStateException("Preparation already started");
            }
            if (this.state != TransferState.CLOSED && !this.cancelled) {
                this.started = true;
                this.recordEvent("LOCAL_PREPARE_STARTED");
            } else {
                return;
            }
        }
        try {
            future = (CompletableFuture) factory.create(new DelegatingSupplier(0, this, OfferLease.class, "transportAllowed", "transportAllowed()Z", 6));
        } catch (Exception e) {
            // A factory failure closes the lease and then runs onFailure, swallowing anything
            // onFailure throws, so start returns normally.
            this.close();
            try {
                this.onFailure.invoke();
            } catch (Throwable ignored) {
            }
            return;
        }
        synchronized (this) {
            if (this.preparation != null) {
                throw new IllegalStateException("Preparation already started");
            }
            this.preparation = future;
            // Covers a close that ran while the factory was working outside the lock: that close
            // found no preparation to cancel, so the new future is cancelled here.
            if (this.state == TransferState.CLOSED) {
                future.cancel(false);
            }
        }
        // Registered after the lock is released; if the future has already completed, the handler
        // runs at once on this thread.
        future.whenComplete(new CompletionConsumer(new SyncStep(1, this), 1));
    }

    /**
     * Returns true when the lease can no longer be used: it is closed, canOffer says no, or the
     * state is one of the seven listed active states and the resource is null, reports
     * unavailable, or throws. It returns false for an active state with an available resource, and
     * for any other state while canOffer holds.
     */
    public final boolean isAvailable() {
        Object error;
        synchronized (this) {
            if (this.state == TransferState.CLOSED) {
                return true;
            }
            if (this.canOffer()) {
                if (ByteArrays.asList(new TransferState[]{TransferState.HELD, TransferState.PREPARED_QUEUED, TransferState.PREPARED_SENT, TransferState.OFFER_OBSERVED, TransferState.RESERVE_QUEUED, TransferState.RESERVE_SENT, TransferState.GRANTED}).contains(this.state)) {
                    try {
                        error = java.lang.Boolean.valueOf(this.resource != null && ((AsyncProvider) this.resource).available());
                    } catch (Throwable th) {
                        error = new Result.Failure(th);
                    }
                    // A throwing resource counts the same as an unavailable one.
                    boolean z = error instanceof Result.Failure;
                    Object obj = Boolean.FALSE;
                    if (z) {
                        error = obj;
                    }
                    if (!((Boolean) error)) {
                        return true;
                    }
                }
                return false;
            }
            return true;
        }
    }

    /** A lease that can no longer be handed over (see isAvailable). */
    public final boolean isExpired() {
        return isAvailable();
    }

    /** recordEvent under the name the hand-over calls it by. */
    public final void recordState(java.lang.String state) {
        recordEvent(state);
    }

    public final boolean isOfferObserved() {
        synchronized (this) {
            return this.offerTime != null;
        }
    }

    /**
     * Keeps only the first timestamp for each name, so a repeated event leaves the earlier time in
     * place; this method takes no lock itself.
     */
    public final void recordEvent(java.lang.String event) {
        if (!this.events.containsKey(event)) {
            this.events.put(event, java.lang.Long.valueOf(System.nanoTime()));
        }
    }

    /**
     * Succeeds only once, only from PREPARED_SENT, and only while the lease is usable and the
     * clock is before the deadline. Example with deadline 10000: at now 8000 the gap of 2000 is
     * within 3000, so offerTime becomes 10000; at now 1000 it becomes 4000.
     */
    public final boolean observeOffer() {
        synchronized (this) {
            if (this.offerTime != null || this.state != TransferState.PREPARED_SENT || this.isAvailable()) {
                return false;
            }
            long now = ((Number) this.clock.invoke()).longValue();
            long limit = this.deadline;
            if (now < limit) {
                // The offer stays open for at most 3 s and never past the deadline.
                this.offerTime = limit - now <= 3000L ? Long.valueOf(limit) : Long.valueOf(Math.addExact(now, 3000L));
                this.state = TransferState.OFFER_OBSERVED;
                this.recordEvent("OFFER_OBSERVED");
                return true;
            }
        }
        return false;
    }

    /**
     * The transport gate and then the clock are asked, and an exception from either counts as no.
     * Example with deadline 10000, offerTime 4000 and state OFFER_OBSERVED: now 3999 gives true
     * and now 4000 gives false, while in GRANTED now 4000 still gives true because the offer
     * window no longer applies.
     */
    public final boolean canOffer() {
        synchronized (this) {
            Object gate;
            if (this.state != TransferState.CLOSED && !this.cancelled) {
                try {
                    gate = this.transportGate.invoke();
                } catch (Throwable th) {
                    gate = new Result.Failure(th);
                }
                if ((gate instanceof Result.Failure ? false : ((Boolean) gate).booleanValue())) {
                    Object now;
                    try {
                        now = this.clock.invoke();
                    } catch (Throwable th) {
                        now = new Result.Failure(th);
                    }
                    boolean nowSucceeded = Result.exceptionOrNull(now) == null;
                    if (nowSucceeded) {
                        long value = ((Number) now).longValue();
                        if ((value < this.deadline) && (ByteArrays.asList(new TransferState[]{TransferState.RESERVE_SENT, TransferState.GRANTED, TransferState.TRANSFERRED}).contains(this.state) || this.offerTime == null || value < ((Number) this.offerTime).longValue())) {
                            return true;
                        }
                    }
                }
            }
            return false;
        }
    }

    @Override
    public final void close() {
        try {
            java.lang.Object provider;
            CompletableFuture preparation;
            synchronized (this) {
                // Returns early only when the lease is already closed with nothing left to
                // release. The state change and detaching happen under the lock, and the cancel
                // and release happen outside it, so a long executor shutdown does not hold the
                // monitor.
                if (this.state == TransferState.CLOSED && this.preparation == null && this.resource == null) {
                    return;
                }

                this.state = TransferState.CLOSED;
                preparation = this.preparation;
                provider = this.resource;
                this.preparation = null;
                this.resource = null;
            }

            if (preparation != null) {
                preparation.cancel(false);
            }

            if (provider == null) {
                return;
            }

            // The resource is released by type: an AutoCloseable is closed, an ExecutorService
            // other than the common pool is shut down and awaited, a TypedArray is recycled, and
            // any other type goes to throwIllegalArgument.
            if (provider instanceof java.lang.AutoCloseable) {
                ((java.lang.AutoCloseable) provider).close();
            } else if (provider instanceof java.util.concurrent.ExecutorService) {
                if (provider == java.util.concurrent.ForkJoinPool.commonPool()) {
                    return;
                }
                java.util.concurrent.ExecutorService executor = (java.util.concurrent.ExecutorService) provider;
                boolean interrupted = false;
                if (executor.isTerminated()) {
                    return;
                }
                executor.shutdown();
                boolean terminated = false;
                // Waits a day at a time until the executor terminates; the first interrupt
                // switches to shutdownNow, and the thread's interrupt flag is restored after the
                // loop.
                while (!terminated) {
                    try {
                        terminated = executor.awaitTermination(1, java.util.concurrent.TimeUnit.DAYS);
                    } catch (java.lang.InterruptedException ex) {
                        if (!interrupted) {
                            executor.shutdownNow();
                            interrupted = true;
                        }
                    }
                }
                if (interrupted) {
                    java.lang.Thread.currentThread().interrupt();
                }
            } else if (!(provider instanceof android.content.res.TypedArray)) {
                ThrowHelpers.throwIllegalArgument();
            } else {
                ((android.content.res.TypedArray) provider).recycle();
            }
        } catch (Throwable thrown) {
            // Any throwable, checked or not, leaves unchanged through sneakyThrow.
            throw sneakyThrow(thrown);
        }
    }

    // Rethrows checked exceptions from AutoCloseable.close() without declaring them.
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
