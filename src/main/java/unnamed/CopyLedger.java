package unnamed;

import java.util.LinkedHashSet;
import java.util.Set;

/**
 * The ledger of kept gift copies: rows in an encrypted store, named "copy:" and the gift id, in
 * state COPY while the copy is kept and GONE once it was retired. A write whose outcome is
 * unknown marks the ledger uncertain, and an uncertain ledger takes no more writes. The rows a
 * caller has looked at are tracked.
 */
public final class CopyLedger {
    public final EncryptedStore table;
    public final Set tracked = new LinkedHashSet();
    public boolean uncertain;
    public boolean closed;

    public CopyLedger(EncryptedStore table) {
        this.table = table;
    }

    /** Whether the ledger may write now: certain, and the store takes a commit under condition. */
    public static boolean canWrite(CopyLedger ledger, Supplier condition) {
        return !ledger.uncertain && ledger.table.canCommit(condition);
    }

    public final synchronized void checkOpen() {
        if (closed) {
            throw new AccountOperationException(ProtocolErrorCode.CLOSED);
        }
    }

    public final synchronized void track(StoredRecord row) {
        tracked.add(row.key);
    }

    public final synchronized void markUncertain() {
        uncertain = true;
    }

    public final synchronized void close() {
        closed = true;
        tracked.clear();
    }
}
