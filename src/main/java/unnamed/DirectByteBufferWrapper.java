/*
 * Implements a pooled byte buffer whose storage is a ByteBuffer held in the inherited memory
 * field. Every index is shifted by the inherited offset before it reaches that ByteBuffer.
 * Single-value reads and writes use the ByteBuffer's absolute get and put, which leave its
 * position untouched. Bulk copies pick a path from what the other buffer exposes: a backing array,
 * NIO buffers, or neither, in which case the other buffer drives the copy. setBytes reuses one
 * cached view in nioBuffer, and writeBytes advances readerIndex.
 */
package unnamed;

import java.nio.Buffer;
import java.nio.ByteBuffer;

public final class DirectByteBufferWrapper extends PooledByteBuf {
    public static final ActionRunner ALLOCATOR = new ActionRunner(new Handle(8));

    public DirectByteBufferWrapper(ValueObserver handle) {
        super(handle);
    }

    @Override
    public final boolean isDirect() {
        return true;
    }

    @Override
    public final boolean hasArray() {
        return false;
    }

    /**
     * array and arrayOffset always throw, so callers must test hasArray first, as the bulk copies
     * below do for the other buffer.
     */
    @Override
    public final byte[] array() {
        throw new UnsupportedOperationException("direct buffer");
    }

    @Override
    public final int arrayOffset() {
        throw new UnsupportedOperationException("direct buffer");
    }

    @Override
    public final long memoryAddress() {
        throw new UnsupportedOperationException();
    }

    /**
     * duplicate shares the bytes of memory but has its own position and limit, so the cached view
     * can be moved without disturbing memory.
     */
    @Override
    public final ByteBuffer newInternalNioBuffer(Object memory) {
        return ((ByteBuffer) memory).duplicate();
    }

    @Override
    public final byte getByteRaw(int index) {
        return ((ByteBuffer) memory).get(offset + index);
    }

    @Override
    public final int getIntBE(int index) {
        return ((ByteBuffer) memory).getInt(offset + index);
    }

    /**
     * Reverses the bytes of the getIntBE result: if getIntBE yields 0x01020304, this returns
     * 0x04030201.
     */
    @Override
    public final int getIntLERaw(int index) {
        int value = getIntBE(index);
        ByteOrderInfo order = ByteOrders.nativeOrder;
        return Integer.reverseBytes(value);
    }

    @Override
    public final long getLongRaw(int index) {
        return ((ByteBuffer) memory).getLong(offset + index);
    }

    @Override
    public final long getLongLERaw(int index) {
        long value = getLongRaw(index);
        ByteOrderInfo order = ByteOrders.nativeOrder;
        return Long.reverseBytes(value);
    }

    @Override
    public final short getShortBE(int index) {
        return ((ByteBuffer) memory).getShort(offset + index);
    }

    @Override
    public final short getShortLE(int index) {
        short value = getShortBE(index);
        ByteOrderInfo order = ByteOrders.nativeOrder;
        return Short.reverseBytes(value);
    }

    /**
     * Builds an unsigned 24-bit value, most significant byte first: bytes 12 34 56 give 0x123456.
     * Each byte is masked with 0xff because a byte such as 0x80 would otherwise sign-extend and
     * set every high bit of the int.
     */
    @Override
    public final int getMediumBE(int index) {
        index = offset + index;
        int high = (((ByteBuffer) memory).get(index) & 0xff) << 16 | (((ByteBuffer) memory).get(index + 1) & 0xff) << 8;
        return ((ByteBuffer) memory).get(index + 2) & 0xff | high;
    }

    @Override
    public final void setByteRaw(int index, int value) {
        ((ByteBuffer) memory).put(offset + index, (byte) value);
    }

    @Override
    public final void setIntBE(int index, int value) {
        ((ByteBuffer) memory).putInt(offset + index, value);
    }

    @Override
    public final void setLongBE(int index, long value) {
        ((ByteBuffer) memory).putLong(offset + index, value);
    }

    /**
     * Writes the low 24 bits, most significant byte first; the byte casts drop higher bits, so
     * 0x7A123456 stores 12 34 56.
     */
    @Override
    public final void setMediumBE(int index, int value) {
        index = offset + index;
        ((ByteBuffer) memory).put(index, (byte) (value >>> 16));
        ((ByteBuffer) memory).put(index + 1, (byte) (value >>> 8));
        ((ByteBuffer) memory).put(index + 2, (byte) value);
    }

