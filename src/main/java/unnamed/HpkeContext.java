package unnamed;

import org.bouncycastle.crypto.InvalidCipherTextException;
import org.bouncycastle.crypto.hpke.HPKEContext;

/**
 * An HPKE encryption context after the key schedule; seal and open hand on to BouncyCastle's
 * context, which counts the sequence number for each message.
 */
public class HpkeContext {
    public final HPKEContext context;
    /** The encapsulated key a sender's context hands to the recipient; null on the recipient side. */
    public byte[] encapsulated;

    public HpkeContext(HPKEContext context) {
        this.context = context;
    }

    public final byte[] seal(byte[] aad, byte[] plaintext) {
        try {
            return this.context.seal(aad, plaintext);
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
            return this.context.open(aad, ciphertext, 0, length);
        } catch (InvalidCipherTextException e) {
            throw new IllegalStateException(e.getMessage(), e);
        }
    }
}
