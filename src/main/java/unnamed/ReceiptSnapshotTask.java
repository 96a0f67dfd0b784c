package unnamed;

/**
 * Reads, under the kit store's monitor, the account's status and the recovery document to write
 * for it: the encoded account record, the form that the document import decodes
 * (RecoveryKitStore.decode). The account must still be the one the receipt was asked for.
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
            // The caller wipes the returned bytes once they are written.
            return new ValuePair(current, record.encode());
        }
    }
}
