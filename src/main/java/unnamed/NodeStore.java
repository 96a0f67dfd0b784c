package unnamed;

import java.util.ArrayList;
import java.util.concurrent.ConcurrentHashMap;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * The state of one HTTP/2 connection: its local and remote endpoints, the stream map, the active
 * streams and the listeners told about them, the property keys codec parts attach to streams,
 * and the promise that completes once the connection has closed.
 */
public class NodeStore {
    public static final Logger LOG = LoggerFactory.getLogger(NodeStore.class);
    public static final Logger logger = LOG;

    /** The local endpoint: its inbound flow controller, last stream id and side. */
    public final StreamStatus localEndpoint = new StreamStatus();
    public final StreamStatus status = localEndpoint;
    /** The remote endpoint, whose initial window the settings set. */
    public final StreamStatus flowState = new StreamStatus();
    /** The connection stream (id 0). */
    public final NodeIndex session;
    /** The other streams by id. */
    public final ConcurrentHashMap sessions = new ConcurrentHashMap();
    /** All streams by id, the connection stream (kind 0) included. */
    public final CountedMap streams = new CountedMap();
    public final CountedMap map = streams;
    public final ArrayList listeners = new ArrayList(4);
    /** The active streams; it defers changes while they are being walked. */
    public final NotificationReceiveEndpoint endpoint;
    /** Completes when the connection is closed and its last stream removed. */
    public EventHandle handle;
    public Completion completion;
    public int keyCount;
    /** The context of the connection handler the connection's frames go through, once it is added. */
    public Connection3 context;

    public NodeStore(boolean server) {
        this.localEndpoint.server = server;
        this.flowState.server = !server;
        this.endpoint = new NotificationReceiveEndpoint(this, this.listeners);
        this.session = new EmptyStream(this, 0L, 0, null);
        this.streams.put(0, new AbstractStream(0, this.localEndpoint));
    }

    /** A new key under which codec parts keep a value on each stream. */
    public final IndexedTarget newKey() {
        return new IndexedTarget(this, this.keyCount++);
    }

    /** The connection's own flow state in the remote flow controller (TreeCache), once one is made. */
    public NodeLimit values;

    /** The stream with the given id, or null when no such stream is open. */
    public final ConnectionStream find(int id) {
        return findSession(id);
    }

    /** Stream id, or null when no such stream is open. */
    public final NodeIndex findSession(int id) {
        return id == 0 ? this.session : (NodeIndex) this.sessions.get(id);
    }

    public final void addTask(Object listener) {
        this.listeners.add(listener);
    }

    /**
     * Visits the active streams until the visitor answers false. Removals the visit causes are
     * deferred until the walk ends.
     */
    public final void forEachActive(StreamVisitor visitor) throws HintedException {
        this.endpoint.number++;
        try {
            for (Object stream : new ArrayList((java.util.Collection) this.endpoint.secondary)) {
                if (stream instanceof ActiveStream && !visitor.visit((ActiveStream) stream)) {
                    break;
                }
            }
        } finally {
            this.endpoint.release();
        }
    }

    /** Runs a visitor over the active streams, as a go-away closes those above its last id. */
    public final void submit(StreamVisitor visitor) {
        try {
            forEachActive(visitor);
        } catch (HintedException e) {
            throw new IllegalStateException(e);
        }
    }

    /** Hands each open stream to the listener until it answers false. */
    public final void visit(WritabilityListener listener) {
        for (Object stream : new ArrayList(this.sessions.values())) {
            if (((NodeIndex) stream).isActive() && !listener.handleStream((NodeIndex) stream)) {
                return;
            }
        }
    }
}
