package unnamed;

/**
 * CBOR integer items.
 */
public final class CborInts {
    private CborInts() {
    }

    /** An unsigned item for a non-negative value, else a negative integer item. */
    public static CborItem of(long value) {
        return value >= 0 ? new CborUnsigned(value) : new CborInteger(value);
    }
}
