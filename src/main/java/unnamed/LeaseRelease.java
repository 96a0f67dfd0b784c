package unnamed;

/**
 * The store step run when a recovery continuation approval is used (mode 0): an approval that
 * was not released from the store's slot is stale; a released one closes the vault's live leases
 * first, the restored account goes on as this phone's (no longer imported), and the step gives
 * the account's status.
 */
public final class LeaseRelease implements Task {
    public final boolean released;
    public final LeaseSlot slot;
    public final RecoveryKitStore store;
    public final Task revokeLeases;
    public final int mode;

    public LeaseRelease(boolean released, LeaseSlot slot, RecoveryKitStore store, Task revokeLeases, int mode) {
        this.released = released;
        this.slot = slot;
        this.store = store;
        this.revokeLeases = revokeLeases;
        this.mode = mode;
    }

    @Override
    public final Object invoke() {
        if (mode != 0) {
            throw new IllegalStateException("No lease release for mode " + mode);
        }
        if (!released) {
            throw new AccountOperationException(ProtocolErrorCode.STALE);
        }
        revokeLeases.invoke();
        // The account goes on as this phone's: it is no longer a restored one waiting for its old
        // links (copyWith drops the imported mark).
        AccountRecord current = store.record;
        if (current != null && current.imported) {
            store.commitState(AccountRecord.copyWith(current, null, null, null, null, null, null, null, null, null, null, null,
                    null, null, 0x7FFE), null);
        }
        return store.getStatus(null);
    }
}
