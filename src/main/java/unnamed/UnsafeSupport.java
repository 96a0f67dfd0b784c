package unnamed;

import sun.misc.Unsafe;

/** The Unsafe instance of the reference counts, and whether it has memory fences (Java 8 and later). */
public final class UnsafeSupport {
    public static final Unsafe UNSAFE = UnsafeAccess.unsafe;
    public static final boolean hasFenceSupport = hasFences();

    private UnsafeSupport() {
    }

    private static boolean hasFences() {
        try {
            Unsafe.class.getMethod("storeFence");
            return UNSAFE != null;
        } catch (Throwable t) {
            return false;
        }
    }
}
