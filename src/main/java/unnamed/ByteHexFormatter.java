package unnamed;

/**
 * Formats one byte as two lowercase hex digits, for joining a digest into a hex string: 0x0f
 * gives "0f". Both modes format the same way.
 */
public final class ByteHexFormatter implements Transform {
    public final int mode;

    public ByteHexFormatter(int mode) {
        this.mode = mode;
    }

    @Override
    public final Object invoke(Object value) {
        int b = ((Number) value).intValue() & 0xFF;
        return String.format("%02x", b);
    }
}
