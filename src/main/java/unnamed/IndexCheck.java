package unnamed;

import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.channels.GatheringByteChannel;
import java.nio.channels.ScatteringByteChannel;

/**
 * A view of length bytes of another buffer, starting at offset in it. Reads and writes go to that
 * buffer's memory, and the reference count is the buffer's own.
 */
public class IndexCheck extends ByteBufBase {
    public final AbstractByteBuf buffer;
    public final int offset;
    public final int length;

    public IndexCheck(AbstractByteBuf buffer, int index, int length) {
        super(length);
        checkSliceIndex(index, length, buffer);
        // A slice of a slice points straight at the first one's buffer.
        if (buffer instanceof IndexCheck) {
            this.buffer = ((IndexCheck) buffer).buffer;
            this.offset = ((IndexCheck) buffer).offset + index;
        } else {
            this.buffer = buffer;
            this.offset = index;
        }
        this.length = length;
        this.writerIndex = length;
    }

    /** Throws unless index..index+length lies within buffer's capacity. */
    public static void checkSliceIndex(int index, int length, AbstractByteBuf buffer) {
        if ((index | length | (index + length) | (buffer.capacity() - (index + length))) < 0) {
            throw new IndexOutOfBoundsException(buffer + ".slice(" + index + ", " + length + ')');
        }
    }

    public final int idx(int index) {
        return index + offset;
    }

    @Override
    public final void deallocate() {
    }

    @Override
    public int refCount() {
        return buffer.refCount();
    }

    @Override
    public AbstractByteBuf retain(int increment) {
        buffer.retain(increment);
        return this;
    }

    @Override
    public boolean release() {
        return buffer.release();
    }

    @Override
    public AbstractByteBuf touch() {
        buffer.touch();
        return this;
    }

    @Override
    public AbstractByteBuf touch(Object hint) {
        buffer.touch(hint);
        return this;
    }

    @Override
    public boolean isReadOnly() {
        return buffer.isReadOnly();
    }

    @Override
    public int capacity() {
        return length;
    }

    @Override
    public AbstractByteBuf capacity(int newCapacity) {
        throw new UnsupportedOperationException("sliced buffer");
    }

    @Override
    public AbstractByteBuf unwrap() {
        return buffer;
    }

    @Override
    public BufferAllocator alloc() {
        return buffer.alloc();
    }

    @Override
    public ByteOrder order() {
        return buffer.order();
    }

    @Override
    public boolean isDirect() {
        return buffer.isDirect();
    }

    @Override
    public boolean hasArray() {
        return buffer.hasArray();
    }

    @Override
    public byte[] array() {
        return buffer.array();
    }

    @Override
    public int arrayOffset() {
        return idx(buffer.arrayOffset());
    }

    @Override
    public boolean hasMemoryAddress() {
        return buffer.hasMemoryAddress();
    }

    @Override
    public long memoryAddress() {
        return buffer.memoryAddress() + offset;
    }

    @Override
    public byte getByteRaw(int index) {
        return buffer.getByte(idx(index));
    }

    @Override
    public short getShortBE(int index) {
        return buffer.getShort(idx(index));
    }

    @Override
    public short getShortLE(int index) {
        return buffer.getShortLE(idx(index));
    }

    @Override
    public int getMediumBE(int index) {
        return buffer.getUnsignedMedium(idx(index));
    }

    @Override
    public int getIntBE(int index) {
        return buffer.getInt(idx(index));
    }

    @Override
    public int getIntLERaw(int index) {
        return buffer.getIntLE(idx(index));
    }

    @Override
    public long getLongRaw(int index) {
        return buffer.getLong(idx(index));
    }

    @Override
    public long getLongLERaw(int index) {
        return buffer.getLongLE(idx(index));
    }

    @Override
    public void setByteRaw(int index, int value) {
        buffer.setByte(idx(index), value);
    }

    @Override
    public void setShortBE(int index, int value) {
        buffer.setShort(idx(index), value);
    }

    @Override
    public void setMediumBE(int index, int value) {
        buffer.setMedium(idx(index), value);
    }

    @Override
    public void setIntBE(int index, int value) {
        buffer.setInt(idx(index), value);
    }

    @Override
    public void setLongBE(int index, long value) {
        buffer.setLong(idx(index), value);
    }

    @Override
    public AbstractByteBuf getBytes(int index, int dstIndex, int length, byte[] dst) {
        checkIndex(index, length);
        buffer.getBytes(idx(index), dstIndex, length, dst);
        return this;
    }

    @Override
    public AbstractByteBuf getBytes(int index, AbstractByteBuf dst, int dstIndex, int length) {
        checkIndex(index, length);
        buffer.getBytes(idx(index), dst, dstIndex, length);
        return this;
    }

    @Override
    public int getBytes(int index, GatheringByteChannel out, int length) throws IOException {
        checkIndex(index, length);
        return buffer.getBytes(idx(index), out, length);
    }

    @Override
    public AbstractByteBuf setBytes(int index, int srcIndex, int length, byte[] src) {
        checkIndex(index, length);
        buffer.setBytes(idx(index), srcIndex, length, src);
        return this;
    }

    @Override
    public AbstractByteBuf setBytes(int index, AbstractByteBuf src, int srcIndex, int length) {
        checkIndex(index, length);
        buffer.setBytes(idx(index), src, srcIndex, length);
        return this;
    }

    @Override
    public int setBytes(int index, ScatteringByteChannel in, int length) throws IOException {
        checkIndex(index, length);
        return buffer.setBytes(idx(index), in, length);
    }

    @Override
    public ByteBuffer nioBuffer(int index, int length) {
        checkIndex(index, length);
        return buffer.nioBuffer(idx(index), length);
    }

    @Override
    public ByteBuffer[] nioBuffers(int index, int length) {
        checkIndex(index, length);
        return buffer.nioBuffers(idx(index), length);
    }
}
