package unnamed;

/** One HTTP/2 stream as the frame codec knows it; c is the stream channel bound to it. */
public final class nn0 {
    public final int id;
    public volatile MultiplexedStreamChannel c;

    public nn0(int id) {
        this.id = id;
    }

    @Override
    public String toString() {
        return String.valueOf(id);
    }
}
