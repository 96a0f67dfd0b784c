package unnamed;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;

import javax.crypto.Cipher;
import javax.crypto.spec.GCMParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * Reads and opens the sealed bundles a meeting peer sends. The bundle is a 12-byte AES-GCM nonce
 * followed by the ciphertext; the key is
 * SHA-256 over the offer key, the transport key and the peer's public key; the peer handle's
 * payload is the associated data; the plaintext holds, length-prefixed or fixed-size in this
 * order, the sender identity (version, person id, signing and encryption key DER), the sender's
 * route id, the route id the bundle is for and its expiry (clock milliseconds).
 */
public final class CodecUtils {
    private static final int NONCE_LENGTH = 12;

    private CodecUtils() {
    }

    public static SealedBundle decodeBundle(byte[] encoded) {
        if (encoded.length <= NONCE_LENGTH + 16) {
            throw new IllegalArgumentException("Sealed bundle too short");
        }
        return new SealedBundle(Arrays.copyOf(encoded, NONCE_LENGTH), Arrays.copyOfRange(encoded, NONCE_LENGTH, encoded.length));
    }

    public static BundleOpening open(SealedBundle bundle, OfferKey offerKey, PeerTransportKey transport, byte[] payload, Object now) {
        long time = ((Number) now).longValue();
        byte[] key = null;
        byte[] plaintext = null;
        try {
            key = RelayProtocol.sha256(offerKey.bytes, transport.key.bytes, transport.peer.publicKey);
            Cipher cipher = Cipher.getInstance("AES/GCM/NoPadding");
            cipher.init(Cipher.DECRYPT_MODE, new SecretKeySpec(key, "AES"), new GCMParameterSpec(128, bundle.nonce));
            cipher.updateAAD(payload);
            plaintext = cipher.doFinal(bundle.ciphertext);
            DataInputStream in = new DataInputStream(new ByteArrayInputStream(plaintext));
            int version = in.readInt();
            String personId = new String(readField(in), StandardCharsets.UTF_8);
            IdentityRecord identity = new IdentityRecord(version, new HexDigest(personId), readField(in), readField(in));
            String senderRoute = new String(readField(in), StandardCharsets.UTF_8);
            String routeId = new String(readField(in), StandardCharsets.UTF_8);
            long expiresAt = in.readLong();
            if (time >= expiresAt) {
                throw new IllegalStateException("Sealed bundle expired");
            }
            return new BundleOpening(new OpenedBundle(new Route(identity, senderRoute, new byte[0]), routeId, expiresAt), time);
        } catch (java.security.GeneralSecurityException | IOException e) {
            throw new IllegalArgumentException("Sealed bundle does not open", e);
        } finally {
            if (key != null) {
                Arrays.fill(key, (byte) 0);
            }
            if (plaintext != null) {
                Arrays.fill(plaintext, (byte) 0);
            }
        }
    }

    private static byte[] readField(DataInputStream in) throws IOException {
        int length = in.readInt();
        if (length < 0 || length > in.available()) {
            throw new IOException("Bad field length");
        }
        byte[] field = new byte[length];
        in.readFully(field);
        return field;
    }
}
