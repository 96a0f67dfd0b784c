/*
 * Continues a recovery session once an asynchronous step delivers a provider or an error. On an
 * error, the shared future fails at once. Otherwise, under session.lock, it records the provider
 * as the session's pendingKey, starts request(requestId, null) and stores the resulting delivery
 * future on the session. It does this only while the session is usable and the future is not yet
 * done. If the request cannot start or throws, the provider is released according to its kind and
 * the future fails. Otherwise the delivery future's completion is handed to a SessionCompletion
 * through a ConsumerAdapter.
 */
package unnamed;

import android.content.res.TypedArray;

import java.util.concurrent.CompletableFuture;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.ForkJoinPool;
import java.util.concurrent.TimeUnit;

public final class FutureCompletion implements KotlinFunction2 {
    public final CompletableFuture future;
    public final RecoverySession session;
    public final int requestId;

    public FutureCompletion(CompletableFuture future, RecoverySession session, int requestId) {
        this.future = future;
        this.session = session;
        this.requestId = requestId;
    }

    @Override
    public final Object c(Object first, Object second) {
        try {
            CompletableFuture future = this.future;
            RecoverySession session = this.session;
            int requestId = this.requestId;
            AsyncProvider provider = (AsyncProvider) first;
            Throwable error = (Throwable) second;
            // When the second argument is a Throwable, the future fails with it and the provider
            // is neither used nor released.
            if (error != null) {
                future.completeExceptionally(error);
            } else {
                CompletableFuture request;
                try {
                    // The usability check, the pendingKey assignment and the deliveryFuture
                    // assignment happen under one lock, so any other code locking session.lock
                    // sees them as a single step.
                    synchronized (session.lock) {
                        if (session.isUsable() && !future.isDone()) {
                            // pendingKey is set before request is called, so it stays set even if
                            // request throws.
                            session.pendingKey = provider;
                            provider.getClass();
                            request = provider.request(requestId, null);
                            session.deliveryFuture = request;
                        } else {
                            request = null;
                        }
                    }
                } catch (Exception e) {
                    // Release depends on the runtime type. AutoCloseable is closed, an
                    // ExecutorService is shut down, and a TypedArray is recycled. Any other type
                    // goes to ThrowHelpers.throwIllegalArgument.
                    if (provider instanceof AutoCloseable) {
                        provider.close();
                    } else if (provider instanceof ExecutorService) {
                        ExecutorService service = (ExecutorService) provider;
                        // The process-wide common pool is skipped, never shut down.
                        if (service != ForkJoinPool.commonPool()) {
                            boolean terminated = service.isTerminated();
                            if (!terminated) {
                                service.shutdown();
                                int interrupted = 0;
                                // Waits in one-day steps until the service terminates. The first
                                // interrupt escalates to shutdownNow and later ones are swallowed.
                                // The thread's interrupt flag is set again after the loop.
                                while (!terminated) {
                                    try {
                                        terminated = service.awaitTermination(1L, TimeUnit.DAYS);
                                    } catch (InterruptedException interruptedException) {
                                        if (interrupted == 0) {
                                            service.shutdownNow();
                                            interrupted = 1;
                                        }
                                    }
                                }
                                if (interrupted != 0) {
                                    Thread.currentThread().interrupt();
                                }
                            }
                        }
                    } else {
                        if (!(provider instanceof TypedArray)) {
                            ThrowHelpers.throwIllegalArgument();
                            return null;
                        }
                        ((TypedArray) provider).recycle();
                    }
                    // The future fails with the exception from the locked block, only after the
                    // provider has been released.
                    future.completeExceptionally(e);
                    return UnitType.a;
                }
                // A null request means the session was unusable or the future was already done, so
                // no request was started.
                if (request == null) {
                    if (provider instanceof AutoCloseable) {
                        provider.close();
                    } else if (provider instanceof ExecutorService) {
                        ExecutorService service = (ExecutorService) provider;
                        if (service != ForkJoinPool.commonPool()) {
                            boolean terminated = service.isTerminated();
                            if (!terminated) {
                                service.shutdown();
                                int interrupted = 0;
                                while (!terminated) {
                                    try {
                                        terminated = service.awaitTermination(1L, TimeUnit.DAYS);
                                    } catch (InterruptedException interruptedException) {
                                        if (interrupted == 0) {
                                            service.shutdownNow();
                                            interrupted = 1;
                                        }
                                    }
                                }
                                if (interrupted != 0) {
                                    Thread.currentThread().interrupt();
                                }
                            }
                        }
                    } else {
                        if (!(provider instanceof TypedArray)) {
                            ThrowHelpers.throwIllegalArgument();
                            return null;
                        }
                        ((TypedArray) provider).recycle();
                    }
                    // Both of those cases are reported as REVOKED.
                    future.completeExceptionally(new ClosedException(ConnectionErrorCode.REVOKED, 0));
                } else {
                    // From here the future is finished by SessionCompletion when the delivery
                    // request completes.
                    SessionCompletion completion = new SessionCompletion(future, session, 1);
                    request.whenComplete(new ConsumerAdapter(completion, 20));
                }
            }
            return UnitType.a;
        } catch (Throwable thrown) {
            // Any Throwable, checked or not, is rethrown as is, without wrapping.
            throw rethrow(thrown);
        }
    }

    /**
     * The unchecked cast lets a checked exception leave a method that declares none. The return
     * type exists only so callers can write throw.
     */
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
