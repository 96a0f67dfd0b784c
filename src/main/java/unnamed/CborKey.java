package unnamed;

/**
 * Unsigned integer key of an integer-keyed CBOR map; it also encodes as a plain unsigned item.
 */
public final class CborKey implements CborItem {
    public final long value;
    public final long key;
    public final long id;

    public CborKey(long value) {
        this.value = value;
        this.key = value;
        this.id = value;
    }

    /** Formats a long as an unsigned decimal number. */
    public static String format(long value) {
        return Long.toUnsignedString(value);
    }

    @Override
    public boolean equals(Object other) {
        return other instanceof CborKey && value == ((CborKey) other).value;
    }

    @Override
    public int hashCode() {
        return Long.hashCode(value);
    }

    @Override
    public String toString() {
        return "CborKey(" + format(value) + ")";
    }
}
