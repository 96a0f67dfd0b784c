package unnamed;

import sun.misc.Unsafe;

/** Unsafe word access of the swapped-order buffers over arrays and memory. */
public final class MemoryAccess {
    public static final Unsafe UNSAFE = UnsafeAccess.unsafe;
    public static final long BYTE_ARRAY_OFFSET = ByteArrayConfig.BYTE_ARRAY_BASE_OFFSET;

    private MemoryAccess() {
    }
}
