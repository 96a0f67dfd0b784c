package unnamed;

import sun.misc.Unsafe;

/** The Unsafe instance of the HTTP/2 stream channels' atomic flags. */
public final class StreamFlagsUnsafe {
    public static final Unsafe a = UnsafeAccess.unsafe;

    private StreamFlagsUnsafe() {
    }
}
