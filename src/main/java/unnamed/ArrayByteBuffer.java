/*
 * Byte buffer backed by a heap byte array, where buffer index i lives at memory[offset + i].
 * Single-value reads and writes index the array directly or pass the absolute position to
 * FieldElement helpers. Bulk copies pick a path by the other buffer's kind: an Unsafe memory copy
 * for a direct buffer when Unsafe is present, System.arraycopy for an array-backed one, and
 * otherwise the other buffer's opposite copy method given this array.
 */
package unnamed;

import java.nio.ByteBuffer;

public class ArrayByteBuffer extends PooledByteBuf {
    public static final ActionRunner RUNNER = new ActionRunner(new Handle(10));

    public ArrayByteBuffer(ValueObserver valueObserver) {
        super(valueObserver);
    }

    @Override
    public byte getByteRaw(int i) {
        // Performs no index check of its own; only Java's array bounds apply, against the whole
        // backing array rather than the slice.
        return ((byte[]) this.memory)[this.offset + i];
    }

    @Override
    public short getShortBE(int i) {
        byte[] bArr = (byte[]) this.memory;
        int i2 = this.offset + i;
        // Big-endian: the low byte is masked with 255 so its sign does not spread, and the short
        // cast drops the high bits of the shifted byte. For example, bytes 0x12, 0xAB give 0x12AB.
        return (short) ((bArr[i2 + 1] & 255) | (bArr[i2] << 8));
    }

    @Override
    public short getShortLE(int i) {
        byte[] bArr = (byte[]) this.memory;
        int i2 = this.offset + i;
        // Little-endian, with the byte roles swapped: bytes 0x12, 0xAB give 0xAB12.
        return (short) ((bArr[i2] & 255) | (bArr[i2 + 1] << 8));
    }

    @Override
    public int getIntBE(int i) {
        // Adds the offset here because the FieldElement helpers take an absolute array index.
        return FieldElement.readIntBE(this.offset + i, (byte[]) this.memory);
    }

    @Override
    public int getIntLERaw(int i) {
        return FieldElement.readIntLE(this.offset + i, (byte[]) this.memory);
    }

    public int getIntNative(int i) {
        return FieldElement.readIntNative(this.offset + i, (byte[]) this.memory);
    }

    @Override
    public long getLongRaw(int i) {
        return FieldElement.readLongBE(this.offset + i, (byte[]) this.memory);
    }

    @Override
    public long getLongLERaw(int i) {
        return FieldElement.readLongLE(this.offset + i, (byte[]) this.memory);
    }

    @Override
    public void setByteRaw(int i, int i2) {
        ((byte[]) this.memory)[this.offset + i] = (byte) i2;
    }

    @Override
    public void setIntBE(int i, int i2) {
        FieldElement.writeInt((byte[]) this.memory, this.offset + i, i2);
    }

    @Override
    public void setLongBE(int i, long j) {
        FieldElement.writeLong(j, this.offset + i, (byte[]) this.memory);
    }

    /**
     * Writes only the low 24 bits, high byte first: 0x123456 becomes 12 34 56, and bits above 24
     * are ignored.
     */
    @Override
    public void setMediumBE(int i, int i2) {
        byte[] bArr = (byte[]) this.memory;
        int i3 = this.offset + i;
        bArr[i3] = (byte) (i2 >>> 16);
        bArr[i3 + 1] = (byte) (i2 >>> 8);
        bArr[i3 + 2] = (byte) i2;
    }

    @Override
    public void setShortBE(int i, int i2) {
        byte[] bArr = (byte[]) this.memory;
        int i3 = this.offset + i;
        // Keeps only the low 16 bits of the int, high byte first.
        bArr[i3] = (byte) (i2 >>> 8);
        bArr[i3 + 1] = (byte) i2;
    }

