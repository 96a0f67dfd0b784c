/*
 * Guards one lazily obtained AutoCloseable resource behind a validity check, a grant match and a
 * flag that admits one caller at a time. serve is the entry point. It rejects a concurrent call,
 * checks validity and the grant, and gets the resource from acquireResource, which returns the
 * stored one or waits on a future from futureSupplier. It then maps the resource with resultMapper
 * and re-checks validity after each step. A confirmed result keeps the session open; every other
 * outcome runs fallbackAction and closes it. The lock guards resource, pendingFuture and
 * openCount, and openFlag makes the teardown in close run once.
 */
package unnamed;

import android.content.res.TypedArray;

import java.util.concurrent.CompletableFuture;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.ForkJoinPool;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * Sessione controllata con risorsa creata in modo lazy.
 */
public final class AsyncResourceSession implements AutoCloseable {
    /**
     * Invoked by checkValid; its result is cast to Boolean, and a thrown error counts as false.
     */
    public final Task validityCheck;
    /**
     * Run just before close on every serve path that does not return a confirmed result.
     */
    public final Task fallbackAction;
    public final BinaryOperation resultMapper;
    public final GrantPermission permissionChecker;
    /**
     * Starts true and is cleared by the first close; checkValid and canServe fail once it is
     * false.
     */
    public final AtomicBoolean openFlag;
    /**
     * Taken by serve with compareAndSet, so a second concurrent serve fails with CAPACITY instead
     * of waiting.
     */
    public final AtomicBoolean busyFlag;
    public final Object lock;
    public final Task futureSupplier;
    /**
     * Counts confirmed serves on the current resource; acquireResource resets it to 0 when it
     * publishes a new resource, and serve drops the resource when the count reaches 64.
     */
    public int openCount;
    public AutoCloseable resource;
    public CompletableFuture pendingFuture;

    /**
     * The lease and resource must be non-null, which getClass enforces. The given resource is
     * stored as already acquired, so the first serve does not call futureSupplier. Because
     * openCount starts at 1, this resource is dropped after 63 confirmed serves, while one fetched
     * later lasts 64.
     */
    public AsyncResourceSession(CustodyRecord grant, NoteLease lease, RelayConnection resource, Task validityCheck, Task fallbackAction, Task futureSupplier, BinaryOperation resultMapper) {
        lease.getClass();
        resource.getClass();
        this.validityCheck = validityCheck;
        this.fallbackAction = fallbackAction;
        this.futureSupplier = futureSupplier;
        this.resultMapper = resultMapper;
        permissionChecker = new GrantPermission(grant, lease);
        openFlag = new AtomicBoolean(true);
        busyFlag = new AtomicBoolean(false);
        lock = new Object();
        this.resource = resource;
        openCount = 1;
    }

    @Override
    public final void close() {
        Object previous;
        // getAndSet lets only the first close do the teardown; later calls do nothing.
        if (openFlag.getAndSet(false)) {
            CompletableFuture future = null;
            Object monitor = lock;
            boolean mayInterrupt = false;
            // Both references are taken and cleared under the lock, so no other thread can return
            // or replace them after this point.
            synchronized (monitor) {
                previous = this.resource;
                future = pendingFuture;
                this.resource = null;
                pendingFuture = null;
            }
            permissionChecker.close();
            // The completion callback is attached before the cancel below, so it also sees the
            // cancelled completion.
            if (future != null) {
                ErrorReporter consumer = new ErrorReporter(7);
                future.whenComplete(new BiConsumerDispatcher(consumer, 6));
            }
            if (future != null) {
                // For a CompletableFuture the interrupt flag has no effect; cancel completes it
                // exceptionally with a CancellationException.
                future.cancel(mayInterrupt);
            }
            // A stored resource is released outside the lock, after the references are already
            // cleared.
            if (previous != null) {
                if (previous instanceof AutoCloseable) {
                    try {
                        ((AutoCloseable) previous).close();
                    } catch (Exception error) {
                        // Checked exceptions from close are rethrown unchanged and unwrapped
                        // through sneakyThrow.
                        throw sneakyThrow(error);
                    }
                    return;
                }
                if (previous instanceof ExecutorService) {
                    ExecutorService executorService = (ExecutorService) previous;
                    if (executorService != ForkJoinPool.commonPool()) {
                        boolean isTerminated = executorService.isTerminated();
                        if (!isTerminated) {
                            executorService.shutdown();
                            boolean interrupted = false;
                            while (!isTerminated) {
                                try {
                                    isTerminated = executorService.awaitTermination(1L, TimeUnit.DAYS);
                                } catch (InterruptedException ignored) {
                                    if (!interrupted) {
                                        executorService.shutdownNow();
                                        interrupted = true;
                                    }
                                }
                            }
                            if (interrupted) {
                                Thread.currentThread().interrupt();
                            }
                        }
                    }
                    return;
                }
                if (previous instanceof TypedArray) {
                    ((TypedArray) previous).recycle();
                } else {
                    ThrowHelpers.throwIllegalArgument();
                }
            }
        }
    }

