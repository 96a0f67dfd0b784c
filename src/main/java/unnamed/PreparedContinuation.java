package unnamed;

/**
 * Value type for a prepared continuation. accountId, verifiedKit and verifiedBody must be
 * non-null. The other fields may be null.
 */
public final class PreparedContinuation {
    public final RecoveryToken approval;
    public final Long revision;
    public final String accountId;
    public final long epoch;
    public final String certificateDigest;
    public final String verifiedKit;
    public final String verifiedBody;
    // The kit steps read the verified kit as kitId and primaryTag, the verified body as
    // secondaryTag, the certificate digest as fingerprint, and find the record by the epoch
    // (recordId) and account id (label).
    public final String kitId;
    public final String primaryTag;
    public final String secondaryTag;
    public final String fingerprint;
    public final long recordId;
    public final String label;

    public PreparedContinuation(RecoveryToken approval, Long revision, String accountId, long epoch, String certificateDigest, String verifiedKit, String verifiedBody) {
        accountId.getClass();
        verifiedKit.getClass();
        verifiedBody.getClass();
        this.approval = approval;
        this.revision = revision;
        this.accountId = accountId;
        this.epoch = epoch;
        this.certificateDigest = certificateDigest;
        this.verifiedKit = verifiedKit;
        this.verifiedBody = verifiedBody;
        this.kitId = this.primaryTag = verifiedKit;
        this.secondaryTag = verifiedBody;
        this.fingerprint = certificateDigest;
        this.recordId = epoch;
        this.label = accountId;
    }

    /**
     * Combines the fields with multiplier 31. A null revision contributes 0.
     */
    public int hashCode() {
        return this.verifiedBody.hashCode() + HashUtil.hashString(HashUtil.hashString(HashUtil.hashLong(HashUtil.hashString(((this.approval.hashCode() * 31) + (this.revision == null ? 0 : this.revision.hashCode())) * 31, 31, this.accountId), 31, this.epoch), 31, this.certificateDigest), 31, this.verifiedKit);
    }

    /**
     * approval is compared by reference. All other fields are compared by value.
     */
    public boolean equals(Object obj) {
        if (this != obj) {
            if (obj instanceof PreparedContinuation) {
                PreparedContinuation preparedContinuation = (PreparedContinuation) obj;
                if (this.approval == preparedContinuation.approval && Objects2.equal(this.revision, preparedContinuation.revision) && Objects2.equal(this.accountId, preparedContinuation.accountId) && this.epoch == preparedContinuation.epoch && this.certificateDigest.equals(preparedContinuation.certificateDigest) && Objects2.equal(this.verifiedKit, preparedContinuation.verifiedKit) && Objects2.equal(this.verifiedBody, preparedContinuation.verifiedBody)) {
                    return true;
                }
            }
            return false;
        }
        return true;
    }

    /**
     * Prints every field, including the digest and the verified kit and body.
     */
    public String toString() {
        return "PreparedContinuation(approval=" + this.approval + ", revision=" + this.revision + ", accountId=" + this.accountId + ", epoch=" + this.epoch + ", certificateDigest=" + this.certificateDigest + ", verifiedKit=" + this.verifiedKit + ", verifiedBody=" + this.verifiedBody + ")";
    }
}
