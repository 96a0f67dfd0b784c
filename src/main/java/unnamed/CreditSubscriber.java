package unnamed;

/**
 * A subscriber to a credit-based (flow-controlled) stream of frames: the frames it asks for and
 * the credit it gives back go to its upstream, and an error ends the upstream's sink with
 * INTERNAL_ERROR. Subclasses route these elsewhere.
 */
public class CreditSubscriber {
    public final OuterRef upstream;

    public CreditSubscriber(OuterRef upstream) {
        this.upstream = upstream;
    }

    public void requestMore(long count) {
        this.upstream.request(count, false);
    }

    public void releaseCredit(long count) {
        this.upstream.release(count, false);
    }

    public void onError(Throwable error) {
        SinkTarget sink = this.upstream.sink;
        sink.fail(sink.owner, ErrorDetails.INTERNAL_ERROR);
    }
}
