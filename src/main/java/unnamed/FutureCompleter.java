package unnamed;

import java.util.concurrent.CompletableFuture;

/**
 * Forwards completion to ProtocolUtil.failIfLoopTerminated using the stored source, future and callback. The
 * resultFuture argument is not used.
 */
public final class FutureCompleter implements CompletionListener
{
    public final MessageChannel source;
    public final CompletableFuture future;
    public final ResultFuture callback;

    public FutureCompleter(final MessageChannel source, final CompletableFuture future, final ResultFuture callback) {
        this.source = source;
        this.future = future;
        this.callback = callback;
    }

    @Override
    public final void onComplete(final ResultFuture resultFuture) {
        ProtocolUtil.failIfLoopTerminated(this.source, this.future, this.callback);
    }
}
