package unnamed;

/**
 * A stream of a connection's NodeStore as the stream state machine sees it: begin opens it,
 * setEnabled and setVerbose mark headers and a push promise sent, end half-closes the local side,
 * commit the remote side, close and rewind close it. It is active between begin and close.
 * Codec parts keep their values on it by key (get, put).
 */
public abstract class NodeIndex extends ConnectionStreamImpl implements Session {
    public final NodeStore store;
    public final long id;
    public final int index;
    public final StreamOptions options;
    public boolean open;
    public boolean localClosed;
    public boolean remoteClosed;
    public boolean headersSent;
    public boolean pushSent;
    public boolean closed;

    public NodeIndex(NodeStore store, long id, int index, StreamOptions options) {
        this.store = store;
        this.id = id;
        this.index = index;
        this.options = options;
    }

    /** The endpoint that counts this stream while it is active. */
    public StreamStatus status() {
        return this.store.localEndpoint;
    }

    @Override
    public Session begin() {
        if (this.closed) {
            throw new IllegalStateException("Stream " + this.id + " is closed");
        }
        this.open = true;
        return this;
    }

    @Override
    public Session setEnabled(boolean informational) throws HintedException {
        if (!informational) {
            this.headersSent = true;
        }
        return this;
    }

    @Override
    public Session setVerbose(boolean sent) {
        this.pushSent = sent;
        return this;
    }

    @Override
    public Session end() {
        this.localClosed = true;
        return this.remoteClosed ? close() : this;
    }

    @Override
    public Session commit() {
        this.remoteClosed = true;
        return this.localClosed ? close() : this;
    }

    @Override
    public Session close() {
        this.closed = true;
        this.open = false;
        return this;
    }

    @Override
    public Session rewind() {
        return close();
    }

    @Override
    public boolean isActive() {
        return this.open && !this.closed;
    }

    @Override
    public boolean isDone() {
        return this.closed;
    }

    @Override
    public boolean isReady() {
        return this.open && !this.localClosed && !this.closed;
    }
}
