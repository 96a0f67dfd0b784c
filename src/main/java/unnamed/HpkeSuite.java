package unnamed;

import org.bouncycastle.crypto.hpke.HPKE;

/**
 * HPKE suite in base mode: DHKEM(X25519, HKDF-SHA256), HKDF-SHA256, AES-128-GCM.
 */
public final class HpkeSuite {
    final HPKE hpke = new HPKE(HPKE.mode_base, HPKE.kem_X25519_SHA256, HPKE.kdf_HKDF_SHA256, HPKE.aead_AES_GCM128);

    /** Sender context for the recipient's public key. */
    public HpkeSenderContext d(X25519PublicKey recipient, byte[] info) {
        return new HpkeSenderContext(hpke.setupBaseS(recipient.key, info));
    }

    /** Receiver context for the encapsulation, with the recipient's key pair. */
    public HpkeReceiverContext c(byte[] encapsulation, VariantPair keyPair, byte[] info) {
        return new HpkeReceiverContext(new HpkeAead(hpke.setupBaseR(encapsulation, keyPair.keyPair(), info)));
    }

    /** The key pair that DHKEM derives from the input keying material. */
    public VariantPair a(byte[] ikm) {
        org.bouncycastle.crypto.AsymmetricCipherKeyPair pair = hpke.deriveKeyPair(ikm);
        return new VariantPair(DerKeyDecoder.wrap(pair.getPublic()), DerKeyDecoder.wrap(pair.getPrivate()), 2);
    }
}
