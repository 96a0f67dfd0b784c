package unnamed;

import java.util.concurrent.CompletableFuture;

/**
 * An opening waiting in a relay client's queue: the source of its priority, its admission check,
 * the future it completes, and the step that starts it once a slot is free.
 */
public final class PendingRequest2 {
    public final Supplier source;
    public final Task task;
    public final CompletableFuture completion;
    public final CompletableFuture future;
    public final Task starter;

    public PendingRequest2(Supplier source, Task task, CompletableFuture completion, Task starter) {
        this.source = source;
        this.task = task;
        this.completion = completion;
        this.future = completion;
        this.starter = starter;
    }
}
