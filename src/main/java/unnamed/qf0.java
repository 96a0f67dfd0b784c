package unnamed;

/** A future of a stream channel that has already failed with the given cause (AbstractHttp2StreamChannel.b). */
public class qf0 extends ConnectPromise implements ti {
    public qf0(pi channel, Throwable cause) {
        super(channel, null);
        setFailureCause(cause);
    }
}
