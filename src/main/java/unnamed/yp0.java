package unnamed;

import java.util.Arrays;

/** One obfuscated name for small unrelated helpers: q copies bytes, i counts processors. */
public final class yp0 {
    private yp0() {
    }

    public static byte[] q(byte[] bytes) {
        return Arrays.copyOf(bytes, bytes.length);
    }

    public static int i() {
        return Runtime.getRuntime().availableProcessors();
    }
}
