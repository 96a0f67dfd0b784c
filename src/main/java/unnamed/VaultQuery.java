package unnamed;

import java.util.List;

/**
 * A write or read of one section of the stored account record, run under the store's lock.
 * Over a store, kind 1 replaces the relay close keys and kind 0 the tables with the given entries,
 * then returns the new status. Over a vault, it is the vault's read of that mode (AccountCallable).
 */
public final class VaultQuery implements Task {
    public final RecoveryKitStore store;
    public final List entries;
    public final int kind;
    public final AccountCallable vaultRead;

    public VaultQuery(RecoveryKitStore store, List entries, int kind) {
        this.store = store;
        this.entries = entries;
        this.kind = kind;
        this.vaultRead = null;
    }

    public VaultQuery(SecureVault vault, int mode) {
        this.store = vault.store;
        this.entries = null;
        this.kind = mode;
        this.vaultRead = new AccountCallable(vault, mode);
    }

    @Override
    public Object invoke() {
        if (this.vaultRead != null) {
            return this.vaultRead.invoke();
        }
        RecoveryKitStore store = this.store;
        store.loadRecord(null);
        AccountRecord record = store.record;
        if (record == null || "ABANDONED".equals(record.phase)) {
            throw new AccountOperationException(ProtocolErrorCode.KIT_REQUIRED);
        }
        // The mask keeps every other section of the record as it is.
        AccountRecord next = this.kind == 1
                ? AccountRecord.copyWith(record, null, null, null, null, null, null, null, null, null, PayloadCodec.encodeRelays(this.entries), null, null, null, 0x5BFF)
                : AccountRecord.copyWith(record, null, null, null, null, null, null, null, null, PayloadCodec.encodeTables(this.entries), null, null, null, null, 0x5DFF);
        store.commitState(next, null);
        return store.getStatus(null);
    }
}
