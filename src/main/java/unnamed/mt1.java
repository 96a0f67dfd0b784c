package unnamed;

import java.util.Arrays;

/**
 * The content hash of a byte array, under its short name.
 */
public final class mt1 {
    private mt1() {
    }

    public static int a(byte[] bytes) {
        return Arrays.hashCode(bytes);
    }
}
