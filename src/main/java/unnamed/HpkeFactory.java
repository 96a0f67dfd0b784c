package unnamed;

import org.bouncycastle.crypto.AsymmetricCipherKeyPair;
import org.bouncycastle.crypto.hpke.HPKE;
import org.bouncycastle.crypto.params.AsymmetricKeyParameter;
import org.bouncycastle.crypto.params.X25519PrivateKeyParameters;
import org.bouncycastle.crypto.params.X25519PublicKeyParameters;

/**
 * HPKE (RFC 9180) with DHKEM(X25519, HKDF-SHA256), HKDF-SHA256 and AES-128-GCM (suite 0x0020,
 * 0x0001, 0x0001, as the live envelope and bootstrap profiles name it), handing on
 * to BouncyCastle. Base mode seals to a public key; auth mode also binds the sender's key pair.
 */
public final class HpkeFactory {
    private final HPKE base = new HPKE(HPKE.mode_base, HPKE.kem_X25519_SHA256, HPKE.kdf_HKDF_SHA256, HPKE.aead_AES_GCM128);
    private final HPKE auth = new HPKE(HPKE.mode_auth, HPKE.kem_X25519_SHA256, HPKE.kdf_HKDF_SHA256, HPKE.aead_AES_GCM128);

    public final HpkeSender setupSender(Object recipientPublicKey, byte[] info) {
        return new HpkeSender(this.base.setupBaseS(publicKey(recipientPublicKey), info));
    }

    /** Auth mode sender: only the holder of sender's private key could have sealed what it seals. */
    public final HpkeSender setupAuthSender(Object recipientPublicKey, byte[] info, Object sender) {
        return new HpkeSender(this.auth.setupAuthS(publicKey(recipientPublicKey), info, keyPair(sender)));
    }

    public final HpkeResult setupReceiver(byte[] enc, Object recipient, byte[] info) {
        return new HpkeResult(new HpkeContext(this.base.setupBaseR(enc, keyPair(recipient), info)));
    }

    public final HpkeResult open(byte[] enc, Object recipient, byte[] info) {
        return setupReceiver(enc, recipient, info);
    }

    /**
     * Auth mode recipient: opens only what the holder of senderPublicKey's private key sealed.
     */
    public final HpkeResult openAuth(byte[] enc, Object recipient, Object senderPublicKey, byte[] info) {
        return new HpkeResult(new HpkeContext(this.auth.setupAuthR(enc, keyPair(recipient), info, publicKey(senderPublicKey))));
    }

    private static AsymmetricKeyParameter publicKey(Object key) {
        return new X25519PublicKeyParameters(keyBytes(key), 0);
    }

    /** A key pair holder gives its private part; the public part is derived from it. */
    private static AsymmetricCipherKeyPair keyPair(Object key) {
        if (key instanceof CertificateBase) {
            key = ((CertificateBase) key).key;
        }
        X25519PrivateKeyParameters privateKey = new X25519PrivateKeyParameters(keyBytes(key), 0);
        return new AsymmetricCipherKeyPair(privateKey.generatePublicKey(), privateKey);
    }

    private static byte[] keyBytes(Object key) {
        if (key instanceof byte[]) {
            return (byte[]) key;
        }
        if (key instanceof HpkeKey) {
            return ((HpkeKey) key).key;
        }
        if (key instanceof Handle) {
            return keyBytes(((Handle) key).value);
        }
        if (key instanceof ByteBlock) {
            return ((ByteBlock) key).bytes;
        }
        if (key instanceof FixedKey32) {
            return ((FixedKey32) key).keyBytes;
        }
        throw new IllegalArgumentException("unsupported HPKE key");
    }
}
