package unnamed;

/** The promise a channel operation completes. */
public interface ChannelPromise extends OutboundPromise {
}
