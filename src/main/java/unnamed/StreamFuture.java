package unnamed;

/** The future of an operation on an HTTP/2 stream channel (AbstractHttp2StreamChannel): its cause, and listeners added to it. */
public interface StreamFuture extends OutboundPromise {
    /** The cause of a failure, or null. */
    default Throwable m() {
        return cause();
    }

    /** Adds a listener, run when the operation completes. */
    default StreamFuture a(CompletionListener listener) {
        addListener(listener);
        return this;
    }
}
