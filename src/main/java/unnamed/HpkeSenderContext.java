package unnamed;

import org.bouncycastle.crypto.InvalidCipherTextException;
import org.bouncycastle.crypto.hpke.HPKEContextWithEncapsulation;

/**
 * HPKE sender context: g is the encapsulated key, n seals.
 */
public final class HpkeSenderContext {
    public final byte[] g;
    private final HPKEContextWithEncapsulation context;

    public HpkeSenderContext(HPKEContextWithEncapsulation context) {
        this.context = context;
        this.g = context.getEncapsulation();
    }

    public byte[] n(byte[] aad, byte[] plaintext) {
        try {
            return context.seal(aad, plaintext);
        } catch (InvalidCipherTextException e) {
            throw new IllegalStateException(e);
        }
    }
}
