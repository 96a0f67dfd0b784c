/*
 * Bundles an account snapshot with a read-only view of its recovery coverage entries, and keeps
 * both out of its string form.
 */
package unnamed;

import java.util.Collections;
import java.util.List;

/** Recovery coverage of an account; its string form hides the contents. */
public final class AccountRecoveryCoverageSnapshot {
    public final AccountSnapshot account;

    public final List entries;

    public AccountRecoveryCoverageSnapshot(AccountSnapshot accountSnapshot, List list) {
        this.account = accountSnapshot;
        // The list from ListUtil.toList is wrapped unmodifiable, so it cannot be changed through
        // the entries field.
        List entryList = Collections.unmodifiableList(ListUtil.toList(list));
        this.entries = entryList;
    }

    @Override
    public final String toString() {
        return "AccountRecoveryCoverageSnapshot(REDACTED)";
    }
}
