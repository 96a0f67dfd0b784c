package unnamed;

/** The transport-side operations of an HTTP/2 stream channel: a holds its void promise, m closes it. */
public final class a2 implements StreamChannelTransport {
    public final bo0 channel;
    public final StreamChannelPromise a;

    public a2(bo0 channel) {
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
        d2 ch = channel;
        if (ch.Z.complete(null)) {
            Connection3.invokeChannelInactive(ch.X.S);
        }
        if (promise != a) {
            promise.complete(null);
        }
    }
}
