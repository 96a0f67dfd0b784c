package unnamed;

/**
 * Decompiled guard lambda of the private vault (mode 22): the store asks it, before and while it
 * commits, whether the vault may still write, that is whether it is neither closed nor uncertain.
 */
public final class VaultWriteGuard implements Task {
    public final int mode;
    public final PrivateVault vault;

    public VaultWriteGuard(int mode, PrivateVault vault) {
        this.mode = mode;
        this.vault = vault;
    }

    @Override
    public Object invoke() {
        return Boolean.valueOf(!this.vault.closed && !this.vault.uncertain);
    }
}
