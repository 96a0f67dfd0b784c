package unnamed;

/**
 * Which installation and identity a bootstrap offer or request belongs to, so a restored state
 * can be refused when it comes from another installation.
 */
public final class OfferOwner {
    public final String installationId;
    public final IdentityRecord identity;

    public OfferOwner(String installationId, IdentityRecord identity) {
        installationId.getClass();
        identity.getClass();
        this.installationId = installationId;
        this.identity = identity;
    }

    @Override
    public final boolean equals(Object other) {
        return other instanceof OfferOwner && installationId.equals(((OfferOwner) other).installationId)
                && identity.equals(((OfferOwner) other).identity);
    }

    @Override
    public final int hashCode() {
        return installationId.hashCode() * 31 + identity.hashCode();
    }

    @Override
    public final String toString() {
        return "OfferOwner(installationId=" + installationId + ")";
    }
}
