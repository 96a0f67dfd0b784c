package unnamed;

/**
 * Encoding and decoding entry points of the recovery files.
 */
public final class CborEncoding {
    private CborEncoding() {
    }

    public static byte[] encode(Object value, Object limits) {
        return CborCodec.encode(value, limits);
    }

    public static CborValue decodeValue(byte[] data, Object limits) {
        return CborCodec.decode(data, limits);
    }
}
