package unnamed;

import java.io.ByteArrayOutputStream;

/**
 * Reads the HTTP/2 frames of one connection (RFC 9113, section 4 and 6): preProcessFrame takes
 * the 9-byte frame header, verifyFrameState checks it, and processPayload hands the payload to
 * the frame listener. A header block split over CONTINUATION frames is gathered until its
 * END_HEADERS, then decoded with HPACK.
 */
public final class Http2FrameReader {
    public static final int MAX_FRAME_SIZE = 16384;

    public boolean readError;
    /** True while the next bytes are a frame header. */
    public boolean readingHeaders = true;
    public int payloadLength;
    public int frameType;
    public int flags;
    public int streamId;
    /** A header block builder kept across frames by a codec part; released when the decoder closes. */
    public DelegatingHandler pending;
    public final HeaderDecoder headerDecoder = new HeaderDecoder();
    /** The header block being gathered from HEADERS or PUSH_PROMISE and CONTINUATION frames. */
    public ByteArrayOutputStream headerBlock;
    public int headerStreamId;
    public int headerPadding;
    public boolean headerEndStream;
    /** The promised stream when the block came with a PUSH_PROMISE, else -1. */
    public int promisedStreamId = -1;

    public Http2FrameReader() {
    }

    /** A reader whose header blocks decode under the given limits; maxFrameSizeBits is kept for the settings. */
    public Http2FrameReader(FlowControl headersDecoder, int maxFrameSizeBits) {
        headersDecoder.budget.applyTo(this.headerDecoder.table);
    }

    /** Drops a header block still being gathered. */
    public void close() {
        this.headerBlock = null;
    }

    /** Reads the frame header once all nine bytes are there. */
    public boolean preProcessFrame(AbstractByteBuf input) {
        if (input.readableBytes() < 9) {
            return false;
        }
        this.payloadLength = input.readUnsignedMedium();
        this.frameType = input.readByte() & 0xff;
        this.flags = input.readUnsignedByte();
        this.streamId = input.readInt() & 0x7fffffff;
        this.readingHeaders = false;
        return true;
    }

    public void verifyFrameState() throws HeaderException {
        if (this.payloadLength > MAX_FRAME_SIZE) {
            throw HeaderException.of(ErrorCode3.PROTOCOL_ERROR, "Frame length: %d exceeds maximum: %d", this.payloadLength, MAX_FRAME_SIZE);
        }
        if (this.headerBlock != null && (this.frameType != 9 || this.streamId != this.headerStreamId)) {
            throw HeaderException.of(ErrorCode3.PROTOCOL_ERROR, "Received frame of type %d while processing headers on stream %d.", this.frameType, this.headerStreamId);
        }
        if (this.headerBlock == null && this.frameType == 9) {
            throw HeaderException.of(ErrorCode3.PROTOCOL_ERROR, "Received CONTINUATION frame but not currently processing headers.");
        }
        boolean connectionLevel = this.frameType == 4 || this.frameType == 6 || this.frameType == 7;
        if (connectionLevel && this.streamId != 0) {
            throw HeaderException.of(ErrorCode3.PROTOCOL_ERROR, "A stream ID must be zero.");
        }
        if (!connectionLevel && this.frameType <= 9 && this.frameType != 8 && this.streamId == 0) {
            throw HeaderException.of(ErrorCode3.PROTOCOL_ERROR, "Frame of type %d must be associated with a stream.", this.frameType);
        }
        if ((this.frameType == 2 && this.payloadLength != 5) || (this.frameType == 3 && this.payloadLength != 4)
                || (this.frameType == 6 && this.payloadLength != 8) || (this.frameType == 7 && this.payloadLength < 8)
                || (this.frameType == 8 && this.payloadLength != 4)) {
            throw HeaderException.of(ErrorCode3.PROTOCOL_ERROR, "Frame length is invalid for type %d: %d", this.frameType, this.payloadLength);
        }
    }

