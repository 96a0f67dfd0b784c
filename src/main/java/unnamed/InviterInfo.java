package unnamed;

/** Who issued an invitation: the inviter's signing identity and the label its key is published under. */
public final class InviterInfo {
    public final SigningIdentity identity;
    public final String label;

    public InviterInfo(SigningIdentity identity, String label) {
        this.identity = identity;
        this.label = label;
    }

    /** True when a signer with this identity and label is the inviter. */
    public final boolean matches(SigningIdentity other, String otherLabel) {
        return this.identity.equals(other) && this.label.equals(otherLabel);
    }

    @Override
    public final boolean equals(Object other) {
        return other instanceof InviterInfo && identity.equals(((InviterInfo) other).identity)
                && label.equals(((InviterInfo) other).label);
    }

    @Override
    public final int hashCode() {
        return identity.hashCode() * 31 + label.hashCode();
    }

    @Override
    public final String toString() {
        return "InviterInfo(label=" + label + ")";
    }
}
