package unnamed;

import org.bouncycastle.crypto.AsymmetricCipherKeyPair;
import org.bouncycastle.crypto.hpke.HPKE;
import org.bouncycastle.crypto.params.X25519PrivateKeyParameters;
import org.bouncycastle.crypto.params.X25519PublicKeyParameters;

/**
 * The key-pair derivation of DHKEM(X25519, HKDF-SHA256) (RFC 9180, DeriveKeyPair): the same input
 * keying material always gives the same X25519 key pair. The settings are those of that KEM
 * (HKDF-SHA256, 32-byte keys); the derivation is handed on to BouncyCastle's HPKE.
 */
public final class KeyDeriver {
    public HpkeKdf kdf;
    public SessionKeyHolder params;
    public int keyLength;
    public int saltLength;
    public int parallelism;
    public DigestParent generator;

    /** The key pair for ikm: its private key as material, its public key as params. */
    public DictEncoder deriveKeyPair(byte[] ikm) {
        HPKE hpke = new HPKE(HPKE.mode_base, HPKE.kem_X25519_SHA256, HPKE.kdf_HKDF_SHA256, HPKE.aead_AES_GCM128);
        AsymmetricCipherKeyPair pair = hpke.deriveKeyPair(ikm);
        byte[] privateKey = ((X25519PrivateKeyParameters) pair.getPrivate()).getEncoded();
        FixedKey32 material = new FixedKey32(privateKey, 0);
        java.util.Arrays.fill(privateKey, (byte) 0);
        byte[] publicKey = ((X25519PublicKeyParameters) pair.getPublic()).getEncoded();
        return new DictEncoder(material, new FixedKey32(publicKey, 0));
    }

    /** The 32-byte encoding of a public key. */
    public byte[] encodePublicKey(FixedKey32 publicKey) {
        return publicKey.keyBytes.clone();
    }
}
