/*
 * A relay origin id and secret, checked when built, compared by value, and kept out of the text
 * form.
 */
package unnamed;

public final class RecoveryRelayOrigin {
    public final String id;
    public final String secret;

    public RecoveryRelayOrigin(String object, String string) {
        this.id = object;
        this.secret = string;
        // The id is tested against the 8–64 character letter, digit, '_' and '-' pattern, and the
        // secret against the 32 lowercase-hex pattern. Failing either reports the requirement and
        // construction does not complete.
        if (HashUtil.matchesRegex("[A-Za-z0-9_-]{8,64}", (String)object)) {
            if (HashUtil.matchesRegex("[0-9a-f]{32}", string)) return;
        }
        ErrorReporter.report("Failed requirement.");
        throw null;
    }

    @Override
    public final boolean equals(Object object) {
        if (this == object) return true;
        if (!(object instanceof RecoveryRelayOrigin)) {
            return false;
        }
        RecoveryRelayOrigin other = (RecoveryRelayOrigin)object;
        if (!this.id.equals(other.id)) return false;
        if (this.secret.equals(other.secret)) return true;
        return false;
    }

    @Override
    public final int hashCode() {
        int n = this.id.hashCode();
        int n2 = this.secret.hashCode();
        // The usual 31 fold: id hash 1 and secret hash 2 give 1*31+2 = 33.
        return n2 + n * 31;
    }

    @Override
    public final String toString() {
        // toString never prints the id or the secret, so they stay out of logs.
        return "AccountRecoveryRelayOrigin(REDACTED)";
    }
}
