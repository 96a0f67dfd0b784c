package unnamed;

import java.util.concurrent.CompletableFuture;
import java.util.concurrent.CompletionException;
import java.util.concurrent.Executor;

/** Runs a task on a given executor and waits for its result; the task's own failure is rethrown. */
public final class LaneRunner {
    public final Object runOn(Executor lane, Task task) throws Throwable {
        try {
            return CompletableFuture.supplyAsync(task::get, lane).join();
        } catch (CompletionException e) {
            throw e.getCause() != null ? e.getCause() : e;
        }
    }

    /** The same, under the name the sealing side calls. */
    public final Object call(Executor lane, Task task) throws Throwable {
        return runOn(lane, task);
    }
}
