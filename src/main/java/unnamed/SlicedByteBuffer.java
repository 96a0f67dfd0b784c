package unnamed;

import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.channels.GatheringByteChannel;
import java.nio.channels.ScatteringByteChannel;

/**
 * A window onto a delegate buffer. Each index is checked in the slice's own coordinates and then
 * shifted by offset before it reaches the delegate. Instances come from POOL.
 */
public final class SlicedByteBuffer extends BufferSliceBase {
    /**
     * Shared pool that obtainSlice takes instances from.
     */
    public static final ActionRunner POOL = new ActionRunner(new IndexedFactory(11));
    // Position of this slice's first byte within the delegate buffer.
    public int offset;

    /**
     * Capacity is set to length, and the reader, writer and marked indexes all start at zero. For
     * example, index 10 and length 4 map slice indexes 0..3 onto delegate indexes 10..13.
     */
    public static SlicedByteBuffer obtainSlice(Buffer2 unwrapped, Buffer2 parent, int index, int length) {
        SlicedByteBuffer buffer = (SlicedByteBuffer) ((InstancePool) POOL.pool).get();
        buffer.init(unwrapped, parent, 0, length, length);
        buffer.markedReaderIndex = 0;
        buffer.markedWriterIndex = 0;
        buffer.offset = index;
        return buffer;
    }

    @Override
    public AbstractByteBuffer getBytesInto(int index, int dstIndex, int len, byte[] dst) {
        // The bounds check uses slice coordinates. The offset is added only afterwards.
        checkIndex(index, len);
        this.getDelegate().getBytesInto(index + offset, dstIndex, len, dst);
        return this;
    }

    @Override
    public long memoryAddress() {
        // The offset is widened to long so the sum is computed in 64 bits.
        return getDelegate().memoryAddress() + ((long) offset);
    }

    @Override
    public int arrayOffset() {
        // The slice's first byte sits offset positions past the delegate's own array start.
        return getDelegate().arrayOffset() + offset;
    }

    @Override
    public byte getByteAt(int index) {
        checkIndex(index, 1);
        return getDelegate().getByteAt(index + offset);
    }

    @Override
    public int getIntAt(int i) {
        checkIndex(i, 4);
        return getDelegate().getIntAt(i + offset);
    }

    @Override
    public int getIntLEAt(int i) {
        checkIndex(i, 4);
        return getDelegate().getIntLEAt(i + offset);
    }

    @Override
    public long getLongLEAt(int i) {
        checkIndex(i, 8);
        return getDelegate().getLongLEAt(i + offset);
    }

    @Override
    public AbstractByteBuffer slice(int index, int length) {
        checkIndex(index, length);
        // The range is checked here, then the base class is given the delegate-relative index.
        // With offset 10, slice(2, 3) becomes super.slice(12, 3).
        return super.slice(index + offset, length);
    }

    @Override
    public AbstractByteBuffer slice() {
        // Covers the whole window and copies this buffer's reader and writer indexes onto the new
        // slice.
        AbstractByteBuffer buffer = this.slice(0, capacity);
        buffer.setIndex(readerIndex, writerIndex);
        return buffer;
    }

    @Override
    public AbstractByteBuffer createSlice(int index, int length) {
        checkIndex(index, length);
        // The new slice points straight at this slice's delegate and carries the summed offset.
        // Nested slices therefore shift an index only once, not once per level.
        return obtainSlice(getDelegate(), this, index + offset, length);
    }

    @Override
    public AbstractByteBuffer ensureCapacity(int requiredCapacity) {
        // A slice is a fixed window onto another buffer, so it never grows.
        throw new UnsupportedOperationException("sliced buffer");
    }

    @Override
    public int capacity() {
        return capacity;
    }

    @Override
    public ByteBuffer[] nioBuffersRange(int index, int length) {
        checkIndex(index, length);
        return getDelegate().nioBuffersRange(index + offset, length);
    }

    @Override
    public ByteBuffer nioBufferAt(int index, int length) {
        checkIndex(index, length);
        return getDelegate().nioBufferAt(index + offset, length);
    }

    @Override
    public byte getByteValueAt(int i) {
        return getDelegate().getByteValueAt(i + offset);
    }

    @Override
    public short getShortAt(int i) {
        checkIndex(i, 2);
        return getDelegate().getShortAt(i + offset);
    }

    @Override
    public short getShortLEAt(int i) {
        checkIndex(i, 2);
        return getDelegate().getShortLEAt(i + offset);
    }

    @Override
    public int getMediumBE(int i) {
        return getDelegate().getMediumBE(i + offset);
    }

