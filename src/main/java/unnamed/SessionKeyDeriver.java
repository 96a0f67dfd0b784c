/*
 * Derives keys through labelled HMAC steps: a receipt MAC over a message, and a session bundle of
 * scope, encryption and signing keys plus a public key computed from the signing key. Each label
 * is prefixed to the context, so every derived key comes from distinct input. Temporary key arrays
 * are zeroed on both the success and the failure paths.
 */
package unnamed;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Arrays;
import java.util.Iterator;

public final class SessionKeyDeriver {
    public final Action2 cache;

    public SessionKeyDeriver() {
        ByteEncoder byteEncoder = new ByteEncoder(10);
        this.cache = byteEncoder;
    }

    public static byte[] deriveReceiptKey(byte[] secret, byte[] context, byte[] salt, byte[] message) throws NoSuchAlgorithmException {
        // The MAC key is itself derived from the secret and salt under the receipt-key label, so
        // the MAC is never keyed with the raw secret.
        byte[] receiptKey = ProtocolCodec.hmacDerive(secret, salt, ByteArrays.concat(ProtocolCodec.noticeBytes("receipt-key"), context));
        try {
            // The MAC input is the receipt label, context and salt followed by the SHA-256 digest
            // of the message, so a message of any size is bound through a fixed 32-byte hash.
            byte[] label = ByteArrays.concat(ByteArrays.concat(ProtocolCodec.noticeBytes("receipt"), context), salt);
            byte[] digest = MessageDigest.getInstance("SHA-256").digest(message);
            return ProtocolCodec.hmacSha256(receiptKey, ByteArrays.concat(label, digest));
        }
        finally {
            // Runs even when the digest lookup throws NoSuchAlgorithmException, so the derived key
            // is zeroed in every case.
            Arrays.fill(receiptKey, 0, receiptKey.length, (byte)0);
        }
    }

    /** The receipt MAC of a notice envelope; see deriveReceiptKey. */
    public static byte[] derive(byte[] secret, byte[] context, byte[] salt, byte[] message) throws NoSuchAlgorithmException {
        return deriveReceiptKey(secret, context, salt, message);
    }

    // Derives scope, encryption and signing keys; intermediate key material is wiped afterwards.
    public final SecureSessionBundle deriveSession(byte[] rootKey, byte[] salt, byte[] context, byte[] sessionSecret) {
        // Each of the four inputs must be exactly 32 bytes; the first one that is not ends the
        // call with null after a report, before any derivation starts.
        Iterator iterator = Lists.of(new byte[][]{rootKey, salt, context, sessionSecret}).iterator();
        while (iterator.hasNext()) {
            if (((byte[]) iterator.next()).length != 32) {
                Logger.report("Failed requirement.");
                return null;
            }
        }
        byte[] scopeKey = ProtocolCodec.hmacDerive(rootKey, salt, ByteArrays.concat(ProtocolCodec.noticeBytes("scope"), context));
        // The encryption and signing keys come from the same session secret and scope key and
        // differ only by their label.
        byte[] encryptionKey = ProtocolCodec.hmacDerive(sessionSecret, scopeKey, ByteArrays.concat(ProtocolCodec.noticeBytes("encryption"), context));
        byte[] signingKey = ProtocolCodec.hmacDerive(sessionSecret, scopeKey, ByteArrays.concat(ProtocolCodec.noticeBytes("signing"), context));
        byte[] publicKey = null;
        try {
            if (signingKey.length != 32) {
                throw new IllegalArgumentException("Failed requirement.");
            }
            // The seed is a copy of the signing key, which the length check above guarantees is
            // exactly 32 bytes.
            byte[] seed = new byte[32];
            System.arraycopy(signingKey, 0, seed, 0, 32);
            Limbs limbs;
            synchronized (seed) {
                limbs = BinaryReader.derive(seed);
            }
            byte[] derived = new byte[32];
            // The 32-byte encoding of the derived limbs becomes the public key placed in the
            // binding.
            BinaryReader.encode(limbs, derived);
            publicKey = derived;
            SecureSessionBundle bundle = new SecureSessionBundle(new NoticeKeyBinding(context, scopeKey, encryptionKey, derived), signingKey);
            Arrays.fill(scopeKey, 0, scopeKey.length, (byte)0);
            Arrays.fill(encryptionKey, 0, encryptionKey.length, (byte)0);
            Arrays.fill(signingKey, 0, signingKey.length, (byte)0);
            Arrays.fill(derived, 0, 32, (byte)0);
            return bundle;
        }
        catch (Throwable throwable) {
            // Zeroes every key created so far, the public key only if it was produced, then passes
            // the original throwable on unchanged.
            Arrays.fill(scopeKey, 0, scopeKey.length, (byte)0);
            Arrays.fill(encryptionKey, 0, encryptionKey.length, (byte)0);
            Arrays.fill(signingKey, 0, signingKey.length, (byte)0);
            if (publicKey != null) {
                Arrays.fill(publicKey, 0, publicKey.length, (byte)0);
            }
            throw rethrow(throwable);
        }
    }

    // Rethrows any throwable without declaring it.
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        // The cast to T is erased, so the original throwable propagates as is; the
        // RuntimeException return type only lets callers write throw rethrow(...) so the compiler
        // sees that branch end.
        throw (T) thrown;
    }
}
