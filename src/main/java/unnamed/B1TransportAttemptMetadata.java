/*
 * Holds one transport attempt as an immutable record of its artifact class, attempt id, issue
 * time, expiry time and body digest. The constructor assigns every field first, then checks the
 * id, the time window and the digest in that order, and throws through ErrorReporter at the first
 * check that fails. An instance that finishes construction has therefore passed all three checks.
 * equals, hashCode and toString cover all five fields.
 */
package unnamed;

public final class B1TransportAttemptMetadata {
    public static final RegexPattern ATTEMPT_ID_PATTERN;
    public static final RegexPattern BODY_DIGEST_PATTERN;
    public final String attemptId;
    public final String bodyDigest;
    public final long expiresAt;
    public final long issuedAt;
    public final HandshakeStep artifactClass;

    static {
        // The id must be 16 to 128 characters, using only letters, digits, underscore and hyphen.
        ATTEMPT_ID_PATTERN = new RegexPattern("[A-Za-z0-9_-]{16,128}");
        // The digest must be 64 lowercase hex characters, so uppercase hex is rejected.
        BODY_DIGEST_PATTERN = new RegexPattern("[0-9a-f]{64}");
    }

    public B1TransportAttemptMetadata(final HandshakeStep artifactClass, final String attemptId,
            final long issuedAt, final long expiresAt, final String bodyDigest) {
        this.artifactClass = artifactClass;
        this.attemptId = attemptId;
        this.issuedAt = issuedAt;
        this.expiresAt = expiresAt;
        this.bodyDigest = bodyDigest;
        if (!B1TransportAttemptMetadata.ATTEMPT_ID_PATTERN.matches(attemptId)) {
            ErrorReporter.throwIllegalArgument("Invalid B1 transport attempt id");
            // Reached only if throwIllegalArgument returns, and it keeps control from falling
            // through to the later checks.
            throw null;
        }
        // issuedAt must not be negative, and the span must be 1000 to 30000 inclusive: issuedAt
        // 5000 with expiresAt 35000 gives 30000 and passes, while 35001 fails; the earlier checks
        // keep the subtraction from overflowing.
        if (issuedAt < 0L || expiresAt <= issuedAt || expiresAt - issuedAt < 1000L
                || expiresAt - issuedAt >= 30001L) {
            ErrorReporter.throwIllegalArgument("Invalid B1 transport attempt window");
            throw null;
        }
        if (B1TransportAttemptMetadata.BODY_DIGEST_PATTERN.matches(bodyDigest)) {
            return;
        }
        ErrorReporter.throwIllegalArgument("Invalid B1 transport body digest");
        throw null;
    }

    @Override
    public final boolean equals(final Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof B1TransportAttemptMetadata)) {
            return false;
        }
        B1TransportAttemptMetadata b1TransportAttemptMetadata = (B1TransportAttemptMetadata) obj;
        // artifactClass is compared by reference with ==, and the two strings are compared with
        // equals.
        return this.artifactClass == b1TransportAttemptMetadata.artifactClass && this.attemptId
                .equals(b1TransportAttemptMetadata.attemptId) && this.issuedAt == b1TransportAttemptMetadata.issuedAt
                && this.expiresAt == b1TransportAttemptMetadata.expiresAt && this.bodyDigest
                .equals(b1TransportAttemptMetadata.bodyDigest);
    }

    @Override
    public final int hashCode() {
        // Folds the artifact class hash times 31, the id, issuedAt and expiresAt through HashUtil
        // with multiplier 31, then adds the digest hash.
        return this.bodyDigest.hashCode() + HashUtil.hashLong(
                HashUtil.hashLong(
                        HashUtil.hashString(
                                this.artifactClass.hashCode() * 31, 31,
                                this.attemptId), 31, this.issuedAt),
                31, this.expiresAt);
    }

    @Override
    public final String toString() {
        StringBuilder sb = new StringBuilder("B1TransportAttemptMetadata(artifactClass=");
        sb.append(this.artifactClass);
        sb.append(", attemptId=");
        sb.append(this.attemptId);
        sb.append(", issuedAt=");
        sb.append(this.issuedAt);
        HashUtil.appendLongPart(sb, ", expiresAt=", this.expiresAt, ", bodyDigest=");
        return ResourceUtils.appendTwo(sb, this.bodyDigest, ")");
    }
}
