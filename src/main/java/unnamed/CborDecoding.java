package unnamed;

/**
 * Decoding entry point of the relay responses.
 */
public final class CborDecoding {
    private CborDecoding() {
    }

    /** Decodes one item; with canonical set, only its canonical encoding is accepted. */
    public static CborItem decode(byte[] data, Object limits, boolean canonical) {
        return CborCodec.decodeExact(data, limits, canonical);
    }
}
