package unnamed;

import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Future;

/** A screen's import worker (image decoding, QR reading): runs tasks one after another off the main thread. */
public final class MediaWorker {
    public final ExecutorService executor;

    public MediaWorker(ExecutorService executor) {
        this.executor = executor;
    }

    /** Queues task; the future gives its result. */
    public final Future schedule(Task task) {
        return executor.submit((Callable<Object>) new LoadTask(task, null, 3));
    }
}
