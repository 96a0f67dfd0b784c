/*
 * Releases one resource held by a recovery store, chosen by the kind given at construction. Kinds
 * 0 and 1 cancel the futures in backing and stateV, kind 2 closes the provider in stateK, and any
 * other kind shuts down the tunnel session in counterSource. The field is read when run is called,
 * so a value replaced after construction is the one released.
 */
package unnamed;

import android.content.res.TypedArray;

import java.util.concurrent.CompletableFuture;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.ForkJoinPool;
import java.util.concurrent.TimeUnit;

public final class ResourceReleaser implements Task {

    /**
     * Selects the branch in run. Values other than 0, 1 and 2 fall to the default branch.
     */
    public final int kind;

    public final RecoveryStore2 store;

    public ResourceReleaser(RecoveryStore2 store, int kind) {
        super();
        this.kind = kind;
        this.store = store;
    }

    @Override
    public final Object run() {
        // The kind picks which store field to release. A null field is skipped and still yields
        // Unit.
        switch (this.kind) {
            case 0:
                CompletableFuture completableFuture = (CompletableFuture) this.store.backing;
                if (completableFuture != null) {
                    // The false argument asks not to interrupt running work. Cancelling a future
                    // that has already completed has no effect.
                    completableFuture.cancel(false);
                }
                return Unit.INSTANCE;
            case 1:
                CompletableFuture completableFuture2 = (CompletableFuture) this.store.stateV;
                if (completableFuture2 != null) {
                    completableFuture2.cancel(false);
                }
                return Unit.INSTANCE;
            case 2:
                AutoCloseable provider = (AsyncProvider) this.store.stateK;
                if (provider != null) {
                    if (provider instanceof AutoCloseable) {
                        try {
                            // A checked exception from close is rethrown as is through sneakyThrow
                            // rather than wrapped, so callers of run see the original exception
                            // type.
                            provider.close();
                        } catch (Exception e) {
                            throw sneakyThrow(e);
                        }
                    } else if (provider instanceof ExecutorService) {
                        ExecutorService executorService = (ExecutorService) provider;
                        if (executorService != ForkJoinPool.commonPool()) {
                            boolean isTerminated = executorService.isTerminated();
                            if (!isTerminated) {
                                executorService.shutdown();
                                boolean interrupted = false;
                                while (!isTerminated) {
                                    try {
                                        isTerminated = executorService.awaitTermination(1L, TimeUnit.DAYS);
                                    } catch (InterruptedException e) {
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
                    } else if (provider instanceof TypedArray) {
                        ((TypedArray) provider).recycle();
                    } else {
                        Log.throwIllegalArgument();
                        return null;
                    }
                }
                return Unit.INSTANCE;
            default:
                TunnelSession session = (TunnelSession) this.store.counterSource;
                if (session != null) {
                    // The field is not cleared here, so running this task again calls shutdown
                    // again on the same session.
                    session.shutdown(null);
                }
                return Unit.INSTANCE;
        }
    }

    // Rethrows a checked exception without declaring it
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // The unchecked cast to T lets the compiler accept throwing any Throwable without a throws
        // clause. The RuntimeException return type only lets callers write throw sneakyThrow(e).
        throw (T) thrown;
    }
}
