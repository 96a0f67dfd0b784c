package unnamed;

import java.io.IOException;
import java.math.BigInteger;

/**
 * ASN.1 INTEGER (tag 2), encoded as the two's complement bytes of its value.
 */
public final class Asn1Ints extends Asn1Primitive {
    public static final Asn1Ints VERSION = new Asn1Ints(BigInteger.ZERO);
    /** The trailer field value 1 (trailerFieldBC), the RSASSA-PSS default. */
    public static final Asn1Ints DEFAULT_TRAILER = new Asn1Ints(BigInteger.ONE);

    public final BigInteger value;

    public Asn1Ints(BigInteger value) {
        this.value = value;
    }

    public Asn1Ints(long value) {
        this(BigInteger.valueOf(value));
    }

    /** From DER contents; empty or non-minimal contents fail. */
    public Asn1Ints(byte[] contents) {
        if (contents.length == 0) {
            throw new IllegalArgumentException("malformed integer");
        }
        if (contents.length > 1 && ((contents[0] == 0 && (contents[1] & 0x80) == 0)
                || (contents[0] == (byte) 0xFF && (contents[1] & 0x80) != 0))) {
            throw new IllegalArgumentException("malformed integer");
        }
        this.value = new BigInteger(contents);
    }

    public static Asn1Ints valueOf(long value) {
        return new Asn1Ints(value);
    }

    public static Asn1Ints of(long value) {
        return new Asn1Ints(value);
    }

    /** The value as an INTEGER: one itself, or the primitive form of an encodable. */
    public static Asn1Ints getInstance(Object value) {
        if (value == null || value instanceof Asn1Ints) {
            return (Asn1Ints) value;
        }
        if (value instanceof Asn1Item) {
            Asn1Object primitive = ((Asn1Item) value).toASN1Primitive();
            if (primitive instanceof Asn1Ints) {
                return (Asn1Ints) primitive;
            }
        }
        throw new IllegalArgumentException("illegal object in getInstance: " + value.getClass().getName());
    }

    public static Asn1Ints fromObject(Object value) {
        return getInstance(value);
    }

    public static Asn1Ints fromAsn1(Object value) {
        return getInstance(value);
    }

    /** Fails with IllegalArgumentException when the condition does not hold. */
    public static void check(boolean condition) {
        if (!condition) {
            throw new IllegalArgumentException("Failed requirement.");
        }
    }

    public final BigInteger getValue() {
        return this.value;
    }

    public final boolean getValue(int expected) {
        return hasValue(expected);
    }

    public final boolean hasValue(int expected) {
        return this.value.equals(BigInteger.valueOf(expected));
    }

    public final boolean valueEquals(Asn1Ints other) {
        return other != null && this.value.equals(other.value);
    }

    /** The value as an int; a value outside the int range fails. */
    public final int intValue() {
        return this.value.intValueExact();
    }

    @Override
    public final boolean asn1Equals(Asn1Primitive other) {
        return other instanceof Asn1Ints && this.value.equals(((Asn1Ints) other).value);
    }

    @Override
    public final void encode(EntryStore out, boolean withTag) throws IOException {
        out.writeEncoded(2, withTag, this.value.toByteArray());
    }

    @Override
    public final int encodedLength(boolean withTag) {
        return EntryStore.encodedLength(this.value.toByteArray().length, withTag);
    }

    @Override
    public final int hashCode() {
        return this.value.hashCode();
    }

    public final String toString() {
        return this.value.toString();
    }
}
