/*
 * Checks or derives a digest over subject bytes with a held secret, choosing by mode. Mode 1
 * derives a receipt key from the recipient key, both subjects and the secret, then compares it
 * with the expected digest. Any other mode hashes the secret, the sender subject and the stored
 * bytes with SHA-256 and returns the formatted hash. clearOnError wipes both held arrays after a
 * failure.
 */
package unnamed;

import java.security.MessageDigest;
import java.util.Arrays;

public final class NoteDigestCheck implements BinaryOperation, Processor {
    public final int mode;
    public final byte[] secret;
    public final byte[] expectedDigest;

    public NoteDigestCheck(byte[] secret, byte[] expectedDigest, SessionKeyDeriver deriver) {
        this.mode = 1;
        this.secret = secret;
        this.expectedDigest = expectedDigest;
    }

    public NoteDigestCheck(int mode, byte[] secret, byte[] expectedDigest) {
        this.mode = mode;
        this.secret = secret;
        this.expectedDigest = expectedDigest;
    }

    @Override
    public final Object checkDigest(Object recipientSubjectBytes,
                                    Object senderSubjectBytes,
                                    Object recipientPublicKey,
                                    Object senderAgreementKey) {
        try {
            byte[] recipientSubject = (byte[]) recipientSubjectBytes;
            byte[] senderSubject = (byte[]) senderSubjectBytes;
            byte[] recipientKey = (byte[]) recipientPublicKey;

            if (mode == 1) {
                // Wrong sizes return false instead of throwing, so a bad secret reads as a
                // mismatch.
                if (secret.length != 256 || expectedDigest.length != 32) {
                    return false;
                }

                byte[] digest = SessionKeyDeriver.deriveReceiptKey(
                        recipientKey,
                        recipientSubject,
                        senderSubject,
                        secret);

                try {
                    // MessageDigest.isEqual checks every byte, even after a difference. The
                    // finally block wipes the derived key whether or not the comparison throws.
                    return MessageDigest.isEqual(digest, expectedDigest);
                } finally {
                    Arrays.fill(digest, 0, digest.length, (byte) 0);
                }
            }

            // Any other mode hashes secret, sender subject and the stored bytes and formats the hash.
            byte[] hash = MessageDigest.getInstance("SHA-256").digest(
                    ByteArrays.concat(ByteArrays.concat(secret, senderSubject), expectedDigest));
            return ByteArrays.join(hash, new ByteHexFormatter(11));
        } catch (Throwable error) {
            // This passes checked exceptions through unchanged, such as the one getInstance can
            // throw.
            throw sneakyThrow(error);
        }
    }

    @Override
    public final Object clearOnError(Object key, Object error) {
        // The wipe happens only when an error is given. The constructor stores the caller's arrays
        // directly, so the caller sees the zeroed bytes.
        if (error != null) {
            Arrays.fill(secret, 0, secret.length, (byte) 0);
            Arrays.fill(expectedDigest, 0, expectedDigest.length, (byte) 0);
        }
        return Unit.INSTANCE;
    }

    // Rethrows checked exceptions without declaring them.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
