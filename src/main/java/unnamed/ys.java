package unnamed;

/** The promise of a stream channel (AbstractHttp2StreamChannel): a channel promise whose channel is the stream channel. */
public class ys extends ConnectPromise implements qj {
    public ys(pi channel, EventExecutorRef executor) {
        super(channel, executor);
    }
}
