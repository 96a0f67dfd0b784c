package unnamed;

public final class HpkeKey extends FlagOption {
    public final byte[] key;

    /**
     * Accepts exactly 32 bytes. The key is copied, so later changes to bytes do not reach it.
     */
    public HpkeKey(byte[] bytes) {
        this(requireLength32(bytes), 0);
    }

    /**
     * This constructor skips the length check; an array shorter than 32 makes arraycopy throw.
     */
    public HpkeKey(byte[] bytes, int marker) {
        super(false);
        this.key = new byte[32];
        System.arraycopy(bytes, 0, this.key, 0, 32);
    }

    private static byte[] requireLength32(byte[] bytes) {
        boolean valid;
        if (bytes.length == 32) {
            valid = true;
        } else {
            valid = false;
        }

        if (!valid) {
            ErrorReporter.throwIllegalArgument("'buf' must have length 32");
            throw null;
        } else {
            return bytes;
        }
    }
}
