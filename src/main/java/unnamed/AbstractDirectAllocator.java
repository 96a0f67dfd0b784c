package unnamed;

import java.io.IOException;
import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.channels.ClosedChannelException;
import java.nio.channels.GatheringByteChannel;
import java.nio.channels.ScatteringByteChannel;

/**
 * Big-endian buffer over one direct ByteBuffer. Subclasses supply and free the ByteBuffers through
 * allocateBuffer and releaseBuffer, for example to count direct memory.
 */
public class AbstractDirectAllocator extends ByteBufBase {
    public final BufferAllocator alloc;
    public ByteBuffer buffer;
    public int currentCapacity;

    /** The allocators pass a flag last; the memory is handled the same either way. */
    public AbstractDirectAllocator(BufferAllocator alloc, int initialCapacity, int maxCapacity, boolean flag) {
        super(maxCapacity);
        Utils.requireNonNull(alloc, "alloc");
        if (initialCapacity < 0 || initialCapacity > maxCapacity) {
            throw new IllegalArgumentException("initialCapacity(" + initialCapacity + ") > maxCapacity(" + maxCapacity + ')');
        }
        this.alloc = alloc;
        replaceBuffer(allocateBuffer(initialCapacity), false);
    }

    public ByteBuffer allocateBuffer(int capacity) {
        return ByteBuffer.allocateDirect(capacity);
    }

    /** A plain direct ByteBuffer is freed by the garbage collector once nothing holds it. */
    public void releaseBuffer(ByteBuffer buffer) {
    }

    /** Makes buffer the memory of this one, releasing the old ByteBuffer first when free is true. */
    public final void replaceBuffer(ByteBuffer buffer, boolean free) {
        ByteBuffer old = this.buffer;
        if (free && old != null) {
            releaseBuffer(old);
        }
        this.buffer = buffer;
        this.currentCapacity = buffer.remaining();
    }

    // A view of index..index+length that leaves the position and limit of buffer alone.
    private ByteBuffer window(int index, int length) {
        return (ByteBuffer) ((Buffer) buffer.duplicate()).clear().position(index).limit(index + length);
    }

    @Override
    public AbstractByteBuf capacity(int newCapacity) {
        checkNewCapacity(newCapacity);
        int oldCapacity = currentCapacity;
        if (newCapacity == oldCapacity) {
            return this;
        }
        if (newCapacity < oldCapacity) {
            trimIndicesToCapacity(newCapacity);
        }
        ByteBuffer grown = allocateBuffer(newCapacity);
        grown.put(window(0, Math.min(oldCapacity, newCapacity)));
        grown.clear();
        replaceBuffer(grown, true);
        return this;
    }

    @Override
    public int capacity() {
        return currentCapacity;
    }

    @Override
    public BufferAllocator alloc() {
        return alloc;
    }

    @Override
    public ByteOrder order() {
        return ByteOrder.BIG_ENDIAN;
    }

    @Override
    public boolean isDirect() {
        return true;
    }

    @Override
    public boolean isContiguous() {
        return true;
    }

    @Override
    public boolean hasArray() {
        return false;
    }

    @Override
    public byte[] array() {
        throw new UnsupportedOperationException("direct buffer");
    }

    @Override
    public int arrayOffset() {
        throw new UnsupportedOperationException("direct buffer");
    }

    @Override
    public boolean hasMemoryAddress() {
        return false;
    }

    @Override
    public long memoryAddress() {
        throw new UnsupportedOperationException();
    }

    @Override
    public AbstractByteBuf unwrap() {
        return null;
    }

    @Override
    public void deallocate() {
        ByteBuffer old = buffer;
        if (old == null) {
            return;
        }
        buffer = null;
        releaseBuffer(old);
    }

    @Override
    public byte getByteRaw(int index) {
        return buffer.get(index);
    }

    @Override
    public short getShortBE(int index) {
        return buffer.getShort(index);
    }

    @Override
    public int getIntBE(int index) {
        return buffer.getInt(index);
    }

    @Override
    public long getLongRaw(int index) {
        return buffer.getLong(index);
    }

    @Override
    public void setByteRaw(int index, int value) {
        buffer.put(index, (byte) value);
    }

    @Override
    public void setShortBE(int index, int value) {
        buffer.putShort(index, (short) value);
    }

    @Override
    public void setIntBE(int index, int value) {
        buffer.putInt(index, value);
    }

    @Override
    public void setLongBE(int index, long value) {
        buffer.putLong(index, value);
    }

    @Override
    public AbstractByteBuf getBytes(int index, int dstIndex, int length, byte[] dst) {
        checkDstIndex(index, length, dstIndex, dst.length);
        window(index, length).get(dst, dstIndex, length);
        return this;
    }

    @Override
    public AbstractByteBuf getBytes(int index, AbstractByteBuf dst, int dstIndex, int length) {
        checkDstIndex(index, length, dstIndex, dst.capacity());
        if (dst.hasArray()) {
            return getBytes(index, dst.arrayOffset() + dstIndex, length, dst.array());
        }
        for (ByteBuffer piece : dst.nioBuffers(dstIndex, length)) {
            int size = piece.remaining();
            piece.put(window(index, size));
            index += size;
        }
        return this;
    }

    @Override
    public int getBytes(int index, GatheringByteChannel out, int length) throws IOException {
        ensureAccessible();
        return out.write(window(index, length));
    }

    @Override
    public AbstractByteBuf setBytes(int index, int srcIndex, int length, byte[] src) {
        checkSrcIndex(index, length, srcIndex, src.length);
        window(index, length).put(src, srcIndex, length);
        return this;
    }

    @Override
    public AbstractByteBuf setBytes(int index, AbstractByteBuf src, int srcIndex, int length) {
        checkSrcIndex(index, length, srcIndex, src.capacity());
        for (ByteBuffer piece : src.nioBuffers(srcIndex, length)) {
            int size = piece.remaining();
            window(index, size).put(piece);
            index += size;
        }
        return this;
    }

    @Override
    public int setBytes(int index, ScatteringByteChannel in, int length) throws IOException {
        ensureAccessible();
        try {
            return in.read(window(index, length));
        } catch (ClosedChannelException e) {
            return -1;
        }
    }

    @Override
    public ByteBuffer nioBuffer(int index, int length) {
        checkIndex(index, length);
        return window(index, length).slice();
    }

    @Override
    public ByteBuffer[] nioBuffers(int index, int length) {
        return new ByteBuffer[]{nioBuffer(index, length)};
    }
}
