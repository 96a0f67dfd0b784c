package unnamed;

/** A reference to one stream, as the frames that carry it and the result callbacks see it. */
public class StreamRef {
    /** The client whose send queue carries this stream; a finished result lets it write the next queued payload. */
    public RelayNotifyClient channel;
}
