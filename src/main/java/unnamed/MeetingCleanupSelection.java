/*
 * Holds one selection's identifiers, policy and flags with private copies of a stored digest and
 * tag, and checks a caller's digest and tag material against them.
 */
package unnamed;

import java.security.MessageDigest;
import java.util.Arrays;

public final class MeetingCleanupSelection {
    public final String tenantId;
    public final String meetingId;
    public final String recordingId;
    public final RecoveryPhase policy;
    public final boolean enabled;
    public final String label;
    public final ReviewOutcome keyInfo;
    public final byte[] storedDigest;
    public final byte[] storedTag;

    public MeetingCleanupSelection(String tenantId, String meetingId, String recordingId, RecoveryPhase policy, boolean enabled, String label, byte[] digest, byte[] tag, ReviewOutcome keyInfo) {
        this.tenantId = tenantId;
        this.meetingId = meetingId;
        this.recordingId = recordingId;
        this.policy = policy;
        this.enabled = enabled;
        this.label = label;
        this.keyInfo = keyInfo;
        // The copies keep later changes to the caller's arrays from altering the stored values.
        this.storedDigest = Arrays.copyOf(digest, digest.length);
        this.storedTag = Arrays.copyOf(tag, tag.length);
    }

    // Both comparisons are constant-time
    public final boolean matches(byte[] digest, byte[] first, byte[] second) {
        if (MessageDigest.isEqual(this.storedDigest, digest)) {
            // The expected tag is the UTF-8 label bytes followed by first and then second,
            // concatenated as is; it is built only after the digest has matched.
            byte[] computed = ProtocolCodecs.concatBytes(ProtocolCodecs.encodeUtf8(this.label), first, second);
            if (MessageDigest.isEqual(this.storedTag, computed)) {
                return true;
            }
        }
        return false;
    }

    @Override
    public final String toString() {
        // Only the policy is shown; identifiers and stored bytes stay out of the text.
        return "MeetingCleanupSelection(" + this.policy + ")";
    }
}
