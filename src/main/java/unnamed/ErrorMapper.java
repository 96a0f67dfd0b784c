package unnamed;

import java.util.Collections;
import java.util.Set;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.CompletionException;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.TimeUnit;

import javax.net.ssl.SSLException;

/**
 * Maps relay transport failures to ClosedException reasons, and small helpers the transport
 * shares: nanoTime deadlines, failed futures and size checks.
 */
public final class ErrorMapper {
    private ErrorMapper() {
    }

    /** The nanoTime value the given number of milliseconds from now. */
    public static long deadlineNanos(long millis) {
        return System.nanoTime() + TimeUnit.MILLISECONDS.toNanos(millis);
    }

    public static CompletableFuture failedFuture(ConnectionErrorCode reason) {
        CompletableFuture future = new CompletableFuture();
        future.completeExceptionally(new ClosedException(reason, 0));
        return future;
    }

    private static Throwable unwrap(Throwable error) {
        Throwable current = error;
        while ((current instanceof CompletionException || current instanceof ExecutionException) && current.getCause() != null) {
            current = current.getCause();
        }
        return current;
    }

    /** A ClosedException passes through; every other failure is an IO failure. */
    public static ClosedException toProtocolError(Throwable error) {
        Throwable cause = unwrap(error);
        return cause instanceof ClosedException ? (ClosedException) cause : new ClosedException(ConnectionErrorCode.IO, 0);
    }

    public static RuntimeException toException(Throwable error) {
        return toProtocolError(error);
    }

    /**
     * The failure of one transport stage: a ClosedException passes through, a TLS failure is a
     * TLS failure, and anything else is an IO failure.
     */
    public static ClosedException toErrorResult(Object stage, Throwable error) {
        Throwable cause = unwrap(error);
        if (cause instanceof ClosedException) {
            return (ClosedException) cause;
        }
        return new ClosedException(cause instanceof SSLException ? ConnectionErrorCode.TLS : ConnectionErrorCode.IO, 0);
    }

    /** Settles the future with the outcome of the transport operation. */
    public static void forward(ResultFuture operation, CompletableFuture future) {
        if (operation.isSuccess()) {
            future.complete(operation.getNow());
        } else {
            future.completeExceptionally(toErrorResult(null, operation.cause()));
        }
    }

    /** Requires a key part of exactly the given size. */
    public static void checkLength(int size, String name, byte[] value) {
        if (value == null || value.length != size) {
            throw new IllegalArgumentException(name + " must be " + size + " bytes");
        }
    }

    public static Set singletonSet(Object element) {
        return Collections.singleton(element);
    }
}
