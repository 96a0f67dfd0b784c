package unnamed;

/** A stream of an HTTP/2 connection, as flow control and frame writers hold it: it can be closed. */
public abstract class StreamHandle {
    public abstract void close();
}
