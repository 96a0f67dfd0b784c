package unnamed;

public final class HpkeKey extends FlagOption {
    private static final byte[] SPKI_HEADER = {0x30, 0x2a, 0x30, 0x05, 0x06, 0x03, 0x2b, 0x65, 0x6e, 0x03, 0x21, 0x00};

    public final byte[] key;
    /** The same key bytes, under the name some callers read. */
    public final byte[] keyBytes;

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
        this.keyBytes = this.key;
    }

    /** The X25519 SubjectPublicKeyInfo DER of the key (RFC 8410): a 12-byte header, then the key. */
    public byte[] encoded() {
        byte[] der = java.util.Arrays.copyOf(SPKI_HEADER, 44);
        System.arraycopy(this.key, 0, der, 12, 32);
        return der;
    }

    public byte[] toBytes() {
        return encoded();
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
