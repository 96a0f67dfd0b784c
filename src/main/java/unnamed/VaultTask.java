package unnamed;

/**
 * A vault step. With an account id and epoch (mode 0) it approves continuing the recovery of
 * that account: the vault must still show the same account at the same epoch, else STALE. With a
 * mode alone it is the vault's read of that mode (AccountCallable).
 */
public final class VaultTask implements Task {
    public final SecureVault vault;
    public final String accountId;
    public final long epoch;
    public final int mode;
    public final AccountCallable read;

    public VaultTask(SecureVault vault, String accountId, long epoch, int mode) {
        this.vault = vault;
        this.accountId = accountId;
        this.epoch = epoch;
        this.mode = mode;
        this.read = null;
    }

    public VaultTask(SecureVault vault, int mode) {
        this.vault = vault;
        this.accountId = null;
        this.epoch = 0L;
        this.mode = mode;
        this.read = new AccountCallable(vault, mode);
    }

    @Override
    public Object invoke() {
        if (this.read != null) {
            return this.read.invoke();
        }
        AccountSnapshot current = this.vault.openDefaultStore(null);
        Long currentEpoch = current.expiresAt;
        if (!this.accountId.equals(current.detail) || currentEpoch == null || currentEpoch.longValue() != this.epoch) {
            throw new AccountOperationException(ProtocolErrorCode.STALE);
        }
        RecoveryToken approval = new RecoveryToken();
        // The approval goes into the store's lease slot, where continuing the recovery releases it.
        synchronized (this.vault.store) {
            this.vault.store.activeLease = new LeaseSlot(approval);
        }
        return approval;
    }
}
