package unnamed;

import org.bouncycastle.math.ec.rfc8032.Ed25519;

/** Ed25519 keys from their 32-byte seeds. */
public final class KeyMath {
    private KeyMath() {
    }

    public static EdPrivateKeyParams privateKey(byte[] seed) {
        return new EdPrivateKeyParams(seed, 0);
    }

    /** Writes the 32-byte public key of the private key into out. */
    public static void writePublicKey(EdPrivateKeyParams privateKey, byte[] out) {
        Ed25519.generatePublicKey(privateKey.getEncoded(), 0, out, 0);
    }
}
