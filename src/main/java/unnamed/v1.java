package unnamed;

/** The pipeline of one HTTP/2 stream channel; owner is told of the bytes its writes queue and free. */
public class v1 extends xs {
    public final MultiplexedStreamChannel owner;

    public v1(pi channel, MultiplexedStreamChannel owner) {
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
