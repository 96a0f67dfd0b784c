package unnamed;

/**
 * A listener of a stream channel's writes; kind 0 follows the write of a window update and, when
 * it failed, reports the cause and closes the channel (AbstractHttp2StreamChannel.E).
 */
public final class StreamWriteListener implements CompletionListener {
    public final int kind;
    public final MultiplexedStreamChannel channel;

    public StreamWriteListener(int kind, MultiplexedStreamChannel channel) {
        this.kind = kind;
        this.channel = channel;
    }

    @Override
    public void onComplete(ResultFuture future) {
        AbstractHttp2StreamChannel.E((StreamFuture) future, channel);
    }
}
