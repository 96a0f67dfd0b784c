package unnamed;

import java.util.concurrent.CompletableFuture;

/**
 * Completes a pairing result once the pairing start finishes: with its value, or exceptionally
 * with its failure. The client is the relay client the pairing runs on.
 */
public final class PendingCompletion implements BinaryOperation {
    public final CompletableFuture result;
    public final RelayClient client;

    public PendingCompletion(CompletableFuture result, RelayClient client) {
        this.result = result;
        this.client = client;
    }

    @Override
    public Object invoke(Object value, Object failure) {
        if (failure != null) {
            this.result.completeExceptionally((Throwable) failure);
        } else {
            this.result.complete(value);
        }
        return Unit.INSTANCE;
    }
}
