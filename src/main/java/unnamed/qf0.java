package unnamed;

/** A future of a stream channel that has already failed with the given cause (d2.b). */
public class qf0 extends ConnectPromise implements ti {
    public qf0(Http2StreamChannel channel, Throwable cause) {
        super(channel, null);
        setFailureCause(cause);
    }
}
