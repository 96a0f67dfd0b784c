package unnamed;

import java.util.concurrent.CompletableFuture;

/**
 * A read of up to size bytes from a connection's input, run on its executor: the future becomes
 * the input's waiting read (one at a time). A final chunk waits until all size bytes are there.
 */
public final class PageRequest implements Transform {
    public final Disposable owner;
    public final int size;
    public final boolean finalChunk;

    public PageRequest(Disposable owner, int size, boolean finalChunk) {
        this.owner = owner;
        this.size = size;
        this.finalChunk = finalChunk;
    }

    @Override
    public Object invoke(Object value) {
        CompletableFuture future = (CompletableFuture) value;
        RingBufferHandler input = this.owner.readCallback;
        if (input.pendingFuture != null) {
            future.completeExceptionally(new ClosedException(ConnectionErrorCode.CAPACITY, 0));
            return Unit.INSTANCE;
        }
        input.pendingFuture = future;
        input.wanted = this.size;
        input.closing = this.finalChunk;
        input.drainPending();
        return Unit.INSTANCE;
    }
}
