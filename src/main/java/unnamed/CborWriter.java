package unnamed;

/**
 * Encoding entry point of the recovery state records.
 */
public final class CborWriter {
    private CborWriter() {
    }

    public static byte[] encode(Object value, Object options) {
        return CborCodec.encode(value, options);
    }
}
