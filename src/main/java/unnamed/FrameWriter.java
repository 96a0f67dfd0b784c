/*
 * Declares one write method per frame kind sent on a Channel4, plus writeFrame, which writes any
 * frame type with caller-given flags and payload. The writes for data, headers, headers with
 * priority, ping, push promise, settings and window update declare HintedException. The other
 * methods declare no checked exception, so callers must handle the error only on those paths.
 */
package unnamed;

public interface FrameWriter {
    int writeData(Channel4 frame, int streamId, AbstractByteBuf buf, int padding, boolean endStream)
            throws HintedException;

    /**
     * Takes a raw frame type byte, unlike the other methods, which each fix their own frame kind.
     */
    void writeFrame(Channel4 frame, byte frameType, int streamId, FrameFlags flags, AbstractByteBuf payload);

    void writeGoAway(Channel4 frame, long lastStreamId);

    void writeHeaders(Channel4 frame, int streamId, EntryList headers, int dependentStreamId, boolean endStream)
            throws HintedException;

    /**
     * Adds dependency, weight, exclusivity and padding to the fields written by writeHeaders.
     */
    void writeHeadersWithPriority(Channel4 frame, int streamId, EntryList headers, int streamDependency, short weight, boolean exclusive, int padding, boolean endStream)
            throws HintedException;

    void writePing(Channel4 frame, int errorCode, int data)
            throws HintedException;

    void writePingAck(Channel4 frame, long data);

    void writePriority(Channel4 frame, int streamId, int streamDependency, short weight, boolean exclusive);

    void writePushPromise(Channel4 frame, int streamId, int promisedStreamId, EntryList headers, int padding)
            throws HintedException;

    void writeRstStream(Channel4 frame, int streamId, long errorCode);

    void writeSettings(Channel4 frame, IndexedMap settings)
            throws HintedException;

    void writeSettingsAck(Channel4 frame);

    void writeWindowUpdate(Channel4 frame, int streamId, long windowSizeIncrement, AbstractByteBuf buf)
            throws HintedException;
}
