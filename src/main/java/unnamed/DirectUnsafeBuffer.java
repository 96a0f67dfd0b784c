package unnamed;

import java.nio.ByteBuffer;

/**
 * A direct buffer accessed through a raw native address. It never has a backing array.
 */
public final class DirectUnsafeBuffer extends v11 {
    public static final EntryStore memoryAccessor = new EntryStore(new Handle(12));
    public long address;

    public DirectUnsafeBuffer(BaseLease baseLease) {
        super(baseLease);
    }

    @Override
    public final void initUnpooled(Cache2 poolChunk, int size) {
        init(poolChunk, null, 0L, 0, size, size, null);
        ByteBuffer nativeBuffer = (ByteBuffer) this.memory;
        // The address is computed after init because init sets memory and offset.
        this.address = UnsafeMemory.directBufferAddress(nativeBuffer) + this.offset;
    }

    @Override
    public final void initWithCache(Cache2 poolChunk, ByteBuffer byteBuffer, long handle, int offset, int length, int maxLength, Cache cache) {
        super.init(poolChunk, byteBuffer, handle, offset, length, maxLength, cache);
        ByteBuffer nativeBuffer = (ByteBuffer) this.memory;
        // Recomputed on every reuse, since the memory and offset can change between uses.
        this.address = UnsafeMemory.directBufferAddress(nativeBuffer) + this.offset;
    }

    @Override
    public final boolean hasArray() {
        return false;
    }

    @Override
    public final byte[] array() {
        throw new UnsupportedOperationException("direct buffer");
    }

    @Override
    public final int arrayOffset() {
        throw new UnsupportedOperationException("direct buffer");
    }

    @Override
    public final boolean hasMemoryAddress() {
        return true;
    }

    @Override
    public final boolean isDirect2() {
        return true;
    }

    @Override
    public final long memoryAddress() {
        // Only this accessor checks accessibility. The get and put methods use the cached address
        // directly.
        ensureAccessible();
        return this.address;
    }

    @Override
    public final ByteBuffer newInternalNioBuffer(Object buf) {
        // duplicate shares the bytes but has its own position and limit, so the caller's buffer
        // state is left untouched.
        return ((ByteBuffer) buf).duplicate();
    }

    @Override
    public final byte getByte(int index) {
        // The index is not range-checked here. Callers must pass an index within capacity, or the
        // read lands outside this buffer's memory.
        return UnsafeMemory.UNSAFE.getByte(this.address + index);
    }

    @Override
    public final short getShort(int index) {
        return ByteArrayAccess.getShort(this.address + index);
    }

    @Override
    public final short getShortLE(int index) {
        return ByteArrayAccess.getShortLE(this.address + index);
    }

    @Override
    public final int getInt2(int index) {
        return ByteArrayAccess.getInt2(this.address + index);
    }

    @Override
    public final int getIntLE(int index) {
        return ByteArrayAccess.getIntLE(this.address + index);
    }

    @Override
    public final int getInt(int index) {
        return ByteArrayAccess.getInt(this.address + index);
    }

    @Override
    public final long getLong(int index) {
        return ByteArrayAccess.getLong(this.address + index);
    }

    @Override
    public final long getLongLE(int index) {
        return ByteArrayAccess.getLongLE(this.address + index);
    }

    @Override
    public final void putByte(int index, int value) {
        UnsafeMemory.putByte(this.address + index, (byte) value);
    }

    @Override
    public final void putShort(int index, int value) {
        ByteArrayAccess.putShort(value, this.address + index);
    }

    @Override
    public final void putShortLE(int index, int value) {
        ByteArrayAccess.putShortLE(value, this.address + index);
    }

    @Override
    public final void putInt(int index, int value) {
        ByteArrayAccess.putInt(value, this.address + index);
    }

    @Override
    public final void putLong(int index, long value) {
        ByteArrayAccess.putLong(this.address + index, value);
    }

    @Override
    public final AbstractByteBuf setBuffer(int index, AbstractByteBuf src, int srcIndex, int length) {
        ByteArrayAccess.setBuffer(this, this.address + index, index, src, srcIndex, length);
        return this;
    }

    @Override
    public final AbstractByteBuf setBytes(int index, int srcIndex, int length, byte[] src) {
        ByteArrayAccess.setBytes(this, this.address + index, index, src, srcIndex, length);
        return this;
    }

    @Override
    public final AbstractByteBuf setBytesLE(int index, int srcIndex, int length, byte[] src) {
        ByteArrayAccess.setBytesLE(this, this.address + index, index, src, srcIndex, length);
        return this;
    }

    @Override
    public final AbstractByteBuf setBytesLEFrom(int index, AbstractByteBuf srcBuf, int srcIndex, int length) {
        ByteArrayAccess.setBytesLEFrom(this, this.address + index, index, srcBuf, srcIndex, length);
        return this;
    }

    @Override
    public final eu1 newCursor() {
        // When unaligned access is supported, a native-order cursor is used. Otherwise the generic
        // cursor is used.
        return UnsafeMemory.UNALIGNED ? new NativeOrderBuffer(this, 0) : new eu1(this);
    }

    @Override
    public final AbstractByteBuf setZero(int index, int length) {
        // Unlike the single-value accessors, this method checks the range before writing.
        checkIndex(index, length);
        ByteArrayAccess.setZero(length, this.address + index);
        return this;
    }

    @Override
    public final AbstractByteBuf writeZero() {
        // Always zeroes exactly 255 bytes at the writer index and advances it. For example,
        // writerIndex 10 becomes 265.
        ensureWritable(255);
        int wIndex = this.writerIndex;
        ByteArrayAccess.setZero(255, this.address + wIndex);
        this.writerIndex = wIndex + 255;
        return this;
    }
}
