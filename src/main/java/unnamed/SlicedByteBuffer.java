/*
 * A pooled window onto another buffer. Each index used on the slice is checked against the slice's
 * own bounds, then shifted by offset before the call goes to the unwrapped buffer, so reads and
 * writes land in shared memory. obtainSlice takes instances from POOL and resets their indexes;
 * retainedSlice and retainedDuplicate use it, while slice and duplicate go through the superclass.
 * The size is fixed: capacity is maxCapacity and resizing is refused. Methods whose names end in
 * Raw or BE, and getShortLE, skip the bounds check and only add offset.
 */
package unnamed;

import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.channels.GatheringByteChannel;
import java.nio.channels.ScatteringByteChannel;

public final class SlicedByteBuffer extends BufferSliceBase {
    /**
     * Shared recycler for slice instances; obtainSlice draws from it.
     */
    public static final ActionRunner POOL = new ActionRunner(new Handle(11));
    // Position of this slice's first byte within the delegate buffer.
    public int offset;

    /**
     * index becomes offset, the unwrapped position of slice index 0. For example, obtainSlice(buf,
     * p, 100, 16) maps slice index 5 to buf index 105.
     */
    public static SlicedByteBuffer obtainSlice(AbstractByteBuf unwrapped, AbstractByteBuf parent, int index, int length) {
        SlicedByteBuffer buffer = (SlicedByteBuffer) ((ForwardingHandler) POOL.pool).get();
        buffer.init(unwrapped, parent, 0, length, length);
        // The marks are reset because a pooled instance may still hold them from its previous use.
        buffer.markedReaderIndex = 0;
        buffer.markedWriterIndex = 0;
        buffer.offset = index;
        return buffer;
    }

    @Override
    public AbstractByteBuf getBytes(int index, int dstIndex, int len, byte[] dst) {
        checkIndex(index, len);
        this.unwrap().getBytes(index + offset, dstIndex, len, dst);
        return this;
    }

    @Override
    public long memoryAddress() {
        // Address of slice index 0, so address + i reaches slice index i; this only means
        // something when the unwrapped buffer has a memory address.
        return unwrap().memoryAddress() + ((long) offset);
    }

    @Override
    public int arrayOffset() {
        // Backing-array position of slice index 0.
        return unwrap().arrayOffset() + offset;
    }

    @Override
    public byte getByte(int index) {
        checkIndex(index, 1);
        return unwrap().getByte(index + offset);
    }

    @Override
    public int getInt(int i) {
        checkIndex(i, 4);
        return unwrap().getInt(i + offset);
    }

    @Override
    public int getIntLE(int i) {
        checkIndex(i, 4);
        return unwrap().getIntLE(i + offset);
    }

    @Override
    public long getLongLE(int i) {
        checkIndex(i, 8);
        return unwrap().getLongLE(i + offset);
    }

    @Override
    public AbstractByteBuf slice(int index, int length) {
        checkIndex(index, length);
        // super.slice gets the index already shifted: with offset 100, slice(4, 8) passes index
        // 104.
        return super.slice(index + offset, length);
    }

    @Override
    public AbstractByteBuf duplicate() {
        // Covers the whole window, 0 to maxCapacity, then copies this buffer's reader and writer
        // indexes so the copy starts at the same positions.
        AbstractByteBuf buffer = this.slice(0, maxCapacity);
        buffer.setIndex(readerIndex, writerIndex);
        return buffer;
    }

    @Override
    public AbstractByteBuf retainedSlice(int index, int length) {
        checkIndex(index, length);
        // Passes unwrap() and the shifted start, so a nested retained slice still indexes the root
        // buffer directly: offset 100 and retainedSlice(10, 4) give a slice with offset 110.
        return obtainSlice(unwrap(), this, index + offset, length);
    }

    @Override
    public AbstractByteBuf capacity(int requiredCapacity) {
        // The window is fixed to the range it was cut from, so any resize is refused.
        throw new UnsupportedOperationException("sliced buffer");
    }

    @Override
    public int capacity() {
        return maxCapacity;
    }

    @Override
    public ByteBuffer[] nioBuffers(int index, int length) {
        checkIndex(index, length);
        return unwrap().nioBuffers(index + offset, length);
    }

    @Override
    public ByteBuffer nioBuffer(int index, int length) {
        checkIndex(index, length);
        return unwrap().nioBuffer(index + offset, length);
    }

    @Override
    public byte getByteRaw(int i) {
        return unwrap().getByte(i + offset);
    }

    @Override
    public short getShort(int i) {
        checkIndex(i, 2);
        return unwrap().getShort(i + offset);
    }

