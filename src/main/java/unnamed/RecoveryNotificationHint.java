/*
 * Validates a 97-byte hint payload tied to a sequence number and serialises it again with a
 * three-byte header; toString hides the content.
 */
package unnamed;

import java.math.BigInteger;
import java.security.MessageDigest;
import java.util.Arrays;

public final class RecoveryNotificationHint {
    public final int sequence;
    public final byte[] payload;

    public RecoveryNotificationHint(int sequence, byte[] payload) {
        this.sequence = sequence;
        this.payload = Arrays.copyOf(payload, payload.length);
        // Accepted only for sequence 1 to 65535, exactly 97 payload bytes and a leading byte of 1;
        // the rest splits into three 32-byte parts at offsets 1, 33 and 65.
        if (1 <= sequence && sequence < 65536 && this.payload.length == 97 && this.payload[0] == 1) {
            byte[] scalar = ByteArrays.slice(this.payload, 1, 33);
            byte[] requesterPublicKey = ByteArrays.slice(this.payload, 33, 65);
            byte[] owlReadEphemeralPublicKey = ByteArrays.slice(this.payload, 65, 97);
            BigInteger prime = Curve25519Utils.FIELD_PRIME;
            // The clamped scalar must equal the third part byte for byte, and
            // MessageDigest.isEqual compares in time that does not depend on where the bytes
            // differ.
            byte[] canonicalOwlPublicKey = Curve25519Utils.clampScalar(scalar);
            try {
                if (!Curve25519Utils.isValidPublicKey(requesterPublicKey) || !Curve25519Utils.isValidPublicKey(owlReadEphemeralPublicKey)) {
                    throw new IllegalArgumentException("Failed requirement.");
                }
                if (!MessageDigest.isEqual(canonicalOwlPublicKey, owlReadEphemeralPublicKey)) {
                    throw new IllegalArgumentException("Failed requirement.");
                }
            } finally {
                // The slices and the derived key are zeroed on both success and failure.
                Arrays.fill(scalar, 0, scalar.length, (byte) 0);
                Arrays.fill(requesterPublicKey, 0, requesterPublicKey.length, (byte) 0);
                Arrays.fill(owlReadEphemeralPublicKey, 0, owlReadEphemeralPublicKey.length, (byte) 0);
                Arrays.fill(canonicalOwlPublicKey, 0, 32, (byte) 0);
            }
        } else {
            ErrorReporter.fail("Failed requirement.");
            throw null;
        }
    }

    public final byte[] encode() {
        // The header is 0x01 followed by the sequence in two big-endian bytes, e.g. 300 gives 01
        // 01 2C, and then the 97-byte payload, 100 bytes in all.
        return ByteArrays.concat(new byte[]{(byte) 1, (byte) (sequence >>> 8), (byte) sequence}, payload);
    }

    /** The encoded hint in a fresh array, which the caller may wipe. */
    public final byte[] copyBytes() {
        return encode();
    }

    @Override
    public final String toString() {
        return "RecoveryNotificationHint(REDACTED)";
    }
}
