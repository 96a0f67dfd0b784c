package unnamed;

/**
 * Flow-control state of an HTTP/2 connection endpoint: its flow controller, the initial stream
 * window from the settings, the window limit with the delta added to it, the last stream id
 * it accepted, and whether it is the server side.
 */
public final class StreamStatus {
    public FlowController flowController;
    public int initialWindowSize = 65535;
    public int windowLimit = 65535;
    public int windowDelta;
    public int lastStreamId = -1;
    /** Whether this endpoint is the server side of the connection. */
    public boolean server;
    /** How many of this endpoint's streams are active. */
    public int activeStreams;
}
