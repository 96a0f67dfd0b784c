package unnamed;

import java.util.concurrent.CompletableFuture;

/**
 * Pairs a future with the Task used to supply its value.
 */
public final class PendingResult {
    public final CompletableFuture result;
    public final Task supplier;

    public PendingResult(CompletableFuture result, Task supplier) {
        this.result = result;
        this.supplier = supplier;
    }
}
