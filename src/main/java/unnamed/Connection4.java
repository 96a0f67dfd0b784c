package unnamed;

import java.util.HashMap;

/**
 * The HTTP/2 frame codec of one connection: the context frames are written to, the key under
 * which each stream keeps its frame-level Session, and the streams whose headers are still
 * being written.
 */
public class Connection4 {
    public final Channel4 limited;
    public final IndexedTarget hiddenViews;
    /** The encoder, through which the codec reaches the connection's streams. */
    public final FrameSink streamTable;
    /** Streams whose opening headers were written but not yet confirmed, by stream id. */
    public final HashMap streamsToInitialize = new HashMap();
    /** Header writes still in flight. */
    public int pendingCount;

    public Connection4(Channel4 limited, IndexedTarget hiddenViews, FrameSink streamTable) {
        this.limited = limited;
        this.hiddenViews = hiddenViews;
        this.streamTable = streamTable;
    }

    /** Once a stream's header write completes: a failed write drops the stream waiting for it. */
    public final void handleEvent(EventHandle future, int streamId) {
        if (!future.isSuccess()) {
            this.streamsToInitialize.remove(streamId);
        }
    }
}
