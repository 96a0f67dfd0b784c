package unnamed;

/** The two halves of an HTTP/2 connection handler: the encoder (stream) and the decoder (sink). */
public final class ControlDemandFrameHolder {
    public final StreamSink stream;
    public final TransportChannel sink;

    public ControlDemandFrameHolder(StreamSink stream, TransportChannel sink) {
        this.stream = stream;
        this.sink = sink;
    }
}
