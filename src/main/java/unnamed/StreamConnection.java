package unnamed;

/**
 * One relay stream as its connection wrapper (Disposable) drives it: the stream's own handler
 * pipeline (registry, also read as pipeline, where handlers such as "connect" and "bytes" are
 * looked up and inserted), the promise completed when the stream closes (callbacks), the event
 * loop it runs on, the allocator its outgoing buffers come from (keyring) and the parent
 * connection whose writer carries its frames. read asks the stream for its next inbound bytes;
 * close closes it through its pipeline.
 */
public final class StreamConnection implements AutoCloseable {
    public final Subscriber registry;
    public final Subscriber pipeline;
    public final Callback3 callbacks;
    public final WireAllocator keyring;
    public final StreamParent connection;
    private final ExecutorHandle loop;

    public StreamConnection(Subscriber pipeline, Callback3 closeFuture, WireAllocator allocator, StreamParent parent, ExecutorHandle loop) {
        this.registry = this.pipeline = pipeline;
        this.callbacks = closeFuture;
        this.keyring = allocator;
        this.connection = parent;
        this.loop = loop;
    }

    public final ExecutorHandle executor() {
        return this.loop;
    }

    public final void read() {
        this.pipeline.read();
    }

    @Override
    public final void close() {
        this.pipeline.close(this.pipeline.callback());
    }
}
