package unnamed;

/** An ordinary (non-connection) stream of an HTTP/2 connection. */
public class DefaultStream extends ActiveStream {
    public DefaultStream(int id, StreamStatus endpoint) {
        super(id, endpoint);
    }
}
