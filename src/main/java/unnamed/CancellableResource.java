/*
 * Holds one closeable resource alongside a CompletableFuture and ends both together, either by
 * cancelling the future (close) or by failing it with a cause (fail). Both paths take the resource
 * out and clear the field under the lock, so it is closed at most once, and the closing itself
 * happens outside the lock.
 */
package unnamed;

import android.content.res.TypedArray;

import java.util.concurrent.CompletableFuture;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.ForkJoinPool;
import java.util.concurrent.TimeUnit;

public final class CancellableResource implements AutoCloseable {
    public boolean released;
    public boolean closed;
    public AutoCloseable resource;
    /**
     * Guards closed and resource; it is held only while those two are swapped, never while a
     * resource is being closed.
     */
    public final Object lock = new Object();
    public final CompletableFuture future = new CompletableFuture<>();

    @Override
    public void close() {
        // Any throwable, including checked exceptions from the resource's own close, leaves
        // through rethrow unchanged.
        try {
            AutoCloseable toClose = null;
            synchronized (this.lock) {
                // Second and later calls return here, so the future is cancelled and the resource
                // closed only once.
                if (this.closed) return;
                this.closed = true;
                toClose = this.resource;
                this.resource = null;
            }
            // cancel(false) does not interrupt; the finally makes sure the resource is still
            // closed if cancelling throws.
            try {
                this.future.cancel(false);
            } finally {
                if (toClose != null) {
                    this.closeQuietly(toClose);
                }
            }
        } catch (Throwable t) {
            throw rethrow(t);
        }
    }

    /**
     * Unlike close, this does not check closed first, so it still runs after close; the resource
     * field is already null then, so nothing is closed twice, and completeExceptionally has no
     * effect on an already cancelled future.
     */
    public void fail(Throwable cause) {
        try {
            AutoCloseable toClose = null;
            synchronized (this.lock) {
                this.closed = true;
                toClose = this.resource;
                this.resource = null;
            }
            try {
                this.future.completeExceptionally(cause);
            } finally {
                if (toClose != null) {
                    this.closeQuietly(toClose);
                }
            }
        } catch (Throwable t) {
            throw rethrow(t);
        }
    }

    /**
     * Dispatches on the runtime type, and types it does not handle go to
     * ThrowHelpers.throwIllegalArgument; exceptions from closing are passed up to the caller,
     * which rethrows them.
     */
    private void closeQuietly(Object closeable) throws Exception {
        if (closeable instanceof AutoCloseable) {
            ((AutoCloseable) closeable).close();
        } else if (closeable instanceof ExecutorService) {
            ExecutorService es = (ExecutorService) closeable;
            // The shared common pool is left running.
            if (es == ForkJoinPool.commonPool()) return;
            boolean done = es.isTerminated();
            if (!done) {
                es.shutdown();
                boolean interrupted = false;
                // Waits in one-day steps until termination; the first interrupt escalates to
                // shutdownNow, later ones are ignored, and the thread's interrupt status is
                // restored once the loop ends.
                while (!done) {
                    try {
                        done = es.awaitTermination(1L, TimeUnit.DAYS);
                    } catch (InterruptedException e) {
                        if (!interrupted) {
                            es.shutdownNow();
                            interrupted = true;
                        }
                    }
                }
                if (interrupted) {
                    Thread.currentThread().interrupt();
                }
            }
        } else if (closeable instanceof TypedArray) {
            ((TypedArray) closeable).recycle();
        } else {
            ThrowHelpers.throwIllegalArgument();
        }
    }

    // Rethrows a checked exception without declaring it.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        // The cast is erased at run time, so the original throwable leaves as is; the
        // RuntimeException return type only lets callers write throw rethrow(t).
        throw (T) thrown;
    }
}
