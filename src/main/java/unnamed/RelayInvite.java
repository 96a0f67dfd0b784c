package unnamed;

import java.util.Arrays;

/**
 * A decoded relay membership invite: the label and principal key it was issued for, the role and
 * member index it grants, its scope and context, the hex SHA-256 digest of the salt it was bound to
 * and the challenge the invitee signs to prove membership.
 */
public final class RelayInvite {
    public final String label;
    public final String keyHex;
    public final EventKind role;
    public final int memberIndex;
    public final String scope;
    public final String context;
    public final String saltDigest;
    public final byte[] challenge;

    public RelayInvite(String label, String keyHex, EventKind role, int memberIndex, String scope, String context,
                       String saltDigest, byte[] challenge) {
        this.label = label;
        this.keyHex = keyHex;
        this.role = role;
        this.memberIndex = memberIndex;
        this.scope = scope;
        this.context = context;
        this.saltDigest = saltDigest;
        this.challenge = challenge;
    }

    @Override
    public boolean equals(Object other) {
        if (!(other instanceof RelayInvite)) {
            return false;
        }
        RelayInvite that = (RelayInvite) other;
        return label.equals(that.label) && keyHex.equals(that.keyHex) && role == that.role && memberIndex == that.memberIndex
                && scope.equals(that.scope) && context.equals(that.context) && saltDigest.equals(that.saltDigest)
                && Arrays.equals(challenge, that.challenge);
    }

    @Override
    public int hashCode() {
        return ((label.hashCode() * 31 + keyHex.hashCode()) * 31 + memberIndex) * 31 + Arrays.hashCode(challenge);
    }

    @Override
    public String toString() {
        return "RelayInvite(REDACTED)";
    }
}
