package unnamed;

/**
 * Base of the streams of an HTTP/2 connection: resolve gives the value a codec part keeps on the
 * stream under its key, or null.
 */
public abstract class ConnectionStreamImpl extends DefaultSession implements ConnectionStream, Session {
    public final Object resolve(IndexedTarget key) {
        return get(key);
    }
}