    /**
     * Returns the stored resource or, when there is none, asks futureSupplier for a future. The
     * future is recorded as pendingFuture so close can cancel it, and the wait on it happens
     * outside the lock so close is not blocked meanwhile. Validity is checked again under the lock
     * before publishing, so a resource that arrives after close is released instead of stored.
     */
    public final AutoCloseable acquireResource() {
        CompletableFuture future;
        Object value;
        synchronized (lock) {
            // Fails with REVOKED if the session is closed or no longer valid, before any resource
            // is handed out.
            checkValid();
            AutoCloseable closeable = resource;
            if (closeable != null) {
                return closeable;
            }
            // Invoked while holding the lock, so the future becomes pendingFuture before close can
            // look at it.
            future = (CompletableFuture) futureSupplier.invoke();
            pendingFuture = future;
        }
        boolean interrupted = false;
        AutoCloseable unpublished = null;
        try {
            future.getClass();
            try {
                value = future.get();
            } catch (InterruptedException error) {
                // On interrupt the future is cancelled, the thread's interrupt status is restored
                // and the call fails with REVOKED.
                future.cancel(false);
                Thread.currentThread().interrupt();
                RelayProtocol2.failWith(ConnectionErrorCode.REVOKED);
                throw null;
            } catch (Exception error) {
                // Any other failure, including an ExecutionException from the future, cancels it
                // and is converted by ProtocolUtil.toProtocolError.
                future.cancel(false);
                throw ProtocolUtil.toProtocolError(error);
            }
            AutoCloseable value2 = (AutoCloseable) value;
            // Holds the value between receiving and storing it, so the catch block can release it
            // if the second check fails.
            unpublished = value2;

            synchronized (lock) {
                checkValid();
                resource = value2;
                // A fresh resource starts its count at 0, so it lasts 64 confirmed serves.
                openCount = 0;
                // Cleared before returning so the catch block never closes a resource that is now
                // stored.
                unpublished = null;
                return value2;
            }
        } catch (Throwable error) {
            // La risorsa ottenuta ma non pubblicata viene rilasciata prima di propagare l'errore.
            if (unpublished != null) {
                if (unpublished instanceof AutoCloseable) {
                    try {
                        unpublished.close();
                    } catch (Exception closeError) {
                        throw sneakyThrow(closeError);
                    }
                } else if (unpublished instanceof ExecutorService) {
                    ExecutorService executorService = (ExecutorService) unpublished;
                    if (executorService != ForkJoinPool.commonPool()) {
                        boolean isTerminated = executorService.isTerminated();
                        if (!isTerminated) {
                            executorService.shutdown();
                            while (!isTerminated) {
                                try {
                                    isTerminated = executorService.awaitTermination(1L, TimeUnit.DAYS);
                                } catch (InterruptedException ignored) {
                                    if (!interrupted) {
                                        executorService.shutdownNow();
                                        interrupted = true;
                                    }
                                }
                            }
                            if (interrupted) {
                                Thread.currentThread().interrupt();
                            }
                        }
                    }
                } else if (unpublished instanceof TypedArray) {
                    ((TypedArray) unpublished).recycle();
                } else {
                    ThrowHelpers.throwIllegalArgument();
                    return null;
                }
            }
            // The original error is rethrown after the unpublished value is released.
            throw error;
        } finally {
            // pendingFuture is cleared only if it is still this call's future, so a future
            // recorded by a later call stays cancellable by close.
            synchronized (lock) {
                if (pendingFuture == future) {
                    pendingFuture = null;
                }
            }
        }
    }

