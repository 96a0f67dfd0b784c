package unnamed;

import java.util.Map;

/**
 * Writes HTTP/2 frames (RFC 9113, section 4.1 and 6) to a channel context: the 9-byte header
 * (length, type, flags, stream id) and the payload, as one buffer. Header blocks come from the
 * HPACK encoder and are split into CONTINUATION frames above the 16384-byte frame size.
 */
public class FrameEncoder extends OutboundFrameWriter {
    public static final int MAX_FRAME_SIZE = 16384;
    public static final BufferAllocator ALLOCATOR = new BufferAllocator();

    public final HeaderEncoderCore headerEncoder;
    public int maxFrameSize = MAX_FRAME_SIZE;

    public FrameEncoder(HeaderEncoderCore headerEncoder) {
        this.headerEncoder = headerEncoder;
    }

    public EventHandle writeData(Channel4 ctx, int streamId, AbstractByteBuf data, int padding, boolean endStream, OutboundPromise promise) {
        byte[] bytes = new byte[data.readableBytes()];
        data.readBytes(bytes);
        Releaser.release(data);
        int flags = endStream ? 0x1 : 0;
        byte[] payload = bytes;
        if (padding > 0) {
            flags |= 0x8;
            payload = padded(bytes, padding);
        }
        return write(ctx, frame(0x0, flags, streamId, payload), promise);
    }

    public EventHandle writeHeaders(Channel4 ctx, int streamId, EntryList headers, int padding, boolean endStream, OutboundPromise promise) {
        byte[] block = this.headerEncoder.encode(headers);
        java.io.ByteArrayOutputStream out = new java.io.ByteArrayOutputStream();
        int first = Math.min(block.length, this.maxFrameSize - Math.max(0, padding));
        int flags = (endStream ? 0x1 : 0) | (first == block.length ? 0x4 : 0);
        byte[] firstPayload = java.util.Arrays.copyOfRange(block, 0, first);
        if (padding > 0) {
            flags |= 0x8;
            firstPayload = padded(firstPayload, padding);
        }
        out.write(frame(0x1, flags, streamId, firstPayload), 0, 9 + firstPayload.length);
        for (int offset = first; offset < block.length; offset += this.maxFrameSize) {
            int end = Math.min(block.length, offset + this.maxFrameSize);
            byte[] part = java.util.Arrays.copyOfRange(block, offset, end);
            out.write(frame(0x9, end == block.length ? 0x4 : 0, streamId, part), 0, 9 + part.length);
        }
        return write(ctx, out.toByteArray(), promise);
    }

    /** A PADDED frame's payload: the pad length byte, [payload], then padding - 1 zero bytes. */
    private static byte[] padded(byte[] payload, int padding) {
        byte[] padded = new byte[payload.length + padding];
        padded[0] = (byte) (padding - 1);
        System.arraycopy(payload, 0, padded, 1, payload.length);
        return padded;
    }

    public EventHandle writeRstStream(Channel4 ctx, int streamId, long errorCode, OutboundPromise promise) {
        return write(ctx, frame(0x3, 0, streamId, int32((int) errorCode)), promise);
    }

    public EventHandle writeSettings(Channel4 ctx, IndexedMap settings, OutboundPromise promise) {
        byte[] payload = new byte[settings.size() * 6];
        int i = 0;
        for (Object item : settings.entrySet()) {
            Map.Entry entry = (Map.Entry) item;
            Object key = entry.getKey();
            int id = key instanceof Character ? (Character) key : ((Number) key).intValue();
            long value = ((Number) IndexedMap.unwrapValue(entry.getValue())).longValue();
            payload[i] = (byte) (id >>> 8);
            payload[i + 1] = (byte) id;
            System.arraycopy(int32((int) value), 0, payload, i + 2, 4);
            i += 6;
        }
        return write(ctx, frame(0x4, 0, 0, payload), promise);
    }

    public EventHandle writeSettingsAck(Channel4 ctx, OutboundPromise promise) {
        return write(ctx, frame(0x4, 0x1, 0, new byte[0]), promise);
    }

    public EventHandle writePing(Channel4 ctx, boolean ack, long data, OutboundPromise promise) {
        byte[] payload = java.nio.ByteBuffer.allocate(8).putLong(data).array();
        return write(ctx, frame(0x6, ack ? 0x1 : 0, 0, payload), promise);
    }

    public EventHandle writeGoAway(Channel4 ctx, int lastStreamId, long errorCode, AbstractByteBuf debugData, OutboundPromise promise) {
        byte[] debug = new byte[debugData != null ? debugData.readableBytes() : 0];
        if (debugData != null) {
            debugData.readBytes(debug);
            Releaser.release(debugData);
        }
        byte[] payload = java.nio.ByteBuffer.allocate(8 + debug.length)
                .putInt(lastStreamId & 0x7FFFFFFF).putInt((int) errorCode).put(debug).array();
        return write(ctx, frame(0x7, 0, 0, payload), promise);
    }

    public EventHandle writeWindowUpdate(Channel4 ctx, int streamId, int increment, OutboundPromise promise) {
        return write(ctx, frame(0x8, 0, streamId, int32(increment & 0x7FFFFFFF)), promise);
    }

    public EventHandle writeFrame(Channel4 ctx, byte frameType, int streamId, int flags, AbstractByteBuf payload, OutboundPromise promise) {
        byte[] bytes = new byte[payload.readableBytes()];
        payload.readBytes(bytes);
        Releaser.release(payload);
        return write(ctx, frame(frameType & 0xFF, flags, streamId, bytes), promise);
    }

    public void close() {
    }

    /** The frame header followed by the payload. */
    public static byte[] frame(int type, int flags, int streamId, byte[] payload) {
        int length = payload.length;
        byte[] out = new byte[9 + length];
        out[0] = (byte) (length >>> 16);
        out[1] = (byte) (length >>> 8);
        out[2] = (byte) length;
        out[3] = (byte) type;
        out[4] = (byte) flags;
        System.arraycopy(int32(streamId & 0x7FFFFFFF), 0, out, 5, 4);
        System.arraycopy(payload, 0, out, 9, length);
        return out;
    }

    private static byte[] int32(int value) {
        return new byte[] {(byte) (value >>> 24), (byte) (value >>> 16), (byte) (value >>> 8), (byte) value};
    }

    private static EventHandle write(Channel4 ctx, byte[] bytes, OutboundPromise promise) {
        AbstractByteBuf buffer = new UnpooledHeapByteBuf(ALLOCATOR, bytes, bytes.length);
        return ((Connection3) ctx).write(buffer, promise);
    }
}
