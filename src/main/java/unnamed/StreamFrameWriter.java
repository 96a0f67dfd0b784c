/*
 * Turns FrameWriter calls for one Connection4 into frame objects and passes each to write on the
 * context, cast to Connection3. Calls that name a stream first map its id to a Session through
 * streamFor and attach that session to the frame. streamFor looks the id up in the connection's
 * current stream table and resolves it through hiddenViews. Check which frame each method builds:
 * writeGoAway and writePingAck send PingFrame, writePing sends WindowUpdateFrame, and
 * writeWindowUpdate sends GoAwayFrame. releaseStream goes the other way: it prunes a stream's node
 * from the tree cache and releases its index on the connection.
 */
package unnamed;

public final class StreamFrameWriter implements FrameWriter {
    public final Connection4 connection;

    public StreamFrameWriter(Connection4 connection) {
        this.connection = connection;
    }

    public Session streamFor(int streamId) {
        ConnectionStream stream = this.connection.streamTable.current().find(streamId);
        Session session = (Session) ((ConnectionStreamImpl) stream).resolve(this.connection.hiddenViews);
        // A stream that resolves to no session is reported through throwIllegalState, with the id
        // in the message.
        if (session == null) {
            ThrowHelpers.throwIllegalState(ResourceUtils.concatWithInt(streamId, "Stream object required for identifier: "));
        }
        return session;
    }

    @Override
    public int writeData(Channel4 context, int streamId, AbstractByteBuf data, int padding, boolean endStream) {
        Session stream = streamFor(streamId);
        DataFrame dataFrame;
        try {
            // If the DataFrame constructor throws IllegalArgumentException, data is released
            // before the exception is rethrown.
            dataFrame = new DataFrame(padding, data.discardReadBytes(), endStream);
        } catch (IllegalArgumentException cause) {
            data.release();
            throw cause;
        }
        dataFrame.stream = stream;
        ((Connection3) context).write(dataFrame);
        // Returns 0 whatever the data size or padding.
        return 0;
    }

    @Override
    public void writeFrame(Channel4 context, byte frameType, int streamId, FrameFlags flags, AbstractByteBuf payload) {
        // Stream 0 is skipped without writing anything.
        if (streamId == 0) {
            return;
        }
        Session stream = streamFor(streamId);
        AbstractByteBuf discardReadBytes = payload.discardReadBytes();
        RawFrame rawFrame = new RawFrame(frameType, flags, discardReadBytes);
        rawFrame.stream = stream;
        ((Connection3) context).write(rawFrame);
    }

    @Override
    public void writeGoAway(Channel4 context, long data) {
        PingFrame pingFrame = new PingFrame(data, false);
        ((Connection3) context).write(pingFrame);
    }

    @Override
    public void writeHeaders(Channel4 context, int streamId, EntryList headers, int padding, boolean endHeaders) {
        Session stream = streamFor(streamId);
        HeadersFrame headersFrame = new HeadersFrame(headers, endHeaders, padding);
        headersFrame.stream = stream;
        ((Connection3) context).write(headersFrame);
    }

    @Override
    public void writeHeadersWithPriority(Channel4 context, int streamId, EntryList headers, int streamDependency, short weight, boolean exclusive, int padding, boolean endHeaders) {
        // streamDependency, weight and exclusive are dropped, and the call becomes a plain headers
        // write.
        writeHeaders(context, streamId, headers, padding, endHeaders);
    }

    @Override
    public void writePing(Channel4 context, int dataA, int dataB) {
        // dataA serves as the stream id and dataB as the WindowUpdateFrame value; id 0 writes
        // nothing.
        if (dataA == 0) {
            return;
        }
        Session stream = streamFor(dataA);
        WindowUpdateFrame windowUpdateFrame = new WindowUpdateFrame(dataB);
        windowUpdateFrame.stream = stream;
        ((Connection3) context).write(windowUpdateFrame);
    }

    @Override
    public void writePingAck(Channel4 context, long data) {
        PingFrame pingFrame = new PingFrame(data, true);
        ((Connection3) context).write(pingFrame);
    }

    @Override
    public void writePriority(Channel4 context, int streamId, int streamDependency, short weight, boolean exclusive) {
        // An unknown stream id returns quietly here, so streamFor is reached only for a stream the
        // table holds.
        if (this.connection.streamTable.current().find(streamId) == null) {
            return;
        }
        Session stream = streamFor(streamId);
        Http2PriorityFrame priorityFrame = new Http2PriorityFrame(streamDependency, weight, exclusive);
        priorityFrame.stream = stream;
        ((Connection3) context).write(priorityFrame);
    }

    @Override
    public void writePushPromise(Channel4 context, int streamId, int promisedStreamId, EntryList headers, int padding) {
        Session stream = streamFor(streamId);
        PushPromiseFrame pushPromiseFrame = new PushPromiseFrame(headers, padding);
        // The promised stream gets a fresh Http2FrameStream bound to its table entry and becomes
        // the frame's stream; the stream carrying the promise goes into parentStream.
        Session stream2 = new Http2FrameStream();
        ((Http2FrameStream) stream2).bind(this.connection.hiddenViews, this.connection.streamTable.current().find(promisedStreamId));
        pushPromiseFrame.stream = stream2;
        pushPromiseFrame.parentStream = stream;
        ((Connection3) context).write(pushPromiseFrame);
    }

    @Override
    public void writeRstStream(Channel4 context, int streamId, long errorCode) {
        Session stream = streamFor(streamId);
        RstStreamError rstStreamError = new RstStreamError(errorCode);
        rstStreamError.stream = stream;
        ((Connection3) context).write(rstStreamError);
    }

    public void releaseStream(ConnectionStream stream) {
        ConnectionStreamImpl streamImpl = (ConnectionStreamImpl) stream;
        Session session = (Session) streamImpl.resolve(this.connection.hiddenViews);
        // A stream with no session has nothing to release, so it is skipped.
        if (session == null) {
            return;
        }
        Channel4 channel4 = this.connection.limited;
        // The node is pruned from the tree cache before the session's indexRef is released on the
        // connection's limited channel.
        TreeCache treeCache = (TreeCache) this.connection.streamTable.current().values.owner;
        Object node = treeCache.getNode(streamImpl);
        treeCache.pruner.prune(node);
        ((Connection3) channel4).release(((Http2FrameStream) session).indexRef);
    }

    @Override
    public void writeSettings(Channel4 context, IndexedMap settings) {
        SettingsFrame settingsFrame = new SettingsFrame(settings);
        ((Connection3) context).write(settingsFrame);
    }

    @Override
    public void writeSettingsAck(Channel4 context) {
        // Every settings ack reuses the one shared SettingsAckFrame instance.
        SettingsAckFrame settingsAckFrame = SettingsAckFrame.INSTANCE;
        ((Connection3) context).write(settingsAckFrame);
    }

    @Override
    public void writeWindowUpdate(Channel4 context, int streamId, long windowSizeIncrement, AbstractByteBuf data) {
        AbstractByteBuf discardReadBytes = data.discardReadBytes();
        // Builds a GoAwayFrame from the stream id, the long value and the payload buffer.
        GoAwayFrame goAwayFrame = new GoAwayFrame(streamId, windowSizeIncrement, discardReadBytes);
        ((Connection3) context).write(goAwayFrame);
    }
}
