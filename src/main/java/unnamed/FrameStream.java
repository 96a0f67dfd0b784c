package unnamed;

/** One HTTP/2 stream as the frame codec knows it; c is the stream channel bound to it. */
public final class FrameStream {
    public final int id;
    public volatile MultiplexedStreamChannel c;

    public FrameStream(int id) {
        this.id = id;
    }

    @Override
    public String toString() {
        return String.valueOf(id);
    }
}
