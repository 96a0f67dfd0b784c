package unnamed;

import java.util.Arrays;

/**
 * A BIT STRING kept with its encoded contents: the pad-bit count in the first byte, then the
 * data.
 */
public abstract class BitStringBase extends KeyUsage {
    public final byte[] contents;

    protected BitStringBase(byte[] contents) {
        super(Arrays.copyOfRange(contents, 1, contents.length), contents[0]);
        this.contents = contents;
    }

    /** This value in its plain form. */
    public abstract Asn1Primitive asValue();
}
