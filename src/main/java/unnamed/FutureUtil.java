package unnamed;

import java.util.concurrent.CompletableFuture;
import java.util.concurrent.CompletionException;
import java.util.concurrent.ExecutionException;

/**
 * Future helpers for the notify router.
 */
public final class FutureUtil {
    private FutureUtil() {
    }

    /** A failure with its wrapper layers (CompletionException, ExecutionException) taken off. */
    public static final class Wrapped {
        public final Throwable cause;

        Wrapped(Throwable cause) {
            this.cause = cause;
        }
    }

    public static Wrapped wrap(Throwable error) {
        Throwable cause = error;
        while ((cause instanceof CompletionException || cause instanceof ExecutionException) && cause.getCause() != null) {
            cause = cause.getCause();
        }
        return new Wrapped(cause);
    }

    public static CompletableFuture failedFuture(Throwable cause) {
        CompletableFuture future = new CompletableFuture();
        future.completeExceptionally(cause);
        return future;
    }
}
