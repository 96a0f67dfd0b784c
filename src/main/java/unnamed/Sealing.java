package unnamed;

import java.nio.charset.StandardCharsets;

import org.bouncycastle.crypto.digests.SHA256Digest;
import org.bouncycastle.crypto.generators.HKDFBytesGenerator;
import org.bouncycastle.crypto.hpke.AEAD;
import org.bouncycastle.crypto.hpke.HPKE;
import org.bouncycastle.crypto.macs.HMac;
import org.bouncycastle.crypto.params.HKDFParameters;
import org.bouncycastle.crypto.params.KeyParameter;

/**
 * HPKE (RFC 9180) taken apart into its KEM and its key schedule, for the suite the live call
 * profile names (DHKEM(X25519, HKDF-SHA256), HKDF-SHA256, AES-128-GCM): kem gives the shared
 * secret, sender and receiver schedule it with the mode and info into an AEAD context. The
 * labelled HKDF steps follow the RFC; the hash, the curve and the AEAD are BouncyCastle's, so a
 * context set up here opens what HpkeFactory seals in the same mode, and the other way round.
 */
public final class Sealing {
    private static final byte[] VERSION = "HPKE-v1".getBytes(StandardCharsets.US_ASCII);
    private static final byte[] SUITE = {'H', 'P', 'K', 'E', 0x00, 0x20, 0x00, 0x01, 0x00, 0x01};

    public final DhKem kem = new DhKem();

    public final SealingContext sender(byte mode, byte[] sharedSecret, byte[] info) {
        return schedule(mode, sharedSecret, info);
    }

    public final SealingContext receiver(byte mode, byte[] sharedSecret, byte[] info) {
        return schedule(mode, sharedSecret, info);
    }

    /**
     * An auth mode sender in one step (HpkeFactory): sealed to recipient's public key, bound to
     * sender's key pair and to info; its encapsulated key goes to the recipient with the
     * ciphertext.
     */
    public final HpkeSender sender(Object recipientPublicKey, Object senderPrivateKey, byte[] info) {
        return new HpkeFactory().setupAuthSender(recipientPublicKey, info, senderPrivateKey);
    }

    /** The key schedule of RFC 9180 section 5.1 with no pre-shared key. */
    private static SealingContext schedule(byte mode, byte[] sharedSecret, byte[] info) {
        byte[] none = new byte[0];
        byte[] pskIdHash = labeledExtract(SUITE, none, "psk_id_hash", none);
        byte[] infoHash = labeledExtract(SUITE, none, "info_hash", info);
        byte[] context = Bytes.concat(Bytes.concat(new byte[]{mode}, pskIdHash), infoHash);
        byte[] secret = labeledExtract(SUITE, sharedSecret, "secret", none);
        byte[] key = labeledExpand(SUITE, secret, "key", context, 16);
        byte[] baseNonce = labeledExpand(SUITE, secret, "base_nonce", context, 12);
        java.util.Arrays.fill(secret, (byte) 0);
        return new SealingContext(HpkeContext.of(new AEAD(HPKE.aead_AES_GCM128, key, baseNonce)));
    }

    static byte[] labeledExtract(byte[] suite, byte[] salt, String label, byte[] ikm) {
        byte[] labeled = Bytes.concat(Bytes.concat(Bytes.concat(VERSION, suite), label.getBytes(StandardCharsets.US_ASCII)), ikm);
        HMac mac = new HMac(new SHA256Digest());
        // An empty salt stands for HashLen zero bytes, which HMAC pads to the same key.
        mac.init(new KeyParameter(salt.length == 0 ? new byte[32] : salt));
        mac.update(labeled, 0, labeled.length);
        byte[] prk = new byte[32];
        mac.doFinal(prk, 0);
        return prk;
    }

    static byte[] labeledExpand(byte[] suite, byte[] prk, String label, byte[] info, int length) {
        byte[] prefix = {(byte) (length >>> 8), (byte) length};
        byte[] labeled = Bytes.concat(Bytes.concat(Bytes.concat(Bytes.concat(prefix, VERSION), suite),
                label.getBytes(StandardCharsets.US_ASCII)), info);
        HKDFBytesGenerator hkdf = new HKDFBytesGenerator(new SHA256Digest());
        hkdf.init(HKDFParameters.skipExtractParameters(prk, labeled));
        byte[] out = new byte[length];
        hkdf.generateBytes(out, 0, length);
        return out;
    }
}
