package unnamed;

import java.util.Arrays;

/**
 * A BIT STRING kept with its encoded contents: the pad-bit count in the first byte, then the
 * data.
 */
public abstract class BitStringBase extends KeyUsage {
    public final byte[] contents;

    /** From the data bytes and the count of unused bits in the last one. */
    protected BitStringBase(byte[] data, int padBits) {
        this(withPad(data, padBits));
    }

    private static byte[] withPad(byte[] data, int padBits) {
        byte[] contents = new byte[data.length + 1];
        contents[0] = (byte) padBits;
        System.arraycopy(data, 0, contents, 1, data.length);
        return contents;
    }

    protected BitStringBase(byte[] contents) {
        super(Arrays.copyOfRange(contents, 1, contents.length), contents[0]);
        this.contents = contents;
    }

    /** This value in its plain form. */
    public Asn1Primitive asValue() {
        return this;
    }
}
