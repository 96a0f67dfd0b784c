package unnamed;

/**
 * Decompiled commit step of the private vault (mode 8): appends one entry to the vault's store,
 * under the guard the vault hands in.
 */
public final class VaultAppendStep implements Operation {
    public final PrivateVault vault;
    public final StoredRecord entry;
    public final int mode;

    public VaultAppendStep(PrivateVault vault, StoredRecord entry, int mode) {
        this.vault = vault;
        this.entry = entry;
        this.mode = mode;
    }

    @Override
    public Object invoke(Object guard) {
        return this.vault.storage.appendEntry(this.entry, (Supplier) guard);
    }
}
