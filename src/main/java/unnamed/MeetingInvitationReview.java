/*
 * Holds the account, recipient and expiry of a meeting invitation under review, and compares them
 * with a candidate through matches and through value equality. toString hides every field.
 */
package unnamed;

public final class MeetingInvitationReview {
    public final Challenge2 account;
    public final RelayOption recipient;
    public final long expiresAt;

    public MeetingInvitationReview(Challenge2 account, RelayOption recipient, long expiresAt) {
        this.account = account;
        this.recipient = recipient;
        this.expiresAt = expiresAt;
    }

    /**
     * Returns false whenever isPending is false, whatever the other arguments are. Otherwise all
     * three values must be equal to the stored ones, with nulls counted as equal to each other.
     */
    public final boolean matches(Challenge2 account, RelayOption recipient, long expiresAt, boolean isPending) {
        return isPending && Objects2.equalsNullable(this.account, account) && Objects2.equalsNullable(this.recipient, recipient) && this.expiresAt == expiresAt;
    }

    public boolean equals(Object other) {
        if (this == other) {
            return true;
        } else if (!(other instanceof MeetingInvitationReview)) {
            return false;
        } else {
            MeetingInvitationReview review = (MeetingInvitationReview) other;
            if (!Objects2.equalsNullable(this.account, review.account)) {
                return false;
            } else if (!Objects2.equalsNullable(this.recipient, review.recipient)) {
                return false;
            } else {
                return this.expiresAt == review.expiresAt;
            }
        }
    }

    /**
     * Built from the same three fields that equals compares, so equal reviews get equal hash
     * codes.
     */
    public int hashCode() {
        int result = this.account.hashCode();
        result = result * 31 + this.recipient.hashCode();
        return result * 31 + Long.hashCode(this.expiresAt);
    }

    public String toString() {
        return "MeetingInvitationReview(REDACTED)";
    }
}
