package unnamed;

import java.net.SocketAddress;

/**
 * One stream of a relay connection, as a channel of its own: its handler pipeline (registry, also
 * read as pipeline, where handlers such as "connect" and "bytes" are added, looked up and
 * inserted), the promise completed when the stream closes (callbacks), the event loop it is
 * registered with and the executor its work runs on, the allocator its outgoing buffers come from
 * (keyring) and connection, whose writer is the tail of its pipeline where its outgoing bytes enter
 * on their way to the parent connection. read asks the stream for its next inbound bytes; close
 * closes it through its pipeline and completes callbacks.
 */
public final class StreamConnection implements Channel, CloseableSession {
    public final Subscriber registry;
    public final Subscriber pipeline;
    public final Callback3 callbacks;
    public final WireAllocator keyring;
    public final StreamParent connection;
    private final EventExecutor loop;
    private final ExecutorHandle executor;
    private volatile boolean closed;

    public StreamConnection(WireAllocator allocator, EventExecutor loop, ExecutorHandle executor) {
        this.keyring = allocator;
        this.loop = loop;
        this.executor = executor;
        this.registry = this.pipeline = new Subscriber(this);
        this.connection = new StreamParent(this.pipeline.tail);
        this.callbacks = new Callback3(this);
    }

    public final ExecutorHandle executor() {
        return this.executor;
    }

    public final void read() {
        this.pipeline.read();
    }

    @Override
    public ChannelPipeline pipeline() {
        return this.pipeline;
    }

    @Override
    public EventExecutor eventLoop() {
        return this.loop;
    }

    @Override
    public boolean isRegistered() {
        return this.loop != null;
    }

    @Override
    public boolean open() {
        return !this.closed;
    }

    @Override
    public boolean isWritable() {
        return !this.closed && this.pipeline.isWritable();
    }

    /** Closes once; later calls hand back the same close promise. */
    @Override
    public ChannelResult close() {
        if (this.closed) {
            return this.callbacks;
        }
        this.closed = true;
        return this.pipeline.close(this.callbacks);
    }

    @Override
    public ChannelResult connect(SocketAddress remoteAddress, OutboundPromise promise) {
        return this.pipeline.tail.connect(remoteAddress, null, promise);
    }

    @Override
    public ChannelResult connect(SocketAddress remoteAddress, SocketAddress localAddress, OutboundPromise promise) {
        return this.pipeline.tail.connect(remoteAddress, localAddress, promise);
    }

    @Override
    public Channel copyWith(Codec codec) {
        throw new UnsupportedOperationException();
    }

    @Override
    public Channel derive() {
        throw new UnsupportedOperationException();
    }
}
