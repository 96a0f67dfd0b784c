package unnamed;

/**
 * Flow-control state of an HTTP/2 connection endpoint: its flow controller, the initial stream
 * window from the settings, the window limit with the delta added to it, and the last stream id
 * it accepted.
 */
public final class StreamStatus {
    public FlowController flowController;
    public int initialWindowSize = 65535;
    public int windowLimit = 65535;
    public int windowDelta;
    public int lastStreamId = -1;
}
