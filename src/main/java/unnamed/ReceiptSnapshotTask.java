package unnamed;

/**
 * Reads, under the kit store's monitor, the account's status and the recovery document to write
 * for it: the account's recovery kit, which the words open again (RecoveryKitStore.parseKit).
 * The account must still be the one the receipt was asked for.
 */
public final class ReceiptSnapshotTask implements Transform {
    public final RecoveryDocumentManager manager;
    public final AccountSnapshot expected;

    public ReceiptSnapshotTask(RecoveryDocumentManager manager, AccountSnapshot expected) {
        this.manager = manager;
        this.expected = expected;
    }

    @Override
    public final Object apply(Object input) {
        SecureVault vault = (SecureVault) input;
        RecoveryKitStore store = vault.store;
        synchronized (store) {
            AccountSnapshot current = store.getStatus(null);
            if (!RecoveryDocumentManager.sameReceipt(expected, current)) {
                throw new IllegalStateException("RECOVERY_DOCUMENT_ACCOUNT_CHANGED");
            }
            AccountRecord record = store.state;
            if (record == null) {
                throw new IllegalStateException("Required value was null.");
            }
            // The recovery file of the account as it is now, signed by this device, prepared so
            // that its check after the write confirms it (MultiTask kinds 4 and 3). The caller
            // wipes the returned bytes once they are written.
            byte[] kit = (byte[]) new MultiTask(store, new DispatchingFunction(4, store.deviceKeys(record)), 4).get();
            return new ValuePair(current, kit);
        }
    }
}
