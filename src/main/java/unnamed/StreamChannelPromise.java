package unnamed;

/** The promise of an operation on an HTTP/2 stream channel, as AbstractHttp2StreamChannel takes it for connect and bind. */
public interface StreamChannelPromise extends StreamFuture, ChannelPromise {
}
