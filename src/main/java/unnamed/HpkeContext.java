package unnamed;

import org.bouncycastle.crypto.InvalidCipherTextException;
import org.bouncycastle.crypto.hpke.AEAD;
import org.bouncycastle.crypto.hpke.HPKEContext;

/**
 * An HPKE encryption context after the key schedule; seal and open hand on to BouncyCastle's
 * context, which counts the sequence number for each message.
 */
public class HpkeContext {
    public final HPKEContext context;
    /** The encapsulated key a sender's context hands to the recipient; null on the recipient side. */
    public byte[] encapsulated;

    /** Set instead of context when the key schedule ran outside BouncyCastle (see Sealing). */
    public final AEAD cipher;

    public HpkeContext(HPKEContext context) {
        this.context = context;
        this.cipher = null;
    }

    private HpkeContext(AEAD cipher) {
        this.context = null;
        this.cipher = cipher;
    }

    /** A context over an AEAD whose key and base nonce were scheduled by the caller. */
    public static HpkeContext of(AEAD cipher) {
        return new HpkeContext(cipher);
    }

    public final byte[] seal(byte[] aad, byte[] plaintext) {
        try {
            return this.context != null ? this.context.seal(aad, plaintext) : this.cipher.seal(aad, plaintext);
        } catch (InvalidCipherTextException e) {
            throw new IllegalStateException(e.getMessage(), e);
        }
    }

    /**
     * Opens the first length bytes of ciphertext; a wrong key, info or aad fails the tag check and
     * throws. The flag is kept for the callers' form and changes nothing.
     */
    public final byte[] open(int length, boolean flag, byte[] aad, byte[] ciphertext) {
        try {
            return this.context != null ? this.context.open(aad, ciphertext, 0, length) : this.cipher.open(aad, ciphertext, 0, length);
        } catch (InvalidCipherTextException e) {
            throw new IllegalStateException(e.getMessage(), e);
        }
    }
}
