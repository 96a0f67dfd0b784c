/*
 * Bundles a CompletableFuture with two Task values in final fields, so they travel together as one
 * object.
 */
package unnamed;

import java.util.concurrent.CompletableFuture;

public final class FutureTaskHolder {
    public final CompletableFuture result;
    public final Task task1;
    public final Task task2;

    public FutureTaskHolder(CompletableFuture dependent, Task first, Task second) {
        this.result = dependent;
        this.task1 = first;
        this.task2 = second;
    }
}
