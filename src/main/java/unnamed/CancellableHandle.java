/*
 * Holds a future together with up to two closeable resources, so that one close call shuts all of
 * them down.
 */
package unnamed;

import java.util.concurrent.CompletableFuture;
import java.util.concurrent.atomic.AtomicBoolean;

public final class CancellableHandle implements AutoCloseable {

    public final Handle source;

    public final CompletableFuture future = new CompletableFuture();

    /**
     * Volatile so that close sees the latest value written by another thread; null means there is
     * no scope to close.
     */
    public volatile RelayLeaseScope resource;

    public volatile Handle sourceResource;

    public final AtomicBoolean closed = new AtomicBoolean(false);


    public CancellableHandle(Handle source) {
        this.source = source;
    }


    /**
     * Cancels the future without interrupting it, then closes the scope if one is set, then the
     * source; the nested finally blocks make each later step run even when an earlier one throws.
     */
    @Override
    public final void close() {
        try {
            this.future.cancel(false);
        } finally {
            try {
                RelayLeaseScope scope = this.resource;
                if (scope != null) {
                    scope.close();
                }
            } finally {
                Handle handle = this.source;
                if (handle != null) {
                    handle.close();
                }
            }
        }

    }

}
