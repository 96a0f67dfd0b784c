package unnamed;

import sun.misc.Unsafe;

/** Unsafe word access of the swapped-order buffers over arrays and memory. */
public final class MemoryAccess {
    public static final Unsafe UNSAFE = UnsafeAccess.unsafe;
    public static final long BYTE_ARRAY_OFFSET = ByteArrayConfig.BYTE_ARRAY_BASE_OFFSET;

    private MemoryAccess() {
    }

    /** Writes value big-endian into the array at index. */
    public static void putLongBigEndian(long value, int index, byte[] array) {
        for (int i = 7; i >= 0; i--) {
            array[index + i] = (byte) value;
            value >>>= 8;
        }
    }
}
