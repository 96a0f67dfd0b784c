package unnamed;

/** Options of HTTP/2 stream channels. */
public final class StreamChannelOptions {
    /** Whether a stream's flow-control window is replenished as its data is read. */
    public static final Message AUTO_STREAM_FLOW_CONTROL = new Message("AUTO_STREAM_FLOW_CONTROL");

    private StreamChannelOptions() {
    }
}
