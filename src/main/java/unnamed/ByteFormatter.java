package unnamed;

/**
 * Formats one byte as two lowercase hex digits, for joining digests and keys into hex strings.
 * Every kind formats the same way: (byte) -1 gives "ff" and 5 gives "05".
 */
public final class ByteFormatter implements Transform {
    public final int kind;

    public ByteFormatter(int kind) {
        this.kind = kind;
    }

    @Override
    public final Object apply(Object obj) {
        int value = ((Byte) obj).byteValue() & 0xff;
        return String.format("%02x", value);
    }
}