    public void processPayload(HandlerContext context, AbstractByteBuf payload, FrameWriter listener) throws HeaderException, HintedException {
        Channel4 ctx = (Channel4) context;
        boolean endStream = (this.flags & 0x1) != 0;
        switch (this.frameType) {
            case 0: {
                int padding = readPadding(payload);
                AbstractByteBuf data = payload.readSlice(payload.readableBytes() - padding(padding));
                listener.writeData(ctx, this.streamId, data, padding, endStream);
                return;
            }
            case 1: {
                int padding = readPadding(payload);
                if ((this.flags & 0x20) != 0) {
                    payload.readInt();
                    payload.readUnsignedByte();
                }
                startBlock(padding, endStream, -1);
                appendBlock(payload, payload.readableBytes() - padding(padding), ctx, listener);
                return;
            }
            case 2: {
                long word = payload.readInt() & 0xffffffffL;
                short weight = (short) (payload.readUnsignedByte() + 1);
                listener.writePriority(ctx, this.streamId, (int) (word & 0x7fffffff), weight, (word & 0x80000000L) != 0);
                return;
            }
            case 3:
                listener.writeRstStream(ctx, this.streamId, payload.readInt() & 0xffffffffL);
                return;
            case 4: {
                if ((this.flags & 0x1) != 0) {
                    listener.writeSettingsAck(ctx);
                    return;
                }
                if (this.payloadLength % 6 != 0) {
                    throw HeaderException.of(ErrorCode3.PROTOCOL_ERROR, "Frame length is invalid for SETTINGS: %d", this.payloadLength);
                }
                IndexedMap settings = new IndexedMap();
                while (payload.readableBytes() >= 6) {
                    char id = (char) payload.readUnsignedShort();
                    settings.put(id, payload.readInt() & 0xffffffffL);
                }
                listener.writeSettings(ctx, settings);
                return;
            }
            case 5: {
                int padding = readPadding(payload);
                int promised = payload.readInt() & 0x7fffffff;
                startBlock(padding, false, promised);
                appendBlock(payload, payload.readableBytes() - padding(padding), ctx, listener);
                return;
            }
            case 6: {
                long data = payload.readLong();
                if ((this.flags & 0x1) != 0) {
                    listener.writePingAck(ctx, data);
                } else {
                    listener.writeGoAway(ctx, data);
                }
                return;
            }
            case 7: {
                int lastStreamId = payload.readInt() & 0x7fffffff;
                long errorCode = payload.readInt() & 0xffffffffL;
                listener.writeWindowUpdate(ctx, lastStreamId, errorCode, payload.readSlice(payload.readableBytes()));
                return;
            }
            case 8: {
                int increment = payload.readInt() & 0x7fffffff;
                if (increment == 0) {
                    throw HeaderException.of(ErrorCode3.PROTOCOL_ERROR, "Received WINDOW_UPDATE with delta 0 for stream: %d", this.streamId);
                }
                listener.writePing(ctx, this.streamId, increment);
                return;
            }
            case 9:
                appendBlock(payload, payload.readableBytes(), ctx, listener);
                return;
            default:
                listener.writeFrame(ctx, (byte) this.frameType, this.streamId, new FrameFlags(), payload.readSlice(payload.readableBytes()));
        }
    }

    /** The padding field counted the way listeners take it: the pad length plus its own byte. */
    public int readPadding(AbstractByteBuf payload) throws HeaderException {
        if ((this.flags & 0x8) == 0) {
            return 0;
        }
        int padding = payload.readUnsignedByte() + 1;
        if (padding - 1 > payload.readableBytes()) {
            throw HeaderException.of(ErrorCode3.PROTOCOL_ERROR, "Frame payload too small for padding.");
        }
        return padding;
    }

    public static int padding(int padding) {
        return padding == 0 ? 0 : padding - 1;
    }

    public void startBlock(int padding, boolean endStream, int promised) {
        this.headerBlock = new ByteArrayOutputStream();
        this.headerStreamId = this.streamId;
        this.headerPadding = padding;
        this.headerEndStream = endStream;
        this.promisedStreamId = promised;
    }

    /** Adds a fragment; at END_HEADERS the block is decoded and handed on. */
    public void appendBlock(AbstractByteBuf payload, int length, Channel4 ctx, FrameWriter listener) throws HeaderException, HintedException {
        byte[] fragment = new byte[length];
        payload.readBytes(fragment);
        if (this.headerBlock.size() + length > this.headerDecoder.table.maxSize) {
            this.headerBlock = null;
            throw HeaderException.of(ErrorCode3.PROTOCOL_ERROR, "Header size exceeded max allowed size (%d)", this.headerDecoder.table.maxSize);
        }
        this.headerBlock.write(fragment, 0, length);
        if ((this.flags & 0x4) == 0) {
            return;
        }
        byte[] block = this.headerBlock.toByteArray();
        this.headerBlock = null;
        EntryList headers;
        try {
            headers = this.headerDecoder.table.decodeBlock(this.headerDecoder.dynamicTable, java.nio.ByteBuffer.wrap(block));
        } catch (IllegalStateException e) {
            throw HeaderException.of(ErrorCode3.PROTOCOL_ERROR, "%s", e.getMessage());
        }
        if (this.promisedStreamId >= 0) {
            listener.writePushPromise(ctx, this.headerStreamId, this.promisedStreamId, headers, this.headerPadding);
        } else {
            listener.writeHeaders(ctx, this.headerStreamId, headers, this.headerPadding, this.headerEndStream);
        }
    }
}
