package unnamed;

import java.util.Objects;

/** Small value helpers of the TLS and protocol code: equality, byte concatenation and copies. */
public final class Util {
    private Util() {
    }

    public static boolean areEqual(Object a, Object b) {
        return Objects.equals(a, b);
    }

    public static byte[] concat(byte[]... parts) {
        return org.bouncycastle.util.Arrays.concatenate(parts);
    }

    public static byte[] copyBytes(byte[] data) {
        return data == null ? null : data.clone();
    }
}
