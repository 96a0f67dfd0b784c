/*
 * Computes Unsafe byte offsets of long[] elements and performs ordered long stores into such
 * arrays.
 */
package unnamed;

import sun.misc.Unsafe;

public abstract class LongArrayAccess {
    public static final int indexShift;
    public static final long baseOffset;

    public static long elementOffset(long index, long arrayMask) {
        // The mask wraps the index, e.g. index 10 with mask 7 gives element 2 at baseOffset + 16.
        return baseOffset + ((index & arrayMask) << indexShift);
    }

    public static void putOrdered(long timelineOffset, long value, long[] buffer) {
        UnsafeAccess.unsafe.putOrderedLong(buffer, timelineOffset, value);
    }

    static {
        Unsafe memory = UnsafeAccess.unsafe;
        Class varClass = long[].class;
        int scale = memory.arrayIndexScale(varClass);
        // Only an 8-byte element scale is accepted, so shifting by 3 multiplies by 8.
        if (8 == scale) {
            indexShift = 3;
            baseOffset = (long)(memory.arrayBaseOffset(varClass));
        } else {
            ThrowHelpers.throwIllegalState(ResourceUtils.concatWithInt(scale, "Unknown pointer size: "));
            throw null;
        }
    }
}