    @Override
    public short getShortLE2(int i) {
        checkIndex(i, 2);
        return unwrap().getShortLE(i + offset);
    }

    @Override
    public int getMediumBE(int i) {
        // Reads the same unsigned 24-bit value as getUnsignedMedium, but without the bounds check.
        return unwrap().getUnsignedMedium(i + offset);
    }

    @Override
    public int getUnsignedMedium(int i) {
        checkIndex(i, 3);
        return unwrap().getUnsignedMedium(i + offset);
    }

    @Override
    public int getIntLERaw(int i) {
        return unwrap().getIntLE(i + offset);
    }

    @Override
    public long getLong(int i) {
        checkIndex(i, 8);
        return unwrap().getLong(i + offset);
    }

    @Override
    public long getLongRaw(int i) {
        return unwrap().getLong(i + offset);
    }

    @Override
    public long getLongLERaw(int i) {
        return unwrap().getLongLE(i + offset);
    }

    @Override
    public AbstractByteBuf setByte(int index, int value) {
        checkIndex(index, 1);
        unwrap().setByte(index + offset, value);
        return this;
    }

    @Override
    public int forEachByte(int index, int length, ByteVisitor processor) {
        checkIndex(index, length);
        // The unwrapped buffer answers in its own coordinates, so offset is subtracted to get a
        // slice index. With offset 100, a hit at 107 returns 7; any result below offset, a
        // negative one included, becomes -1.
        int found = unwrap().forEachByte(index + offset, length, processor);

        if (found < offset) {
            return -1;
        }

        return found - offset;
    }

    @Override
    public AbstractByteBuf setBytes(int index, int srcIndex, int length, byte[] src) {
        checkIndex(index, length);
        unwrap().setBytes(index + offset, srcIndex, length, src);
        return this;
    }

    @Override
    public AbstractByteBuf setBytes(int index, AbstractByteBuf buf, int srcIndex, int length) {
        checkIndex(index, length);
        unwrap().setBytes(index + offset, buf, srcIndex, length);
        return this;
    }

    @Override
    public AbstractByteBuf setMedium(int index, int value) {
        checkIndex(index, 3);
        unwrap().setMedium(index + offset, value);
        return this;
    }

    @Override
    public AbstractByteBuf setLong(int index, long value) {
        checkIndex(index, 8);
        unwrap().setLong(index + offset, value);
        return this;
    }

    @Override
    public AbstractByteBuf retainedDuplicate() {
        // Same window and indexes as duplicate(), but built through retainedSlice, so it takes a
        // pooled instance.
        AbstractByteBuf buffer = retainedSlice(0, maxCapacity);
        buffer.setIndex(readerIndex, writerIndex);
        return buffer;
    }

    @Override
    public AbstractByteBuf setShort(int i, int i2) {
        checkIndex(i, 2);
        unwrap().setShort(i + offset, i2);
        return this;
    }

    @Override
    public AbstractByteBuf setInt(int i, int i2) {
        checkIndex(i, 4);
        unwrap().setInt(i + offset, i2);
        return this;
    }

    @Override
    public int getIntBE(int i) {
        return unwrap().getInt(i + offset);
    }

    @Override
    public void setIntBE(int i, int i2) {
        unwrap().setInt(i + offset, i2);
    }

    @Override
    public void setShortBE(int i, int i2) {
        unwrap().setShort(i + offset, i2);
    }

    @Override
    public short getShortBE(int i) {
        return unwrap().getShort(i + offset);
    }

    @Override
    public void setLongBE(int i, long j) {
        unwrap().setLong(i + offset, j);
    }

    @Override
    public void setMediumBE(int i, int i2) {
        unwrap().setMedium(i + offset, i2);
    }

    @Override
    public void setByteRaw(int i, int i2) {
        unwrap().setByte(i + offset, i2);
    }

    @Override
    public short getShortLE(int i) {
        return unwrap().getShortLE(i + offset);
    }

    @Override
    public AbstractByteBuf getBytes(int index, AbstractByteBuf dst, int dstIndex, int length) {
        checkIndex(index, length);
        unwrap().getBytes(index + offset, dst, dstIndex, length);
        return this;
    }

    @Override
    public int setBytes(int index, ScatteringByteChannel in, int length) throws IOException {
        checkIndex(index, length);
        // Only the index is shifted; the byte count from the channel comes back unchanged.
        return unwrap().setBytes(index + offset, in, length);
    }

    @Override
    public int getBytes(int i, GatheringByteChannel gatheringByteChannel, int i2) throws IOException {
        checkIndex(i, i2);
        return unwrap().getBytes(i + offset, gatheringByteChannel, i2);
    }

    public SlicedByteBuffer(ValueObserver handle) {
        super(handle);
    }
}
