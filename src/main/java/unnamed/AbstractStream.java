package unnamed;

import java.util.HashMap;
import java.util.Iterator;

/**
 * A stream of an HTTP/2 connection: its id, whether it is the connection's own stream (kind 0,
 * id 0) or one of its own (kind 1), the endpoint that counts it while active, the properties
 * that codec parts keep on it, and whether it is closed. activeStreams, when set, is told when
 * the stream closes.
 */
public class AbstractStream extends StreamHandle {
    public final int id;
    public final int kind;
    public final StreamStatus endpoint;
    public NotificationReceiveEndpoint activeStreams;
    private final HashMap<Object, Object> properties = new HashMap<>(4);
    private boolean closed;
    /** Where the stream is in its life (RFC 9113, section 5.1); CLOSED once closed. */
    public Http2StreamState state = Http2StreamState.IDLE;

    public AbstractStream(int id, StreamStatus endpoint) {
        this.id = id;
        this.kind = id == 0 ? 0 : 1;
        this.endpoint = endpoint;
    }

    /** The endpoint the stream belongs to. */
    public final StreamStatus owner() {
        return endpoint;
    }

    public final Object getProperty(Object key) {
        return properties.get(key);
    }

    public final Object setProperty(Object key, Object value) {
        return properties.put(key, value);
    }

    public final Object removeProperty(Object key) {
        return properties.remove(key);
    }

    public final boolean isClosed() {
        return closed;
    }

    @Override
    public void close() {
        closeAndRemove(null);
    }

    /**
     * Closes the stream once; it leaves the active streams, through iterator when the caller is
     * walking the stream map with it.
     */
    public final void closeAndRemove(Iterator iterator) {
        if (closed) {
            return;
        }
        closed = true;
        state = Http2StreamState.CLOSED;
        if (activeStreams != null) {
            activeStreams.remove(this, iterator);
        } else if (iterator != null) {
            iterator.remove();
        }
    }

    @Override
    public String toString() {
        return "stream " + id + (closed ? " (closed)" : "");
    }
}
