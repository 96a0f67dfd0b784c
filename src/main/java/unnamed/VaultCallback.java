package unnamed;

/**
 * Runs inside a locked vault change, just before the new state is committed. Mode 1 guards a
 * contact rename: it goes on only while the vault is open and the caller's live lease, if any, is
 * still held; otherwise it fails with STALE and nothing is written.
 */
public final class VaultCallback implements Task {
    public final SecureVault vault;
    public final AccountLiveLease lease;
    public final int mode;

    public VaultCallback(SecureVault vault, AccountLiveLease lease, int mode) {
        this.vault = vault;
        this.lease = lease;
        this.mode = mode;
    }

    @Override
    public final Object invoke() {
        if (vault.closed || (lease != null && !lease.open.get())) {
            Log.reportError(ProtocolErrorCode.STALE);
            return null;
        }
        return Unit.INSTANCE;
    }
}
