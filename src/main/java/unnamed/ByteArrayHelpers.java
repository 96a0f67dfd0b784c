package unnamed;

import java.util.Arrays;

/**
 * Byte array helpers for notify secrets.
 */
public final class ByteArrayHelpers {
    private ByteArrayHelpers() {
    }

    public static byte[] concat(byte[] first, byte[] second) {
        byte[] out = Arrays.copyOf(first, first.length + second.length);
        System.arraycopy(second, 0, out, first.length, second.length);
        return out;
    }

    /** Fills the array with zeros; a null array is ignored. */
    public static void wipe(byte[] bytes) {
        if (bytes != null) {
            Arrays.fill(bytes, (byte) 0);
        }
    }

    /** Joins the text each byte gives under the transform. */
    public static String join(byte[] bytes, Transform transform) {
        StringBuilder builder = new StringBuilder();
        for (byte b : bytes) {
            builder.append(transform.apply(Byte.valueOf(b)));
        }
        return builder.toString();
    }
}
