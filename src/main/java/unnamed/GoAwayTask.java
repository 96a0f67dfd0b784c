package unnamed;

/**
 * Run over the active streams once a GOAWAY arrived: closes the streams of the endpoint whose ids
 * are above the last stream id the peer will still process (mode 2).
 */
public final class GoAwayTask implements StreamVisitor {
    public final int lastStreamId;
    public final StreamStatus endpoint;
    public final int mode;

    public GoAwayTask(int lastStreamId, StreamStatus endpoint, int mode) {
        this.lastStreamId = lastStreamId;
        this.endpoint = endpoint;
        this.mode = mode;
    }

    @Override
    public boolean visit(ActiveStream stream) {
        if (stream.id > this.lastStreamId && stream.endpoint == this.endpoint) {
            stream.close();
        }
        return true;
    }
}
