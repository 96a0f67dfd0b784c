package unnamed;

import java.util.concurrent.ExecutionException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

/**
 * Runs a meeting session's step on a worker thread and waits for it at most the given number of
 * milliseconds; a step that overruns is interrupted and fails with a TimeoutException, a failed
 * step rethrows its own cause.
 */
public final class SessionExecutor {
    private static final ExecutorService WORKERS = Executors.newCachedThreadPool(new NamedThreadFactory3(31));

    public final Object execute(long timeoutMillis, Task step) {
        Future<Object> future = WORKERS.submit(new LoadTask(step, null, 3));
        try {
            return future.get(timeoutMillis, TimeUnit.MILLISECONDS);
        } catch (TimeoutException e) {
            future.cancel(true);
            throw ThrowHelpers.rethrow(e);
        } catch (ExecutionException e) {
            throw ThrowHelpers.rethrow(e.getCause());
        } catch (InterruptedException e) {
            future.cancel(true);
            Thread.currentThread().interrupt();
            throw ThrowHelpers.rethrow(e);
        }
    }
}
