/*
 * Computes raw element addresses for Object arrays once at class load, from the JVM's reference
 * size, and writes elements through Unsafe at those addresses.
 */
package unnamed;

import sun.misc.Unsafe;

public abstract class UnsafeArrays {
    public static int indexShift;
    public static long baseOffset;

    static {
        Unsafe unsafe = UnsafeAccess.unsafe;
        int iArrayIndexScale = unsafe.arrayIndexScale(Object[].class);
        if (4 == iArrayIndexScale) {
            indexShift = 2;
            baseOffset = unsafe.arrayBaseOffset(Object[].class);
        } else if (8 != iArrayIndexScale) {
            // Only 4-byte and 8-byte reference sizes are supported. Any other size fails class
            // initialization.
            ThrowHelpers.throwIllegalState(ResourceUtils.concatWithInt(iArrayIndexScale, "Unknown pointer size: "));
        } else {
            indexShift = 3;
            baseOffset = unsafe.arrayBaseOffset(Object[].class);
        }
    }

    public static long offset(long j, long j2) {
        // The index is masked by j2 and then scaled by the reference size. For example, with
        // 4-byte references, index 13 and mask 7 give (5 << 2) + baseOffset.
        return ((j & j2) << indexShift) + baseOffset;
    }

    public static void putOrdered(Object[] objArr, long j, Object obj) {
        // putOrderedObject is a lazy (release-ordered) store, so other threads see the element
        // only after earlier writes. putPlain gives no ordering guarantee.
        UnsafeAccess.unsafe.putOrderedObject(objArr, j, obj);
    }

    public static void putPlain(Object[] objArr, long j, Object obj) {
        UnsafeAccess.unsafe.putObject(objArr, j, obj);
    }
}
