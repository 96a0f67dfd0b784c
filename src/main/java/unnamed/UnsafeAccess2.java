package unnamed;

import sun.misc.Unsafe;

/** The Unsafe instance of the lock-free queues and slot buffers. */
public final class UnsafeAccess2 {
    public static final Unsafe UNSAFE = UnsafeAccess.unsafe;
    public static final Unsafe unsafe = UNSAFE;

    private UnsafeAccess2() {
    }
}
