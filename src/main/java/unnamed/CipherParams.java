package unnamed;

import org.bouncycastle.math.ec.rfc8032.Ed25519;

/**
 * Raw key bytes handed to a MAC or signer: a MAC key, or the 32-byte seed of an Ed25519 private
 * key.
 */
public class CipherParams extends KeyParam {
    public CipherParams(byte[] key) {
        super(key);
    }

    /** The Ed25519 public key of this private key seed. */
    public final PublicKeyParams publicKey() {
        byte[] publicKey = new byte[32];
        Ed25519.generatePublicKey(this.key, 0, publicKey, 0);
        return new PublicKeyParams(publicKey);
    }
}
