package unnamed;

/**
 * The local side of a bootstrap: who owns it and the identity keys that sign for it.
 */
public final class LocalOwnership {
    public final OfferOwner owner;
    public final IdentityKeyPair keys;

    public LocalOwnership(OfferOwner owner, IdentityKeyPair keys) {
        owner.getClass();
        keys.getClass();
        this.owner = owner;
        this.keys = keys;
    }

    @Override
    public final String toString() {
        return "LocalOwnership(owner=" + owner + ")";
    }
}
