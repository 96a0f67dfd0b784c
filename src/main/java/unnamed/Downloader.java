package unnamed;

import java.util.concurrent.ExecutionException;
import java.util.concurrent.Future;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

/**
 * Reads documents off the calling thread: the read runs on a small pool of its own and the caller
 * waits for its bytes. A failed read rethrows its own cause.
 */
public final class Downloader {
    public static final ThreadPoolExecutor EXECUTOR = new ThreadPoolExecutor(1, 1, 30L, TimeUnit.SECONDS, new LinkedBlockingQueue());

    static {
        EXECUTOR.allowCoreThreadTimeOut(true);
    }

    private Downloader() {
    }

    /** Runs onStart, then reader on the pool, and gives the bytes it read. */
    public static byte[] download(Supplier onStart, final Task reader) {
        onStart.invoke();
        Future future = EXECUTOR.submit((java.util.concurrent.Callable) new LoadTask(reader, null, 3));
        try {
            return (byte[]) future.get();
        } catch (ExecutionException e) {
            Throwable cause = e.getCause();
            throw cause instanceof RuntimeException ? (RuntimeException) cause : new IllegalStateException(cause);
        } catch (InterruptedException e) {
            future.cancel(true);
            Thread.currentThread().interrupt();
            throw new IllegalStateException("Document read interrupted", e);
        }
    }
}
