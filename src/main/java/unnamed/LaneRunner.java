package unnamed;

import java.util.concurrent.CompletableFuture;
import java.util.concurrent.CompletionException;
import java.util.concurrent.Executor;

/** Runs a task on a given executor and waits for its result; the task's own failure is rethrown as is. */
public final class LaneRunner {
    public final Object runOn(Executor lane, Task task) {
        try {
            return CompletableFuture.supplyAsync(task::get, lane).join();
        } catch (CompletionException e) {
            throw LaneRunner.<RuntimeException>rethrow(e.getCause() != null ? e.getCause() : e);
        }
    }

    /** The same, under the name the sealing side calls. */
    public final Object call(Executor lane, Task task) {
        return runOn(lane, task);
    }

    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
