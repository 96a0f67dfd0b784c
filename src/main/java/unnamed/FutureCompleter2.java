/*
 * Reacts to a (value, error) callback by settling the wrapped CompletableFuture in a way picked by
 * kind: cancelling it on error, completing it normally or exceptionally, or passing on errors
 * only. For kind 2 it also disposes of a handle that arrives after the future is already settled,
 * either by closing it or by shutting down an executor.
 */
package unnamed;

import java.util.concurrent.CompletableFuture;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.ForkJoinPool;
import java.util.concurrent.TimeUnit;

/**
 * Callback for the wrapped future whose reaction depends on kind. It is given a (value, error)
 * pair and normally returns UnitType.a.
 */
public final class FutureCompleter2 implements BiFunction2 {
    public final int kind;
    public final CompletableFuture future;

    public FutureCompleter2(CompletableFuture future, int kind) {
        this.kind = kind;
        this.future = future;
    }

    @Override
    public final Object accept(Object arg0, Object arg1) {
        // Used as a flag that is set to 1 after the first interrupt while waiting for an executor
        // to stop.
        int interrupted = 0;
        UnitType unit = UnitType.a;
        CompletableFuture completableFuture = this.future;
        switch (this.kind) {
            case 0: {
                AsyncProvider asyncProvider = (AsyncProvider) arg0;
                // Kinds 0 and 1 ignore a successful value and cancel the future only on error;
                // cancelling a future that is already complete has no effect.
                if (((Throwable) arg1) == null) return unit;
                completableFuture.cancel(false);
                return unit;
            }
            case 1: {
                ResourceHandle resourceHandle = (ResourceHandle) arg0;
                if (((Throwable) arg1) == null) return unit;
                completableFuture.cancel(false);
                return unit;
            }
            case 2: {
                ResourceHandle replaceHandle = (ResourceHandle) arg0;
                Throwable throwable = (Throwable) arg1;
                if (throwable != null) {
                    completableFuture.completeExceptionally(throwable);
                    return unit;
                }
                // A true result means the future now holds the handle, and nothing more is done.
                if (completableFuture.complete(replaceHandle)) return unit;
                // The future was already completed, so the handle is not needed and gets disposed of.
                if (replaceHandle == null) return unit;
                if (replaceHandle instanceof AutoCloseable) {
                    try {
                        replaceHandle.close();
                    } catch (Exception e) {
                        // A failure from close reaches the caller through ThrowHelpers.rethrow
                        // instead of being returned.
                        throw ThrowHelpers.rethrow(e);
                    }
                    return unit;
                }
                if (!(((Object) replaceHandle) instanceof ExecutorService)) {
                    Log.reportUnclosable();
                    // This is the only branch that returns null instead of UnitType.a, and it runs
                    // after reporting that the handle can't be closed.
                    return null;
                }
                ExecutorService executorService = (ExecutorService) (Object) replaceHandle;
                // The shared common pool is never shut down here.
                if (executorService == ForkJoinPool.commonPool()) return unit;
                boolean terminated = executorService.isTerminated();
                if (terminated) return unit;
                executorService.shutdown();
                // Waits in one-day steps until the executor terminates. The first interrupt
                // escalates to shutdownNow, later interrupts are absorbed, and the loop keeps
                // waiting either way.
                while (!terminated) {
                    try {
                        terminated = executorService.awaitTermination(1L, TimeUnit.DAYS);
                    }
                    catch (InterruptedException interruptedException) {
                        if (interrupted == 0) {
                            executorService.shutdownNow();
                            interrupted = 1;
                        }
                    }
                }
                if (interrupted == 0) return unit;
                // Restores the interrupt status swallowed during the wait so callers can still see
                // it.
                Thread.currentThread().interrupt();
                return unit;
            }
            case 3: {
                UnitType result = (UnitType) arg0;
                Throwable throwable = (Throwable) arg1;
                if (throwable == null) {
                    completableFuture.complete(unit);
                    return unit;
                }
                completableFuture.completeExceptionally(throwable);
                return unit;
            }
            case 4: {
                UnitType batchResult = (UnitType) arg0;
                Throwable batchError = (Throwable) arg1;
                if (batchError == null) {
                    completableFuture.complete(unit);
                    return unit;
                }
                completableFuture.completeExceptionally(batchError);
                return unit;
            }
            case 5: {
                UnitType connection = (UnitType) arg0;
                Throwable closure = (Throwable) arg1;
                if (closure == null) {
                    completableFuture.complete(unit);
                    return unit;
                }
                completableFuture.completeExceptionally(closure);
                return unit;
            }
            case 6: {
                UnitType closeResult = (UnitType) arg0;
                Throwable batchCloseError = (Throwable) arg1;
                // Kind 6 only passes errors on, and on success it leaves the future untouched.
                if (batchCloseError == null) return unit;
                completableFuture.completeExceptionally(batchCloseError);
                return unit;
            }
        }
        // Kinds 3, 4, 5 and any unlisted kind behave the same way: the future completes with
        // UnitType.a on success, discarding the value, or completes exceptionally with the error.
        UnitType result = (UnitType) arg0;
        Throwable throwable = (Throwable) arg1;
        if (throwable == null) {
            completableFuture.complete(unit);
            return unit;
        }
        completableFuture.completeExceptionally(throwable);
        return unit;
    }
}
