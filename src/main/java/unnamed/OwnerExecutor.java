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
        CompletableFuture next = new CompletableFuture();
        previous.whenCompleteAsync(new Step(this, 0, key, ownerId, task, slot, next), executor)
                .whenComplete(new Step(this, 2, key, ownerId, task, slot, next));
        tails.put(slot, next);
        next.whenComplete(new Step(this, 1, key, ownerId, task, slot, next));
        return next;
    }

    /**
     * One submitted task's steps, by mode: 0 calls the task with the session key and the owner id
     * once the task before it has ended, however it ended, and completes next with its outcome;
     * 1 releases the slot's tail once next is done; 2 fails next when the executor refused the task.
     */
    public static final class Step implements java.util.function.BiConsumer {
        public final OwnerExecutor executor;
        public final int mode;
        public final SessionKey key;
        public final String ownerId;
        public final Function2 task;
        public final String slot;
        public final CompletableFuture next;

        public Step(OwnerExecutor executor, int mode, SessionKey key, String ownerId, Function2 task, String slot,
                CompletableFuture next) {
            this.executor = executor;
            this.mode = mode;
            this.key = key;
            this.ownerId = ownerId;
            this.task = task;
            this.slot = slot;
            this.next = next;
        }

        @Override
        public void accept(Object value, Object failure) {
            switch (mode) {
                case 0:
                    try {
                        next.complete(task.dispatch(key, ownerId));
                    } catch (Throwable error) {
                        next.completeExceptionally(error instanceof java.util.concurrent.CompletionException
                                ? error : new java.util.concurrent.CompletionException(error));
                    }
                    return;
                case 2:
                    if (failure != null) {
                        next.completeExceptionally((Throwable) failure);
                    }
                    return;
                default:
                    executor.release(slot, next);
            }
        }
    }

    private synchronized void release(String slot, CompletableFuture done) {
        if (tails.get(slot) == done) {
            tails.remove(slot);
        }
    }
}
