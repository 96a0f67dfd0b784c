package unnamed;

import java.util.Arrays;

/** Helpers for stored records: fixed-length fields and prefixed storage keys. */
public final class RecordCodec {
    private RecordCodec() {
    }

    /** A copy of bytes, which must be exactly length long. */
    public static byte[] requireLength(int length, byte[] bytes) {
        if (bytes.length != length) {
            throw new IllegalArgumentException("Failed requirement.");
        }
        return Arrays.copyOf(bytes, length);
    }

    /** The id part of a storage key such as "start-ID": everything after the first dash. */
    public static String stripPrefix(String key) {
        return key.substring(key.indexOf('-') + 1);
    }
}