    @Override
    public final AbstractByteBuf getBytes(int i, int i2, int i3, byte[] bArr) {
        // Parameters are (index, dstIndex, length, dst). The range is checked before arraycopy,
        // which writes into dst.
        checkDstIndex(i, i3, i2, bArr.length);
        System.arraycopy(this.memory, this.offset + i, bArr, i2, i3);
        return this;
    }

    @Override
    public final AbstractByteBuf getBytes(int i, AbstractByteBuf abstractByteBuf, int i2, int i3) {
        checkDstIndex(i, i3, i2, abstractByteBuf.capacity());
        // With no Unsafe or array access, the last branch makes the destination pull from this
        // array, passing the absolute index offset + i.
        if (abstractByteBuf.isDirect() && ByteArrayConstants.hasUnsafe()) {
            ByteArrayConstants.copyMemoryToArray(this.offset + i, abstractByteBuf.memoryAddress() + i2, i3, (byte[]) this.memory);
        } else if (abstractByteBuf.hasArray()) {
            byte[] array = abstractByteBuf.array();
            // Adds the destination's own arrayOffset and reuses the byte[] overload, which checks
            // that array's bounds again.
            getBytes(i, abstractByteBuf.arrayOffset() + i2, i3, array);
        } else {
            abstractByteBuf.setBytes(i2, this.offset + i, i3, (byte[]) this.memory);
        }
        return this;
    }

    @Override
    public final AbstractByteBuf setBytes(int i, int i2, int i3, byte[] bArr) {
        // Parameters are (index, srcIndex, length, src); the source range is validated before
        // copying into the slice.
        checkSrcIndex(i, i3, i2, bArr.length);
        System.arraycopy(bArr, i2, (byte[]) this.memory, this.offset + i, i3);
        return this;
    }

    @Override
    public final AbstractByteBuf setBytes(int i, AbstractByteBuf abstractByteBuf, int i2, int i3) {
        checkSrcIndex(i, i3, i2, abstractByteBuf.capacity());
        if (abstractByteBuf.isDirect() && ByteArrayConstants.hasUnsafe()) {
            long address = abstractByteBuf.memoryAddress() + i2;
            // A null base object makes the source an absolute address. The destination is the
            // array base offset plus this buffer's absolute index.
            ByteArrayConfig.copyMemory(null, address, (byte[]) this.memory, ByteArrayConstants.byteArrayBaseOffset + (this.offset + i), i3);
        } else if (abstractByteBuf.hasArray()) {
            byte[] array = abstractByteBuf.array();
            setBytes(i, abstractByteBuf.arrayOffset() + i2, i3, array);
        } else {
            // Lets the source push its bytes straight into this backing array at the absolute
            // position.
            abstractByteBuf.getBytes(i2, this.offset + i, i3, (byte[]) this.memory);
        }
        return this;
    }

    @Override
    public final boolean hasArray() {
        return true;
    }

    @Override
    public final byte[] array() {
        // Returns the live backing array, not a copy, so callers must add arrayOffset() to buffer
        // indexes.
        ensureAccessible();
        return (byte[]) this.memory;
    }

    @Override
    public final boolean isDirect() {
        return false;
    }

    @Override
    public final ByteBuffer nioBufferForWrite(int i, int i2) {
        checkIndex(i, i2);
        // slice() makes the returned buffer's position 0 match buffer index i with capacity i2,
        // and its writes land in the backing array.
        return ByteBuffer.wrap((byte[]) this.memory, this.offset + i, i2).slice();
    }

    @Override
    public final boolean hasMemoryAddress() {
        return false;
    }

    @Override
    public final ByteBuffer newInternalNioBuffer(Object obj) {
        // Wraps the whole array with no offset applied.
        return ByteBuffer.wrap((byte[]) obj);
    }

    @Override
    public final int arrayOffset() {
        return this.offset;
    }

    @Override
    public final long memoryAddress() {
        // Always throws, consistent with hasMemoryAddress returning false.
        throw new UnsupportedOperationException();
    }
}
