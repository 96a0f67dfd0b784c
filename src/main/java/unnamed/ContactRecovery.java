package unnamed;

import java.util.Arrays;

/**
 * The recovery a contact has accepted for one of your devices: which certificate and device,
 * which identity, over which relation, for which request, and the hash of the exchange's
 * transcript. requestId is 16 bytes, the digests 32.
 */
public final class ContactRecovery {
    public final byte[] certificateDigest;
    public final String deviceId;
    public final byte[] identityDigest;
    public final byte[] relationId;
    public final byte[] requestId;
    public final byte[] transcriptHash;

    public ContactRecovery(byte[] certificateDigest, String deviceId, byte[] identityDigest, byte[] relationId,
            byte[] requestId, byte[] transcriptHash) {
        deviceId.getClass();
        this.certificateDigest = Arrays.copyOf(certificateDigest, certificateDigest.length);
        this.deviceId = deviceId;
        this.identityDigest = Arrays.copyOf(identityDigest, identityDigest.length);
        this.relationId = Arrays.copyOf(relationId, relationId.length);
        this.requestId = Arrays.copyOf(requestId, requestId.length);
        this.transcriptHash = Arrays.copyOf(transcriptHash, transcriptHash.length);
    }

    @Override
    public final boolean equals(Object other) {
        if (this == other) {
            return true;
        }
        if (!(other instanceof ContactRecovery)) {
            return false;
        }
        ContactRecovery that = (ContactRecovery) other;
        return Arrays.equals(certificateDigest, that.certificateDigest) && deviceId.equals(that.deviceId)
                && Arrays.equals(identityDigest, that.identityDigest) && Arrays.equals(relationId, that.relationId)
                && Arrays.equals(requestId, that.requestId) && Arrays.equals(transcriptHash, that.transcriptHash);
    }

    @Override
    public final int hashCode() {
        int result = Arrays.hashCode(certificateDigest);
        result = result * 31 + deviceId.hashCode();
        result = result * 31 + Arrays.hashCode(identityDigest);
        result = result * 31 + Arrays.hashCode(relationId);
        result = result * 31 + Arrays.hashCode(requestId);
        return result * 31 + Arrays.hashCode(transcriptHash);
    }

    @Override
    public final String toString() {
        return "ContactRecovery(REDACTED)";
    }
}