    @Override
    public int getMediumAt(int i) {
        checkIndex(i, 3);
        return getDelegate().getMediumAt(i + offset);
    }

    @Override
    public int getIntLE(int i) {
        return getDelegate().getIntLE(i + offset);
    }

    @Override
    public long getLongAt(int i) {
        checkIndex(i, 8);
        return getDelegate().getLongAt(i + offset);
    }

    @Override
    public long getLongBE(int i) {
        return getDelegate().getLongBE(i + offset);
    }

    @Override
    public long getLongLE(int i) {
        return getDelegate().getLongLE(i + offset);
    }

    @Override
    public AbstractByteBuffer setByteAt(int index, int value) {
        checkIndex(index, 1);
        getDelegate().setByteAt(index + offset, value);
        return this;
    }

    @Override
    public int forEachByte(int index, int length, ByteVisitor processor) {
        checkIndex(index, length);
        // The delegate reports a position in its own coordinates.
        int found = getDelegate().forEachByte(index + offset, length, processor);

        // Any result below offset, including -1 for no match, maps to -1. Otherwise the position
        // is converted back into slice coordinates: with offset 10, a match at 13 returns 3.
        if (found < offset) {
            return -1;
        }

        return found - offset;
    }

    @Override
    public AbstractByteBuffer setBytesRange(int index, int srcIndex, int length, byte[] src) {
        checkIndex(index, length);
        getDelegate().setBytesRange(index + offset, srcIndex, length, src);
        return this;
    }

    @Override
    public AbstractByteBuffer setBuffer(int index, AbstractByteBuffer buf, int srcIndex, int length) {
        checkIndex(index, length);
        getDelegate().setBuffer(index + offset, buf, srcIndex, length);
        return this;
    }

    @Override
    public AbstractByteBuffer setMediumAt(int index, int value) {
        checkIndex(index, 3);
        getDelegate().setMediumAt(index + offset, value);
        return this;
    }

    @Override
    public AbstractByteBuffer setLongAt(int index, long value) {
        checkIndex(index, 8);
        getDelegate().setLongAt(index + offset, value);
        return this;
    }

    @Override
    public AbstractByteBuffer createDuplicate() {
        // Same window and indexes as slice(), but built through createSlice, so it takes a pooled
        // instance.
        AbstractByteBuffer buffer = createSlice(0, capacity);
        buffer.setIndex(readerIndex, writerIndex);
        return buffer;
    }

    @Override
    public AbstractByteBuffer setShortAt(int i, int i2) {
        checkIndex(i, 2);
        getDelegate().setShortAt(i + offset, i2);
        return this;
    }

    @Override
    public AbstractByteBuffer setIntAt(int i, int i2) {
        checkIndex(i, 4);
        getDelegate().setIntAt(i + offset, i2);
        return this;
    }

    @Override
    public int getIntBE(int i) {
        return getDelegate().getIntBE(i + offset);
    }

    @Override
    public void setIntBE(int i, int i2) {
        getDelegate().setIntBE(i + offset, i2);
    }

    @Override
    public void setShortBE(int i, int i2) {
        getDelegate().setShortBE(i + offset, i2);
    }

    @Override
    public short getShortBE(int i) {
        return getDelegate().getShortBE(i + offset);
    }

    @Override
    public void setLongBE(int i, long j) {
        getDelegate().setLongBE(i + offset, j);
    }

    @Override
    public void setMediumBE(int i, int i2) {
        getDelegate().setMediumBE(i + offset, i2);
    }

    @Override
    public void setMediumLE(int i, int i2) {
        getDelegate().setMediumLE(i + offset, i2);
    }

    @Override
    public short getShortLE(int i) {
        return getDelegate().getShortLE(i + offset);
    }

    @Override
    public AbstractByteBuffer getBufferInto(int index, AbstractByteBuffer dst, int dstIndex, int length) {
        checkIndex(index, length);
        getDelegate().getBufferInto(index + offset, dst, dstIndex, length);
        return this;
    }

    @Override
    public int setBytesFromChannel(int index, ScatteringByteChannel in, int length) throws IOException {
        checkIndex(index, length);
        return getDelegate().setBytesFromChannel(index + offset, in, length);
    }

    @Override
    public int getBytesToChannel(int i, GatheringByteChannel gatheringByteChannel, int i2) throws IOException {
        checkIndex(i, i2);
        return getDelegate().getBytesToChannel(i + offset, gatheringByteChannel, i2);
    }

    public SlicedByteBuffer(PoolHandle handle) {
        super(handle);
    }
}
