/*
 * Mutable holder that pairs a CompletableFuture created at construction with an initial value, a
 * byte payload, an attempt count and a buffer size that starts at 64.
 */
package unnamed;

import java.util.concurrent.CompletableFuture;

public final class FutureSlot {
    public final CompletableFuture future;
    public Callback5 pendingState;
    public boolean completed;
    public Object value;
    public byte[] payload;
    public int attempts;
    public int bufferSize;

    public FutureSlot(Object optional) {
        this.future = new CompletableFuture();
        this.value = optional;
        this.bufferSize = 64;
    }
}
