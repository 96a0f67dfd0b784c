package unnamed;

/**
 * The frame-level stream of one HTTP/2 stream, as the frames that carry it see it: bind attaches
 * it to the connection's stream under the frame codec's key, and its stream operations hand on to
 * that stream. indexRef is the reference-counted value the codec keeps for the stream while it
 * lives (null when none); it is released with the stream.
 */
public final class Http2FrameStream implements Session {
    public ConnectionStream stream;
    public Object indexRef;

    public void bind(IndexedTarget key, ConnectionStream stream) {
        this.stream = stream;
        if (stream != null) {
            ((DefaultSession) stream).put(key, this);
        }
    }

    private Session target() {
        if (this.stream == null) {
            throw new IllegalStateException("Frame stream is not bound to a stream");
        }
        return (Session) this.stream;
    }

    @Override
    public Session rewind() {
        target().rewind();
        return this;
    }

    @Override
    public Session setEnabled(boolean z) throws HintedException {
        target().setEnabled(z);
        return this;
    }

    @Override
    public Session begin() {
        target().begin();
        return this;
    }

    @Override
    public Session close() {
        target().close();
        return this;
    }

    @Override
    public Session end() {
        target().end();
        return this;
    }

    @Override
    public Session commit() {
        target().commit();
        return this;
    }

    @Override
    public boolean isActive() {
        return this.stream != null && target().isActive();
    }

    @Override
    public Session setVerbose(boolean verbose) {
        target().setVerbose(verbose);
        return this;
    }

    @Override
    public boolean isReady() {
        return this.stream != null && target().isReady();
    }

    @Override
    public boolean isDone() {
        return this.stream != null && target().isDone();
    }

    @Override
    public String toString() {
        return "Http2FrameStream(stream=" + this.stream + ')';
    }
}
