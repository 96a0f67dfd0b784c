/*
 * Carries a put of sealed bytes for one session and direction, checks sizes in the constructor and
 * compares by array contents. retainForMs is the constant 45000 rather than a field, yet it takes
 * part in hashCode and toString.
 */
package unnamed;

import java.util.Arrays;

public final class PutRequest {
    public final byte[] sessionId;
    public final int direction;
    public final byte[] envelopeId;
    public final byte[] sealedBytes;

    public PutRequest(int direction, byte[] sessionId, byte[] envelopeId, byte[] sealedBytes) {
        this.sessionId = sessionId;
        this.direction = direction;
        this.envelopeId = envelopeId;
        this.sealedBytes = sealedBytes;
        // Rules: sessionId and envelopeId are exactly 16 bytes, and direction is 0 or 1. A null
        // array throws at .length.
        if (!(sessionId.length == 16)) {
            ErrorReporter.fail("Failed requirement.");
            throw null;
        }
        if (!(direction >= 0 && direction < 2)) {
            ErrorReporter.fail("Failed requirement.");
            throw null;
        }
        if (!(envelopeId.length == 16)) {
            ErrorReporter.fail("Failed requirement.");
            throw null;
        }
        int length = sealedBytes.length;
        // The upper bound is exclusive, so 4096 bytes pass and 4097 fail; an empty array fails
        // too.
        if (!(1 <= length && length < 4097)) {
            ErrorReporter.fail("Failed requirement.");
            throw null;
        }
    }

    public final boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof PutRequest)) {
            return false;
        }
        PutRequest putRequest = (PutRequest) obj;
        // Arrays are compared by content, so two requests built from equal but distinct arrays are
        // equal.
        return Arrays.equals(this.sessionId, putRequest.sessionId) && this.direction == putRequest.direction && Arrays.equals(this.envelopeId, putRequest.envelopeId) && Arrays.equals(this.sealedBytes, putRequest.sealedBytes);
    }

    public final int hashCode() {
        // The constant 45000 is mixed in between envelopeId and sealedBytes, as though it were a
        // field.
        return Arrays.hashCode(this.sealedBytes) + HashUtil.hashInts(45000, HashUtil.hashBytes(this.envelopeId, HashUtil.hashInts(this.direction, Arrays.hashCode(this.sessionId) * 31, 31), 31), 31);
    }

    public final String toString() {
        return "PutRequest(sessionId=" + Arrays.toString(this.sessionId) + ", direction=" + this.direction + ", envelopeId=" + Arrays.toString(this.envelopeId) + ", retainForMs=" + Details.toUnsignedString(45000) + ", sealedBytes=" + Arrays.toString(this.sealedBytes) + ")";
    }
}
