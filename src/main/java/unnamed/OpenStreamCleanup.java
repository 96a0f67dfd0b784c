package unnamed;

import java.util.concurrent.CompletableFuture;

/**
 * Stops tracking an open-stream future in its RelayClient once it has completed, whichever way.
 */
public final class OpenStreamCleanup implements BinaryOperation {
    public final RelayClient client;
    public final CompletableFuture future;

    public OpenStreamCleanup(RelayClient client, CompletableFuture future) {
        this.client = client;
        this.future = future;
    }

    @Override
    public final Object invoke(Object result, Object failure) {
        this.client.pendingFutures.remove(this.future);
        return Unit.INSTANCE;
    }
}
