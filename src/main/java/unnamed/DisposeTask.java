package unnamed;

import java.util.concurrent.CompletableFuture;

/**
 * Disposes of a stream once its operation has finished, on the stream's executor: the stream is
 * closed (close runs once, so a stream already closed on failure is left as it is) and the
 * waiting future completes.
 */
public final class DisposeTask implements Runnable {
    public final Disposable disposable;
    public final CompletableFuture future;

    public DisposeTask(Disposable disposable, CompletableFuture future) {
        this.disposable = disposable;
        this.future = future;
    }

    @Override
    public void run() {
        try {
            disposable.close();
            future.complete(Unit.INSTANCE);
        } catch (Throwable failure) {
            future.completeExceptionally(failure);
        }
    }
}
