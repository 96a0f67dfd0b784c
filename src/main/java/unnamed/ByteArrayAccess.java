package unnamed;

import sun.misc.Unsafe;

/**
 * Reads and writes of native memory at an address for direct buffers: big-endian unless the name
 * says LE, byte by byte so that any address works.
 */
public final class ByteArrayAccess {
    private static final Unsafe UNSAFE = ByteArrayConfig.UNSAFE;
    public static final boolean ENABLED = UNSAFE != null;
    public static final boolean ready = ENABLED;

    private ByteArrayAccess() {
    }

    private static int b(long address) {
        return UNSAFE.getByte(address) & 0xFF;
    }

    public static short getShort(long address) {
        return (short) ((b(address) << 8) | b(address + 1));
    }

    public static short getShortLE(long address) {
        return (short) (b(address) | (b(address + 1) << 8));
    }

    /** The unsigned 24-bit value at the address. */
    public static int getInt2(long address) {
        return (b(address) << 16) | (b(address + 1) << 8) | b(address + 2);
    }

    public static int getInt(long address) {
        return (b(address) << 24) | (b(address + 1) << 16) | (b(address + 2) << 8) | b(address + 3);
    }

    public static int getIntLE(long address) {
        return b(address) | (b(address + 1) << 8) | (b(address + 2) << 16) | (b(address + 3) << 24);
    }

    public static long getLong(long address) {
        return ((long) getInt(address) << 32) | (getInt(address + 4) & 0xFFFFFFFFL);
    }

    public static long getLongLE(long address) {
        return (getIntLE(address) & 0xFFFFFFFFL) | ((long) getIntLE(address + 4) << 32);
    }

    public static void putShort(int value, long address) {
        UNSAFE.putByte(address, (byte) (value >>> 8));
        UNSAFE.putByte(address + 1, (byte) value);
    }

    public static void putShortLE(int value, long address) {
        UNSAFE.putByte(address, (byte) value);
        UNSAFE.putByte(address + 1, (byte) (value >>> 8));
    }

    public static void putInt(int value, long address) {
        UNSAFE.putByte(address, (byte) (value >>> 24));
        UNSAFE.putByte(address + 1, (byte) (value >>> 16));
        UNSAFE.putByte(address + 2, (byte) (value >>> 8));
        UNSAFE.putByte(address + 3, (byte) value);
    }

    public static void putLong(long address, long value) {
        putInt((int) (value >>> 32), address);
        putInt((int) value, address + 4);
    }

    public static void setZero(int length, long address) {
        if (length > 0) {
            UNSAFE.setMemory(address, length, (byte) 0);
        }
    }

    /** Copies length bytes of src from srcIndex to the buffer's memory at address (its index). */
    public static void setBytes(DirectUnsafeBuffer buf, long address, int index, byte[] src, int srcIndex, int length) {
        buf.checkIndex(index, length);
        if (length != 0) {
            UNSAFE.copyMemory(src, ByteArrayConfig.BYTE_ARRAY_BASE_OFFSET + srcIndex, null, address, length);
        }
    }

    public static void setBytesLE(DirectUnsafeBuffer buf, long address, int index, byte[] src, int srcIndex, int length) {
        setBytes(buf, address, index, src, srcIndex, length);
    }

    /** Copies length bytes of another buffer from srcIndex to the buffer's memory at address. */
    public static void setBuffer(DirectUnsafeBuffer buf, long address, int index, AbstractByteBuf src, int srcIndex, int length) {
        buf.checkIndex(index, length);
        if (length == 0) {
            return;
        }
        if (src.hasMemoryAddress()) {
            UNSAFE.copyMemory(src.memoryAddress() + srcIndex, address, length);
        } else if (src.hasArray()) {
            setBytes(buf, address, index, src.array(), src.arrayOffset() + srcIndex, length);
        } else {
            src.getBytes(srcIndex, buf, index, length);
        }
    }

    public static void setBytesLEFrom(DirectUnsafeBuffer buf, long address, int index, AbstractByteBuf src, int srcIndex, int length) {
        setBuffer(buf, address, index, src, srcIndex, length);
    }

    /** Copies length bytes of the buffer's memory at address (its index) to dst from dstIndex. */
    public static void getBytes(DirectUnsafeBuffer buf, long address, int index, byte[] dst, int dstIndex, int length) {
        buf.checkDstIndex(index, length, dstIndex, dst.length);
        if (length != 0) {
            UNSAFE.copyMemory(null, address, dst, ByteArrayConfig.BYTE_ARRAY_BASE_OFFSET + dstIndex, length);
        }
    }

    /** Copies length bytes of the buffer's memory at address (its index) to dst from dstIndex. */
    public static void getBytes(DirectUnsafeBuffer buf, long address, int index, AbstractByteBuf dst, int dstIndex, int length) {
        buf.checkDstIndex(index, length, dstIndex, dst.capacity());
        if (length == 0) {
            return;
        }
        if (dst.hasMemoryAddress()) {
            UNSAFE.copyMemory(address, dst.memoryAddress() + dstIndex, length);
        } else if (dst.hasArray()) {
            getBytes(buf, address, index, dst.array(), dst.arrayOffset() + dstIndex, length);
        } else {
            dst.setBytes(dstIndex, buf, index, length);
        }
    }

    public static short readShortBE(int index, byte[] array) {
        return (short) ((array[index] & 0xFF) << 8 | array[index + 1] & 0xFF);
    }

    public static short readShortLE(int index, byte[] array) {
        return (short) (array[index] & 0xFF | (array[index + 1] & 0xFF) << 8);
    }

    public static void writeShort(byte[] array, int index, int value) {
        array[index] = (byte) (value >>> 8);
        array[index + 1] = (byte) value;
    }

    public static void writeMedium(byte[] array, int index, int value) {
        array[index] = (byte) (value >>> 16);
        array[index + 1] = (byte) (value >>> 8);
        array[index + 2] = (byte) value;
    }

    /** Zeroes length bytes of array from index. */
    public static void zero(byte[] array, int index, int length) {
        java.util.Arrays.fill(array, index, index + length, (byte) 0);
    }
}
