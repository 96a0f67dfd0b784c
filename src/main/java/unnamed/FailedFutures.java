package unnamed;

import java.util.concurrent.CompletableFuture;

/** Futures that have already failed with a connection error. */
public final class FailedFutures {
    private FailedFutures() {
    }

    public static CompletableFuture of(ConnectionErrorCode code) {
        return ProtocolUtil.failedFuture(code);
    }
}
