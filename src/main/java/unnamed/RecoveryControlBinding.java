/*
 * Holds the identifiers that bind a recovery control exchange to two accounts: their devices,
 * certificate digests, the prior relation, a locator, a request id and a transcript hash. The
 * constructor wraps and checks every input. toEncodedRecord writes the fields as a CBOR map keyed
 * by field name. withLocator rebuilds the binding with a new locator, so every check runs again.
 */
package unnamed;

import java.util.Arrays;

public final class RecoveryControlBinding {
    public final ImmutableBytes accountId;
    public final ImmutableBytes peerAccountId;
    public final String deviceId;
    public final String peerDeviceId;
    public final ImmutableBytes certificateDigest;
    public final ImmutableBytes peerCertificateDigest;
    public final ImmutableBytes priorRelationId;
    public final ImmutableBytes locator;
    public final ImmutableBytes requestId;
    public final ImmutableBytes transcriptHash;

    public RecoveryControlBinding(byte[] accountId, byte[] peerAccountId, String deviceId, String peerDeviceId, byte[] certificateDigest, byte[] peerCertificateDigest, byte[] priorRelationId, byte[] locator, byte[] requestId, byte[] transcriptHash) {
        boolean valid;
        this.deviceId = deviceId;
        this.peerDeviceId = peerDeviceId;
        // Each byte input is wrapped at a fixed length: 16 bytes for requestId and 32 for every
        // other field.
        this.accountId = RecoverySchema.wrapFixed(32, accountId);
        this.peerAccountId = RecoverySchema.wrapFixed(32, peerAccountId);
        this.certificateDigest = RecoverySchema.wrapFixed(32, certificateDigest);
        this.peerCertificateDigest = RecoverySchema.wrapFixed(32, peerCertificateDigest);
        this.priorRelationId = RecoverySchema.wrapFixed(32, priorRelationId);
        this.locator = RecoverySchema.wrapFixed(32, locator);
        this.requestId = RecoverySchema.wrapFixed(16, requestId);
        this.transcriptHash = RecoverySchema.wrapFixed(32, transcriptHash);
        RegexPattern re2Regex = RecoverySchema.idPattern;
        boolean deviceIdValid = re2Regex.matches2(deviceId);
        // Both device ids must match RecoverySchema.idPattern; if either fails, requireSchema
        // fails.
        if (deviceIdValid && re2Regex.matches2(peerDeviceId)) {
            valid = true;
        } else {
            valid = false;
        }
        RecoverySchema.requireSchema(valid);
        // The two account ids are compared by content and must differ, otherwise the binding fails
        // with CONTEXT_MISMATCH.
        RecoverySchema.require(!Arrays.equals(accountId, peerAccountId), CapsuleError.CONTEXT_MISMATCH);
    }

    public CborMap toEncodedRecord() {
        // Keys are the field names; byte fields become CBOR byte strings and device ids become
        // string values.
        return RecoverySchema.toCbor(Lists.of(new ValuePair[]{new ValuePair("accountId", new CborByteString(this.accountId.getBytes())), new ValuePair("peerAccountId", new CborByteString(this.peerAccountId.getBytes())), new ValuePair("deviceId", new StringValue2(this.deviceId)), new ValuePair("peerDeviceId", new StringValue2(this.peerDeviceId)), new ValuePair("certificateDigest", new CborByteString(this.certificateDigest.getBytes())), new ValuePair("peerCertificateDigest", new CborByteString(this.peerCertificateDigest.getBytes())), new ValuePair("priorRelationId", new CborByteString(this.priorRelationId.getBytes())), new ValuePair("locator", new CborByteString(this.locator.getBytes())), new ValuePair("requestId", new CborByteString(this.requestId.getBytes())), new ValuePair("transcriptHash", new CborByteString(this.transcriptHash.getBytes()))}));
    }

    public RecoveryControlBinding withLocator(byte[] locator) {
        // The new locator goes through the same 32-byte wrap, and the rest of the binding passes
        // every check again.
        return new RecoveryControlBinding(this.accountId.getBytes(), this.peerAccountId.getBytes(), this.deviceId, this.peerDeviceId, this.certificateDigest.getBytes(), this.peerCertificateDigest.getBytes(), this.priorRelationId.getBytes(), locator, this.requestId.getBytes(), this.transcriptHash.getBytes());
    }

    public String toString() {
        // Identifiers and digests are kept out of the text form.
        return "RecoveryControlBinding(REDACTED)";
    }
}
