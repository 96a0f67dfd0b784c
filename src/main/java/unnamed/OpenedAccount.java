package unnamed;

/**
 * An existing account opened on this device: its installation identity, its identity keys, and the
 * session binding digest computed over the account, its descriptor, certificate and public key.
 */
public final class OpenedAccount {
    public final InstallationIdentity primary;
    public final IdentityKeyPair secondary;
    public final byte[] tertiary;

    public OpenedAccount(InstallationIdentity installation, IdentityKeyPair keys, byte[] binding) {
        this.primary = installation;
        this.secondary = keys;
        this.tertiary = binding;
    }
}
