package unnamed;

/** Formats one byte as text for joining byte arrays; mode 1 gives two lowercase hex digits. */
public final class ByteFormat implements Transform {
    public final int mode;

    public ByteFormat(int mode) {
        this.mode = mode;
    }

    @Override
    public Object invoke(Object value) {
        if (this.mode != 1) {
            throw new IllegalStateException("ByteFormat mode " + this.mode);
        }
        return String.format("%02x", ((Byte) value).byteValue() & 0xff);
    }
}
