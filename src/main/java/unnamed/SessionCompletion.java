/*
 * Completion callback for a relay connection future, acting by kind. Kind 0 reacts only to
 * failure, cancelling the pending future and the session's cleanup future. Any other kind passes
 * the connection or the error on to the pending future.
 */
package unnamed;

import java.util.concurrent.CompletableFuture;

public final class SessionCompletion implements BinaryOperation {
    public final int kind;
    public final CompletableFuture future;
    public final RecoverySession owner;

    public SessionCompletion(CompletableFuture future, RecoverySession owner, int kind) {
        this.kind = kind;
        this.future = future;
        this.owner = owner;
    }

    @Override
    public Object accept(Object value, Object failure) {
        switch (kind) {
            case 0:
                CompletableFuture pendingFuture = future;
                RecoverySession session = owner;
                RelayConnection connection = (RelayConnection) value;
                if ((Throwable) failure != null) {
                    pendingFuture.cancel(false);
                    CompletableFuture cleanup;
                    // The cleanup future is read under the session lock and cancelled after the
                    // lock is released; cancel(false) does not interrupt a running task.
                    synchronized (session.lock) {
                        cleanup = session.cleanupFuture;
                    }
                    if (cleanup != null) {
                        cleanup.cancel(false);
                    }
                }
                return Unit.INSTANCE;
        }
        CompletableFuture pendingFuture = future;
        RecoverySession session = owner;
        RelayConnection connection = (RelayConnection) value;
        Throwable error = (Throwable) failure;
        if (error != null) {
            pendingFuture.completeExceptionally(error);
        } else if (!session.isUsable() || !pendingFuture.complete(connection)) {
            connection.close();
            pendingFuture.completeExceptionally(new ClosedException(ConnectionErrorCode.REVOKED, 0));
        }
        return Unit.INSTANCE;
    }
}
