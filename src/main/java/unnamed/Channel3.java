package unnamed;

/**
 * A handler context as the write path sees it (implemented by Connection3): handle is the
 * pipeline whose pending outbound bytes a queued write counts in; isBuffered tells whether the
 * context's handler is in place to take a write itself (writeNow) or the write passes on to the
 * next one (enqueue).
 */
public abstract class Channel3 extends BaseChannel implements Channel4, OutboundInvoker {
    public final ChannelPipeline handle;

    protected Channel3(ChannelPipeline pipeline) {
        super(pipeline);
        this.handle = pipeline;
    }

    public abstract Callback3 newPromise();

    /** Writes msg, and flushes when flush is set. */
    public abstract OutboundPromise write(Object msg, boolean flush, OutboundPromise promise);

    public abstract Channel3 flush();

    /** Whether this context's handler has been added, so that it takes operations itself. */
    public abstract boolean isBuffered();

    /** Hands msg to this context's own handler (or, at the head, to the transport). */
    public abstract void writeNow(Object msg, OutboundPromise promise);

    /** Passes msg on towards the head, to the next handler that takes writes. */
    public abstract void enqueue(Object msg, OutboundPromise promise);

    /** Like enqueue, flushing afterwards when flush is set. */
    public abstract void writeAndQueue(Object msg, boolean flush, OutboundPromise promise);

    /** The executor this context's events run on. */
    public abstract EventExecutorRef executorRef();

    /** Closes the channel of this context. */
    public abstract void cancel();
}
