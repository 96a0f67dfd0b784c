package unnamed;

import org.bouncycastle.math.ec.rfc7748.X25519;

/**
 * A 32-byte X25519 key, private or public. publicKey() gives the public key of a private one; the
 * curve arithmetic is handed on to BouncyCastle.
 */
public final class FixedKey32 extends KeyParam {
    public final byte[] keyBytes = new byte[32];
    /** The same key bytes, under the name some callers read. */
    public final byte[] value = this.keyBytes;

    /** A private key taken from 32 bytes at offset; the bytes are copied. */
    public FixedKey32(byte[] bytes, int offset) {
        this(bytes, offset, true);
    }

    private FixedKey32(byte[] bytes, int offset, boolean isPrivate) {
        super(isPrivate);
        System.arraycopy(bytes, offset, this.keyBytes, 0, 32);
    }

    /** A public key taken from 32 bytes at offset; the bytes are copied. */
    public static FixedKey32 publicKey(byte[] bytes, int offset) {
        return new FixedKey32(bytes, offset, false);
    }

    /** The public key (the private scalar times the base point). */
    public final FixedKey32 publicKey() {
        byte[] publicKey = new byte[32];
        X25519.generatePublicKey(this.keyBytes, 0, publicKey, 0);
        return new FixedKey32(publicKey, 0, false);
    }
}
