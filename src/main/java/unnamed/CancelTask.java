package unnamed;

import java.util.concurrent.CompletableFuture;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * The termination hook of a connection's cleanup: when the executor terminates before running the
 * cleanup task, the task runs here instead (once, shared with the other paths through ran and
 * cancelled).
 */
public final class CancelTask implements CompletionListener {
    public final ExecutorHandle executor;
    public final AtomicBoolean cancelled;
    public final CompletableFuture killFuture;
    public final AtomicBoolean ran;
    public final DispatchTask6 cleanup;

    public CancelTask(ExecutorHandle executor, AtomicBoolean cancelled, CompletableFuture killFuture, AtomicBoolean ran, DispatchTask6 cleanup) {
        this.executor = executor;
        this.cancelled = cancelled;
        this.killFuture = killFuture;
        this.ran = ran;
        this.cleanup = cleanup;
    }

    @Override
    public void onComplete(ResultFuture event) {
        ProtocolUtil.scheduleIfTerminated(this.executor, this.cancelled, this.killFuture, this.ran, this.cleanup);
    }
}