    @Override
    public final void setShortBE(int index, int value) {
        ((ByteBuffer) memory).putShort(offset + index, (short) value);
    }

    /**
     * No raw address is handed out: the memory is reached through its ByteBuffer.
     */
    @Override
    public final boolean hasMemoryAddress() {
        return false;
    }

    @Override
    public final AbstractByteBuf getBytes(int index, int dstIndex, int length, byte[] dst) {
        checkDstIndex(index, length, dstIndex, dst.length);
        duplicateBuffer(index, length, true).get(dst, dstIndex, length);
        return this;
    }

    /**
     * The destination decides the path: an array-backed one goes through the byte-array overload
     * with its arrayOffset added; one with NIO buffers is filled buffer by buffer; any other gets
     * the copy through its own setBytes, with the roles swapped.
     */
    @Override
    public final AbstractByteBuf getBytes(int index, AbstractByteBuf dstBuf, int dstIndex, int length) {
        checkDstIndex(index, length, dstIndex, dstBuf.capacity());
        if (dstBuf.hasArray()) {
            byte[] array12 = dstBuf.array();
            getBytes(index, dstBuf.arrayOffset() + dstIndex, length, array12);
            return this;
        }
        if (dstBuf.nioBufferCount() > 0) {
            for (ByteBuffer needsFill : dstBuf.nioBuffers(dstIndex, length)) {
                // remaining is saved before put because put moves needsFill's position to its
                // limit, leaving remaining() at zero. With buffers of 10 and 6 bytes and index
                // 100, bytes 100 to 109 fill the first and 110 to 115 the second.
                int remaining = needsFill.remaining();
                needsFill.put(nioBufferForWrite(index, needsFill.remaining()));
                index += remaining;
            }
            return this;
        }
        dstBuf.setBytes(dstIndex, this, index, length);
        return this;
    }

    @Override
    public final AbstractByteBuf setBytes(int index, int srcIndex, int length, byte[] src) {
        checkSrcIndex(index, length, srcIndex, src.length);
        duplicateBuffer(index, length, false).put(src, srcIndex, length);
        return this;
    }

    @Override
    public final AbstractByteBuf setBytes(int index, AbstractByteBuf srcBuf, int srcIndex, int length) {
        checkSrcIndex(index, length, srcIndex, srcBuf.capacity());
        if (srcBuf.hasArray()) {
            byte[] array12 = srcBuf.array();
            setBytes(index, srcBuf.arrayOffset() + srcIndex, length, array12);
            return this;
        }
        if (srcBuf.nioBufferCount() > 0) {
            for (ByteBuffer src1 : srcBuf.nioBuffers(srcIndex, length)) {
                int remaining = src1.remaining();
                int toCopy = src1.remaining();
                checkIndex(index, toCopy);
                // the internal buffer is reused, so a source that is that very buffer is copied first
                if (src1 == this.nioBuffer) {
                    src1 = src1.duplicate();
                }
                ByteBuffer byteBuffer1 = this.nioBuffer;
                if (byteBuffer1 == null) {
                    byteBuffer1 = newInternalNioBuffer(memory);
                    this.nioBuffer = byteBuffer1;
                } else {
                    ((Buffer) byteBuffer1).clear();
                }
                int position = offset + index;
                ((Buffer) byteBuffer1).limit(toCopy + position).position(position);
                byteBuffer1.put(src1);
                index += remaining;
            }
            return this;
        }
        srcBuf.getBytes(srcIndex, this, index, length);
        return this;
    }


    /**
     * Despite its name, this reads length readable bytes from readerIndex into buf, starting at 0,
     * then advances readerIndex. The index moves only after the copy returns, so a failing copy
     * leaves it unchanged.
     */
    public final void writeBytes(int length, byte[] buf) {
        int length1 = buf.length;
        checkReadableBytes(length);
        if (ByteBufBase.checksEnabled) {
            ByteBufBase.checkIndex("dstIndex", 0, length, length1);
        }
        duplicateBuffer(readerIndex, length, false).get(buf, 0, length);
        readerIndex += length;
    }
}
