package unnamed;

/**
 * Every method takes the frame it writes into as its first argument.
 */
public interface FrameWriter {
    /**
     * This is the only method that returns a value.
     */
    int writeData(ProtocolFrame frame, int streamId, ByteBuf buf, int padding, boolean endStream)
            throws HintedException;

    void writeFrame(ProtocolFrame frame, byte frameType, int streamId, FrameFlags flags, ByteBuf payload);

    /**
     * The last stream id is a long here, while stream ids elsewhere are ints.
     */
    void writeGoAway(ProtocolFrame frame, long lastStreamId);

    void writeHeaders(ProtocolFrame frame, int streamId, EntryList headers, int dependentStreamId, boolean endStream)
            throws HintedException;

    void writeHeadersWithPriority(ProtocolFrame frame, int streamId, EntryList headers, int streamDependency, short weight, boolean exclusive, int padding, boolean endStream)
            throws HintedException;

    /**
     * Takes two ints, while writePingAck takes a single long.
     */
    void writePing(ProtocolFrame frame, int errorCode, int data)
            throws HintedException;

    void writePingAck(ProtocolFrame frame, long data);

    void writePriority(ProtocolFrame frame, int streamId, int streamDependency, short weight, boolean exclusive);

    void writePushPromise(ProtocolFrame frame, int streamId, int promisedStreamId, EntryList headers, int padding)
            throws HintedException;

    /**
     * The error code is a long here.
     */
    void writeRstStream(ProtocolFrame frame, int streamId, long errorCode);

    /**
     * Only some writes declare HintedException. Callers must handle it just for these.
     */
    void writeSettings(ProtocolFrame frame, IndexedMap settings)
            throws HintedException;

    void writeSettingsAck(ProtocolFrame frame);

    void writeWindowUpdate(ProtocolFrame frame, int streamId, long windowSizeIncrement, ByteBuf buf)
            throws HintedException;
}
