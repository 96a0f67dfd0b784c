package unnamed;

import java.nio.ByteBuffer;
import java.util.Arrays;

import org.bouncycastle.crypto.AsymmetricCipherKeyPair;
import org.bouncycastle.crypto.InvalidCipherTextException;
import org.bouncycastle.crypto.hpke.HPKE;
import org.bouncycastle.crypto.hpke.HPKEContextWithEncapsulation;
import org.bouncycastle.crypto.params.X25519PrivateKeyParameters;
import org.bouncycastle.crypto.params.X25519PublicKeyParameters;

/**
 * The compact relation wire of a bootstrap: a 12-byte header, the 32-byte HPKE encapsulation and
 * the HPKE auth-mode ciphertext (DHKEM X25519, HKDF-SHA256, AES-128-GCM) of a fixed 2048-byte
 * plaintext, so every wire is 2108 bytes. The plaintext is the attempt's length as four bytes,
 * its canonical encoding and zero padding. The endpoint binding is the HPKE info and the header
 * the associated data, so a wire opens only for the same pair of identities and devices.
 */
public final class RelationSealer {
    public static final byte[] COMPACT_HEADER = "LSSP-B1-RW/1".getBytes(java.nio.charset.StandardCharsets.US_ASCII);
    public static final int PLAINTEXT_SIZE = 2048;

    private RelationSealer() {
    }

    private static HPKE hpke() {
        return new HPKE(HPKE.mode_auth, HPKE.kem_X25519_SHA256, HPKE.kdf_HKDF_SHA256, HPKE.aead_AES_GCM128);
    }

    /** Seals a still valid attempt from the local identity to the peer's encryption key. */
    public static byte[] seal(RelationAttempt attempt, IdentityKeyPair local, IdentityRecord peer, RelationEndpoints binding, long now) {
        if (!attempt.isValidAt(now)) {
            ErrorReporter.report("EXPIRED", "Relation attempt is no longer valid", null);
            return null;
        }
        byte[] encoded = attempt.encode();
        if (encoded.length > PLAINTEXT_SIZE - 4) {
            ErrorReporter.report("TOO_LARGE", "Relation attempt does not fit the compact wire", null);
            return null;
        }
        byte[] plaintext = ByteBuffer.allocate(PLAINTEXT_SIZE).putInt(encoded.length).put(encoded).array();
        X25519PrivateKeyParameters senderKey = new X25519PrivateKeyParameters(local.x25519PrivateKey.keyBytes, 0);
        try {
            HPKEContextWithEncapsulation context = hpke().setupAuthS(
                    new X25519PublicKeyParameters(peer.encryptionKey.key, 0),
                    binding.encode().toBytes(),
                    new AsymmetricCipherKeyPair(senderKey.generatePublicKey(), senderKey));
            byte[] ciphertext = context.seal(COMPACT_HEADER, plaintext);
            byte[] enc = context.getEncapsulation();
            return ByteBuffer.allocate(COMPACT_HEADER.length + enc.length + ciphertext.length)
                    .put(COMPACT_HEADER).put(enc).put(ciphertext).array();
        } catch (Exception e) {
            throw new IllegalStateException("Relation attempt sealing failed", e);
        } finally {
            Arrays.fill(plaintext, (byte) 0);
            Arrays.fill(encoded, (byte) 0);
        }
    }

    /**
     * Opens the encapsulation and ciphertext of a wire sealed by peer for local under the given
     * binding bytes, and gives the attempt's encoding without its padding.
     */
    public static byte[] open(byte[] enc, byte[] ciphertext, byte[] binding, IdentityKeyPair local, IdentityRecord peer) {
        byte[] plaintext = new HpkeFactory().openAuth(enc, local.x25519PrivateKey, peer.encryptionKey, binding)
                .context.open(ciphertext.length, false, COMPACT_HEADER, ciphertext);
        try {
            int length = plaintext.length == PLAINTEXT_SIZE ? ByteBuffer.wrap(plaintext).getInt() : -1;
            if (length < 1 || length > PLAINTEXT_SIZE - 4) {
                throw new IllegalStateException("Invalid relation attempt padding");
            }
            return Arrays.copyOfRange(plaintext, 4, 4 + length);
        } finally {
            Arrays.fill(plaintext, (byte) 0);
        }
    }
}
