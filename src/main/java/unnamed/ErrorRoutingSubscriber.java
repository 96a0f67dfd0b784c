/*
 * Subscriber that forwards its demand and credit calls to the outer reference and routes errors to
 * that reference's sink. An ErrorWrapper fails the sink with the error it carries. Otherwise the
 * cause chain is searched for a HintedException, whose error is used, and any other error goes to
 * the superclass handling.
 */
package unnamed;

public final class ErrorRoutingSubscriber extends CreditSubscriber {
    public final OuterRef outer;

    public ErrorRoutingSubscriber(OuterRef outer, OuterRef upstream) {
        super(upstream);
        this.outer = outer;
    }

    @Override
    public final void requestMore(long count) {
        this.outer.request(count, true);
    }

    @Override
    public final void releaseCredit(long count) {
        this.outer.release(count, true);
    }

    @Override
    public final void onError(Throwable error) {
        SinkTarget sinkTarget = this.outer.sink;
        if (error instanceof ErrorWrapper) {
            sinkTarget.fail(sinkTarget.owner, ((ErrorWrapper) error).error);
            return;
        }
        AbstractByteBuf sharedBuffer = SharedFields.buffer;
        Throwable cause = error;
        HintedException hintedException;
        // Follows getCause links until it finds a HintedException or reaches the end of the chain.
        while (true) {
            if (cause == null) {
                hintedException = null;
                break;
            }
            if (cause instanceof HintedException) {
                hintedException = (HintedException) cause;
                break;
            }
            cause = cause.getCause();
        }
        if (hintedException != null) {
            sinkTarget.fail(sinkTarget.owner, hintedException.error);
            return;
        }
        super.onError(error);
    }
}
