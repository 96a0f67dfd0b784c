/*
 * Reads an AccountSnapshot from the vault's RecoveryKitStore for a list of type ids. Both branches
 * build a VaultQuery and run it through runExclusive while holding the store's monitor. They
 * differ only in the mode given to the query: kind 0 passes 1, and every other kind passes 0.
 */
package unnamed;

import java.util.List;

public final class DbQueryTask implements Task {
    public final int kind;
    public final SecureVault vault;
    public final List typeIds;

    public DbQueryTask(SecureVault vault, List typeIds, int kind) {
        this.kind = kind;
        this.vault = vault;
        this.typeIds = typeIds;
    }

    @Override
    public final Object call() {
        switch (this.kind) {
            case 0: {
                RecoveryKitStore store = this.vault.store;
                AccountSnapshot snapshot;
                // Holding the store's monitor orders this query with other code synchronized on
                // the same store.
                synchronized (store) {
                    VaultQuery query = new VaultQuery(store, this.typeIds, 1);
                    snapshot = (AccountSnapshot) store.runExclusive(null, query);
                }
                return snapshot;
            }
            default: {
                RecoveryKitStore store = this.vault.store;
                AccountSnapshot snapshot;
                synchronized (store) {
                    VaultQuery query = new VaultQuery(store, this.typeIds, 0);
                    snapshot = (AccountSnapshot) store.runExclusive(null, query);
                }
                return snapshot;
            }
        }
    }
}