    /**
     * Passes only while openFlag is true and validityCheck returns true; an exception from
     * validityCheck becomes a ResultFailureValue and counts as false. Every other outcome goes to
     * failWith with REVOKED.
     */
    public final void checkValid() {
        Object result;
        if (openFlag.get()) {
            try {
                result = validityCheck.invoke();
            } catch (Throwable error) {
                result = new ResultFailureValue(error);
            }
            // A null result that is not a failure makes the unboxing throw NullPointerException.
            boolean isValid = (Boolean) (result instanceof ResultFailureValue ? Boolean.FALSE : result);
            if (isValid) {
                return;
            }
        }
        RelayProtocol2.failWith(ConnectionErrorCode.REVOKED);
        throw null;
    }

    /**
     * A quick pre-check that does not run validityCheck or touch busyFlag.
     */
    public final boolean canServe(CustodyRecord grant) {
        return openFlag.get() && permissionChecker.matches(grant);
    }

    /**
     * Runs the whole check, acquire, map and confirm sequence for one grant. Only an available
     * result whose lease permissionChecker confirms leaves the session open.
     */
    public final NoteAvailability serve(CustodyRecord originalGrant) {
        // The busy flag is taken before any check, so even a rejected concurrent call fails fast
        // with CAPACITY.
        boolean result = busyFlag.compareAndSet(false, true);
        if (!result) {
            RelayProtocol2.failWith(ConnectionErrorCode.CAPACITY);
            throw null;
        }
        try {
            checkValid();
            // A grant that does not match the one given at construction fails with CONFIG.
            if (!permissionChecker.matches(originalGrant)) {
                RelayProtocol2.failWith(ConnectionErrorCode.CONFIG);
                throw null;
            }
            AutoCloseable resource = acquireResource();
            // Validity is re-checked after each step that can take time, so a revocation during
            // acquiring or mapping stops the call before a result is returned.
            checkValid();
            NoteAvailability result2 = (NoteAvailability) resultMapper.apply(resource, originalGrant);
            checkValid();
            if (result2 != null && result2.available) {
                boolean verified = permissionChecker.confirm(result2.lease);
                if (verified) {
                    AutoCloseable acquired = null;
                    synchronized (lock) {
                        checkValid();
                        int newCount = openCount + 1;
                        openCount = newCount;
                        // Example: a freshly acquired resource has openCount 0, so the 64th
                        // confirmed serve reaches 64. That serve takes the resource out under the
                        // lock and closes it quietly outside, and the next serve calls
                        // futureSupplier again.
                        if (newCount == 64) {
                            acquired = this.resource;
                            this.resource = null;
                        }
                    }
                    if (acquired != null) {
                        HashUtil.closeQuietly(acquired);
                    }
                    return result2;
                }
            }
            // A null, unavailable or unconfirmed result is still returned, but only after
            // fallbackAction runs and the session is closed.
            try {
                fallbackAction.invoke();
                return result2;
            } finally {
                close();
            }
        } catch (Exception error) {
            // On failure fallbackAction and close run before the rethrow; if fallbackAction
            // throws, close still runs and that exception replaces the original one.
            try {
                fallbackAction.invoke();
            } finally {
                close();
            }
            throw error;
        } finally {
            // Cleared on every exit, including failures, so a later serve can proceed if the
            // session is still open.
            busyFlag.set(false);
        }
    }

    /**
     * The cast to E is erased, so checked exceptions pass without wrapping; the RuntimeException
     * return type lets callers write throw.
     */
    @SuppressWarnings("unchecked")
    private static <E extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws E {
        throw (E) thrown;
    }
}
