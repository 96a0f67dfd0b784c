package unnamed;

/**
 * Completes one aggregate promise for several writes: once every expected write is done it fails
 * with the first failure among them, or succeeds when all succeeded.
 */
public final class AggregateListener implements CompletionListener {
    public final OutboundPromise aggregate;
    private int pending;
    private Throwable failure;

    public AggregateListener(OutboundPromise aggregate, int expected) {
        this.aggregate = aggregate;
        this.pending = expected;
    }

    @Override
    public void onComplete(ResultFuture future) {
        Throwable cause;
        synchronized (this) {
            if (!future.isSuccess() && this.failure == null) {
                this.failure = future.cause();
            }
            if (--this.pending > 0) {
                return;
            }
            cause = this.failure;
        }
        if (cause != null) {
            this.aggregate.tryFailure(cause);
        } else {
            this.aggregate.trySuccess();
        }
    }
}
