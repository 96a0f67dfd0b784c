package unnamed;

/** The transport-side operations of an HTTP/2 stream channel: a holds its void promise, m closes it. */
public final class Http2StreamTransport implements StreamChannelTransport {
    public final MultiplexedStreamChannel channel;
    public final StreamChannelPromise a;

    public Http2StreamTransport(MultiplexedStreamChannel channel) {
        this.channel = channel;
        this.a = new DefaultStreamPromise(channel, null);
    }

    /** A write that failed leaves the channel unusable: it is closed. */
    public void onWriteFailure() {
        m(a, null);
    }

    /** Completes promise as the write behind result completed. */
    public void forwardResult(EventHandle result, OutboundPromise promise) {
        if (result.isSuccess()) {
            promise.setSuccess();
        } else {
            promise.setFailure(result.cause());
        }
    }

    /**
     * Closes the channel once: its close future completes and channelInactive runs down its
     * pipeline. The promise, unless it is the void one, then completes too.
     */
    public void m(StreamChannelPromise promise, Throwable cause) {
        if (channel.Z.complete(null)) {
            Connection3.invokeChannelInactive(channel.X.S);
        }
        if (promise != a) {
            promise.complete(null);
        }
    }
}
