package unnamed;

import org.bouncycastle.crypto.InvalidCipherTextException;
import org.bouncycastle.crypto.hpke.HPKEContext;

/**
 * AEAD of an HPKE context.
 */
public final class HpkeAead {
    private final HPKEContext context;

    public HpkeAead(HPKEContext context) {
        this.context = context;
    }

    /** Opens the first length bytes of ciphertext with the associated data. */
    public byte[] f(int length, boolean unused, byte[] aad, byte[] ciphertext) {
        try {
            return context.open(aad, ciphertext, 0, length);
        } catch (InvalidCipherTextException e) {
            throw new IllegalArgumentException("HPKE open failed", e);
        }
    }

    public byte[] seal(byte[] aad, byte[] plaintext) {
        try {
            return context.seal(aad, plaintext);
        } catch (InvalidCipherTextException e) {
            throw new IllegalStateException(e);
        }
    }
}
