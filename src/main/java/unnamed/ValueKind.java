package unnamed;

/** The kind of an encoded value, in CBOR major-type order (ordinal == major type). */
public enum ValueKind {
    UNSIGNED,
    NEGATIVE,
    BYTES,
    TEXT,
    ARRAY,
    MAP,
    TAG,
    SIMPLE;

    /** The CBOR major type (0..7) of this kind. */
    public final int majorType() {
        return ordinal();
    }

    /** The kind for an initial byte of an encoded item. */
    public static ValueKind ofInitialByte(int initialByte) {
        return values()[(initialByte & 0xFF) >>> 5];
    }
}
