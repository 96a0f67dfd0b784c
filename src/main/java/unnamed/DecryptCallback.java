/*
 * A two-way Transform bound to a SecureVault: kind 0 signs a byte payload with credentials built
 * from the store's COMPLETE recovery kit, and any other kind stores a Boolean as the vault's
 * closed flag.
 */
package unnamed;

public final class DecryptCallback implements Transform {
    public final int kind;
    public final SecureVault holder;

    public DecryptCallback(SecureVault secureVault, int i) {
        this.kind = i;
        this.holder = secureVault;
    }

    @Override // unnamed.Transform
    public final Object transform(Object obj) {
        SecureVault vault = this.holder;
        switch (this.kind) {
            case 0: {
                byte[] payload = (byte[]) obj;
                RecoveryKitStore store = vault.store;
                RecoveryCredentials credentials;
                // The error reset, the unlock and kit checks, and the key lookup all run under the
                // store's lock, so they see one consistent kit; signing runs after the lock is
                // released.
                synchronized (store) {
                    // Clears any earlier error before the checks, so a failure below leaves only
                    // its own exception.
                    store.setLastError(null);
                    if (!store.unlocked || !store.kitPresent) {
                        throw new AccountOperationException(ProtocolErrorCode.KIT_REQUIRED);
                    }
                    AccountRecord kit = store.recoveryKit;
                    // only a finished recovery kit can be used
                    if (kit == null || !Equality.areEqual(kit.status, "COMPLETE")) {
                        throw new AccountOperationException(ProtocolErrorCode.KIT_REQUIRED);
                    }
                    credentials = RecoveryKitStore.toCredentials(kit, store.keyStore.lookup(kit.key));
                }
                return RecoveryCrypto.sign(vault.signerFor(credentials), payload);
            }
            default:
                vault.closed = (Boolean) obj;
                return Unit.INSTANCE;
        }
    }
}
