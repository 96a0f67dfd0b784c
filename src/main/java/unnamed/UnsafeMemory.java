package unnamed;

import java.nio.ByteBuffer;

import sun.misc.Unsafe;

/** Native memory of direct buffers: the Unsafe instance, buffer addresses, byte writes, and whether unaligned word access is native. */
public final class UnsafeMemory {
    public static final Unsafe UNSAFE = UnsafeAccess.unsafe;
    public static final boolean UNALIGNED = ByteArrayConfig.UNALIGNED;

    private UnsafeMemory() {
    }

    public static long directBufferAddress(ByteBuffer buffer) {
        return ByteArrayConfig.directBufferAddress(buffer);
    }

    public static void putByte(long address, byte value) {
        UNSAFE.putByte(address, value);
    }
}
