package unnamed;

/** The pipeline of one HTTP/2 stream channel; owner is told of the bytes its writes queue and free. */
public class ChildStreamPipeline extends StreamChannelPipeline {
    public final MultiplexedStreamChannel owner;

    public ChildStreamPipeline(Http2StreamChannel channel, MultiplexedStreamChannel owner) {
        super(channel);
        this.owner = owner;
    }

    public void incrementPendingOutboundBytes(long size) {
        owner.v(size, true);
    }

    public void decrementPendingOutboundBytes(long size) {
        owner.o(size, true);
    }
}
