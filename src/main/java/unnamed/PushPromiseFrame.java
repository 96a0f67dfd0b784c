package unnamed;

/**
 * An HTTP/2 PUSH_PROMISE frame: the headers of the promised request and its padding. stream is the
 * promised stream and parentStream the stream the promise was sent on.
 */
public final class PushPromiseFrame extends Frame {
    public final EntryList headers;
    public final int padding;
    public Object parentStream;

    public PushPromiseFrame(EntryList headers, int padding) {
        Checks2.checkNotNull(headers, "headers");
        this.headers = headers;
        this.padding = padding;
    }

    @Override
    public String name() {
        return "PUSH_PROMISE_FRAME";
    }

    @Override
    public String toString() {
        return "PushPromiseFrame(stream=" + stream + ", parentStream=" + parentStream + ", headers=" + headers
                + ", padding=" + padding + ')';
    }
}
