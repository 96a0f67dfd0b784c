package unnamed;

import java.security.SecureRandom;
import java.util.Arrays;

import org.bouncycastle.math.ec.rfc7748.X25519;

/**
 * DHKEM(X25519, HKDF-SHA256) of RFC 9180 in auth mode: the shared secret binds a fresh ephemeral
 * key, the recipient's key and the sender's static key, so only that sender could have made it.
 * The encapsulation is the ephemeral public key (32 bytes). Curve arithmetic is BouncyCastle's.
 */
public final class DhKem {
    private static final byte[] SUITE = {'K', 'E', 'M', 0x00, 0x20};
    private final SecureRandom random = new SecureRandom();

    /** Writes the encapsulation into enc and gives the shared secret (AuthEncap). */
    public final byte[] encapsulate(FixedKey32 senderPrivate, FixedKey32 recipientPublic, byte[] enc) {
        byte[] ephemeral = new byte[32];
        X25519.generatePrivateKey(this.random, ephemeral);
        byte[] dh = new byte[64];
        try {
            X25519.generatePublicKey(ephemeral, 0, enc, 0);
            agree(ephemeral, recipientPublic.keyBytes, dh, 0);
            agree(senderPrivate.keyBytes, recipientPublic.keyBytes, dh, 32);
            return sharedSecret(dh, Arrays.copyOf(enc, 32), recipientPublic.keyBytes, senderPrivate.publicKey().keyBytes);
        } finally {
            Arrays.fill(ephemeral, (byte) 0);
            Arrays.fill(dh, (byte) 0);
        }
    }

    /** The shared secret of an encapsulation made by senderPublic's holder for us (AuthDecap). */
    public final byte[] decapsulate(FixedKey32 recipientPrivate, FixedKey32 senderPublic, byte[] enc) {
        byte[] dh = new byte[64];
        try {
            agree(recipientPrivate.keyBytes, enc, dh, 0);
            agree(recipientPrivate.keyBytes, senderPublic.keyBytes, dh, 32);
            return sharedSecret(dh, Arrays.copyOf(enc, 32), recipientPrivate.publicKey().keyBytes, senderPublic.keyBytes);
        } finally {
            Arrays.fill(dh, (byte) 0);
        }
    }

    private static void agree(byte[] privateKey, byte[] publicKey, byte[] out, int offset) {
        // An all-zero result means a low-order public key.
        if (!X25519.calculateAgreement(privateKey, 0, publicKey, 0, out, offset)) {
            throw new IllegalArgumentException("Invalid X25519 public key");
        }
    }

    /** ExtractAndExpand over dh with kem_context = enc || pkR || pkS. */
    private static byte[] sharedSecret(byte[] dh, byte[] enc, byte[] recipientPublic, byte[] senderPublic) {
        byte[] context = Bytes.concat(Bytes.concat(enc, recipientPublic), senderPublic);
        byte[] prk = Sealing.labeledExtract(SUITE, new byte[0], "eae_prk", dh);
        try {
            return Sealing.labeledExpand(SUITE, prk, "shared_secret", context, 32);
        } finally {
            Arrays.fill(prk, (byte) 0);
        }
    }
}
