package unnamed;

import java.util.concurrent.ExecutionException;
import java.util.concurrent.Executor;
import java.util.concurrent.FutureTask;

/** Runs a task on a given executor and waits for its result; the task's own failure is rethrown as is. */
public final class LaneRunner {
    public final Object runOn(Executor lane, Task task) {
        FutureTask run = new FutureTask(new LoadTask(task, null, 2));
        lane.execute(run);
        try {
            return run.get();
        } catch (ExecutionException e) {
            throw LaneRunner.<RuntimeException>rethrow(e.getCause() != null ? e.getCause() : e);
        } catch (InterruptedException e) {
            throw LaneRunner.<RuntimeException>rethrow(e);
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
