package unnamed;

/**
 * The local profile as the views show it: the identity key pair and the account descriptor it
 * signs for.
 */
public final class ProfileView {
    public final IdentityKeyPair identity;
    public final RecoveryAccountDescriptor record;

    public ProfileView(IdentityKeyPair identity, RecoveryAccountDescriptor record) {
        this.identity = identity;
        this.record = record;
    }
}
