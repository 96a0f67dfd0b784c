/*
 * A pooled byte buffer backed by direct NIO memory that reads and writes through raw native
 * addresses. Both init paths first set the inherited memory and offset, then store address as the
 * NIO buffer's native base plus that offset. Every accessor adds its index to this cached address,
 * so the address has to be recomputed whenever memory or offset changes. There is no heap array:
 * hasArray is false, and array and arrayOffset throw.
 */
package unnamed;

import java.nio.ByteBuffer;

public final class DirectUnsafeBuffer extends PooledByteBuf {
    public static final ActionRunner memoryAccessor = new ActionRunner(new Handle(12));
    /**
     * This is the native address of buffer index 0. With offset 64, index 10 is read at base + 74.
     */
    public long address;

    public DirectUnsafeBuffer(ValueObserver baseLease) {
        super(baseLease);
    }

    @Override
    public final void initUnpooled(CacheEntry poolChunk, int size) {
        // Handle 0, offset 0, and length and max length both equal to size, so the unpooled buffer
        // has a fixed capacity of size.
        init(poolChunk, null, 0L, 0, size, size, null);
        ByteBuffer nativeBuffer = (ByteBuffer) this.memory;
        // This must run after init, because it reads the memory and offset that init sets.
        this.address = UnsafeMemory.directBufferAddress(nativeBuffer) + this.offset;
    }

    @Override
    public final void initWithCache(CacheEntry poolChunk, ByteBuffer byteBuffer, long handle, int offset, int length, int maxLength, Cache cache) {
        super.init(poolChunk, byteBuffer, handle, offset, length, maxLength, cache);
        ByteBuffer nativeBuffer = (ByteBuffer) this.memory;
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
    public final boolean isDirect() {
        return true;
    }

    @Override
    public final long memoryAddress() {
        // The accessibility check runs before the raw pointer is handed out.
        ensureAccessible();
        return this.address;
    }

    @Override
    public final ByteBuffer newInternalNioBuffer(Object buf) {
        // The duplicate shares the content but has its own position and limit, so using it leaves
        // the caller's buffer state unchanged.
        return ((ByteBuffer) buf).duplicate();
    }

    @Override
    public final byte getByteRaw(int index) {
        // The raw accessors add the index to the address without checking bounds themselves.
        return UnsafeMemory.UNSAFE.getByte(this.address + index);
    }

    @Override
    public final short getShortBE(int index) {
        return ByteArrayAccess.getShort(this.address + index);
    }

    @Override
    public final short getShortLE(int index) {
        return ByteArrayAccess.getShortLE(this.address + index);
    }

    @Override
    public final int getMediumBE(int index) {
        return ByteArrayAccess.getInt2(this.address + index);
    }

    @Override
    public final int getIntLERaw(int index) {
        return ByteArrayAccess.getIntLE(this.address + index);
    }

    @Override
    public final int getIntBE(int index) {
        return ByteArrayAccess.getInt(this.address + index);
    }

    @Override
    public final long getLongRaw(int index) {
        return ByteArrayAccess.getLong(this.address + index);
    }

    @Override
    public final long getLongLERaw(int index) {
        return ByteArrayAccess.getLongLE(this.address + index);
    }

    @Override
    public final void setByteRaw(int index, int value) {
        UnsafeMemory.putByte(this.address + index, (byte) value);
    }

    @Override
    public final void setShortBE(int index, int value) {
        ByteArrayAccess.putShort(value, this.address + index);
    }

    public final void putShortLE(int index, int value) {
        ByteArrayAccess.putShortLE(value, this.address + index);
    }

    @Override
    public final void setIntBE(int index, int value) {
        ByteArrayAccess.putInt(value, this.address + index);
    }

    @Override
    public final void setLongBE(int index, long value) {
        ByteArrayAccess.putLong(this.address + index, value);
    }

    @Override
    public final AbstractByteBuf setBytes(int index, AbstractByteBuf src, int srcIndex, int length) {
        ByteArrayAccess.setBuffer(this, this.address + index, index, src, srcIndex, length);
        return this;
    }

    @Override
    public final AbstractByteBuf setBytes(int index, int srcIndex, int length, byte[] src) {
        ByteArrayAccess.setBytes(this, this.address + index, index, src, srcIndex, length);
        return this;
    }

    @Override
    public final AbstractByteBuf getBytes(int index, int srcIndex, int length, byte[] src) {
        ByteArrayAccess.getBytes(this, this.address + index, index, src, srcIndex, length);
        return this;
    }

    @Override
    public final AbstractByteBuf getBytes(int index, AbstractByteBuf srcBuf, int srcIndex, int length) {
        ByteArrayAccess.getBytes(this, this.address + index, index, srcBuf, srcIndex, length);
        return this;
    }

    @Override
    public final SwappedByteBuf newSwappedByteBuf() {
        // When unaligned access is available, the Unsafe-based swapped view is used; otherwise the
        // generic SwappedByteBuf is.
        return UnsafeMemory.UNALIGNED ? new UnsafeSwappedByteBuf(this, 0) : new SwappedByteBuf(this);
    }

    @Override
    public final AbstractByteBuf setZero(int index, int length) {
        // The range is checked first, because the zeroing helper writes straight to native memory.
        checkIndex(index, length);
        ByteArrayAccess.setZero(length, this.address + index);
        return this;
    }

    /**
     * Writes exactly 255 zero bytes at writerIndex and moves it forward: with writerIndex 10,
     * bytes 10 to 264 are zeroed and writerIndex becomes 265.
     */
    public final AbstractByteBuf writeZero() {
        ensureWritable(255);
        // The write position is read only after ensureWritable has run.
        int wIndex = this.writerIndex;
        ByteArrayAccess.setZero(255, this.address + wIndex);
        this.writerIndex = wIndex + 255;
        return this;
    }
}
