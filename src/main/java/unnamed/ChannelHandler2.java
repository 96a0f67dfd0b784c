package unnamed;

import java.util.concurrent.CompletableFuture;

/**
 * A task over a recovery session and a relay origin, picked by mode. Mode 1 opens the session's
 * DATA tunnel: the session's delivery provider requests the origin, and the returned future
 * completes with the relay connection once the request does.
 */
public final class ChannelHandler2 implements Task {
    public final RecoverySession session;
    public final int origin;
    public final int mode;

    public ChannelHandler2(RecoverySession session, int origin, int mode) {
        this.session = session;
        this.origin = origin;
        this.mode = mode;
    }

    @Override
    public final Object get() {
        if (mode != 1) {
            throw new IllegalStateException("No channel task for mode " + mode);
        }
        CompletableFuture opened = new CompletableFuture();
        AsyncProvider provider = session.pendingKey;
        CompletableFuture ready = new CompletableFuture();
        // Without a delivery provider on the session there is nothing to open the tunnel through.
        if (provider != null && provider.available()) {
            ready.complete(provider);
        } else {
            ready.completeExceptionally(new ClosedException(ConnectionErrorCode.REVOKED, 0));
        }
        ready.whenComplete(new ConsumerAdapter(new FutureCompletion(opened, session, origin), 20));
        return opened;
    }
}
