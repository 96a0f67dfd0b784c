package unnamed;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.Executor;

/**
 * Runs tasks on an executor so that the tasks of one owner under one session key run one after
 * the other, in the order they were submitted; tasks of other owners or keys run alongside.
 * Each task is called with the session key and the owner id.
 */
public final class OwnerExecutor {
    public final Executor executor;
    private final Map tails = new HashMap();

    public OwnerExecutor(Executor executor) {
        this.executor = executor;
    }

    public final synchronized CompletableFuture submit(SessionKey key, String ownerId, Function2 task) {
        String slot = ownerId + "|" + key.detail;
        CompletableFuture previous = (CompletableFuture) tails.get(slot);
        if (previous == null) {
            previous = CompletableFuture.completedFuture(null);
        }
        // A failed task does not stop the ones queued after it.
        CompletableFuture next = previous.handle((value, failure) -> null)
                .thenApplyAsync(ignored -> task.dispatch(key, ownerId), executor);
        tails.put(slot, next);
        next.whenComplete((value, failure) -> release(slot, next));
        return next;
    }

    private synchronized void release(String slot, CompletableFuture done) {
        if (tails.get(slot) == done) {
            tails.remove(slot);
        }
    }
}
