/*
 * Value holder for a recovery connection's session id, address, protocol and nickname, with
 * field-wise equality and a toString that hides every field.
 */
package unnamed;

public final class RecoveryConnectionPresentation {

    public final String sessionId;

    public final String address;

    public final String protocol;

    public final String nickname;

    public RecoveryConnectionPresentation(String sessionId, String address, String protocol, String nickname) {
        this.sessionId = sessionId;
        this.address = address;
        this.protocol = protocol;
        this.nickname = nickname;
    }

    @Override
    public final boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof RecoveryConnectionPresentation)) {
            return false;
        }
        RecoveryConnectionPresentation other = (RecoveryConnectionPresentation) obj;
        // sessionId and protocol are dereferenced directly, so equality assumes they are non-null;
        // address and nickname may be null and compare via Objects.equals.
        return this.sessionId.equals(other.sessionId) && java.util.Objects.equals(this.address, other.address) && this.protocol.equals(other.protocol) && java.util.Objects.equals(this.nickname, other.nickname);
    }

    @Override
    public final int hashCode() {
        // Combines fields in the same order as equals, with multiplier 31 at each step; a null
        // nickname contributes 0.
        int result2 = HashUtil.hashString(HashUtil.hashString(this.sessionId.hashCode() * 31, 31, this.address), 31, this.protocol);
        String string2 = this.nickname;
        return result2 + (string2 == null ? 0 : string2.hashCode());
    }

    @Override
    public final String toString() {
        // Returns a fixed string so logging an instance never prints the connection details.
        return "RecoveryConnectionPresentation(REDACTED)";
    }
}
