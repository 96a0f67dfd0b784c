package unnamed;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import javax.net.ssl.SSLParameters;
import javax.net.ssl.SSLSocket;

/**
 * Shared small helpers: bounds, checks, SHA-256, X25519 scalar clamping, DER private keys and the
 * TLS ALPN steps.
 */
public final class Clamp {
    private Clamp() {
    }

    public static int clamp(int value, int min, int max) {
        return FieldElement.clamp(value, min, max);
    }

    public static float clamp(float value, float min, float max) {
        return FieldElement.clamp(value, min, max);
    }

    /** Seals a meeting session's data for the target route (see RouteSealer). */
    public static byte[] dispatch(ExistingAccount account, EpochClock clock, int version, byte[] data, int purpose, byte[] key,
                                  Object serverTime, Route localRoute, IdentityKeyPair local, Store store, Route target) {
        return RouteSealer.seal(account, clock, version, data, purpose, key, serverTime, localRoute, local, store, target);
    }

    /** The service origin a route belongs to, or null (logged) when none or more than one match. */
    public static RecoveryServiceOrigin resolveMeta(DualHolder services, RecoveryStore2 route) {
        return services.findByNameAndKey(route);
    }

    public static void require(boolean condition) {
        if (!condition) {
            throw new IllegalArgumentException("Failed requirement.");
        }
    }

    /** A shared-note size or shape check: a false condition means the note is malformed. */
    public static void check(boolean condition) {
        if (!condition) {
            throw new NoteCryptoException(Context2.MALFORMED);
        }
    }

    /** Rejects the envelope for the given reason. */
    public static void fail(ConnectionState2 reason) {
        throw new EnvelopeRejectedException(reason);
    }

    public static byte[] digest(byte[] data) {
        try {
            return MessageDigest.getInstance("SHA-256").digest(data);
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * A copy of the 32-byte Ed25519 private key seed: the key itself, or the last 32 bytes of its
     * 48-byte PKCS#8 DER encoding.
     */
    public static byte[] clampScalar(byte[] key) {
        return java.util.Arrays.copyOfRange(key, key.length - 32, key.length);
    }

    /** The private key of a DER PKCS#8 PrivateKeyInfo (Ed25519 or X25519). */
    public static AsymmetricKey parsePrivateKey(byte[] encoded) {
        return DerKeyDecoder.a(encoded);
    }

    /** Copies the words into target at offset. */
    public static void copyAt(int offset, long[] words, long[] target) {
        System.arraycopy(words, 0, target, offset, words.length);
    }

    public static boolean applyParameters(SSLSocket socket, SSLParameters parameters) {
        return FieldElement.applyAlpn(socket, parameters);
    }

    public static String negotiatedProtocol(SSLSocket socket, boolean alpnEnabled) {
        return FieldElement.negotiatedProtocol(socket, alpnEnabled);
    }
}
