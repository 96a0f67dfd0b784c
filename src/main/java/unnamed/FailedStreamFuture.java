package unnamed;

/** A future of a stream channel that has already failed with the given cause (AbstractHttp2StreamChannel.b). */
public class FailedStreamFuture extends ConnectPromise implements StreamFuture {
    public FailedStreamFuture(Http2StreamChannel channel, Throwable cause) {
        super(channel, null);
        setFailureCause(cause);
    }
}
