package unnamed;

import java.nio.ByteBuffer;

import sun.misc.Unsafe;

/** Addresses of direct buffers, and the Unsafe instance that frees raw memory. */
public final class DirectMemory {
    public static final Unsafe UNSAFE = UnsafeAccess.unsafe;

    private DirectMemory() {
    }

    public static long addressOf(ByteBuffer buffer) {
        return ByteArrayConfig.directBufferAddress(buffer);
    }
}
