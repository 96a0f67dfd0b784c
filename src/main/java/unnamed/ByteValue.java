package unnamed;

import java.util.Arrays;

/**
 * Base of the ASN.1 time values (GeneralizedTime): the ASCII contents, as
 * YYYYMMDDHH[MM[SS[.fff]]][Z|+-HHMM].
 */
public abstract class ByteValue extends Asn1Primitive {
    public final byte[] contents;

    protected ByteValue(byte[] contents) {
        if (contents.length < 4) {
            throw new IllegalArgumentException("GeneralizedTime string too short");
        }
        this.contents = contents;
    }

    /** The form used in BER output. */
    public Asn1Object asBer() {
        return this;
    }

    /** The form used in DER output. */
    public Asn1Object asDer() {
        return this;
    }

    /** Whether the character at [pos] is an ASCII digit. */
    protected final boolean isDigitAt(int pos) {
        return this.contents.length > pos && this.contents[pos] >= '0' && this.contents[pos] <= '9';
    }

    /** Whether the seconds carry a fraction: a '.' right after YYYYMMDDHHMMSS. */
    protected final boolean hasFractionalSeconds() {
        return this.contents.length > 14 && this.contents[14] == '.';
    }

    @Override
    public boolean asn1Equals(Asn1Primitive other) {
        return other instanceof ByteValue && Arrays.equals(this.contents, ((ByteValue) other).contents);
    }

    @Override
    public int hashCode() {
        return Arrays.hashCode(this.contents);
    }
}
