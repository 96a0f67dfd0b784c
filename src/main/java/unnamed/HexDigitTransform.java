package unnamed;

/** Formats one byte as two hex digits; mode 0 gives lower case, any other mode upper case. */
public final class HexDigitTransform implements Transform {
    public final int mode;

    public HexDigitTransform(int mode) {
        this.mode = mode;
    }

    @Override
    public final Object apply(Object obj) {
        return String.format(mode == 0 ? "%02x" : "%02X", ((Byte) obj).byteValue() & 0xff);
    }
}
