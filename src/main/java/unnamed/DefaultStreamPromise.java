package unnamed;

/** The promise of a stream channel (AbstractHttp2StreamChannel): a channel promise whose channel is the stream channel. */
public class DefaultStreamPromise extends ConnectPromise implements StreamChannelPromise {
    public DefaultStreamPromise(Http2StreamChannel channel, EventExecutorRef executor) {
        super(channel, executor);
    }
}
