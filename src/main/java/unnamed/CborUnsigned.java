package unnamed;

/**
 * CBOR unsigned integer (major type 0). The value is read as an unsigned 64-bit number.
 */
public class CborUnsigned implements CborItem {
    public final long value;

    public CborUnsigned(long value) {
        this.value = value;
    }

    @Override
    public final boolean equals(Object other) {
        return other instanceof CborUnsigned && value == ((CborUnsigned) other).value;
    }

    @Override
    public final int hashCode() {
        return Long.hashCode(value);
    }

    @Override
    public String toString() {
        return "CborUnsigned(value=" + Long.toUnsignedString(value) + ")";
    }
}
